/*
 * Collects printer command bytes and text in one in-memory stream, and records how many bytes each
 * added piece took. Each public add or addLn call turns its PrinterDataParams into a run of
 * formatting commands followed by GBK-encoded text, then appends that piece's byte count to
 * mPackLens. build() returns the bytes and getPackLens() returns the piece sizes.
 * PrinterManager.printSync(PrinterDataBuilder) uses both together so it only cuts the stream
 * between pieces. Bytes and lengths grow together, so add calls may be mixed in any order.
 */
package com.dralero.dev.printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PrinterDataBuilder {
	/**
	 * Holds one entry per piece written by the private add(String, ...), in write order. After
	 * every completed add, the entries sum to mBout.size().
	 */
	private List<Integer> mPackLens;
	/**
	 * Stream size at the end of the last recorded piece; the next piece's length is measured from
	 * here.
	 */
	private int mLastPackPos = 0;
	
	private ByteArrayOutputStream mBout;
	
	public PrinterDataBuilder(){
		mBout = new ByteArrayOutputStream();
		mPackLens = new ArrayList<Integer>();
		
	}
	/**
	 * 打印数据, 超过850个字符时分段添加
	 * @param data 要打印的字符串
	 * @param smallSize 是否使用较小的字体
	 * @param bold 是否加粗
	 * @param line 是否加下划线
	 * @param newLine 是否要换行
	 */
	private void add(String data, boolean smallSize,boolean bold,boolean line,PrinterDataParams.Align align,int lineHeight,int letterSpace,int marginLeft,boolean doubleWidth, boolean doubleHeight,int gray, boolean newLine) {
		// Text longer than 850 chars is split recursively, and only the last part keeps newLine;
		// 2000 chars become pieces of 850, 850 and 300. Each part gets its own full command prefix
		// and its own pack entry. At most two GBK bytes per char gives 1700 bytes, and the prefix
		// adds at most 28 bytes plus one newline, which stays below PrinterManager.MAX_PRINT_PACK
		// of 1800. A null data throws NullPointerException here.
		if(data.length() > 850){
			add(data.substring(0, 850),smallSize,bold,line,align,lineHeight,letterSpace,marginLeft,doubleWidth,doubleHeight,gray,false);
			add(data.substring(850),smallSize,bold,line,align,lineHeight,letterSpace,marginLeft,doubleWidth,doubleHeight,gray,newLine);
		}else{
			// Every piece writes all of its commands before its text, so no piece depends on
			// settings left by the previous one. A null align throws NullPointerException from
			// addAlign's switch, which this catch does not cover.
			try {
				addAlign(align);
				// The cast to byte keeps only the low 8 bits, so 300 becomes 44; only values 0 to
				// 255 reach the printer unchanged. The same applies to lineHeight below.
				addLetterSpace((byte)letterSpace);
				setLeftMargin(marginLeft);
				setGray(gray);
				addLineSpace((byte)lineHeight);
				setDoubleMode(doubleWidth, doubleHeight);
				addFontSize(smallSize);//ESC ! 会清掉字体位, 故字体在其后设置
				addBold(bold);
				addUnderLine(line);
				// GBK gives one byte per ASCII character and two per Chinese character. An
				// unsupported-encoding error is an IOException and lands in the catch below.
				add(data.getBytes("GBK"));
				if(newLine){
					add("\n".getBytes("GBK"));
				}
			} catch (IOException e) {}
			// The piece length covers commands, text and newline together, and it is still
			// recorded if the catch ran after a partial write.
			int packLen = mBout.size() - mLastPackPos;
			mPackLens.add(packLen);
			mLastPackPos = mBout.size();
		}
	}
	
	/**
	 * A null array is skipped and nothing is written.
	 */
	private void add(byte[] data) throws IOException {
		if (data != null) {
			mBout.write(data);
		}
	}

	/**
	 * Writes one 3-byte command whose last byte is 0, 1 or 2 for left, center or right.
	 */
	private void addAlign(PrinterDataParams.Align align) throws IOException{
		switch (align) {
		case left:
			mBout.write(new byte[]{0x1B,0x61,0X00});
			break;
		case center:
			mBout.write(new byte[]{0x1B,0x61,0X01});
			break;
		case right:
			mBout.write(new byte[]{0x1B,0x61,0X02});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bytes are written only for true; false adds nothing to the stream.
	 */
	private void addBold(boolean isBold) throws IOException{
		if(isBold){
			mBout.write(new byte[]{0x1B,0X45,0X01});
		}
	}
	/**
	 * Writes one command in both cases, with last byte 1 for small size and 0 for normal size.
	 */
	private void addFontSize(boolean isSmallSize) throws IOException{
		if(isSmallSize){
			mBout.write(new byte[]{0x1B,0X4D,0X01});;
		}else{
			mBout.write(new byte[]{0x1B,0X4D,0X00});
		}
	}
	private void addLetterSpace(byte space) throws IOException{
		mBout.write(new byte[]{0x1B,0X20,space});
	}
	private void addLineSpace(byte space) throws IOException{
		mBout.write(new byte[]{0x1B,0X33,space});
	}
	/**
	 * 打印一行数据
	 * @param data  要打印的字符串
	 * @param smallSize 是否使用较小的字体
	 * @param bold 是否加粗
	 */

	private void addLn(String data, boolean smallSize,boolean bold,boolean line ,PrinterDataParams.Align align,int lineHeight,int letterSpace,int marginLeft,boolean widthDouble, boolean heightDouble,int gray) {
		
		add(data, smallSize, bold, line, align, lineHeight,letterSpace,marginLeft,widthDouble,heightDouble,gray, true);
	}
	
	/**
	 * As with bold, a command is written only for true.
	 */
	private void addUnderLine(boolean line) throws IOException{
		if(line){
			mBout.write(new byte[]{0x1B,0X2D,0X01});
		}
	}
	
	/**
	 * The four branches cover every combination, and each writes exactly one 3-byte command, so
	 * width and height are set together in one byte. That byte is 0x30 for both, 0x20 for width
	 * only, 0x10 for height only and 0x00 for neither.
	 */
	private void setDoubleMode(boolean dbwidth,boolean dbheight) throws IOException{
		if(dbwidth && dbheight){
			mBout.write(new byte[]{0X1B,0X21,0X30});
		}else if(!dbwidth && !dbheight){
			this.mBout.write(new byte[]{0X1B,0X21,0X00});
		}else if(dbwidth && !dbheight){
			this.mBout.write(new byte[]{0X1B,0X21,0X20});
		}else if(!dbwidth && dbheight){
			this.mBout.write(new byte[]{0X1B,0X21,0X10});
		}
	}
	
	/**
	 * Values outside 1 to 4, such as 0 or 5, write no bytes at all.
	 */
	private void setGray(int gray) throws IOException{
		//只有1-4才有效
		if(gray >=1 && gray <= 4){
			mBout.write(new byte[]{0X1F,0X29,(byte)gray});
		}
	}
	
	private void setLeftMargin(int left) throws IOException{
		// The margin goes out low byte first, then high byte, so 300 gives 44 then 1; values from
		// 0 to 65535 fit these two bytes.
		mBout.write(new byte[]{0X1D,0X4C,(byte)(left % 256),(byte)(left / 256)});
	}
	
	/* 非标准接口区域 */
	public void add(String data) {
		// The cast selects the PrinterDataParams overload, which replaces null with default
		// params.
		add(data,(PrinterDataParams)null);
	}

	/**
	 * A null params falls back to a fresh PrinterDataParams with left align, line height 28 and
	 * gray 1. newLine is false, so no newline is appended after the text.
	 */
	public void add(String data,PrinterDataParams params) {
		if(params == null){
			add(data,new PrinterDataParams());
		}else {
			add(data,params.isSmallSize(),params.isBold(),params.isUnderLine(),params.getAlign(),params.getLineHeight(),params.getLetterSpace(),params.getMarginLeft(),params.isDoubleWidth(),params.isDoubleHeight(),params.getGray(),false);
		}
	}

	public void add(String data, boolean bold) {
		add(data, bold,PrinterDataParams.Align.left);
	}

	/**
	 * Only bold and align differ from the defaults; every other option keeps its default value.
	 */
	public void add(String data, boolean bold, PrinterDataParams.Align align) {
		PrinterDataParams params = new PrinterDataParams();
		params.setBold(bold);

		params.setAlign(align);
		add(data, params);
	}
	
	public void addLn(String data) {
		addLn(data,(PrinterDataParams)null);
	}

	/**
	 * Same as add(String, PrinterDataParams), except a newline is appended after the last piece.
	 */
	public void addLn(String data,PrinterDataParams params) {
		if(params == null){
			addLn(data,new PrinterDataParams());
		}else {
			addLn(data,params.isSmallSize(),params.isBold(),params.isUnderLine(),params.getAlign(),params.getLineHeight(),params.getLetterSpace(),params.getMarginLeft(),params.isDoubleWidth(),params.isDoubleHeight(),params.getGray());
		}
	}

	public void addLn(String data, boolean bold) {
		addLn(data, bold, PrinterDataParams.Align.left);
	}


	public void addLn(String data, boolean bold, PrinterDataParams.Align align) {
		PrinterDataParams params = new PrinterDataParams();
		params.setBold(bold);

		params.setAlign(align);
		addLn(data, params);
	}


	/**
	 * Returns a copy of all bytes written so far. The builder stays usable, and later adds extend
	 * the same stream and pack list.
	 */
	public byte[] build(){
		return mBout.toByteArray();
	}
	
	/**
	 * Returns the field itself, not a copy, so changes to it alter what printSync later splits on.
	 */
	public List<Integer> getPackLens(){
		return mPackLens;
	}
}
