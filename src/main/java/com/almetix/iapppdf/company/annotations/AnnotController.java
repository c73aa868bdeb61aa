/*
 * Handles a tap on a PDF page, already converted to page coordinates, and decides whether it hit
 * an annotation, a signature field or a form field. A PDFEditManager is created lazily on the
 * first tap and reused, and it looks up the annotation handle at the tap on the activity's current
 * page. Text and sound annotations are packed into an Annotation object and passed to activity
 * listeners, and stamps and seals go to their own activity handlers. If no annotation is found, a
 * signature field is checked and its PKCS#7 signature verified; otherwise form-field handling is
 * tried.
 */
package com.almetix.iapppdf.company.annotations;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.almetix.iapppdf.company.common.CommonMethodAndStringUtil;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;

import java.io.File;

/**
 * 批注、签批控制类
 */
public class AnnotController implements AlmetixConstant{
    protected float touchX, touchX1;
    protected float touchY, touchY1;
    /**批注操作用到的，touch的point*/
    private float[] touchPoints = null;
    /**当前注释句柄*/
    protected long currAnnotation = -1;
    protected final IActivityController base;

    /**PDF编辑管理*/
    private PDFEditManager editManager;

    public AnnotController(IActivityController base) {
        this.base = base;
    }

    /**
     * <h3>Description</h3> 注释编辑响应函数，根据x,y坐标判断该位置是否有注释或是签名域。如果有, 则进行处理，反之什么也不做
     * 规则：首先判断是否有注释，如果有则不再判断是否有签名域，只进行注释的处理；如果没有注释，再判断是否有签名域。 参数 x,y 是讲
     * disPly坐标转换成page坐标后的坐标
     *
     * @param x
     * @param y
     * @return boolean true=点击的空白，false=点击到注释了
     */
    public boolean showAnnotationOrField(float x, float y) {
        boolean isBlankClick = true; // 标识是否点击的空白处
       final IAppPDFActivity activity = (IAppPDFActivity) base.getActivity();
        // The manager is built from the activity's intent and controller only on first use, so
        // later taps reuse the same instance.
        if (editManager == null) {
            editManager = new PDFEditManager(activity
                    .getIntent(), activity, activity.getController());
        }
        if (editManager != null){
            // Uses activity.insertPageNo as the current page, so that field must already point at
            // the tapped page.
            currAnnotation = editManager.getAnnotHandle(activity.insertPageNo , x, y);
        }
        if (currAnnotation != -1) {                   //有注释
        	int annotFlag = MuPdfDocument.getAnnotFlag(currAnnotation);
        	if((annotFlag & 0x80) == (0x80)){
        		/** 如果注释是只读对象的话 **/
        			if(activity.touchReadOnlyListener != null){
        				activity.touchReadOnlyListener.onTouchBack();
        			}else{
        				activity.showToastText(0, "该对象为只读状态，无法移动或删除！");
        			}
        		// A read-only annotation returns true, as if the tap were on blank space, so
        		// callers treat it as not handled.
        		return isBlankClick;
        	}
            String annotSubType = editManager.getAnnotSubType(currAnnotation);
            Log.d("tbz", "annotSubType = " + annotSubType);
            String annotInfo = editManager.getAnnotInfo(currAnnotation);
            String author_Name = "";
            String file_Name = "";
            String autherString;
            // Author and file name come from the packed info string when present; the parsed array
            // must hold at least three entries, since indexes 1 and 2 are read.
            if (!TextUtils.isEmpty(annotInfo)) {
                String[] annotInfo_array = editManager.parseAnnotInfo2String(annotInfo);
                author_Name = annotInfo_array[1];
                file_Name = annotInfo_array[2];
            }
            // Falls back to the annotation's own author when the info string gave none, so
            // autherString holds the info author first and the stored author second.
            if (author_Name == null || author_Name.equals("")) {
                autherString = editManager.getAnnotAuthor(currAnnotation);
            } else {
                autherString = author_Name;
            }
            if (annotSubType.equals("Text")) {
                String textString = editManager.getAnnotContent(currAnnotation);
                String timeString = editManager.getAnnotCreateTime(currAnnotation);
                // An empty creation time is left empty rather than passed to the formatter.
                if(!timeString.equals("")){
                	timeString = CommonMethodAndStringUtil.formatDateTime(timeString);
                }
                Annotation annotation = new Annotation();
                annotation.setAnnotHandle(currAnnotation);
                annotation.setAuthorName(autherString);
                annotation.setAnnoContent(textString);
                annotation.setCurDateTime(timeString);
                annotation.setPageNo("" + activity.insertPageNo);
                annotation.setX( x + "" );
                annotation.setY( y + "" );
                if(((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener != null){
                	((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener.onTouchTextAnnot(annotation);
                }
            } else if (annotSubType.equals("Sound")) {
                String fileName;
                String timeString = editManager.getAnnotCreateTime(currAnnotation);
                // Picks the sound file name in order: the name from the info string, then the
                // annotation's UnType, then a generated name, e.g. author "li" at millis 12345
                // gives "li12345.raw".
                if(file_Name.equals("")){
                	fileName = editManager.getAnnotUnType(currAnnotation);
                	if(fileName.equals("")){
                		fileName = autherString + System.currentTimeMillis() + ".raw";
                	}
                }else{
                	fileName = file_Name;
                }
                if(!timeString.equals("")){
                	timeString = CommonMethodAndStringUtil.formatDateTime(timeString);
                }
                Annotation annotation = new Annotation();
                annotation.setUnType(fileName);
                annotation.setAnnotHandle(currAnnotation);
                annotation.setAuthorName(autherString);
                annotation.setAnnoContent("");
                annotation.setCurDateTime(timeString);

                // The raw sound data and its format are read from the PDF only when no cached copy
                // exists under FILEDIR_PATH/tempsounds, so a cached sound gets an Annotation
                // without data.
                if (!new File(FILEDIR_PATH + "/tempsounds/" + fileName).exists()) {
                    annotation.setSoundBitspersample(editManager.getAnnotSoundBitspersample(currAnnotation));
                    annotation.setSoundChannels(editManager.getAnnotSoundChannels(currAnnotation));
                    annotation.setSoundRate(editManager.getAnnotSoundRate(currAnnotation));
                    annotation.setSoundData(editManager.getAnnotSoundDataRaw(currAnnotation));
                }
                annotation.setPageNo("" + activity.insertPageNo);
                annotation.setX( x + "" );
                annotation.setY( y + "" );
                if(((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener != null){
                	((IAppPDFActivity) base.getActivity()).viewTouchShowAnnotListener.onTouchSoundAnnot(annotation);
                }
            }
            if ((annotSubType.equals("Text"))
                    || annotSubType.equals("Sound")
                    ||annotSubType.equals("Stamp")// 判断是否是声音注释或签批
                    ) {
                isBlankClick = false;
            }
            if (annotSubType.equals("Stamp")) {
                String timeString = editManager.getAnnotCreateTime(currAnnotation);
                if(!timeString.equals("")){
                	timeString = CommonMethodAndStringUtil.formatDateTime(timeString);
                }
                // Parses annotInfo again without the empty check used above, and passes the parsed
                // fields with the formatted time to the activity for display.
                String[] annotInfos = editManager.parseAnnotInfo2String(annotInfo);
                activity.showAnnotInfo(annotInfos, timeString);
            }else if(annotSubType.equals("GoldGrid:AddSeal")){    //点击的是签章
            		// A seal has no Annotation object built; the listener gets only the page
            		// number and the raw handle, and nothing happens if no listener is set.
            		if (activity.touchKGSignatureListener != null) {
         				activity.touchKGSignatureListener.onTouchKGSignature(activity.insertPageNo,currAnnotation);
         			}
            }
            if (annotSubType.equals("Text")||
            		annotSubType.equals("Sound")||
            		annotSubType.equals("Stamp")||
            		annotSubType.equals("GoldGrid:AddSeal")
            		){
            		isBlankClick = false;
            }

        } else {                                  //无注释
        	// The y value is flipped against the page height before the signature lookup, e.g.
        	// height 842 and y 100 give 742; rt[1] is the signature handle and -1 means no
        	// signature there.
        	long[] rt = editManager.getSignatureInRect(activity.insertPageNo, x , editManager.getPageBounds(activity.insertPageNo).height() - y );
             if(rt[1] != -1){ //有签名
            	 /**判断签名格式**/
            	String subFilterString = editManager.getSignatureSubfilter(rt[1]);
			 	activity.getResources();
			 	activity.getPackageName();
			 	// Only detached PKCS#7 signatures are checked; any other subfilter just shows a
			 	// toast naming it.
			 	if(subFilterString.equals("adbe.pkcs7.detached")){
            		// The byte range selects the signed document bytes, which the activity reads
            		// out, and the signature content is the data they are checked against.
            		int[] range = editManager.getSignatureByteRange(rt[1]);
            		byte[] data = editManager.getSignatureContent(rt[1]);
            		Log.d("bb","a1="+range[0]+", a2="+range[1]+", a3="+range[2]+", a4="+range[3]);
            		Log.d("bb","data len="+data.length);
            		byte[] buff = ((IAppPDFActivity) base.getActivity()).getByteFromRange(range);
            		byte[] digestBuff = SignatureTask.getInstance().digest(buff,buff.length);
            		int res = ((IAppPDFActivity) base.getActivity()).verifySignature(buff, data);
            		int resDigest = ((IAppPDFActivity) base.getActivity()).verifySignature(digestBuff, data);
            		// The signature counts as valid if either the raw signed bytes or their digest
            		// verify with result 0, which covers signatures made over either form.
            		if(res == 0 || resDigest == 0 ){
            			String[] infos = SignatureTask.getSignatureCertficateInfo(data);
                		activity.showCertificateInfo(infos);
            		}else{
            			// A failed check marks the signature invalid using rt[0] and redraws the
            			// page so the changed state shows.
            			editManager.setSignatureInvalid(rt[0], 1);
            			editManager.refreshPage(activity.insertPageNo);
            		}
            	}else {
            		Toast.makeText(activity, "iAppPDF目前只能验证P7格式的签名！当前的格式为："+subFilterString, Toast.LENGTH_SHORT).show(); 
            	}
			}else{                            //没有签名域
				Log.d("Morgan","此处没有注释！");
			// With no annotation and no signature, form fields are tried only while the static
			// field-edit flag is on, and a tap counts as handled only when doFormField returns
			// true.
			if(IAppPDFActivity.isFieldEdit){
				if(((IAppPDFActivity) base.getActivity()).doFormField(x, y)){
					isBlankClick = false;
				}
			}
		}
        }
        // True means blank space; a tap on a signature field still returns true, since no branch
        // there clears the flag.
        return isBlankClick;
    }

}
