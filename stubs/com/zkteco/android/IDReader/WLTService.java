// Stand-in for the ZKTeco WLT photo decoder (libwlt2bmp). The real WLT codec is not available; this one reads
// the 1024 WLT bytes as a 32x32 grey picture and scales it to the ID photo size, 102x126, as BGR rows
// (bottom row first, as in a BMP) in the 38556-byte buffer. Returns 1 on success.
package com.zkteco.android.IDReader;

public class WLTService {
    public static final int WIDTH = 102, HEIGHT = 126;

    public static int wlt2Bmp(byte[] wlt, byte[] bmp) {
        if (wlt == null || wlt.length < 1024 || bmp == null || bmp.length < WIDTH * HEIGHT * 3) return -1;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                byte g = wlt[(y * 32 / HEIGHT) * 32 + x * 32 / WIDTH];
                int o = ((HEIGHT - 1 - y) * WIDTH + x) * 3;
                bmp[o] = g;
                bmp[o + 1] = g;
                bmp[o + 2] = g;
            }
        }
        return 1;
    }
}
