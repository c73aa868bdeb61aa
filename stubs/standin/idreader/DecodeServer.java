// Stand-in for the ID-card decode server (the remote SAM service the SDK relays card packets to).
// A TCP server on 127.0.0.1 speaking 55 AA frames: it takes the reader's 0x90 open answer, sends a 0xA4
// authentication challenge, checks the card's answer, sends a 0xA5 read command, unmasks the card data and
// answers 0xF2 with header(3) | text(256) | 0 | photo length(2, LE) | photo (WLT decoded) | 3 bytes | DN(16),
// 3DES/CBC encrypted with the app's password (the key the app registered with the decode service).
package standin.idreader;

import com.zkteco.android.IDReader.WLTService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecodeServer implements Runnable {
    private final ServerSocket server;
    private final byte[] appKey;
    /** connections accepted so far */
    public final AtomicInteger connections = new AtomicInteger();

    public DecodeServer(byte[] appKey) throws IOException {
        this.appKey = appKey;
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "decode-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                connections.incrementAndGet();
                new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] uid = null, challenge = null;
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int n = (head[2] & 0xFF) | (head[3] & 0xFF) << 8;
                byte[] rest = new byte[n + 1];
                in.readFully(rest);
                int cmd = rest[0] & 0xFF, sub = rest[1] & 0xFF;
                byte[] body = new byte[n - 2];
                System.arraycopy(rest, 2, body, 0, body.length);
                byte[] answer;
                if (cmd == 0xFF) {
                    break;
                } else if (cmd == 0x90 && sub == 0 && body.length > 2) {
                    uid = new byte[body.length - 4];
                    System.arraycopy(body, 0, uid, 0, uid.length);
                    challenge = new byte[8];
                    new SecureRandom().nextBytes(challenge);
                    answer = IdReaderDevice.frame(0xA4, 0, challenge);
                } else if (cmd == 0xA4 && sub == 0 && uid != null && authentic(body, uid, challenge)) {
                    answer = IdReaderDevice.frame(0xA5, 0, new byte[]{0x01});
                } else if (cmd == 0xA5 && sub == 0 && body.length >= 1280 && uid != null) {
                    for (int i = 0; i < body.length; i++) body[i] ^= challenge[i % 8];
                    answer = IdReaderDevice.frame(0xF2, 0, encrypt(cardData(body, uid)));
                } else {
                    answer = IdReaderDevice.frame(cmd, 0x01, new byte[0]);
                }
                out.write(answer);
                out.flush();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static boolean authentic(byte[] answer, byte[] uid, byte[] challenge) {
        if (answer.length < 8) return false;
        for (int i = 0; i < 8; i++) {
            if (answer[i] != (byte) (challenge[i] ^ uid[i % uid.length] ^ 0x5A)) return false;
        }
        return true;
    }

    private static byte[] cardData(byte[] raw, byte[] uid) {
        byte[] photo = new byte[WLTService.WIDTH * WLTService.HEIGHT * 3];
        byte[] wlt = new byte[1024];
        System.arraycopy(raw, 256, wlt, 0, 1024);
        WLTService.wlt2Bmp(wlt, photo);
        byte[] d = new byte[262 + photo.length + 3 + 16];
        System.arraycopy(raw, 0, d, 3, 256);
        d[260] = (byte) photo.length;
        d[261] = (byte) (photo.length >> 8);
        System.arraycopy(photo, 0, d, 262, photo.length);
        System.arraycopy(uid, 0, d, 262 + photo.length + 3, Math.min(uid.length, 16));
        return d;
    }

    private byte[] encrypt(byte[] data) throws Exception {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) k[i] = appKey[appKey.length >= 24 ? i : i % 16];
        byte[] in = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, in, 0, data.length);
        Cipher c = Cipher.getInstance("desede/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("desede").generateSecret(new DESedeKeySpec(k)),
                new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}));
        return c.doFinal(in);
    }
}
