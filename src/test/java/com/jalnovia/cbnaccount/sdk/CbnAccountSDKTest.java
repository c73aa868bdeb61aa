package com.jalnovia.cbnaccount.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import cbnserver.SignInServer;

import com.jalnovia.cbnaccount.sdk.api.SpManager;
import com.jalnovia.cbnaccount.sdk.api.network.ApiUtil;
import com.jalnovia.cbnaccount.sdk.ui.AuthActivity;
import com.jalnovia.cbnaccount.sdk.ui.PrivacyWebViewActivity;
import com.jalnovia.cbnaccount.sdk.ui.config.AuthPageConfig;
import com.jalnovia.hnimmapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CbnAccountSDKTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final CbnAccountHandler handler = CbnAccountHandler.getInstance();
    private static SignInServer server;
    private Application app;
    private TelephonyManager telephony;

    /** One server for all cases, as there is one in life: a token that an earlier case's init fetched late stays valid. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new SignInServer("app1", "secret1", "13800001234");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        ApiUtil.OSP_TOKEN_URL = server.tokenUrl();
        ApiUtil.BASE_URL = ApiUtil.OTHER_URL = server.apiUrl();
        SpManager.mSpManager = null;
        handler.isInit = handler.isPrLogin = false;
        handler.token = handler.mobile = null;
        app = RuntimeEnvironment.getApplication();
        telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperator("46015");
        shadowOf(telephony).setDataEnabled(true);
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private void network(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private JSONObject result() throws Exception {
        String r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return new JSONObject(r);
    }

    @Test
    public void initFetchesTokenAndKeepsDeviceIdAndPackage() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        CbnAccountSDK.init(app, "app1", "secret1", true);
        for (int i = 0; i < 100 && !handler.checkTokenEnable(); i++) {
            Thread.sleep(50);
        }
        assertTrue(handler.checkTokenEnable());
        assertEquals(handler.getToken(), SpManager.getInstance().getString("access_token"));
        assertEquals("a1b2c3d4", handler.getDeviceId());
        assertEquals("com.jalnovia.immapp", handler.getPackageName());
    }

    @Test
    public void preLoginAnswersMaskedMobileAndKeepsAccessCode() throws Exception {
        CbnAccountSDK.init(app, "app1", "secret1");
        CbnAccountSDK.requestPreLogin(app, results::add);
        JSONObject r = result();
        assertEquals(0, r.getInt("code"));
        assertEquals("138****1234", r.getString("mobile"));
        assertEquals(r.getString("accessCode"), SpManager.getInstance().getString("accessCode"));
        assertTrue(SpManager.getInstance().getLong("expireTime") > System.currentTimeMillis());

        // next session on another operator's SIM: refused, the unexpired number is taken from SpManager
        handler.isPrLogin = false;
        handler.mobile = null;
        shadowOf(telephony).setSimOperator("46001");
        CbnAccountSDK.requestPreLogin(app, results::add);
        assertEquals("手机号信息获取失败", result().getString("msg"));
        assertEquals("138****1234", handler.getMobile());
    }

    @Test
    public void preLoginOnWifiGoesOverCellularThenBackToWifi() throws Exception {
        CbnAccountSDK.init(app, "app1", "secret1");
        List<Runnable> io = new ArrayList<>();
        handler.mDiskIO = io::add;
        network(ConnectivityManager.TYPE_WIFI);
        CbnAccountSDK.requestPreLogin(app, results::add);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network cellular = ShadowNetwork.newInstance(7);
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(cellular);
        assertEquals(cellular, cm.getBoundNetworkForProcess());
        io.get(0).run();
        assertEquals(0, result().getInt("code"));
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void cellularArrivingAfterPreLoginOnWifiIsNotBound() throws Exception {
        CbnAccountSDK.init(app, "app1", "secret1");
        List<Runnable> io = new ArrayList<>();
        handler.mDiskIO = io::add;
        network(ConnectivityManager.TYPE_WIFI);
        CbnAccountSDK.requestPreLogin(app, results::add);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        ConnectivityManager.NetworkCallback request = shadowOf(cm).getNetworkCallbacks().iterator().next();
        io.get(0).run();
        assertEquals(0, result().getInt("code"));
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        request.onAvailable(ShadowNetwork.newInstance(7));
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void preLoginRefusedWithoutInitNetworkOrMobileData() throws Exception {
        CbnAccountSDK.requestPreLogin(app, results::add);
        assertEquals(1001, result().getInt("code"));
        CbnAccountSDK.init(app, "app1", "secret1");
        network(-1);
        CbnAccountSDK.requestPreLogin(app, results::add);
        assertEquals(1002, result().getInt("code"));
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(telephony).setDataEnabled(false);
        CbnAccountSDK.requestPreLogin(app, results::add);
        assertEquals(1003, result().getInt("code"));
    }

    @Test
    public void authPageShowsPrivacyAnswersLoginAndClose() throws Exception {
        CbnAccountSDK.init(app, "app1", "secret1");
        CbnAccountSDK.requestPreLogin(app, results::add);
        result();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AuthPageConfig config = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(R.layout.cbn_test_auth)
                .setAuthActivityViewIds(R.id.cbn_test_back, R.id.cbn_test_phone, R.id.cbn_test_brand, R.id.cbn_test_login,
                        R.id.cbn_test_loading, R.id.cbn_test_login_text, R.id.cbn_test_check, R.id.cbn_test_privacy)
                .setWebViewActivityLayoutId(R.layout.cbn_test_privacy)
                .setWebViewActivityViewIds(R.id.cbn_test_web_back, R.id.cbn_test_web_progress, R.id.cbn_test_web)
                .build();
        CbnAccountSDK.openAuthActivity(caller, config, results::add);
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("138****1234", ((TextView) auth.findViewById(R.id.cbn_test_phone)).getText().toString());
        assertEquals(auth.getString(com.jalnovia.cbnaccount.sdk.R.string.cbn_account_brand_text), // its hand-written R holds
                ((TextView) auth.findViewById(R.id.cbn_test_brand)).getText().toString());

        TextView privacy = auth.findViewById(R.id.cbn_test_privacy);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        Intent web = null;
        for (int i = 0; i < 100 && web == null; i++, Thread.sleep(50)) {
            web = shadowOf(auth).getNextStartedActivity();
        }
        PrivacyWebViewActivity page = Robolectric.buildActivity(PrivacyWebViewActivity.class, web).setup().get();
        WebView webView = page.findViewById(R.id.cbn_test_web);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("中国广电账号隐私政策"));

        ((CheckBox) auth.findViewById(R.id.cbn_test_check)).setChecked(true);
        auth.findViewById(R.id.cbn_test_login).performClick();
        assertEquals("用户点击了登录", result().getString("data"));
        auth.onBackPressed();
        assertEquals(1010, result().getInt("code"));
        CbnAccountSDK.finishAuthActivity();
        assertTrue(auth.isFinishing());
        assertEquals("CB", CbnAccountSDK.getOperatorType(app));
        assertTrue(CbnAccountSDK.isMobileDataEnabled(app));
    }
}
