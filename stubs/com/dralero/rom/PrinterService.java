// Stand-in for the terminal ROM's thermal printer service, binder "dralero_device_printer" (DevicePrinterService).
package com.dralero.rom;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.dralero.dev.printer.IPrinter;
import com.dralero.dev.printer.IPrinterStateChangedListener;
import com.dralero.dev.printer.PrinterManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 384-dot printer: a job runs on its own thread and reports to the listener when done. Byte streams are
 * read as ESC/POS (text in GBK, ESC a align, ESC E bold, ESC M font, ESC - underline, ESC ! mode with bits 0x01 small
 * font, 0x08 bold, 0x10 double height, 0x20 double width and 0x80 underline; other ESC/GS/US commands are skipped with
 * their arguments) into printed lines; bitmaps become 384-dot rows (dark = luminance below 128, centred for modes 2 and 3,
 * scaled down when wider). With no paper a job fails with error {@link #ERR_NO_PAPER}; once {@link #died} is set,
 * print calls fail as calls to a dead service do (DeadObjectException).
 */
public class PrinterService extends IPrinter.Stub {
	public static final int ERR_NO_PAPER = 1;
	public static final int WIDTH = 384;

	public static class Line {
		public final String text;
		public final int align;
		public final boolean bold;
		/** ESC M 1 (or ESC ! 0x01), ESC - 1, ESC ! 0x20, ESC ! 0x10 */
		public final boolean small, underline, doubleWidth, doubleHeight;

		Line(String text, int align, boolean bold, boolean small, boolean underline, boolean doubleWidth, boolean doubleHeight) {
			this.text = text;
			this.align = align;
			this.bold = bold;
			this.small = small;
			this.underline = underline;
			this.doubleWidth = doubleWidth;
			this.doubleHeight = doubleHeight;
		}
	}

	public final List<Line> lines = Collections.synchronizedList(new ArrayList<Line>());
	public final List<boolean[][]> images = Collections.synchronizedList(new ArrayList<boolean[][]>());
	public volatile boolean paperOut;
	public volatile boolean died;
	private int align;
	private boolean bold, small, underline, doubleWidth, doubleHeight;

	private void job(final IPrinterStateChangedListener l, final Runnable work) throws RemoteException {
		if (died) {
			throw new DeadObjectException();
		}
		new Thread() {
			public void run() {
				try {
					if (paperOut) {
						l.onPrintError(ERR_NO_PAPER, "缺纸");
					} else {
						work.run();
						l.onPrintFinished();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void print(final byte[] data, IPrinterStateChangedListener l) throws RemoteException {
		job(l, new Runnable() {
			public void run() {
				parse(data);
			}
		});
	}

	private synchronized void parse(byte[] d) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int i = 0; i < d.length; i++) {
			int b = d[i] & 0xFF;
			if (b == 0x1B) {
				int n = d[i + 2];
				if (d[i + 1] == 'a') {
					align = n;
				} else if (d[i + 1] == 'E') {
					bold = n != 0;
				} else if (d[i + 1] == 'M') {
					small = n == 1;
				} else if (d[i + 1] == '-') {
					underline = n != 0;
				} else if (d[i + 1] == '!') {
					small = (n & 0x01) != 0;
					bold = (n & 0x08) != 0;
					doubleHeight = (n & 0x10) != 0;
					doubleWidth = (n & 0x20) != 0;
					underline = (n & 0x80) != 0;
				}
				i += 2;
			} else if (b == 0x1D) {
				i += d[i + 1] == 'L' ? 3 : d[i + 1] == '*' ? 3 + (d[i + 2] & 0xFF) * (d[i + 3] & 0xFF) * 8 : 2;
			} else if (b == 0x1F) {
				i += 2;
			} else if (b == '\n') {
				lines.add(new Line(new String(text.toByteArray(), Charset.forName("GBK")), align, bold, small, underline,
						doubleWidth, doubleHeight));
				text.reset();
			} else {
				text.write(b);
			}
		}
	}

	@Override
	public void printBMP(final Bitmap bmp, final int mode, IPrinterStateChangedListener l) throws RemoteException {
		job(l, new Runnable() {
			public void run() {
				images.add(raster(bmp, mode));
			}
		});
	}

	@Override
	public void printBMPFast(Bitmap bmp, int mode, IPrinterStateChangedListener l) throws RemoteException {
		printBMP(bmp, mode, l);
	}

	private static boolean[][] raster(Bitmap bmp, int mode) {
		int w = Math.min(bmp.getWidth(), WIDTH);
		int h = bmp.getHeight() * w / bmp.getWidth();
		Bitmap src = w == bmp.getWidth() ? bmp : Bitmap.createScaledBitmap(bmp, w, h, true);
		int x0 = (mode == PrinterManager.PRINT_BMP_MODE_DEFAULT_CENTER || mode == PrinterManager.PRINT_BMP_MODE_AUTO_CENTER) ? (WIDTH - w) / 2 : 0;
		boolean[][] rows = new boolean[h][WIDTH];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c = src.getPixel(x, y);
				rows[y][x0 + x] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 128;
			}
		}
		return rows;
	}

	@Override
	public int getPrintState() {
		return paperOut ? ERR_NO_PAPER : 0;
	}

	@Override
	public void setWaitingTimeout(int timeout) {
	}
}
