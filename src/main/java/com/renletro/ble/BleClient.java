package com.renletro.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renletro.callback.ConnectCallback;
import com.renletro.callback.NotifyCallback;
import com.renletro.callback.WriteCallback;
import com.renletro.device.PeripheralDevice;
import com.renletro.error.BleFailure;
import com.renletro.scan.ScanConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Small BLE GATT client: connect by MAC, write a characteristic (split into 20-byte packets),
 * subscribe to notifications. One GATT connection per device address.
 */
public class BleClient {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;
    private static BleClient instance;

    private Application app;
    private ScanConfig scanConfig = new ScanConfig.Builder().build();
    private boolean logEnabled;
    private long connectTimeout = 10000;
    private int operateTimeout = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new HashMap<>();

    public static synchronized BleClient getInstance() {
        if (instance == null) {
            instance = new BleClient();
        }
        return instance;
    }

    public void init(Application app) {
        this.app = app;
    }

    public boolean isSupportBle() {
        return app != null && app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public void setScanConfig(ScanConfig config) {
        this.scanConfig = config;
    }

    public BleClient enableLog(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public BleClient setConnectTimeout(long millis) {
        this.connectTimeout = millis;
        return this;
    }

    public BleClient setOperateTimeout(int millis) {
        this.operateTimeout = millis;
        return this;
    }

    private void log(String msg) {
        if (logEnabled) Log.d("BleClient", msg);
    }

    public void connect(String mac, final ConnectCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onConnectFail(null, new BleFailure(101, "no bluetooth adapter"));
            return;
        }
        final Link link = new Link(new PeripheralDevice(adapter.getRemoteDevice(mac)), callback);
        synchronized (links) {
            Link old = links.put(mac, link);
            if (old != null) old.close();
        }
        callback.onStartConnect();
        link.gatt = link.device.getDevice().connectGatt(app, scanConfig.isAutoConnect(), link);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!link.connected && !link.closed) {
                    link.close();
                    callback.onConnectFail(link.device, new BleFailure(100, "connect timeout"));
                }
            }
        }, connectTimeout);
    }

    private Link find(PeripheralDevice device) {
        synchronized (links) {
            return device == null ? null : links.get(device.getMac());
        }
    }

    private BluetoothGattCharacteristic characteristic(Link link, String service, String chr) {
        if (link == null || link.gatt == null || link.gatt.getService(UUID.fromString(service)) == null) return null;
        return link.gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(chr));
    }

    public void write(PeripheralDevice device, String service, String chr, byte[] data, boolean split, WriteCallback callback) {
        Link link = find(device);
        BluetoothGattCharacteristic c = characteristic(link, service, chr);
        if (c == null) {
            callback.onWriteFailure(new BleFailure(link == null ? 101 : 102, "no characteristic " + chr));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = split ? PACKET_SIZE : data.length;
        for (int off = 0; off < data.length; off += size) {
            byte[] p = new byte[Math.min(size, data.length - off)];
            System.arraycopy(data, off, p, 0, p.length);
            packets.add(p);
        }
        link.startWrite(c, packets, callback);
    }

    public void enableNotify(PeripheralDevice device, String service, String chr, NotifyCallback callback) {
        Link link = find(device);
        BluetoothGattCharacteristic c = characteristic(link, service, chr);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
        if (c == null || !link.gatt.setCharacteristicNotification(c, true)) {
            callback.onNotifyFailure(new BleFailure(102, "no characteristic " + chr));
            return;
        }
        link.notifyCallbacks.put(c.getUuid(), callback);
        if (d == null) {
            callback.onNotifySuccess();
            return;
        }
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        link.pendingNotify = callback;
        if (!link.gatt.writeDescriptor(d)) {
            link.pendingNotify = null;
            callback.onNotifyFailure(new BleFailure(103, "descriptor write refused"));
        }
    }

    public void stopNotify(PeripheralDevice device, String service, String chr) {
        Link link = find(device);
        BluetoothGattCharacteristic c = characteristic(link, service, chr);
        if (c != null) {
            link.gatt.setCharacteristicNotification(c, false);
            link.notifyCallbacks.remove(c.getUuid());
        }
    }

    public void disconnectAll() {
        synchronized (links) {
            for (Link link : links.values()) {
                link.userAction = true;
                if (link.gatt != null) link.gatt.disconnect();
            }
        }
    }

    public void destroy() {
        synchronized (links) {
            for (Link link : links.values()) {
                link.close();
            }
            links.clear();
        }
    }

    private class Link extends BluetoothGattCallback {
        final PeripheralDevice device;
        final ConnectCallback callback;
        final Map<UUID, NotifyCallback> notifyCallbacks = new HashMap<>();
        BluetoothGatt gatt;
        boolean connected, closed, userAction;
        NotifyCallback pendingNotify;
        private List<byte[]> writeQueue;
        private BluetoothGattCharacteristic writeChr;
        private WriteCallback writeCallback;
        private int written;

        Link(PeripheralDevice device, ConnectCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void close() {
            closed = true;
            if (gatt != null) gatt.close();
        }

        synchronized void startWrite(BluetoothGattCharacteristic c, List<byte[]> packets, WriteCallback cb) {
            writeChr = c;
            writeQueue = packets;
            writeCallback = cb;
            written = 0;
            writeNext();
        }

        private synchronized void writeNext() {
            if (writeQueue == null || written >= writeQueue.size()) return;
            writeChr.setValue(writeQueue.get(written));
            if (!gatt.writeCharacteristic(writeChr)) {
                writeQueue = null;
                writeCallback.onWriteFailure(new BleFailure(103, "write refused"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            log("state " + status + "," + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (connected) {
                    connected = false;
                    callback.onDisConnected(userAction, device, g, status);
                } else if (!closed) {
                    close();
                    callback.onConnectFail(device, new BleFailure(status, "connect failed"));
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                callback.onConnectSuccess(device, g, status);
            } else {
                close();
                callback.onConnectFail(device, new BleFailure(status, "service discovery failed"));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            WriteCallback cb;
            byte[] p;
            synchronized (this) {
                if (writeQueue == null) return;
                cb = writeCallback;
                p = writeQueue.get(written);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeQueue = null;
                    cb.onWriteFailure(new BleFailure(status, "write failed"));
                    return;
                }
                written++;
            }
            cb.onWriteSuccess(written, writeQueue.size(), p);
            writeNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            NotifyCallback cb = pendingNotify;
            pendingNotify = null;
            if (cb == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                cb.onNotifySuccess();
            } else {
                cb.onNotifyFailure(new BleFailure(status, "notify failed"));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            NotifyCallback cb = notifyCallbacks.get(c.getUuid());
            if (cb != null) cb.onCharacteristicChanged(c.getValue());
        }
    }
}
