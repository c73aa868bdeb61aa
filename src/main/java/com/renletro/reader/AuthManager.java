package com.renletro.reader;

import com.renletro.bytes.Base64Codec;
import com.renletro.net.Connection;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Licence check of the reader SDK. authenticate() posts the app key, secret and device data to the
 * licence server (hosts, tried in order, each with a fallback IP) and keeps the answer for a day;
 * the checks before each read (authorize, requestAuth, checkAuth) answer 0 only while that licence holds.
 * Hosts come from the system property "renletro.auth.hosts" ("host[:port]=ip,...") or are put by the app.
 */
public enum AuthManager {
    INSTANCE;

    public static final String MD5KEY = "sunrise_terminal";
    public static Map<String, String> hosts = new LinkedHashMap<>();

    static {
        String list = System.getProperty("renletro.auth.hosts", "");
        for (String entry : list.split(",")) {
            if (entry.trim().length() > 0) {
                String[] kv = entry.split("=", 2);
                hosts.put(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
            }
        }
    }

    private static final long VALID_MILLIS = 24 * 3600 * 1000L;

    /** set to make the next authenticate() ask the server again */
    public boolean forceAuth = false;
    private String token;
    private long authTime;

    public synchronized int authenticate(ReaderConfig cfg) {
        if (!forceAuth && token != null && System.currentTimeMillis() - authTime < VALID_MILLIS) {
            return 0;
        }
        forceAuth = false;
        token = null;
        try {
            JSONObject req = new JSONObject();
            req.put("appKey", cfg.getDisplayName());
            req.put("appSecret", cfg.getResponseCode());
            req.put("busiSerial", cfg.getFilePath());
            req.put("businessData", cfg.getRequestJson());
            req.put("imei", cfg.getToken());
            req.put("meid", cfg.getUser());
            req.put("mac", cfg.getServerUrl());
            req.put("ip", cfg.getFirmwareName());
            req.put("serial", cfg.getRegion());
            req.put("package", cfg.getReaderSerial());
            req.put("appName", cfg.getHost());
            req.put("terminal", cfg.getCardData());
            req.put("authToken", cfg.readAuthToken());
            HttpResponse res = DeviceInfo.INSTANCE.postWithFallback("http", "/auth", req.toString());
            if (res == null || res.getResultCode() != 200 || res.getText() == null) {
                Logger.logError("AuthManager", "no licence server answer");
                return -10008;
            }
            JSONObject ans = new JSONObject(res.getText());
            int code = ans.optInt("result", 99);
            if (code == 0) {
                token = ans.optString("token");
                authTime = System.currentTimeMillis();
            }
            Logger.logInfo("AuthManager", "licence: " + code + " " + ans.optString("message"));
            return code;
        } catch (Exception e) {
            Logger.logError("AuthManager", "authenticate err", e);
            return -10008;
        }
    }

    public int authorize(ReaderConfig cfg) {
        return authenticate(cfg);
    }

    public int authorize(Connection conn, ReaderConfig cfg) {
        return authenticate(cfg);
    }

    public int requestAuth(ReaderConfig cfg) {
        return authenticate(cfg);
    }

    public int checkAuth(ReaderConfig cfg) {
        return authenticate(cfg);
    }

    public static String encode(String s) {
        try {
            return Base64Codec.encode(s.getBytes("UTF-8"), 2);
        } catch (Exception e) {
            return "";
        }
    }
}
