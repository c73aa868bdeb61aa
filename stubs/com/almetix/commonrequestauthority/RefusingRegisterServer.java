// Stand-in for the remote licence servers: KGSealAuth's iWebRegister (buildSigignatureTimes.htm) and
// AppRegister's WebAppServer (server.do). A local HTTP server on 127.0.0.1 that holds no licences and no
// authorised seals, so it refuses every request: {"result":false,"errcode":"03"} (not in the authorised list).
package com.almetix.commonrequestauthority;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefusingRegisterServer implements HttpHandler {

	/** Form bodies received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	/** Starts listening on 127.0.0.1; returns "127.0.0.1:port". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) bos.write(buffer, 0, len);
		requests.add(exchange.getRequestURI().getPath() + "?" + bos.toString("UTF-8"));
		byte[] out = "{\"result\":false,\"errcode\":\"03\"}".getBytes("UTF-8");
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
