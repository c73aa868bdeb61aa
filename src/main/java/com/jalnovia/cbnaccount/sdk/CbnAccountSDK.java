package com.jalnovia.cbnaccount.sdk;

import android.content.Context;

import com.jalnovia.cbnaccount.sdk.api.CbnSetting;
import com.jalnovia.cbnaccount.sdk.ui.config.AuthPageConfig;
import com.jalnovia.cbnaccount.sdk.util.NetWorkUtils;

/**
 * Static entry points; each one delegates to the CbnAccountHandler singleton.
 */
public class CbnAccountSDK {

    /**
     * 初始化
     * @param context 必填 上下文(非内存泄漏)
     * @param appId 必填 appid
     * @param appSecret 必填 app secret
     */
    public static void init(Context context, String appId, String appSecret) {
        // Debug mode is off unless requested.
        init(context, appId, appSecret, false);
    }

    /**
     * 初始化
     * @param context 必填 上下文(非内存泄漏)
     * @param appId 必填 appid
     * @param appSecret 必填 app secret
     * @param isDebug 选填 默认false
     */
    public static void init(Context context, String appId, String appSecret, boolean isDebug) {
        CbnAccountHandler.getInstance().init(context, appId, appSecret, isDebug);
    }

    /**
     * 预登录
     * @param context 必填 上下文（页面activity）
     * @param resultListener 必填 预登录结果
     */
    public static void requestPreLogin(Context context, ResultListener resultListener) {
        // A null setting is stored and later passed to CbnSetting's timeout lookups.
        requestPreLogin(context, null, resultListener);
    }

    /**
     * 预登录
     * @param setting CbnSetting 预设参数，可按需设置连接超时时间及读取超时时间
     */
    public static void requestPreLogin(Context context, CbnSetting setting,
                                       ResultListener resultListener) {
        CbnAccountHandler.getInstance().requestPreLogin(context, setting, resultListener);
    }

    /**
     * 显示授权页面
     * @param context 必填 上下文（页面activity)
     * @param authPageConfig 必填 授权页面配置参数
     * @param resultListener 必填 获取登录结果
     */
    public static void openAuthActivity(Context context, AuthPageConfig authPageConfig,
                                        ResultListener resultListener) {
        CbnAccountHandler.getInstance().openAuthActivity(context, authPageConfig, resultListener);
    }

    /**
     * 关闭授权页面（非必须）
     */
    public static void finishAuthActivity() {
        CbnAccountHandler.getInstance().finishAuthActivity();
    }

    /**
     * 判断是否可开通蜂窝网络
     * @return  是否开启蜂窝网络
     */
    public static boolean isMobileDataEnabled(Context context) {
        // This is the same check requestPreLogin uses to reject a request with no mobile data.
        return NetWorkUtils.getMobileDataEnabled(context);
    }

    /**
     * 判断本机运营商
     */
    public static String getOperatorType(Context context) {
        // requestPreLogin continues only when this returns "CB".
        return NetWorkUtils.getSimOperatorByMnc(context);
    }
}
