/*
 * Holds the text formatting options that PrinterDataBuilder reads when it turns a string into
 * printer commands. Every field has a plain getter and setter, and none of them checks ranges, so
 * range handling is left to the builder. A fresh instance gives left-aligned, normal-size,
 * non-bold text with line height 28 and gray 1.
 */
package com.dralero.dev.printer;

/**
 * Being Cloneable lets a caller copy a configured style and then change the copy.
 */
public class PrinterDataParams implements Cloneable{
	/**
	 * PrinterDataBuilder maps each value to an alignment command, and PrinterManager.printBMPFast
	 * maps each value to a bitmap mode. A null Align throws NullPointerException in both switches.
	 */
	public enum Align{
		left,right,center
	}
	//小字体
	private boolean smallSize = false;
	//粗体？
	private boolean bold = false;
	//下划线
	private boolean underLine = false;
	//倍宽？
	private boolean doubleWidth = false;
	//倍高？
	private boolean doubleHeight = false;
	//灰度
	private int gray =1;
	//对齐方向
	private Align align = Align.left;
	//行间距（0-255）
	private int lineHeight = 28;
	//字间距（0-255）
	private int letterSpace = 0;
	//左边偏移量(0-65535)
	private int marginLeft = 0;
	//字体大小
	private float textSize = 24f;
	/**
	 * 斜体设置
	 */
	private boolean  isItalic = false;
	/**
	 * 倒着打印设置     
	 */
	private boolean isUpsetDown = false;
	/**
	 *  中划线设置
	 */
	private boolean isStrikeThruText = false;
	@Override
	public Object clone() throws CloneNotSupportedException {
		
		// Object.clone copies every field. All fields are primitives or the Align enum, so the
		// copy shares no mutable state with the original.
		return super.clone();
	}

	public Align getAlign() {
		return align;
	}	
	
	public int getGray() {
		return gray;
	}	
	
	public int getLetterSpace() {
		return letterSpace;
	}
	
	public int getLineHeight() {
		return lineHeight;
	}
	public int getMarginLeft() {
		return marginLeft;
	}
	public float getTextSize(){
		return textSize;
	}
	
	public boolean isBold() {
		return bold;
	}
	
	public boolean isDoubleHeight() {
		return doubleHeight;
	}
	
	public boolean isDoubleWidth() {
		return doubleWidth;
	}
	
	public boolean isItalic() {
		return isItalic;
	}

	public boolean isSmallSize() {
		return smallSize;
	}
	public boolean isStrikeThruText() {
		return isStrikeThruText;
	}

	public boolean isUnderLine() {
		return underLine;
	}
	
	public boolean isUpsetDown() {
		return isUpsetDown;
	}
	
	public void setAlign(Align align) {
		this.align = align;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	
	public void setDoubleHeight(boolean doubleHeight) {
		this.doubleHeight = doubleHeight;
	}
	public void setDoubleWidth(boolean doubleWidth) {
		this.doubleWidth = doubleWidth;
	}

	/**
	 * Not checked here; PrinterDataBuilder writes a gray command only for values 1 to 4 and writes
	 * nothing for any other value.
	 */
	public void setGray(int gray) {
		this.gray = gray;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	/**
	 * Not checked here; the builder casts this to byte, keeping only the low 8 bits, so 256
	 * becomes 0.
	 */
	public void setLetterSpace(int letterSpace) {
		this.letterSpace = letterSpace;
	}

	/**
	 * The builder also casts this to byte, so only 0 to 255 reach the printer unchanged.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	/**
	 * The builder sends this as two bytes, low then high, so values above 65535 lose their upper
	 * bits.
	 */
	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}
	/**
	 * The builder writes a font-size command for both true and false, placed after the double-size
	 * command.
	 */
	public void setSmallSize(boolean smallSize) {
		this.smallSize = smallSize;
	}
	public void setStrikeThruText(boolean isStrikeThruText) {
		this.isStrikeThruText = isStrikeThruText;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public void setUnderLine(boolean underLine) {
		this.underLine = underLine;
	}
	public void setUpsetDown(boolean isUpsetDown) {
		this.isUpsetDown = isUpsetDown;
	}	
}
