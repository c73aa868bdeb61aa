package com.renletro.reader.serialport;

import com.cydaza.tty.TtyDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import standin.idreader.IdReaderDevice;

/** Wires TtyDevice's native calls (libttyjni) to stand-in reader devices attached to device paths. */
@Implements(TtyDevice.class)
public class ShadowTtyDevice {
    private static final Map<String, IdReaderDevice> PORTS = new HashMap<>();
    private static final Map<Integer, IdReaderDevice> OPEN = new HashMap<>();
    private static final Map<Integer, byte[]> ANSWERS = new HashMap<>();
    private static int nextFd = 10;

    public static synchronized void attach(String path, IdReaderDevice device) {
        PORTS.put(path, device);
    }

    @Implementation
    protected static synchronized int nativeTtyOpen(String name, int openStatus) {
        IdReaderDevice d = PORTS.get(name);
        if (d == null) return -1;
        OPEN.put(++nextFd, d);
        return nextFd;
    }

    @Implementation
    protected static int nativeTtyInit(int fd, int speed, int databits, int stopbits, int parity, int vmin, int vtime, boolean rtscts) {
        return OPEN.containsKey(fd) ? 0 : -1;
    }

    @Implementation
    protected static synchronized int nativeTtyWrite(int fd, byte[] buf, int off, int len) {
        IdReaderDevice d = OPEN.get(fd);
        if (d == null) return -1;
        byte[] answer = d.feed(buf, off, len);
        if (answer != null) ANSWERS.put(fd, answer);
        return len;
    }

    @Implementation
    protected static synchronized int nativeTtyRead(int fd, boolean block, byte[] buf, int off, int len) {
        byte[] a = ANSWERS.remove(fd);
        if (a == null) return 0;
        int n = Math.min(len, a.length);
        System.arraycopy(a, 0, buf, off, n);
        if (n < a.length) {
            byte[] rest = new byte[a.length - n];
            System.arraycopy(a, n, rest, 0, rest.length);
            ANSWERS.put(fd, rest);
        }
        return n;
    }

    @Implementation
    protected static synchronized int nativeTtyClose(int fd) {
        return OPEN.remove(fd) == null ? -1 : 0;
    }
}
