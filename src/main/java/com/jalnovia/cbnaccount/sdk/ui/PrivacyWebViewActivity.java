package com.jalnovia.cbnaccount.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;
import com.jalnovia.cbnaccount.sdk.ui.config.AuthPageConfig;

/** Shows the privacy / service agreement: extra "html" (the privacy server's HTML) or "url". */
public class PrivacyWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthPageConfig config = CbnAccountHandler.getInstance().getAuthPageConfig();
        setContentView(config.getPrivacyWebViewLayoutId());
        findViewById(config.getWebViewNavBack()).setOnClickListener(v -> finish());
        final View progress = findViewById(config.getWebViewProgressbar());
        WebView webView = findViewById(config.getWebView());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        String html = getIntent().getStringExtra("html");
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        AuthPageConfig config = CbnAccountHandler.getInstance().getAuthPageConfig();
        CbnAccountHandler.getInstance().startOverridePendingTransition(this, config.getFinishEnterAnim(), config.getFinishExitAnim());
    }
}
