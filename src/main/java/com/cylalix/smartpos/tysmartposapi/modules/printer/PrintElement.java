package com.cylalix.smartpos.tysmartposapi.modules.printer;

import android.graphics.Bitmap;

/**
 * One line of a receipt: a text (size code and style as BitmapUtils renders them) or a bitmap, with its
 * alignment (1 left, 2 centre, 3 right).
 */
public class PrintElement {
    private String text;
    private Bitmap bitmap;
    private int align;
    private int textSize;
    private boolean bold;
    private boolean italic;
    private boolean strikeout;
    private boolean underline;

    public PrintElement(String text, int textSize, int align) {
        this.text = text;
        this.textSize = textSize;
        this.align = align;
    }

    public PrintElement(Bitmap bitmap, int align) {
        this.bitmap = bitmap;
        this.align = align;
    }

    public String getText() { return text; }
    public Bitmap getBitmap() { return bitmap; }
    public int getAlign() { return align; }
    public int getTextSize() { return textSize; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public boolean isStrikeout() { return strikeout; }
    public void setStrikeout(boolean strikeout) { this.strikeout = strikeout; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean underline) { this.underline = underline; }
}
