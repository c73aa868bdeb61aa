// Stand-in for the three servers of the China Broadnet one-tap sign-in service that
// com.jalnovia.cbnaccount.sdk.api.network.ApiUtil names: the OAuth token server (client_credentials),
// the pre-login server (apiCode cbn_ql_getAuthInfo) and the privacy server (apiCode cbn_ql_protocolInfo).
// It serves them on 127.0.0.1 for one registered app; the carrier knows the calling SIM's number,
// given here as subscriberMobile. Point ApiUtil.OSP_TOKEN_URL, BASE_URL and OTHER_URL at tokenUrl(), apiUrl().
package cbnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInServer {
    public static final int TOKEN_EXPIRES_IN = 7200;
    public static final int ACCESS_CODE_EXPIRES_IN = 600;

    private final String appId;
    private final String appSecret;
    private final String subscriberMobile;
    private final Map<String, Long> tokens = new HashMap<>();
    private final HttpServer server;

    public SignInServer(String appId, String appSecret, String subscriberMobile) throws IOException {
        this.appId = appId;
        this.appSecret = appSecret;
        this.subscriberMobile = subscriberMobile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/okl/oauth2/oauth/token", this::token);
        server.createContext("/http", this::api);
        server.start();
    }

    public String tokenUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/okl/oauth2/oauth/token";
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/http";
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : read(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            send(ex, 400, "{\"error\":\"unsupported_grant_type\"}");
        } else if (!appId.equals(form.get("client_id")) || !appSecret.equals(form.get("client_secret"))) {
            send(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Bad client credentials\"}");
        } else {
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.put(token, System.currentTimeMillis() + TOKEN_EXPIRES_IN * 1000L);
            }
            send(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":" + TOKEN_EXPIRES_IN + "}");
        }
    }

    private void api(HttpExchange ex) throws IOException {
        read(ex);
        String apiCode = ex.getRequestHeaders().getFirst("apiCode");
        Long expiry;
        synchronized (tokens) {
            expiry = tokens.get(ex.getRequestHeaders().getFirst("accessToken"));
        }
        try {
            JSONObject result = new JSONObject();
            if (!appId.equals(ex.getRequestHeaders().getFirst("appCode")) || expiry == null || expiry < System.currentTimeMillis()) {
                result.put("code", "100001").put("msg", "accessToken无效");
            } else if ("cbn_ql_getAuthInfo".equals(apiCode)) {
                JSONObject data = new JSONObject()
                        .put("mobile", subscriberMobile.substring(0, 3) + "****" + subscriberMobile.substring(7))
                        .put("accessCode", UUID.randomUUID().toString().replace("-", ""))
                        .put("expireTime", ACCESS_CODE_EXPIRES_IN);
                result.put("code", "000000").put("data", data.toString());
            } else if ("cbn_ql_protocolInfo".equals(apiCode)) {
                JSONObject data = new JSONObject()
                        .put("privacyProtocol", "<html><body><h1>中国广电账号隐私政策</h1></body></html>")
                        .put("serveProtocol", "<html><body><h1>中国广电账号服务协议</h1></body></html>");
                result.put("code", "000000").put("data", data.toString());
            } else {
                send(ex, 200, new JSONObject().put("respCode", "100404").put("respDesc", "unknown apiCode").toString());
                return;
            }
            send(ex, 200, new JSONObject().put("respCode", "000000").put("result", result).toString());
        } catch (JSONException e) {
            send(ex, 500, "");
        }
    }

    private static String read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
        }
        return buf.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
