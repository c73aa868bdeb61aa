// Stand-in for a BLE ID-card reader next to the phone: the reader device behind a GATT server at a MAC (service
// 49535343-fe7d..., write characteristic 49535343-8841..., notify characteristic 49535343-1e4d...). Frames written
// are fed to the device; its answer comes back as 20-byte notifications. Works over Robolectric's Bluetooth shadows.
package standin.idreader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlePeer {
    static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    public static void attach(String mac, String name, final IdReaderDevice device) {
        final BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(bt).setName(name);
        shadowOf(bt).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (shadowOf(bt).getBluetoothGatts().isEmpty()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                final BluetoothGatt gatt = shadowOf(bt).getBluetoothGatts().get(0);
                ShadowBluetoothGatt sg = shadowOf(gatt);
                BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                        BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(write);
                service.addCharacteristic(notify);
                sg.addDiscoverableService(service);
                sg.allowCharacteristicNotification(notify);
                final BluetoothGattCallback sdk = sg.getGattCallback();
                final ExecutorService air = Executors.newSingleThreadExecutor();
                sg.setGattCallback(new BluetoothGattCallback() {
                    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                        sdk.onConnectionStateChange(g, status, newState);
                    }
                    public void onServicesDiscovered(BluetoothGatt g, int status) {
                        sdk.onServicesDiscovered(g, status);
                    }
                    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                        sdk.onDescriptorWrite(g, d, status);
                    }
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                        byte[] chunk = c.getValue();
                        final byte[] answer = device.feed(chunk, 0, chunk.length);
                        sdk.onCharacteristicWrite(g, c, status);
                        if (answer != null) {
                            air.execute(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(20);
                                    } catch (InterruptedException e) {
                                        return;
                                    }
                                    for (int off = 0; off < answer.length; off += 20) {
                                        byte[] p = new byte[Math.min(20, answer.length - off)];
                                        System.arraycopy(answer, off, p, 0, p.length);
                                        notify.setValue(p);
                                        sdk.onCharacteristicChanged(gatt, notify);
                                    }
                                }
                            });
                        }
                    }
                });
                shadowOf(bt).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
