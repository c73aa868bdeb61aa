/*
 * Turns identity-card photo data into bitmaps or bytes and offers small bitmap helpers. Input of
 * exactly 1024 bytes is treated as WLT data: decodeImage writes it to 123.wlt in java.io.tmpdir,
 * DecodeWlt writes 123.png, and decodeImageToFileInputStream opens that PNG for the callers; any
 * other length is decoded directly as image bytes. The fixed temp names are shared by every call.
 * makeIDImage hands card rendering to CardImageBuilder.
 */
package sunrise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import cn.com.shptbm.idcr.DecodeWlt;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDImageUtil {
	/**
	 * Returns null for a null bitmap or a failed write; otherwise it encodes a quality-100 JPEG as
	 * Base64 with the DEFAULT flag, which inserts line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		if (bitmap != null) {
			baos = new ByteArrayOutputStream();
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Errors are printed and give null rather than an exception.
	 */
	public static Bitmap dealIDImage(byte[] bytes) {
		Bitmap bitmap = null;
		try {
			if (bytes.length == 1024)
				bitmap = BitmapFactory.decodeStream(decodeImageToFileInputStream(bytes));
			else
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Other lengths come back as the same array; a 1024-byte input comes back as the decoded PNG
	 * file's bytes, and any failure returns null.
	 */
	public static byte[] dealIDImageToByteArray(byte[] bytes) {
		try {
			if (bytes.length == 1024) {
				FileInputStream in = decodeImageToFileInputStream(bytes);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
				} finally {
					in.close();
				}
				bytes = out.toByteArray();
			}
		} catch (Exception e) {
			bytes = null;
			e.printStackTrace();
		}
		return bytes;
	}

	private static void decodeImage(byte[] imageByte) {

		String wltfilepath = tempImagePath("123.wlt");
		String imgfilepath = tempImagePath("123.png");

		try
		{
			// Removing the old PNG first keeps an earlier photo from being read back if this
			// decode produces nothing.
			new File(imgfilepath).delete();
			File wltfile = new File(wltfilepath);
			FileOutputStream wltfout = new FileOutputStream(wltfile);

			try
			{
				wltfout.write(imageByte);
				wltfout.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}

			//获取WLT METHOD 实例
			DecodeWlt Wlt = new DecodeWlt();
			//执行解码，1为wlt路径，2为生成图片的路径
			Wlt.Wlt2Bmp(wltfilepath, imgfilepath);
		}
		catch (FileNotFoundException e)
		{
			ReaderLog.writeLog("解码头像失败");
			Logger.logInfo("解码头像失败");
			e.printStackTrace();
		} catch (Throwable e) {
			ReaderLog.writeLog("解码头像失败，不支持64位处理器");
			Logger.logInfo("解码头像失败，不支持64位处理器");
			e.printStackTrace();
		}
	}

	private static String tempImagePath(String fileName) {
		return new File(System.getProperty("java.io.tmpdir"), fileName).getAbsolutePath();
	}

	/**
	 * Returns null when no PNG exists; the caller must close the returned stream.
	 */
	private static FileInputStream decodeImageToFileInputStream(byte[] imageByte) {

		decodeImage(imageByte);

		FileInputStream fnImg = null;
		String imgfilepath = tempImagePath("123.png");
		try {
			fnImg = new FileInputStream(imgfilepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return fnImg;
	}

	public static Bitmap getImageToChange(Bitmap mBitmap) {
		Bitmap oldbmp = mBitmap;
		Bitmap mutableBitmap = Bitmap.createBitmap(oldbmp.getWidth(), oldbmp.getHeight(), Bitmap.Config.ARGB_8888);
		if (null != mBitmap) {
			int width = oldbmp.getWidth();
			int height = oldbmp.getHeight();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int color = oldbmp.getPixel(x, y);
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					int a = Color.alpha(color);
					// Near-white pixels become transparent: (230, 240, 250) gets alpha 0, while
					// (224, 255, 255) is kept; the result is a new bitmap and the input is
					// unchanged.
					if (g >= 225 && r >= 225 && b >= 225) {
						a = 0;
					}
					int modifiedColor = Color.argb(a, r, g, b);
					mutableBitmap.setPixel(x, y, modifiedColor);
				}
			}
		}

		return mutableBitmap;
	}

	public static Bitmap getImageToChange2(Bitmap mBitmap) {
		Bitmap oldbmp = mBitmap;
		Bitmap mutableBitmap = Bitmap.createBitmap(oldbmp.getWidth(), oldbmp.getHeight(), Bitmap.Config.ARGB_8888);
		if (null != mBitmap) {
			int width = oldbmp.getWidth();
			int height = oldbmp.getHeight();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int color = oldbmp.getPixel(x, y);
					int r = Color.red(color);
					int g = Color.green(color);
					int b = Color.blue(color);
					int a = Color.alpha(color);
					// Fully transparent pixels become opaque white; all others are copied as they
					// are.
					if (a == 0) {
						r = g = b = a = 255;
					}
					int modifiedColor = Color.argb(a, r, g, b);
					mutableBitmap.setPixel(x, y, modifiedColor);
				}
			}
		}
		return mutableBitmap;
	}

	public static Object makeIDImage(Activity act, IdentityCardZ identityCardZ) {
		CardImageBuilder b = new CardImageBuilder(act);
		return b.build(identityCardZ);
	}

	public static Object makeIDImage(Context context, IdentityCardZ identityCardZ) {
		CardImageBuilder b = new CardImageBuilder(context);
		return b.build(identityCardZ);
	}
}
