package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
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
import com.almetix.iapppdf.ui.viewer.views.AdjustableSizeEditText;
import com.almetix.iapppdf.ui.viewer.views.AreaView;
import com.almetix.iapppdf.ui.viewer.views.MyCombox;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.pdfservice.SignaturePosition;
import com.almetix.signature.commen.FileUtils;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
	
	// 密度系数
	public static float densityCoefficient ;
	
	// 是否使用e笔签名逻辑
	public boolean isVectorSign = false;
	
	// handler
	static ViewerHandler handler;
	// 页面浏览模式
    public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
    // 
    public static String userName = "admin";
    // 经过转换的pdf页面的实际尺寸，因为在做手写或者印章后会做一个坐标转换，这时候是需要知道经过转换后的pdf页面的实际尺寸的
	public static float actWidth = 0,actHeight = 0;
	
	// PDF文档旋转的角度
	public static int rotate = 0;
			
	public static float imagezoom = 0;
	
	// 批注
	private AreaView areaView;
	// pdf文件操作类
	public PDFEditManager pdfEditManager;
	
	public long currAnnotation;
	// 删除批注按钮
	private Button deleteButton;
	// 手动调整文字大小
	private AdjustableSizeEditText editText;
	// 调整文字的颜色
	private MyCombox combox;
	// 弹出布局
	private RelativeLayout containerLayout;
	// 布局填充
	private LayoutInflater inflater;
	
	private String keyPrefix = "";
	// ActivityHandler
	ActivityHandler messageHandler = new ActivityHandler(this);
	
	public int insertPageNo;
	
	private ViewGroup overlayContainer;
	
	private Context context;
	
	private String bdeSignImagePath;
	
	public float screenHeight;
	
	// 当前视图
	public IView view;
	
	public boolean isSupportEbenT7Mode = false;
	
	private boolean isDrawing = false;
	
	private boolean readOnly = false;
	
	MyRectView firstRectView =null;
	
	/**
	 * 显示批注选中框，可拖动移动批注
	 * @param pdfEditManager
	 * @param insertPageNoGraphics
	 * @param rectFloat
	 * @param isCanMove
	 */
	private  void showDraggableNote(PDFEditManager pdfEditManager, final int insertPageNoGraphics, float[] rectFloat, final boolean isCanMove) {
		final float widthNote = rectFloat[2] - rectFloat[0];
		final float heightNote = rectFloat[3] - rectFloat[1];
		final float[] resultRect = getScreenRectByDocumentRect(insertPageNoGraphics, rectFloat);

		final float x0 = resultRect[0];
		final float y0 = resultRect[1];
		final float x1 = resultRect[2];
		final float y1 = resultRect[3];

		firstRectView = new MyRectView(IAppPDFActivity.this, x0, y0, x1, y1, true, ((GLView)view).getWidth(), ((GLView)view).getHeight());
		overlayContainer.addView(firstRectView);
		overlayContainer.addView(containerLayout);
		containerLayout.setVisibility(View.VISIBLE);
		
		// 删除按钮
		float buttonX;
		float buttonY;
		if(x1  - 64 < 0)
			buttonX = 2;
		else if(x1 > view.getWidth())
			buttonX = view.getWidth()-64;
		else
			buttonX = x1 - 64;
		
		if(y0 - 144 < 0)
			buttonY = y1 - 96 +10;
		else
			buttonY = y0 - 144;

		showEditPanel(false,buttonX, buttonY);

		firstRectView.setClickable(true);
		 
		deleteButton.bringToFront();

		// 对rectview添加触摸事件
		View.OnTouchListener onDragTouchListener = new View.OnTouchListener(){
			// 手指按下的点
			private int downX;
			private int downY ;
			// 手指上一次所在的点
			private int lastX, lastY;
			// 手指离开的点
			private int upX;
			private int upY = 0;
			int top = 0, bottom=0, left=0, right=0;
			// 是否是真正的拖动
			boolean isDragged = false;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                   //获取手指第一次接触屏幕
                   lastX = (int) event.getRawX();
                   lastY = (int) event.getRawY();
                   Log.d("rect" , "lastX : " + lastX +  ", lastY : " + lastY );
                   downX =lastX;
                   downY = lastY;
                   break;
                   
                case MotionEvent.ACTION_MOVE:
                	if(isCanMove){
	                    //手指在屏幕上移动，改变布局的位置
	                    int dx = (int) event.getRawX() - lastX;
	                    int dy = (int) event.getRawY() - lastY;
	                    //设置移动后的边界
	                    top = v.getTop() + dy;
	                    bottom = v.getBottom() + dy;
	                    left = v.getLeft() + dx;
	                    right = v.getRight() + dx;
	                    
	                    //调用layout方法来重新放置它的位置
	                    v.layout(left, top, right, bottom);
	                    
	                    lastX = (int) event.getRawX();
	                    lastY = (int) event.getRawY();
                	}
                    break;
                case MotionEvent.ACTION_UP:
                    //限制批注内容不能超出所在页的边界
                    //获取到手指处的横坐标和纵坐标
                    upX = (int)event.getRawX();
                    upY = (int) event.getRawY();
                    Log.d("rect" , "lastX1 : " + upX +  ", lastY1 : " + upY );
                    
                    // 移动的大于3px才调用
                    float d = (float) Math.sqrt(Math.abs(upX - downX)*Math.abs(upX-downX) + Math.abs(upY-downY)*Math.abs(upY-downY));
                    isDragged = d >= 3 ? true:false;
                    Log.d("rect" , "d : " + d );
                    
                    firstRectView.setVisibility(View.GONE);
                    hideEditPanel();
                    if(isCanMove){
	                    
						float[] updateXY = getInsertXY(lastX + x0 - downX, lastY + y0 - downY,true,insertPageNoGraphics); 
	                    
						if (insertPageNo == insertPageNoGraphics) { // 所在页
							if (isDragged) {

								// 防止坐标出界
								if (updateXY[0] <= 0) {
									updateXY[0] = 0;
								} else if ((updateXY[0] + widthNote) > actWidth) {
									updateXY[0] = actWidth - widthNote;
								}

								if (updateXY[1] <= 0) {
									updateXY[1] = 0;
								} else if (updateXY[1] + heightNote > actHeight) {
									updateXY[1] = actHeight - heightNote;
								}
								
								pdfEditManager.updateSignatureRect(currAnnotation, insertPageNoGraphics, updateXY[0],updateXY[1]);
	
								// 重新置为false
								isDragged = false;
							}
						} else {
							Toast.makeText(IAppPDFActivity.this,"批注只能在它所在页内移动！",Toast.LENGTH_SHORT).show();
						}
                    }
                   overlayContainer.removeView(containerLayout);
                   overlayContainer.removeView(firstRectView);
                   break;
             }
             return false;
           }
		};
		
		firstRectView.setOnTouchListener(onDragTouchListener);
	}
	
	/** 设置批注部分为只读 : isOnlyRead = true 批注部分为只读,false 没有为只读(默认状态) 
	 * @param subType 	   "" : 全部权限
	 * 					 Text : 设置意见的属性为只读
	 * 					Sound : 设置语言意见属性为只读
	 * 					Sign  : 设置手写签章为只读
	 * 					Stamp : 设置印章属性为只读
	 * authorId : 	 "": 全部权限
	 * */
	private synchronized void applyAnnotationsOnlyRead(boolean isOnlyRead, String authorId, String subType){
		MuPdfDocument muPdfDocument = (MuPdfDocument)((DecodeServiceBase)getController().getDecodeService()).document;
		int pageCount = getController().getDocumentModel().getPageCount();
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		
		for (int m = 0; m < pageCount; m++) {
			long pageHandle = pdfEditManager.getPageHandle(m);
			
			long [] annotHandles;
			if (authorId.equals("")) {
				if(subType.equals("")){
					annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
				}else{
					annotHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, subType);
				}
			}
			else {
				annotHandles = MuPdfDocument.getAnnotations(pageHandle, authorId);
			}
			
			Log.v("tbz", "setAnnotationsOnlyRead annotHandles length:"+annotHandles.length);
			for (int i = 0; i < annotHandles.length; i++) {
				long annoHandle = annotHandles[i];

				int flag = MuPdfDocument.getAnnotFlag(annoHandle);
				
				if (isOnlyRead) {
					//设置批注标志位 (1 << 7)
					if((flag & (1 << 7))==0){
						Log.d("tbz", "flag = " + flag);
						Log.d("tbz", "flag1 = " + ( flag | (1 << 7)));
						MuPdfDocument.setAnnotFlag(annoHandle, flag | (1 << 7));
						MuPdfDocument.updatePage(muPdfDocument.getDocumentHandle(), m);
	
					}
				}else{
					//清除批注标志位 (1 << 7)
					if((flag & (1 << 7))==(1 << 7)){
						MuPdfDocument.setAnnotFlag(annoHandle, flag ^ (1 << 7));
						MuPdfDocument.updatePage(muPdfDocument.getDocumentHandle(), m);
					}
				}
			}
		}
	}
	
	/** 设置文档中所有批注为只能查看,不能编辑(默认状态为false,能查看,编辑) */
	public void setAllAnnotationsOnlyRead(boolean isOnlyRead){
		applyAnnotationsOnlyRead(isOnlyRead, "", "");
	}
	
	/** 设置 :authorId 指定的用户的批注为只能查看,不能编辑(默认状态为false,能查看,编辑) */
	public void setAnnotationsOnlyRead(boolean isOnlyRead, String authorId){
		applyAnnotationsOnlyRead(isOnlyRead, authorId, "");
	}
	
	/** 设置 :subType 指定类型是否为只能查看,不能编辑(默认状态为false,能查看,编辑) 
	 * @param annotType : 批注类型
	 * 			    1 : 印章
	 * 				2 : 文字
	 * 				3 : 手写签批
	 * 				4 : 语音 */
	public void setAnnotationsOnlyRead(boolean isOnlyRead, int annotType){
		String subType = "";
		switch(annotType){
		case 1:
			subType = "Stamp";
			break;
		case 2:
			subType = "Text";
			break;
		case 3:
			subType = "Sign";
			break;
		case 4:
			subType = "Sound";
			break;
		}
		applyAnnotationsOnlyRead(isOnlyRead, "", subType);
	}
	
	
	/**添加手写批注
     * 
     */
    public void openAreaHandwrite(Context context) {
    	//在areaView之前存在,移除
    	if (areaView != null) {
    		overlayContainer.removeView(areaView);
    	}
    	int view_height = (int)view.getHeight();
		int view_width = (int)view.getWidth();
		
		if (pageViewMode == PageViewMode.VSCROLL  && getPageCount() == 1) {
			DocumentModel dm = getController().getDocumentModel();
			Page cur = dm.getCurrentPageObject();
			ViewState vs = ViewState.get(getController().getDocumentController());
			RectF bound = vs.getBounds(cur);
			if (bound.height() < screenHeight) {
				view_height = (int)bound.height();
			}
		}
	  areaView = new AreaView(context, view.getView(), view_width, view_height);
	  overlayContainer.addView(areaView);
    }
    
    /**
     * 保存区域手写内容到文档
     * @param areaWriteView
     * @param needAddSignature
     * @param isShowEdit
     * @param editText 
     */
    private void saveAreaHandwrite(PDFHandWriteView areaWriteView, boolean needAddSignature, boolean isShowEdit, EditText editText) {
    	if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
    	}else {
    		RectF area_rectF = areaView.getFloatFrameRect();
    		RectF write_rectF = areaWriteView.getAdjustiveCoordinatesRect(1);
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			
			updateCurrentPageMetrics();
			float[] insertXY = getInsertXY(area_rectF.left-4,area_rectF.top-4,true,0);
			float scale = actWidth/view.getWidth();
			
			float area_rect_width = area_rectF.width() * scale;
			float area_rect_height = area_rectF.height() * scale;
			
			Log.d("tbz", "doSaveAreaHandwrite insertXY = " + insertXY[0] + ", " +insertXY[1]);
			
			//判断是否采用矢量签名 1.需要支持e笔 2.笔型为0 3. 不是批注
			boolean isSaveByVector = true;
			if (needAddSignature) 
				isSaveByVector = false;
			if (isShowEdit) 
				isSaveByVector = false;
			if (areaWriteView.getPenType() != 0) 
				isSaveByVector = false;
			if(!isVectorSign && !isSupportEbenT7Mode)
				isSaveByVector = false;
				
			if(isSaveByVector){
				Log.d("tbz", "doSaveAreaHandwrite isSaveByVector");
				Log.d("tbz", "doSaveAreaHandwrite rotate = " + rotate);
				//缩放比
				float nWidth = write_rectF.width() * scale;
				float nHeight = write_rectF.height() * scale;
				
				float wRatio = nWidth/area_rect_width;
				float hRatio = nHeight/area_rect_height;
				
				
				//去掉多余的空白区域
				String vertor_info = areaWriteView.getVertorInfo((int)view.getWidth(), densityCoefficient, imagezoom, actWidth, write_rectF.left,write_rectF.bottom,0,0,Math.max(wRatio,hRatio),0);  
				pdfEditManager.insertVectorByPos(vertor_info, insertPageNo, insertXY[0], insertXY[1], area_rect_width/imagezoom, area_rect_height/imagezoom,userName,"");
				pdfEditManager.refreshPage(insertPageNo);
			} else {
			
				String path = FileUtils.getPdfWriteImagePath();
				//保存临时
				boolean save_flag = false;
				Bitmap bitmap = areaWriteView.exportToBitmapArea(write_rectF);
				if (isShowEdit && editText !=null) {
					Bitmap textBitmap = BitmapUtil.getTextBitmap(editText);
					//保存的图片加入水印
					Bitmap handwriteBitmap = BitmapUtil.addWaterMark(bitmap);
					Bitmap new_bitmap = BitmapUtil.groupBitmap(handwriteBitmap, textBitmap);
					save_flag = FileUtils.saveImage(new_bitmap, path, Bitmap.CompressFormat.JPEG, null);
					BitmapUtil.recycle(new_bitmap);
					editText.setText("");
				}else {
					save_flag = FileUtils.saveImage(bitmap, path, Bitmap.CompressFormat.JPEG, null);
				}
				
				// 保存到图片后，插入到pdf - {insertPageNo:当前选中页 初始面为0}
				if(save_flag){
					if (needAddSignature)
						pdfEditManager.insertImageToSignature(path, insertPageNo, insertXY[0],insertXY[1], area_rect_width/imagezoom,area_rect_height/imagezoom,userName);
					else 
						pdfEditManager.insertImageByPos(path, insertPageNo, insertXY[0],insertXY[1], area_rect_width/imagezoom,area_rect_height/imagezoom,userName);
				}
			}
			areaWriteView.doClearHandwriteInfo();
		}
    }
    
    /**
     * 关闭手写
     */
    public void closeAreaHandwrite() {
		if (areaView != null) {
			overlayContainer.removeView(areaView);
		}
    }
    
    /**
     * 添加手写批注
     * @param areaWriteView
     * @param editText
     */
    public void closeAreaHandwrite(PDFHandWriteView areaWriteView, boolean needAddSignature,EditText editText) {
		if (areaView != null) {
			if (!areaWriteView.isEmpty() && editText != null && editText.getText().length() != 0) {
				saveAreaHandwrite(areaWriteView, needAddSignature, true,editText);
			}
			overlayContainer.removeView(areaView);
		}
    }
    /**
     * 关闭手写，判断了是否有签名
     * 
     * @param areaWriteView
     */
	public void closeAreaHandwrite(PDFHandWriteView areaWriteView,boolean needAddSignature) {
		if (areaView != null) {
			if (!areaWriteView.isEmpty()) {
				saveAreaHandwrite(areaWriteView, needAddSignature, false,null);
			}
			overlayContainer.removeView(areaView);
		}
    }
		/**
		 * 判断文档中是否有指定的域
		 * 
		 * @param fieldName
		 * @return
		 */
		public boolean hasFieldInDocument(String fieldName) {
			if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
			boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
			return existFiled;
		}
    
    
    /**
	 * 存指定签章被签域中
	 * @param bitmap
	 * @param fieldName
	 */
	public void doSaveImageSignByHandle(Bitmap bitmap,String fieldName) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			pdfEditManager.setActWAndH();
			
			long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
			boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
			if (existFiled) {
				String path = FileUtils.getPdfWriteImagePath();
				FileUtils.saveImage(bitmap, path, Bitmap.CompressFormat.JPEG, null);
				pdfEditManager.insertImageInField(path, fieldName,false);
			}
		}
	}
	
	
	/**
	 * 保存签章到域中
	 * 
	 * @param pdfWriteView
	 * @param fieldName
	 */
	private void saveSignatureToField(PDFHandWriteView pdfWriteView, String fieldName) {
		// 插入图片到域
		String path = FileUtils.getPdfWriteImagePath();
		if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
			pdfEditManager.insertImageInField(path, fieldName,false);
		}
	}
	
	private void saveVectorToField(PDFHandWriteView pdfWriteView,
			long fieldHandle, String fieldName) {
		float[] filed_rect = pdfEditManager.getFieldRect(fieldHandle);
		//域的宽度
		float filed_rect_width = filed_rect[2] - filed_rect[0];
		//域的高度
		float filed_rect_height = filed_rect[3] - filed_rect[1];

		RectF rectF = pdfWriteView.getAdjustiveCoordinatesRect(1);
		float wRatio = rectF.width()* IAppPDFActivity.actWidth/view.getWidth() / filed_rect_width ;
		float hRatio = rectF.height() * IAppPDFActivity.actHeight/view.getHeight() / filed_rect_height;
		
		String vertor_info = pdfWriteView.getVertorInfo((int)view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), IAppPDFActivity.actWidth, rectF.left,rectF.bottom,0,0,Math.max(wRatio,hRatio),0);
		pdfEditManager.insertVector(fieldName, vertor_info);
		pdfEditManager.refreshDocument();
	}
	/**
	 * 保存签章到域中并判断是否支持e笔签名
	 * 
	 * @param pdfWriteView
	 * @param fieldName
	 */
	public void doSaveSignByFieldName(PDFHandWriteView pdfWriteView, String fieldName) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				}
				pdfEditManager.setActWAndH();
				
				long fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
				boolean existFiled = pdfEditManager.existFieldInDocument(fieldHandle);
				// 如果文档中存在指定名称的域
				if (existFiled) {
					if ((isSupportEbenT7Mode || isVectorSign) && pdfWriteView.getPenType() == 0) {
						saveVectorToField(pdfWriteView, fieldHandle, fieldName);
					}else {
						saveSignatureToField(pdfWriteView, fieldName);
					}
				}
			}
		}
	}
	
	
	public void doSaveSignByFieldNameInPage(final PDFHandWriteView pdfWriteView, final String fieldName, final int pageNo) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				if (pdfEditManager == null) {
					pdfEditManager = new PDFEditManager(getIntent(), this, getController());
				}
				pdfEditManager.setActWAndH();
				long pageHandle = pdfEditManager.getPageHandle(pageNo-1);
				long fieldHandle = MuPdfDocument.hasField(pageHandle,fieldName);
				
				// 如果文档中存在指定名称的域
				if (fieldHandle == 0) {
					fieldHandle = pdfEditManager.hasFieldInDocument(fieldName);
					if ((isSupportEbenT7Mode || isVectorSign) && pdfWriteView.getPenType() == 0) {
						saveVectorToFieldInPage(pdfWriteView, fieldHandle, fieldName, pageNo);
					}else {
						saveImageToFieldInPage(pdfWriteView, fieldName, pageNo);
					}
				} else{
					Log.d("tbz", "no field in page");
				}
			}
		}
	}
	
	
	/**
	 * 插入图片保存到指定页
	 * @param pdfWriteView
	 * @param fieldName
	 * @param pageNo
	 */
	private void saveImageToFieldInPage(final PDFHandWriteView pdfWriteView,
			final String fieldName, final int pageNo) {
		String path = FileUtils.getPdfWriteImagePath();
		if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
			pdfEditManager.insertImageByFieldInPage(path, fieldName,false, pageNo);
		}
	}
	

	private void saveVectorToFieldInPage(final PDFHandWriteView pdfWriteView,
			long fieldHandle, String fieldName, int pageNo) {
		float[] filed_rect = pdfEditManager.getFieldRect(fieldHandle);
		//域的宽度
		float filed_rect_width = filed_rect[2] - filed_rect[0];
		//域的高度
		float filed_rect_height = filed_rect[3] - filed_rect[1];

		RectF rectF = pdfWriteView.getAdjustiveCoordinatesRect(1);
		float wRatio = rectF.width()* IAppPDFActivity.actWidth/view.getWidth() / filed_rect_width ;
		float hRatio = rectF.height() * IAppPDFActivity.actHeight/view.getHeight() / filed_rect_height;
		
		String vertor_info = pdfWriteView.getVertorInfo((int)view.getWidth(), densityCoefficient, getController().getZoomModel().getZoom(), IAppPDFActivity.actWidth, rectF.left,rectF.bottom,0,0,Math.max(wRatio,hRatio),0);
		
		pdfEditManager.insertVectorInPage(fieldName, vertor_info, pageNo);
		pdfEditManager.refreshDocument();
	}
	/**
	 * 按指定位置插入签名图片
	 * @param pdfWriteView
	 * @param signaturePosition_list
	 * @param scale
	 */
	public void doSaveSignByPosition(PDFHandWriteView pdfWriteView, ArrayList<SignaturePosition> signaturePosition_list,float scale) {
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				//保存签名图片
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					}
					pdfEditManager.insertImageByPos(path, scale,signaturePosition_list);
					pdfEditManager.refreshDocument();
					
				}
			}
		}
	} 
	
	public void doSaveSignByText(PDFHandWriteView pdfWriteView,String text,float scale){
		doSaveSignByText(pdfWriteView, text, scale, 0);
	}
	
	public void doSaveSignByText(PDFHandWriteView pdfWriteView,String text,float scale,float offset){
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					insertSignatureInText(path,text,scale, offset);
				}
			}
		}
	}
	
	
	/**
	 * 
	 * @param pdfWriteView
	 * @param field_name
	 */
	public void doSaveSignByServer(PDFHandWriteView pdfWriteView,String field_name){
		if (readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else {
			if (!pdfWriteView.isEmpty()) {
				String path = FileUtils.getPdfWriteImagePath();
				//保存服务端签名图片
				if (FileUtils.savePdfWriteImage(pdfWriteView, path)) {
					if (pdfEditManager == null) {
						pdfEditManager = new PDFEditManager(getIntent(), this, getController());
					}
					pdfEditManager.insertImageInField(path,field_name,true);
				}
			}
		}
	}
	
	
}
