package sunrise;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.accessory.IPosAccessoryService;
import com.pos.sdk.card.IPosCardService;
import com.pos.sdk.emvcore.IPosEmvCoreService;
import com.pos.sdk.printer.IPosPrinterService;
import com.pos.sdk.security.IPosSecurityService;
import com.pos.service.TerminalAccessoryService;
import com.pos.service.TerminalCardService;
import com.pos.service.TerminalEmvCoreService;
import com.pos.service.TerminalPrinterService;
import com.pos.service.TerminalSecurityService;
import com.renletro.encoding.HexUtils;
import com.tormerix.services.ServiceManager;
import com.renletro.reader.AuthManager;
import com.renletro.reader.TestCards;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.idreader.DecodeServer;
import standin.idreader.IdReaderDevice;
import standin.idreader.LicenceServer;
import standin.posreaders.IdCardChip;
import standin.posreaders.Slots;

/** What the POS reader tests share: the ID card's chip, the licence and decode servers, the reader's messages. */
public class PosReaders {
    public static final String MAC = "00:11:22:33:44:66";
    public final LicenceServer licence;
    public final DecodeServer decoder;
    public final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
    public final Handler handler;

    public PosReaders() throws Exception {
        // fresh SDK settings (the reader type is set once per CommonUtil)
        java.lang.reflect.Field settings = sunrise.api.CommonUtil.class.getDeclaredField("commonUtil");
        settings.setAccessible(true);
        settings.set(null, null);
        licence = new LicenceServer();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(licence.getHost(), "");
        decoder = new DecodeServer(HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        HandlerThread t = new HandlerThread("reader-messages");
        t.start();
        handler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 10001) messages.add(Message.obtain(msg));
            }
        };
        Slots.clear();
    }

    /** The P2000's system services (stand-ins) registered and its SDK started. */
    public static class P2000 {
        public final TerminalCardService card = new TerminalCardService();
        public final TerminalPrinterService printer = new TerminalPrinterService();
        public final TerminalEmvCoreService emv = new TerminalEmvCoreService(card);

        public P2000() throws Exception {
            // each test is a fresh application: drop the SDK singleton of the previous one
            java.lang.reflect.Field f = ServiceManager.class.getDeclaredField("instence");
            f.setAccessible(true);
            f.set(null, null);
            TerminalAccessoryService accessory = new TerminalAccessoryService();
            accessory.versions.put(5, "2.0.19");
            accessory.versions.put(7, "SN-00001");
            ShadowServiceManager.addBinderService("com.pos.service.accessory", IPosAccessoryService.class, accessory);
            ShadowServiceManager.addBinderService("com.pos.service.card", IPosCardService.class, card);
            ShadowServiceManager.addBinderService("com.pos.service.security", IPosSecurityService.class, new TerminalSecurityService());
            ShadowServiceManager.addBinderService("com.pos.service.emvcore", IPosEmvCoreService.class, emv);
            ShadowServiceManager.addBinderService("com.pos.service.printer", IPosPrinterService.class, printer);
            ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
        }
    }

    public static IdCardChip chip() {
        IdReaderDevice.Card c = TestCards.zhangSan();
        byte[] dn = new byte[32];
        for (int i = 0; i < dn.length; i++) dn[i] = (byte) (0xD0 + i);
        return new IdCardChip(c.uid, c.text, c.wlt, dn);
    }

    /** the next result message (progress left out), running the main looper meanwhile */
    public Message next() throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            Message m = messages.poll(10, TimeUnit.MILLISECONDS);
            if (m != null) return m;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    public void close() throws Exception {
        licence.close();
        decoder.close();
        handler.getLooper().quit();
    }

    public interface Line {
        byte[] feed(byte[] data, int off, int len);
    }

    /** Puts a Bluetooth device on the other end of the (next) RFCOMM (SPP) socket the SDK opens to MAC. */
    public static void attachBluetooth(final Line device) throws Exception {
        java.lang.reflect.Field last = org.robolectric.shadows.ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        last.setAccessible(true);
        last.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        BluetoothSocket socket = bt.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        final InputStream fromSdk = shadowOf(socket).getOutputStreamSink();
        final OutputStream toSdk = shadowOf(socket).getInputStreamFeeder();
        Thread line = new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[2048];
                while (true) {
                    try {
                        int n = fromSdk.read(buf);
                        if (n < 0) return;
                        byte[] answer = device.feed(buf, 0, n);
                        if (answer != null) {
                            toSdk.write(answer);
                            toSdk.flush();
                        }
                    } catch (Exception e) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        });
        line.setDaemon(true);
        line.start();
    }
}
