// Stand-in for an SLE4442 memory card in the terminal's memory-card reader. Commands are TLV: 10 mode (7),
// 11 command (2 read, 3 write, 4 verify PSC, 5 update PSC, 6 read error counter), 12 area, 15 offset, 16 length,
// 17 data. The PSC (3 bytes, FFFFFF as delivered) is checked against the error counter: a wrong one costs one of the
// 3 tries (none left: locked), the right one restores them and allows the PSC to be updated.
package com.pos.service;

import com.pos.sdk.utils.PosTlv;

import java.util.Arrays;

public class Sle4442Card implements TerminalCardService.Card {
    private final byte[] memory = new byte[256];
    private int errorCounter = 3;
    private byte[] psc = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private boolean verified;

    @Override
    public byte[] transmit(byte[] command) {
        int cmd = -1, offset = 0, len = 0;
        byte[] data = null;
        for (PosTlv t = new PosTlv(command); t.isValidObject(); t.nextObject()) {
            byte[] v = t.getData();
            switch (t.getTag()) {
                case 0x11: cmd = v[0]; break;
                case 0x15: offset = v[0] & 0xFF; break;
                case 0x16: len = v[0] & 0xFF; break;
                case 0x17: data = v; break;
                default: break;
            }
        }
        switch (cmd) {
            case 2:
                return Arrays.copyOfRange(memory, offset, Math.min(256, offset + len));
            case 3:
                if (data == null || offset + data.length > 256) return null;
                System.arraycopy(data, 0, memory, offset, data.length);
                return new byte[]{0};
            case 4:
                verified = errorCounter > 0 && Arrays.equals(data, psc);
                errorCounter = verified ? 3 : Math.max(0, errorCounter - 1);
                return verified ? new byte[]{(byte) errorCounter} : null;
            case 5:
                if (!verified || data == null || data.length != 3) return null;
                psc = data.clone();
                return new byte[]{0};
            case 6:
                return new byte[]{(byte) errorCounter};
            default:
                return null;
        }
    }
}
