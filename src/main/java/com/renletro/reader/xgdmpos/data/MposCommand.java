package com.renletro.reader.xgdmpos.data;

/**
 * A command or answer frame of the XGD mPOS: 0x02 | len(2, BE) = 2 + data | class | code | data | 0x03 | LRC,
 * LRC = xor of the bytes from len to 0x03.
 */
public class MposCommand {
    private byte cmdClass;
    private byte cmdCode;
    private byte[] data = new byte[0];
    private byte[] frame;

    public void setHeader(byte cmdClass, byte cmdCode) {
        this.cmdClass = cmdClass;
        this.cmdCode = cmdCode;
    }

    public void setData(byte... data) {
        this.data = data == null ? new byte[0] : data;
    }

    /** a card command: class, instruction, p1, p2, length */
    public void setApdu(byte cla, byte ins, byte p1, byte p2, byte le) {
        setData(cla, ins, p1, p2, le);
    }

    public byte[] getData() {
        return data;
    }

    public byte getCmdClass() {
        return cmdClass;
    }

    public byte getCmdCode() {
        return cmdCode;
    }

    public byte[] build() {
        int n = data.length + 2;
        byte[] f = new byte[n + 5];
        f[0] = 0x02;
        f[1] = (byte) (n >> 8);
        f[2] = (byte) n;
        f[3] = cmdClass;
        f[4] = cmdCode;
        System.arraycopy(data, 0, f, 5, data.length);
        f[f.length - 2] = 0x03;
        byte lrc = 0;
        for (int i = 1; i < f.length - 1; i++) lrc ^= f[i];
        f[f.length - 1] = lrc;
        return f;
    }

    /** sets the raw frame; a received frame's header and data are read from it */
    public void setFrame(byte[] frame) {
        this.frame = frame;
        if (frame != null && frame.length >= 7 && frame[0] == 0x02) {
            int n = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
            if (n >= 2 && n + 5 <= frame.length) {
                cmdClass = frame[3];
                cmdCode = frame[4];
                data = new byte[n - 2];
                System.arraycopy(frame, 5, data, 0, data.length);
            }
        }
    }

    public byte[] getRawFrame() {
        return frame != null ? frame : build();
    }
}
