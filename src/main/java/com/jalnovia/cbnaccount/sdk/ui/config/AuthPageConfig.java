/*
 * Holds the resource IDs the SDK pages use: layouts, view IDs for the authorization and privacy
 * web pages, and transition animations. Callers fill a Builder through its setters and call build,
 * which copies every field; the activities then read the values through getters. Any ID never set
 * stays 0. The withoutPrivacy flag, set by whichever view-ID setter ran last, decides whether the
 * privacy checkbox and text are bound and checked. It is the only field that can change after
 * build.
 */
package com.jalnovia.cbnaccount.sdk.ui.config;

public class AuthPageConfig {
    /**
     * Layout IDs for the authorization page and the privacy web page; AuthActivity passes layoutId
     * straight to setContentView, 0 included.
     */
    private final int layoutId;
    private final int privacyWebViewLayoutId;

    /**
     * View IDs that BaseAuthActivity.initView looks up in the authorization layout.
     */
    private final int navBack;
    private final int phone;
    private final int brandView;
    private final int loginBtn;
    private final int loginLoading;

    /**
     * The label that is hidden while loginLoading shows after a login tap.
     */
    private final int loginText;

    /**
     * Bound and checked only when withoutPrivacy is false.
     */
    private final int privacyCheckbox;
    private final int privacyText;

    /**
     * View IDs inside the privacy web page layout.
     */
    private final int webViewNavBack;
    private final int webViewProgressbar;
    private final int webView;

    private final int startEnterAnim;
    private final int startExitAnim;

    /**
     * BaseAuthActivity.finish passes this pair to the handler after each finish.
     */
    private final int finishEnterAnim;
    private final int finishExitAnim;

    /**
     * Not final, so setWithoutPrivacy can change the mode after build; initView reads it once at
     * page creation, while the login click handler reads it on every tap.
     */
    private boolean withoutPrivacy;

    /**
     * Copies every Builder field, so later Builder calls do not affect a config already built.
     */
    public AuthPageConfig(Builder builder) {
        layoutId = builder.layoutId;
        privacyWebViewLayoutId = builder.privacyWebViewLayoutId;

        navBack = builder.navBack;
        phone = builder.phone;
        brandView = builder.brandView;
        loginBtn = builder.loginBtn;
        loginLoading = builder.loginLoading;
        loginText = builder.loginText;

        privacyCheckbox = builder.privacyCheckbox;
        privacyText = builder.privacyText;

        webViewNavBack = builder.webViewNavBack;
        webViewProgressbar = builder.webViewProgressbar;
        webView = builder.webView;

        startEnterAnim = builder.startEnterAnim;
        startExitAnim = builder.startExitAnim;

        finishEnterAnim = builder.finishEnterAnim;
        finishExitAnim = builder.finishExitAnim;

        withoutPrivacy = builder.withoutPrivacy;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getPrivacyWebViewLayoutId() {
        return privacyWebViewLayoutId;
    }

    public int getNavBack() {
        return navBack;
    }

    public int getPhone() {
        return phone;
    }

    public int getBrandView() {
        return brandView;
    }

    public int getLoginBtn() {
        return loginBtn;
    }

    public int getLoginLoading() {
        return loginLoading;
    }

    public int getLoginText() {
        return loginText;
    }

    public int getPrivacyCheckbox() {
        return privacyCheckbox;
    }

    public int getPrivacyText() {
        return privacyText;
    }

    public int getWebViewNavBack() {
        return webViewNavBack;
    }

    public int getWebViewProgressbar() {
        return webViewProgressbar;
    }

    public int getWebView() {
        return webView;
    }

    public int getStartEnterAnim() {
        return startEnterAnim;
    }

    public int getStartExitAnim() {
        return startExitAnim;
    }

    public int getFinishEnterAnim() {
        return finishEnterAnim;
    }

    public int getFinishExitAnim() {
        return finishExitAnim;
    }

    public boolean isWithoutPrivacy() {
        return withoutPrivacy;
    }

    public void setWithoutPrivacy(boolean withoutPrivacy) {
        this.withoutPrivacy = withoutPrivacy;
    }

    /**
     * Fields start at 0 and false, so any ID never set reaches the config as 0, and the mode
     * defaults to privacy.
     */
    public static class Builder {
        private int layoutId;
        private int privacyWebViewLayoutId;

        private int navBack;
        private int phone;
        private int brandView;
        private int loginBtn;
        private int loginLoading;
        private int loginText;

        private int privacyCheckbox;
        private int privacyText;

        private int webViewNavBack;
        private int webViewProgressbar;
        private int webView;

        private int startEnterAnim;
        private int startExitAnim;

        private int finishEnterAnim;
        private int finishExitAnim;

        private boolean withoutPrivacy;

        /**
         * 设置自定义授权页布局ID
         * @param layoutId 布局id
         */
        public Builder setAuthActivityLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * 完成授权页配置
         */
        public AuthPageConfig build(){
            // Each call snapshots the builder's current values into a new config, so one builder
            // can produce several configs.
            return new AuthPageConfig(this);
        }

        /**
         * 设置自定义授权页控件id（无隐私文本布局中使用）
         * @param navBack 导航返回ImageView
         * @param phone 手机号码TextView（如果未传手机号码，默认值“以本机号码登录”）
         * @param brandView 品牌信息TextView
         * @param loginBtn 认证登录按钮View
         * @param loginLoading 认证登录按钮Loading
         */
        public Builder setAuthActivityViewIdsWithoutPrivacy(
                int navBack,
                int phone,
                int brandView,
                int loginBtn,
                int loginLoading,
                int loginText
        ){
            this.navBack = navBack;
            this.phone = phone;
            this.brandView = brandView;
            this.loginBtn = loginBtn;
            this.loginLoading = loginLoading;
            this.loginText = loginText;
            // Privacy mode is switched off, and any privacyCheckbox or privacyText set earlier is
            // kept but ignored.
            this.withoutPrivacy = true;
            return this;
        }

        /**
         * 设置自定义授权页控件id（有隐私文本布局中使用）
         * @param navBack 导航返回ImageView
         * @param phone 手机号码TextView（如果未传手机号码，默认值“以本机号码登录”）
         * @param brandView 品牌信息TextView
         * @param loginBtn 认证登录按钮View
         * @param loginLoading 认证登录按钮Loading
         * @param privacyCheckbox 隐私协议CheckBox
         * @param privacyText 隐私协议TextView
         */
        public Builder setAuthActivityViewIds(
                int navBack,
                int phone,
                int brandView,
                int loginBtn,
                int loginLoading,
                int loginText,
                int privacyCheckbox,
                int privacyText
        ){
            this.navBack = navBack;
            this.phone = phone;
            this.brandView = brandView;
            this.loginBtn = loginBtn;
            this.loginLoading = loginLoading;
            this.loginText = loginText;
            this.privacyCheckbox = privacyCheckbox;
            this.privacyText = privacyText;
            // Whichever view-ID setter runs last decides the mode; calling this after
            // setAuthActivityViewIdsWithoutPrivacy ends in privacy mode.
            this.withoutPrivacy = false;
            return this;
        }

        /**
         * 设置自定义隐私协议页布局Id
         * @param layoutId 布局id
         */
        public Builder setWebViewActivityLayoutId(int layoutId){
            this.privacyWebViewLayoutId = layoutId;
            return this;
        }

        /**
         * 设置自定义隐私协议页控件id
         * @param navBack 导航返回ImageView
         * @param progressbar 加载水印ProgressBar
         * @param webView WebView
         */
        public Builder setWebViewActivityViewIds(
                int navBack,
                int progressbar,
                int webView
        ){
            // These only need to exist in the layout set by setWebViewActivityLayoutId; they are
            // separate from the authorization page IDs.
            this.webViewNavBack = navBack;
            this.webViewProgressbar = progressbar;
            this.webView = webView;
            return this;
        }

        /**
         * 设置自定义跳转动画（跳转授权页/隐私协议页）
         * @param enterAnim 进入动画
         * @param exitAnim 退出动画
         */
        public Builder setStartActivityTransition(
                int enterAnim,
                int exitAnim
        ){
            this.startEnterAnim = enterAnim;
            this.startExitAnim = exitAnim;
            return this;
        }

        /**
         * 设置自定义关闭动画（隐私协议页关闭/授权页关闭）
         * @param enterAnim 进入动画
         * @param exitAnim 退出动画
         */
        public Builder setFinishActivityTransition(
                int enterAnim,
                int exitAnim
        ){
            // BaseAuthActivity.finish reads these when closing the authorization page.
            this.finishEnterAnim = enterAnim;
            this.finishExitAnim = exitAnim;
            return this;
        }
    }
}
