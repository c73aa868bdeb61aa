package com.jalnovia.immapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;

import com.jalnovia.immapp.appcrash.ExceptionCrashHandler;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The app's own jobs, run as the web page runs them: through MainActivity's plug-in manager. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    private final List<PluginResult> results = new ArrayList<>();
    private final List<CallbackContext> answered = new ArrayList<>(); // the callback each result went to

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private CallbackContext callback(CordovaWebView view) {
        return new CallbackContext("1", view) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
                answered.add(this);
            }
        };
    }

    private boolean exec(MainActivity activity, String service, String action, String args) throws Exception {
        CordovaWebView view = StartTest.appView(activity);
        return view.getPluginManager().getPlugin(service).execute(action, new JSONArray(args), callback(view));
    }

    @Test
    public void getPhoneInfoIsMadeOnceAndKept() throws Exception {
        MainActivity activity = start();
        assertTrue(exec(activity, "nativefun", "getPhoneInfo", "[]"));
        String info = results.get(0).getStrMessage();
        assertTrue(info, info.matches("\\d+\\|" + java.util.regex.Pattern.quote(Build.MODEL)));
        assertEquals(info, activity.getSharedPreferences("app", Context.MODE_PRIVATE).getString("device", null));
        exec(activity, "nativefun", "getPhoneInfo", "[]");
        assertEquals(info, results.get(1).getStrMessage());
    }

    @Test
    public void permissionAsksOnlyForWhatIsNotGranted() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        exec(activity, "kgpdf", "permission", "[]");
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(first.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        exec(activity, "kgpdf", "permission", "[]");
        assertSame(first, shadow.getLastRequestedPermission());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"msg\":\"ok\"}"));
        server.start();
        System.setProperty("immapp.server", server.url("/").toString().replaceAll("/$", ""));
        start();
        final Throwable[] handedOn = new Throwable[1];
        final int[] reportedBefore = {-1}; // the default handler ends the process: the report must be out by then
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { handedOn[0] = e; reportedBefore[0] = server.getRequestCount(); });
        ExceptionCrashHandler.getInstance().init(App.getContext());
        RuntimeException boom = new RuntimeException("boom");
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(boom, handedOn[0]);
        assertEquals(1, reportedBefore[0]);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/imm/app_crash", request.getPath());
        String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
        assertTrue(body, body.startsWith("info=") && body.contains(Build.MODEL) && body.contains("boom"));
        server.shutdown();
    }

    /** Installs the WeChat app (the host) with the signature the WeChat SDK checks and the pay entry its manifest names. */
    private void installWeChat(Context context) throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** What the WeChat app sends back to <package>.wxapi.*Activity. */
    private Intent weChatReply(Context context, Class<?> entry, BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(context, entry).putExtras(bundle);
        String content = "weixin://sendresp?appid=wx0000000000000000";
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x27000D00);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, 0x27000D00, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void weChatAuthAndPayRepliesReachThePendingCallback() throws Exception {
        MainActivity activity = start();
        installWeChat(activity);
        exec(activity, "Wechat", "sendAuthRequest", "[\"snsapi_userinfo\",\"s1\"]");
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.get(0).getStatus());
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "C0DE";
        auth.state = "s1";
        Robolectric.buildActivity(com.jalnovia.immapp.wxapi.WXEntryActivity.class,
                weChatReply(activity, com.jalnovia.immapp.wxapi.WXEntryActivity.class, auth)).create();
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(1).getStatus());
        assertTrue(results.get(1).getMessage(), results.get(1).getMessage().contains("\"code\":\"C0DE\""));

        exec(activity, "Wechat", "sendPaymentRequest",
                "[{\"partnerid\":\"p\",\"prepayid\":\"q\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}]");
        // the SDK sent the PayReq to WeChat's pay entry: no result yet, the pay call's callback is kept
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.get(2).getStatus());
        assertTrue(results.get(2).getKeepCallback());
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(com.jalnovia.immapp.test.wxapi.WXPayEntryActivity.class,
                weChatReply(activity, com.jalnovia.immapp.test.wxapi.WXPayEntryActivity.class, pay)).create();
        assertSame(answered.get(2), answered.get(3)); // the reply reached the pay call's callback
        assertEquals(PluginResult.Status.ERROR.ordinal(), results.get(3).getStatus());
        assertEquals("\"用户点击取消并返回\"", results.get(3).getMessage());
    }
}
