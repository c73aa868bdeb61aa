package com.renletro.reader;

import com.renletro.bytes.ByteUtils;
import com.renletro.protocol.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one reader frame (55 AA | len(2, LE) | cmd | sub | body | chk) from a stream.
 */
class FrameReader {
    static Packet read(InputStream in) throws IOException {
        byte[] head = readFully(in, 4);
        int len = ByteUtils.readInt(false, 2, 2, head);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(head);
        frame.write(readFully(in, len + 1));
        Packet p = new Packet();
        p.parse(frame.toByteArray());
        return p;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("reader closed");
            off += r;
        }
        return b;
    }
}
