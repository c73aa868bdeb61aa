/*
 * Reports the license expiry for one product. It decrypts the registration text with the key
 * stored in preferences, parses it with SAXXMLParser filtered on productType, and turns the
 * license type into a string. "-1" means a permanent license, "-2" means unusable once expired,
 * and any other type gives the raw ed text.
 */
package com.almetix.commonrequestauthority;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 通用授权验证类
 *
 */
public class KGUtil implements AuthCheckable {

    private static final String logTag = KGUtil.class.getName();

    // 特殊常量 -1表示永久授权 -2表示到期不可用,直到延长时间
    public static String getExpireDate(Context context, String copyRight, String productType) {

        // Returned as null when decryption is empty, when no pt matched productType, or on any
        // exception.
        String result = null;

        try {
            //解密注册信息
            SharedPreferences share = context.getSharedPreferences("AppRegister", Context.MODE_PRIVATE);
            String decrptKey = share.getString("code_password", "");
            String decryptXml = CopyRightCrypto.decrypt(copyRight, decrptKey, 0);
            Log.d(logTag, "getExpireDate decrypt success!");

            if (!TextUtils.isEmpty(decryptXml)) {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXXMLParser parser = new SAXXMLParser(productType);
                xmlReader.setContentHandler(parser);
                xmlReader.parse(new InputSource(new StringReader(decryptXml)));
                String licType = parser.getLicType();

                if (!TextUtils.isEmpty(licType)) {
                    // A pt value other than "0" or "2" returns the parser's expire date unchanged.
                    // That is null if no ed followed the matching pc.
                    if ("0".equals(licType)) {
                        //永久授权
                        result = "-1";
                    } else if ("2".equals(licType)) {
                        //到期不可用
                        result = "-2";
                    } else {
                        //获取过期时间
                        result = parser.getExpireDate();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(logTag, "getExpireDate fail, occur exception!");
        }

        return result;
    }

}
