/*
 * Coordinates the access-token lifecycle and the two authenticated API calls. A token is fetched
 * with the client_credentials grant, stored in SpManager and on CbnAccountHandler together with an
 * expiry timestamp, and reused while unexpired. requestPreLogin and loadPrivacyHtml run on the
 * handler's disk IO executor: they first obtain a token through getToken, then post with header
 * fields naming the API. The response envelope is turned into a success or error string by
 * checkSuccess, getData and getError. SpManager.init must have run first, since these methods call
 * SpManager.getInstance without null checks.
 */
package com.jalnovia.cbnaccount.sdk.api.network;

import android.text.TextUtils;

import com.jalnovia.cbnaccount.sdk.CallbackListener;
import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;
import com.jalnovia.cbnaccount.sdk.api.SpManager;
import com.jalnovia.cbnaccount.sdk.util.JsonUtil;
import com.jalnovia.cbnaccount.sdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetHelper {

    /**
     * Warm-up on the executor that fetches a new token only when the stored one is missing or
     * expired; success is ignored and errors are only logged.
     */
    public static void getOspToken(String appId, String appSecret) {
        CbnAccountHandler.getInstance().getDiskIO().execute(() -> {
            if(!checkTokenEnable()){
                getOspToken(appId, appSecret, new CallbackListener() {
                    @Override
                    public void onSuccess(String result) {}

                    @Override
                    public void onError(String result) {
                        LogUtil.d(result);
                    }
                });
            }
        });
    }

    /**
     * Completes before returning, because NetRequest.getOspToken posts and calls back on the same
     * thread. Stores the token, then, if expires_in is present, keeps an expiry one minute early:
     * expires_in 7200 at time T gives T + 7,200,000 - 60,000 ms. Without expires_in, the
     * previously stored expiry stays in place. A response lacking access_token goes to onError as
     * raw text, and any exception goes to onError as its message.
     */
    public static void getOspToken(String appId, String appSecret, CallbackListener listener) {
        NetRequest.getOspToken(ApiUtil.getOspTokenUrl(), appId, appSecret, result -> {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("access_token")) {
                    String access_token = jsonObject.getString("access_token");
                    SpManager.getInstance().putString("access_token", access_token);
                    CbnAccountHandler.getInstance().setToken(access_token);
                    if(jsonObject.has("expires_in")) {
                        int expires_in = jsonObject.getInt("expires_in");
                        long mExpires = System.currentTimeMillis() + (expires_in * 1000L) - 60 * 1000L;
                        CbnAccountHandler.getInstance().setExpiresIn(mExpires);
                        SpManager.getInstance().putLong("expires_in", mExpires);
                    }
                    listener.onSuccess(access_token);
                } else {
                    listener.onError(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(e.getMessage());
            }
        });
    }

    /**
     * Valid only when a non-empty token is stored and its stored expiry is still in the future; a
     * missing expiry reads as 0 and counts as expired. When valid, it copies the token and expiry
     * into CbnAccountHandler so in-memory checks see them.
     */
    public static boolean checkTokenEnable() {
        boolean isEnable = false;
        String token = SpManager.getInstance().getString("access_token");
        if (!TextUtils.isEmpty(token)) {
            long expires = SpManager.getInstance().getLong("expires_in");
            if (expires > System.currentTimeMillis()) {
                isEnable = true;
            }
            if (isEnable) {
                CbnAccountHandler.getInstance().setToken(token);
                CbnAccountHandler.getInstance().setExpiresIn(expires);
            }
        }
        return isEnable;
    }

    /**
     * The executor thread runs the token step and then the pre-login request in sequence; token
     * errors reach the listener unchanged.
     */
    public static void requestPreLogin(CallbackListener listener) {
        CbnAccountHandler.getInstance().getDiskIO().execute(()->
                getToken(new CallbackListener() {
                   @Override
                   public void onSuccess(String result) {
                       preLogin(result,listener);
                   }

                   @Override
                   public void onError(String result) {
                       listener.onError(result);
                   }
               }));
    }

    /**
     * Posts an empty JSON body and identifies the call through the header fields. On success the
     * result data is parsed, and mobile is required. expireTime, given in seconds with no minute
     * deducted, and accessCode are optional, but each is stored when present.
     */
    public static void preLogin(String token, CallbackListener listener) {
        Map<String, String> header = new HashMap<>();
        header.put("apiCode", "cbn_ql_getAuthInfo");
        header.put("apiVersion", "1.0.0");
        header.put("appCode", ApiUtil.getAppCode());
        header.put("format", "http+json");
        header.put("accessToken", token);
        NetRequest.requestPreLogin(header, response -> {
            if (checkSuccess(response)) {
                String data = getData(response);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("mobile")) {
                        String mobile = jsonObject.getString("mobile");
                        SpManager.getInstance().putString("mobile", mobile);
                        CbnAccountHandler.getInstance().setMobile(mobile);
                        if(jsonObject.has("expireTime")) {
                            int expires_in = jsonObject.getInt("expireTime");
                            // For example, expireTime 300 gives now + 300,000 ms.
                            long mExpires = System.currentTimeMillis() + (expires_in * 1000L) ;
                            CbnAccountHandler.getInstance().setExpireTime(mExpires);
                            SpManager.getInstance().putLong("expireTime", mExpires);
                        }
                        if(jsonObject.has("accessCode")) {
                            String accessCode = jsonObject.getString("accessCode");
                            SpManager.getInstance().putString("accessCode", accessCode);
                            CbnAccountHandler.getInstance().setAccessCode(accessCode);
                        }
                        // Added after storage, so the token appears only in the callback payload,
                        // not in SpManager, before JsonUtil.toSuccess wraps it.
                        jsonObject.put("accessToken",token);
                        listener.onSuccess(JsonUtil.toSuccess(jsonObject.toString()));
                    } else {
                        // The envelope reported success but the data has no mobile, so the whole
                        // response is passed to getError.
                        listener.onError(getError(response));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(getError(e.getMessage()));
                }
            } else {
                listener.onError(getError(response));
            }
        });
    }

    /**
     * Follows the same token-then-request flow as requestPreLogin but targets ApiUtil.getOtherUrl,
     * and on success returns the result data string as-is without parsing it.
     */
    public static void loadPrivacyHtml(CallbackListener listener) {
        CbnAccountHandler.getInstance().getDiskIO().execute(() ->
                getToken(new CallbackListener() {
                    @Override
                    public void onSuccess(String result) {
                        Map header = new HashMap<>() ;
                        header.put("apiCode","cbn_ql_protocolInfo");
                        header.put("apiVersion","1.0.0");
                        header.put("appCode", ApiUtil.getAppCode());
                        header.put("format", "http+json");
                        header.put("accessToken", result);
                        NetRequest.loadPrivacyHtml(header, response -> {
                            if (checkSuccess(response)) {
                                    listener.onSuccess(getData(response));
                            } else {
                                listener.onError(getError(response));
                            }
                        });
                    }

                    @Override
                    public void onError(String result) {
                        listener.onError(result);
                    }
                })
        );
    }

    /**
     * Relies on the handler's in-memory check. When that check fails, a new token is fetched
     * synchronously on the current thread, so the callers run this on the executor.
     */
    public static void getToken(CallbackListener listener){
        if(!CbnAccountHandler.getInstance().checkTokenEnable()){
            getOspToken(CbnAccountHandler.getInstance().getAppId() , CbnAccountHandler.getInstance().getAppSecret(),listener);
        }else{
            listener.onSuccess(CbnAccountHandler.getInstance().getToken());
        }
    }

    /**
     * Reads result.data from the envelope; a missing key or unparsable text yields an empty string
     * instead of an exception.
     */
    public static String getData(String result) {
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject resultJson = jsonObject.getJSONObject("result");
            s = resultJson.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Builds an error JSON through JsonUtil.toNetRequestErrorJson. When respCode is "000000" the
     * outer call succeeded, so the failure is read from result: msg if present, else "code:" plus
     * result.code. Otherwise it uses respDesc if present, else "respCode:" plus respCode.
     * Unparsable text or a missing key returns the plain string "JSONException".
     */
    public static String getError(String result) {
        String errorMsg;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("respCode").equals("000000")) {
                JSONObject resultJson = jsonObject.getJSONObject("result");
                if (resultJson.has("msg")) {
                    errorMsg = JsonUtil.toNetRequestErrorJson(resultJson.getString("msg"));
                } else {
                    errorMsg = JsonUtil.toNetRequestErrorJson("code:" + resultJson.getString("code"));
                }
            } else {
                if (jsonObject.has("respDesc")) {
                    errorMsg = JsonUtil.toNetRequestErrorJson(jsonObject.getString("respDesc"));
                } else {
                    errorMsg = JsonUtil.toNetRequestErrorJson("respCode:" + jsonObject.getString("respCode"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorMsg = "JSONException";
        }
        return errorMsg;
    }

    /**
     * Both levels must report "000000": respCode at the top and code inside result. For example,
     * respCode 000000 with result.code 100001 is a failure, and malformed input is logged and also
     * counts as a failure.
     */
    public static boolean checkSuccess(String result) {
        boolean isSuccessful = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("respCode").equals("000000")) {
                JSONObject resultJson = jsonObject.getJSONObject("result");
                isSuccessful = resultJson.getString("code").equals("000000");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(e.getMessage())) {
                LogUtil.d(e.getMessage());
            }
        }
        return isSuccessful;
    }

}
