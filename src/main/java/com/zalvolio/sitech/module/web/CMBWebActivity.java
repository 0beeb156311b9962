package com.zalvolio.sitech.module.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.module.base.BaseActivity;

import java.nio.charset.StandardCharsets;

import pay.PayConstants;
import pay.PayParams;

/**
 * CMB web payment: posts the "body" extra to the gateway URL held in PayParams. The page ends the
 * payment by loading a PayConstants.CMB_HOST address, which closes this screen.
 */
public class CMBWebActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(PayConstants.CMB_HOST)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        String body = getIntent().getStringExtra("body");
        webView.postUrl(PayParams.getInstance().getReturnUrl(),
                (body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
    }
}
