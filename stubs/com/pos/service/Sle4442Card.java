// Stand-in for an SLE4442 memory card in the terminal's memory-card reader. Commands are TLV: 10 mode (7),
// 11 command (2 read, 3 write, 6 read error counter), 12 area, 15 offset, 16 length, 17 data.
package com.pos.service;

import com.pos.sdk.utils.PosTlv;

import java.util.Arrays;

public class Sle4442Card implements TerminalCardService.Card {
    private final byte[] memory = new byte[256];
    private int errorCounter = 3;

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
            case 6:
                return new byte[]{(byte) errorCounter};
            default:
                return null;
        }
    }
}
