/*
 * Drives a POS receipt printer for JavaScript callers through methods exposed with
 * @JavascriptInterface. The constructor opens the first reported printer and registers a receiver
 * that reopens it when the underlying service broadcasts a reconnect action. Content reaches the
 * printer's cache in one of two ways: piecemeal through addText, addBitMap and the setters
 * followed by beginPrint, or as a JSON job whose "spos" array print and printNoFeed turn into
 * PrintElement objects and render one by one through PrintModel on a background thread. Printer
 * events arrive at printerEventListener, which maps SDK states and errors to codes -40002, -40003
 * and -40005 and forwards them through printCallback to the caller's PrinterListener. beginPrint,
 * print and printNoFeed set pendingCount and printListener at the start of each job, and print and
 * printNoFeed reset bitmapIndex after a JSON job's elements are rendered.
 */
package com.tormerix.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;

import com.tormerix.base.application.BaseService;
import com.tormerix.verify.VerifyInfo;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.printer.PosPrinterInfo;
import com.renletro.callback.PrinterListener;
import com.renletro.emv.BmpWriter;
import com.renletro.emv.EmvManager;
import com.renletro.emv.FileUtil;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;
import com.renletro.message.PrinterInfo;
import com.renletro.message.StoragePaths;
import com.renletro.print.PrintElement;
import com.renletro.print.PrintElementList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterService extends BaseService {
	
	private static String printerServiceName = "AIDLPrinterService";
	/**
	 * Upper bound in pixels for image width in getFixedBitmap. 384 is itself a multiple of 8, so a
	 * clamped width needs no further rounding.
	 */
	private static int maxBitmapWidth = 384;
	
	private static String signBmpPath = StoragePaths.signDir + "sign/sign"
			+ "/bmp.bmp";
	/**
	 * PrintModel overwrites this each time it saves an image, so it always names the file of the
	 * most recently added image.
	 */
	private static String jpgBmpPath = StoragePaths.signDir + "sign/sign"
			+ "/jpg.bmp";
	/**
	 * Caller's listener. While it is null, printCallback drops every event. refreshCallBack,
	 * beginPrint, print and printNoFeed replace it.
	 */
	private PrinterListener printListener = null;
	private PrinterInfo printerInfo = null;

	private interface PrintCallback {
		void onStart();

		void onError(int error, String msg);

		void onFinish();
	}

	/**
	 * Each method returns without logging or forwarding when printListener is null, so events
	 * raised before a listener is set are lost rather than queued.
	 */
	private PrintCallback printCallback = new PrintCallback() {

		@Override
		public void onStart() {
			if (null == printListener)
				return;
			Logger.logInfo(getClass(), "printerListener.onStart");
			printListener.onStart();
		}

		@Override
		public void onError(int error, String msg) {
			if (null == printListener)
				return;
			Logger.logInfo(getClass(), "printerListener.onError:" + error + ":"
					+ msg);
			printListener.onError(error, msg);
		}

		@Override
		public void onFinish() {
			if (null == printListener)
				return;
			Logger.logInfo(getClass(), "printerListener.onFinish");
			printListener.onFinish();
		}
	};

	/**
	 * Field initializers run before this body even though the fields are declared further down, so
	 * printer is still null here and reconnectReceiver already exists. When the SDK reports no
	 * printers, printer stays null.
	 */
	public PrinterService(android.content.Context androidContext) 
	{
		this.androidContext=androidContext;
		if (printer == null) {
			printerCount = PosPrinter.getNumberOfPrinters();
			if (printerCount > 0) {
				Logger.logInfo(getClass(), "打印机数量为:" + printerCount);
				PosPrinterInfo pi = new PosPrinterInfo();
				PosPrinter.getPrinterInfo(0, pi);
				if (pi != null && pi.mPixelX != 1048575) {
					Logger.logInfo(getClass(), "获取打印机X轴像素点长度为" + pi.mPixelX);
				}
				printer = PosPrinter.open(0);
			} else {
				Logger.logError(getClass(), "无打印机！请检查设备！");
			}
		}
		 
		// 注册底层service出现异常的广播接收器
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered on the context passed in, so it lives as long as that
		// registration and replaces printer whenever this action is broadcast.
		intentFilter.addAction("com.pos.action.RECONNECT_POS_SERVICE");
		androidContext.registerReceiver(reconnectReceiver, intentFilter);
	}

	/**
	 * Next unused slot in the bitmaps array of the current JSON job. Each image element advances
	 * it by one, so images are consumed in element order. Example: elements [text, image, image]
	 * with bitmaps [a, b] use a, then b.
	 */
	private int bitmapIndex = 0;
	/**
	 * Extra newlines that only print appends after its three fixed ones. It is set by
	 * printBottomFeedLine and kept across jobs.
	 */
	private int bottomFeedLines = 0;
	private JSONObject printJson = null;
	private String feedText = "";
	private PosPrinter printer = null;
	/**
	 * Gate for printerEventListener: events are forwarded only while this is positive. Each job
	 * start sets it to 1, and onError subtracts 1, so after one forwarded onError both callbacks
	 * stay silent until the next job.
	 */
	private int pendingCount = 1;
	private int printerCount = 0;

	/**
	 * 设置步进模式
	 * 
	 * @param enable
	 */
	private void setStepByKeyStroke(boolean enable) {
		PosPrinter.Parameters params = printer.getParameters();
		if (enable) {
			params.setPrintStepByKeyStroke(1);
		} else {
			params.setPrintStepByKeyStroke(0);
		}
		printer.setParameters(params);
	}

	/**
	 * 重连广播接收器
	 */
	private BroadcastReceiver reconnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logError(getClass(), "底层service出现异常，重新初始化打印机实例");
			if (PosPrinter.getNumberOfPrinters() > 0) {
				PosPrinterInfo pi = new PosPrinterInfo();
				PosPrinter.getPrinterInfo(0, pi);
				if (pi != null && pi.mPixelX != 1048575) {
					Logger.logInfo(getClass(), "获取打印机X轴像素点长度为" + pi.mPixelX);
				}
				printer = PosPrinter.open();
			}
		}
	};

	/**
	 * 底层打印回调
	 */
	PosPrinter.EventListener printerEventListener = new PosPrinter.EventListener() {
		@Override
		public void onInfo(PosPrinter printer, int step, int total) {
			PosPrintStateInfo state = new PosPrintStateInfo();
			// Reads the state from the service's current printer field, which the callback
			// parameter of the same name shadows, so it follows the instance reopened by
			// reconnectReceiver.
			PrinterService.this.printer.getPrintStateInfo(state);
			int errorCode = state.mState;
			Logger.logInfo(getClass(), "打印onInfo返回 status = " + errorCode + " what = " + step + " extra = " + total);
			if (pendingCount > 0) {
				// Maps print state to the caller's codes: 1 finishes, 4 is out of paper (-40002),
				// 5 is overheat (-40003), 6 is other (-40005). Other states are ignored and leave
				// step mode unchanged. Unlike onError, this path never decrements pendingCount.
				switch (errorCode) {
				case 1:
					printCallback.onFinish();
					setStepByKeyStroke(true);
					break;
				case 4:
					printCallback.onError(-40002,
							LanguageUtils.getInstance().localize("打印机缺纸", "Printer out of paper"));
					setStepByKeyStroke(true);
					break;
				case 5:
					printCallback.onError(-40003,
							LanguageUtils.getInstance().localize("打印机过热", "Printer overheat"));
					setStepByKeyStroke(true);
					break;
				case 6:
					printCallback.onError(-40005,
							LanguageUtils.getInstance().localize("其他错误", "Other errors"));
					setStepByKeyStroke(true);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onError(PosPrinter printer, int error, int total) {
			Logger.logInfo(getClass(), "打印onError返回 status = " + error + " extra = " + total);

			if (pendingCount > 0) {
				// The SDK error codes here differ from the onInfo states: 1 means overheat and 2
				// means out of paper. Any other value becomes -40005.
				switch (error) {
				case 1:
					printCallback.onError(-40003,
							LanguageUtils.getInstance().localize("打印机过热", "Printer overheat"));
					break;
				case 2:
					printCallback.onError(-40002,
							LanguageUtils.getInstance().localize("打印机缺纸", "Printer out of paper"));
					break;
				default:
					printCallback.onError(-40005,
							LanguageUtils.getInstance().localize("其他错误", "Other errors"));
					break;
				}
				Logger.logInfo(getClass(), "finishBroadcast---");
				Logger.logInfo(getClass(), "unregister");
				setStepByKeyStroke(true);
				pendingCount -= 1;
			}
		}

		@Override
		public void onCursorChanged(PosPrinter arg0, int arg1, int arg2, int arg3, int arg4) {
		}
	};

	/**
	 * 设置打印字体
	 * 
	 * @param fontName
	 */
	@JavascriptInterface
	public void setPrintFont(final String fontName) throws Exception {
		PosPrinter.Parameters params = printer.getParameters();
		// Resolves the name under the system font directory, so a name like "x.ttf" becomes
		// "/system/fonts/x.ttf".
		params.setFontName("/system/fonts/" + fontName);
		printer.setParameters(params);
	}
	
	/**
	 * 从assets复制字体后设置为打印字体
	 * 路径在StoragePaths.fontsDir
	 * @param fontName
	 */
	@JavascriptInterface
	public void setPrintFontByAsserts(final String fontName) throws Exception {
		// The asset is copied to rootDir plus "fonts/", but the printer is pointed at fontsDir, so
		// both must name the same directory for the copied font to be found.
		FileUtil.copyAssetToFile(androidContext, fontName, StoragePaths.rootDir + "fonts/", fontName);
		PosPrinter.Parameters params = printer.getParameters();
		params.setFontName(StoragePaths.fontsDir + fontName);
		printer.setParameters(params);
	}

	/**
	 * 设置打印机的灰度
	 * 
	 * @param gray
	 */
	@JavascriptInterface
	public void setPrintGray(final int gray) throws Exception {
		// Like the other setters, this reads the current parameters, changes one value and writes
		// them back. The value goes to the SDK without any range check here.
		PosPrinter.Parameters params = printer.getParameters();
		params.setPrintGray(gray);
		printer.setParameters(params);
	}

	/**
	 * 设置打印行间距
	 * 
	 * @param lineSpace
	 */
	@JavascriptInterface
	public void setLineSpace(final int lineSpace) throws Exception {
		PosPrinter.Parameters params = printer.getParameters();
		params.setLineSpace(lineSpace);
		printer.setParameters(params);
	}
	
	
	@JavascriptInterface
	public PosPrinter.Parameters getParameters() throws Exception{
		// Returns the SDK's parameter object, which callers can edit and hand back through
		// setParameters.
		return printer.getParameters();
	}
	
	/**
	 * 设置打印参数
	 * @param params
	 * @throws Exception
	 */
	@JavascriptInterface
	public void setParameters(PosPrinter.Parameters params) throws Exception {
		printer.setParameters(params);
	}

	/**
	 * 设置打印字体大小
	 * 
	 * @param size
	 */
	@JavascriptInterface
	public void setFontSize(final int size) throws Exception {
		PosPrinter.Parameters params = printer.getParameters();
		params.setFontSize(size);
		printer.setParameters(params);
	}

	/**
	 * 走纸length像素长度
	 * 
	 * @param length
	 */
	@JavascriptInterface
	public void PrintStep(int length) throws Exception {

		// Discards the SDK result. PrintStepI returns it instead.
		printer.setPrintCtrlFeed(length);

	}

	/**
	 * 走纸length像素长度，返回执行结果
	 * 
	 * @param length
	 */
	@JavascriptInterface
	public int PrintStepI(int length) throws Exception {

		return printer.setPrintCtrlFeed(length);
	}

	/**
	 * 按黑标走纸
	 * 
	 * @param length
	 * @param detectBlackMark
	 */
	@JavascriptInterface
	public int PrintStepByBlackTag(int length, int detectBlackMark) {
		return printer.setPrintCtrlFeed(length, detectBlackMark);
	}

	/**
	 * 按黑标走纸，带黑标检测阈值
	 * 
	 * @param length
	 * @param detectBlackMark
	 * @param maxLength
	 */
	@JavascriptInterface
	public int PrintStepByBlackTagMax(int length, int detectBlackMark,
			int maxLength) {
		return printer.setPrintCtrlFeed(length, detectBlackMark,
				maxLength);
	}

	@JavascriptInterface
	public void PrintModel(PrintElement printElement, Bitmap[] bitmaps) {
		
		// Reads the parameters once per element. Each branch changes them and writes them back
		// with setParameters just before adding to the cache, so settings carry over to later
		// elements. Type codes: 1 is text, 2 is the next bitmap from the array, and 3 and 4 are
		// image files named by the element value.
		PosPrinter.Parameters params = printer.getParameters();
		
		PosPrintStateInfo state = new PosPrintStateInfo();
		switch (printElement.getTypeCode()) {
		case 1:
			Logger.logInfo(getClass(), "-------增加文本打印数据------");
			Logger.logInfo(getClass(), "-------设置字体大小:" + printElement.getFontSize());
			// Font size and effect are only staged here. They reach the printer in the
			// setParameters call inside the alignment switch below.
			params.setFontSize(printElement.getFontSize());
			Logger.logInfo(getClass(), "-------增加文本打印数据1------");
			Logger.logInfo(getClass(), "加粗 = " + printElement.isBold());
			Logger.logInfo(getClass(), "斜体 = " + printElement.isItalic());
	
	        // Effect codes: bold and italic gives 3, bold alone 1, italic alone 2, neither 0.
	        if( printElement.isBold() && printElement.isItalic() ) 
	        {
	        	Logger.logInfo(getClass(), "加粗斜体 ");
	        	params.setFontEffet(3);
	        } 
	        else
	        if( printElement.isBold() && (!printElement.isItalic()) ) 
	        {
	        	Logger.logInfo(getClass(), "加粗");
	        	params.setFontEffet(1);
	        } 
	        else
	        if( printElement.isItalic() && (!printElement.isBold()) ) 
	        {
	        	Logger.logInfo(getClass(), "斜体");
	        	params.setFontEffet(2);
	        } 
	        else
	        {
	        	Logger.logInfo(getClass(), "正常");
	        	params.setFontEffet(0);
	        }
	        
			
			// Alignment codes 5, 6 and 7 map to printer align 0 (left), 1 (center) and 2 (right).
			// Text with any other code is still printed, left aligned, and every text case returns
			// early.
			switch (printElement.getAlignment()) {
			case 5:
				params.setPrintAlign(0);
				printer.setParameters(params);
				printer.addTextToCurCache(printElement.getValue());
				Logger.logInfo(getClass(), "left");
				Logger.logInfo(getClass(), "添加数据成功");
				return;
			case 6:
				params.setPrintAlign(1);
				printer.setParameters(params);
				printer.addTextToCurCache(printElement.getValue());
				Logger.logInfo(getClass(), "center");
				Logger.logInfo(getClass(), "添加数据成功");
				return;
			case 7:
				params.setPrintAlign(2);
				printer.setParameters(params);
				printer.addTextToCurCache(printElement.getValue());
				Logger.logInfo(getClass(), "right");
				Logger.logInfo(getClass(), "添加数据成功");
				return;
			default:
				params.setPrintAlign(0);
				printer.setParameters(params);
				printer.addTextToCurCache(printElement.getValue());
				Logger.logInfo(getClass(), "left");
				Logger.logInfo(getClass(), "添加数据成功");
				return;
			}
		case 2:
			Logger.logInfo(getClass(), "-------增加JPG图片数据------");
			// When the array is null, exhausted or holds null at the current slot, the element is
			// skipped without advancing bitmapIndex, so later image elements in the same job stop
			// at that same slot.
			if (null != bitmaps && bitmapIndex < bitmaps.length
					&& null != bitmaps[bitmapIndex]) {
				// Post-increment: the first image uses slot 0 and is saved as jpg1.bmp, the second
				// uses slot 1 and is saved as jpg2.bmp.
				Bitmap bitmap = bitmaps[bitmapIndex++];
				bitmap = getFixedBitmap(bitmap);
				int width = bitmap.getWidth();
				BmpWriter bmpwriter = new BmpWriter();
				bmpwriter.saveBitmap(bitmap, "jpg" + bitmapIndex + ".bmp");
				// The cache entry points at StoragePaths.signDir plus the same file name passed to
				// saveBitmap, so the two locations must agree.
				jpgBmpPath = StoragePaths.signDir + "jpg" + bitmapIndex + ".bmp";
				Logger.logInfo(getClass(), "路径:" + jpgBmpPath + " 宽度为:" + width);
				// Only widths that are multiples of 8 are added. Images with an alignment code
				// other than 5 to 7 are skipped even though their slot is already consumed.
				if (width % 8 == 0) {
					switch (printElement.getAlignment()) {
					case 5:
						params.setPrintAlign(0);
						printer.setParameters(params);
						printer.addBmpToCurCache(jpgBmpPath);
						break;
					case 6:
						params.setPrintAlign(1);
						printer.setParameters(params);
						printer.addBmpToCurCache(jpgBmpPath);
						break;
					case 7:
						params.setPrintAlign(2);
						printer.setParameters(params);
						printer.addBmpToCurCache(jpgBmpPath);
						break;
					default:
						break;
					}
				}
			}
			break;
		case 3: {
			Logger.logInfo(getClass(), "-------增加一维码图片数据------");
			Logger.logInfo(getClass(),
					"路径:" + printElement.getValue() + " 宽度为:" + printElement.getFontSize());
			// For bar code and QR elements the font size field carries the image width and the
			// value carries the bitmap path. A width that is not a multiple of 8, or an alignment
			// other than 5 to 7, skips the element.
			if (printElement.getFontSize() % 8 == 0) {
				switch (printElement.getAlignment()) {
				case 5:
					params.setPrintAlign(0);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				case 6:
					params.setPrintAlign(1);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				case 7:
					params.setPrintAlign(2);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				default:
					break;
				}
			}
			break;
		}
		case 4: {
			Logger.logInfo(getClass(), "-------增加二维码图片数据------");
			Logger.logInfo(getClass(),
					"路径:" + printElement.getValue() + " 宽度为:" + printElement.getFontSize());
			if (printElement.getFontSize() % 8 == 0) {
				switch (printElement.getAlignment()) {
				case 5:
					params.setPrintAlign(0);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				case 6:
					params.setPrintAlign(1);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				case 7:
					params.setPrintAlign(2);
					printer.setParameters(params);
					printer.addBmpToCurCache(printElement.getValue());
					break;
				default:
					break;
				}
			}
			break;
		}
		default:
			break;
		}
		
		Logger.logInfo(getClass(), "添加数据成功");
	}

	/**
	 * 添加文本到缓存，并记录到打印内容
	 * 
	 * @param text
	 */
	@JavascriptInterface
	public void addText(String text) {
		// Also appends the text to the verifier's print string, so beginPrint verifies everything
		// added this way. cleanCache clears both.
		printer.addTextToCurCache(text);
		VerifyInfo verifyInfo = EmvManager.getInstance().verifier;
		verifyInfo.printStr = verifyInfo.printStr+text;
	}

	/**
	 * 设置打印结束后追加的空行数
	 * 
	 * @param bottomFeedHigh
	 */
	@JavascriptInterface
	public void printBottomFeedLine(int bottomFeedHigh) throws Exception {
	 // Only print reads this value. printNoFeed and beginPrint ignore it.
	 this.bottomFeedLines = bottomFeedHigh;
	}

	@JavascriptInterface
	public void cleanCache() {
		printer.cleanCache();
		EmvManager.getInstance().verifier.printStr="";
	}

	@JavascriptInterface
	public void addBitMap(String bitmapPath) {
		printer.addBmpToCurCache(bitmapPath);
	}

	@JavascriptInterface
	public void printText(String text) {
		printer.printText(text);
	}

	@JavascriptInterface
	public boolean queryIfHavePaper() {
		PosPrinterInfo pi = new PosPrinterInfo();
		PosPrinter.getPrinterInfo(0, pi);
		// Queries printer 0 afresh on every call and reports paper only when mHavePaper is
		// positive.
		if (pi != null && ((pi.mHavePaper > 0))) {
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public void refreshCallBack(PrinterListener printerListener) {
		// Swaps the listener without resetting pendingCount, so events still pending for the
		// current job go to the new listener.
		this.printListener = printerListener;
	}

	/**
	 * 开始打印缓存内容
	 */
	@JavascriptInterface
	public void beginPrint(PrinterListener printerListener) {
		// The order matters: verification runs first, the gate and listener are set before onStart
		// so the start event reaches the new listener, and the event listener is attached before
		// print so state changes are delivered. Unlike the JSON path, step mode is left unchanged.
		String printContents= EmvManager.getInstance().verifier.getPrintStr();
		ServiceManager.getInstence().verifyPrint(printContents);
		pendingCount = 1;
		printListener = printerListener;
		// 通知事件
		printCallback.onStart();
		printer.setOnEventListener(printerEventListener);
		printer.print();
	}

	/**
	 * 处理bitmap，使宽度为8的倍数
	 * 
	 * @param bm
	 * @return
	 */
	@JavascriptInterface
	public Bitmap getFixedBitmap(Bitmap bm) {
		Logger.logInfo(getClass(), "getFixedBitmap");
		// Width is clamped to 384, then a width that is not a multiple of 8 is rounded down to one
		// when above 8 and up to 8 otherwise. Height then follows the source aspect ratio.
		int sourceWidth = bm.getWidth();
		int sourceHeight = bm.getHeight();
		Logger.logInfo(getClass(), "原来width = " + sourceWidth + " 原来height = " + sourceHeight);

		int width = sourceWidth;
		if (sourceWidth > maxBitmapWidth) {
			width = maxBitmapWidth;
		}
		int height = sourceHeight;
		if (width % 8 != 0) {
			int fix = 0;
			if (width > 8) {
				fix = width % 8;
				Logger.logInfo(getClass(), "宽度大于8 缩放fix = " + fix);
				height -= fix;
				width -= fix;
			} else {
				Logger.logError(getClass(), "图片宽度小于8，请确认图片是否存在异常");
				fix = 8 - (width % 8);
				Logger.logInfo(getClass(), "宽度小于8 扩大fix = " + fix);
				height += fix;
				width += fix;
			}
		}
		// Computed in long to avoid int overflow and floored at 1. Examples: 500x300 gives
		// 384x230, 100x50 gives 96x48, 5x10 gives 8x16.
		height = (int) Math.max(1, (long) sourceHeight * width / sourceWidth);
		Logger.logInfo(getClass(), "width = " + width);
		Logger.logInfo(getClass(), "height = " + height);
 
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * 设置需要打印的数据和打印监听
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void print(final String json, final Bitmap[] bitmaps, final PrinterListener listener) throws Exception {

		// Work runs on a new thread, so this returns at once. A parse error reaches neither the
		// caller nor the listener; it only restores step mode.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// verifyInfo set
				EmvManager.getInstance().verifier.printStr=json;
				ServiceManager.getInstence().verifyPrint(EmvManager.getInstance().verifier.getPrintStr());
				
				pendingCount = 1;
				setStepByKeyStroke(false);
				printListener = listener;
				try {
					printJson = new JSONObject(json);
					Logger.logInfo(getClass(), "-------获取打印单元数据------");
					JSONArray jsonArray = printJson.getJSONArray("spos");
					for (int i = 0; i < jsonArray.length(); i++) {
						Logger.logInfo(getClass(), "获取第" + (i + 1) + "JSON数据");
						PrintElementList
								.add(new PrintElement((JSONObject) jsonArray
										.opt(i)));
					}
					Logger.logInfo(getClass(), "-------开始打印数据------");
					// Clears the cache before rendering, so anything added earlier through addText
					// or addBitMap is not printed with this job.
					printer.cleanCache();
					printer.setOnEventListener(printerEventListener);
					for (int i = 0; i < PrintElementList.size(); i++) {
						Logger.logInfo(getClass(), "组织第" + (i + 1) + "条打印数据");
						PrintModel(PrintElementList.get(i), bitmaps);
					}
					// The shared element list and the image slot are reset only after every
					// element has been rendered.
					PrintElementList.clear();
					bitmapIndex = 0; // 打印图片累计重置
					Logger.logInfo(getClass(), "-------onStart()------");
					// 通知事件
					printCallback.onStart();
					Logger.logInfo(getClass(), "-------组织feedline------");
					// Three fixed newlines plus bottomFeedLines, so bottomFeedLines = 2 yields
					// five newlines after the content.
					feedText = "\n\n\n";
					for (int i = 0; i < bottomFeedLines; i++) {
						feedText += "\n";
					}
					printer.addTextToCurCache(feedText);
					Logger.logInfo(getClass(), "-------Print()------");
					printer.print();

				} catch (JSONException e) {
					e.printStackTrace();
					setStepByKeyStroke(true);
				}
			}
		}).start();

	}

	/**
	 * 打印单元数据，不追加底部空行
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void printNoFeed(final String json, final Bitmap[] bitmaps, final PrinterListener listener) throws Exception {

		// Same flow as print, except that no trailing newlines are appended after the rendered
		// elements.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// verifyInfo set
				EmvManager.getInstance().verifier.printStr=json;
				ServiceManager.getInstence().verifyPrint(EmvManager.getInstance().verifier.getPrintStr());
				
				pendingCount = 1;
				setStepByKeyStroke(false);
				printListener = listener;
				try {
					printJson = new JSONObject(json);
					Logger.logInfo(getClass(), "-------获取打印单元数据------");
					JSONArray jsonArray = printJson.getJSONArray("spos");
					for (int i = 0; i < jsonArray.length(); i++) {
						Logger.logInfo(getClass(), "获取第" + (i + 1) + "JSON数据");
						PrintElementList
								.add(new PrintElement((JSONObject) jsonArray
										.opt(i)));
					}
					Logger.logInfo(getClass(), "-------开始打印数据------");
					printer.cleanCache();
					printer.setOnEventListener(printerEventListener);
					for (int i = 0; i < PrintElementList.size(); i++) {
						Logger.logInfo(getClass(), "组织第" + (i + 1) + "条打印数据");
						PrintModel(PrintElementList.get(i), bitmaps);
					}
					PrintElementList.clear();
					bitmapIndex = 0; // 打印图片累计重置
					Logger.logInfo(getClass(), "-------onStart()------");
					// 通知事件
					printCallback.onStart();
					Logger.logInfo(getClass(), "-------Print()------");
					printer.print();

				} catch (JSONException e) {
					e.printStackTrace();
					setStepByKeyStroke(true);
				}
			}
		}).start();

	}
	
}
