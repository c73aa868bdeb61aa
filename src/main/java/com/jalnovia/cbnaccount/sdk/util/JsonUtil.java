package com.jalnovia.cbnaccount.sdk.util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's answers: {"code":0,"msg":"成功",...data fields} on success, {"code":N,"msg":"..."} on error. */
public class JsonUtil {

    public static String toSuccess(String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.put("code", 0);
            json.put("msg", "成功");
            return json.toString();
        } catch (JSONException e) {
            return toError(-1, "JSONException");
        }
    }

    public static String initErrorJson() {
        return toError(1001, "SDK未初始化");
    }

    public static String noNetErrorJson() {
        return toError(1002, "网络未连接");
    }

    public static String noMobileNetErrorJson() {
        return toError(1003, "移动数据未开启");
    }

    public static String wifiToMobileNetErrorJson() {
        return toError(1004, "请关闭WiFi后使用移动数据重试");
    }

    public static String toNetErrorJson(String msg) {
        return toError(1005, msg);
    }

    public static String toNetRequestErrorJson(String msg) {
        return toError(1006, msg);
    }

    public static String noPreLogin() {
        return toError(1007, "请先预登录");
    }

    public static String preLoginError() {
        return toError(1008, "授权页须由Activity打开");
    }

    public static String toUiErrorJson(String msg) {
        return toError(1009, msg);
    }

    public static String userCloseJson() {
        return toError(1010, "用户关闭了授权页");
    }

    public static String toJsonStr(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    private static String toError(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
