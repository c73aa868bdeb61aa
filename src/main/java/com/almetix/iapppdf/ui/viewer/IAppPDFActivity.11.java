package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.cut.ImagePiece;
import com.almetix.iapppdf.company.cut.ImageSplitter;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.viewers.GLView;
import com.almetix.iapppdf.ui.viewer.viewers.Mode;
import com.almetix.iapppdf.ui.viewer.viewers.SelectRectView;
import com.almetix.iapppdf.ui.viewer.views.HorizontalScrollViewAdapter;
import com.almetix.iapppdf.ui.viewer.views.MyHorizontalScrollView;
import com.almetix.signature.commen.FileUtils;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class IAppPDFActivity extends
        AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {

    private Toast toast;
    public MyHorizontalScrollView thumnailView;
    public SparseArray<ByteBufferBitmap> thumnails;
    private LinearLayout thumnailContainer;
    private HorizontalScrollViewAdapter scrollViewAdapter;
    private int firstThumnailIndex;
    private int lastThumnailIndex;
    public float screenWidth;
    ActivityHandler messageHandler = new ActivityHandler(this);

    public SelectStateListener onSelectStateListener;
    public PDFEditManager pdfEditManager;
    public int insertPageNo;
    public int perforation_max_size = 5;
    private float defaultZoom = 1.0F;
    private ViewGroup overlayContainer;
    public DelDifUserListener delDifUserListener;
    public TouchReadOnlyListener touchReadOnlyListener;
    public LongTouchAnnotListener onLongTouchAnnotListener;
    private LongTouchAnnotState longTouchAnnotMode = LongTouchAnnotState.DELETE;
    private Context context;
    public IView view;

    public enum LongTouchAnnotState {
        NONE, DELETE, SELECTTEXT
    }

    public interface TouchReadOnlyListener {
        void onTouchBack();
    }

    public void setOnTouchReadOnlyListener(
            TouchReadOnlyListener onTouchReadOnlyListener) {
        this.touchReadOnlyListener = onTouchReadOnlyListener;
    }

    public interface DelDifUserListener {
        void onDel();
    }

    public void setOnDelDifUserListener(
            DelDifUserListener onDelDifUserListener) {
        this.delDifUserListener = onDelDifUserListener;
    }

    public interface LongTouchAnnotListener {
        void onTouchBack(float x, float y);
    }

    public void setLongTouchAnnotListener(
            LongTouchAnnotListener onLongTouchAnnotListener) {
        this.onLongTouchAnnotListener = onLongTouchAnnotListener;
    }

    public LongTouchAnnotState getLongTouchAnnotState() {
        return longTouchAnnotMode;
    }

    public void setLongTouchAnnotState(LongTouchAnnotState mode) {
        longTouchAnnotMode = mode;
    }

    public static float actWidth = 0, actHeight = 0;
    private LinkedList<PageText> pageTextList;
    private SelectRectView selectRectView;

    public static String userName = "admin"; // 默认用户名为admin
    public static String signaturePath = FILEDIR_PATH + "/tempsignatures/";
    public long currAnnotation;

    private SparseArray<ByteBufferBitmap> loadThumnailBitmaps(
            int target_thumnail_width, int start_index, int end_index) {
        SparseArray<ByteBufferBitmap> bmpList = new SparseArray<ByteBufferBitmap>();
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController()
                .getDecodeService()).document;
        ViewState viewState = ViewState
                .get(getController().getDocumentController());
        RectF r = new RectF(0, 0, 1, 1);
        for (int i = start_index; i <= end_index; i++) {
            RectF actPageRect = getController().getDocumentModel()
                    .getPageObject(i).getBounds(1.0f);
            int target_thumnail_height = (int) (target_thumnail_width
                    * actPageRect.height() / (actPageRect.width()));
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(i);
            ByteBufferBitmap bmp = muPdfPage.renderBitmap(viewState,
                    target_thumnail_width, target_thumnail_height, r);
            bmpList.put(i, bmp);
        }
        return bmpList;
    }

    private synchronized ByteBufferBitmap renderThumnailBitmap(int target_thumnail_width, int index) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController()
                .getDecodeService()).document;

        Page page = getController().getDocumentModel().getPageObject(index);
        ViewState viewState = ViewState
                .get(getController().getDocumentController());

        RectF actPageRect = page.getBounds(1.0f);
        RectF r = new RectF(0, 0, 1, 1);
        int target_thumnail_height = (int) (target_thumnail_width
                * actPageRect.height() / (actPageRect.width()));
        MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(index);
        ByteBufferBitmap bmp = muPdfPage
                .renderBitmap(viewState,
                        target_thumnail_width, target_thumnail_height, r);
        return bmp;
    }

    /**
     * 显示缩略图导航条
     *
     * @param thumnail_width       缩略图宽度
     * @param deleteButton         加载进度视图
     * @param cancelButton         关闭按钮
     * @param bgColor              背景颜色
     * @param textSize             文字大小
     * @param isDismissAfterClick  点击是否消失
     */
    public void showThumnailsView(final int thumnail_width, View deleteButton,
                                  View cancelButton, int bgColor, int textSize, boolean isDismissAfterClick) {
        if (null == thumnailContainer || !thumnailContainer.isShown()) {
            int per_screen_page = (int) (screenWidth / thumnail_width) + 2;
            Log.d("tbz", "count = " + per_screen_page);
            firstThumnailIndex = getController().getDocumentModel()
                    .getCurrentDocPageIndex()
                    - per_screen_page / 2;
            if (firstThumnailIndex < 0)
                firstThumnailIndex = 0;
            lastThumnailIndex = firstThumnailIndex + 3 * per_screen_page;
            if (lastThumnailIndex > getPageCount() - 1) {
                lastThumnailIndex = getPageCount() - 1;
                if (lastThumnailIndex - firstThumnailIndex < 3 * per_screen_page)
                    firstThumnailIndex = 0;
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    thumnails = loadThumnailBitmaps(
                            thumnail_width, firstThumnailIndex,
                            lastThumnailIndex);
                    Message msg = new Message();
                    msg.what = 48;
                    msg.arg1 = textSize;
                    messageHandler.sendMessage(msg);
                }
            }).start();
            RectF rect = getController().getDocumentModel()
                    .getCurrentPageObject().getBounds(1.0f);

            int target_thumnail_height = (int) (thumnail_width
                    * rect.height() / (rect.width()));

            thumnailView = new MyHorizontalScrollView(this, firstThumnailIndex,
                    target_thumnail_height, bgColor);
            thumnailView
                    .setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

                        @Override
                        public void onClick(View view, int pos) {
                            jumpToPage(pos);
                            if (isDismissAfterClick)
                                removeThumnailsView();
                        }
                    });
            thumnailView
                    .setOnCurrentItemChangeListener(new MyHorizontalScrollView.OnCurrentItemChangeListener() {
                        @Override
                        public void onCurrentItemChanged(boolean isLastIndex) {
                            if (isLastIndex) {
                                if (lastThumnailIndex < getPageCount() - 1)
                                    lastThumnailIndex++;
                            } else {
                                if (firstThumnailIndex > 0)
                                    firstThumnailIndex--;
                            }
                            Log.d("tbz", "firstThumnailIndex = " + firstThumnailIndex
                                    + ", lastThumnailIndex = "
                                    + lastThumnailIndex);
                            // 按需渲染尚未加载的缩略图
                            for (int i = firstThumnailIndex; i <= lastThumnailIndex; i++) {
                                if (thumnails.get(i) == null) {
                                    if (progressBarStatus == 1)
                                        return;
                                    final int index = i;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ByteBufferBitmap bitmap = renderThumnailBitmap(
                                                    thumnail_width, index);
                                            thumnails.put(index, bitmap);
                                            scrollViewAdapter.updateData(thumnails);
                                        }
                                    }).start();
                                }
                            }
                        }
                    });

            thumnailView.showProgressView(deleteButton);
            FrameLayout.LayoutParams container_params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            thumnailContainer = new LinearLayout(context);
            thumnailContainer.setOrientation(LinearLayout.VERTICAL);
            container_params.gravity = Gravity.BOTTOM;
            thumnailContainer.setLayoutParams(container_params);

            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll_params.gravity = Gravity.RIGHT;
            cancelButton.setLayoutParams(ll_params);
            thumnailContainer.addView(cancelButton);
            thumnailContainer.addView(thumnailView);
            overlayContainer.addView(thumnailContainer);
        }
    }

    /**
     * 删除缩略图导航条
     */
    public void removeThumnailsView() {
        if (null != thumnailContainer && thumnailContainer.isShown()) {
            overlayContainer.removeView(thumnailContainer);
            thumnailContainer = null;
        }
    }

    // 长按事件监听
    public interface OnPageLongPressListener {
        /**
         * 长按事件处理方法
         * @param view_x 长按位置屏幕坐标x值
         * @param view_y 长按位置屏幕坐标y值
         */
        boolean onPageLongPress(float view_x, float view_y);
    }

    public OnPageLongPressListener onPageLongPressListener;
    public void setOnPageLongPressListener(OnPageLongPressListener listener) {
        this.onPageLongPressListener = listener;
    }

    // 长按后切换到选择文本模式
    public boolean isLongTouchSelectState = false;

    /**
     * 选择文本状态监听
     */
    public interface SelectStateListener {
        void onSelectState(boolean isHide);
    }

    /**
     * 设置选择文本状态变化监听
     *
     * @param selectStateListener
     */
    public void setOnSelectStateListener(
            SelectStateListener selectStateListener) {
        isLongTouchSelectState = true;
        this.onSelectStateListener = selectStateListener;
    }

    /**
     * 批注页具有域时，返回true
     */
    public boolean hasField(float x, float y) {
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        float[] pos_zoom;
        if (!getController().getBookSettings().pageAlign
                .equals(PageAlign.HEIGHT)) {
            pos_zoom = getInsertXY(x, y, true, 0);
        } else
            pos_zoom = getInsertXYForSinglePage(x, y, true, 0);
        if (pos_zoom[0] != -1) {
            currAnnotation = pdfEditManager.getAnnotHandle(insertPageNo,
                    pos_zoom[0], pos_zoom[1]);
            return pdfEditManager.existFieldInDocument(currAnnotation);
        } else
            return false;
    }

    /**
     * 获取选择文本矩形框view
     */
    public SelectRectView getSelectView() {
        return selectRectView;
    }

    /**
     * 选择文本
     *
     * @param start_doc_x    选择矩形框起点文档坐标X值
     * @param start_doc_y    选择矩形框起点文档坐标Y值
     * @param move_doc_x     选择矩形框动点文档坐标X值
     * @param move_doc_y     选择矩形框动点文档坐标Y值
     * @param all_text_list  该页全部文字
     * @param text_list      选择到的文字
     * @param touch_doc_y    用于选择矩形框的顶点
     * @param touch_doc_y_up 用于选择矩形框的低点
     */
    public void selectText(float start_doc_x, float start_doc_y,
                           float move_doc_x, float move_doc_y, LinkedList<PageText> all_text_list,
                           LinkedList<PageText> text_list, float touch_doc_y,
                           float touch_doc_y_up) {
        if (selectRectView.getVisibility() != View.VISIBLE) {
            selectRectView.setVisibility(View.VISIBLE);
        }
        for (PageText pageText : all_text_list) {
            if (!TextUtils.isEmpty(pageText.getCodeValue())
                    && !pageText.getCodeValue().equals(" ")) {
                float offset = pageText.getCodeRectF().height() / 2;
                float base_y = pageText.getCodeRectF().top + offset;
                // 以文字中线为基准构造一个窄矩形来判断是否选中
                RectF codeF = new RectF(pageText.getCodeRectF().left, base_y - 5,
                        pageText.getCodeRectF().right, base_y + 5);
                RectF touch_rect = new RectF(0, touch_doc_y, actWidth,
                        touch_doc_y_up);
                boolean isContains = new RectF(touch_rect).contains(codeF);
                boolean isIntersect = new RectF(touch_rect).intersect(codeF);
                if (isContains) {
                    text_list.add(pageText);
                    continue;
                }
                if (isIntersect) {
                    if (codeF.right > move_doc_x && codeF.bottom > move_doc_y)
                        continue;
                    if (codeF.left < start_doc_x && codeF.top < start_doc_y)
                        continue;
                    text_list.add(pageText);
                }
            }
        }
    }

    /**
     * 根据文档坐标矩形获取屏幕坐标矩形
     *
     * @param doc_rect 文档坐标矩形
     * @return 屏幕坐标矩形，页面不存在时为null
     */
    public RectF getScreenRectByDocumentRect(RectF doc_rect) {
        float[] screenRect = new float[4];
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        RectF rectF = pdfEditManager.getPageBounds(insertPageNo);
        actWidth = rectF.width();
        actHeight = rectF.height();
        float imagezoom = ((GLView) view).getBase().getZoomModel().getZoom();
        Page page = getController().getDocumentModel().getPageByDocIndex(
                insertPageNo);
        if (null == page)
            return null;
        RectF bounds = page.getBounds(imagezoom);
        float top = bounds.top;
        float bottom = bounds.bottom;
        float left = bounds.left;
        float right = bounds.right;

        if (!getController().getBookSettings().pageAlign
                .equals(PageAlign.HEIGHT)) {
            screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                    - ((GLView) view).getScrollX();
        } else {
            if (((GLView) view).getScrollX() == 0)
                screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                        + getHorizontalMargin() - ((GLView) view).getScrollX();
            else
                screenRect[0] = (doc_rect.left * (bottom - top) / actHeight)
                        - (view.getView().getScrollX() - left);
        }
        screenRect[1] = (doc_rect.top * (bottom - top) / actHeight)
                - ((GLView) view).getScrollY() + top;
        screenRect[2] = ((doc_rect.right - doc_rect.left) * (bottom - top) / actHeight)
                + screenRect[0];
        screenRect[3] = ((doc_rect.bottom - doc_rect.top) * (bottom - top) / actHeight)
                + screenRect[1];
        return new RectF(screenRect[0], screenRect[1], screenRect[2], screenRect[3]);
    }

    /**
     * 获取该页全部文字
     *
     * @return 该页全部文字集合
     */
    public LinkedList<PageText> getPageAllText() {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController()
                .getDecodeService()).document;
        MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(insertPageNo);
        LinkedList<PageText> pageTexts = muPdfPage.getPageAllText();
        Iterator<PageText> iterator = pageTexts.iterator();
        while (iterator.hasNext()) {
            PageText pageText = iterator.next();
            if (pageText.getScreen_rect() == null
                    || pageText.getScreen_rect().isEmpty()) {
                RectF rectF = getScreenRectByDocumentRect(pageText
                        .getCodeRectF());
                pageText.setScreen_rect(rectF);
            }
        }
        return pageTexts;
    }

    /**
     * 取消选择
     *
     * @param isRefreshDoc      是否刷新当前页
     * @param isInsertHighlight 添加高亮效果
     */
    public void cancelSelect(boolean isRefreshDoc,boolean isInsertHighlight  ) {
        if (isInsertHighlight && !pageTextList.isEmpty()) {
            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(),
                        this, getController());
            pdfEditManager.insertQuadpoints(insertPageNo,userName,pageTextList);

        }
        if (isRefreshDoc) {
            if (!pageTextList.isEmpty() && !isInsertHighlight) {
                Page page = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo);
                page.setSelectPageText(pageTextList);
            }
            refreshPage(insertPageNo);
        }
        mode = Mode.Viewing;
        selectRectView.reset();
        selectRectView.setVisibility(View.GONE);
    }

    public void setSelectText(LinkedList<PageText> pageTextList) {
        this.pageTextList = pageTextList;
    }

    /**
     * 获取已选择的文字
     */
    public String getSelectText() {
        StringBuilder putTileString = new StringBuilder();
        PageText[] pageTexts = new PageText[pageTextList.size()];
        pageTexts = pageTextList.toArray(pageTexts);
        for (int i = 0; i < pageTexts.length; i++) {
            PageText pageText = pageTexts[i];
            putTileString.append(pageText.getCodeValue());
        }
        return putTileString.toString();
    }

    /**
     * 获取长按文字选择时间
     *
     * @return
     */
    public float getLongTouchTime() {
        return defaultZoom;
    }

    /**
     * 设置长按选择文字时间
     *
     * @param time
     */
    public void setLongTouchTime(float time) {
        this.defaultZoom = time;
    }

    public Mode mode = Mode.Viewing;

    public static int progressBarStatus = 0;

    /**
     * 在多页文档上盖骑缝章
     *
     * @param y 骑缝章Y轴位置
     */
    public void doSavePerforationSideSeal(Bitmap bitmap, final float y) {
            int mod = 0;
            int seal_image_count = 1;
            int page_count = getPageCount();
            if (page_count >= 2) {
                if (pdfEditManager == null)
                    pdfEditManager = new PDFEditManager(getIntent(), this,
                            getController());
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                String dateTime = formatter.format(new Date());
                String createTime = CommonMethodAndStringUtil
                        .formatDateTimeToPDF(dateTime);

                String total_pre_path = signaturePath + userName + "_";
                List<ImagePiece> mItemBitmaps = ImageSplitter.split(
                        bitmap,
                        page_count > perforation_max_size + 1 ? perforation_max_size
                                : page_count, 1, total_pre_path);

                if (page_count > perforation_max_size + 1) {
                    mod = page_count % perforation_max_size;
                    if (mod == 0 || mod > 1) {
                        seal_image_count = page_count / perforation_max_size;
                    } else if (mod == 1) {
                        if (page_count / perforation_max_size - 1 < 1) {
                            seal_image_count = 1;
                        } else {
                            seal_image_count = page_count / perforation_max_size - 1;
                        }
                    }
                }
                for (int m = 0; m < seal_image_count; m++) {
                    for (int i = 0; i < mItemBitmaps.size(); i++) {
                        int insert_page_no = perforation_max_size * m + i;
                        File file = new File(mItemBitmaps.get(i).getFilePath());
                        boolean save = true;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        if (!file.exists())
                            save = FileUtils.saveImage(bitmap2,
                                    file.getAbsolutePath(),
                                    Bitmap.CompressFormat.JPEG, null);
                        if (save)
                            insertSealImageOnPage(userName, insert_page_no, file, y,
                                    bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                        else
                            Log.e("IAppPDFActivity", file.getAbsolutePath() + "保存失败");
                    }
                }
                if (mod == 1) {
                    mItemBitmaps = ImageSplitter.split(bitmap, perforation_max_size + mod, 1,
                            total_pre_path);
                    for (int i = 0; i < perforation_max_size + mod; i++) {
                        int insert_page_no = perforation_max_size
                                * seal_image_count + i;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        File file2 = new File(mItemBitmaps.get(i).getFilePath());
                        insertSealImageOnPage(userName, insert_page_no, file2, y,
                                bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                    }
                } else if (mod > 1) {
                    mItemBitmaps = ImageSplitter.split(bitmap, mod, 1, total_pre_path);
                    for (int i = 0; i < mod; i++) {
                        int insert_page_no = perforation_max_size
                                * seal_image_count + i;
                        Bitmap bitmap2 = mItemBitmaps.get(i).getBitmap();
                        File ff = new File(mItemBitmaps.get(i).getFilePath());
                        insertSealImageOnPage(userName, insert_page_no, ff, y,
                                bitmap2.getWidth(), bitmap2.getHeight(), createTime);
                    }
                }
                refreshDocument();
            } else {
                Toast.makeText(this.context, "页数不够，无法盖骑缝章，请在两页或两页以上的文档重试", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * @param insert_page_no
     * @param insert_file    盖章图片
     * @param insert_y       y轴位置
     */
    private void insertSealImageOnPage(String userName, int insert_page_no,
                                       File insert_file, float insert_y, float bitmap_width,
                                       float bitmap_height, String createTime) {
        if (insert_page_no < getPageCount()) {
            RectF rectF = pdfEditManager.getPageBounds(insert_page_no);
            actWidth = rectF.width();
            actHeight = rectF.height();
            float zoom = ((GLView) view).getBase().getZoomModel().getZoom();
            float imagezoom = actWidth / view.getWidth() / zoom;
            float insert_image_width = bitmap_width * imagezoom;
            float insert_image_height = bitmap_height * imagezoom;
            float insert_x = actWidth - bitmap_width;
            if (insert_file.exists()) {
                pdfEditManager.insertImageByPosBat(insert_file.getAbsolutePath(), insert_page_no,
                        insert_x, insert_y, insert_image_width,
                        insert_image_height, userName, createTime, null);
            } else {
                Log.e("IAppPDFActivity", insert_file.getAbsolutePath() + "不存在");
            }
        }
    }
}
