// Stand-in for a USB ID-card reader on the phone's USB host port: UsbDeviceConnection's 64-byte interrupt
// transfers (OUT 0x02, IN 0x81) reach the reader device. Tests that use it list it in @Config(shadows = UsbLine.class)
// (it replaces Robolectric's own UsbDeviceConnection shadow).
package standin.idreader;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

@Implements(UsbDeviceConnection.class)
public class UsbLine {
    static IdReaderDevice device;
    private static final ArrayDeque<byte[]> IN = new ArrayDeque<>();

    /** a USB reader with one interface, interrupt endpoints IN 0x81 and OUT 0x02 */
    public static UsbDevice usbReader(int vendorId, int productId, IdReaderDevice d) {
        device = d;
        IN.clear();
        UsbInterface intf = new UsbInterface(0, 0, "reader", 3, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1), new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 50);
        conf.setInterfaces(new UsbInterface[]{intf});
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[]{IUsbSerialReader.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        return m.getReturnType() == String.class ? "SR0001" : null;
                    }
                });
        try {
            Constructor<UsbDevice> c = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                    int.class, int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                    IUsbSerialReader.class, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
            c.setAccessible(true);
            return c.newInstance("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "SR", "ID reader", "1.0",
                            new UsbConfiguration[]{conf}, serial, false, false, false, false, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (IN) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                byte[] answer = device.feed(buffer, 0, length);
                for (int off = 0; answer != null && off < answer.length; off += 64) {
                    byte[] chunk = new byte[64];
                    System.arraycopy(answer, off, chunk, 0, Math.min(64, answer.length - off));
                    IN.add(chunk);
                }
                return length;
            }
            byte[] chunk = IN.poll();
            if (chunk == null) return 0;
            System.arraycopy(chunk, 0, buffer, 0, Math.min(length, 64));
            return 64;
        }
    }
}
