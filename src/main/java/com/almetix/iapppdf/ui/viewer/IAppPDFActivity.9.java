package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.common.PDFPageToBMP;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.pdfservice.Annotation;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {
    
    static ViewerHandler     handler;
    public static int   rotate         = 0;
    public ArrayList<Annotation> annotationsList;
    private Context context;
    private PDFHandWriteView handWriteView;
    private RelativeLayout layout;
    private String bdeSignImagePath;
    private boolean readOnly = false;
    
    private OnEraseStateListener       eraseStateListener;
    
    private OnSignatureListener        signatureListener;
    
    private OnScrollChangeListener     scrollChangeListener;
    
    
    public static interface OnSignatureListener {
        public void onClickDelBtn(String content, long annotType);
        
        public void onDelete(boolean isDel, int nLength);
    }
    
    public static interface OnEraseStateListener {
        
        void onEraseState();
        
    }
    
    public static interface OnScrollChangeListener {
        public void onScrollToDocTop();
        
        public void onScrollToDocBottom();
    }
    protected void insertSignatureInText(String path, String content, float imageSize, float textSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 不读取图片像素数据
        BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        float imageWidth = opts.outWidth * imageSize; // 手写签批宽度
        float imageHeight = opts.outHeight * imageSize; // 手写签批高度
        if (pdfEditManager == null)
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.insertImageInText(path, content, imageWidth, imageHeight,textSize);
    }
    
    /**
     * 在指定域中插入手写签批图片
     * @param path 手写签批图片的路径
     */
    protected void insertSignatureInField(String path, float scale) {
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        pdfEditManager.insertImageInField(path, signatureField1,scale);
    }
    
    protected void insertSignatureInField(String imagePath) {
        bdeSignImagePath = imagePath;
        getCertificate();
    }
    
    public String signatureField1 = "Signature1";
    
    
    public PDFEditManager pdfEditManager;
    private Toast toast;
    
    /**
     * 在任意处插入文本批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param annotText 文本批注内容
     * @param annotCreator 批注创建者
     * @param annotCreateTime 批注创建时间
     */
    protected void insertTextAnnotation(int pageIndex, float x, float y, String annotText, String annotCreator, String annotCreateTime, String annotTextID, String annotId) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, x + 10, pageHeight - 9 - y, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    case 90:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, y + 9, x + 10, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    case 180:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, pageWidth - x - 10, y + 9, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        
                        break;
                    case 270:
                        pdfEditManager.insertAnnotByPosBat(annotCreator, annotText, pageIndex, pageWidth - y - 10, pageHeight - 9 - x, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), annotTextID, annotId);
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入手写PNG批注(带背景)
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param nWidth 宽度
     * @param nHeight 高度
     * @param annotText 图片路径
     * @param bmBg 背景
     * @param annotCreator 手写批注创建者
     * @param annotCreateTime 手写批注创建时间
     */
    protected void insertHandWriteAnnotationWithPNG(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, Bitmap bmBg, String annotCreator, String annotCreateTime) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, x, pageHeight - nHeight - y, nWidth, nHeight, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 90:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, y, x, nHeight, nWidth, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 180:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, pageWidth - x - nWidth, y, nWidth, nHeight, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    case 270:
                        pdfEditManager.insertImageByPosBatWithPNG(annotText, pageIndex, pageWidth - y - nHeight, pageHeight - x - nWidth, nHeight, nWidth, bmBg.getWidth(), bmBg.getHeight(), annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), bitmapToRgbBytes(bmBg), 8);
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入手写批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param nWidth 宽度
     * @param nHeight 高度
     * @param annotText 图片路径
     * @param annotCreator 手写批注创建者
     * @param annotCreateTime 手写批注创建时间
     */
    protected void insertHandWriteAnnotation(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, String annotCreator, String annotCreateTime, String annotID) {
        insertHandWriteAnnotation(pageIndex, x, y, nWidth, nHeight, annotText, annotCreator, annotCreateTime, 1,  annotID);
    }
    
    protected void insertHandWriteAnnotation(int pageIndex, float x, float y, float nWidth, float nHeight, String annotText, String annotCreator, String annotCreateTime, int scale, String annotID) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, x, pageHeight - nHeight - y, nWidth, nHeight, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 90:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, y, x, nHeight, nWidth, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 180:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, pageWidth - x - nWidth, y, nWidth, nHeight, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        break;
                    case 270:
                        pdfEditManager.insertImageByPosBat(annotText, pageIndex, pageWidth - y - nHeight, pageHeight - x - nWidth, nHeight, nWidth, annotCreator, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), scale, annotID);
                        
                        break;
                    
                    default:
                        break;
                }
        }
    }

    /**
     * 在任意处插入声音批注
     * @param soundFileName 声音文件名(仅供显示)
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param annotCreator 声音批注创建者
     * @param data 声音数据
     * @param nChannel 频率(11025/22050/44100)
     * @param nBits 通道数(1/2)
     * @param nSampleBit 位深(8/16)
     * @param annotCreateTime 声音批注创建时间
     */
    protected void insertSoundAnnotation(String soundFileName, int pageIndex, float x, float y, String annotCreator,
                                         byte[] data, int nChannel, int nBits, int nSampleBit, String annotCreateTime) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, x + 10, pageHeight - 9 - y, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 90:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, y + 9, x + 10, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 180:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, pageWidth - x - 10, y + 9, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    case 270:
                        pdfEditManager.insertSoundByPosNewBat(soundFileName, pageIndex, pageWidth - y - 10, pageHeight - 9 - x, annotCreator, data, nChannel, nBits, nSampleBit, CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime));
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入矢量批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param w 宽度
     * @param h 高度
     * @param annotText 线条数据
     * @param annotCreator 矢量批注创建者
     * @param annotCreateTime 矢量批注创建时间
     * @param shapeType 矢量批注的形状类型
     * @param annotID 批注唯一ID
     */
    protected void insertVectorAnnotation(int pageIndex, float x, float y, float w, float h, String annotText, String annotCreator, String annotCreateTime, int shapeType, String annotID) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            RectF rectf = pdfEditManager.getPageBounds(pageIndex);
            int pageWidth = (int) rectf.width();
            int pageHeight = (int) rectf.height();
            // 读取页的旋转角度
                int nRotate = pdfEditManager.getPageRotate(pageIndex);
                switch (nRotate) {
                    case 0:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, x, pageHeight - h - y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 90:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, y, x, h, w, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 180:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, pageWidth - x - w, y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        break;
                    case 270:
                        pdfEditManager.insertVectorByPosBat(annotText, pageIndex, pageWidth - y - h, pageHeight - x - w, h, w, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
                        
                        break;
                    
                    default:
                        break;
                }
        }
    }
    
    /**
     * 在任意处插入矢量批注
     * @param pageIndex 页索引
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param w 宽度
     * @param h 高度
     * @param annotText 线条数据
     * @param annotCreator 矢量批注创建者
     * @param annotCreateTime 矢量批注创建时间
     * @param shapeType 矢量批注的形状类型
     * @param annotID 批注唯一ID
     */
    protected void insertVectorAnnotationForNew(int pageIndex, float x, float y, float w, float h, String annotText, String annotCreator, String annotCreateTime, int shapeType, String annotID) {
        if (readOnly) {
            Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
        } else {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
            pdfEditManager.insertVectorByPosForNew(annotText, pageIndex, x, y, w, h, annotCreator, "", CommonMethodAndStringUtil.formatDateTimeToPDF(annotCreateTime), shapeType, annotID);
        }
    }
    
    
    
    private synchronized String getAnnotationsHex() {
        String hex = new String();
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        ArrayList<Annotation> annotationsList = new ArrayList<Annotation>();
        int pageCount = muPdfDocument.getPageCount();
        if (pdfEditManager == null) {
            pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        }
        for (int i = 0; i < pageCount; i++) {
            long pageHandle = pdfEditManager.getPageHandle(i);
            long[] pdfAnnots = MuPdfDocument.getAllAnnotations(pageHandle);
            for (int j = 0; j < pdfAnnots.length; j++) {
                String annotType = MuPdfDocument.getAnnotSubType(pdfAnnots[j]);
                Annotation an = new Annotation();
                if (annotType.equals("Text")) {
                    an.setAnnoContent(MuPdfDocument.getAnnotText(pdfAnnots[j]));
                } else {
                    an.setAnnoContent("");
                }
                an.setStyleName(annotType);
                float[] rect = MuPdfDocument.getAnnotRectToUser(pageHandle, pdfAnnots[j]);
                an.setX(String.valueOf(rect[0]));
                an.setY(String.valueOf(rect[1]));
                an.setWidth(String.valueOf(rect[2] - rect[0]));
                an.setHeight(String.valueOf(rect[3] - rect[1]));
                annotationsList.add(an);
            }
        }
        Log.v("IAppPDFActivity", "annotationsList size = " + annotationsList.size());
        for (int i = 0; i < annotationsList.size(); i++) {
            hex += "" + annotationsList.get(i).getX() + annotationsList.get(i).getY() + annotationsList.get(i).getWidth()
                    + annotationsList.get(i).getHeight();
            if (annotationsList.get(i).getStyleName().equals("Text")) {
                hex += "" + annotationsList.get(i).getAnnoContent();
            }
        }
        if (!hex.equals("")) {
            hex = CommonMethodAndStringUtil.MD5EncodeUtil.md5String(hex);
        }
        return hex;
    }
    
    private synchronized String getFieldsHex() {
        StringBuffer fieldBuffer = new StringBuffer("");
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        long[] docFields = MuPdfDocument.getFieldsIndocument(muPdfDocument.getDocumentHandle());
        for (int j = 0; j < docFields.length; j++) {
            float[] fieldRect = MuPdfDocument.getFieldRect(docFields[j]);
            fieldBuffer.append(fieldRect[0] + fieldRect[1] + fieldRect[2] + fieldRect[3]
                    + MuPdfDocument.getFieldContent(docFields[j]));
            if (MuPdfDocument.getFieldType(docFields[j]) == 5) {
            }
        }
        if (fieldBuffer.toString().equals("")) {
            return fieldBuffer.toString();
        }
        return CommonMethodAndStringUtil.MD5EncodeUtil.md5String(fieldBuffer.toString());
    }
    
    /**
     * 得到对文档批注和域签名的十六进制验证串
     * @return 十六进制验证串
     */
    public String getDocumentHex() {
        return CommonMethodAndStringUtil.MD5EncodeUtil.md5String((getAnnotationsHex() + getFieldsHex()));
    }
    
    /**
     * 得到文档中所有域的值
     * @return 文档中所有域的值的集合
     */
    protected ArrayList<String> getAllFieldContent() {
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        PDFEditManager pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        ArrayList<String> list = new ArrayList<String>();
        long[] docFields = MuPdfDocument.getFieldsIndocument(muPdfDocument.getDocumentHandle());
        for (int i = 0; i < docFields.length; i++) {
            String result = pdfEditManager.getFieldContent(docFields[i]);
            list.add(result);
        }
        return list;
    }

    /**
     * 得到指定名称的域的值
     * @param fieldName 域名称
     * @return 域值
     */
    protected String getFieldContent(String fieldName) {
        String name_utf8 = null;
        try {
            name_utf8 = new String(fieldName.getBytes(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pdfEditManager = new PDFEditManager(getIntent(), this, getController());
        long hasResult = pdfEditManager.hasFieldInDocument(name_utf8);
        if (hasResult != 1) {
            String result = pdfEditManager.getFieldContent(hasResult);
            return result;
        }
        return null;
    }

    /**
     * 得到所有页面图片,在broadcast- com.almetix.pages.bmp.save中获取
     * @param filePath 文件路径
     */
    protected synchronized void getPagesImage(final String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
                int pageCount = muPdfDocument.getPageCount();
                Page pageObject = getController().getDocumentModel().getCurrentPageObject();
                ViewState currentViewState = ViewState.get(getController().getDocumentController());
                RectF bound = pageObject.getBounds(1);
                RectF excerpt = new RectF(0, 0, 1, 1);
                for (int i = 1; i <= pageCount; i++) {
                    MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(i - 1);
                    ByteBufferBitmap bmp = muPdfPage.renderBitmap(currentViewState, (int) bound.width(),
                            (int) bound.height(), excerpt);
                    PDFPageToBMP pageToBMP = new PDFPageToBMP();
                    byte[] bmpBuffer = pageToBMP.createBMPBuffer(bmp.toBitmap().getBitmap());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath + i + ".bmp");
                        fileOutputStream.write(bmpBuffer);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("com.almetix.pages.bmp.save");
                sendBroadcast(intent);
            }
        });
        thread.start();
    }

    /**
     * 将PDF文档转为Bitmap数组
     * @return Bitmap数组
     */
    protected synchronized ArrayList<Bitmap> pagesToBitmaps() {
        ArrayList<Bitmap> bmpList = new ArrayList<Bitmap>();
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        for (int i = 1; i <= pageCount; i++) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(i - 1);
            ByteBufferBitmap bmp = muPdfPage.renderBitmap(currentViewState, (int) bound.width(), (int) bound.height(),
                    excerpt);
            bmpList.add(bmp.toBitmap().getBitmap());
        }
        return bmpList;
    }

    /**
     * 将PDF文档指定页码的页转为Bitmap
     * @param pageNumber 页码
     * @return Bitmap
     */
    public synchronized Bitmap pageToBitmap(int pageNumber) {
        Bitmap bmp = null;
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        if (pageNumber < pageCount) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(pageNumber);
            ByteBufferBitmap bitmap = muPdfPage.renderBitmap(currentViewState, (int) bound.width(),
                    (int) bound.height(), excerpt);
            bmp = bitmap.toBitmap().getBitmap();
        }
        return bmp;
    }

    /**
     * 获取任意比例的缩略图
     * @param pageNumber 页码
     * @param scale 缩放比例
     */
    public synchronized Bitmap getPageScaleBitmap(int pageNumber, int scale) {
        Bitmap scaleBitmap = null;
        MuPdfDocument muPdfDocument = (MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document;
        int pageCount = muPdfDocument.getPageCount();
        Page pageObject = getController().getDocumentModel().getCurrentPageObject();
        ViewState currentViewState = ViewState.get(getController().getDocumentController());
        RectF bound = pageObject.getBounds(1);
        RectF excerpt = new RectF(0, 0, 1, 1);
        if (pageNumber < pageCount) {
            MuPdfPage muPdfPage = (MuPdfPage) muPdfDocument.getPage(pageNumber);
            ByteBufferBitmap bitmap = muPdfPage.renderBitmap(currentViewState, (int) bound.width() * scale,
                    (int) bound.height() * scale, excerpt);
            scaleBitmap = bitmap.toBitmap().getBitmap();
        }
        return scaleBitmap;
    }

    public void setOnEraseStateListener(OnEraseStateListener eraseStateListener) {
        this.eraseStateListener = eraseStateListener;
    }

    public OnEraseStateListener getOnEraseStateListener() {
        return this.eraseStateListener;
    }

    /**
     * 在这里我们增加一个签名监听，是当点击了域的删除按钮的动作监听
     */
    public void setOnSignatureListener(OnSignatureListener onSignaturelistener) {
        signatureListener = onSignaturelistener;
    }

    public OnSignatureListener getOnSignatureListener() {
        return signatureListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollChangeListener;
    }

}
