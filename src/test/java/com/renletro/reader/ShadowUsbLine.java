package com.renletro.reader;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import standin.idreader.IdReaderDevice;

/** Wires UsbDeviceConnection's 64-byte interrupt transfers to a stand-in reader device. */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbLine {
    static IdReaderDevice device;
    private static final ArrayDeque<byte[]> IN = new ArrayDeque<>();

    /** a USB reader with one interface, interrupt endpoints IN 0x81 and OUT 0x02 */
    public static UsbDevice usbReader(int vendorId, int productId, IdReaderDevice d) {
        device = d;
        IN.clear();
        UsbInterface intf = new UsbInterface(0, 0, "reader", 3, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x02, 3, 64, 1)});
        UsbConfiguration conf = new UsbConfiguration(1, "c", 0, 50);
        conf.setInterfaces(new UsbInterface[]{intf});
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "SR"), ClassParameter.from(String.class, "ID reader"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{conf}),
                ClassParameter.from(IUsbSerialReader.class, (IUsbSerialReader) Proxy.newProxyInstance(
                        IUsbSerialReader.class.getClassLoader(), new Class<?>[]{IUsbSerialReader.class}, new InvocationHandler() {
                            public Object invoke(Object p, Method m, Object[] a) {
                                return m.getReturnType() == String.class ? "SR0001" : null;
                            }
                        })), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        synchronized (IN) {
            if (endpoint.getDirection() == 0) {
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
