// Stand-in for a Mifare Classic 1K card in the terminal's contactless reader: 64 blocks of 16 bytes,
// sector trailers holding key A (bytes 0-5); a block is usable after its sector was authenticated.
package com.pos.service;

import java.util.Arrays;

public class MifareCard implements TerminalCardService.Card {
    private final byte[][] blocks = new byte[64][16];
    private int authSector = -1;

    public MifareCard(byte[] keyA) {
        for (int s = 0; s < 16; s++) System.arraycopy(keyA, 0, blocks[s * 4 + 3], 0, 6);
    }

    @Override
    public byte[] transmit(byte[] command) {
        return new byte[]{0x6D, 0x00};
    }

    int auth(int block, byte[] key) {
        int s = block / 4;
        if (!Arrays.equals(Arrays.copyOf(blocks[s * 4 + 3], 6), Arrays.copyOf(key, 6))) {
            authSector = -1;
            return -3;
        }
        authSector = s;
        return 0;
    }

    byte[] read(int block) {
        return block / 4 == authSector ? blocks[block].clone() : null;
    }

    int write(int block, byte[] data) {
        if (block / 4 != authSector) return -2;
        System.arraycopy(data, 0, blocks[block], 0, 16);
        return 0;
    }

    /** Value block operation: mode '+' increment, '-' decrement, '>' transfer; result stored in updateBlock. */
    int operate(int mode, int block, int value, int updateBlock) {
        if (block / 4 != authSector || updateBlock / 4 != authSector) return -2;
        byte[] b = blocks[block];
        int v = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | b[3] << 24;
        if (mode == '+') v += value;
        else if (mode == '-') v -= value;
        else if (mode != '>') return -1;
        byte[] out = blocks[updateBlock];
        for (int i = 0; i < 4; i++) {
            out[i] = (byte) (v >> (8 * i));
            out[i + 4] = (byte) ~(v >> (8 * i));
            out[i + 8] = out[i];
        }
        return 0;
    }
}
