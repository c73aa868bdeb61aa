package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import com.almetix.iapppdf.common.settings.SettingsManager;
import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.codec.OutlineLink;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
    private Resources resources;

    private ViewGroup overlayContainer;
    private Context context;
    private String packageName;
    private Toast toast;
    public PDFEditManager pdfEditManager;
    static UiHandler handler;

    public ArrayList<Annotation> annotationsList;

    public boolean isLocked = false;
    public boolean canLockScreen = false;
    public int insertPageNo;
    public static HashMap<Integer, Integer> pageRatotes;
    public static HashMap<Integer, RectF> pageBounds;

    public static String userName = "admin";
    public static String signaturePath = FILEDIR_PATH + "/tempsignatures/";

    public static float actWidth = 0;
    public static float actHeight = 0;
    public static int rotate = 0;
    public boolean isSupportEbenT7Mode = false;

    public IView view;

    public void doDeleteSoundAnnot(Annotation mAnnotation, String pathName) {
        if (mAnnotation != null) {
            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            long annot = pdfEditManager.getAnnotHandle(Integer.parseInt(mAnnotation.getPageNo()), Float.parseFloat(mAnnotation.getX()), Float.parseFloat(mAnnotation.getY()));
            if (pdfEditManager.existFieldInDocument(annot)) {
                pdfEditManager.deleteOneSignature(annot);
                pdfEditManager.refreshPage(getCurrentPageNo());
                if (!TextUtils.isEmpty(pathName)) {
                    File file = new File(pathName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

    }

    public static byte[] pdfSignature(byte[] buff) {
        return SignatureTask.getInstance().sign(buff);
    }

    public static int getPDFSignatureLength() {
        return SignatureTask.getInstance().getLength();
    }

    public int verifySignature(byte[] certificate, byte[] buff) {
        return SignatureTask.getInstance().verifyP7SignData(buff, certificate);
    }

    public void unLockScreen() {
        if (canLockScreen) {
            SettingsManager.setBookRotation(getController().getBookSettings(), BookRotationType.UNSPECIFIED);
            canLockScreen = false;
        }
    }

    public void showToastText(int duration, int resourceId, Object... formatArgs) {
        Toast.makeText(getApplicationContext(), getResources().getString(resourceId, formatArgs), duration).show();
    }

    public void showToastText(int duration, String text) {
        Toast.makeText(getApplicationContext(), text, duration).show();
    }

    public OutlineLink getCurrentOutline() {
        return getController().getCurrentOutline();
    }

    public List<OutlineLink> getOutlineList() {
        return ((DecodeServiceBase) getController().getDecodeService()).getOutline();
    }

    public void gotoOutlineItem(OutlineLink outlineLink) {
        getController().gotoOutlineItem(outlineLink);
    }

    protected int getAnnotationCount(String author) {

        int pageCounts = getController().getDocumentModel().getPageCount();
        int number = 0;

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        for (int n = 0; n < pageCounts; n++) {
            long context = pdfEditManager.getPageHandle(n);
            long[] annot;
            annot = MuPdfDocument.getAnnotations(context, author);
            number += annot.length;
        }

        return number;
    }

    public boolean hasNewAnnotInPage(int currentLastPage, String author, long updateTime) {
        long[] annot;
        boolean hasNew = false;

        Date date = new Date(updateTime);
        String creatTime = "";

        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        }
        long context = pdfEditManager.getPageHandle(currentLastPage - 1);
        if (author.equals(""))
            annot = MuPdfDocument.getAllAnnotations(context);
        else
            annot = MuPdfDocument.getAnnotations(context, author);

        for (int j = 0; j < annot.length; j++) {
            try {
                creatTime = CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annot[j]));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(creatTime);
                hasNew = date.before(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                hasNew = false;
            }
        }
        return hasNew;
    }

    public boolean hasNewAnnot(String author, long updateTime) {
        boolean hasNew = false;

        Date date = new Date(updateTime);
        String creatTime = "";
        List<Annotation> annotations = getAnnotationsForList(author, "");

        for (Annotation annotation : annotations) {
            try {
                creatTime = annotation.getCreateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = sdf.parse(creatTime);
                hasNew = date.before(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                hasNew = false;
            }
        }

        return hasNew;
    }

    protected ArrayList<Annotation> getAnnotationsForList(String author, String styleName) {

        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCounts = getController().getDocumentModel().getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
        for (int j = 0; j < pageCounts; j++) {
            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            if (author.equals("")) {

                if (styleName.equals("")) {
                    annot = MuPdfDocument.getAllAnnotations(context);
                } else {
                    annot = MuPdfDocument.getAllAnnotationsBySubType(context, styleName);
                }
            } else {
                annot = MuPdfDocument.getAnnotations(context, author);
            }
            Log.v("IAppPDFActivity","getAnnotationsForList length = " + annot.length);
            for (int i = 0; i < annot.length; i++) {

                String subType = MuPdfDocument.getAnnotSubType(annot[i]);
                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                Log.d("Kevin", "List getAnnotInfo : " + annotInfo + " , " + subType);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    if (pdfEditManager == null)
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    String[] result = pdfEditManager.parseAnnotInfo2String(annotInfo);
                    author_Name = result[1];
                }
                if (subType.equals("Postil") || subType.equals("Text") || subType.equals("Sign") || subType.equals("Stamp") || subType.equals("Sound")) {
                    Annotation mAnnotation = new Annotation();

                    if (subType.equals("Text")) {
                        mAnnotation.setAnnoContent(MuPdfDocument.getAnnotText(annot[i]));
                    }

                    if (!author_Name.equals("")) {
                        mAnnotation.setAuthorName(author_Name);
                    } else {
                        mAnnotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annot[i]));
                    }
                    mAnnotation.setPageNo(String.valueOf(j + 1));
                    mAnnotation.setStyleName(subType);
                    mAnnotation.setCreateTime(CommonMethodAndStringUtil.formatDateTime(MuPdfDocument.getAnnotCreateTime(annot[i])));
                    mAnnotation.setAnnotId(MuPdfDocument.getAnnotId(annot[i]));

                    annotationsList.add(mAnnotation);
                }
            }
        }
        return annotationsList;
    }

    /**
     * Toolbar_type = 0: 批注 Toolbar_type = 1: 插图 Toolbar_type = 2: 文本批注
     * Toolbar_type = 3: 签章(印章和手写签名) Toolbar_type = 4: 语音
     */
    protected ArrayList<Annotation> getAnnotationNewList(int type) {
        return getAnnotationNewList(userName, type);
    }

    protected ArrayList<Annotation> getAnnotationNewList(String userName,
                                                         int Toolbar_type) {
        String styleName = "";
        switch (Toolbar_type) {
            case 0:
                break;
            case 1:
                styleName = "Stamp";
                break;
            case 2:
                styleName = "Text";
                break;
            case 3:
                styleName = "Sign";
                break;
            case 4:
                styleName = "Sound";
                break;
        }

        return getAnnotationsForList(userName, styleName);
    }

    /**
     * Toolbar_type = 0: 批注 Toolbar_type = 1: 插图 Toolbar_type = 2: 文本批注
     * Toolbar_type = 3: 签章(印章和手写签名) Toolbar_type = 4: 语音
     */
    protected ArrayList<Annotation> getAnnotationList(int type) {
        return getAnnotationList(userName, type);
    }

    protected ArrayList<Annotation> getAnnotationList(String userName,
                                                      int Toolbar_type) {
        String styleName = "";
        switch (Toolbar_type) {
            case 0:
                break;
            case 1:
                styleName = "Stamp";
                break;
            case 2:
                styleName = "Text";
                break;
            case 3:
                styleName = "Sign";
                break;
            case 4:
                styleName = "Sound";
                break;
        }

        return collectAnnotations(userName, styleName);

    }

    private synchronized ArrayList<Annotation> collectAnnotations(String author, String styleName) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();

        int pageCounts = muPdfDocument.getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());

        for (int j = 0; j < pageCounts; j++) {
            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            if (author.equals("")) {

                if (styleName.equals("")) {
                    annot = MuPdfDocument.getAllAnnotations(context);
                } else {
                    annot = MuPdfDocument.getAllAnnotationsBySubType(context, styleName);
                }
            } else {
                annot = MuPdfDocument.getAnnotations(context, author);
            }

            Log.v("IAppPDFActivity","length = " + annot.length);
            for (int i = 0; i < annot.length; i++) {
                String subType = MuPdfDocument.getAnnotSubType(annot[i]);
                if (!styleName.equals("") && !subType.equals(styleName))
                    continue;

                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                Log.d("Kevin", "getAnnotInfo : " + annotInfo + " , " + subType);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    if (pdfEditManager == null)
                        pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
                    String[] result = pdfEditManager.parseAnnotInfo2String(annotInfo);
                    author_Name = result[1];
                }

                if (subType.equals("Postil") || subType.equals("Text") || subType.equals("Sign") || subType.equals("Stamp") || subType.equals("Sound")) {
                    Annotation mAnnotation = new Annotation();


                    if (subType.equals("Text")) {
                        mAnnotation.setAnnoContent(MuPdfDocument.getAnnotText(annot[i]));
                    } else if (subType.equals("Sound")) {
                        mAnnotation.setSoundRate(MuPdfDocument.getAnnotSoundRate(annot[i]));
                        mAnnotation.setSoundChannels(MuPdfDocument.getAnnotSoundChannels(annot[i]));
                        mAnnotation.setSoundBitspersample(MuPdfDocument.getAnnotSoundBitspersample(annot[i]));
                        mAnnotation.setSoundData(MuPdfDocument.getAnnotSoundRaw(annot[i]));
                    } else {
                        String vector = MuPdfDocument.getAnnotVerctorData(annot[i]);
                        Log.v("Kevin", "vector = "
                                + vector);
                        if (!TextUtils.isEmpty(vector)) {
                            mAnnotation.setAnnoContent(vector);
                        } else {
                            String um_type = MuPdfDocument.getAnnotType(annot[i]);

                            if (!TextUtils.isEmpty(um_type)) {
                                mAnnotation.setAnnoContent(signaturePath + um_type);
                                mAnnotation.annotSignature = null;
                            }

                        }
                    }

                    if (!author_Name.equals("")) {
                        mAnnotation.setAuthorName(author_Name);
                    } else {
                        mAnnotation.setAuthorName(MuPdfDocument.getAnnotAuthor(annot[i]));
                    }
                    String curDateTime = MuPdfDocument.getAnnotModifyTime(annot[i]);
                    mAnnotation.setCurDateTime(CommonMethodAndStringUtil.formatDateTime((curDateTime)));
                    mAnnotation.setPageNo(String.valueOf(j + 1));

                    mAnnotation.setStyleName(subType);
                    mAnnotation.setUnType(MuPdfDocument.getAnnotType(annot[i]));
                    Log.d("Kevin", "getAnnotType : " + MuPdfDocument.getAnnotType(annot[i]));
                    float[] mDataCoords = MuPdfDocument.getAnnotRectToUser(context, annot[i]);

                    rotate = pageRatotes.get(j + 1);

                    RectF page_rectF = pageBounds.get(j + 1);
                    actWidth = page_rectF.right - page_rectF.left;
                    actHeight = page_rectF.bottom - page_rectF.top;

                    String x = String.valueOf(mDataCoords[0]);
                    String y = String.valueOf(mDataCoords[1]);
                    float w = mDataCoords[2] - mDataCoords[0];
                    float h = mDataCoords[3] - mDataCoords[1];

                    String width = String.valueOf(w);
                    String height = String.valueOf(h);
                    // A negative extent means the rectangle is stored in rotated page space
                    if (w < 0 || h < 0) {
                        float Rw = 0, Rh = 0;
                        switch (rotate) {
                            case 90:
                                x = String.valueOf(mDataCoords[0]);
                                y = String.valueOf(mDataCoords[3]);
                                width = String.valueOf(mDataCoords[2] - mDataCoords[0]);
                                height = String.valueOf(mDataCoords[1] - mDataCoords[3]);
                                break;
                            case 270:
                                Rw = mDataCoords[0] - mDataCoords[2];
                                Rh = mDataCoords[3] - mDataCoords[1];

                                width = String.valueOf(Rw);
                                height = String.valueOf(Rh);

                                float top_y1 = actHeight - mDataCoords[0];
                                float top_x1 = actWidth - mDataCoords[3];

                                x = String.valueOf(actHeight - Rw - top_y1);
                                y = String.valueOf(actWidth - Rh - top_x1);
                                break;
                            default:
                                break;
                        }

                    }
                    mAnnotation.setX(x);
                    mAnnotation.setY(y);
                    mAnnotation.setWidth(width);
                    mAnnotation.setHeight(height);

                    mAnnotation.setAnnotHandle(annot[i]);
                    mAnnotation.setAnnotId(MuPdfDocument.getAnnotId(annot[i]));
                    mAnnotation.setAuthorId("");
                    String annot_createTime = MuPdfDocument.getAnnotCreateTime(annot[i]);

                    mAnnotation.setCreateTime(CommonMethodAndStringUtil.formatDateTime((TextUtils.isEmpty(annot_createTime) ? curDateTime : annot_createTime)));
                    annotationsList.add(mAnnotation);
                }
            }

        }
        return annotationsList;


    }

    protected void setAllAnnotationsVisible(boolean isVisible) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;

        int pageCounts = muPdfDocument.getPageCount();

        for (int i = 0; i < pageCounts; i++) {

            MuPdfDocument.setAllAnnotVisibleInPage(muPdfDocument.getDocumentHandle(), i, isVisible);

        }
    }

    protected void setAllFieldVisibleInPage(String fieldName, boolean isVisible) {

        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;

        int pageCounts = muPdfDocument.getPageCount();

        for (int i = 0; i < pageCounts; i++) {

            MuPdfDocument.setAllFieldVisibleInPage(muPdfDocument.getDocumentHandle(), i, fieldName, isVisible);

        }

    }

    protected void setAnnotationsVisible(boolean visible, String author) {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;

        int pageCounts = muPdfDocument.getPageCount();

        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());

        for (int j = 0; j < pageCounts; j++) {

            long context = pdfEditManager.getPageHandle(j);
            long[] annot;

            annot = MuPdfDocument.getAnnotations(context, author);
            for (int i = 0; i < annot.length; i++) {

                String annotInfo = MuPdfDocument.getAnnotInfo(annot[i]);
                String author_Name = "";
                if (!TextUtils.isEmpty(annotInfo)) {
                    author_Name = pdfEditManager.parseAnnotInfo2String(annotInfo)[1];
                }

                if (author_Name.equals("")) {
                    author_Name = MuPdfDocument.getAnnotAuthor(annot[i]);
                }

                if (!author_Name.equals("")) {
                    if (visible)
                        MuPdfDocument.setAnnotFlag(annot[i], 0);
                    else
                        MuPdfDocument.setAnnotFlag(annot[i], 2);
                }

            }

            pdfEditManager.updatePage(j);

        }
    }

    public float[] getInsertXYForSinglePage(float x, float y, boolean hasWater, int insertPage) {

        ViewerActivityController ctrl = getController();
        float[] result = new float[2];
        insertPageNo = ctrl.getDocumentModel().getCurrentViewPageIndex();
        float imagezoom = ctrl.getZoomModel().getZoom();

        Page page = ctrl.getDocumentModel().getCurrentPageObject();

        if (page == null) {
            result[0] = -1.0f;
            result[1] = -1.0f;

        } else {
            RectF rectF = page.getBounds(imagezoom);
            Log.d("Kevin", "rectF : " + rectF.toString());
            float top = rectF.left;
            float bottom = rectF.right;
            float delta = getHorizontalMargin();

            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            RectF pageBounds = pdfEditManager.getPageBounds(insertPageNo);

            actWidth = pageBounds.width();
            actHeight = pageBounds.height();

            rotate = pdfEditManager.getPageRotate(insertPageNo);

            Log.d("Kevin", "rectF : " + actWidth + "       h : " + actHeight);

            if (view.getView().getScrollX() == 0)
                result[0] = actWidth * (x - top + 4.0f) / (bottom - top);
            else
                result[0] = actWidth * (view.getView().getScrollX() + x - top + 4.0f) / (bottom - top);


            result[1] = actWidth * (view.getView().getScrollY() + y + 4.0f) / (bottom - top);

            Log.d("Kevin", " x : " + view.getView().getScrollX() + "       y : " + view.getView().getScrollY() + "     delta : " + delta * imagezoom);
        }
        return result;
    }

    public float[] getInsertXY(float x, float y, boolean hasWater, int insertPage) {
        ViewerActivityController ctrl = getController();
        float[] result = new float[2];
        int pageNo = ctrl.getDocumentModel().getCurrentViewPageIndex();
        float imagezoom = ctrl.getZoomModel().getZoom();
        Page page = ctrl.getDocumentModel().getCurrentPageObject();
        int pagecount = getController().getDocumentModel().getPageCount();
        if (page == null) {
            // tips : 页码已无
            result[0] = -1.0f;
            result[1] = -1.0f;

        } else {
            RectF rectF = page.getBounds(imagezoom);
            float top = rectF.top;
            float bottom = rectF.bottom;
            float left = rectF.left;
            float right = rectF.right;

            if ((view.getView().getScrollY() + y) < (int) rectF.top) {
                insertPageNo = pageNo - 1;
                if (insertPageNo < 0) {
                    insertPageNo = 0;
                }

                rectF = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo).getBounds(imagezoom);
                top = rectF.top;
                bottom = rectF.bottom;
            } else if ((view.getView().getScrollY() + y) > bottom) {
                insertPageNo = pageNo + 1;
                Log.d("Kevin", "insertPageNo : " + insertPageNo);
                if (insertPageNo == pagecount) {
                    insertPageNo = pagecount - 1;
                }
                rectF = getController().getDocumentModel()
                        .getPageByDocIndex(insertPageNo).getBounds(imagezoom);
                top = rectF.top;
                bottom = rectF.bottom;
            } else {
                insertPageNo = pageNo;
            }

            if (pdfEditManager == null)
                pdfEditManager = new PDFEditManager(getIntent(), IAppPDFActivity.this, getController());
            RectF pageBounds = pdfEditManager.getPageBounds(insertPageNo);

            actWidth = pageBounds.width();
            actHeight = pageBounds.height();

            rotate = pdfEditManager.getPageRotate(insertPageNo);

            result[0] = (view.getView().getScrollX() + x + 4.0f) * actHeight / (bottom - top);
            result[1] = (view.getView().getScrollY() + y + 4.0f - top) * actHeight / (bottom - top);
        }
        return result;
    }

    public void doCloseHandwriteInfo(View view, PDFHandWriteView handWriteView) {
        isLocked = false;
        unLockScreen();
        if (handWriteView != null) {
            handWriteView.doClearHandwriteInfo();
        }
        if (!isSupportEbenT7Mode)
            overlayContainer.removeView(view);
    }
}
