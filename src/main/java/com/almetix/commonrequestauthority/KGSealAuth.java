/*
 * Checks whether a seal may be used. auth decrypts the client registration text with the key
 * stored in the "AppRegister" preferences, parses the resulting XML with SAXXMLParser, and reads
 * sealAuthType from the ext content. When that type is 1, it posts a Base64-encoded JSON request
 * to registerUrl, and the JSON reply decides the result. companySn, extContent, sealAuthType and
 * errorCode are instance state that persists across calls. errorCode is set by parseResult and
 * read afterwards through getErrorCode.
 */
package com.almetix.commonrequestauthority;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 印章授权验证类
 *
 */
public class KGSealAuth implements AuthCheckable {

    public static final String TAG = "KGSealAuth";

    /**
     * Can be overridden through the system property; the value is read once, when the instance is
     * created.
     */
    private String registerUrl = System.getProperty("almetix.kgseal.registerUrl", "http://register.example:8080/iWebRegister/register/buildSigignatureTimes.htm");

    // 公司唯一识别子码
    private String companySn;
    // 印章授权方式（0：全局授权； 1：按印章授权）
    private int sealAuthType = -1;
    // 云签章局域网授权，印章授权扩展信息
    private String extContent;

    /**
     * -1 means no mapped error. It is reset to -1 after any reply that parses with result true,
     * and is left unchanged when the reply cannot be read.
     */
    private int errorCode = -1;

    //返回错误码
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 云签章授权验证
     * @param context 上下文
     * @param copyRight 客户端注册信息
     * @param keysn 印章编码
     * @param millisecond 签章时间  时间戳，如：System.currentTimeMillis()
     * @param signname 签章名称
     * @param times 有效次数
     * @return boolean
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public boolean auth(Context context, String copyRight, String keysn, long millisecond, String signname, int times) {
        // Stays false on any exception, and when seal authorization applies but keysn is empty.
        boolean result = false;
        try {
            SharedPreferences share = context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE);
            // An empty string is used as the key when nothing has been stored under code_password.
            String decrptKey = share.getString("code_password", "");
            String decryptXml = CopyRightCrypto.decrypt(copyRight, decrptKey, 0);
            if (!TextUtils.isEmpty(decryptXml)) {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
                // Stops the reader from resolving external general and parameter entities while it
                // parses the decrypted text.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Product code "1" is used here, so pt, ed and ssn are read only for product "1";
                // SAXXMLParser captures ext only under that code in any case.
                SAXXMLParser parser = new SAXXMLParser("1");
                xmlReader.setContentHandler(parser);
                xmlReader.parse(new InputSource(new StringReader(decryptXml)));
                companySn = parser.getCompanySn();
                extContent = parser.getExtContent();
                // May throw on a malformed entry; the catch below then makes auth return false.
                parseExtContent(extContent);
            }

            // 如果不是按印章授权 不作验证
            if (sealAuthType != 1) return true;

            // Reached only when sealAuthType is 1, which can also be left over from an earlier
            // call on this instance if this call's decryption came back empty.
            if (!TextUtils.isEmpty(keysn)) {
                // The timestamp is formatted in the device's local time zone.
                String dateString = DateFormat.format("yyyy-MM-dd HH:mm:ss", millisecond).toString();
                // Argument order fixes the JSON keys: csn, keysn, signdate, signname, then an
                // empty logip.
                String tempRequestStr = buildRequest(times, companySn, keysn, dateString, signname, "");
                result = parseResult(tempRequestStr);
            }
        } catch (Exception e) {
            Log.e(TAG, "auth(...) error:" + e.toString());
        }
        return result;
    }

    /**
     * Reads parameterValues by index 0 to 4. With fewer than five values an exception is caught
     * here and null is returned, as on any failed post.
     */
    private String buildRequest(int times, String... parameterValues) {
        String base64Key = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*-";
        Base64Coder base64Coder = new Base64Coder();
        base64Coder.setAlphabet(base64Key);
        String httpPostData = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("csn", parameterValues[0]);
            jsonObject.put("keysn", parameterValues[1]);
            jsonObject.put("signdate", parameterValues[2]);
            jsonObject.put("signname", parameterValues[3]);
            jsonObject.put("times", times);
            jsonObject.put("logip", parameterValues[4]);
            Log.d(TAG, "json = " + jsonObject.toString());
            // The UTF-8 bytes of the JSON text are Base64-encoded and sent under the requestStr=
            // prefix.
            String requestStr = Base64Coder.encode(jsonObject.toString().getBytes("UTF-8"));
            httpPostData = HttpPoster.post(requestStr, registerUrl, "requestStr=");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPostData;
    }

    /**
     * Expects a JSON object with a boolean result. errcode is read only when result is false.
     */
    private boolean parseResult(String tempRequestStr) {
        boolean result = false;
        try {
            JSONObject resultJSON = new JSONObject(tempRequestStr);
            // If result is missing, the exception skips the errorCode update and false is
            // returned.
            result = resultJSON.getBoolean("result");
            String errcode = null;
            if (!result)
                errcode = resultJSON.getString("errcode");
            Log.d(TAG, "success = " + result + ", error = " + errcode);
            // On success errcode is null, which maps to -1. If errcode is missing on a failure,
            // getString throws first, so errorCode keeps its old value.
            errorCode = mapErrorCode(errcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For example, "02" maps to 402. Null, empty or unrecognized codes give -1.
     */
    private int mapErrorCode(String errcode) {
        if (!TextUtils.isEmpty(errcode)) {
            if (errcode.equals("01")) {
                // 超过授权次数
                return 401;
            } else if (errcode.equals("02")) {
                // 超过授权时间
                return 402;
            } else if (errcode.equals("03")) {
                // 不在授权印章列表中
                return 403;
            }
        }
        return -1;
    }

    /**
     * Splits entries such as "sealAuthType=1;k=v" on ";" and then "=", so sealAuthType becomes 1.
     * If the key repeats, the last entry wins. A key with no value, or a non-numeric value, throws
     * to the caller.
     */
    private void parseExtContent(String extContent) {
        if (!TextUtils.isEmpty(extContent)) {
            String[] extContentSplit = extContent.split(";");
            for (int index = 0; index < extContentSplit.length; index++) {
                String[] extContentInfos = extContentSplit[index].split("=");
                if (TextUtils.isEmpty(extContentInfos[0])) continue;
                if (extContentInfos[0].equals("sealAuthType")) {
                    sealAuthType = Integer.parseInt(extContentInfos[1]);
                }
            }
        }
    }
}
