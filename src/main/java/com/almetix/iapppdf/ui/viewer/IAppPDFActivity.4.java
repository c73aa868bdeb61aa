package com.almetix.iapppdf.ui.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Toast;
import com.almetix.commonrequestauthority.KGSealAuth;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.company.imagecontrol.PDFEditManager;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;
import com.almetix.iapppdf.ui.viewer.views.MyRectView;
import com.almetix.pdfservice.KGSignature;
import com.almetix.signatureserver.SignatureInfo;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@SuppressLint("NewApi")
public class IAppPDFActivity
		extends
		AbstractActionActivity<IAppPDFActivity, ViewerActivityController> implements AlmetixConstant {

	private Context context;

	public PDFEditManager pdfEditManager;
	public static String userName = "admin";
	public String copyRight = "";
	private String keyPrefix = "";
	private Toast toast;
	private ViewGroup overlayContainer;
	public MyRectView rectView;
	public IView view;
    static UiHandler handler;


	public float[] getAnnotRectInScreen(int pageNo, long annotHandle) {

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		float[] rect = pdfEditManager.getAnnotRect(annotHandle);
		float[] resultRect = getScreenRectByDocumentRect(pageNo, rect);

		return resultRect;
	}

	public boolean deleteKGSignature(String keySN) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		return pdfEditManager.deleteKGSignature(keySN);
	}

	public boolean deleteKGSignature(long handle, String keySN) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		return pdfEditManager.deleteKGSignature(handle, keySN);
	}

	public void verifyKGSignature(int index, long fieldhandle) {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		pdfEditManager.verifyKGSignature(index, fieldhandle);
	}

	public String getDocumentHash() {
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		String documentHash = null;
		try {
			documentHash = pdfEditManager.getHash();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return documentHash;
	}

	public int doSaveKGSignatureByTextInDocument(String pubBase64, String signBase64, String signedHash,
			String txtContent, String addSignText, float posX, float posY, int startPageNo, int endPageNo,
			SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		do {
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}
			if (TextUtils.isEmpty(addSignText)) {
				// empty signature text
				errorCode = 3005;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}

					errorCode = pdfEditManager.insertKGSignatureByTextBat(txtContent, addSignText, startPageNo, endPageNo,
							posX, posY, userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	public int doSaveKGSignatureByPosInDocumentForIndirect(String pubBase64, String signBase64, String signHash,
			String addSignText, RectF pos, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		do {
			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					errorCode = pdfEditManager.insertKGSignatureByPosBatNew(addSignText, startPageNo, endPageNo, pos,
							userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}
			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	public int doSaveKGSignatureByPosInDocumentForNew(String pubBase64, String signBase64, String SignedHash,
			String picContent, RectF[] rect, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}

		boolean flag = true;
		do {
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}

			if (null == rect) {
				// no rectangles given
				errorCode = 3002;
				break;
			}
			if (rect.length != endPageNo - startPageNo + 1) {
				// rectangle count does not match page count
				errorCode = 3003;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", SignedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}

					errorCode = pdfEditManager.insertKGSignatureByPosBat(picContent, startPageNo, endPageNo, rect,
							userName, docInfo, pubkey, signature, batchID);
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);
		return errorCode;

	}

	public int doSaveKGSignatureByPosInDocument(String pubBase64, String signBase64, String signedHash,
			String txtContent, RectF[] rect, int startPageNo, int endPageNo, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		boolean flag = true;
		do {
			if (startPageNo < 1 || endPageNo > getPageCount() || startPageNo > endPageNo) {
				// invalid page range
				errorCode = 3001;
				break;
			}

			if (null == rect) {
				// no rectangles given
				errorCode = 3002;
				break;
			}
			if (rect.length != endPageNo - startPageNo + 1) {
				// rectangle count does not match page count
				errorCode = 3003;
				break;
			}

			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", signedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				docInfo.put("sealIndex", "0");
				String batchID;
				batchID = DateFormat.format("yyyyMMddHHmmss", time).toString();
				for (int i = 0; i < 6; i++) {
					Random r = new Random();
					batchID += (r.nextInt(36) + '0');
				}
				batchID += "D";
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					for (int i = startPageNo - 1; i < endPageNo; i++) {
						RectF rectF = rect[i + 1 - startPageNo];

						errorCode = pdfEditManager.insertKGSignatureByPos(txtContent, i, rectF.left, rectF.top,
								rectF.width(), rectF.height(), userName, docInfo, pubkey, signature, batchID);
					}
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}

			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
			unLockScreen();
		} while (false);

		return errorCode;
	}

	public int doSaveKGSignatureByPos(String pubBase64, String signBase64, String SignedHash, String pic_content,
			float sealWidth, float sealHeight, float x, float y, int thumbImageIndex, SignatureInfo info) {
		int errorCode = -1;
		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		int mv_thumbImageIndex = thumbImageIndex;
		boolean flag = true;
		do {
			lockScreen();

			try {
				Map<String, String> docInfo = new HashMap<String, String>();
				if (info != null) {
					docInfo.put("actWidth", String.valueOf(info.getWidth()));
					docInfo.put("actHeight", String.valueOf(info.getHeight()));
					docInfo.put("CompName", info.getCompName());
					docInfo.put("KeySerial", info.getKeySN());
					docInfo.put("SealSerial", info.getSignSN());
					docInfo.put("KeyName", info.getFileName());
				} else {
					docInfo.put("actWidth", null);
					docInfo.put("actHeight", null);
					docInfo.put("CompName", null);
					docInfo.put("KeySerial", null);
					docInfo.put("SealSerial", null);
					docInfo.put("KeyName", null);
				}
				docInfo.put("bProtectDoc", "1");
				docInfo.put("bEffect", "1");
				docInfo.put("bCertSign", "0");
				docInfo.put("AppName", "iAppPDF(V3.2)");
				docInfo.put("UserName", userName);

				long time = System.currentTimeMillis();
				docInfo.put("CreateTime", DateFormat.format("yyyy-MM-dd HH:mm:ss", time).toString());
				docInfo.put("strMd5", SignedHash);
				docInfo.put("doffSign", "0");
				docInfo.put("DateCheck", "0");
				docInfo.put("noConnection", "0");
				KGSealAuth sealAuthSim = new KGSealAuth();
				flag = sealAuthSim.auth(context, copyRight, info == null ? null : info.getKeySN(), time,
						info == null ? null : info.getFileName(), 1);
				if (flag) {
					byte[] pubkey = null;
					if (pubBase64 != null) {
						pubBase64 = "-----BEGIN CERTIFICATE-----\n" + pubBase64 + "\n-----END CERTIFICATE-----\n";
						pubkey = pubBase64.getBytes("UTF-16LE");
					}
					byte[] signature = null;
					if (signBase64 != null) {
						signature = signBase64.getBytes("UTF-16LE");
					}
					errorCode = pdfEditManager.insertKGSignatureByPos(pic_content, mv_thumbImageIndex, x, y, sealWidth,
							sealHeight, userName, docInfo, pubkey, signature, "");
				} else {
					errorCode = sealAuthSim.getErrorCode();
				}
			} catch (Exception e1) {
				errorCode = -1;
				e1.printStackTrace();
			}
		} while (false);
		unLockScreen();

		return errorCode;
	}

	public void showSignatureRect(KGSignature sign) {

		MyRectView rect_view = null;
		removeAnnotRect();

		if (pdfEditManager == null) {
			pdfEditManager = new PDFEditManager(getIntent(), this, getController());
		}
		float[] rectFloat = pdfEditManager.getFieldRect(sign.getFieldHandle());

		float[] resultRect = getScreenRectByDocumentRect(sign.getPageNo() - 1, rectFloat);
		float left = resultRect[0];
		float top = resultRect[1];
		float right = resultRect[2];
		float bottom = resultRect[3];

		float displayStartX = 0;
		float displayStartY = 0;
		float displayEndX = 0;
		float displayEndY = 0;

		if (getController().getBookSettings().pageAlign.equals(PageAlign.HEIGHT)) {
			if (resultRect[0] - 5 - getHorizontalMargin() >= 0) {
				displayStartX = resultRect[0] - 5 - getHorizontalMargin();
			}
		} else {
			if (resultRect[0] - 5 >= 0) {
				displayStartX = resultRect[0] - 5;
			}
		}

		if (resultRect[1] - 5 >= 0) {
			displayStartY = resultRect[1] - 5;
		}
		displayEndX = resultRect[2] + 5;
		displayEndY = resultRect[3] + 5;
		rect_view = new MyRectView(this, displayStartX, displayStartY, displayEndX, displayEndY,
				false, view.getWidth(), view.getHeight());
		overlayContainer.addView(rect_view);
		this.rectView = rect_view;
	}

}
