package com.renletro.reader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP POST to the licence server; timeouts of that POST (auth*) and of the decode-server socket (decode*), in ms.
 */
public class HttpClient {
    public static int authConnectTimeout = 5000;
    public static int authReadTimeout = 5000;
    public static int decodeConnectTimeout = 5000;
    public static int decodeReadTimeout = 10000;

    public static HttpResponse post(String url, String data) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(authConnectTimeout);
            conn.setReadTimeout(authReadTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.close();
            response.setResultCode(conn.getResponseCode());
            response.setMessage(conn.getResponseMessage());
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bos.write(buf, 0, n);
                }
                in.close();
            }
            response.setData(bos.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }
}
