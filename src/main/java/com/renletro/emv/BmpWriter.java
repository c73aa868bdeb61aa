/*
 * Saves an Android Bitmap as a .bmp file in StoragePaths.signDir. saveBitmap writes a 1-bit
 * black-and-white image field by field through the little-endian write helpers. saveBitmap24
 * assembles a 24-bit image in memory from createFileHeader, createInfoHeader and pixelsToBgr, then
 * writes it in one call. Both store rows bottom-up, pad each row to a multiple of 4 bytes,
 * overwrite any existing file and only print I/O errors.
 */
package com.renletro.emv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.renletro.log.Logger;
import com.renletro.message.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BmpWriter {
	public static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
    private static Bitmap lastBitmap = null;
    private static String TAG = "SaveBitmap";
    public static void saveBitmap(Bitmap bm,String filename) {
    	
    	if(bm == null){
    		return;
    	}
    	
    	int w = bm.getWidth();
    	int h = bm.getHeight();
    	int wl = 0;
    	// Row stride: one bit per pixel, rounded up to whole bytes and then up to a multiple of 4.
    	// For w = 100, 100 % 8 = 4, so wl = 104 / 8 = 13, then (13 + 3) / 4 * 4 = 16 bytes per
    	// row.
    	if(w%8 == 0){
    		wl = w/8;
    	}else{
    		wl = (w+(8-w%8))/8;
    	}
    	wl = (wl+3)/4*4;
    	try {
    		// The 62 below is 14 bytes of file header plus 40 of info header plus 8 for the two
    		// palette entries.
    		int sumNum = h*wl;
            //创建指定路径的文件
        	if(!new File(StoragePaths.signDir).exists()) new File(StoragePaths.signDir).mkdirs();//判断目录是否存在(不存在新建)
        	String filepath= StoragePaths.signDir+filename;
        	Logger.logInfo(BmpWriter.class , "saveBitmap >>>>>" + filepath);
            File file = new File(filepath);
            //如果文件不存在
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filepath);
        	// 19778 is 0x4D42, which writeWord emits low byte first as 0x42 0x4D, the same
        	// signature createFileHeader uses.
        	writeWord(fos, 19778);
        	writeDword(fos, 62+sumNum);
        	writeWord(fos, 0);
        	writeWord(fos, 0);
        	writeDword(fos, 62);

        	// A positive height means rows are stored bottom-up; then come one plane, 1 bit per
        	// pixel and no compression.
        	writeDword(fos, 40);
        	writeInt32(fos, w);
        	writeInt32(fos, h);
        	writeWord(fos, 1);
        	writeWord(fos, 1);
        	writeDword(fos, 0);
        	writeDword(fos, sumNum);
        	writeInt32(fos, 0);
        	writeInt32(fos, 0);
        	writeDword(fos, 0);
        	writeDword(fos, 0);

        	// Palette index 0 is white and index 1 is black, so a set bit draws black.
        	writeDword(fos, 0x00FFFFFF);
        	writeDword(fos, 0x00);
        	
            //创建一个原始字节数组
        	byte[] buffer = new byte[sumNum];
        	int wi;
        	if (w%8 == 0) {
        		wi = w/8;
        	}else {
        		wi = (w+(8-w%8))/8;
        	}
        	wi = (wi+3)/4*4;
        	// Buffer row i holds bitmap row h-1-i.
        	int y = h-1;
        	
        	for (int i = 0; i < h; i++) {
        		for (int j = 0; j < w; j++) {
        			int position = (i*wi) + j/8;
        			// Only the blue channel decides the bit: blue 255 casts to byte -1 and gives 0
        			// (white), and any other value gives 1 (black). Shifting by 7 - j % 8 puts the
        			// leftmost pixel in the high bit of a zero-initialised byte.
        			byte ch = (byte)Color.blue(bm.getPixel(j, y));
        			int number = 0;
        			if (ch == -1) {
        				number = 0;
        			}else {
        				number = 1;
        			}
        			buffer[position] |= number << (7-j%8);
        		}
        		y--;
        	}
            fos.write(buffer);
            fos.flush();
            Logger.logInfo(BmpWriter.class , "saveBitmap >>>>>end");
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Writes the low 16 bits, least significant byte first, as BMP headers need.
	 */
	protected static void writeWord(FileOutputStream stream, int value)
	        throws IOException {
	    stream.write(new byte[]{(byte) value, (byte) (value >> 8)});
	}
	/**
	 * Writes the low 32 bits, least significant byte first; writeInt32 lays out its bytes the same
	 * way.
	 */
	protected static void writeDword(FileOutputStream stream, long value)	throws IOException {
	    stream.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}
	protected static void writeInt32(FileOutputStream stream, long value) throws IOException {
	    stream.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
	}
	
    /**
     * The data offset 54 is 14 + 40, since the 24-bit images written here carry no palette.
     */
    private static byte[] createFileHeader(int ilen) {
        return new byte[]{0x42, 0x4D, (byte) ilen, (byte) (ilen >> 8), (byte) (ilen >> 16), (byte) (ilen >> 24),
                0, 0, 0, 0, 54, 0, 0, 0};
    }
    private static byte[] createInfoHeader(int ilen, int width, int height) {
        return new byte[]{40, 0, 0, 0,
                (byte) width, (byte) (width >> 8), (byte) (width >> 16), (byte) (width >> 24),
                (byte) height, (byte) (height >> 8), (byte) (height >> 16), (byte) (height >> 24),
                1, 0, 24, 0, 0, 0, 0, 0,
                (byte) ilen, (byte) (ilen >> 8), (byte) (ilen >> 16), (byte) (ilen >> 24),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }
    
    /**
     * Input is ARGB ints, top row first, length width*height. For width 5 a row is 15 bytes,
     * padded to 16, and the pad bytes are left zero.
     */
    private static byte[] pixelsToBgr(int[] pixels, int width, int height) {
        int size = pixels.length;
        System.out.println(pixels.length);
        int ir = 0;// 读指针
        int iw = 0; // 写指针
        int irem = width; // 当前行最后一个像素的下标
        byte[] data = new byte[(width * 3 + 3) / 4 * 4 * height];
        // i is the last index of a row, starting at the bottom row.
        for (int i = size - 1; i >= 0; i -= width)// 从最后一行开始读
        {
            irem = i;
            for (ir = i - width + 1; ir <= irem; ir++)// 读出一行完整的数据
            {
                // The low bytes after shifts of 0, 8 and 16 are blue, green and red, which is
                // BMP's byte order; alpha is dropped.
                data[iw] = (byte) (pixels[ir] >> 0);
                data[iw + 1] = (byte) (pixels[ir] >> 8);
                data[iw + 2] = (byte) (pixels[ir] >> 16);
                iw += 3;
            }
            iw = (iw + 3) / 4 * 4;// 每行补齐到4字节
        }
        return data;
    }
    public static void saveBitmap24(Bitmap bm,String filename){

    	if(bm == null){
    		return;
    	}
    	 /* 计算位图文件分配空间大小 */
        int width = bm.getWidth();
        int height = bm.getHeight();
    	int[] pixels = new int[width * height];
    	bm.getPixels(pixels, 0, width, 0, 0, width,height);
        byte[] data = pixelsToBgr(pixels, width, height);
        int levelW = 0;
    	if(width%8 == 0){
    		levelW = width/8;
    	}else{
    		levelW = (width+(8-width%8))/8;
    	}
		int sumNum = height*levelW;
        Logger.logInfo(BmpWriter.class , data.length + "");
        Logger.logInfo(BmpWriter.class , sumNum + "");
        /* 创建位图文件头 */
        byte[] fileHeader = createFileHeader(55 + data.length - 1);
        /* 创建位图信息头 */
        byte[] infoHeader = createInfoHeader(data.length, width, height);
        // 新建字节数组，用于存放整个位图文件的信息
        byte[] btBuf = new byte[55 + data.length - 1];
        // 其中14为文件头的长度
        System.arraycopy(fileHeader, 0, btBuf, 0, fileHeader.length);
        // 信息头从偏移14（文件头长度）开始
        System.arraycopy(infoHeader, 0, btBuf, 14, infoHeader.length);
        // 其中54为文件头与信息头的长度之和
        System.arraycopy(data, 0, btBuf, 54, data.length);
        // 55 + data.length - 1 above equals 54 + data.length: the two headers plus the pixels.
        try {
        	if(!new File(StoragePaths.signDir).exists()) new File(StoragePaths.signDir).mkdirs();//判断目录是否存在(不存在新建)
        	String filepath = StoragePaths.signDir+filename;
        	File file = new File(filepath);
            //如果文件不存在
            if (!file.exists()) {
                file.createNewFile();
            }
        	FileOutputStream fos = new FileOutputStream(StoragePaths.signDir+filename);
            fos.write(btBuf);
            fos.flush();
            fos.close();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
