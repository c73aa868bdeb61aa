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
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.LocateSignatureView;
import com.almetix.iapppdf.ui.viewer.views.MyPrintDocumentAdapter;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.Attachment;
import com.almetix.pdfservice.PageViewMode;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class IAppPDFActivity extends
        AbstractActionActivity<IAppPDFActivity, ViewerActivityController>
        implements AlmetixConstant {

    public static float densityCoefficient;
    public static Map<Long, HashMap<Integer, RectF>> docBounds;

    public static Map<Long, HashMap<Integer, Long>> docHandles;
    public static HashMap<Integer, RectF> pageBounds;

    public static PageViewMode pageViewMode = PageViewMode.VSCROLL;
    public static String userName = "admin";
    public static float actWidth = 0.00f;
    public static float imagezoom = 0.00f;

    static ViewerHandler handler;
    public IView view;
    public float screenHeight;
    protected String keySN;

    public OnLocalSignatureListener onLocalSignatureListener;

    private ViewGroup overlayContainer;
    private Context context;
    private Toast toast;
    private PopupWindow popupWindow;
    private LocateSignatureView locateSignatureView;
    private ImageView signatureImageView;
    public int insertPageNo;


    public interface OnMuPdfExceptionListener {
        public void onMuPdfPasswordException();

        public void onMuPdfFileDamageException();

        public void onMuPdfFileFormatException();
    }

    public interface OnVerifyKGSignatureCompleteListener {
        void onResult(boolean result, Map<String, String> resultMap);
    }

    public interface OnTouchKGSignatureListener {
        void onTouchKGSignature(int pageNo, long signHandle);
    }

    public interface OnLocalSignatureListener {
        void onLocalSingatureFinish(String signaturePath, float width,
                                    float height, float x, float y, int pageNo);
    }

    public interface OnViewTouchShowAnnotListener {
        void onTouchTextAnnot(Annotation mTextAnnot);

        void onTouchSoundAnnot(Annotation mAnnotation);
    }

    public interface OnViewTouchAddAnnotListener {
        void onTouch(float x, float y);
    }

    public interface OnSynchronizationOptionListener {
        /**
         * To insert handwriting to other endpoints
         */
        void onInsertHandwriteAnnot(int pageNo, String id, float red, float green,
                                    float blue, float thickness, String author, String subject, String date,
                                    String vecPointsStr);

        /** To delete annotation operations to other endpoints
         */
        void onDeleteAnnot(String annotId);

        /**
         * To insert polygon annotation operations to other endpoints
         */
        void onInsertVectorAnnot(int pageNo, String id, float red, float green,
                                 float blue, float thickness, String author, String type, String date,
                                 boolean flag);
        /**
         * To insert text annotation operations to other endpoints
         */
        void onInsertTextAnnot(int pageNo, String id, float x, float y,
                               String author, String subject, String date);
        /**
         *  To update text annotation content to other endpoints
         */
        void onUpdateTextAnnotContent(String id, String content);
        /**
         *  To update handwriting annotation to other endpoints
         */
        void onUpdateHandwriteAnnot(String id, int pageNo, float scale,
                                    float rotate);
        /**
         * To update text annotation rect to other endpoints
         */
        void onUpdataTextAnnotRect(String id, int pageNo, float scale,
                                   float rotate);
        void onFling(float velocityX, float velocityY, Rect viewRect);
        void onScroll(int x, int y);
        void onScrollFinished(int x, int y, boolean relativeScroll);
    }
    public OnSynchronizationOptionListener synchronizationOptionListener;

    public OnViewTouchAddAnnotListener viewTouchAddAnnotListener;
    public OnViewTouchShowAnnotListener viewTouchShowAnnotListener;

    ActivityHandler messageHandler = new ActivityHandler(
            this);

    public OnMuPdfExceptionListener mupdfExceptionListener;
    public OnVerifyKGSignatureCompleteListener verifyKGSignatureCompleteListener;

    public OnTouchKGSignatureListener touchKGSignatureListener;

    public PDFEditManager pdfEditManager;

    /**
     * page change listener
     */
    public interface OnPageChangeListener {
        public void onPageChange(String pageName);
    }

    private OnPageChangeListener pageChangeListener = null;

    private boolean readOnly = false;

    /**
     * page change listener
     */
    public void setOnPageChangeListener(
            OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    public void update() {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.updateState();
    }

    public synchronized ByteBufferBitmap getPageBitmap(int width, int height,
                                                       int pageNo) {
        DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        Page page = getController().getDocumentModel().getPageObject(pageNo);
        ViewState viewState = ViewState.get(getController()
                .getDocumentController());
        RectF bounds = page.getBounds(1);
        RectF viewRect = new RectF(0, 0, 1, 1);
        int bitmapWidth = width;
        int bitmapHeight = height;
        if ((bounds.width() / width) > (bounds.height() / height)) {
            bitmapHeight = (int) (bounds.height() * (width / bounds.width()));
        } else {
            bitmapWidth = (int) (bounds.width() * (height / bounds.height()));
        }
        ByteBufferBitmap renderBitmap = null;
        if (pageNo < pageCount) {
            MuPdfPage pdfPage = (MuPdfPage) pdfDocument.getPage(pageNo);
            renderBitmap = pdfPage.renderBitmap(viewState,
                    bitmapWidth, bitmapHeight, viewRect);
        }
        return renderBitmap;
    }

    public void printDocument(int printSize, int printDPI) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            String jobName = "iAppPDF Document";
            printManager.print(jobName, new MyPrintDocumentAdapter(this, getPageCount()),
                    new PrintAttributes.Builder().build());
        }
    }

    public void printDocumentByShare() {
        Intent i = new Intent("android.intent.action.VIEW");
        i.setPackage("com.dynamixsoftware.printershare");
        i.setDataAndType(Uri.fromFile(new File(getIntent().getData().getPath())), "application/pdf");
        startActivity(i);
    }

    public void encryptionDocument(String password) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.encryptionDocument(password);
    }

    public void addAttachment(byte[] fileBytes, String fileName) {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }

        pdfEditManager.addAttachment(fileBytes, fileName);
    }


    public void deleteAttachment(int attachmentIndex) {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.deleteAttachment(attachmentIndex);
    }

    public List<Attachment> getAttachments() {
        if (pdfEditManager == null){
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        return pdfEditManager.getAttachments();
    }

    public void addBlankPage(int pageNo) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.addBlankPage(pageNo);
    }

    public void reopenDocument(IAppPDFActivity context, Uri uri, String password){
        getController().afterCreate(context ,uri);
        getController().startDecoding(password) ;

    }

    public void clearDocumentInfo(){
        pageBounds.clear();
        docBounds.clear();
    }

    public void clearCacheInfo(){
        CacheManager.clear();
    }

    /**
     * free the page handles of the document with the given handle
     *
     * @param docHandle
     */
    public void closeDocument(long docHandle) {
        if (docHandles.containsKey(docHandle)) {
            HashMap<Integer, Long> pKeys = docHandles.get(docHandle);
            for (long pageHandle : pKeys.values()) {
                MuPdfPage.free(docHandle, pageHandle);
            }
        }
    }

    public void closeDocument() {
        DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        long docHandle = pdfDocument.getDocumentHandle();
        if (docHandles.containsKey(docHandle)) {
            HashMap<Integer, Long> pKeys = docHandles.get(docHandle);
            for (long pageHandle : pKeys.values()) {
                MuPdfPage.free(docHandle, pageHandle);
            }
            pKeys.clear();
            docHandles.remove(docHandle);
        }
    }

    public void scrollTo(int x, int y, boolean isAnimation) {
        if (isAnimation) {
            getController().getView().forceFinishScroll();
        }
        getController().getView().scrollTo(x, y);
    }

    public void fling(float width, float height, Rect bitmapRect) {
        view.startFling(width, height, bitmapRect);
        view.redrawView();
    }

    public void scroll(int offsetX, int offsetY) {
        view.startPageScroll(0, offsetY);
    }

    /**
     * update text annotation content
     */
    public void updateTextAnnotContent(String annotH, String updateContent) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        for (int pageNo = 0; pageNo < pageCount; pageNo++) {
            long pageHandle = pdfEditManager.getPageHandle(pageNo);
            long[] annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int i = 0; i < annotHandles.length; i++) {
                String annotId = pdfEditManager.getAnnotId(annotHandles[i]);
                if (annotH.equals(annotId)) {
                    pdfEditManager.updateAnnotContent(annotHandles[i], updateContent);
                }
            }
        }
    }

    /**
     * update annotation rect
     */
    public void updateAnnotRect(String annotH, int pageNo, float x, float y) {
        DecodeServiceBase decodeServiceBase = (DecodeServiceBase) getController().getDecodeService();
        MuPdfDocument pdfDocument = (MuPdfDocument) decodeServiceBase.document;
        int pageCount = pdfDocument.getPageCount();
        PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
            long pageHandle = pdfEditManager.getPageHandle(pageNumber);
            long[] annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int i = 0; i < annotHandles.length; i++) {
                String annotId = pdfEditManager.getAnnotId(annotHandles[i]);
                if (annotH.equals(annotId)) {
                    pdfEditManager.updateSignatureRect(annotHandles[i], pageNo, x, y);
                }
            }
        }
    }
    public void setOnSynchronizationOptionListener(
            OnSynchronizationOptionListener synchronizationOptionListener) {
        this.synchronizationOptionListener = synchronizationOptionListener;
    }

    public void setOnViewTouchAddAnnotListener(
            OnViewTouchAddAnnotListener touchListener) {
        this.viewTouchAddAnnotListener = touchListener;
    }

    public void setOnViewTouchShowAnnotListener(
            OnViewTouchShowAnnotListener touchListener) {
        this.viewTouchShowAnnotListener = touchListener;
    }

    public void setOnMuPdfExceptionListener(OnMuPdfExceptionListener listener) {
        this.mupdfExceptionListener = listener;
    }

    public void setOnVerifyKGSignatureCompleteListener(
            OnVerifyKGSignatureCompleteListener listener) {
        this.verifyKGSignatureCompleteListener = listener;
    }

    public void setOnTouchKGSignatureListener(OnTouchKGSignatureListener listener) {
        this.touchKGSignatureListener = listener;
    }

    private PDFHandWriteView handWriteView;

    public PDFHandWriteView getT7ModePDFHandwriteView() {
        return this.handWriteView;
    }

    public void showAnnotInfo(String[] annotInfo, String annotTitle) {
    }

    public void showViewToPDF(View insertView) {
        overlayContainer.addView(insertView);
    }

    public void hiddenViewFromPDF(View removeView) {
        overlayContainer.removeView(removeView);
    }

    public void showCertificateInfo(String[] certificateInfos){

    }

    /**
     * search text without highlight
     *
     * @param text
     */
    public void searchText(String text) {
        DecodeServiceBase.isNeedHighlight = false;
        getController().searchText(text, "false");
    }

    /**
     * search text and highlight text
     *
     * @param text
     */
    public void searchText(String text, boolean insertPos, int height) {
        if (!TextUtils.isEmpty(text)) {
            DecodeServiceBase.isNeedHighlight = true;
            getController().setHeight(height);
            if (insertPos) {
                getController().searchText(text, "true");
            } else {
                getController().searchText(text, "false");
            }
        } else {
            Log.e("IAppPDFActivity", "search text is null");
        }
    }

    /**
     * Stop searching text and highlight text
     */
    public void stopSearchText(){
        getController().closeSearch();
    }

    /**
     * insert line by params
     */

    public void insertLineByPos(float x0, float y0, float x1, float y1) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertLineByPos(getCurrentPageNo(), x0, y0, x1, y1, userName);
    }

    /**
     * insert rect by params
     */
    public void insertRectByPos(float minX1, float minY1, float maxX1, float maxY1) {
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        pdfEditManager.insertRectByPos(getCurrentPageNo(), minX1, minY1, maxX1, maxY1, userName);
    }

    //计算移动虚框的初始位置
    private RectF calcLocateRect(float scale, Bitmap signatureBitmap) {
        float locate_rect_width = view.getWidth() / scale;
        float start_x = (view.getWidth() - locate_rect_width) / 2;
        float start_y = (view.getHeight() * 2 / 3 - locate_rect_width) / 2;
        float right = start_x + locate_rect_width;
        float bottom = start_y + locate_rect_width;
        if (scale == 0) {
            start_x = (view.getWidth() - signatureBitmap.getWidth()) / 2;
            start_y = (view.getHeight() * 2 / 3 - signatureBitmap.getHeight()) / 2;
            right = start_x + signatureBitmap.getWidth();
            bottom = start_y + signatureBitmap.getHeight();
        }

        RectF locate_rectF = new RectF(start_x, start_y, right, bottom);
        return locate_rectF;
    }

    /**
     * open locate signature image
     */
    public void openLocateSignature(Bitmap signatureBitmap) {
        float scale = 4f;
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 0, false, locate_rectF);
    }

    public void openLocateSignature(Bitmap signatureBitmap, float scale) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 0, false, locate_rectF);
    }

    /**
     * open locate signature image
     */
    public void openPNGLocateSignature(Bitmap signatureBitmap, RectF locateRect) {
        if (locateRect == null) {
            RectF locate_rectF = calcLocateRect(0, signatureBitmap);
            showLocateSignature(signatureBitmap, 0, true, locate_rectF);
        } else {
            showLocateSignature(signatureBitmap, 0, true, locateRect);
        }
    }

    public void openLocateSignature(Bitmap signatureBitmap, float scale, int bgColor) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignatureWithBackground(signatureBitmap, 0, bgColor, false, locate_rectF);
    }
    public void openLocateSignature(Bitmap signatureBitmap, float scale, boolean isZoom) {
        RectF locate_rectF = calcLocateRect(scale, signatureBitmap);
        showLocateSignature(signatureBitmap, 1, false, locate_rectF);
    }

    // mode 0 inserts the image, 2 opens the seal popup, others hand the image to the local signature listener
    private void showLocateSignature(Bitmap signatureBitmap, int mode, boolean isPng, RectF locateRectF) {
        showLocateSignatureWithBackground(signatureBitmap, mode, Color.WHITE, isPng, locateRectF);
    }

    private void showLocateSignatureWithBackground(Bitmap signatureBitmap, int mode, int bgColor, boolean isPng, RectF locate_rectF) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            if (locateSignatureView != null) {
                overlayContainer.removeView(locateSignatureView);
            }
            if (signatureImageView != null) {
                overlayContainer.removeView(signatureImageView);
            }
            int view_height = view.getHeight();
            int view_width = view.getWidth();
            if (pageViewMode == PageViewMode.VSCROLL && getPageCount() == 1) {
                DocumentModel dm = getController().getDocumentModel();
                Page cur = dm.getCurrentPageObject();
                ViewState vs = ViewState.get(getController().getDocumentController());
                RectF bound = vs.getBounds(cur);
                if (bound.height() < screenHeight) {
                    view_height = (int) bound.height();
                }
            }
            locateSignatureView = new LocateSignatureView(this, view.getView(), view_width, view_height, locate_rectF);
            signatureImageView = new ImageView(context);
            signatureImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            signatureImageView.setImageBitmap(signatureBitmap);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) locate_rectF.width(), (int) locate_rectF.height());
            params.leftMargin = (int) locate_rectF.left;
            params.topMargin = (int) locate_rectF.top;
            overlayContainer.addView(signatureImageView, params);
            overlayContainer.addView(locateSignatureView);
            locateSignatureView.setLocatePosition(new LocateSignatureView.ILocatePosition() {
                @Override
                public void setLocatePosition(RectF new_rectF, int action_type) {
                    // 2: the image follows the frame; 1: the confirm popup opens
                    if (action_type == 2) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signatureImageView.getLayoutParams();
                        layoutParams.leftMargin = (int) new_rectF.left;
                        layoutParams.topMargin = (int) new_rectF.top;
                        layoutParams.height = (int) new_rectF.height();
                        layoutParams.width = (int) new_rectF.width();
                        signatureImageView.setLayoutParams(layoutParams);
                    } else if (action_type == 1) {
                        if (mode == 0) {
                            showSignaturePopup(signatureImageView, new_rectF);
                        } else if(mode == 2){
                            showSealModePopup(signatureImageView, new_rectF);
                        } else {
                            showSignaturePopupWithMode(signatureImageView, new_rectF, mode);
                        }
                    }
                }
            });
        }
    }

    public void setOnLocalSignatureListener(
            OnLocalSignatureListener s_OnLocalSignatureListener) {
        this.onLocalSignatureListener = s_OnLocalSignatureListener;
    }

    //定位签名弹出窗
    private void showSignaturePopup(View rely_view, RectF area_rectF) {
        showSignaturePopupWithMode(rely_view, area_rectF, 0);
    }

    private void showSignaturePopupWithMode(View rely_view, RectF area_rectF, int mode) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        int padding = (int) (8 * densityCoefficient);
        GradientDrawable cornerDrawable = new GradientDrawable();
        cornerDrawable.setCornerRadius(2f);
        cornerDrawable.setStroke(2, Color.BLUE);
        cornerDrawable.setColor(Color.WHITE);
        TextView downView = new TextView(context);
        downView.setText("取消");
        downView.setTextColor(Color.BLACK);
        downView.setTextSize(18.0f);
        downView.setPadding(padding, padding, padding, padding);
        downView.setBackground(cornerDrawable);
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                overlayContainer.removeView(locateSignatureView);
                overlayContainer.removeView(signatureImageView);
            }
        });
        TextView upView = new TextView(context);
        upView.setText("确定");
        upView.setTextColor(Color.BLACK);
        upView.setTextSize(18.0f);
        upView.setPadding(padding, padding, padding, padding);
        upView.setBackground(cornerDrawable);
        upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (pdfEditManager == null) {
                    pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                }
                updateCurrentPageMetrics();
                float[] result2 = getInsertXY(area_rectF.left - 4, area_rectF.top - 4, true, 0);
                float scale = (actWidth / view.getWidth());
                float area_rect_width = area_rectF.width() * scale;
                float area_rect_height = area_rectF.height() * scale;
                Log.d("tbz", "actWidth = " + actWidth + ", view width = " + view.getWidth());
                Log.d("tbz", "scale = " + scale);
                Log.d("tbz", "area_rect_width = " + area_rect_width + ", area_rect_height = " + area_rect_height);
                String signImgPath = FileUtils.getPdfWriteImagePath();
                signatureImageView.setDrawingCacheEnabled(true);
                Bitmap cur_bitmap = signatureImageView.getDrawingCache();
                if (cur_bitmap != null) {
                    boolean save_flag = FileUtils.saveImage(cur_bitmap, signImgPath, Bitmap.CompressFormat.JPEG, null);
                    signatureImageView.setDrawingCacheEnabled(false);
                    if (save_flag) {
                        if (mode == 0) {
                            pdfEditManager.insertImageByPos(signImgPath, insertPageNo, result2[0], result2[1],
                                    area_rect_width / imagezoom, area_rect_height / imagezoom, userName, keySN);
                        } else {
                            onLocalSignatureListener.onLocalSingatureFinish(signImgPath, area_rect_width, area_rect_height, result2[0], result2[1], insertPageNo);
                        }
                    }
                }
                overlayContainer.removeView(locateSignatureView);
                overlayContainer.removeView(signatureImageView);
            }
        });

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        linearLayout.addView(upView);
        linearLayout.addView(downView);
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(rely_view);
    }

}
