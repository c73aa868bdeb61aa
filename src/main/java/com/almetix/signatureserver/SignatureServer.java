/*
 * Client for a signature server reached over HTTP POST. Each request method fills an iMsgServer
 * message with named fields, writes the serialized bytes as the body, and then, except saveLog,
 * reads the reply with readAll and pulls out the named fields it needs. Outcome details go into
 * the static errorType and errorMsg, which resetError clears at the start of every request, so
 * callers read getErrorType and getErrorMsg right after the call they care about. Several public
 * entry points share a private internal method and differ only in the identifier field sent, an
 * optional authorize code and whether the device id is added. Certificate and image data arrive as
 * base64 text with a per-call alphabet, and base64Decode turns it into bytes.
 */
package com.almetix.signatureserver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SignatureServer {
	/**
	 * The two type constants choose which field carries the identifier: USERCODE for
	 * TYPE_USERCODE, and KEYSN or, for stamps, VIRTUALKEYNUMBER for TYPE_KEYSN.
	 */
	private static final int TYPE_USERCODE = 0;
	
	private static final int TYPE_KEYSN = 1;
	
	/** The Constant TAG. */
	public static final String TAG = "SignatureServer";
	
	/**
	 * Set when opening the connection throws ConnectException. 100 marks a reply whose error text
	 * is set or whose status is not OK, and 102 marks any other exception.
	 */
	public static final int ERROR_SERVER_CONNECT_FAILED = 101;
	
	public static final int ERROR_SERVER_RUN_EXCEPTIONALLY = 100;
	
	public static final int ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED = 102;

	/**
	 * -1 means nothing has been recorded since the last resetError. Every request method shares
	 * these two fields, so they hold only the outcome of the most recent request.
	 */
	private static int errorType = -1;
	
	private static String errorMsg;
	
	public static String getErrorMsg() {
		return errorMsg;
	}

	public static int getErrorType() {
		return errorType;
	}
	
	private static void resetError(){
		errorType = -1;
		errorMsg = null; 
	}
	
	/**
	 * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A missing
	 * ConnectivityManager or an empty list gives false.
	 */
	public static boolean checkNetConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo(); 
			if (networkInfo != null && networkInfo.length > 0) {  
				  for (int i = 0; i < networkInfo.length; i++) {  
					  if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED)
						  return true;
				  } 
			}
		}
		return false;
	}

	/**
	 * Save log.
	 *
	 * @param keysn the keysn
	 * @param url the url
	 * @param companyName the company name
	 * @param signSN the sign sn
	 * @param userName the user name
	 * @return true, if successful
	 */
	public static boolean saveLog(String keysn, String url, String companyName, String signSN, String userName) {
		Log.d(TAG, "saveLog");
		iMsgServer msgServer = new iMsgServer();
		resetError();
		HttpURLConnection connection = null;
		try {
			URL web_url = new URL(url);
			connection = (HttpURLConnection) web_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Connect and read waits are each capped at 10000 ms. A timeout throws
			// SocketTimeoutException, which is not a ConnectException, so it lands in the general
			// catch as 102.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			OutputStream outputty = connection.getOutputStream();
			
			msgServer.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			msgServer.SetMsgByName("OPTION", "SAVELOG");
			msgServer.SetMsgByName("LOGTYPE", "00");		
			msgServer.SetMsgByName("LOGSORT", "23");
			msgServer.SetMsgByName("KEYSN", keysn);
			msgServer.SetMsgByName("KEYNAME", companyName);
			msgServer.SetMsgByName("KEYHOLDER", userName);
			msgServer.SetMsgByName("SIGNSN", signSN);

			// MsgVariant with no argument yields the serialized request, which is the whole POST
			// body.
			byte[] databytes = msgServer.MsgVariant();
			outputty.write(databytes);
			outputty.flush();
			outputty.close();

			Log.d(TAG, "saveLog() Data transfer start!");
			InputStream in = connection.getInputStream();

			Log.d(TAG, "saveLog() Data transfer complete!");
			// The reply body is not parsed here, so true only means the request was written and a
			// response stream was opened.
			return true;
		} catch (ConnectException e) {
			// Only the error type is set here. errorMsg stays null after resetError.
			errorType = ERROR_SERVER_CONNECT_FAILED;
			return false;
		} catch (Exception ex) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			ex.printStackTrace();
			return false;
		} 
	}

	/**
	 * Set only by verifyPasswordAndDeviceSN and read by verifyPasswordInternal when the device id
	 * is requested, so it keeps the last context passed in.
	 */
	private static Context context;
	
	/**
	 * Reads Settings.Secure.ANDROID_ID and logs it before returning it as the device serial sent
	 * in password checks.
	 */
	private static String getAndroidId(Context context){
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(TAG, "androidId = "+androidId);
		return androidId;
	}
	
	
	/**
	 * Gets the cert by key sn.
	 *
	 * @param keysn the keysn
	 * @param url the url
	 * @return the cert by key sn
	 */
	public static PfxInfo getCertByKeySN(String keysn,String url){
		// Returned in every case. On any failure its cert and password stay unset and the cause is
		// left in errorType.
		PfxInfo info = new PfxInfo();
		iMsgServer msgServer = new iMsgServer();

		resetError();
		HttpURLConnection connection = null;
		try {
			URL web_url = new URL(url);
			connection = (HttpURLConnection) web_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			OutputStream outputty = connection.getOutputStream();

			msgServer.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			msgServer.SetMsgByName("OPTION", "GETCERTBYKEYSN");
			msgServer.SetMsgByName("KEYSN", keysn);
			msgServer.SetMsgByName("LOCALE", "zh_CN");

			byte[] databytes = msgServer.MsgVariant();
			outputty.write(databytes);
			outputty.flush();
			outputty.close();
			InputStream in = connection.getInputStream();
			byte[] packData = readAll(in);

			// The same message object carried the request, so its text and error are cleared
			// before the reply bytes are loaded into it.
			msgServer.MsgTextClear();
			msgServer.MsgErrorClear();
			msgServer.MsgVariant(packData);
			String error = msgServer.MsgError();
			Log.d("tbz", "error = " + error);
			String status =	msgServer.GetMsgByName("STATUS");
			// Only a STATUS of OK leads to decoding. Any other status records 100 with the
			// reported error text.
			if("OK".equals(status)){
				String result = msgServer.GetMsgByName("CERTCONTEXT");
				// CERTCONTEXT holds two base64 parts joined by @;@, certificate bytes first and
				// password second. A missing part or a null field throws, which is recorded as 102
				// with info left empty.
				String[] s = result.split("@;@");
				byte[] cert =base64Decode(s[0], "UTF-8", "ZBCDEFGHIJKLMNOPQRSTUVWXYAzbcdefghijklmnopqrstuvwxya9123456780=/+");
				String password =new String(base64Decode(s[1], "UTF-8", "ZBCDEFGHIJKLMNOPQRSTUVWXYAzbcdefghijklmnopqrstuvwxya9123456780=/+"),"UTF-8");
				info.setCert(cert);
				info.setPassword(password);
			}else{
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = error;
			}
		}
		catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		}
		catch (Exception ex) {
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = " + ex.getMessage());
			ex.printStackTrace();
		}


		return info;
	}
	
	/**
	 * Download cert info.
	 *
	 * @param keysn the keysn
	 * @param url the url
	 * @param authorizecode the authorizecode
	 * @param cert the cert
	 * @return the certificate info
	 */
	public static CertificateInfo downloadCertInfo(String keysn, String url, String authorizecode, String cert) {
		
		Log.d(TAG, "downloadCertInfo");
		CertificateInfo info = new CertificateInfo();
		iMsgServer msgServer = new iMsgServer();

		resetError();
		HttpURLConnection connection = null;
		try {
			URL web_url = new URL(url);
			connection = (HttpURLConnection) web_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			OutputStream outputty = connection.getOutputStream();
			
			msgServer.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			msgServer.SetMsgByName("OPTION", "SIGNCONTEXT");
			msgServer.SetMsgByName("KEYSN", keysn);
			msgServer.SetMsgByName("CERTTEXT", cert);
			// A null authorize code simply omits the AUTHORIZECODE field.
			if (authorizecode != null)
				msgServer.SetMsgByName("AUTHORIZECODE", authorizecode);
			
			byte[] databytes = msgServer.MsgVariant();
			
			outputty.write(databytes);
			outputty.flush();
			outputty.close();
			
			InputStream in = connection.getInputStream();			
			byte[] packData = readAll(in);
			
			msgServer.MsgTextClear();
			msgServer.MsgErrorClear();
			msgServer.MsgVariant(packData);

			Log.d(TAG, "downloadCertInfo server return packData");
			// An empty error text is the success test. On success CERTCONTEXT and SIGNRESULT are
			// copied as strings, and every failure path falls through to return null.
			if (msgServer.MsgError().equals("")) {
				info.setCertContext(msgServer.GetMsgByName("CERTCONTEXT"));
				info.setSignResult(msgServer.GetMsgByName("SIGNRESULT"));
				Log.d(TAG, "downloadCertInfo success");
				return info;
			} else {
				Log.d(TAG, "downloadCertInfo error");
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = msgServer.getError();
			}

		}
		catch (ConnectException e){
			errorType = ERROR_SERVER_CONNECT_FAILED;
		}
		catch (Exception ex){
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = " + ex.getMessage());
			ex.printStackTrace();
		}
		Log.d(TAG, "downloadCertInfo end");
		return null;
	}

	/**
	 * Verify password.
	 *
	 * @param keysn the keysn
	 * @param pwd the pwd
	 * @param url the url
	 * @return true, if successful
	 */
	public static boolean verifyPassword(String keysn, String pwd, String url) {
		// The public variants differ only in what they pass to verifyPasswordInternal: identifier
		// kind, optional authorize code, and whether to send the device id.
		return verifyPasswordInternal(keysn, pwd, url, null, false, TYPE_KEYSN);
	}
	
	public static boolean verifyPasswordAndDeviceSN(Context context,String keysn, String pwd, String url) {
		// The context is stored statically first, because verifyPasswordInternal reads it through
		// this field to get the device id.
		SignatureServer.context = context;
		return verifyPasswordInternal(keysn, pwd, url, null, true, TYPE_KEYSN);
	}
	
	/**
	 * Verify password.
	 *
	 * @param usercode the usercode
	 * @param pwd the pwd
	 * @param url the url
	 * @return true, if successful
	 */
	public static boolean verifyPasswordWithUserCode(String usercode, String pwd, String url) {
		return verifyPasswordInternal(usercode, pwd, url, null, false, TYPE_USERCODE);
	}
	
	/**
	 * Verify password.
	 *
	 * @param keysn the keysn
	 * @param pwd the pwd
	 * @param url the url
	 * @param authorizecode the authorizecode
	 * @return true, if successful
	 */
	public static boolean verifyPasswordWithAuthorizeCode(String keysn, String pwd, String url, String authorizecode) {
		return verifyPasswordInternal(keysn, pwd, url, authorizecode, false, TYPE_KEYSN);
	}
	
	/**
	 * Verify password.
	 *
	 * @param keysn the keysn
	 * @param pwd the pwd
	 * @param url the url
	 * @param authorizecode the authorizecode
	 * @param isVerifyDeviceSN the is verify device sn
	 * @return true, if successful
	 */
	private static boolean verifyPasswordInternal(String keysn, String pwd, String url, String authorizecode, boolean isVerifyDeviceSN, int type) {
		Log.d(TAG, "verifyPassword");
		iMsgServer msgServer = new iMsgServer();

		resetError();
		HttpURLConnection connection = null;
		try {
			URL web_url = new URL(url);
			connection = (HttpURLConnection) web_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			OutputStream outputty = connection.getOutputStream();
			
			msgServer.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			msgServer.SetMsgByName("OPTION", "COMPAREPASSWORD");
			// A type value other than the two constants sends no identifier field at all.
			if(type == TYPE_KEYSN){
				msgServer.SetMsgByName("KEYSN", keysn);
			}else if(type == TYPE_USERCODE){
				msgServer.SetMsgByName("USERCODE", keysn);
			}

			msgServer.SetMsgByName("PASSWORD", pwd);
			if (authorizecode != null)
				msgServer.SetMsgByName("AUTHORIZECODE", authorizecode);
			// Relies on context having been set by verifyPasswordAndDeviceSN. The device id and an
			// idtype marker are added as two extra fields.
			if (isVerifyDeviceSN){
				msgServer.SetMsgByName("devicesn", getAndroidId(context));
				msgServer.SetMsgByName("idtype", "deviceSN");
			}

			byte[] databytes = msgServer.MsgVariant();
			 
			outputty.write(databytes);
			outputty.flush();
			outputty.close();

			Log.d(TAG, "Data transfer start!");
			InputStream in = connection.getInputStream();
			Log.d(TAG, "Data transfer complete!");
			byte[] packData = readAll(in);
			msgServer.MsgTextClear();
			msgServer.MsgErrorClear();
			msgServer.MsgVariant(packData);

			// True needs both an empty error text and a KEYSTATUS of exactly 01. Any other status
			// returns false with errorType still -1, which lets callers tell a rejected password
			// from a failed request.
			if (msgServer.MsgError().equals("")) {
				String keyStatus = msgServer.GetMsgByName("KEYSTATUS");
				if("01".equals(keyStatus)){
					return true;
				}
			} else {
				Log.d(TAG, "verifyPassword error！");
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = msgServer.getError();
			}

		}
		catch (ConnectException e) {
			errorType = ERROR_SERVER_CONNECT_FAILED;
		}
		catch (Exception ex){
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			ex.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Load stamp.
	 *
	 * @param keysn the keysn
	 * @param url the url
	 * @return the list
	 */
	public static List<SignatureInfo> loadStamp(String keysn, String url) {
		return loadStampInternal(keysn, url, null, TYPE_KEYSN);
	}
	
	/**
	 * Load stamp.
	 *
	 * @param usercode the usercode
	 * @param url the url
	 * @return the list
	 */
	public static List<SignatureInfo> loadStampWithUserCode(String usercode, String url) {
		return loadStampInternal(usercode, url, null, TYPE_USERCODE);
	}
	
	/**
	 * Load stamp with authorize code.
	 *
	 * @param keysn the keysn
	 * @param url the url
	 * @param authorizecode the authorizecode
	 * @return the list
	 */
	public static List<SignatureInfo> loadStampWithAuthorizeCode(String keysn, String url, String authorizecode) {
		return loadStampInternal(keysn, url, authorizecode, TYPE_KEYSN);
	}
	
	private static List<SignatureInfo> loadStampInternal(String keysn, String url, String authorizecode, int type) {
		Log.d(TAG, "loadStamp");
		// The list is returned in every case. On failure it holds whatever entries were parsed
		// before the exception, often none.
		List<SignatureInfo> signatures = new ArrayList<SignatureInfo>();
		iMsgServer msgServer = new iMsgServer();

		resetError();
		HttpURLConnection connection = null;
		try {
			URL web_url = new URL(url);
			connection = (HttpURLConnection) web_url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			OutputStream outputty = connection.getOutputStream();
			
			msgServer.SetMsgByName("DBSTEP", new String("DBSTEP".getBytes(), "UTF-8"));
			msgServer.SetMsgByName("OPTION", "GETNETFILESIGNATURES");
			if(type == TYPE_KEYSN){
				msgServer.SetMsgByName("VIRTUALKEYNUMBER", keysn);
			}else if(type == TYPE_USERCODE){
				msgServer.SetMsgByName("USERCODE", keysn);
			}
			if (authorizecode != null)
				msgServer.SetMsgByName("AUTHORIZECODE", authorizecode);

			byte[] databytes = msgServer.MsgVariant();
			 
			outputty.write(databytes);
			outputty.flush();
			outputty.close();
			
			InputStream in = connection.getInputStream();
			byte[] packData = readAll(in);
			msgServer.MsgTextClear();
			msgServer.MsgErrorClear();
			msgServer.MsgVariant(packData);

			Log.d(TAG, "loadStamp server return packData");
			String error = msgServer.MsgError();
			if (error.equals("")) {
				//是否有印章号，服务的返回的数据有两种情况，1种是有数据 1种是没有numbertable数据 两种方式切换base64模式 在处理base64解码用新方式
				String haveKey = msgServer.GetMsgByName("haveKey");
				String userinfo = msgServer.GetMsgByName("USERINFO");
				Log.d(TAG, "userinfo = " + userinfo);
				// Without USERINFO nothing is parsed, and an empty list is returned with no error
				// set, since every entry needs the user fields.
				if (!TextUtils.isEmpty(userinfo)) {
					String signinfo = msgServer.GetMsgByName("NETFILESIGNATURES");
					if (!TextUtils.isEmpty(signinfo)) {
						// Entries are separated by semicolons and each one is parsed on its own. A
						// malformed entry throws out of the loop, leaving earlier entries in the
						// list and errorType at 102.
						String[] signDatas = signinfo.split(";");
						for(String signdata : signDatas){
							signatures.add(parseSignatureInfo(signdata,haveKey,userinfo));
						}
					}
				} 
				Log.d(TAG, "loadStamp getStamp success");
			} else {
				errorType = ERROR_SERVER_RUN_EXCEPTIONALLY;
				errorMsg = msgServer.getError();
			}

		}
		catch (ConnectException e){
			errorType = ERROR_SERVER_CONNECT_FAILED;
		}
		catch (Exception ex){
			errorType = ERROR_SERVER_CLIENT_EXCEPTION_OCCURRED;
			Log.v(TAG, "ex = " + ex.getMessage());
			ex.printStackTrace();
		}
		Log.d(TAG, "loadStamp 111");
		return signatures;
	}
	
	private static SignatureInfo parseSignatureInfo(String signData, String haveKey, String userInfo){
		SignatureInfo info = new SignatureInfo();
		String imageData = null;
		String base64Table = null;
		Log.d(TAG, "signData = " + signData);
		//签名数据各字段以逗号（,）分隔：签名号、文件名（两段）、宽、高、签名图片base64
		if(!TextUtils.isEmpty(signData)){
			// At least six comma-separated fields are needed. tmp[1] and tmp[2] are joined with no
			// separator to form the file name.
			String[] tmp = signData.split(",");
			info.setSignSN(tmp[0]);
			info.setFileName(tmp[1] + tmp[2]);
			info.setWidth(tmp[3]);
			info.setHeight(tmp[4]);
			// Any haveKey other than 1, including null, takes this branch.
			if(!"1".equals(haveKey)){
				//第32到97字符为base64Table，字符不重复时才使用
				base64Table = tmp[5].substring(32,97);
				boolean isBase64 = true;
				Set<Character> set = new HashSet<Character>(); 
				for(char c : base64Table.toCharArray()){
					set.add(c);
				}
				// A table of 65 distinct characters gives a set of size 65, equal to its length.
				// One repeated character shrinks the set and switches to the fixed table below,
				// with image data then starting at offset 65 instead of 97.
				if(set.size() != base64Table.length()){
					isBase64 = false;
				}
				
				if(isBase64){
					imageData = tmp[5].substring(97);
				}else{
					base64Table = "=ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"; //默认
					imageData = tmp[5].substring(65);
				}
			}else{
				//前65字符为base64Table，其后为图片数据
				base64Table = tmp[5].substring(0, 65);
				imageData = tmp[5].substring(65);
			}
		}
		
		byte[] imageBytes = base64Decode(imageData, "UTF-8", base64Table);
		info.setSignData(imageBytes);
		
		// USERINFO is shared by every entry. Its first three comma-separated fields fill the key
		// serial, user name and company name.
		String[] infos = userInfo.split(",");
		info.setKeySN(infos[0]);
		info.setUserName(infos[1]);
		info.setCompName(infos[2]);
		
		return info;
	}
	
	private static byte[] base64Decode(String strValue, String encode, String strTableBase64) {
		   
		   ByteArrayOutputStream out = new ByteArrayOutputStream();
		   byte quad[] = new byte[4];
		   // A null or empty table falls back to the standard alphabet with = at index 64, which
		   // is the padding sentinel tested below.
		   if(strTableBase64 == null || "".equalsIgnoreCase(strTableBase64)) {
		    strTableBase64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		   }
		   byte encodedBytes[] = null;
		   int j = 0;
		   try{
		   try {
			// Each byte of the charset-encoded input is looked up as a character in the table, so
			// only single-byte characters map as expected.
			encodedBytes = strValue.getBytes(encode);
		   } catch (UnsupportedEncodingException e) {
		   }

		   // Each round consumes four input symbols. When input runs out mid-group, the rest of
		   // quad is filled with 64, so a trailing group of two symbols yields one byte and a
		   // group of three yields two.
		   while(j < encodedBytes.length) {
		    for(int i = 0; i <= 3; i++) {
		     if(j >= encodedBytes.length) {
		      quad[i] = 64;
		     }
		     else
		     {
		      // Characters absent from the table become 65, which is not the sentinel, so they
		      // still contribute bits to the output.
		      int tmp = strTableBase64.indexOf(encodedBytes[j]);
		      if(tmp < 0) {
		       tmp = 65;
		      }
		      quad[i] = (byte)tmp;
		     }
		     j++;
		    }


		    // With the standard table, "TWE=" gives quad 19, 22, 4, 64. The first byte is
		    // (19<<2)|(22>>4) = 76|1 = 77 and the second is ((22&15)<<4)|(4>>2) = 96|1 = 97.
		    // quad[3] is 64, so no third byte is written.
		    out.write((byte)((quad[0] & 0x3f) << 2 | (quad[1] & 0x30) >> 4));
		    if(quad[2] != 64) {
		     out.write((byte)((quad[1] & 0xf) << 4 | (quad[2] & 0x3c) >> 2));
		     if(quad[3] != 64) {
		      out.write((byte)((quad[2] & 3) << 6 | quad[3] & 0x3f));
		     }
		    }
		   }
		   }catch(StringIndexOutOfBoundsException e){
		   }
		   if(out != null) {
		    // The decoded bytes replace quad as the return value. If a
		    // StringIndexOutOfBoundsException ended the loop early, the bytes produced so far are
		    // returned.
		    quad = out.toByteArray();
		    try {
		     out.close();
		    }
		    catch(IOException e) {
		    }
		   }
		   return quad;
		  }
	
	/**
	 * Read all.
	 *
	 * @param is the is
	 * @return the byte[]
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes it, so the
		// whole reply is held in memory.
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = is.read(buffer)) != -1){
			bos.write(buffer, 0, len);
		}
		is.read(buffer);
		is.close();
		return bos.toByteArray();
	}
}
