// Stand-in for the native library libidReader behind com.renletro.nfc.Reader (the ID-card chip protocol).
// Under Robolectric, this shadow (listed in robolectric.properties) routes
// Reader's native methods here. Each call runs the card through the reader object's transceive(byte[]) (the card's
// answer ending in its status word, which the POS readers follow with one status byte 0) and returns a 55 AA frame
// for the decode server:
// openId -> 0x90 (UID | 01 00 00 00, or sub 0x80 when no card answers), authId(frame 0xA4 with the server's
// challenge) -> 0xA4 (the card's answer), readInfo -> 0xA5 (card data, 1280 bytes, as the card masks it).
package jni;

import com.renletro.nfc.Reader;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Reader.class)
public class LibIdReaderJni {
    private static volatile int failCode;

    /** the card's response (data and status word) through the reader, or null */
    private static byte[] exchange(Object reader, String apduHex, byte[] extra) {
        try {
            byte[] apdu = hex(apduHex);
            if (extra != null) {
                byte[] a = Arrays.copyOf(apdu, apdu.length + extra.length);
                System.arraycopy(extra, 0, a, apdu.length, extra.length);
                apdu = a;
            }
            Method m = reader.getClass().getMethod("transceive", byte[].class);
            m.setAccessible(true);
            byte[] r = (byte[]) m.invoke(reader, (Object) apdu);
            if (r == null || r.length < 2) {
                failCode = -1;
                return null;
            }
            int n = r.length;
            if (n >= 3 && r[n - 3] == (byte) 0x90 && r[n - 2] == 0 && r[n - 1] == 0) {
                r = Arrays.copyOf(r, n - 1);
            }
            if (r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
                failCode = (r[r.length - 2] & 0xFF) << 8 | (r[r.length - 1] & 0xFF);
                return null;
            }
            failCode = 0;
            return Arrays.copyOf(r, r.length - 2);
        } catch (Exception e) {
            failCode = -2;
            return null;
        }
    }

    static byte[] frame(int cmd, int sub, byte[] body) {
        byte[] f = new byte[body.length + 7];
        f[0] = 0x55;
        f[1] = (byte) 0xAA;
        f[2] = (byte) ((body.length + 2) & 0xFF);
        f[3] = (byte) ((body.length + 2) >> 8);
        f[4] = (byte) cmd;
        f[5] = (byte) sub;
        System.arraycopy(body, 0, f, 6, body.length);
        byte x = 0;
        for (int i = 2; i < f.length - 1; i++) x ^= f[i];
        f[f.length - 1] = x;
        return f;
    }

    static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Implementation
    protected byte[] openId(Object reader) {
        byte[] uid = exchange(reader, "0036000008", null);
        if (uid == null) return frame(0x90, 0x80, new byte[]{0x00, (byte) 0x80});
        byte[] body = Arrays.copyOf(uid, uid.length + 4);
        body[uid.length] = 0x01;
        return frame(0x90, 0, body);
    }

    @Implementation
    protected byte[] authId(Object reader, byte[] key) {
        if (key == null || key.length < 14) return frame(0xA4, 0x01, new byte[0]);
        byte[] r = exchange(reader, "80A4000008", Arrays.copyOfRange(key, 6, 14));
        return r == null ? frame(0xA4, 0x01, new byte[0]) : frame(0xA4, 0, r);
    }

    @Implementation
    protected byte[] readInfo(Object reader, byte[] openKey) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int off = 0; off < 1280; off += 256) {
            byte[] r = exchange(reader, String.format("80B0%04X00", off), null);
            if (r == null) return frame(0xA5, 0x01, new byte[0]);
            data.write(r, 0, r.length);
        }
        return frame(0xA5, 0, data.toByteArray());
    }

    @Implementation
    protected int getFailCode() {
        return failCode;
    }
}
