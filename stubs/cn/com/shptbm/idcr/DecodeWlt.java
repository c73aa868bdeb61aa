// Stand-in for the shptbm WLT decoder (cn.com.shptbm.idcr): decodes a .wlt file into a 24-bit .bmp file (rows padded to 4 bytes),
// with the same stand-in codec as com.zkteco.android.IDReader.WLTService. Returns 1 on success.
package cn.com.shptbm.idcr;

import com.zkteco.android.IDReader.WLTService;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DecodeWlt {
    public int Wlt2Bmp(String wltPath, String bmpPath) {
        try {
            byte[] wlt = Files.readAllBytes(Paths.get(wltPath));
            int w = WLTService.WIDTH, h = WLTService.HEIGHT, stride = (w * 3 + 3) / 4 * 4, size = 54 + stride * h;
            byte[] out = new byte[size];
            byte[] px = new byte[w * h * 3];
            if (WLTService.wlt2Bmp(wlt, px) != 1) return -1;
            out[0] = 'B';
            out[1] = 'M';
            le(out, 2, size);
            le(out, 10, 54);
            le(out, 14, 40);
            le(out, 18, w);
            le(out, 22, h);
            out[26] = 1;
            out[28] = 24;
            le(out, 34, stride * h);
            for (int y = 0; y < h; y++) System.arraycopy(px, y * w * 3, out, 54 + y * stride, w * 3);
            FileOutputStream fos = new FileOutputStream(bmpPath);
            fos.write(out);
            fos.close();
            return 1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void le(byte[] b, int o, int v) {
        for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (8 * i));
    }
}
