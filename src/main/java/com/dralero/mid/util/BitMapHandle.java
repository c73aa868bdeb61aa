/*
 * Turns an Android Bitmap into byte blocks for a 384-dot print head. Each public method copies the
 * image to RGB_565 and pads it to multiples of 8. cutImage then scales it, thresholds every pixel
 * to black or white, and cuts large images into strips. createLargePrintBmp packs each strip row
 * by row, eight horizontal pixels per byte. createPrintBmp and createPrintBmp1 pack column by
 * column, eight vertical pixels per byte, behind a 29, 42 prefix. All of them share the static
 * bout stream, so calls must not overlap.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dralero.dev.printer.PrinterManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitMapHandle {
	
	/**
	 * Images with more pixels than this are cut into strips; it also sets the strip height for
	 * non-centered modes.
	 */
	private static int  UNIT =2000;		//最大字节数
	private static int  RGB_WHITE = 0xFFFFFFFF;
	private static int  RGB_BLACK = 0xFF000000;
	/**
	 * 384 dots is 48 bytes per row; the 24 in the centering arithmetic is half of that.
	 */
	private static int  MAX_WIDTH = 384;  //打印头的宽度
	
	private static ByteArrayOutputStream bout ;

	/**
	 * Both dest sizes zero means fit to the head; otherwise scale to the given size. A pixel goes
	 * white when its weighted luminance is at least 0x80. Pure red gives 255*299/1000 = 76, so it
	 * prints black.
	 */
	private static Bitmap convertImage(Bitmap bimage, int destwidth, int destheight) {
		Bitmap image = null;
		if(destwidth ==0 && destheight ==0){
			image = zoomImage(bimage);
		}else{
			image = zoomImage1(bimage,destwidth,destheight);
		}
		int red;
		int green;
		int blue;
		int gray; // 位图每个像素的16进制颜色ARGB值
		int height = image.getHeight();
		int width = image.getWidth();
		for (int j = 0; j < width; j++) {
			for (int k = 0; k < height; k++) {
				gray = image.getPixel(j, k);
				red = ((gray & 0x00FF0000) >> 16);
				green = ((gray & 0x0000FF00) >> 8);
				blue = (gray & 0x000000FF);
				// 按灰度值二值化
				if ((red * 299 + green * 587 + blue * 114) / 1000 >= 0x80) {
					image.setPixel(j, k, RGB_WHITE);
				} else {
					image.setPixel(j, k, RGB_BLACK);
				}
			}
		}
		return image;
	}


	/**
	 * For each strip this writes a width byte, then a two-byte big-endian count of 8-row groups,
	 * then the rows with the leftmost pixel in the high bit. When centered, the width byte equals
	 * the row length. At width 200, xLen is 25, rounded up to 26, so the width byte is 13+24 = 37.
	 * Each row is 11 pad bytes, 25 data bytes and 1 zero byte, which is 37.
	 */
	public static ArrayList<byte[]> createLargePrintBmp(Bitmap bmp,boolean center) {
		Bitmap bitmap = bmp.copy(Bitmap.Config.RGB_565, true);
		bitmap = imAdd(bitmap);
		// -1 gives cutImage's shorter centered strips, and -2 gives its taller ones.
		Bitmap [] images = cutImage(bitmap,center ? -1 : -2,0,0);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (int k = 0; k < images.length; k++) {
			boolean flag = false ;	//不足位补空标志
			bout=new ByteArrayOutputStream();
			int width = images[k].getWidth();
			int height = images[k].getHeight();
			int xLen = (byte)(width/8);
			int yLen = height/8;
			if(xLen%2 != 0){
				flag = true ;
			}
			if (center) {
				if (flag) {
					xLen++;
				}
				bout.write((xLen / 2 + 24) & 0xff);
			} else {
				bout.write(xLen & 0xff);
			}
			bout.write(yLen >>> 8);
			bout.write(yLen & 0xff);
			for (int j = 0; j < height; j++) {
				if(center){
					try {
						// Half of the unused head width, (384 - width) / 16 bytes, goes before
						// each row.
						bout.write(new byte[(MAX_WIDTH - width) / 16]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				int n = 128;
				int data = 0;
				int wcount = 0;
				for (int i = 0; i < width; i++) {
					if ((images[k].getPixel(i, j)) == RGB_BLACK) {
						data += n;
					}
					n = n >> 1;
					if (n == 0) {
						wcount++;
						bout.write(data & 0xff);
						data = 0;
						n = 128;
					}
				}
				// An odd width was rounded up in the header, so this zero byte keeps every row at
				// the declared length.
				if(center){
					if (flag) {
						try {	
							bout.write(new byte[1]);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			list.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Each column is packed top-down and takes height/8 bytes. The header gives width and height
	 * in 8-dot units, one byte each.
	 */
	public static ArrayList<byte[]> createPrintBmp(Bitmap bmp,int pringmode) {
		Bitmap bitmap = bmp.copy(Bitmap.Config.RGB_565, true);
		bitmap = imAdd(bitmap);
		Bitmap [] images = cutImage(bitmap,pringmode,0,0);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (int k = 0; k < images.length; k++) {
			boolean flag = false ;	//不足位补空标志
			bout=new ByteArrayOutputStream();
			int width = images[k].getWidth();
			int height = images[k].getHeight();
			byte xLen = (byte)(width/8);
			byte yLen = (byte)(height/8);
			if(xLen%2 != 0){
				flag = true ;
			}
			bout.write(29 & 0xff);
			bout.write(42 & 0xff);
			// In centered modes the leading and trailing blank columns make the payload exactly
			// widthByte*8*yLen bytes. A 200x16 strip has a width byte of 37, then 184 leading
			// bytes, 400 data bytes and 8 trailing bytes. The total is 592 = 37*8*2.
			if(pringmode == PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER ||pringmode == PrinterManager.PRINT_BMP_MODE_AUTO_CENTER){
				if (flag) {
					bout.write(((xLen + 1) / 2 + 24)& 0xff);
				} else {
					bout.write((xLen / 2 + 24) & 0xff);
				}
			}else{
				bout.write(xLen & 0xff);
			}
			bout.write(yLen & 0xff);
			if(pringmode == PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER ||pringmode == PrinterManager.PRINT_BMP_MODE_AUTO_CENTER){
				try {	
					// Half of the (48 - xLen) free 8-column units go first, and each column takes
					// yLen bytes.
					int templen1 = (48- xLen) * 4*yLen;
					System.out.println("templen :"+templen1);
					bout.write(new byte[templen1]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			for (int i = 0; i < width; i++) {
				int flag1 = 128;
				int data = 0;
				for (int j = 0; j < height; j++) {
					int grayVal = images[k].getPixel(i, j);
					int[] rgb = new int[3];	 
					rgb[0] = (grayVal & 0xff0000) >> 16;	//r
		            rgb[1] = (grayVal & 0xff00) >> 8;		//g
		            rgb[2] = grayVal & 0xff; 	//b 
					if (grayVal == RGB_BLACK) {
						data+=flag1;
					}
					flag1 = flag1 >> 1;
					if(flag1 == 0){
						bout.write(data & 0xff);
						data = 0;
						flag1 = 128;
					}
				}
			}
			if(pringmode == PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER ||pringmode == PrinterManager.PRINT_BMP_MODE_AUTO_CENTER){
				if (flag) {
					try {	
						// This fills the extra half unit added by rounding an odd xLen up: four
						// blank columns.
						int templen1 = yLen * 4 ;
						System.out.println("templen :"+templen1);
						bout.write(new byte[templen1]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			list.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Uses the same column packing, but scales to destwidth x destheight when either is non-zero.
	 * The image is shifted right by offset dots instead of being centered.
	 */
	public static ArrayList<byte[]> createPrintBmp1(Bitmap bmp,int offset,int destwidth,int destheight) {
		Bitmap bitmap = bmp.copy(Bitmap.Config.RGB_565, true);
		bitmap = imAdd(bitmap);
		Bitmap [] images = cutImage(bitmap,-1,destwidth,destheight);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		for (int k = 0; k < images.length; k++) {
			bout=new ByteArrayOutputStream();
			int width = images[k].getWidth();
			int height = images[k].getHeight();
			byte xLen = (byte)(width/8);
			byte yLen = (byte)(height/8);
			if(xLen%2 != 0){
			}
			bout.write(29 & 0xff);
			bout.write(42 & 0xff);
			// + binds before &, so an offset of 64 adds 8 units to the width byte.
			bout.write(xLen + (offset/8)& 0xff);
			bout.write(yLen & 0xff);
			try {	
				// These are offset/8*8 blank columns of yLen bytes each; any offset remainder
				// below 8 is dropped.
				int templen1 = yLen * 8;
				bout.write(new byte[(offset/8)*templen1]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < width; i++) {
				int flag1 = 128;
				int data = 0;
				for (int j = 0; j < height; j++) {
					
					int grayVal = images[k].getPixel(i, j);
					int[] rgb = new int[3];	 
					rgb[0] = (grayVal & 0xff0000) >> 16;	//r
		            rgb[1] = (grayVal & 0xff00) >> 8;		//g
		            rgb[2] = grayVal & 0xff; 	//b 
		            
					if (grayVal == RGB_BLACK) {
						data+=flag1;
					}
					flag1 = flag1 >> 1;
					if(flag1 == 0){
						bout.write(data & 0xff);
						data = 0;
						flag1 = 128;
					}
				}
			}
			list.add(bout.toByteArray());
			try {
				bout.flush();
				bout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Writes the bitmap as a full-quality PNG named i.png under /sdcard/testbmp. It creates the
	 * folder and replaces any existing file; failures are only printed.
	 */
	private static void saveImg(Bitmap bitmap1, int i) {
		File file = null;
		File dir = new File("/sdcard/testbmp");
		file = new File("/sdcard/testbmp/" + i + ".png");
		if (file.exists()) {
			file.delete();
		}
		if (dir.exists() == false) {
			dir.mkdirs();
		}
		try {
			String name = dir.getPath() + "/" + i + ".png";
			FileOutputStream fos2 = new FileOutputStream(name);
			bitmap1.compress(Bitmap.CompressFormat.PNG, 100, fos2);
			fos2.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strip heights come from integer division and are multiples of 8. At width 384, centered or
	 * -1 modes get 1000/384*8 = 16 rows, and other modes get 2000/384*8 = 40 rows. A 100-row image
	 * cut at 16 rows gives six 16-row strips and a 4-row strip, which imAdd pads to 8.
	 */
	private static Bitmap[] cutImage(Bitmap bmp,int pringmode,int destwidth,int destheight){
		Bitmap[] images = null ;
		bmp = convertImage(bmp,destwidth,destheight);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (width * height > UNIT) {
			int piece;
			if (pringmode == PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER || pringmode == PrinterManager.PRINT_BMP_MODE_AUTO_CENTER
					|| pringmode == -1) {
				piece = 1000 / width * 8; // 居中显示
			} else {
				piece = UNIT / width * 8;
			}
			System.out.println("piece" + piece + "height" + height);
			int[] yLens;
			if (height % piece == 0) {
				yLens = new int[height / piece];
			} else {
				yLens = new int[height / piece + 1];
			}
			int len = yLens.length;
			for (int i = 0; i < len; i++) {
				if (i != len - 1) {
					yLens[i] = piece;
				} else {
					if (height % piece == 0) {
						yLens[i] = piece;
					} else {
						yLens[i] = height % piece;
					}
				}
			}
			images = new Bitmap[yLens.length];
			int j = 0;
			int Y = 0;
			for (int ylen : yLens) {
				Bitmap bit = Bitmap.createBitmap(bmp, 0, Y, width, ylen);
				bit=imAdd(bit);
				images[j] = bit;
				Y += ylen;
				j++;
			}
		} else {
			// A small image such as 40x40 (1600 pixels) stays whole and is not padded again.
			images = new Bitmap[] { bmp };
		}
		return images;
	}
   
	/**
	 * Returns the same bitmap when both sides are already multiples of 8. Otherwise it copies into
	 * a new RGB_565 bitmap grown right and down with white, so 100x50 becomes 104x56.
	 */
	private static Bitmap imAdd(Bitmap bitmap) {
		Bitmap bitNew;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width % 8 == 0 && height % 8 == 0) {
			return bitmap;
		} else {
			int bWidth = 0;
			int bHeight = 0;
			if (width % 8 != 0) {
				bWidth = width + (8 - width % 8);
			} else {
				bWidth = width;
			}
			if (height % 8 != 0) {
				bHeight = height + (8 - height % 8);
			} else {
				bHeight = height;
			}
			bitNew = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.RGB_565);
			for (int i = 0; i < bWidth; i++) {
				for (int j = 0; j < bHeight; j++) {
					if (i < width && j < height) {
						bitNew.setPixel(i, j, bitmap.getPixel(i, j));
					} else {
						bitNew.setPixel(i, j, RGB_WHITE);

					}
				}
			}
			return bitNew;
		}

	}

	/**
	 * Images wider than the head are shrunk to 384 dots, so 768x100 becomes 384x50. Narrower
	 * images are returned unchanged and never enlarged.
	 */
	private static Bitmap zoomImage(Bitmap bitmap) {

		int imgwidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		float scaleWidth = 1;
		if (imgwidth >= MAX_WIDTH) {
			if (imgwidth > MAX_WIDTH) {
				scaleWidth = (float)MAX_WIDTH / imgwidth;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			return Bitmap.createBitmap(bitmap, 0, 0, imgwidth, imgHeight, matrix, true);
		}
		return bitmap;
	}

	/**
	 * Width and height are scaled independently, so the aspect ratio can change.
	 */
	private static Bitmap zoomImage1(Bitmap bitmap, int destwidth, int destheight) {
		int imgwidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();
		System.out.println("destwidth:"+destwidth+",width:"+imgwidth);
		System.out.println("destheight:"+destheight+",height:"+imgHeight);
		float scaleWidth = ((float) destwidth) / imgwidth;
		float scaleHeight = ((float) destheight) / imgHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, imgwidth, imgHeight, matrix, true);
	}
}
