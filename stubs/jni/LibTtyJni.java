// Stand-in for the native library libttyjni behind com.cydaza.tty.TtyDevice (serial tty devices).
// Listed in robolectric.properties, it takes TtyDevice's native methods. Only a line a test attached opens:
// attach(name) is a bare line whose other end the test plays (send(name, bytes) is what the device sends,
// TtyDevice reads it; received(name) takes what TtyDevice wrote to it); attach(name, device) puts a reader
// device on the line, which answers what TtyDevice writes.
package jni;

import com.cydaza.tty.TtyDevice;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.idreader.IdReaderDevice;

@Implements(TtyDevice.class)
public class LibTtyJni {
    private static final Map<String, Line> lines = new HashMap<>();
    private static final Map<Integer, Line> open = new HashMap<>();
    private static int nextFd = 3;

    static class Line {
        final LinkedBlockingQueue<Byte> toHost = new LinkedBlockingQueue<>();
        final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
        int vtime = 10; // 0.1 s units
        IdReaderDevice device;
    }

    /** A bare serial line at {@code name}: the test sends and receives for the device. */
    public static synchronized void attach(String name) {
        lines.put(name, new Line());
    }

    /** Puts {@code device} on the serial line at {@code name}. */
    public static synchronized void attach(String name, IdReaderDevice device) {
        Line line = new Line();
        line.device = device;
        lines.put(name, line);
    }

    private static synchronized Line line(String name) {
        return lines.get(name);
    }

    private static synchronized Line fd(int fd) {
        return open.get(fd);
    }

    /** The device on line {@code name} sends these bytes. */
    public static void send(String name, byte[] data) {
        for (byte b : data) {
            line(name).toHost.add(b);
        }
    }

    /** Takes the bytes written to line {@code name} so far. */
    public static byte[] received(String name) {
        Line line = line(name);
        synchronized (line) {
            byte[] data = line.fromHost.toByteArray();
            line.fromHost.reset();
            return data;
        }
    }

    @Implementation
    protected static synchronized int nativeTtyOpen(String name, int openStatus) {
        Line line = lines.get(name);
        if (line == null) {
            return -1;
        }
        open.put(nextFd, line);
        return nextFd++;
    }

    @Implementation
    protected static synchronized int nativeTtyClose(int fd) {
        return open.remove(fd) == null ? -1 : 0;
    }

    @Implementation
    protected static int nativeTtyInit(int fd, int speed, int databits, int stopbits, int parity,
            int vmin, int vtime, boolean rtscts) {
        return nativeTtyUsbInit(fd, vmin, vtime);
    }

    @Implementation
    protected static int nativeTtyUsbInit(int fd, int vmin, int vtime) {
        Line line = fd(fd);
        if (line == null) {
            return -1;
        }
        line.vtime = vtime;
        return 0;
    }

    @Implementation
    protected static int nativeTtyRead(int fd, boolean readBlock, byte[] buf, int offset, int size) {
        return read(fd, readBlock, buf, offset, size, false);
    }

    /** Reads until {@code size} bytes came or the line stayed silent for vtime. */
    @Implementation
    protected static int nativeTtyReadBlock(int fd, boolean readBlock, byte[] buf, int offset, int size) {
        return read(fd, true, buf, offset, size, true);
    }

    private static int read(int fd, boolean block, byte[] buf, int offset, int size, boolean fill) {
        Line line = fd(fd);
        if (line == null) {
            return -1;
        }
        int n = 0;
        try {
            while (n < size) {
                Byte b = block && (n == 0 || fill)
                        ? line.toHost.poll(Math.max(line.vtime, 1) * 100L, TimeUnit.MILLISECONDS) : line.toHost.poll();
                if (b == null) {
                    break;
                }
                buf[offset + n++] = b;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return n;
    }

    @Implementation
    protected static int nativeTtySelect(int fd) {
        return nativeTtySelectTimeout(fd, 0);
    }

    @Implementation
    protected static int nativeTtySelectTimeout(int fd, int timeout) {
        Line line = fd(fd);
        if (line == null) {
            return -1;
        }
        long end = System.currentTimeMillis() + timeout * 1000L;
        while (line.toHost.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return line.toHost.isEmpty() ? 0 : 1;
    }

    @Implementation
    protected static int nativeTtyWrite(int fd, byte[] buf, int offset, int size) {
        Line line = fd(fd);
        if (line == null) {
            return -1;
        }
        if (line.device != null) {
            byte[] answer = line.device.feed(buf, offset, size);
            if (answer != null) {
                for (byte b : answer) {
                    line.toHost.add(b);
                }
            }
            return size;
        }
        synchronized (line) {
            line.fromHost.write(buf, offset, size);
        }
        return size;
    }
}
