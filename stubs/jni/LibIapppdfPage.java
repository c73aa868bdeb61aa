// Stand-in for the native PDF engine (libistylepdfengine / libiapppdf) behind
// com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage: page handles, size, rotation, rendering (PDFBox's PDFRenderer)
// and the page's text, on the documents LibIapppdf opened. A Robolectric shadow listed in robolectric.properties.
package jni;

import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MuPdfPage.class)
public class LibIapppdfPage {
    @Implementation
    protected static long open(long doc, int index) { return LibIapppdf.page(doc, index); }
    @Implementation
    protected static void free(long doc, long page) { LibIapppdf.freePage(doc, page); }
    @Implementation
    protected static float[] getSize(long page) { return LibIapppdf.pageSize(page); }
    @Implementation
    protected static int getRotate(long page) { return LibIapppdf.pdPage(page).getRotation(); }

    /** Renders the page region (fractions 0..1 of the page) into a width x height ARGB pixel array. */
    @Implementation
    protected static int[] render(long page, int width, int height, float[] region) {
        try {
            LibIapppdf.Pg p = LibIapppdf.get(page);
            float[] size = LibIapppdf.pageSize(page);
            float rw = region[2] - region[0], rh = region[3] - region[1];
            float sx = width / (size[0] * rw), sy = height / (size[1] * rh);
            BufferedImage full = new PDFRenderer(LibIapppdf.pd(p.doc)).renderImage(p.index, Math.max(sx, sy));
            int x0 = (int) (region[0] * full.getWidth()), y0 = (int) (region[1] * full.getHeight());
            int[] px = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    int fx = Math.min(full.getWidth() - 1, x0 + x), fy = Math.min(full.getHeight() - 1, y0 + y);
                    px[y * width + x] = full.getRGB(fx, fy);
                }
            return px;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Text of the page, one entry per character: {code, left, top, right, bottom} in page points (top-left origin). */
    @Implementation
    protected static float[][] getText(long page) {
        try {
            LibIapppdf.Pg p = LibIapppdf.get(page);
            final List<float[]> out = new ArrayList<>();
            PDFTextStripper s = new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition t) {
                    String u = t.getUnicode();
                    if (u != null && u.length() > 0)
                        out.add(new float[]{u.charAt(0), t.getXDirAdj(), t.getYDirAdj() - t.getHeightDir(), t.getXDirAdj() + t.getWidthDirAdj(), t.getYDirAdj()});
                }
            };
            s.setStartPage(p.index + 1);
            s.setEndPage(p.index + 1);
            s.getText(LibIapppdf.pd(p.doc));
            return out.toArray(new float[0][]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
