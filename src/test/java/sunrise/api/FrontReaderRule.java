package sunrise.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renletro.encoding.HexUtils;
import com.renletro.reader.AuthManager;
import com.renletro.reader.TestCards;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.idreader.DecodeServer;
import standin.idreader.LicenceServer;

/** Fresh SDK settings, the licence and decode server stand-ins, and a Handler that keeps what it gets. */
public class FrontReaderRule extends ExternalResource {
    public LicenceServer licence;
    public DecodeServer decoder;
    public final List<Message> messages = new ArrayList<>();
    public Handler handler;

    @Override
    protected void before() throws Throwable {
        Field f = CommonUtil.class.getDeclaredField("commonUtil");
        f.setAccessible(true);
        f.set(null, null);
        licence = new LicenceServer();
        AuthManager.hosts.clear();
        AuthManager.hosts.put(licence.getHost(), "");
        decoder = new DecodeServer(HexUtils.hexStringToBytes(TestCards.APP_KEY_HEX));
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    /** the settings an app makes: reader type first, then key, secret and password */
    public void settings(ReaderType type) {
        CommonUtil.getInstance().initReaderType(type);
        CommonUtil.getInstance().setAppKey("app-key-1");
        CommonUtil.getInstance().setAppSecret("app-secret-1");
        CommonUtil.getInstance().setPassword(TestCards.APP_KEY_HEX);
    }

    /** messages with this what, after the main looper ran */
    public List<Message> got(int what) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> r = new ArrayList<>();
        for (Message m : messages) if (m.what == what) r.add(m);
        return r;
    }

    @Override
    protected void after() {
        CommonUtil.clear();
        try {
            licence.close();
            decoder.close();
        } catch (Exception ignored) {
        }
    }
}
