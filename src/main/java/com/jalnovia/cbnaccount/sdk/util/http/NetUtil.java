package com.jalnovia.cbnaccount.sdk.util.http;

import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;
import com.jalnovia.cbnaccount.sdk.util.JsonUtil;
import com.jalnovia.cbnaccount.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Synchronous POST; answers the response body, or a network error JSON when the request fails. */
public class NetUtil {

    /** POST application/x-www-form-urlencoded */
    public static String doPost(String url, Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            return JsonUtil.toNetErrorJson(e.getMessage());
        }
        return post(url, "application/x-www-form-urlencoded", body.toString(), Collections.<String, String>emptyMap());
    }

    /** POST application/json with the given headers */
    public static String doPost(String url, String jsonBody, Map<String, String> headers) {
        return post(url, "application/json;charset=UTF-8", jsonBody, headers);
    }

    private static String post(String url, String contentType, String body, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CbnAccountHandler.getInstance().getConnectTimeOut());
            conn.setReadTimeout(CbnAccountHandler.getInstance().getReadTimeout());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                in.close();
            }
            return buf.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.d("请求失败:" + e);
            return JsonUtil.toNetErrorJson("网络请求失败:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
