package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.company.signature.DigSignCallBack;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.iappsignature.PFXUtil;
import com.almetix.iappsignature.SignatureTask;
import com.almetix.pdfservice.Annotation;
import com.almetix.pdfservice.KGSignature;
import com.almetix.signature.commen.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IAppPDFActivity extends AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant{
	static UiHandler uiHandler;
	ActivityHandler messageHandler = new ActivityHandler(this);
	private boolean readOnly=false;
	private Context context;

	MyRectView dragRect = null;

	private String bdeSignImagePath;

	private OnSignatureListener signatureListener;

	public int insertPageNo;
	private Toast toast;
	private Toast hintToast;
	protected String keySN;
	private Button actionButton;
	public PDFEditManager pdfEditManager;

	public ArrayList<KGSignature> getSignatures(int pageNo){
		KGSignature obj;
		long[] fieldhandles = null;
		long signaturehandle = 0;
		String subFilterString = "";
		float[] rect;
		long annothandle;
		String annotInfo;
		String keySN = null;
		int[] range;
		byte[] data;
		byte[] buff;
		byte[] digestBuff;
		int res,resDigest;
		ArrayList<KGSignature> signatures = new ArrayList<KGSignature>();

		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		if(pageNo == -1){
			int pageCount = ((MuPdfDocument) ((DecodeServiceBase) getController().getDecodeService()).document).getPageCount();
			for(int i = 0; i < pageCount; i++){
				fieldhandles = pdfEditManager.getSignatureFieldInPage(i);
				if(fieldhandles != null){
					for(int j=0;j<fieldhandles.length;j++){
						signaturehandle = MuPdfDocument.getSignature(fieldhandles[j]);
						if(signaturehandle!=0){
							subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
							if(subFilterString.equals("adbe.pkcs7.detached")){
								obj = new KGSignature();
								obj.setFieldHandle(fieldhandles[j]);
								obj.setSignatureHandle(signaturehandle);
								obj.setPageNo(i+1);
								rect = pdfEditManager.getFieldRect(fieldhandles[j]);
								float[] user_rect = getScreenRectByDocumentRect(i,rect);
								obj.setX(user_rect[0]);
								obj.setY(user_rect[1]);
								obj.setWidth(user_rect[2]-user_rect[0]);
								obj.setHeight(user_rect[3]-user_rect[1]);

								annothandle = pdfEditManager.getAnnotInField(fieldhandles[j], i);
								annotInfo = pdfEditManager.getAnnotInfo(annothandle);
								if (!TextUtils.isEmpty(annotInfo)) {
									keySN = pdfEditManager.parseAnnotInfo2String(annotInfo)[3];
									obj.setKeySN(keySN);
								}

								range = pdfEditManager.getSignatureByteRange(signaturehandle);
								data = pdfEditManager.getSignatureContent(signaturehandle);
								buff = getByteFromRange(range);
								digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
								res = verifySignature(buff, data);
								resDigest = verifySignature(digestBuff, data);
								if (res == 0 || resDigest == 0) {
									String[] infos = SignatureTask.getSignatureCertficateInfo(data);
									obj.setCertInfo(infos);
									obj.setVaild(true);
								}

								signatures.add(obj);
							}
						}
					}
				}
			}
		}else{
			fieldhandles = pdfEditManager.getSignatureFieldInPage(pageNo);
			if(fieldhandles != null){
				for(int j=0;j<fieldhandles.length;j++){
					signaturehandle = MuPdfDocument.getSignature(fieldhandles[j]);
					if(signaturehandle!=0){
						subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
						if(subFilterString.equals("adbe.pkcs7.detached")){
							obj = new KGSignature();
							obj.setFieldHandle(fieldhandles[j]);
							obj.setSignatureHandle(signaturehandle);
							obj.setPageNo(pageNo+1);
							rect = pdfEditManager.getFieldRect(fieldhandles[j]);
							float[] user_rect = getScreenRectByDocumentRect(pageNo,rect);
							obj.setX(user_rect[0]);
							obj.setY(user_rect[1]);
							obj.setWidth(user_rect[2]-user_rect[0]);
							obj.setHeight(user_rect[3]-user_rect[1]);

							annothandle = pdfEditManager.getAnnotInField(fieldhandles[j], pageNo);
							annotInfo = pdfEditManager.getAnnotInfo(annothandle);
							if (!TextUtils.isEmpty(annotInfo)) {
								keySN = pdfEditManager.parseAnnotInfo2String(annotInfo)[3];
								obj.setKeySN(keySN);
							}

							range = pdfEditManager.getSignatureByteRange(signaturehandle);
							data = pdfEditManager.getSignatureContent(signaturehandle);
							buff = getByteFromRange(range);
							digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
							res = verifySignature(buff, data);
							resDigest = verifySignature(digestBuff, data);
							if (res == 0 || resDigest == 0) {
								String[] infos = SignatureTask.getSignatureCertficateInfo(data);
								obj.setCertInfo(infos);
								obj.setVaild(true);
							}
							signatures.add(obj);
						}
					}
				}
			}
		}

		return signatures;
	}

	public void deleteSignature(long fieldhandle){
		int result;
		if(pdfEditManager==null){
		    pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		long signaturehandle = MuPdfDocument.getSignature(fieldhandle);
		if(pdfEditManager.isLastSignature(signaturehandle)){
			result = pdfEditManager.deleteSignature(fieldhandle);
        	if(signatureListener!=null){
        		if(result==0){
					signatureListener.onDelete(true, 0);
        		}else if(result==-1){
					signatureListener.onDelete(false, -1);
        		}
        	}
		}else{
        	if(signatureListener!=null){
				signatureListener.onDelete(false, 1);
    		}
		}
	}

	public void verifySignature(int pageNo){
		long[] fieldhandles;
		long signaturehandle;
		String subFilterString;
		int[] range;
		byte[] data;
		byte[] buff;
		byte[] digestBuff;
		int res;
		int resDigest;

		if(pdfEditManager==null){
			pdfEditManager = new PDFEditManager(getIntent(),this,getController());
		}
		fieldhandles = pdfEditManager.getSignatureFieldInPage(pageNo);
		if(fieldhandles != null){
			for(int i=0;i<fieldhandles.length;i++){
				signaturehandle = MuPdfDocument.getSignature(fieldhandles[i]);
				if(signaturehandle!=0){
					subFilterString = pdfEditManager.getSignatureSubfilter(signaturehandle);
					if(subFilterString.equals("adbe.pkcs7.detached")){

						range = pdfEditManager.getSignatureByteRange(signaturehandle);
						data = pdfEditManager.getSignatureContent(signaturehandle);
						buff = getByteFromRange(range);
						digestBuff = SignatureTask.getInstance().digest(buff, buff.length);
						res = verifySignature(buff, data);
						resDigest = verifySignature(digestBuff, data);
						if (res != 0 && resDigest != 0) {
							pdfEditManager.setSignatureInvalid(fieldhandles[i],1);
							if(pageNo == -1){
								pdfEditManager.refreshDocument();
							}else{
								pdfEditManager.refreshPage(pageNo);
							}
						}
					}
				}
			}
		}
	}

	public void doSaveDigSignByPos(final String pfx_path, final String pfx_pwd, final String signImagePath,
			final int page_num, final float x, final float y, final float image_width, final float image_height, final DigSignCallBack callback) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		showSignProgressDialog();

		new Thread(new Runnable() {
			public void run() {
				lockScreen();
				SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
				PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
				byte[] data = SignatureTask.getInstance().sign("123".getBytes());
				if (data != null) {
					Message msg = new Message();
					msg.what = 44;
					pdfEditManager.insertSignatureSM2(signImagePath, page_num, x, y, image_width, image_height, getIntent().getData().getPath(), "123456", null, 1, "", keySN);
					callback.onFinish(true, null);
					messageHandler.sendMessage(msg);
				} else {
					callback.onFinish(false, "签名失败");
				}
				messageHandler.sendEmptyMessage(46);
				unLockScreen();
			}
		}).start();
	}

	public void doSaveDigSignByField(final String pfx_path, final String pfx_pwd, final String field_Name, final Bitmap bitmap, final DigSignCallBack callback) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
		if (pdfEditManager.existFieldInDocument(fieldHandle)) {
			showSignProgressDialog();

			new Thread(new Runnable() {
				public void run() {
					lockScreen();
					SignatureTask.getInstance().setMode(SignatureTask.SignMode.SOF);
					PFXUtil.getInstance(context).setPFXInfo(pfx_path, pfx_pwd);
					byte[] data = SignatureTask.getInstance().sign("123".getBytes());
					if (data != null) {
						String pdf_path = getIntent().getData().getPath();

						Message msg = new Message();
						msg.what = 44;
						String signImagePath = FileUtils.getPdfWriteImagePath();
						boolean save_image = FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null);
						if (save_image) {
							pdfEditManager.insertSignature(signImagePath, field_Name, pdf_path, "123456", null, 1, keySN);
							callback.onFinish(true, null);
							messageHandler.sendMessage(msg);
						} else {
							callback.onFinish(false, "盖章图片保存失败");
						}
					} else {
						callback.onFinish(false, "签名失败");
					}
					messageHandler.sendEmptyMessage(46);
					unLockScreen();
				}
			}).start();
		}else{
			callback.onFinish(false, "该文档没有签名域");
		}
	}

	public void doSaveDigitallySign(final String signImagePath, final String field_Name, final String key_name, final String containerName) {
		if(Build.VERSION.SDK_INT >= 19){
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
			if (pdfEditManager.existFieldInDocument(fieldHandle)) {
				File imageFile=new File(signImagePath);
				if(imageFile.exists()){
					showSignProgressDialog();

					new Thread(new Runnable() {
						public void run() {
							lockScreen();

							SignatureTask.getInstance().setDebug(true);
							SignatureTask.getInstance().setMode(SignatureTask.SignMode.BLE);
							byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

							if(data!=null){
								String pdf_path = getIntent().getData().getPath();

								Message msg=new Message();
								msg.what=44;

								pdfEditManager.insertSignature(signImagePath,field_Name,pdf_path,"123456",null,1, keySN);
								messageHandler.sendMessage(msg);
							}else{
								Log.e("IAppPDFActivity", "getP7SignatureDataByKey is null");
							}

							messageHandler.sendEmptyMessage(46);
							unLockScreen();
						}
					}).start();

				}
			}
		}
	}

	public void doSaveTFDigitallySign(final String imgpath, final int pageno, final float x, final float y, final float w, final float h, final String containerName, final String key_name) {
		if(readOnly) {
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		} else {
			if (pdfEditManager == null) {
				pdfEditManager = new PDFEditManager(getIntent(), this, getController());
			}

			showSignProgressDialog();

			new Thread(new Runnable() {
				public void run() {
					lockScreen();
					SignatureTask.getInstance().setDebug(true);
					SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);
					byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

					if(data!=null){
						String pdf_path = getIntent().getData().getPath();

						Message msg=new Message();
						msg.what=44;

						pdfEditManager.insertSignatureSM2(imgpath, pageno, x, y , w, h, pdf_path, "123456",null,1, "", keySN);
						messageHandler.sendMessage(msg);
					}else{
						Log.e("IAppPDFActivity", "getTFSignData is null");
					}

					messageHandler.sendEmptyMessage(46);
					unLockScreen();
				}
			}).start();

		}
	}

	public void doSaveTFDigitallySign(final Bitmap bitmap, final String field_Name, final String containerName, final String key_name) {
		if(readOnly){
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long fieldHandle = pdfEditManager.hasFieldInDocument(field_Name);
			if(pdfEditManager.existFieldInDocument(fieldHandle)){
				showSignProgressDialog();

				new Thread(new Runnable() {
					public void run() {
						lockScreen();
						SignatureTask.getInstance().setDebug(true);
						SignatureTask.getInstance().setMode(SignatureTask.SignMode.TF);
						byte[] data = SignatureTask.getInstance().getLMSignData("test".getBytes(), key_name, containerName);

						if(data!=null){
							String pdf_path = getIntent().getData().getPath();

							Message msg=new Message();
							msg.what=44;

							String signImagePath = FileUtils.getPdfWriteImagePath();
							boolean save_image = FileUtils.saveImage(bitmap, signImagePath, Bitmap.CompressFormat.JPEG, null);
							if (save_image) {
								pdfEditManager.insertSignature(signImagePath,field_Name,pdf_path,"123456",null,1, keySN);
								messageHandler.sendMessage(msg);
							}
						}else{
							Log.e("IAppPDFActivity", "getTFSignData is null");
						}

						messageHandler.sendEmptyMessage(46);
						unLockScreen();
					}
				}).start();
			}
		}
	}

	public boolean doSavePDFHandWriteViewImage(PDFHandWriteView pdfWriteView, String path){
		if(!pdfWriteView.isEmpty()){
			return FileUtils.savePdfWriteImage(pdfWriteView, path);
		}else{
			return false;
		}
	}

	protected void getCertificate() {

	}

	protected static void sendDataToServer(String data) {
	}

	public void doSaveBDESign(PDFHandWriteView pdfWriteView){
		if(!pdfWriteView.isEmpty()){
			String path = FileUtils.getPdfWriteImagePath();
			if(FileUtils.savePdfWriteImage(pdfWriteView, path)){
				bdeSignImagePath = FileUtils.getPdfWriteImagePath();
				getCertificate();
			}
		}
	}


	private static byte[] sha1Digest(byte[] data, int len) {
		MessageDigest hash = null;
		try {
			hash = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		hash.update(data, 0, len);
		byte[] digest = hash.digest();
		return digest;
	}

	private static String toHexString(byte[] buf, int length){
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < length; i++){
	    	String hex = Integer.toHexString(buf[i] & 0xFF);
	    	if(hex.length() == 1) {
	    		hex = '0' + hex;
	    	}
	    	sb.append(hex.toUpperCase());
	    }
	    return sb.toString();
	}

	public static int offset = 0;
	public static void setPDFSignatureRangeMix(int offs, byte[] data){
		offset = offs;
		byte[] digest = sha1Digest(data, data.length);
		try {
			JSONObject cData = new JSONObject();
			cData.put("id","bde");
			cData.put("digest", toHexString(digest, digest.length));
			sendDataToServer(cData.toString());
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	public static int getPDFSignatureLengthMix() {
		return 4096;
	}

	// Joins the two byte ranges of the opened document that a signature covers.
	public byte[] getByteFromRange(int[] range) {
		ByteArrayOutputStream out1=new ByteArrayOutputStream(4096);
		try {
			@SuppressWarnings("resource")
			FileInputStream in = new FileInputStream(getIntent().getData().getPath());
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			byte[] data = out.toByteArray();
			if (range != null && range.length >= 4
					&& isRangeInside(range[0], range[1], data.length)
					&& isRangeInside(range[2], range[3], data.length)) {
				out1.write(data, range[0], range[1]);
				out1.write(data, range[2], range[3]);
			}
			out1.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out1.toByteArray();
	}

	private static boolean isRangeInside(int off, int len, int size) {
		return off >= 0 && len >= 0 && off <= size - len;
	}

	public void doSaveTextAnnot(Annotation annotText,float x,float y) {
		if(readOnly){
			Toast.makeText(context, "当前版本为只读版本...", Toast.LENGTH_SHORT).show();
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			if(annotText!=null){
				Date date = new Date(System.currentTimeMillis());
		    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		    	String id = format.format(date);
		    	pdfEditManager.insertAnnotByPos(annotText.getAuthorName(), annotText.getAnnoContent(), insertPageNo, x, y, id);
			}
		}
	}



	public void doSaveSoundAnnot(Annotation sound,float x,float y) {
		if(readOnly){
			Message msg=new Message();
			msg.what=47;
			messageHandler.sendMessage(msg);
		}else{
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			pdfEditManager.insertSoundByPosNew(FILEDIR_PATH+ "/tempsounds/"+sound.getUnType(),insertPageNo, x, y, sound.getAuthorName(),sound.getSoundData(),(int)sound.getSoundRate(),(int)sound.getSoundChannels(),(int)sound.getSoundBitspersample());
		}
	}


	public void doUpdateTextAnnotation(Annotation annotText) {
		if (annotText != null) {
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long handle = pdfEditManager.getAnnotHandle(Integer.parseInt(annotText.getPageNo()),
					Float.parseFloat(annotText.getX()), Float.parseFloat(annotText.getY()));
			if (pdfEditManager.existFieldInDocument(handle)) {
				pdfEditManager.updateAnnotContent(annotText.getAnnotHandle(),
						annotText.getAnnoContent());
			}
		}
	}


	public void doDeleteTextAnnotation(Annotation annotation) {
		if (annotation != null) {
			if(pdfEditManager==null){
				pdfEditManager = new PDFEditManager(getIntent(),this,getController());
			}
			long handle = pdfEditManager.getAnnotHandle(Integer.parseInt(annotation.getPageNo()),
					Float.parseFloat(annotation.getX()), Float.parseFloat(annotation.getY()));
			if (pdfEditManager.existFieldInDocument(handle)) {
				pdfEditManager.deleteOneSignature(handle);
				pdfEditManager.refreshPage(getCurrentPageNo());
			}
		}
	}

	public void doCloseSoundAnnot(String path) {
		if (!path.equals("")) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}

	}
}
