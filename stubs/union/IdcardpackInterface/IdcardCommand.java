// Stand-in for the "unicom_china" packet codec library (union.IdcardpackInterface).
// It frames a 55AA packet for the unicom decode server: 0x02 | len(2, LE) = n + 2 | data | xor of data.
package union.IdcardpackInterface;

public class IdcardCommand {
    /** mode 1: session end frame (no data), mode 2: data frame */
    public static int encrypt(byte[] in, short inLen, byte[] out, short[] outLen, int mode) {
        int n = mode == 1 ? 0 : inLen;
        if (n + 4 > out.length) return -1;
        out[0] = 0x02;
        out[1] = (byte) ((n + 2) & 0xFF);
        out[2] = (byte) (((n + 2) >> 8) & 0xFF);
        byte x = 0;
        for (int i = 0; i < n; i++) {
            out[3 + i] = in[i];
            x ^= in[i];
        }
        out[3 + n] = x;
        outLen[0] = (short) (n + 4);
        return 0;
    }

    public static int decrypt(byte[] in, short inLen, byte[] out, short[] outLen, int mode) {
        if (inLen < 4 || in[0] != 0x02) return -1;
        int n = ((in[1] & 0xFF) | (in[2] & 0xFF) << 8) - 2;
        if (n < 0 || n + 4 > inLen || n > out.length) return -2;
        byte x = 0;
        for (int i = 0; i < n; i++) {
            out[i] = in[3 + i];
            x ^= in[3 + i];
        }
        outLen[0] = (short) n;
        return x == in[3 + n] ? 0 : -3;
    }
}
