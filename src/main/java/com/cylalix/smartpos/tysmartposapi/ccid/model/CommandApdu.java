package com.cylalix.smartpos.tysmartposapi.ccid.model;

/**
 * Private command APDU: CLA INS P1 P2, then either Le (one byte), or Lc and data.
 * Data of 256 bytes or more is sent as Lc 00 and a two-byte length, as DeviceApi.calculateMac builds it.
 */
public class CommandApdu {
    private final byte cla;
    private final byte ins;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private final int le;

    public CommandApdu(byte cla, byte ins, byte p1, byte p2) {
        this(cla, ins, p1, p2, null, -1);
    }

    public CommandApdu(byte cla, byte ins, byte p1, byte p2, int le) {
        this(cla, ins, p1, p2, null, le);
    }

    public CommandApdu(byte cla, byte ins, byte p1, byte p2, byte[] data) {
        this(cla, ins, p1, p2, data, -1);
    }

    private CommandApdu(byte cla, byte ins, byte p1, byte p2, byte[] data, int le) {
        this.cla = cla;
        this.ins = ins;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
        this.le = le;
    }

    public byte[] toByteArray() {
        int n = data == null ? 0 : data.length;
        byte[] out;
        if (data != null) {
            int head = n < 256 ? 5 : 7;
            out = new byte[head + n];
            if (n < 256) {
                out[4] = (byte) n;
            } else {
                out[5] = (byte) (n >> 8);
                out[6] = (byte) n;
            }
            System.arraycopy(data, 0, out, head, n);
        } else if (le >= 0) {
            out = new byte[5];
            out[4] = (byte) le;
        } else {
            out = new byte[4];
        }
        out[0] = cla;
        out[1] = ins;
        out[2] = p1;
        out[3] = p2;
        return out;
    }
}
