// Stand-in for the remote DBSTEP signature server (iSignature server) that SignatureServer talks to:
// a local HTTP server on 127.0.0.1 answering the DBSTEP options SAVELOG, GETCERTBYKEYSN, SIGNCONTEXT,
// COMPAREPASSWORD and GETNETFILESIGNATURES from the keys and stamps registered with it.
package com.almetix.signatureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSignatureServer implements HttpHandler {

	private static final String CERT_TABLE = "ZBCDEFGHIJKLMNOPQRSTUVWXYAzbcdefghijklmnopqrstuvwxya9123456780=/+";
	private static final String STAMP_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

	private static class Key {
		String keySN, password, userName, compName, pfxPassword;
		byte[] pfx;
		List<String> stamps = new ArrayList<String>();
	}

	private final Map<String, Key> keys = new HashMap<String, Key>();
	public final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
	private HttpServer server;

	/** Starts listening on 127.0.0.1; returns the URL to give SignatureServer. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/iSignatureServer/Service.jsp";
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers a key disk: its password, holder, company and its certificate (PKCS#12 and password). */
	public synchronized void addKey(String keySN, String password, String userName, String compName, byte[] pfx, String pfxPassword) {
		Key key = new Key();
		key.keySN = keySN;
		key.password = password;
		key.userName = userName;
		key.compName = compName;
		key.pfx = pfx;
		key.pfxPassword = pfxPassword;
		keys.put(keySN, key);
	}

	/** Adds a stamp image to a key disk. fileName is split at its last '.' into the two name parts. */
	public synchronized void addStamp(String keySN, String signSN, String fileName, int width, int height, byte[] image) {
		int dot = Math.max(fileName.lastIndexOf('.'), 0);
		keys.get(keySN).stamps.add(signSN + "," + fileName.substring(0, dot) + "," + fileName.substring(dot) + ","
				+ width + "," + height + "," + STAMP_TABLE + encode(image, STAMP_TABLE));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) bos.write(buffer, 0, len);
		iMsgServer request = new iMsgServer();
		request.MsgVariant(bos.toByteArray());
		iMsgServer answer = new iMsgServer();
		try {
			if (!request.MsgError().equals("")) {
				answer.MsgError(request.MsgError());
			} else {
				answer(request, answer);
			}
		} catch (Exception e) {
			answer.MsgError(e.toString());
		}
		byte[] out = answer.MsgVariant();
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private synchronized void answer(iMsgServer request, iMsgServer answer) throws Exception {
		String option = request.GetMsgByName("OPTION");
		String keySN = request.GetMsgByName("KEYSN");
		if (keySN.equals("")) keySN = request.GetMsgByName("VIRTUALKEYNUMBER");
		Key key = keys.get(keySN);
		String userCode = request.GetMsgByName("USERCODE");
		for (Key k : keys.values()) {
			if (k.userName.equals(userCode)) key = k;
		}
		if ("SAVELOG".equals(option)) {
			Map<String, String> log = new HashMap<String, String>();
			for (String name : new String[] { "LOGTYPE", "LOGSORT", "KEYSN", "KEYNAME", "KEYHOLDER", "SIGNSN" }) {
				log.put(name, request.GetMsgByName(name));
			}
			logs.add(log);
			answer.SetMsgByName("STATUS", "OK");
		} else if (key == null) {
			answer.MsgError("钥匙盘不存在");
			answer.SetMsgByName("STATUS", "ERROR");
		} else if ("GETCERTBYKEYSN".equals(option)) {
			answer.SetMsgByName("STATUS", "OK");
			answer.SetMsgByName("CERTCONTEXT", encode(key.pfx, CERT_TABLE) + "@;@" + encode(key.pfxPassword.getBytes("UTF-8"), CERT_TABLE));
		} else if ("SIGNCONTEXT".equals(option)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(new ByteArrayInputStream(key.pfx), key.pfxPassword.toCharArray());
			String alias = store.aliases().nextElement();
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign((PrivateKey) store.getKey(alias, key.pfxPassword.toCharArray()));
			signature.update(request.GetMsgByName("CERTTEXT").getBytes("UTF-8"));
			answer.SetMsgByName("CERTCONTEXT", Base64.getEncoder().encodeToString(store.getCertificate(alias).getEncoded()));
			answer.SetMsgByName("SIGNRESULT", Base64.getEncoder().encodeToString(signature.sign()));
		} else if ("COMPAREPASSWORD".equals(option)) {
			answer.SetMsgByName("KEYSTATUS", key.password.equals(request.GetMsgByName("PASSWORD")) ? "01" : "00");
		} else if ("GETNETFILESIGNATURES".equals(option)) {
			answer.SetMsgByName("haveKey", "1");
			answer.SetMsgByName("USERINFO", key.keySN + "," + key.userName + "," + key.compName);
			StringBuilder stamps = new StringBuilder();
			for (String stamp : key.stamps) {
				stamps.append(stamps.length() > 0 ? ";" : "").append(stamp);
			}
			answer.SetMsgByName("NETFILESIGNATURES", stamps.toString());
		} else {
			answer.MsgError("未知操作：" + option);
		}
	}

	/** Base64 with a 65-character table (64 symbols and the pad character). */
	private static String encode(byte[] data, String table) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i += 3) {
			int b = (data[i] & 0xff) << 16 | (i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0)
					| (i + 2 < data.length ? data[i + 2] & 0xff : 0);
			sb.append(table.charAt(b >> 18 & 63)).append(table.charAt(b >> 12 & 63));
			sb.append(i + 1 < data.length ? table.charAt(b >> 6 & 63) : table.charAt(64));
			sb.append(i + 2 < data.length ? table.charAt(b & 63) : table.charAt(64));
		}
		return sb.toString();
	}
}
