package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.BitmapUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.signature.commen.FileUtils;
import com.almetix.signatureserver.SignatureInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController>
		implements AlmetixConstant {
	
	public IView view;
	private ViewGroup overlayContainer;
	public static Map<Long,HashMap<Integer, Long>> docHandles;
	public static int insertVertorFlag = 0;
	public static final DisplayMetrics DM = new DisplayMetrics();
	public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
	public static String userName = "admin";
	public static float actWidth = 0.0F;
	public static int rotate = 0;
	public static float imagezoom = 0.0F;
	public static int progressBarStatus = 0;
	private Context context;
	public int insertPageNo;

	private Toast toast;
	private Toast tipToast;

	public String copyRight = "";
	public boolean isLocked = false;
	private String extraInfo = "";

	public boolean isSupportEbenT7Mode = false;
	public boolean isUseEbenSDK = false;

	/** 是否只读阅读文档 */
	private boolean readOnly = false;
	private boolean isTimeStamp = false;// 是否添加时间戳
	private String timeStampText;

	private Resources resources;
	private String packageName;

	private void saveHandwriteBitmap(boolean isRefresh, boolean isPng,
			PDFHandWriteView handWriteView, boolean needTimeStamp) {
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		Bitmap.CompressFormat compressFormat = null;
		if (isPng) {
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			compressFormat = Bitmap.CompressFormat.JPEG;
		}
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		Bitmap saveBitmap = handWriteView.exportToBitmapArea(rectF);

		// 如果需要添加时间戳，则以图片的形式，给签名图片添加时间戳信息，然后以签名图片的方式，插入PDF文档中
		if (needTimeStamp) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			saveBitmap = BitmapUtil.addTimeStamp(saveBitmap, timeStampText, 22.0F,
					Color.BLACK, dm.widthPixels - rectF.left);
		}

		Message msg = new Message();
		String path = FileUtils.getPdfWriteImagePath();
		boolean save_flag = com.almetix.signature.commen.FileUtils.saveImage(
				saveBitmap, path, compressFormat, null);
		if (save_flag) {

			float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
			// 添加时间戳后图片尺寸发生变化，按新图片大小重新计算区域
			if (needTimeStamp) {
				rectF = new RectF(rectF.left, rectF.top, rectF.left + saveBitmap.getWidth(),
						rectF.top + saveBitmap.getHeight());
			}
			float insertW;
			float insertH;
			float[] insertXY;
			if (this.getController().getBookSettings().pageAlign
					.equals(PageAlign.HEIGHT)) {
				insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
						true, 0);
				insertW = rectF.width() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;
				insertH = rectF.height() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;

			} else {

				insertXY = getInsertXY(rectF.left, rectF.top, true, 0);
				insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
				insertH = rectF.height() * actWidth / view.getWidth()
						/ imagezoom;

			}

			if (insertXY[0] == -1) {
				msg.what = 2102;
				messageHandler.sendMessage(msg);
				return;
			}

			// PNG 图片需要额外传入 RGB 字节数据
			byte[] imageData = null;
			if (isPng) {
				imageData = bitmapToRgbBytes(saveBitmap);
			}
			if (isPng) {
				this.pdfEditManager.insertImageByPosWithPNG(path, insertPageNo,
						insertXY[0], insertXY[1], insertW, insertH,
						(int) rectF.width(), (int) rectF.height(), userName,
						imageData, 8);
			} else {
				Log.v("ViewLog", "insertXY = " + insertXY[0] + "," + insertXY[1]);
				this.pdfEditManager.insertImageByPos(path, insertPageNo,
						insertXY[0], insertXY[1], insertW, insertH, userName);
			}
		} else {
			msg.what = 2102;
			messageHandler.sendMessage(msg);
			return;
		}
	}

	private void saveVectorHandwrite(boolean isRefresh,
			PDFHandWriteView handWriteView) {
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		Message msg = new Message();
		float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
		// 计算出手写画布的区域，剪切出正确的显示出来
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		String info2 = null;
		float insertW;
		float insertH;
		float[] insertXY;

		Log.d("iAppPDF.so", "handwriteview rect = " + rectF);

		if (this.getController().getBookSettings().pageAlign
				.equals(PageAlign.HEIGHT)) {
			insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
					true, 0);
			insertW = rectF.width() * actWidth
					/ (view.getWidth() - 2 * getHorizontalMargin()) / imagezoom;
			insertH = rectF.height() * actWidth
					/ (view.getWidth() - 2 * getHorizontalMargin()) / imagezoom;
			if (this.rotate == 90 || this.rotate == 270) {
				this.rotate = 360 - rotate;
			}

			info2 = handWriteView.getVertorInfo(
					(int) (view.getView().getWidth() - 2 * this
							.getHorizontalMargin()), DM.density, this
							.getController().getZoomModel().getZoom(),
					actWidth, rectF.left, rectF.bottom, rectF.right, rectF.top,
					1, this.rotate);
		} else {
			insertXY = getInsertXY(rectF.left, rectF.top, true, 0);

			// 计算出写入的坐标，作为签名的

			insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
			insertH = rectF.height() * actWidth / view.getWidth() / imagezoom;

			if (this.rotate == 90 || this.rotate == 270) {
				this.rotate = 360 - rotate;
			}
			info2 = handWriteView.getVertorInfo(view.getView().getWidth(), DM.density,
					this.getController().getZoomModel().getZoom(), actWidth,
					rectF.left, rectF.bottom, rectF.right, rectF.top, 1,
					this.rotate);
		}

		Log.d("iAppPDF.so", "doSaveVectorHandwriteInfo insertW = " + insertW
				+ ", insertH = " + insertH);
		Log.d("iAppPDF.so", "doSaveVectorHandwriteInfo insertXY = "
				+ insertXY[0] + ", " + insertXY[1]);
		if (insertXY[0] == -1) {
			msg.what = 2102;
			this.messageHandler.sendMessage(msg);
			return;
		} else {
			// 调用SO库，修改PDF文档，把手写路径加入到PDF文档中

			this.pdfEditManager.insertVectorByPos(info2, insertPageNo,
					insertXY[0], insertXY[1], insertW, insertH, userName, "");
		}
	}
	public void doSaveKGSignatureInfo(byte[] certCode, byte[] imageCode, String strSealData,
											  SignatureInfo signatureInfo,PDFHandWriteView handwriteview){
		if (this.pdfEditManager == null) {
			this.pdfEditManager = new PDFEditManager(getIntent(),
					this, this.getController());
		}
		PDFHandWriteView handWriteView = handwriteview;
		RectF rectF = handWriteView.getAdjustiveCoordinatesRect(1);
		Bitmap saveBitmap = handWriteView.exportToBitmapArea(rectF);

		Message msg = new Message();
		String path = FileUtils.getPdfWriteImagePath();
		boolean save_flag = com.almetix.signature.commen.FileUtils.saveImage(
				saveBitmap, path, Bitmap.CompressFormat.JPEG, null);
		if (save_flag) {

			float imagezoom = ((GLView) view).getBase().getZoomModel()
					.getZoom();
			float insertW;
			float insertH;
			float[] insertXY;
			if (this.getController().getBookSettings().pageAlign
					.equals(PageAlign.HEIGHT)) {
				insertXY = this.getInsertXYForSinglePage(rectF.left, rectF.top,
						true, 0);
				insertW = rectF.width() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;
				insertH = rectF.height() * actWidth
						/ (view.getWidth() - 2 * getHorizontalMargin())
						/ imagezoom;

			} else {

				insertXY = getInsertXY(rectF.left, rectF.top, true, 0);
				insertW = rectF.width() * actWidth / view.getWidth() / imagezoom;
				insertH = rectF.height() * actWidth / view.getWidth()
						/ imagezoom;

			}

			if (insertXY[0] == -1) {
				msg.what = 2102;
				messageHandler.sendMessage(msg);
				return;
			}
			HashMap<String, String> keyParam = new HashMap<String, String>();
			if(signatureInfo!=null){
				keyParam.put("actWidth", String.valueOf(signatureInfo.getWidth()));
				keyParam.put("actHeight", String.valueOf(signatureInfo.getHeight()));
				keyParam.put("CompName", signatureInfo.getCompName());
				keyParam.put("KeySerial", signatureInfo.getKeySN());
				keyParam.put("SealSerial", signatureInfo.getSignSN());
				keyParam.put("KeyName", signatureInfo.getFileName());
			}else{
				keyParam.put("actWidth",  null);
				keyParam.put("actHeight", null);
				keyParam.put("CompName",  null);
				keyParam.put("KeySerial", null);
				keyParam.put("SealSerial", null);
				keyParam.put("KeyName",null);
			}
			keyParam.put("bProtectDoc", "1");
			keyParam.put("bEffect", "1");
			keyParam.put("bCertSign", "0");
			keyParam.put("AppName", "iAppPDF(V3.2)");
			keyParam.put("UserName", userName);// 用户名
			long currentTime = System.currentTimeMillis();//获得系统时间
			keyParam.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", currentTime).toString());//盖章时间
			keyParam.put("strMd5", strSealData);

			keyParam.put("doffSign", "0");
			keyParam.put("DateCheck", "0");
			keyParam.put("noConnection", "0");

			this.pdfEditManager.insertKGSignatureByPos(path, insertPageNo,
					insertXY[0], insertXY[1], insertW, insertH, userName, keyParam, certCode, imageCode, "");
			Bundle bundle = new Bundle();
			bundle.putInt("pageNo", insertPageNo);
			bundle.putBoolean("isRefresh", true);
			msg.obj = handwriteview;
			msg.setData(bundle);
			msg.what = 2101;
			messageHandler.sendMessage(msg);
			return;
		} else {
			msg.what = 2102;
			messageHandler.sendMessage(msg);
			return;
		}
	}

	ActivityHandler messageHandler = new ActivityHandler(this);

	/**
	 * Pdf手写转换存储
	 */
	public void doSaveHandwriteInfo(boolean isRefresh, boolean isPng,
			PDFHandWriteView handwriteview) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return;
		}

		Message msg = new Message();
		if (handwriteview == null) {
			return;
		} else if (handwriteview.isEmpty()) {
			return;
		}

		insertVertorFlag = 1;

		if (!isTimeStamp) {
			if ((isSupportEbenT7Mode || isVectorSign)
					&& handwriteview.getPenType() == 0) {
				this.saveVectorHandwrite(isRefresh, handwriteview);
			} else {
				this.saveHandwriteBitmap(isRefresh, isPng, handwriteview, false);
			}
		} else {
			// 需要添加时间戳信息到手写板上，调用方法，把手写板信息和时间戳信息都以图片的方式保存下来，插入到PDF文档中
			this.saveHandwriteBitmap(isRefresh, isPng, handwriteview, true);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("pageNo", insertPageNo);
		bundle.putBoolean("isRefresh", isRefresh);
		msg.obj = handwriteview;
		msg.setData(bundle);
		msg.what = 2101;
		messageHandler.sendMessage(msg);
	}

	public boolean isVectorSign = false;// 是否使用失量签名

	public PDFEditManager pdfEditManager;

	/**
	 * 基于Bitmap图片生成RGB的字节程序，基于PNG图片插入
	 *
	 * @param b
	 *            PNG格式图片
	 * @return RGB字节数组
	 */
	private byte[] bitmapToRgbBytes(Bitmap b) {
		int w = b.getWidth(), h = b.getHeight();
		byte[] buffers = new byte[w * h * 3];
		int data, idx = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				data = b.getPixel(x, y);
				if (data == 0) {
					data = Color.rgb(255, 255, 255);
				}
				buffers[idx] = (byte) (data >> 16);
				buffers[idx + 1] = (byte) (data >> 8);
				buffers[idx + 2] = (byte) (data >> 0);
				idx += 3;
			}
		}
		return buffers;
	}

	/**
	 * 返回水平边界
	 */
	private float getHorizontalMargin() {

		float ration = this.getController().getDocumentModel()
				.getCurrentPageObject().getAspectRatio();

		float margin = (view.getWidth() - view.getHeight() * ration) / 2;
		return margin;

	}

	/** 根据名称获取资源ID */
	protected int getResId(String variableName, String type) {
		return this.resources.getIdentifier(variableName, type, this.packageName);
	}

	private void removeAnnotations(final String type, final String name,int pageParam) {
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) this
				.getController().getDecodeService()).document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());
		for (int i = 0; i < pageCount; i++) {
			
			if(pageParam!=-1){
				if(!(pageParam==(1+i))){
					continue;
				}
			}
			long pageHandle = pdfEditManager.getPageHandle(i);
			long docHandle = muPdfDocument.getDocumentHandle();
			HashMap<Integer, Long> signHandles = null;
			if (IAppPDFActivity.docHandles.containsKey(docHandle)) {
				signHandles = IAppPDFActivity.docHandles.get(docHandle);
			} else {
				signHandles = new HashMap<Integer, Long>();
			}

			IAppPDFActivity.docHandles.put(docHandle, signHandles);

			// 基于作者的Id的类型移除该页面下的PDF批注

			long[] aHandles;
			if (name.equals("")) {
				if (type.equals("")) {
					aHandles = muPdfDocument.getAllAnnotations(pageHandle);
				} else if (type.equals("Sign")) {
					aHandles = muPdfDocument.getAllAnnotationsBySubType(
							pageHandle, "Stamp");
				} else {
					aHandles = muPdfDocument.getAllAnnotationsBySubType(
							pageHandle, type);
				}
			} else {
				aHandles = muPdfDocument.getAnnotations(pageHandle, name);
			}
			int onlyReadNum = 0;
			for (int j = 0; j < aHandles.length; j++) {
				int flags = muPdfDocument.getAnnotFlag(aHandles[j]);
				if ((flags & 0x00000080) != 0x00000080) {
					String type1 = muPdfDocument.getAnnotSubType(aHandles[j]);
					String temp = muPdfDocument.getAnnotInfo(aHandles[j]);
					Log.d("AnnotLog", "getAnnotInfo : " + temp + " , " + type1);

					if (type.equals("")) {
						pdfEditManager.deleteOneSignature(aHandles[j]);

					} else if (!type.equals("Stamp") && type.equals(type1)) {
						pdfEditManager.deleteOneSignature(aHandles[j]);

					} else if (type.equals("Stamp") && type1.equals("Postil")) {
						pdfEditManager.deleteOneSignature(aHandles[j]);
					} else if (!TextUtils.isEmpty(temp)) {
						String annot[] = pdfEditManager.parseAnnotInfo2String(temp);
						String abc = annot[0];

						if (abc == null) {
							continue;
						}

						if (abc.equals(type) || abc.equals("Convert2Signature") || abc.equals("Widget")) {
							pdfEditManager.deleteOneSignature(aHandles[j]);
						}
					}
				} else {

					onlyReadNum += 1;
				}
			}
			if (onlyReadNum > 0) {
				showToastText(0, "部分批注为只读状态，无法移动或删除！");
			}
		}
	}

	/** 基于域的名称移除PDF文档的批注 */
	public void deleteAnnotInField(String filedName) {
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) this
				.getController().getDecodeService()).document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());

		int onlyReadNum = 0;
		for (int i = 0; i < pageCount; i++) {

			long pageHandle = pdfEditManager.getPageHandle(i);
			long aHandles[] = MuPdfDocument.getAnnotSignatures(pageHandle,
					filedName);

			for (int j = 0; j < aHandles.length; j++) {
				float rects[] = pdfEditManager.getAnnotRect(aHandles[j]);
				long deleteHandler = MuPdfDocument.getAnnoByRect(pageHandle,
						rects[1], rects[3], rects[0], rects[2]);
				if (deleteHandler != -1) {
					int flags = muPdfDocument.getAnnotFlag(deleteHandler);
					// 判断PDF批注是否存在只读
					if ((flags & 0x00000080) != 0x00000080) {
						pdfEditManager.deleteOneSignature(deleteHandler);
					} else {
						onlyReadNum += 1;
					}
				}
			}
		}
		if (onlyReadNum > 0) {
			showToastText(0, "部分批注为只读状态，无法移动或删除！");
		}
	}

	/** 识别批注的唯一标识移除批注 */
	public void deleteAnnotWithId(String Id) {
		MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) this
				.getController().getDecodeService()).document;
		int pageCount = muPdfDocument.getPageCount();
		PDFEditManager pdfEditManager = new PDFEditManager(getIntent(),
				this, IAppPDFActivity.this.getController());
		for (int i = 0; i < pageCount; i++) {

			long pageHandle = pdfEditManager.getPageHandle(i);
			long aHandles[] = muPdfDocument.getAllAnnotations(pageHandle);
			for (int j = 0; j < aHandles.length; j++) {

				String annotId = pdfEditManager.getAnnotId(aHandles[j]);
				if (Id.equals(annotId)) {

					int flags = muPdfDocument.getAnnotFlag(aHandles[j]);
					// 判断PDF批注是否存在只读
					if ((flags & 0x00000080) != 0x00000080) {
						pdfEditManager.deleteOneSignature(aHandles[j]);
					} else {
						showToastText(0, "该对象为只读状态，无法移动或删除！");
						continue;
					}
				}
			}
		}
	}

	/**
	 * 根据传入的页码(从1开始，-1表示所有页)、类型，移除该页上的批注信息
	 *
	 * @param type
	 *            移除批注的类别 为0，删除所有批注类型 1：印章 2.文本批注 3: 签名 4.语音
	 * @param pageNo
	 *            传入的页码
	 */
	private void deleteAnnotationsOfTypeInPage(int type, final int pageNo) {
		String annoType = "";
		switch (type) {
			case 0:
				annoType = "";
				break;
			case 1:
				annoType = "Stamp";
				break;
			case 2:
				annoType = "Text";
				break;
			case 3:
				annoType = "Sign";
				break;
			case 4:
				annoType = "Sound";
				break;
		}

		if (this.progressBarStatus == 0) {
			removeAnnotations(annoType, this.userName,pageNo);
		}
	}

	/**
	 * 基于页码以及批注的类型移除批注
	 *
	 * @param type
	 *            移除批注的类别 1：印章 2.文本批注 3: 签名 4.语音
	 * @param pageNo
	 *            传入的页码
	 */
	public void deleteAnnotationInPage(int type, final int pageNo) {
		deleteAnnotationsOfTypeInPage(type, pageNo);
	}

	/** 直接移除所有批注信息 */
	public void deleteAllAnnotations(int type) {
		deleteAnnotationsOfTypeInPage(type, -1);
	}
	
	private List<Rect> getPageBounds(){
		List<Rect> bounds = new ArrayList<Rect>();
		
		DocumentModel dm = this.getController().getDocumentModel();
		Page cur = dm.getCurrentPageObject();
		ViewState vs = ViewState.get(this.getController().getDocumentController());
		RectF bound = vs.getBounds(cur);
		int scrollY = this.view.getScrollY();
		int top = (int)(bound.top - scrollY);
		int bottom = (int) (bound.height() + top);
		Point point = new Point();
		this.getWindowManager().getDefaultDisplay().getRealSize(point);
		float sWidth = point.x;
		float sHeight = point.y;
		
		if(top > 0){
			for(int i=this.getCurrentPageNo() -1 ;i >=0 ; i--){
				Page pre = dm.getPageObject(i);
				RectF preBound = vs.getBounds(pre);
				int preTop = (int)(preBound.top - scrollY);
				Log.d("ViewLog", "preTop = " + preTop + ", top = " + preBound.top + ", scrollY = " + scrollY);
				if(preTop < 0){
					bounds.add(new Rect(0, 0, (int)sWidth, (int)preBound.height() + preTop));
					break;
				}else{
					bounds.add(new Rect(0, preTop, (int)sWidth, (int)(preBound.height() + preTop)));
				}
			}
		}else{
			top = 0;
		}
		
		if(bottom < sHeight){
			for(int i= this.getCurrentPageNo() + 1; i < this.getPageCount(); i++){
				Page next = dm.getPageObject(i);
				RectF nextBound = vs.getBounds(next);
				int nextBottom = (int)(nextBound.bottom - scrollY);
				if(nextBottom > sHeight){
					bounds.add(new Rect(0, (int)nextBound.top - scrollY, (int)sWidth, (int)sHeight));
					break;
				}else{
					bounds.add(new Rect(0,(int) nextBound.top - scrollY, (int)sWidth,(int) nextBottom));
				}
			}
		}else{
			bottom = (int)sHeight;
		}
		bounds.add(0, new Rect(0, top, (int)sWidth, bottom));
		
		for(Rect r: bounds){
			Log.d("ViewLog", "getPageBounds:r = " + r);
		}
		
		return bounds;
	}

	public void openHandwriteAnnotation(View view, PDFHandWriteView handWriteView) {
		if (isSupportEbenT7Mode || isUseEbenSDK) {
			return;
		}
		if (handWriteView == null) {
			return;
		} else {
			handWriteView.setCopyRight(this, copyRight);
			
			if(this.pageViewMode == PageViewMode.VSCROLL){
				handWriteView.setHandwriteBounds(this.getPageBounds());
			}
			overlayContainer.addView(view);

			isLocked = true;
			this.lockScreen();

			float width = handWriteView.getPenWidth();
			int color = handWriteView.getPenColor();
			int mode = handWriteView.getPenType();

			handWriteView.setPenColor(color);
			handWriteView.setPenSize(width);
			handWriteView.setPenType(mode);

		}
		
	}

	public void savePDFReadSettings() {
		SettingsManager.storeBookSettings(this.getController().getBookSettings());
	}

	public void clearPDFReadSettings() {
		SettingsManager.deleteAllBookSettings();
	}
}
