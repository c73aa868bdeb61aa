/*
 * Renders receipt content as bitmaps sized for a 384-pixel-wide print area and converts images to
 * and from Base64 PNG text. In the main path, buildPrintBitmap turns each PrintElement into a text
 * bitmap (laid out by StaticLayout after handleText inserts line breaks) or an aligned or rescaled
 * image. It then stacks the pieces with mergeBitmap and adds a white top strip. In a separate text
 * path, text2Bitmap splits on newlines and StringtoBitmap draws each line in chunks sized by
 * calculateLen, which addBitmapInHead then stacks. StringtoBitmap keeps its drawing position in
 * the static fields x and y, so those values carry over between calls; other helpers binarize,
 * skew, crop and save images.
 */
package com.cylalix.smartpos.tysmartposapi.modules.printer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;

import com.cylalix.smartpos.tysmartposapi.modules.printer.PrintElement;
import com.cylalix.smartpos.tysmartposapi.utils.TYLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BitmapUtils {
    /**
     * Print width in pixels; text wrapping, alignment offsets, blank canvases and the empty-list
     * width all derive from it.
     */
    private static final int WIDTH = 384;

    private static final int START_LEFT = 0;
    /**
     * Numeric alignment codes checked against PrintElement.getAlign() and the Align argument; the
     * zoomBmp and mergeBitmap helpers use the strings "l", "c" and "r" instead.
     */
    private  static final int ALIGN_LEFT = 1;
    private  static final int ALIGN_CENTER = 2;
    private  static final int ALIGN_RIGHT = 3;

    /**
     * Static pen position written by StringtoBitmap; y is reset at the start of each drawing pass,
     * but x is only set for the three alignment codes.
     */
    private  static float x = 0;
    private  static float y = 0;

    /**
     * Returns 0 for a null or empty list, which is why addBitmapInHead clamps the height to at
     * least 1.
     */
    private static int CaculateTotalHeight(List<Bitmap> bmList) {
        int height = 0;
        if (bmList == null || bmList.size() == 0) {
            return height;
        } else {
            for (Bitmap bitmap : bmList) {
                height += bitmap.getHeight();
            }
            return height;
        }
    }

    /**
     * An empty list yields WIDTH rather than 0, so a combined canvas keeps the full print width.
     */
    private static int MaxWidthOfBitmapList(List<Bitmap> bmList) {
        int maxWidth = 0;
        if (bmList == null || bmList.size() == 0) {
            return WIDTH;
        } else {
            for (Bitmap bitmap : bmList) {
                if (maxWidth < bitmap.getWidth()) {
                    maxWidth = bitmap.getWidth();
                }
            }
            return maxWidth;
        }
    }

	/**
	 * A null or empty string yields a 384x1 bitmap that is never erased; otherwise the text is cut
	 * into chunks that calculateLen estimates will fit, one chunk per row.
	 */
	public static Bitmap StringtoBitmap(Context context, String printText,
			int textSize, int Align, Typeface mFont) {
		Bitmap bm = null;
		if (printText == null || printText.length() == 0) {
			bm = Bitmap.createBitmap(WIDTH, 1, Bitmap.Config.ARGB_8888);
		} else {
			int start = START_LEFT;
			int lineCount = 0;
			int maxPerLine = 0;
			ArrayList<String> stringlist = new ArrayList<>();
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(false);
			// Size codes map to pixel heights 1,2→16, 3→24, 4,5→32, 6→48, anything else→16;
			// calculateLen uses the same widths except its default of 20.
			switch (textSize) {
			case 1:
			case 2:
				textPaint.setTextSize(16.0f);
				break;
			case 3:
				textPaint.setTextSize(24.0f);
				break;
			case 4:
			case 5:
				textPaint.setTextSize(32.0f);
				break;
			case 6:
				textPaint.setTextSize(48.0f);
				break;
			default:
				textPaint.setTextSize(16.0f);
			}
			textPaint.setTypeface(mFont);
			maxPerLine = calculateLen(printText, textSize);
			int textSize2 = printText.length();
			// Each pass cuts one chunk and recomputes the fit for the remainder. Example: 40 ASCII
			// characters at size 3 cost 12 px each, so 32 fit; the first chunk is 0–32 and the
			// remainder's fit is 8, which ends the loop.
			while (textSize2 > start + maxPerLine) {
				String temp = printText.substring(start, start + maxPerLine);
				start = start + maxPerLine;
                maxPerLine = calculateLen(printText.substring(start), textSize);
                stringlist.add(temp);
			}
			// Catches the final chunk when the last computed fit reaches exactly the end of the
			// text, as in the 40-character example where 32 + 8 = 40.
			if (textSize2 == start + maxPerLine) {
				String temp = printText.substring(start, start + maxPerLine);
				stringlist.add(temp);
			}
			// Row height is leading plus ascent plus descent, plus 8 pixels of padding per row.
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			int textHeight = (int) Math.abs(fm.leading)
					+ (int) Math.abs(fm.ascent) + (int) Math.abs(fm.descent);
			textHeight = textHeight + 8;

			int orign = (int) Math.abs(fm.leading);
			y = (int) Math.abs(fm.top) + orign;
			// Text containing a newline reserves one extra row, because such a chunk advances y by
			// two rows below.
			if (printText.isEmpty() | printText.contains("\n")) {
				lineCount = stringlist.size() + 1;
			} else {
				lineCount = stringlist.size();
			}
			// The canvas always uses the full WIDTH, regardless of how wide the text measures.
			bm = Bitmap.createBitmap(WIDTH, textHeight * lineCount,
					Bitmap.Config.ARGB_8888);
			// -1 is 0xFFFFFFFF, opaque white.
			bm.eraseColor(-1);
			Canvas canvas = new Canvas(bm);

			Iterator<String> iterator = stringlist.iterator();
			while (iterator.hasNext()) {
				String text = iterator.next();
				// Right alignment puts the chunk's measured end at x = 384; centering splits the
				// leftover space equally.
				if (Align == ALIGN_RIGHT) {
					x = WIDTH - textPaint.measureText(text);
				} else if (Align == ALIGN_LEFT) {
					x = 0;
				} else if (Align == ALIGN_CENTER) {
					x = (WIDTH - textPaint.measureText(text)) / 2;
				}
				// A chunk containing a newline is drawn half a row lower and advances y by an
				// extra row.
				if (text.isEmpty() | text.contains("\n")) {
					canvas.drawText(text, x, y + textHeight / 2, textPaint);
                    y += textHeight;
                } else {
                    canvas.drawText(text, x, y, textPaint);
                }
				y += textHeight;
			}
			canvas.save();
			canvas.restore();
		}
		return bm;
	}

	/**
	 * Stacks bitmaps top to bottom at x = 0, each starting at the running sum of the previous
	 * heights; the canvas takes the widest width and the total height.
	 */
	public  static Bitmap addBitmapInHead(List<Bitmap> bitmaps) {
		int width = MaxWidthOfBitmapList(bitmaps);
		int height = CaculateTotalHeight(bitmaps);
		Bitmap newBmp = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		int i = 0;
		int j = 0;
		while (i < bitmaps.size()) {
			canvas.drawBitmap(bitmaps.get(i), 0, j, null);
			j = j + bitmaps.get(i).getHeight();
			i++;
		}
		return newBmp;
	}

    /**
     * Forces a 300x130 size without keeping the aspect ratio, encodes it as PNG (the quality
     * argument does not affect lossless PNG), and recycles the scaled copy.
     */
    private static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm = Bitmap.createScaledBitmap(bm, 300, 130, true);
        bm.compress(Bitmap.CompressFormat.PNG, 20, baos);
        bm.recycle();
        return baos.toByteArray();
    }

    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);

        byte[] bytes = bStream.toByteArray();
        // Flag 0 is Base64.DEFAULT, so the output contains line breaks.
        return Base64.encodeToString(bytes, 0);
    }

    /**
     * Returns null for a null or empty list or when no element produced a bitmap; an element with
     * text is rendered as text even if it also carries a bitmap.
     */
    public static Bitmap buildPrintBitmap(List<PrintElement> printElements, Typeface mFont, int leftDistance) {
        if (printElements == null || printElements.size() == 0) {
            return null;
        } else {
            List<Bitmap> bitmaps = new ArrayList<>();
            for (PrintElement printElement : printElements) {
                if(printElement.getText() != null){
                    Bitmap bitmap = buildText2Bitmap(printElement, mFont, leftDistance);
                    if (bitmap != null) bitmaps.add(bitmap);
                } else if(printElement.getBitmap() != null){
                    Bitmap bitmap = printElement.getBitmap();
                    // An image that fits is placed on a 384-wide white strip by alignment; an
                    // alignment code outside 1–3 leaves it as it is.
                    if (bitmap.getWidth() <= WIDTH) {
                        int align = printElement.getAlign();
                        if(align == ALIGN_LEFT){
                            bitmap = zoomBmp(bitmap, "l");
                        }else if(align == ALIGN_CENTER){
                            bitmap = zoomBmp(bitmap, "c");
                        }else if(align == ALIGN_RIGHT){
                            bitmap = zoomBmp(bitmap, "r");
                        }
                    }else{
                        //  按照图片宽度自适应缩放
                        bitmap = zoomImage(bitmap, 384, bitmap.getHeight() * 384.0 / bitmap.getWidth());
                    }
                    bitmaps.add(bitmap);
                }else{
                    TYLog.d("BitmapUtils", "not support");
                }
            }
            // Pieces are separated by leftDistance pixels and the whole result gets a 10-pixel
            // white strip on top.
            if(bitmaps.size() > 0) return setBitmapTopMargin(mergeBitmap(bitmaps, leftDistance), 10);
            else return null;
        }
    }

    /**
     * Builds one text element as a bitmap: paint flags come from the element, and the size code
     * picks a font size and horizontal stretch.
     */
    private static Bitmap buildText2Bitmap(PrintElement printElement, Typeface typeface, int leftDistance) {
        TextPaint paint = new TextPaint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setFakeBoldText(printElement.isBold());
        paint.setStrikeThruText(printElement.isStrikeout());
        paint.setUnderlineText(printElement.isUnderline());
        boolean italic = printElement.isItalic();

        Bitmap bitmap;
        float fontSize;
        int textSize = printElement.getTextSize();
        int align = printElement.getAlign();
        Layout.Alignment mAlign;


        // Codes 11, 13, 15 and 17 squeeze glyphs to half width, and 12, 14, 16 and 18 stretch them
        // to double. For example, code 12 draws a 16 px font twice as wide.
        switch (textSize) {
            case 1:
                fontSize = 16.0f;
                break;
            case 3:
                fontSize = 23.5f;
                break;
            case 6:
                fontSize = 48.0f;
                break;
            case 5:
                fontSize = 32.0f;
                break;
            case 11:
                fontSize = 32.0f;
                paint.setTextScaleX((float) 0.5);
                break;
            case 12:
                fontSize = 16.0f;
                paint.setTextScaleX(2);
                break;
            case 13:
                fontSize = 48.0f;
                paint.setTextScaleX((float) 0.5);
                break;
            case 14:
                fontSize = 24.0f;
                paint.setTextScaleX(2);
                break;
            case 15:
                fontSize = 64.0f;
                paint.setTextScaleX((float) 0.5);
                break;
            case 16:
                fontSize = 32.0f;
                paint.setTextScaleX(2);
                break;
            case 17:
                fontSize = 96.0f;
                paint.setTextScaleX((float) 0.5);
                break;
            case 18:
                fontSize = 48.0f;
                paint.setTextScaleX(2);
                break;
            default:
                fontSize = 24.0f;
        }

        // Right maps to ALIGN_OPPOSITE and any unknown code falls back to ALIGN_NORMAL (left).
        if (align == ALIGN_RIGHT) {
            mAlign = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (align == ALIGN_CENTER) {
            mAlign = Layout.Alignment.ALIGN_CENTER;
        } else {
            mAlign = Layout.Alignment.ALIGN_NORMAL;
        }

        paint.setTextSize(fontSize);
        // handleText must run after setTextSize and the scale are applied, because its break
        // points depend on the measured width.
        String handledText = handleText(paint, printElement.getText());
        // For italics, each line is laid out and skewed separately, so a skewed line cannot spill
        // into a neighbour; the lines are then restacked with leftDistance gaps.
        if (italic) {
            String[] strings = handledText.split("\n");
            List<Bitmap> irs = new ArrayList<>();
            for (String string : strings) {
                // With a spacing multiplier of 0 and an add of leftDistance + fontSize, the row
                // pitch follows that sum. For example, size 24 with a distance of 5 gives about 29
                // px per row. includepad=true adds the top and bottom padding that is cropped
                // next.
                StaticLayout stl = new StaticLayout(string, paint, WIDTH, mAlign, 0.0f, leftDistance + fontSize, true);
                int buttomSpace = stl.getBottomPadding();
                int topSpace = stl.getTopPadding();
                Bitmap ir = Bitmap.createBitmap(stl.getWidth(), stl.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(ir);
                stl.draw(canvas);
                // getTopPadding is zero or negative, so negating it gives the number of top rows
                // to crop; the bottom padding is cropped as it is.
                ir = deleteMarginSpace(ir, -topSpace, buttomSpace);
                ir = setBitmapItalic(ir);
                irs.add(ir);
            }
            bitmap = mergeBitmap(irs, leftDistance);
        } else {
            StaticLayout stl = new StaticLayout(handledText, paint, WIDTH, mAlign, 0.0f, leftDistance + fontSize, true);
            int buttomSpace = stl.getBottomPadding();
            int topSpace = stl.getTopPadding();
            Bitmap ir = Bitmap.createBitmap(stl.getWidth(), stl.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ir);
            stl.draw(canvas);
            ir = deleteMarginSpace(ir, -topSpace, buttomSpace);
            bitmap = ir;
        }

        return bitmap;
    }

    /**
     * 处理文本，插入换行符
     */
    private static String handleText(TextPaint textPaint, String text) {
        // Text that fits in 384 px is returned unchanged. Otherwise characters are added one at a
        // time, and a newline is inserted where the running width first exceeds 384, after which
        // the measured run starts over.
        if (textPaint.measureText(text) > WIDTH) {
            StringBuilder stringBuilder = new StringBuilder(text);
            StringBuilder tempSB = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                Character character = text.charAt(i);
                tempSB.append(character);
                if (!(textPaint.measureText(tempSB.toString()) <= WIDTH)) {
                    stringBuilder.insert(i, "\n");
                    tempSB.setLength(0);
                }
            }
            return stringBuilder.toString();
        } else {
            return text;
        }
    }

    /**
     * Estimates how many characters of key fit in 384 px. A character that is one byte in GBK
     * costs half the glyph width and a two-byte character costs the full width. The result is the
     * count when the budget hits exactly 0, one less when it goes negative, or the full length if
     * it never runs out or encoding fails. Example: size 6 with Chinese characters costs 48 each,
     * so exactly 8 fit.
     */
    private static int calculateLen(String key, int textSize) {
        int maxLen = WIDTH;
        int width = 0;// 单字符的宽度
        int max_chars = 0;// 每行总共多少个有效字符
        if (key == null || key.length() == 0) {
            return 0;
        }
        try {
            switch (textSize) {
                case 1:
                case 2:
                    width = 16;
                    break;
                case 5:
                case 4:
                    width = 32;
                    break;
                case 3:
                    width = 24;
                    break;
                case 6:
                    width = 48;
                    break;
                default:
                    width = 20;
            }
            for (int i = 0; i < key.length(); i++) {
                String str = String.valueOf(key.charAt(i));
                byte[] bytes = str.getBytes("gbk");
                if (bytes.length == 1) {// 英文字符
                    maxLen = maxLen - width / 2;
                    max_chars++;
                }
                if (bytes.length == 2) {// 中文字符
                    max_chars++;
                    maxLen = maxLen - width;
                }
                if (maxLen == 0) {
                    return max_chars;
                } else if (maxLen < 0) {
                    return max_chars - 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return key.length();
        }
        return key.length();
    }

    /**
     * Opaque white canvas used as the background for centred or right-aligned images.
     */
    private static Bitmap createBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    /**
     * 删除空白的边际
     *
     * @param bm 需要处理的bitmap
     * @return 处理后的bitmap
     */
    private static Bitmap deleteMarginSpace(Bitmap bm) {
        // Trims fully transparent rows from the top and bottom, testing against Color.TRANSPARENT
        // rather than white; an image with no opaque rows is returned as it is.
        if (bm == null)
            return null;
        int height = bm.getHeight();
        int width = bm.getWidth();
        int topLine = 0, buttomLine = 0;
        boolean notWhite = false;
        for (int topY = 0; topY < height; topY++, topLine++) {
            for (int x = 0; x < width; x++) {
                if (bm.getPixel(x, topY) != Color.TRANSPARENT) {
                    notWhite = true;
                    break;
                }
            }
            if (notWhite)
                break;
        }
        if (topLine == height) {
            return bm;
        }
        notWhite = false;

        // Counts trailing transparent rows from the bottom; together with topLine this gives the
        // crop height.
        for (int buttomY = height - 1; buttomY > 0; buttomY--, buttomLine++) {
            for (int x = 0; x < width; x++) {
                if (bm.getPixel(x, buttomY) != Color.TRANSPARENT) {
                    notWhite = true;
                    break;
                }
            }
            if (notWhite)
                break;
        }
        bm = Bitmap.createBitmap(bm, 0, topLine, bm.getWidth(),
                bm.getHeight() - topLine - buttomLine);
        return bm;
    }

    /**
     * Crops topLine rows from the top and buttomLine rows from the bottom; the sum must be less
     * than the height, or createBitmap throws.
     */
    private static Bitmap deleteMarginSpace(Bitmap bm, int topLine,
                                            int buttomLine) {
        if (bm == null) {
            return null;
        }
        Bitmap bm2 = Bitmap.createBitmap(bm, 0, topLine, bm.getWidth(),
                bm.getHeight() - topLine - buttomLine);
        return bm2;
    }

    /**
     * A random UUID gives each saved picture its own file name.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Produces a Base64 PNG of the fixed 300x130 thumbnail from bitmap2Bytes.
     */
    private static String getPicture(Bitmap bitmap) {
        byte[] bytes = bitmap2Bytes(bitmap);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Converts each pixel to luminance (0.3 R + 0.59 G + 0.11 B) and thresholds it: 95 or below
     * becomes black and above becomes white, with alpha kept. Example: grey 90 turns black and
     * grey 100 turns white.
     */
    private static Bitmap gray2Binary(Bitmap graymap) {
        // 二值化图像
        int width = graymap.getWidth();
        int height = graymap.getHeight();
        int pixel;
        int red;
        int green;
        int blue;
        int alpha;
        int newColor = 0;
        Bitmap newmap = null;
        newmap = graymap.copy(Bitmap.Config.ARGB_8888, true);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {

                pixel = newmap.getPixel(i, j);
                // 获得Alpha通道的值
                alpha = pixel & 0xFF000000;

                // 获得Red通道的值
                red = ((pixel & 0x00FF0000) >> 16);
                green = ((pixel & 0x0000FF00) >> 8);
                blue = (pixel & 0x000000FF);

                pixel = (int) ((float) green * 0.59 + (float) red * 0.3 + (float) blue * 0.11);
                pixel = (pixel <= 95 ? 0 : 255);
                newColor = alpha | (pixel << 16) | (pixel << 8) | pixel;
                newmap.setPixel(i, j, newColor);
            }
        }
        return newmap;
    }

    public static Bitmap lineGrey(Bitmap img) {// 灰度化
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap bmap = img.copy(Bitmap.Config.ARGB_8888, true);
        // Brighten each channel (x1.1 + 30, capped at 255), then binarize
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = img.getPixel(i, j);
                int red = (color & 0x00FF0000) >> 16;
                int green = (color & 0x0000FF00) >> 8;
                int blue = color & 0x000000FF;
                int alpha = color & 0xFF000000;

                // Example: a channel at 60 becomes 96, so a mid-dark grey that gray2Binary would
                // blacken comes out white, which lightens the final result.
                red = (int) (1.1 * red + 30);
                green = (int) (1.1 * green + 30);
                blue = (int) (1.1 * blue + 30);
                if (red >= 255) {
                    red = 255;
                }

                if (green >= 255) {
                    green = 255;
                }
                if (blue >= 255) {
                    blue = 255;
                }
                color = alpha | (red << 16) | (green << 8) | blue;
                bmap.setPixel(i, j, color);

            }
        }

        return gray2Binary(bmap);
    }

    /**
     * Decodes, scales to exactly width×height, and for any alignment other than "l" places the
     * result on a white 384-wide canvas before re-encoding as Base64 PNG.
     */
    public static String zoomBase64(String base64, int width, int height, String align){
        Bitmap bitmap = stringToBitmap(base64);
        bitmap = zoomImage(bitmap, width, height);
        if("l".equals(align)){
            return bitmapToString(bitmap);
        }else{
            Bitmap background = createBitmap(WIDTH, height);
            return bitmapToString(mergeBitmap(background, bitmap, align));
        }
    }

    /**
     * base64格式的图片，放大缩小，并对齐
     */
    public static Bitmap zoomBmp(String base64, int width, int height, String align){
        // Same steps as zoomBase64, but returns the Bitmap without re-encoding it.
        Bitmap bitmap = stringToBitmap(base64);
        bitmap = zoomImage(bitmap, width, height);
        if(!"l".equals(align)){
            Bitmap background = createBitmap(WIDTH, height);
            return mergeBitmap(background, bitmap, align);
        }
        return bitmap;
    }

    /**
     * bitmap对齐打印
     */
    public static Bitmap zoomBmp(Bitmap bitmap, String align){
        // "l" returns the input; "c" and "r" place it on a white 384-wide strip of the same
        // height; any other string yields a blank white strip, because mergeBitmap draws the image
        // only for "c" or "r".
        if(!"l".equals(align)){
            Bitmap background = createBitmap(WIDTH, bitmap.getHeight());
            return mergeBitmap(background, bitmap, align);
        }
        return bitmap;
    }

    /**
     * 图片缩放
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled independently, so the aspect ratio is kept only if the
        // caller keeps it. Example: 768x200 to 384x100 gives 0.5 on both axes.
        float scaleWidht = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException and undecodable bytes make
            // decodeByteArray return null; both end with null returned.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Text without a newline is drawn in one call. Otherwise each line is drawn separately and
     * stacked; String.split drops trailing empty lines, and empty inner lines become 1-pixel rows.
     */
    public static Bitmap text2Bitmap(Context context, String text, int textSize, int textAlign, Typeface font) {
        Bitmap bitmap;
        // 不包含多行
        if (!text.contains("\n")) {
            bitmap = StringtoBitmap(context, text, textSize, textAlign, font);
        } else {
            String[] splitText = text.split("\n");
            List<Bitmap> bmList = new ArrayList<>();

            for (String singleLine : splitText) {
                Bitmap singleLineBm = StringtoBitmap(context, singleLine, textSize, textAlign, font);
                bmList.add(singleLineBm);
            }

            bitmap = addBitmapInHead(bmList);
        }
        return bitmap;
    }

    /**
     * Copies the background, then draws the image at an offset measured from WIDTH, not from the
     * background's width. Example: 300 px centred gives (384-300)/2 = 42; "l" or any other value
     * draws only the background.
     */
    private static Bitmap mergeBitmap(Bitmap secondBitmap, Bitmap firstBitmap,
                                     String ralign) {
        Bitmap newBitmap = Bitmap.createBitmap(secondBitmap.getWidth(),
                secondBitmap.getHeight(), secondBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(secondBitmap, new Matrix(), null);
        if ("c".equals(ralign)) {
            Float width = (float) ((WIDTH-firstBitmap.getWidth())/2);
            canvas.drawBitmap(firstBitmap, width, 0, null);
        }
        if ("r".equals(ralign)) {
            Float width = (float) (WIDTH-firstBitmap.getWidth());
            canvas.drawBitmap(firstBitmap, width, 0, null);
        }
        return newBitmap;
    }

    /**
     * 合并多张图片
     */
    public static Bitmap mergeBitmap(List<Bitmap> bitmapList, int leftDistance) {
        Bitmap bitmap;
        if(bitmapList == null || bitmapList.size() == 0){
            bitmap = null;
        }else{
            // 合并后高度
            int mergeHeight = 0;
            int mergeWidth = 0;
            for (Bitmap bitmap1 : bitmapList) {
                mergeHeight += bitmap1.getHeight();
                mergeHeight += leftDistance;
                mergeWidth = mergeWidth < bitmap1.getWidth() ? bitmap1.getWidth() : mergeWidth;
            }
            bitmap = Bitmap.createBitmap(mergeWidth, mergeHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            int top = 0;
            for(int i = 0; i < bitmapList.size(); i++){
                Bitmap bitmap1 = setBitmapButtomMargin(bitmapList.get(i), leftDistance);
                if(bitmapList.size() == 1){
                    canvas.drawBitmap(bitmap1, 0, 0, null);
                }else if(i == 0){
                    canvas.drawBitmap(bitmap1, 0, 0, null);
                }else{
                    // The offset advances by the previous unpadded height plus the gap, which
                    // equals the previous padded height.
                    top += leftDistance + bitmapList.get(i-1).getHeight();
                    canvas.drawBitmap(bitmap1, 0, top, null);
                }
            }
        }
        return bitmap;
    }

    /**
     * 底部加margin
     */
    private static Bitmap setBitmapButtomMargin(Bitmap bitmap, int margin){
        // Returns null for a null input; margin must be positive, because Bitmap.createBitmap
        // rejects a 0-height strip.
        Bitmap retBm = null;
        if(bitmap != null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            retBm = Bitmap.createBitmap(width, height + margin,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(retBm);
            Bitmap bm = Bitmap.createBitmap(width, margin,
                    Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.WHITE);
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(bm, 0, bitmap.getHeight(), null);
        }
        return retBm;
    }

    /**
     * 顶部加margin
     */
    private static Bitmap setBitmapTopMargin(Bitmap bitmap, int margin){
        // Mirror of setBitmapButtomMargin with the white strip above; the same positive-margin
        // rule holds.
        Bitmap retBm = null;
        if(bitmap != null){
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            retBm = Bitmap.createBitmap(width, height + margin,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(retBm);
            Bitmap bm = Bitmap.createBitmap(width, margin,
                    Bitmap.Config.ARGB_8888);
            bm.eraseColor(Color.WHITE);
            canvas.drawBitmap(bm, 0, 0, null);
            canvas.drawBitmap(bitmap, 0, bm.getHeight(), null);
        }
        return retBm;
    }

    public static String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        String filePath;
        // External storage is used when mounted, otherwise the app's private files directory;
        // missing parent folders are created first.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = "/sdcard/dskqxt/pict/";
        } else {
            savePath = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath()
                    + "/dskqxt/pict/";
        }
        File pictureFile;
        try {
            filePath = savePath + generateFileName() + ".jpg";
            pictureFile = new File(filePath);
            if (!pictureFile.exists()) {
                pictureFile.getParentFile().mkdirs();
                pictureFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Writes PNG data at full quality; an IOException is logged and makes the method
            // return null instead of a path.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * 倾斜，伪斜体
     */
    public static Bitmap setBitmapItalic(Bitmap bmp){
        // The skew shifts each row sideways in proportion to its y, widening the image by about
        // 0.2 × height. A uniform scale then brings the width back, so the height shrinks too.
        // Example: 384x50 skews to about 394 wide, then scales by about 0.975 to roughly 48 high.
        if (bmp == null){
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setSkew(-0.2f, 0);  //倾斜角度
        Bitmap retBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

        Matrix matrix2 = new Matrix();
        float scale = bmp.getWidth()/(float)retBmp.getWidth();
        matrix2.postScale(scale, scale); //长和宽放大缩小的比例
        retBmp = Bitmap.createBitmap(retBmp, 0, 0, retBmp.getWidth(), retBmp.getHeight(), matrix2, true);

        return retBmp;
    }

}
