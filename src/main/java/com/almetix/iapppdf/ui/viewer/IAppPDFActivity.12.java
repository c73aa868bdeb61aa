package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.PageViewMode;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
static ViewerHandler handler;
    /**
     * 盖章图片路径
     */
    public static String signaturePath = IAppPDFActivity.FILEDIR_PATH + "/tempsignatures/";
    /**
     * 用户名
     */
    public static String userName = "admin";
    public boolean isSupportEbenT7Mode = false;
    public static float actWidth = 0F;
    public static float actHeight = 0F;
    public static int rotate = 0;
    public static int delVertorFlag = 0;
    public static int progressBarStatus = 0;

    private PopupWindow popupWindow;
    private ImageView sealImageView;
    ActivityHandler messageHandler = new ActivityHandler(IAppPDFActivity.this);

    public PDFEditManager pdfEditManager;
    public int insertPageNo;
    public boolean isLocked = false;

    private static final String LOG_TAG = "IAppPDFActivity";


    /**
     * 签批控件
     */
    private PDFHandWriteView handWriteView;
    public IView view;

    protected String keySN;
    /**
     * 当前窗口上下文
     */
    private Context context;
    /**
     * 差异化用户删除回调
     */
    public DelDifUserListener delDifUserListener;

   

    public static float densityCoefficient;
    /**
     * 单页水平模式下，签批完成后要跳转的页偏移
     */
    public static int goToPageDirection = 0;

    public static int insertVertorFlag = 0;



    public interface DelDifUserListener{
        void onDel();
    }
    

    /**
     * 区分单页模式和连续模式
     */
    public  static PageViewMode pageViewMode = PageViewMode.VSCROLL;


    public class SignPosition {
        public float[] rect;
        public int pageno, height;
    }


   

    /**
     * 保存路径
     */
    public  String savePath;

    public  String field = signatureField2;

    private String bdeSignImagePath;

    public static int offset;

    public  SparseArray<ByteBufferBitmap> thumnails;
    public MyHorizontalScrollView thumnailView;
   
    private HorizontalScrollViewAdapter scrollViewAdapter;

    MyRectView rectView = null;

 

    /**
     * 清除批注图形
     */
    public class ClearVectorThread implements Runnable {
        private float eraseTop, eraseBottom, eraseLeft, eraseRight;

        public ClearVectorThread(float erase_top,float erase_bottom,float erase_left,float erase_right){
            eraseTop = erase_top;
            eraseBottom = erase_bottom;
            eraseLeft = erase_left;
            eraseRight = erase_right;
        }

        @Override
        public void run() {
            synchronized (this){
                float[] rect;
                long currAnnotaion;
                long[] currAnnotations = getAnnotHandleListByRect(eraseTop, eraseBottom,
                        eraseLeft,eraseRight);
                int count = 0;
                Log.d("Robin", "del_list currAnnotation : ");
                if(handWriteView != null){
                    handWriteView.lockView();
                }
                for (int i = 0, n = currAnnotations.length; i < n; i++) {
                    currAnnotaion = currAnnotations[i];

                    if (currAnnotaion != -1) {
                        delVertorFlag = 1;
                        String authorName = pdfEditManager.getAnnotAuthor(currAnnotaion);
                        // 只处理当前用户的批注
                        if (authorName.equals(IAppPDFActivity.userName)) {
                            String vector_data = pdfEditManager.getAnnotVerctorData(currAnnotaion);
                            if (!(TextUtils.isEmpty(vector_data))) {
                                rect = pdfEditManager.getAnnotRect(currAnnotaion);
                                Log.d("Robin", "del_list currAnnotation : " + currAnnotaion);
                                if (!(TextUtils.isEmpty(vector_data))) {
                                    Log.d("Robin", "del_list vector_data : " + vector_data.length());
                                    float[] point1,point2;
                                    if(!getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
                                        point1 = getInsertXY(eraseLeft, eraseBottom, true, 0);
                                        point2 = getInsertXY(eraseRight, eraseTop, true, 0);
                                    }
                                    else{
                                        point1 = getInsertXYForSinglePage(eraseLeft, eraseBottom, true, 0);
                                        point2 = getInsertXYForSinglePage(eraseRight, eraseTop, true, 0);

                                    }

                                    Log.d("iAppPDF.so", "point1 = " + point1[0] + ", " + point1[1] + ", point2 = " + point2[0] + ", " + point2[1]);

                                    if(rotate == 90) {
                                        vector_data = cutVertorInfo(vector_data, point2[1] - rect[1], point1[0] - rect[0], point1[1] - rect[1], point2[0] - rect[0]);
                                    }
                                    else if(rotate == 270){
                                        vector_data = cutVertorInfo(vector_data, rect[3] - point2[1], rect[2] - point1[0], rect[3] - point1[1], rect[2] - point2[0]);
                                    }
                                    else {
                                        vector_data = cutVertorInfo(vector_data, point1[0] - rect[0], rect[3] - point1[1], point2[0] - rect[0], rect[3] - point2[1]);
                                    }
                                    if (!TextUtils.isEmpty(vector_data)){
                                        if( progressBarStatus == 0) {
                                            pdfEditManager.updateVector("", vector_data, insertPageNo, currAnnotaion);
                                            count++;
                                        }
                                    }
                                    else{
                                        pdfEditManager.deleteOneSignature(currAnnotaion);
                                        count++;
                                    }
                                }


                            } else {

                                pdfEditManager.deleteOneSignature(currAnnotaion);
                                count++;
                            }
                        }

                    }
                }
                if(count != 0) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageNo", insertPageNo);
                    msg.setData(bundle);
                    msg.obj = handWriteView;
                    msg.what = 2001;
                    messageHandler.sendMessage(msg);
                }
                else if(currAnnotations.length != 0){
                    Message msg = new Message();
                    msg.what = 2004;
                    msg.obj = handWriteView;
                    messageHandler.sendMessage(msg);
                }
            }
        }

    }
    /**
     * 显示印章模式的弹框
     *
     * @param rely_view
     */
    private void showSealModePopup(View rely_view, RectF area_rectF) {
        if (popupWindow != null)
            popupWindow.dismiss();
        int padding = (int) (8 * densityCoefficient);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(2);
        gd.setStroke(2, Color.BLUE);
        gd.setColor(Color.WHITE);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(Color.BLACK);
        cancel.setTextSize(18);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setBackground(gd);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });


        TextView side = new TextView(context);
        side.setText("单侧多页");
        side.setTextColor(Color.BLACK);
        side.setTextSize(18);
        side.setPadding(padding, padding, padding, padding);
        side.setBackground(gd);
        side.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                savePerforationSealFromArea(area_rectF, true);
            }
        });

        TextView div = new TextView(context);
        div.setText("双侧对开");
        div.setTextColor(Color.BLACK);
        div.setTextSize(18);
        div.setPadding(padding, padding, padding, padding);
        div.setBackground(gd);
        div.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
                savePerforationSealFromArea(area_rectF, false);
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0);
        layout.addView(cancel);
        layout.addView(side);
        layout.addView(div);

        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(rely_view);

    }

    /**
     * 单侧多页/双侧对开盖章
     *
     * @param area_rectF
     * @param isSide
     */
    private void savePerforationSealFromArea(RectF area_rectF, boolean isSide) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        updateCurrentPageMetrics();
        float[] insertXY = getInsertXY(area_rectF.left - 4, area_rectF.top - 4, true, 0);
        sealImageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = sealImageView.getDrawingCache();
        if (bitmap != null) {
            if (isSide) {
                doSavePerforationSideSeal(bitmap, insertXY[1]);
            } else {
                doSavePerforationDivSeal(bitmap, insertXY[1]);
            }
        }
    }

    /**
     * 打开骑缝章定位
     *
     * @param sealBitmap
     */
    public void openLocatePerforationSignature(Bitmap sealBitmap) {
        showLocateSignatureWithBackground(sealBitmap, 2,  -1, false,calcLocateRect(0.0f,sealBitmap));
    }

    /**
     * 双侧对开骑缝章落地
     */
    public void doSavePerforationDivSeal(Bitmap sealBitmap,float y) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        int pageCount = getPageCount();

        if (pageCount >= 2) {

            // 分割图片
            List<ImagePiece> mItemBitmaps = ImageSplitter.split(
                    sealBitmap, 2, 1,
                    signaturePath + userName + "_");

            Bitmap leftBitmap = mItemBitmaps.get(0).getBitmap();
            Bitmap rightBitmap = mItemBitmaps.get(1).getBitmap();

            String leftPagePath = mItemBitmaps.get(0).getFilePath();
            String rightPagePath = mItemBitmaps.get(1).getFilePath();

            boolean isSave = new File(leftPagePath).exists() && new File(rightPagePath).exists();
            if (isSave) {
                // 添加骑缝章
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String cuAuthorDate = CommonMethodAndStringUtil
                        .formatDateTimeToPDF(sdf.format(new Date()));
                float step = ((GLView) view).getBase().getZoomModel().getZoom();

                for (int i = 0; i < pageCount; i ++){
                    // 获取到pdf坐标
                    RectF rectF = pdfEditManager.getPageBounds(i);
                    actWidth = rectF.width();
                    actHeight = rectF.height();
                    // 换算为pdf pt单位
                    float realWidth = actWidth / view.getWidth() / step;
                    float leftPage_bitmap_width = leftBitmap.getWidth() * realWidth;
                    float leftPage_bitmap_height = leftBitmap.getHeight() * realWidth;

                    float rightPage_bitmap_width = rightBitmap.getWidth() * realWidth;
                    float rightPage_bitmap_height = rightBitmap.getHeight() * realWidth;

                    // 左半部分贴在页面右边缘
                    float a = actWidth - leftPage_bitmap_width;

                    if (i == 0) {

                        pdfEditManager.insertImageByPosBat(
                                leftPagePath, i, a, y,
                                leftPage_bitmap_width, leftPage_bitmap_height,
                                userName, cuAuthorDate, null);

                    } else if (i == (pageCount - 1)) {

                        pdfEditManager.insertImageByPosBat(
                                rightPagePath, i, 0.0f, y,
                                rightPage_bitmap_width, rightPage_bitmap_height,
                                userName, cuAuthorDate, null);

                    } else {

                                    pdfEditManager.insertImageByPosBat(
                                            leftPagePath, i, a, y,
                                            leftPage_bitmap_width, leftPage_bitmap_height,
                                            userName, cuAuthorDate, null);
                                    pdfEditManager.insertImageByPosBat(
                                            rightPagePath, i, 0.0f, y,
                                            rightPage_bitmap_width, rightPage_bitmap_height,
                                            userName, cuAuthorDate, null);
                    }

                }

            } else {
                Log.e(LOG_TAG, "保存失败");
            }

            leftBitmap.recycle();
            rightBitmap.recycle();

            refreshDocument();
        } else {
            Toast.makeText(context, "页数不够，无法盖骑缝章，请在两页以上的文档重试", Toast.LENGTH_LONG).show();

        }

    }


    public interface SelectStateListener{
        void onSelectState(boolean state);
    }

    public interface OnPageLongPressListener {
        boolean onPageLongPress(float x, float y);
    }

    public interface OnTouchKGSignatureListener {
        void onTouchKGSignature(int pageIndex, long annotationhandle);
    }

    public interface OnPageChangeListener {
        void onPageChange(String page);
    }


    public interface OnViewTouchShowAnnotListener {
        /**
         * 点击音频批注
         *
         * @param annotation
         */
        void onTouchSoundAnnot(Annotation annotation);

        /**
         * 点击文本批注
         *
         * @param annotation
         */
        void onTouchTextAnnot(Annotation annotation);
    }

   

    public interface OnSignatureListener {
        /**
         * 签名点击删除按钮回调
         *
         * @param fieldName
         * @param annotationhandle
         */
        void onClickDelBtn(String fieldName, long annotationhandle);
        
        /**
         * 签名删除了
         *
         * @param state
         * @param annotationhandle
         */
        void onDelete(boolean state,int annotationhandle);
    }




    public interface OnVerifyKGSignatureCompleteListener {
        /**
         * 签名验证完成
         *
         * @param result
         */
        void onResult(boolean result, Map<String, String> resultMap);
    }


    public interface OnInsertKGSignatureCompleteListener {
        /**
         * 签名录入完成
         *
         * @param result
         */
        void onResult(boolean result, int annotationhandle);
    }



    public interface OnMuPdfExceptionListener {
        /**
         * 密码错误
         */
        void onMuPdfPasswordException();


        /**
         * 文件损坏
         */
        void onMuPdfFileDamageException();

        /**
         * 文件格式不对
         */
        void onMuPdfFileFormatException();
    }


    /**
     * View的点击事件
     */
    public interface OnViewTouchAddAnnotListener {

        /**
         * 点击
         *
         * @param x
         * @param y
         */
        void onTouch(float x, float y);
    }

    /**
     * 长按批注的点击
     */
    public interface LongTouchAnnotListener {

        /**
         * 点击
         * @param x
         * @param y
         */
        void onTouchBack(float x, float y);
    }


    /**
     * 只读状态下点击屏幕的回调
     */
    public  interface TouchReadOnlyListener {

        /**
         * 点击
         */
        void onTouchBack();

    }
    public interface OnLocalSignatureListener {
        void onLocalSingatureFinish(String annotType, float x, float y, float insert_width, float insert_height, int pageNo);
    }


    public interface OnEraseStateListener {

        void onEraseState();
    }

    /**
     * 滚动到文档顶部或底部的回调
     */
    public interface  OnScrollChangeListener {

        void onScrollToDocTop();
        void onScrollToDocBottom();

    }


    public interface OnSynchronizationOptionListener{
        void onScroll(int lineX, int lineY);
        void onFling(float velocityX, float velocityY, Rect bounds);
        void onScrollFinished(int pageX, int pageY, boolean play);
        void onInsertHandwriteAnnot(int pageX, String saltCode, float width, float height,
                                    float widthPresume, float heightPresume, String temPath, String markName, String annotationInfo, String md5);
        void onInsertTextAnnot(int pageIndex, String ordName, float x, float y, String annotationHandleList, String opreationType, String annoType);
        void onInsertVectorAnnot(int pageIndex, String ordName, float width, float height, float x, float y, String vectorFullName, String vectorDataFullName, String strings, boolean isLocateBmp);
        void onUpdateHandwriteAnnot(String ordName, int pageIndex, float x, float y);
        void onUpdataTextAnnotRect(String ordName,int pageIndex,float x,float y);
        void onUpdateTextAnnotContent(String ordName,String value);
        void onDeleteAnnot (String ordName);
    }

    class ViewerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40: {
                    // 拿到证书后插入签名
                    byte[] certdata = msg.getData().getByteArray("cert");
                    if (pdfEditManager == null) {
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    }
                    savePath = "mnt/sdcard/test" + System.currentTimeMillis() + ".pdf";
                    pdfEditManager.insertSignature(bdeSignImagePath, field, savePath, "CERT_PASSWORD", certdata, 2, keySN);
                    pdfEditManager.refreshDocument();
                    break;
                }
                case 41: {
                    // 写入签名结果
                    String signresult = msg.getData().getString("sign");
                    CommonMethodAndStringUtil.replace(savePath, signresult, offset);
                    break;
                }
                default:
                    break;
            }
        }
    }

    static class ActivityHandler extends Handler {
        WeakReference<IAppPDFActivity> activityReference;

        ActivityHandler(IAppPDFActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IAppPDFActivity theActivity = activityReference.get();
            switch (msg.what) {
                case 43: {
                    String pdf_path = (String) msg.obj;
                    File file = new File(pdf_path);
                    Uri uri = Uri.fromFile(file);
                    theActivity.getController().afterCreate(theActivity, uri);
                    theActivity.getController().startDecoding("");
                    theActivity.setIntent(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                case 44:
                    theActivity.refreshDocument();
                    break;
                case 45: {
                    theActivity.finishEditOperation();
                    theActivity.saveDocument();
                    theActivity.sendBroadcast(new Intent("com.almetix.iapppdf.broadcast.savesignfinish"));
                    break;
                }
                case 46:
                    theActivity.refreshViewerState();
                    break;
                case 47:
                    theActivity.showToastText(0, "当前版本为只读版本...");
                    break;
                case 48: {
                    int size = msg.arg1;
                    theActivity.scrollViewAdapter = new HorizontalScrollViewAdapter(theActivity.context, theActivity.thumnails);
                    theActivity.scrollViewAdapter.setTextSize(size);
                    theActivity.thumnailView.hideProgressView();
                    theActivity.thumnailView.initData(theActivity.scrollViewAdapter);
                    break;
                }
                case 2001: {
                    if (msg.obj != null) {
                        ((PDFHandWriteView) msg.obj).unLockView();
                    }
                    int pageNo = msg.getData().getInt("pageNo");
                    PDFEditManager pdfEditManager = new PDFEditManager(theActivity.getIntent(), theActivity,
                            theActivity.getController());
                    pdfEditManager.refreshPage(pageNo);
                    IAppPDFActivity.delVertorFlag = 0;
                    theActivity.finishEditOperation();
                    break;
                }
                case 2004:
                    if (msg.obj != null) {
                        ((PDFHandWriteView) msg.obj).unLockView();
                    }
                    IAppPDFActivity.delVertorFlag = 0;
                    theActivity.finishEditOperation();
                    if (theActivity.delDifUserListener != null) {
                        theActivity.delDifUserListener.onDel();
                        break;
                    }
                    Toast.makeText(theActivity.context, "你无权编辑其他用户添加的批注信息！", Toast.LENGTH_SHORT).show();
                    break;
                case 2101: {
                    PDFHandWriteView handWriteView = (PDFHandWriteView) msg.obj;
                    handWriteView.unLockView();
                    handWriteView.doClearHandwriteInfo();
                    theActivity.isLocked = false;
                    if (!theActivity.isSupportEbenT7Mode) {
                        theActivity.unLockScreen();
                    }
                    int pageNo = msg.getData().getInt("pageNo");
                    boolean isRefresh = msg.getData().getBoolean("isRefresh");
                    boolean needJump = IAppPDFActivity.pageViewMode == PageViewMode.SINGLEH
                            && IAppPDFActivity.goToPageDirection != 0;
                    if (isRefresh && !needJump) {
                        if (theActivity.pdfEditManager == null) {
                            theActivity.pdfEditManager = new PDFEditManager(theActivity.getIntent(), theActivity,
                                    theActivity.getController());
                        }
                        theActivity.pdfEditManager.refreshPage(pageNo);
                    }
                    theActivity.finishEditOperation();
                    if (needJump) {
                        theActivity.getController().jumpToPage(
                                theActivity.getCurrentPageNo() + IAppPDFActivity.goToPageDirection, 0.0F, 0.0F, false);
                        IAppPDFActivity.goToPageDirection = 0;
                    }
                    break;
                }
                case 2102:
                    theActivity.finishEditOperation();
                    IAppPDFActivity.insertVertorFlag = 0;
                    theActivity.showToastText(0, "插入手写批注失败！");
                    break;
                default:
                    break;
            }
        }
    }

    public enum LongTouchAnnotState {
        NONE,
        DELETE,
        SELECTTEXT
    }

}
