/*
 * Performs blocking POST calls through NetUtil and hands the raw response string to the listener
 * on the same thread before returning. The token call sends the credentials as a parameter map
 * with grant_type client_credentials. The two API calls send an empty JSON object together with
 * the header map the caller built.
 */
package com.jalnovia.cbnaccount.sdk.api.network;

import com.jalnovia.cbnaccount.sdk.ResultListener;
import com.jalnovia.cbnaccount.sdk.util.JsonUtil;
import com.jalnovia.cbnaccount.sdk.util.LogUtil;
import com.jalnovia.cbnaccount.sdk.util.http.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class NetRequest {

    public static void getOspToken(String url, String appId, String appSecret , ResultListener listener) {
        LogUtil.d("===获取Token start===");
        Map<String, String> map = new HashMap<>();
        map.put("client_id",appId);
        map.put("client_secret",appSecret);
        map.put("grant_type","client_credentials");
        // The response goes to the listener exactly as NetUtil returns it, with no status or null
        // check here.
        String result = NetUtil.doPost(url,map);
        LogUtil.d("===获取Token end===");
        listener.onResult(result);
    }

    public static void requestPreLogin(Map<String, String> header,ResultListener listener) {
        LogUtil.d("===预登录接口 start===");
        // The body is always an empty map, so all request data travels in the header.
        Map<String, String> body = new HashMap<>() ;
        String result = NetUtil.doPost(ApiUtil.getBaseUrl(), JsonUtil.toJsonStr(body), header);
        LogUtil.d("===预登录接口 end===");
        listener.onResult(result);
    }

    public static void loadPrivacyHtml(Map<String, String> header, ResultListener listener) {
        LogUtil.d("===获取用户政策 start===");
        Map<String, String> body = new HashMap<>();
        // Identical to requestPreLogin except that it targets the address from
        // ApiUtil.getOtherUrl.
        String result = NetUtil.doPost(ApiUtil.getOtherUrl(), JsonUtil.toJsonStr(body), header);
        LogUtil.d("===获取用户政策 end===");
        listener.onResult(result);
    }
}
