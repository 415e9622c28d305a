/*
 * Fills the title bar and loads a page from the extras of the starting intent.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;

/**
 * Shows the "title" extra in the bar and loads the "url" extra.
 */
public class WebViewActivity extends BaseTitleActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate calls initContentView, so mWebView is already set when the next lines use
        // it.
        super.onCreate(savedInstanceState);
        setScreenTitle(getIntent().getStringExtra("title"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links tapped on the page load in this WebView instead of being
        // handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_webview, null);
        mWebView = (WebView) contentView.findViewById(R.id.webview);
        return contentView;
    }
}
