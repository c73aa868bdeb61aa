package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.common.settings.types.ToastPosition;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
	
	private static final String LOG_TAG = "IAppPDFActivity";
	
	private Toast toast;
	private Toast zoomToast;
	private RelativeLayout containerLayout;
	private LayoutInflater inflater;

	private RelativeLayout toolbarLayout;
	public IView view;
	private ViewGroup overlayContainer;
	private PDFHandWriteView handWriteView;
	public static String userName = "admin";
	public static String fileName;
	public static float actWidth = 0.0f;
	public static float actHeight = 0.0f;
	public PDFEditManager pdfEditManager;
	private String bdeSignImagePath;
	public long currAnnotation;
	public int insertPageNo;
	public static boolean isSound = false;
	public static boolean isFinger = false;
	public static boolean isAnnotation = false;
	public boolean isEbenT9 = false;
	private boolean viewerFlag = false;
	
	private Context context;
	
	ActivityHandler messageHandler = new ActivityHandler(this);
	
	public void zoomChanged(float zoom) {
		AppSettings app = AppSettings.current();
		if (app.getZoomToastPosition() != ToastPosition.Invisible && !isEbenT9) {
			String zoomText = String.format("%.2f", Float.valueOf(zoom)) + "x";
			if (zoomToast != null) {
				zoomToast.setText(zoomText);
			} else {
				zoomToast = Toast.makeText(this, zoomText, Toast.LENGTH_SHORT);
			}
			zoomToast.setGravity(app.getZoomToastPosition().position, 0, 0);
			zoomToast.show();
		}
	}
	
	protected void refreshDocument() {
  		pdfEditManager = new PDFEditManager(getIntent(),
  				IAppPDFActivity.this, getController());
  		pdfEditManager.refreshDocument();
  	}
	
	protected void refreshPage(int pageNo) {
  		pdfEditManager = new PDFEditManager(getIntent(),
  				IAppPDFActivity.this, getController());
  		pdfEditManager.refreshPage(pageNo);
  	}
	
	private boolean readOnly = false;
	
	public boolean saveDocument() {
		if(readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
			return false;
		}
		pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
		int result = pdfEditManager.saveDocument();
		Log.d("tbz","saveDocument result = " + result);
		if (result == 0) {
			Intent broadIntent = new Intent("com.almetix.iapppdf.broadcast.savepdf");
            broadIntent.putExtra("success", "TRUE");
            broadIntent.putExtra("userName", userName);
            broadIntent.putExtra("fileName", fileName);
            broadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(broadIntent);
			return true;
		}
		return false;
	}
	
	public int getPageCount() {
		return getController().getDocumentModel().getPageCount();
	}
	
	public int getCurrentPageNo() {
		return getController().getDocumentModel().getCurrentDocPageIndex();
	}
	
	MyRectView firstRectView = null;
	
	public void openTextAnnotation() {
		setAnnotOpeFalse();
		isAnnotation = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入注释的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void setAnnotOpeFalse() {
		isSound = false;
		isAnnotation = false;
		isFinger = false;
	}
	
	public void openSoundAnnotation() {
		setAnnotOpeFalse();
		isSound = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入语音批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openFingerAnnotation() {
		setAnnotOpeFalse();
		isFinger = true;
		if(!isEbenT9) {
			Toast.makeText(this, "请点击需要插入指纹批注的位置！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void hideEditPanel() {
		if (containerLayout.getVisibility() == View.VISIBLE) {
			containerLayout.setVisibility(View.INVISIBLE);
		}
	}
	private Button deleteButton;
	
	public float[] getScreenRectByDocumentRect(int insertPageNo, float[] rect) {
		Log.d("tbz", "getScreenRectByDocumentRect rect : " + rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3]);
		float[] result = new float[4];
		if (pdfEditManager == null) {
	  		pdfEditManager = new PDFEditManager(getIntent(),
	  				IAppPDFActivity.this, getController());
	  	}
	  	RectF bound = pdfEditManager.getPageBounds(insertPageNo);
	  	actWidth = bound.width();
	  	actHeight = bound.height();
		float imagezoom = ((GLView)view).getBase().getZoomModel().getZoom();
	  	Page page = getController().getDocumentModel().getPageByDocIndex(insertPageNo);
	  	
	    if (page == null) {
			result[0] = -1;
			result[1] = -1;
			result[2] = -1;
			result[3] = -1;
		}else{
			RectF rectF = page.getBounds(imagezoom); 
			float t = rectF.top;
			float b = rectF.bottom;
			float l = rectF.left;
			float r = rectF.right;
			if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
				result[0] = (float) (rect[0] * (b - t) / actHeight - ((GLView)view).getScrollX());
			} else {
				if(((GLView)view).getScrollX() == 0) {
					result[0] = (float) (rect[0] * (b - t) / actHeight + Math.max(getHorizontalMargin(), 0.0f) - ((GLView)view).getScrollX());
				} else {
					result[0] = (float) (rect[0] * (b - t) / actHeight - (view.getView().getScrollX() - l));
				}
			}
			
			result[1] = (float) (rect[1] * (b - t) / actHeight - ((GLView)view).getScrollY() + t);
			result[2] = (float) ((rect[2] - rect[0]) * (b - t) / actHeight + result[0]);
			result[3] = (float) ((rect[3] - rect[1]) * (b - t) / actHeight + result[1]);
			Log.d("rect","result : " + result[0] + "," + result[1] + "," + result[2] + "," + result[3]);
		}
        
        return result;
	}
	
	public String cutVertorInfo(String oldVertorInfo, float x0, float y0, float x1, float y1) {
		String tmp = oldVertorInfo;
		String newVertor = "";
		String[] inputQ = tmp.split("Q \n");
		
		for(int i = 0; i < inputQ.length; i++) {
			String[] line = inputQ[i].split("\n");
			boolean delAnnot = false;
			for(int j = 0; j < line.length; j++) {
				if(!TextUtils.isEmpty(line[j])) {
					if(line[j].indexOf(" m") > 0) {
						double xx = Double.parseDouble(line[j].split(" ")[0]);
						double yy = Double.parseDouble(line[j].split(" ")[1]);
						Log.d("iAppPDF.so","xx = " + xx + ", yy = " + yy);
						if((x0 >= xx && xx >= x1 && y0 >= yy && yy >= y1) ||
								(x0 <= xx && xx <= x1 && y0 <= yy && yy <= y1) ||
								(x0 >= xx && xx >= x1 && y0 <= yy && yy <= y1) ||
								(x0 <= xx && xx <= x1 && y0 >= yy && yy >= y1)) {
							delAnnot = true;
							break;
						}
					}
				}
				if(j == line.length - 1 && !delAnnot) {
					newVertor += inputQ[i] + "Q \n";
				}
			}
		}
		return newVertor;
	}
	
	public void doDeletePostilByErase(final float erase_top,final float erase_bottom,final float erase_left,final float erase_right) {
		ClearVectorThread clearVectorThread = new ClearVectorThread(erase_top,erase_bottom,erase_left,erase_right);
		showVectorDialog();
		Thread vectorCleanThread = new Thread(clearVectorThread);
		vectorCleanThread.start();
	}
	
	public ArrayList<String> getVectorData(String authorId) {
		MuPdfDocument mupdf = (MuPdfDocument) ((DecodeServiceBase)getController().getDecodeService()).document;
		int pagecount = mupdf.getPageCount();
		ArrayList<String> infoList = new ArrayList<String>();
		if( pdfEditManager == null ) {
  			pdfEditManager = new PDFEditManager(getIntent()
  					, IAppPDFActivity.this, getController());
  		}
		for(int i = 0; i < pagecount; i++) {
			long pageHandle = pdfEditManager.getPageHandle(i);
			long[] annoHandles;
			if(authorId.equals("")) {
				annoHandles = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "Sign");
			} else {
				annoHandles = MuPdfDocument.getAnnotations(pageHandle, authorId);
			}
			Log.v("IAppPDFActivity", "getVectorData::length = " + annoHandles.length);
			for(int j = 0; j < annoHandles.length; j++) {
				String annotSubType = MuPdfDocument.getAnnotSubType(annoHandles[j]);
				Log.v("IAppPDFActivity", "getVectorData::annotSubType = " + annotSubType);
				if (annotSubType.equals("Sign") || annotSubType.equals("Stamp")) {
					String vector_data = MuPdfDocument.getAnnotVerctorData(annoHandles[j]);
					Log.v("IAppPDFActivity", "getVectorData::vector_data = " + vector_data);
					if(!TextUtils.isEmpty(vector_data)) {
						Log.d("Kevin","getAnnotType : " + MuPdfDocument.getAnnotType(annoHandles[j]));
						String pageNo_annot = String.valueOf(i + 1);
						float[] annotRect = MuPdfDocument.getAnnotRectToUser(pageHandle, annoHandles[j]);
						//format: authorId;pageNo;x;y;width;height;vector_data
						infoList.add( authorId + ";" +  pageNo_annot + ";" + String.valueOf(annotRect[0]) + ";" + String.valueOf(annotRect[1]) + ";" + String.valueOf(annotRect[2] - annotRect[0]) + ";" + String.valueOf(annotRect[3] - annotRect[1]) + ";" + vector_data);
					}
				}
			}
		}
		return infoList;
	}
	
	public long getAnnotHandleByRect(float top, float bottom, float left, float right) {
		if(pdfEditManager == null) {
	    	pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
	    }
		//把传入的区域转化为pdf坐标
		float[] rect1 = null;
	    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
	    	rect1 = getInsertXY(left, top, true, 0);
	    } else {
	    	rect1 = getInsertXYForSinglePage(left, top, true, 0);
	    }
	    if(rect1[0] == -1.0f) {
	    	return -1;
	    }
	    if(pdfEditManager != null) {
			float width = (right - left) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			float height = (bottom - top) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			
	    	currAnnotation = pdfEditManager.getAnnotHandleByRect(insertPageNo, rect1[1], rect1[1] + height, rect1[0], rect1[0] + width);
	    }
		return currAnnotation;
	}
	
	public long[] getAnnotHandleListByRect(float top, float bottom, float left, float right) {
		if(pdfEditManager == null) {
	    	pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
	    }
		//把传入的区域转化为pdf坐标
		float[] rect1 = null;
	    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
	    	rect1 = getInsertXY(left, top, true, 0);
	    } else {
	    	rect1 = getInsertXYForSinglePage(left, top, true, 0);
	    }
	    if(rect1[0] == -1.0f) {
	    	return null;
	    }
	    long annotHandleList[] = null;
	    if(pdfEditManager != null) {
			float width = (right - left) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			float height = (bottom - top) * actWidth / view.getView().getWidth() / getController().getZoomModel().getZoom();
			annotHandleList = pdfEditManager.getAnnotHandleListByRect(insertPageNo, rect1[1], rect1[1] + height, rect1[0], rect1[0] + width);
	    }
		return annotHandleList;
	}
	
	private void showDraggableAnnot(final PDFEditManager pdfEditManager, final int insertPageNoText, float[] rect) {
		
		final float widthNote = rect[2] - rect[0];
		final float heightNote = rect[3] - rect[1];
		float[] rectFloat = null;
		rectFloat = getScreenRectByDocumentRect(insertPageNoText, rect);
		float x0, y0;
		if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			if(rectFloat[0] - 5 >= 0) {
				x0 = rectFloat[0] - 5;
			} else {
				x0 = 0;
			}
		} else {
			if(rectFloat[0] - 5 - getHorizontalMargin() >= 0) {
				x0 = rectFloat[0] - 5 - getHorizontalMargin();
			} else {
				x0 = 0;
			}
		}
		if(rectFloat[1] - 5 >= 0) {
			y0 = rectFloat[1] - 5;
		} else {
			y0 = 0;
		}
		float x1 = rectFloat[2] + 5;
		float y1 = rectFloat[3] + 5;
		dragRect = new MyRectView(IAppPDFActivity.this,x0,y0,x1,y1,false,((GLView)view).getWidth(),((GLView)view).getHeight());
		overlayContainer.addView(dragRect);
		overlayContainer.addView(containerLayout);
		containerLayout.setVisibility(View.VISIBLE);
		final float originX, originY;
		final float buttonX, buttonY;
		if(x1 - 64 < 0) {
			buttonX = 2;
		} else if(x1 > view.getWidth()) {
			buttonX = view.getWidth() - 64;
		} else {
			buttonX = x1 - 64;
		}
		if(y0 - 144 < 0) {
			buttonY = y1 - 96 + 10;
		}else {
			buttonY = y0 - 144;
		}
		showEditPanel(false, buttonX, buttonY);
		dragRect.setClickable(true);
		deleteButton.bringToFront();
		originX = x0;
		originY = y0;
		View.OnTouchListener onFrameTouchListener = new View.OnTouchListener() {
			private int startX;
			private int startY;
			private int lastX;
			private int lastY = 0;
			int viewTop = 0, viewBottom = 0, viewLeft = 0,viewRight = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = lastX = (int) event.getRawX();
					startY = lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int nowX = (int) event.getRawX();
					int nowY = (int) event.getRawY();
					int movedX = nowX - lastX;
					int movedY = nowY - lastY;
					viewTop = v.getTop() + movedY;
					viewBottom = v.getBottom() + movedY;
					viewLeft = v.getLeft() + movedX;
					viewRight = v.getRight() + movedX;
					v.layout(viewLeft,viewTop,viewRight,viewBottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					overlayContainer.removeView(dragRect);
					overlayContainer.removeView(containerLayout);
					hideEditPanel();
					float[] rect = getInsertXY(lastX + originX - startX, lastY + originY - startY, true, insertPageNoText);
					if(insertPageNo == insertPageNoText) {
						if(rect[0] <= 0) {
							rect[0] = 0;
						} else if(rect[0] + widthNote > actWidth){
							rect[0] = actWidth - widthNote;
						}
						if(rect[1] <= 0) {
							rect[1] = 0;
						} else if(rect[1] + heightNote > actHeight){
							rect[1] = actHeight - heightNote;
						}
						pdfEditManager.updateAnnotRect(currAnnotation, insertPageNoText, rect[0], rect[1]);
					} else {
						Toast.makeText(IAppPDFActivity.this, "批注只能在它所在页内移动！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				return false;
			}
		};
		dragRect.setOnTouchListener(onFrameTouchListener);
	}
	
	@SuppressLint("NewApi")
	private void showEditPanel(boolean isTextNote, float x, float y) {
		if (!isTextNote) {
			containerLayout.setVisibility(View.VISIBLE);
			containerLayout.setX(x);
			containerLayout.setY(y);
		}
	}
	
	public MyRectView rectView;
	MyRectView dragRect = null;
	public void showAnnotRect(Annotation annot) {
		removeAnnotRect();
		float[] rectFloat = null;
		float[] rect = MuPdfDocument.getAnnotRect(annot.getAnnotHandle());
		rectFloat = getScreenRectByDocumentRect(Integer.valueOf(annot.getPageNo()) - 1, rect);
		float x0 = rectFloat[0],y0 = rectFloat[1],x1 = rectFloat[2],y1 = rectFloat[3];
		String annotSubType = MuPdfDocument.getAnnotSubType(annot.getAnnotHandle());
		if(annotSubType.equals("Text") || annotSubType.equals("Sound")) {
			if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
				if(rectFloat[0] - 5 >= 0) {
					x0 = rectFloat[0] - 5;
				} else {
					x0 = 0;
				}
			} else {
				if(rectFloat[0] - 5 - getHorizontalMargin() >= 0) {
					x0 = rectFloat[0] - 5 - getHorizontalMargin();
				} else {
					x0 = 0;
				}
			}
			
			if(rectFloat[1] - 5 >= 0) {
				y0 = rectFloat[1] - 5;
			} else {
				y0 = 0;
			}
			
			x1 = rectFloat[2] + 5;
			y1 = rectFloat[3] + 5;
		}
		rectView = new MyRectView(IAppPDFActivity.this,x0,y0,x1,y1,false,((GLView)view).getWidth(),((GLView)view).getHeight());
		overlayContainer.addView(rectView);
	}
	
	public void removeAnnotRect() {
		if(rectView != null) {
			overlayContainer.removeView(rectView);
			rectView = null;
		}
	}

}
