/*
 * Shared base for the SDK's authorization pages. onCreate inflates the subclass layout, then binds
 * views by the IDs in the shared AuthPageConfig before wiring listeners, so the config must be set
 * before a page opens. Tapping login reports a success JSON to the handler's auth result listener.
 * Back reports the stored result, or a user-close JSON if there is none. When the config includes
 * privacy text, the two protocol names in it become colored clickable links; these fetch the
 * protocol HTML once, cache it, and open it in PrivacyWebViewActivity.
 */
package com.jalnovia.cbnaccount.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.cbnaccount.sdk.CallbackListener;
import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;
import com.jalnovia.cbnaccount.sdk.ResultListener;
import com.jalnovia.cbnaccount.sdk.api.network.NetHelper;
import com.jalnovia.cbnaccount.sdk.ui.config.AuthPageConfig;
import com.jalnovia.cbnaccount.sdk.util.JsonUtil;
import com.jalnovia.cbnaccount.sdk.util.LogUtil;
import com.jalnovia.cbnaccount.sdk.util.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAuthActivity extends Activity {
    private View mBack;
    private TextView mPrivacyText;
    private View mLoginBtn;
    private CheckBox mPrivacyCheckbox;
    private View mLoginLoading;
    private View mLoginText;

    /**
     * Read only by onBackPressed: while true, a back press with no stored result is reported as
     * the user closing the page.
     */
    public boolean isUserClose = true;
    /**
     * JSON that onBackPressed reports; handlePrivacy sets it when the privacy text fails
     * validation, otherwise back fills it with the user-close JSON.
     */
    private String result;

    /**
     * Cached JSON from NetHelper.loadPrivacyHtml holding both protocol documents; while null or
     * empty, the next link tap fetches it.
     */
    private String privacyAndServeHtml;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView, whose findViewById calls look up the
        // configured IDs inside it.
        setContentView(getLayoutResId());
        initView();
        initListener();
    }

    private void initListener() {
        mBack.setOnClickListener(v -> onBackPressed());
        mLoginBtn.setOnClickListener(v -> {
            // The checkbox is bound only when privacy is enabled, so it is consulted only then;
            // with withoutPrivacy the tap goes straight to login.
            if (!CbnAccountHandler.getInstance().getAuthPageConfig().isWithoutPrivacy()
                    && !mPrivacyCheckbox.isChecked()) {
                Toast.makeText(this, "请先勾选同意中国广电账号服务与隐私协议", Toast.LENGTH_SHORT).show();
            } else {
                // Disabling the button and swapping the label for the loading view blocks repeated
                // taps; nothing in this class re-enables it.
                mLoginBtn.setEnabled(false);
                mLoginLoading.setVisibility(View.VISIBLE);
                mLoginText.setVisibility(View.GONE);
                toLogin();
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void toLogin() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", "用户点击了登录");
            // No login request happens here: the tap is reported as a success JSON wrapping
            // {"data": "user clicked login"}, and what follows is left to the registered listener.
            runOnUiThread(() -> CbnAccountHandler.getInstance()
                    .getAuthResultListener()
                    .onResult(JsonUtil.toSuccess(jsonObject.toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        final AuthPageConfig authPageConfig = CbnAccountHandler.getInstance().getAuthPageConfig();
        mBack = findViewById(authPageConfig.getNavBack());

        TextView mPhone = findViewById(authPageConfig.getPhone());
        TextView mBrandView = findViewById(authPageConfig.getBrandView());
        mLoginBtn = findViewById(authPageConfig.getLoginBtn());

        mLoginLoading = findViewById(authPageConfig.getLoginLoading());
        mLoginText = findViewById(authPageConfig.getLoginText());

        // Privacy views are looked up only when the config has them, so mPrivacyCheckbox and
        // mPrivacyText stay null in the without-privacy mode.
        if (!authPageConfig.isWithoutPrivacy()) {
            mPrivacyCheckbox = findViewById(authPageConfig.getPrivacyCheckbox());
            mPrivacyText = findViewById(authPageConfig.getPrivacyText());
        }

        mBrandView.setText(ResUtil.getResId(this, "cbn_account_brand_text", "string"));
        if (TextUtils.isEmpty(CbnAccountHandler.getInstance().getMobile())) {
            // 未传入手机号码时显示固定文案
            mPhone.setText("以本机号码登录");
        } else {
            mPhone.setText(CbnAccountHandler.getInstance().getMobile());
        }

        if (!authPageConfig.isWithoutPrivacy()) {
            handlePrivacy();
        }
    }

    private void handlePrivacy() {
        CharSequence privacyText = mPrivacyText.getText();
        if (TextUtils.isEmpty(privacyText)) {
            // Each validation failure stores a UI error JSON and calls onBackPressed to deliver it
            // to the listener; the page is not finished here.
            result = JsonUtil.toUiErrorJson("用户隐私协议文本不能为空");
            onBackPressed();
            return;
        }

        String privacyTextString = privacyText.toString();
        String protocolNameOne = getString(ResUtil.getResId(this, "cbn_account_auth_privacy_text_1", "string"));
        String protocolNameTwo = getString(ResUtil.getResId(this, "cbn_account_auth_privacy_text_2", "string"));
        // Only the first occurrence of each name is linked; if name one appears twice, only the
        // earlier one gets spans.
        int indexProtocolOne = privacyTextString.indexOf(protocolNameOne);
        int indexProtocolTwo = privacyTextString.indexOf(protocolNameTwo);
        if (indexProtocolOne == -1) {
            result = JsonUtil.toUiErrorJson("用户隐私协议文本必须包含" + protocolNameOne);
            onBackPressed();
            return;
        }
        if (indexProtocolTwo == -1) {
            result = JsonUtil.toUiErrorJson("用户隐私协议文本必须包含" + protocolNameTwo);
            onBackPressed();
            return;
        }

        // Links default to this red; a view tag overrides it, and the tag must be a String
        // accepted by Color.parseColor.
        int defaultColor = Color.parseColor("#F50000");
        Object tag = mPrivacyText.getTag();
        if (tag != null) {
            defaultColor = Color.parseColor((String) tag);
        }
        SpannableString spannableString = new SpannableString(privacyTextString);
        // Two span objects are needed because one span instance can cover only one range of a
        // Spannable; setting it again would move it.
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(defaultColor);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(defaultColor);
        // The range ends at start plus name length; a 4-character name found at index 10 covers 10
        // to 14.
        spannableString.setSpan(
                colorSpan1, indexProtocolOne, indexProtocolOne + protocolNameOne.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                colorSpan2, indexProtocolTwo, indexProtocolTwo + protocolNameTwo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebByPrivacyHtml();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super also leaves the paint color alone, so the foreground color
                // span, not the link color, decides the link color.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebByServeHtml();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan1, indexProtocolOne, indexProtocolOne + protocolNameOne.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan2, indexProtocolTwo, indexProtocolTwo + protocolNameTwo.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // The transparent highlight hides the press flash, and LinkMovementMethod is what routes
        // taps to the ClickableSpans.
        mPrivacyText.setHighlightColor(Color.TRANSPARENT);
        mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyText.setText(spannableString);
    }

    private void openWebByServeHtml() {
        // Type 2 makes handleHtmlResult pick serveProtocol from the cached JSON.
        openWebByHtml(2, this::openWeb);
    }

    private void openWebByPrivacyHtml() {
        // Type 1 makes handleHtmlResult pick privacyProtocol from the cached JSON.
        openWebByHtml(1, this::openWeb);
    }

    private void openWebByHtml(int type, ResultListener listener) {
        // The first tap fetches both documents and later taps reuse the cache; on a fetch error
        // only a log line is written and no page opens.
        if (TextUtils.isEmpty(privacyAndServeHtml)) {
            NetHelper.loadPrivacyHtml(new CallbackListener(){
                @Override
                public void onSuccess(String result) {
                    privacyAndServeHtml = result;
                    handleHtmlResult(type, listener);
                }

                @Override
                public void onError(String result) {
                    LogUtil.d(result);
                }
            });
        } else {
            handleHtmlResult(type, listener);
        }
    }

    private void handleHtmlResult(int type, ResultListener listener) {
        try {
            final JSONObject jsonObject = new JSONObject(privacyAndServeHtml);
            // Any type other than 1 picks serveProtocol; malformed JSON or a missing key throws
            // JSONException, which is only printed, so no page opens.
            if (type == 1) {
                listener.onResult(jsonObject.getString("privacyProtocol"));
            } else {
                listener.onResult(jsonObject.getString("serveProtocol"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openWeb(String html) {
        // The target activity is named by string within this context's package and receives the
        // HTML in the "html" extra.
        Intent intent = new Intent();
        intent.putExtra("html", html);
        ComponentName componentName = new ComponentName(this, "com.jalnovia.cbnaccount.sdk.ui.PrivacyWebViewActivity");
        intent.setComponent(componentName);
        startActivity(intent);
    }

    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        ComponentName componentName = new ComponentName(this, "com.jalnovia.cbnaccount.sdk.ui.PrivacyWebViewActivity");
        intent.setComponent(componentName);
        startActivity(intent);
    }

    public abstract int getLayoutResId();

    public abstract void finishActivity();

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the page itself; it only reports to the
        // listener, and reports nothing if no listener is registered.
        if (CbnAccountHandler.getInstance().getAuthResultListener() != null) {
            // An existing result such as a validation error is kept; with isUserClose false and no
            // result, null is passed to the listener.
            if (isUserClose && result == null) {
                result = JsonUtil.userCloseJson();
            }
            CbnAccountHandler.getInstance().getAuthResultListener().onResult(result);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The configured finish animations are applied after every finish, including the one in
        // finishActivity.
        CbnAccountHandler.getInstance().startOverridePendingTransition(this, CbnAccountHandler.getInstance().getAuthPageConfig().getFinishEnterAnim(), CbnAccountHandler.getInstance().getAuthPageConfig().getFinishExitAnim());
    }
}
