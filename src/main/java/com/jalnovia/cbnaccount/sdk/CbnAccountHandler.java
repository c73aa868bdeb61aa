/*
 * Singleton that holds the SDK's shared state and runs its login flow. init stores the app
 * credentials, device id and package name, and starts a token fetch. requestPreLogin then runs
 * guard checks and restores a cached, unexpired access code. When Wi-Fi is active on API 21+, it
 * also binds the process to a requested cellular network, runs the pre-login request and unbinds
 * afterwards, while a one-second timer reports a timeout. openAuthActivity needs both earlier
 * calls to have run, and stores the page config and listener for AuthActivity to read through the
 * getters. The fields are public and are touched by the caller, the timer thread and the network
 * callbacks; the preLoginRequesting flag decides which of the timer and the request callback
 * delivers the result.
 */
package com.jalnovia.cbnaccount.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.jalnovia.cbnaccount.sdk.api.CbnSetting;
import com.jalnovia.cbnaccount.sdk.api.SpManager;
import com.jalnovia.cbnaccount.sdk.api.network.NetHelper;
import com.jalnovia.cbnaccount.sdk.ui.AuthActivity;
import com.jalnovia.cbnaccount.sdk.ui.config.AuthPageConfig;
import com.jalnovia.cbnaccount.sdk.util.JsonUtil;
import com.jalnovia.cbnaccount.sdk.util.LogUtil;
import com.jalnovia.cbnaccount.sdk.util.NetWorkUtils;
import com.jalnovia.cbnaccount.sdk.util.http.AppHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CbnAccountHandler {

    // 初始化标识
    public boolean isInit = false;
    // 预取号标识
    public boolean isPrLogin = false;

    // App ID
    public String mAppId;
    // App Secret
    public String mAppSecret;

    /**
     * Stored through setToken and checked by checkTokenEnable together with expiresIn.
     */
    public String token;
    // 设备ID
    public String mDeviceId;
    // 包名
    public String mPackageName;

    // 过期时间
    public long expireTime;
    /**
     * Compared directly with System.currentTimeMillis() in checkTokenEnable, so it holds an
     * absolute time in epoch milliseconds, not a duration.
     */
    public long expiresIn;
    // 手机号码
    public String mobile;

    /**
     * Restored from SpManager on the first requestPreLogin call, but only while its stored
     * expireTime is still in the future.
     */
    public String accessCode;
    // 是否debug模式
    public boolean isDebug = false;

    /**
     * Set by openAuthActivity just before AuthActivity is launched and read back through
     * getAuthResultListener.
     */
    public ResultListener mAuthResultListener;
    public AuthPageConfig mAuthPageConfig;

    /**
     * Null until init runs; each init call creates a new cached pool and replaces the earlier
     * reference.
     */
    public Executor mDiskIO;

    /**
     * Assigned on each requestPreLogin call and may be null when the caller passes no setting; the
     * timeout getters hand it to CbnSetting as it stands.
     */
    public CbnSetting mSetting;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final CbnAccountHandler accountHandler = new CbnAccountHandler();

    public static CbnAccountHandler getInstance() {
        return accountHandler;
    }

    /**
     * 初始化
     *
     * @param appId     app id
     * @param appSecret app secret
     */
    public void init(Context context, String appId, String appSecret, boolean debug) {
        // requestPreLogin and openAuthActivity check only this flag, so a second init call simply
        // overwrites the stored values.
        isInit = true;
        SpManager.init(context);
        mDiskIO = Executors.newCachedThreadPool();
        mAppId = appId;
        mAppSecret = appSecret;
        isDebug = debug;
        // Read back through getDeviceId, which turns null or empty into "".
        mDeviceId = AppHelper.getDeviceId(context);
        mPackageName = context.getPackageName();
        // 直接获取token
        NetHelper.getOspToken(appId, appSecret);
    }

    public Executor getDiskIO() {
        return mDiskIO;
    }

    /**
     * The timer compares an elapsed System.currentTimeMillis() difference with this value, so it
     * is treated as milliseconds.
     */
    public int getConnectTimeOut() {
        return CbnSetting.getConnTimeout(mSetting);
    }

    public int getReadTimeout() {
        return CbnSetting.getReadTimeout(mSetting);
    }

    /**
     * The connectivity calls below need network-state permissions that the host app has to
     * declare.
     */
    @SuppressLint("MissingPermission")
    public void requestPreLogin(Context context, CbnSetting setting, ResultListener listener) {

        // Each guard reports a ready-made error JSON through the listener and returns, so in these
        // cases the listener gets exactly one result.
        if (!isInit) {
            listener.onResult(JsonUtil.initErrorJson());
            return;
        }
        if (!NetWorkUtils.isConnected(context)) { //   无网络状态
            listener.onResult(JsonUtil.noNetErrorJson());
            return;
        }

        if (!NetWorkUtils.getMobileDataEnabled(context)) {
            listener.onResult(JsonUtil.noMobileNetErrorJson());
            return;
        }


        // Runs only on the first call, because isPrLogin is set to true below and no shown code
        // resets it. For example, if the stored expireTime is an hour old, the cached code, expiry
        // and mobile are ignored and the fields keep their current values.
        if(!isPrLogin) {
            String accessCode = SpManager.getInstance().getString("accessCode");
            if(!TextUtils.isEmpty(accessCode)) {
                long expireTime = SpManager.getInstance().getLong("expireTime");
                if(expireTime > System.currentTimeMillis()) {
                    setAccessCode(accessCode);
                    setExpireTime(expireTime);
                    setMobile(SpManager.getInstance().getString("mobile"));
                }
            }
        }

        // Set before the operator and network checks, so openAuthActivity will pass its pre-login
        // check even when this request fails.
        isPrLogin = true;
        mSetting = setting;
        LogUtil.d("判断移动网络是否可用");
        if(NetWorkUtils.getMobileDataEnabled(context)) {
            String operator = NetWorkUtils.getSimOperatorByMnc(context);
            LogUtil.d("移动网络可用,获取运营商："+ operator);
            // Only the "CB" operator goes on; any other value ends the flow with an error result.
            if (!operator.equals("CB")) {
                listener.onResult(JsonUtil.toNetRequestErrorJson("手机号信息获取失败"));
                return;
            } else {
                // 正在请求预登录SDK
                preLoginRequesting = true;
            }
            LogUtil.d("移动网络可用,判断WiFi是否链接");
            if(NetWorkUtils.isWifiConnected(context)) {
                LogUtil.d("判断WiFi连接，切换移动流量访问");
                // wifi已连接
                if (Build.VERSION.SDK_INT >= 21) { // 版本判断：wifi下切换移动流量访问
                    ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A snapshot taken before any rebinding; later steps use it to decide whether
                    // the binding has to be undone.
                    final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                    // 重新监听到的网络
                    currentNetwork = null;
                    LogUtil.d("WiFi已经链接,系统版本在5.0以上，强制使用移动网络");
                    // Cancels the timer left by an earlier call so that two timers can't both
                    // report a timeout.
                    if (mTimer != null) { // 若存在定时器，取消已有的定时器
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // 启动定时器，检查是否超时
                    mLastActionTime = System.currentTimeMillis();
                    // A daemon timer, so it does not keep the process alive on its own.
                    mTimer = new Timer(true);
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Ticks every 1000 ms from the start. With a 5000 ms timeout, the tick
                            // at about 5000 ms fails the strict comparison and the one at about
                            // 6000 ms fires.
                            if(System.currentTimeMillis() - mLastActionTime > getConnectTimeOut()) {
                                // Reports only if the request has not delivered yet; clearing the
                                // flag keeps the request callback from reporting a second result.
                                if(preLoginRequesting) {
                                    preLoginRequesting = false;
                                    listener.onResult(JsonUtil.toNetErrorJson("网络连接超时"));
                                }
                                stopTimer();
                                // The process is unbound only when the flow began on Wi-Fi,
                                // matching the case where a cellular network was requested.
                                if(activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    releaseNetworkCallback(connMgr);
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        connMgr.bindProcessToNetwork(null);
                                    } else {
                                        ConnectivityManager.setProcessDefaultNetwork(null);
                                    }
                                }
                            }
                        }
                    },0,1000);
                    if(activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        NetworkRequest.Builder builder = new NetworkRequest.Builder();
                        //设置为蜂窝网络
                        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                        // Drops any callback from an earlier call before registering a new one.
                        releaseNetworkCallback(connMgr);
                        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                // Uses the same lock as releaseNetworkCallback, so the
                                // stale-callback check and the binding can't interleave with a
                                // release.
                                synchronized (CbnAccountHandler.this) {
                                    // A released callback that still receives onAvailable returns
                                    // here and does not rebind the process.
                                    if (mNetworkCallback != this) {
                                        return;
                                    }
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        // bindProcessToNetwork exists from API 23; older versions
                                        // use the static setProcessDefaultNetwork.
                                        connMgr.bindProcessToNetwork(network);
                                    } else {
                                        ConnectivityManager.setProcessDefaultNetwork(network);
                                    }
                                    currentNetwork = network;
                                }
                            }
                        };
                        // If no cellular network is ever delivered, the timer above is what ends
                        // the flow.
                        connMgr.requestNetwork(builder.build(), mNetworkCallback);
                    }
                    // The request is sent right away and does not wait for onAvailable.
                    preLogin((result) -> {
                        LogUtil.d("请求结束，切换回wifi");
                        // Restores default routing by unbinding once the request ends, whether it
                        // succeeded or failed.
                        if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
                            releaseNetworkCallback(connMgr);
                            if (Build.VERSION.SDK_INT >= 23) {
                                connMgr.bindProcessToNetwork(null);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(null);
                            }
                        }
                        // Delivers the result only if the timer has not already reported a
                        // timeout.
                        if(preLoginRequesting) {
                            preLoginRequesting = false;
                            listener.onResult(result);
                            stopTimer();
                        }
                    });
                } else {
                    // Below API 21 the user is asked to switch off Wi-Fi, because cellular routing
                    // can't be forced.
                    preLoginRequesting = false;
                    LogUtil.d("WiFi已经链接,系统版本在5.0以下,提示关闭WIFI");
                    listener.onResult(JsonUtil.wifiToMobileNetErrorJson());
                }
            } else {
                // Without Wi-Fi the default route is already mobile data, so no binding or timer
                // is needed.
                preLoginRequesting = false;
                LogUtil.d("直接使用移动网络访问");
                // 仅用流量直接访问
                preLogin(listener);
            }
        } else {
            LogUtil.d("移动网络不可用，提示打开");
            listener.onResult(JsonUtil.noMobileNetErrorJson());
        }

    }

    // 最近一次发起请求的时间
    public long mLastActionTime;
    public Timer mTimer;
    // 是否正在请求预登录
    public boolean preLoginRequesting;
    // 监听到的移动网络
    public Network currentNetwork = null;
    // 请求移动网络的回调
    private volatile ConnectivityManager.NetworkCallback mNetworkCallback = null;

    /**
     * Clears the field before unregistering, so a late onAvailable sees it as stale. The
     * IllegalArgumentException from a callback that is already unregistered is ignored.
     */
    private synchronized void releaseNetworkCallback(ConnectivityManager connMgr) {
        ConnectivityManager.NetworkCallback callback = mNetworkCallback;
        mNetworkCallback = null;
        if (callback != null) {
            try {
                connMgr.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Cancels the timer but leaves mTimer set; cancelling an already cancelled Timer has no
     * effect.
     */
    public final void stopTimer() {
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Success and error both arrive through the same onResult, so the caller tells them apart by
     * the result content.
     */
    public final void preLogin(ResultListener listener) {
        NetHelper.requestPreLogin(new CallbackListener() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("预登录成功:" + (TextUtils.isEmpty(result) ? "" : result));
                listener.onResult(result);
            }

            @Override
            public void onError(String result) {
                LogUtil.d("预登录失败:" + (TextUtils.isEmpty(result) ? "" : result));
                listener.onResult(result);
            }
        });
    }

    public void openAuthActivity(Context context, AuthPageConfig authPageConfig, ResultListener listener) {
        if (!isInit) {
            listener.onResult(JsonUtil.initErrorJson());
            return;
        }
        if (!isPrLogin) {
            listener.onResult(JsonUtil.noPreLogin());
            return;
        }
        // An Activity context is required for the launch and for overridePendingTransition below.
        if (!(context instanceof Activity)) {
            listener.onResult(JsonUtil.preLoginError());
            return;
        }
        // Stored before the launch so that AuthActivity can read them through the getters.
        mAuthPageConfig = authPageConfig;
        mAuthResultListener = listener;
        startActivity(context, "com.jalnovia.cbnaccount.sdk.ui.AuthActivity");
        startOverridePendingTransition(context, authPageConfig.getStartEnterAnim(), authPageConfig.getStartExitAnim());
    }

    public final void startActivity(Context context, String activityPath) {
        Intent intent = new Intent();
        // Resolves the class name inside the calling app's own package.
        ComponentName componentName = new ComponentName(context, activityPath);
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public void startOverridePendingTransition(Context context, int enterAnim, int exitAnim) {
        // A zero id means no custom animation, and both ids are needed for an override.
        if (enterAnim == 0 || exitAnim == 0) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public void finishAuthActivity() {
        if (AuthActivity.getAuthActivity() != null) {
            AuthActivity.getAuthActivity().finishActivity();
        }
    }

    public AuthPageConfig getAuthPageConfig() {
        return mAuthPageConfig;
    }

    public ResultListener getAuthResultListener() {
        return mAuthResultListener;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Valid only if the token is non-empty and its expiry time is still in the future.
     */
    public boolean checkTokenEnable() {
        return !TextUtils.isEmpty(token) && expiresIn > System.currentTimeMillis();
    }

    public void setExpiresIn (long expiresIn){
        this.expiresIn = expiresIn;
    }

    public String getDeviceId() {
        // Never returns null; a missing id becomes "".
        return !TextUtils.isEmpty(mDeviceId) ? mDeviceId : "";
    }

    public String getPackageName() {
        return TextUtils.isEmpty(mPackageName) ? "" : mPackageName;
    }

}
