// Stand-in for the reader SDK's licence (authorization) server: an HTTP server on 127.0.0.1 that reads each
// POST and always refuses it, answering {"result":1,"message":"licence refused"}. It keeps the last request body.
package standin.idreader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LicenceServer implements Runnable {
    public static final String REFUSAL = "{\"result\":1,\"message\":\"licence refused\"}";
    private final ServerSocket server;
    public volatile String lastRequest;
    public volatile String lastPath;

    public LicenceServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "licence-server");
        t.setDaemon(true);
        t.start();
    }

    /** the "host:port" to put into AuthManager.hosts */
    public String getHost() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                String line = in.readLine();
                lastPath = line == null ? null : line.split(" ")[1];
                int length = 0;
                while ((line = in.readLine()) != null && line.length() > 0) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                char[] body = new char[length];
                int got = 0;
                while (got < length) {
                    int r = in.read(body, got, length - got);
                    if (r < 0) break;
                    got += r;
                }
                lastRequest = new String(body, 0, got);
                byte[] answer = REFUSAL.getBytes("UTF-8");
                OutputStream out = s.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(answer);
                out.flush();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }
}
