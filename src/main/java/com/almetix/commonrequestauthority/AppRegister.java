package com.almetix.commonrequestauthority;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 客户端注册（授权）验证：解密注册信息，再向授权服务器验证；创建即开始验证。
 * 结果 SparseArray：键 0 为 "授权类型,公司名称,授权期限"，未通过时另有键 1 为原因，并弹出提示框。
 */
public class AppRegister extends AsyncTask<Void, Void, SparseArray<String>> implements AuthCheckable {

	public static boolean DEBUG = false;

	private static final String TAG = "AppRegister";

	public interface ProgressDialogListener {
		void onExitDialog();
	}

	private final Context context;
	private final String copyRight;
	private final String productCode;
	private final String offLineId;
	private final String extsInfo;
	private final String url;
	private ProgressDialogListener dialogListener;
	private AlertDialog dialog;

	public AppRegister(Context context, String copyRight, String productCode, String offLineId, String extsInfo, String url) {
		this.context = context;
		this.copyRight = copyRight;
		this.productCode = productCode;
		this.offLineId = offLineId;
		this.extsInfo = extsInfo;
		this.url = url;
		execute();
	}

	public void setDialogListener(ProgressDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	@Override
	protected SparseArray<String> doInBackground(Void... params) {
		SparseArray<String> result = new SparseArray<String>();
		result.put(0, "");
		try {
			SharedPreferences share = context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE);
			String decryptXml = CopyRightCrypto.decrypt(copyRight, share.getString("code_password", ""), 0);
			if (TextUtils.isEmpty(decryptXml)) {
				result.put(1, "授权信息无效");
				return result;
			}
			XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			SAXXMLParser parser = new SAXXMLParser(productCode);
			xmlReader.setContentHandler(parser);
			xmlReader.parse(new InputSource(new StringReader(decryptXml)));
			if (TextUtils.isEmpty(parser.getLicType())) {
				result.put(1, "产品未授权");
				return result;
			}
			JSONObject request = new JSONObject();
			request.put("csn", parser.getCompanySn());
			request.put("pc", productCode);
			request.put("ssn", TextUtils.isEmpty(offLineId) ? parser.getOffLineId() : offLineId);
			request.put("exts", extsInfo);
			JSONObject answer = new JSONObject(HttpPoster.post(Base64Coder.encode(request.toString().getBytes("UTF-8")), url, "requestStr="));
			if (answer.optBoolean("result")) {
				share.edit().putString("code_password", answer.optString("code_password")).apply();
				result.put(0, parser.getLicType() + "," + answer.optString("companyname") + "," + parser.getExpireDate());
			} else {
				result.put(1, "授权验证未通过：" + answer.optString("errcode"));
			}
		} catch (Exception e) {
			Log.e(TAG, "register error:" + e);
			result.put(1, "无法连接授权服务器");
		}
		return result;
	}

	@Override
	protected void onPostExecute(SparseArray<String> result) {
		String reason = result.get(1);
		if (reason != null) {
			dialog = new AlertDialog.Builder(context).setTitle("授权").setMessage(reason).setCancelable(false)
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							if (dialogListener != null) dialogListener.onExitDialog();
						}
					}).show();
		}
	}

	public void closeDialog(Activity activity) {
		if (dialog != null) dialog.dismiss();
		activity.finish();
	}
}
