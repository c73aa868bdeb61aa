// Stand-in for libidReader (the native ID-card library behind com.renletro.nfc.Reader). It runs the card through
// the reader object's transceive(byte[]) (NormalNfcReadaer or a POS reader) and returns 55 AA packets:
// openId -> 0x90 with the card UID, authId(0xA4 challenge packet) -> 0xA4 with the card's answer,
// readInfo(0xA5 packet) -> 0xA5 with the card data (masked as the card gives it). getFailCode: last failure, 0 if none.
package standin.idreader;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public class IdReaderLibrary {
    private int failCode;

    public int getFailCode() {
        return failCode;
    }

    private byte[] send(Object reader, byte[] apdu) {
        try {
            Method m = reader.getClass().getMethod("transceive", byte[].class);
            byte[] r = (byte[]) m.invoke(reader, (Object) apdu);
            if (r == null || r.length < 2 || r[r.length - 2] != (byte) 0x90 || r[r.length - 1] != 0) {
                failCode = -2;
                return null;
            }
            byte[] data = new byte[r.length - 2];
            System.arraycopy(r, 0, data, 0, data.length);
            return data;
        } catch (Exception e) {
            failCode = -1;
            return null;
        }
    }

    public byte[] openId(Object reader) {
        failCode = 0;
        byte[] uid = send(reader, new byte[]{0x00, 0x36, 0x00, 0x00, 0x08});
        return uid == null ? null : IdReaderDevice.frame(0x90, 0, IdReaderDevice.concat(uid, new byte[]{0x01, 0x00, 0x00, 0x00}));
    }

    public byte[] authId(Object reader, byte[] a4Packet) {
        if (a4Packet == null || a4Packet.length < 14) return null;
        byte[] apdu = new byte[13];
        apdu[0] = (byte) 0x80;
        apdu[1] = (byte) 0x82;
        apdu[4] = 8;
        System.arraycopy(a4Packet, 6, apdu, 5, 8);
        byte[] r = send(reader, apdu);
        return r == null ? null : IdReaderDevice.frame(0xA4, 0, r);
    }

    public byte[] readInfo(Object reader, byte[] a5Packet) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int off = 0; off < 1280; off += 128) {
            byte[] r = send(reader, new byte[]{(byte) 0x80, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) 128});
            if (r == null) return null;
            data.write(r, 0, r.length);
        }
        return IdReaderDevice.frame(0xA5, 0, data.toByteArray());
    }
}
