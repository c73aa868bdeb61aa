package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.KGBase64;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class IAppPDFActivity extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController>
		implements AlmetixConstant {
	private Context context;

	public static String userName = "admin";


	private ViewGroup overlayContainer;

	public long currAnnotation;

	/** 签章序列号 */
	protected String keySN;

	private boolean isSignatureDeleteMode;
	private long pendingSignatureHandle;
	
	public  static float actWidth = 0;
	public  static float actHeight = 0;
	public  static int progressBarStatus = 0;
	static UiHandler handler;	

	private Toast toast;

	public boolean canLockScreen = false;

	 private AdjustableSizeEditText editText;

	private MyCombox combox;

	private String keyPrefix = "";
	
	public int insertPageNo;
	
	public PDFEditManager pdfEditManager;
	
	public TouchReadOnlyListener touchReadOnlyListener;
	
	public boolean isEbenT9 = false;

	/**
	 * 对当前选中的批注进行只读与作者检查，通过后显示其编辑框。
	 * @param view_x
	 * 
	 * @param view_y
	 */
	public void doAddAnnotationRectOrSignEditView(float view_x, float view_y) {
		if (currAnnotation != -1) {
			int annotFlag = MuPdfDocument.getAnnotFlag(currAnnotation);
			if ((annotFlag & 0x0080) == 0x080) {
				if (touchReadOnlyListener != null) {
					touchReadOnlyListener.onTouchBack();
				} else {
					Toast.makeText(context,"该对象为只读状态，无法移动或删除！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				//不是只读批注
				String subType = pdfEditManager.getAnnotSubType(currAnnotation);
				if (!subType.equals("GoldGrid:AddSeal")) {
					// 只能编辑当前登录用户添加的批注信息
					// 非当前登录用户只能看 不能删除
					String identityID = pdfEditManager.getAnnotAuthor(currAnnotation);

					String annotInfo = pdfEditManager.getAnnotInfo(currAnnotation);
					String author_Name = "";
					if (!TextUtils.isEmpty(annotInfo)) {
						String[] annot_info_params = pdfEditManager.parseAnnotInfo2String(annotInfo);
						author_Name = annot_info_params[1];
					}
					Log.d("tbz","author_Name1 = "+author_Name);

					if (identityID.equals(userName)||author_Name.equals(userName)) {
						
						float [] rect = pdfEditManager.getAnnotRect(currAnnotation);
						boolean isCanMove = true;
						if(subType.equals("Text")||subType.equals("Sound")){
							if(!isEbenT9){
								showDraggableAnnot(pdfEditManager, insertPageNo,rect);
							}
						}else{
							if(subType.equals("Highlight")){
								isCanMove = false;
							}else{
								isCanMove = true;
							}
							
							showMovableAnnot(pdfEditManager, insertPageNo, rect, isCanMove);
						}
					} else {
						if (delDifUserListener != null) {
							delDifUserListener.onDel();
						} else {
							Toast.makeText(context,
									"你无权编辑其他用户添加的批注信息！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}

	/**
	 * 点击位置若有签章域，且签章属于当前序列号，则显示其编辑框。
	 * 
	 * @param view_x
	 * @param view_y
	 * @return 点击位置是否有签章域
	 */
	public boolean doAddSignatureRect(float view_x, float view_y) {
		float[] documentXY;
		if (!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			documentXY = getInsertXY(view_x, view_y, true, 0);
		} else {
			documentXY = getInsertXYForSinglePage(view_x, view_y, true, 0);
		}
		if (documentXY[0] == -1) {
			return false;
		}
		long[] signatureHandle = pdfEditManager.getSignatureInRect(insertPageNo, documentXY[0],
				pdfEditManager.getPageBounds(insertPageNo).height() - documentXY[1]);
		Log.d("tbz","signaturhandle = "+signatureHandle[1]);
		if (signatureHandle[1] == -1) {
			return false;
		}
		long annot_handle = pdfEditManager.getAnnotInField(signatureHandle[0], insertPageNo);
		String annot_info = pdfEditManager.getAnnotInfo(annot_handle);
		String key_sn = null;
		if (!TextUtils.isEmpty(annot_info)) {
			key_sn = pdfEditManager.parseAnnotInfo2String(annot_info)[3];
		}
		Log.d("tbz","key_sn = "+key_sn);
		String contact_info = "";
		if (TextUtils.isEmpty(key_sn)) {
			// 批注信息中没有序列号时，从联系信息中解码
			KGBase64 base64 = new KGBase64();
			base64.setBase64Table("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");
			contact_info = new String(base64.decode(pdfEditManager.getAnnotContactInfo(annot_handle)));
		}
		Log.d("tbz","contact_info = "+contact_info);
		if (keySN != null && (keySN.equals(key_sn) || contact_info.contains(keySN))) {
			float[] rect = pdfEditManager.getAnnotRect(annot_handle);
			showMovableAnnot(pdfEditManager, insertPageNo, rect, false);
			isSignatureDeleteMode = true;
			pendingSignatureHandle = signatureHandle[0];
		} else {
			Toast.makeText(context,
					"你无权编辑其他用户添加的批注信息！",
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	public void lockScreen() {

		if (getController().getBookSettings().rotation != BookRotationType.UNSPECIFIED) {
			canLockScreen = false;

		} else {
			canLockScreen = true;
			Display display = getWindowManager().getDefaultDisplay();
			boolean isPortait = display.getWidth() < display.getHeight();
			if (isPortait) {
				SettingsManager.setBookRotation(getController().getBookSettings(),
						BookRotationType.PORTRAIT);
			} else {
				SettingsManager.setBookRotation(getController().getBookSettings(),
						BookRotationType.LANDSCAPE);
			}

		}
	}
	/** 编辑非当前用户添加的批注时的监听器*/
	public DelDifUserListener delDifUserListener ;

	public void setScreenPort() {
		SettingsManager.setBookRotation(getController().getBookSettings(),
				BookRotationType.PORTRAIT);
	}

	public void setScreenLand() {
		SettingsManager.setBookRotation(getController().getBookSettings(),
				BookRotationType.LANDSCAPE);
	}

	/** 签章位置信息数据结构 */
	public class SignPosition {
		public int pageno;//页面号
		
		public int height;//页面高度
		
		public float[] rect;//域矩形
	}

	/**
	 * 根据签章字段名称检测指定页上的签章字段是否签章
	 * 
	 * @param fieldName
	 *            签章字段名称
	 * @param pageNo
	 *            页码（从1开始）
	 */
	protected boolean hasSignatureInField(String fieldName, int pageNo) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document;

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		long page_handle = pdfEditManager.getPageHandle(pageNo - 1);
		long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
		for (int i = 0; i < fields.length; i++) {
			float rect[] = MuPdfDocument.getAnnotRect(fields[i]);
			long annot_handle = pdfEditManager.getAnnotHandleByRect(pageNo - 1,
					rect[1], rect[3], rect[0], rect[2]);
			// 判定该域是否已签章
			if (annot_handle != -1) {

				return true;
			}
		}
		return false;
	}

	/**
	 * 根据签章字段名称检测签章字段是否签章
	 * 
	 * @param fieldName
	 *            签章字段名称
	 */
	protected boolean hasSignatureInField(String fieldName) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document;
		int page_count = document.getPageCount();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		for (int i = 0; i < page_count; i++) {
			Log.d("tbz","page index = "+i);
			long page_handle = pdfEditManager.getPageHandle(i);
			long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
			Log.d("tbz","annot signatures length = "+fields.length);
			for (int j = 0; j < fields.length; j++) {
				Log.d("tbz","field handle = "+fields[j]);
				float rect[] = MuPdfDocument.getAnnotRect(fields[j]);
				long annot_handle = pdfEditManager.getAnnotHandleByRect(i,
						rect[1], rect[3], rect[0], rect[2]);
				Log.d("tbz","annot handle = "+annot_handle);

				if (annot_handle != -1) {
					String annot_info = pdfEditManager.getAnnotInfo(annot_handle);
					if(!TextUtils.isEmpty(annot_info )){
						String annot_type = pdfEditManager.parseAnnotInfo2String(annot_info)[0];
						Log.d("tbz","annot_type = "+annot_type);
						if ("Sign".equals(annot_type)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * 根据签章域名获取所有签章域的位置
	 * 
	 * @param fieldName
	 *            签章域名
	 */
	protected  List<SignPosition> getSignPositionInField(String fieldName) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document;
		int page_count = document.getPageCount();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}

		List<SignPosition> list = new ArrayList<SignPosition>();

		for (int i = 0; i < page_count; i++) {

			long page_handle = pdfEditManager.getPageHandle(i);

			int page_height = (int) pdfEditManager.getPageBounds(i).height();

			long[] fields = MuPdfDocument.getAnnotSignatures(page_handle, fieldName);
			for (int j = 0; j < fields.length; j++) {
				float rect[] = MuPdfDocument.getAnnotRect(fields[j]);
				SignPosition signPosition = new SignPosition();
				signPosition.pageno = i + 1;
				signPosition.height = page_height;
				signPosition.rect = rect;
				list.add(signPosition);
			}

		}
		return list;
	}

	/**
	 * 根据关键字获取所有关键字的位置
	 * 
	 * @param text
	 *            关键字
	 */
	protected  List<SignPosition> getSignPositionInText(String text) {
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document;

		int page_count = document.getPageCount();

		List<SignPosition> list = new ArrayList<SignPosition>();

		for (int i = 0; i < page_count; i++) {
			MuPdfPage page = (MuPdfPage) document.getPage(i);

			int page_height = page.getHeight();

			List<RectF> rects1 = page.searchText1(text);
			if (rects1 != null) {
				for (int j = 0; j < rects1.size(); j++) {
					SignPosition signPosition = new SignPosition();
					signPosition.pageno = i + 1;
					signPosition.height = page_height;
					signPosition.rect = new float[4];
					signPosition.rect[0] = rects1.get(j).left;
					signPosition.rect[1] = rects1.get(j).top;
					signPosition.rect[2] = rects1.get(j).right;
					signPosition.rect[3] = rects1.get(j).bottom;
					list.add(signPosition);
				}

			}

		}

		return list;
	}


	public void insertPhotoIntoPDF(String fileName, String pdfPhotoDeclare) {
		File file = new File(fileName);
        if (file.exists()) {
			if (progressBarStatus == 0) {
				String fieldName = null;
				try {
					fieldName = new String(
							pdfPhotoDeclare.getBytes(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					long field_handle = pdfEditManager
							.hasFieldInDocument(fieldName);
					
					if (field_handle != 1) {
						pdfEditManager.insertImageInField(fileName,
								pdfPhotoDeclare, false);
					} else {
						Toast.makeText(context, "该文档没有图片域，无法做图片插入操作！", Toast.LENGTH_SHORT)
								.show();
					}
					

			}
		} else {
			Log.d("Kevin", "图片文件不存在！");
		}
	}
	
	public void insertImageByPosWithType(int page_num, File image_file, float x,
			float y, float image_width, float image_height, String type) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this,
					getController());
		}
		pdfEditManager.insertImageByPosWithType(page_num, image_file, x,
				y, image_width, image_height, type);
	}
	
	/**
	 * 防止图片越界进行临界点计算， 求当图片出现越界的时候的正确的偏移量。（True X Y）
	 * 
	 * @param x
	 *            事件点X座标
	 * @param y
	 *            事件点Y座标
	 * @param width
	 *            浮动宽度
	 * @param height
	 *            浮动高度
	 */
	public float[] getCriticalPointXY(float x, float y, float width, float height) {

		float[] finalXY = new float[2];
		if (x - width / 2 <= 0) {
			x = width / 2;
		} else if (x + width / 2 >= actWidth) {
			x = actWidth - width / 2;
		}

		if (y - height / 2 <= 0) {
			y = height / 2;
		} else if (y + height / 2 >= actHeight) {
			y = actHeight - height / 2;
		}

		finalXY[0] = x;
		finalXY[1] = y;

		return finalXY;
	}

	/**
	 * 将图片保存为JPEG后插入到关键字所在位置
	 * 
	 * @return 保存的图片路径，失败时为null
	 */
	protected String insertSignatureInText(Bitmap bitmap, String text,
			float scalingRate, float scalingRateInVertical) {
		String path_filename = null;
		// 获取图片缓存路径
		if (bitmap != null) {
			path_filename = FileUtils.getPdfWriteImagePath();
				boolean save_flag = FileUtils.saveImage(bitmap,
						path_filename, Bitmap.CompressFormat.JPEG, null);
			if (save_flag) {
				float image_width = scalingRate * bitmap.getWidth();
				float image_height = scalingRate * bitmap.getHeight();

				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this,
							getController());
				}
				pdfEditManager.insertImageInText(path_filename, text,
						image_width, image_height, scalingRateInVertical);

			} else {
				path_filename = null;
			}
		}
		return path_filename;
	}

	protected void setCheckFieldState(String fieldName, int pageNo) {
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			pdfEditManager.setCheckFieldState(pageNo, field_handle);
		} else {
			Log.d("Kevin", "checkbox field : " + fieldName + " not found ");
		}
	}

	protected void setRadioFieldState(String fieldName, int fieldIndex, int pageNo) {
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		
		long page_handle = pdfEditManager.getPageHandle(pageNo);
		// 查找当前域名的域是否存在
		long [] fields = MuPdfDocument.getFieldsInPage(page_handle, fieldName);
		if(fields != null){
			pdfEditManager.setCheckFieldState(pageNo, fields[fieldIndex]);
		}else{
			Log.d("Kevin", "radio field : " + fieldName + " not found ");
		}
	}

	protected boolean getCheckFieldState(String fieldName) {
		boolean bCheckState = false;
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			bCheckState = pdfEditManager.getCheckFieldState(field_handle);
		}
		return bCheckState;
	}
	

	protected int getRadioFieldState(String fieldName, int pageNo) {
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) { 
			e.printStackTrace();
		}
		int result = -1;
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		
		long page_handle = pdfEditManager.getPageHandle(pageNo);
		long [] fields = MuPdfDocument.getFieldsInPage(page_handle, fieldName);
		if(fields != null){
			for(int i=0; i< fields.length; i++){
				boolean state = pdfEditManager.getCheckFieldState(fields[i]);
				if(state){
					result = i;
				}
				Log.d("tbz","field index = "+i+", state = "+state);
			}
		}
		
		return result;
	}

	protected void setFieldContent(String fieldName, String content) {
		String field_name = null;
		// 将APP传送的字符转化为UTF-8编码的字符串
		try {
			field_name = new String(fieldName.getBytes(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		// 查找当前域名的域是否存在
		long field_handle = pdfEditManager.hasFieldInDocument(field_name);
		if (field_handle != 1) {
			pdfEditManager.setFieldContent(field_handle, content);
		} else {
			Log.d("Kevin", "text field : " + fieldName + " not found ");
		}
	}
	
	private void openFormField(PDFEditManager myEditManager, int actHeight,
			float[] rectF, long fieldHandle) {
		float[] screenRect = getScreenRectByDocumentRect(insertPageNo, rectF);
		int height = (int) (screenRect[3] - screenRect[1]);
		int width = (int) (screenRect[2] - screenRect[0]);
		//域坐标在pdf上下反了，重新赋值
		rectF[1] = actHeight - rectF[3];
		rectF[3] = actHeight - rectF[1];
		float[] rect = getScreenRectByDocumentRect(insertPageNo, rectF);
		float editView_x0 = rect[0];
		float editView_y0 = rect[1];

		switch (myEditManager.getFieldType(fieldHandle)) {
		case 1:
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 2:
			myEditManager.setCheckFieldState(insertPageNo, fieldHandle);
			myEditManager.refreshDocument();
			break;
		case 3:
			/* 编辑框 */
			editText = new AdjustableSizeEditText(this);
			editText.setWidth(width + 8);
			editText.setHeight(height + 8);

			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			editText.init();
			keyPrefix = TextUtils.isEmpty(myEditManager.getFieldContent(fieldHandle))?"":myEditManager.getFieldContent(fieldHandle);
			if (!TextUtils.isEmpty(keyPrefix)) {
				editText.setText(keyPrefix);
			}

			if (Build.VERSION.SDK_INT >= 11) {
				editText.setX(editView_x0 - 4);
				editText.setY(editView_y0 - 4);
				editText.setTag(fieldHandle);
				
				overlayContainer.addView(editText);
				editText.setVisibility(View.VISIBLE);

				editText.requestFocus();
				if (editText.getVisibility() == View.VISIBLE) {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this.getCurrentFocus(),
							InputMethodManager.SHOW_FORCED);
				}
			}
			break;
		case 4:
			/* 下拉框 */
			final String[] content = myEditManager.getDataNameArr(fieldHandle);

			combox = new MyCombox(this);
			combox.setWidth(width + 8);
			combox.setHeight(height + 8);
			combox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (height + 8) / 2);
			combox.setTag(content.length);
			combox.init(context,content);

			if (Build.VERSION.SDK_INT >= 11) {
				combox.setX(editView_x0 - 4);
				combox.setY(editView_y0 - 4);
				overlayContainer.addView(combox);

			}

			combox.setListViewOnClickListener(new MyCombox.ListViewItemClickListener() {

				@Override
				public void onItemClick(int postion) {
					myEditManager.setFieldEditContent(fieldHandle, content[postion],insertPageNo);
					myEditManager.refreshDocument();
				}
			});
			break;
		default:
			break;
		}
	}
	
	public boolean doFormField(float view_x, float view_y) {
		PDFEditManager myEditManager = null;
		if(pdfEditManager == null){
			
		}
		myEditManager = new PDFEditManager(getIntent(), this,
				getController());
		lockScreen();
		MuPdfDocument document = (MuPdfDocument) ((DecodeServiceBase) getController()
				.getDecodeService()).document;
		MuPdfPage page = (MuPdfPage) document.getPage(insertPageNo);
		int actHeight = page.getHeight();

		boolean bChooseField = false;
		long fieldHandle = myEditManager.getFieldInRect(insertPageNo, view_x,
				actHeight - view_y);
		if (fieldHandle != -1) {//表单域
			bChooseField = true;
			// 域类型
			float[] rectF = myEditManager.getFieldRect(fieldHandle);
			
			openFormField(myEditManager,actHeight,rectF,fieldHandle);
		}

		return bChooseField;
	}
	
	
	/**
	 * 将编辑框中修改过的文字写入表单域，并移除编辑框与下拉框
	 */
	public void doAddTextToPDFAndRemoveView() {
		if (editText != null && editText.getVisibility() == View.VISIBLE) {
			String insert_text = editText.getText().toString();
			PDFEditManager myEditManager = null;
			
			if (!insert_text.equals(keyPrefix)) {
			
				myEditManager = new PDFEditManager(getIntent(), this,
									getController());
				myEditManager.setFieldEditContent((Long)editText.getTag(),insert_text,insertPageNo);
			}
			
			{
				overlayContainer.removeView(editText);
				editText = null;
			}
		}

		if (combox != null && combox.getVisibility() == View.VISIBLE) {

			overlayContainer.removeView(combox);
			combox = null;
		}
	}
	
	/**
	 * 删除指定的图片文件
	 * 
	 * @param file_arr
	 *            图片文件集合
	 */
	protected void deletePhotos(File[] file_arr) {
		if (file_arr != null && file_arr.length > 0) {
			for (int i = 0; i < file_arr.length; i++) {
				file_arr[i].delete();
			}
		}
	}
}
