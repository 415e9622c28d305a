/*
 * Shows one opinion item's details: a document id from the launching intent is sent to Api, and
 * onApiUpdateYuqing fills a header (title, author/site, publish time) and a WebView body from the
 * returned YuQing. initContentView inflates and binds the views, initWebview then configures the
 * WebView, and the response fills them later. The yuQing field stays null until that response
 * succeeds, and onClick needs it to open the item's source link in WebViewActivity; the other
 * clickable area opens a fixed instruction page.
 */
package com.rallevik.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.YuQing;
import com.rallevik.android.utils.SharedPrefUtils;

public class OpinionNewsDetailsActivity extends BaseTitleActivity implements View.OnClickListener {
    private WebView mWebView;
    private TextView titleView, authorView, publishView;
    private String documentId;
    /**
     * Stays null until a successful detail response arrives; onClick checks it before reading the
     * source URL.
     */
    private YuQing yuQing;
    private LinearLayout info;
    private TextView sourceView,channelView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWebview dereferences mWebView, which is only assigned in initContentView, so the
        // content view must already be built when this runs.
        initWebview(mWebView);
        setScreenTitle("舆情详情");

        documentId = getIntent().getStringExtra("documentId");
        // The result comes back through mApiHandler to onApiUpdateYuqing, the name passed as the
        // last argument, so the string and the method name must stay in step.
        Api.getYunQingDetails(documentId, YuQing.class, mApiHandler, "onApiUpdateYuqing");
    }

    public void onApiUpdateYuqing(Message msg) {
        // An arg1 of 1 marks success; any other value leaves the inflated header and WebView
        // untouched and yuQing null.
        if (msg.arg1 == 1) {
            yuQing = (YuQing) msg.obj;

            titleView.setText(yuQing.irUrltitle);
            // Author and site are joined with a slash, e.g. author X and site Y give "X/Y".
            authorView.setText(yuQing.author + "/" + yuQing.irSitename);
            publishView.setText(yuQing.irUrltime);

            // The body is HTML text, not a URL, so it is loaded as data with a null base URL,
            // which resolves relative links against about:blank.
            mWebView.loadDataWithBaseURL(null, yuQing.irContent, "text/html", "utf-8", null);
        }
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_opinion_news_details, null);
        mWebView = (WebView) contentView.findViewById(R.id.webview);
        titleView = contentView.findViewById(R.id.details_header_title_view);
        authorView = contentView.findViewById(R.id.details_header_title_view_author);
        publishView = contentView.findViewById(R.id.details_header_title_view_publish);
        channelView = contentView.findViewById(R.id.details_header_title_view_channel);
        // INVISIBLE rather than GONE keeps the channel row's space, so the header layout does not
        // shift.
        channelView.setVisibility(View.INVISIBLE);
        info = contentView.findViewById(R.id.info);
        info.setOnClickListener(this);
        sourceView = contentView.findViewById(R.id.yuanwenlianjie);
        sourceView.setOnClickListener(this);

        // The stored level picks the title size: 0 gives 16dip, 1 gives 20, 2 gives 24, 3 gives
        // 28; with nothing stored the default 1 gives 20dip, and any other value keeps the
        // layout's size.
        int textSize = SharedPrefUtils.getInt("textsize", 1);
        if (textSize == 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } else if (textSize == 1) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else if (textSize == 2) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        } else if (textSize == 3) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        }

        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        publishView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return contentView;
    }

    private void initWebview(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置网页缓存的模式，LOAD_DEFAULT是不强制刷新，会读取缓存。

        // Body text renders at 300 percent, e.g. 14px text draws at 42px.
        mWebView.getSettings().setTextZoom(300);

        mWebView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        mWebView.getSettings().setDatabaseEnabled(true);//开启 database storage API 功能
        //Android 私有的一些数据库，WebView 中缓存功能的实现就需要依赖这些数据库来进行，这里调用 setDatabasePath()方法设置 “数据库缓存” 的路径
        String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setDatabasePath(databasePath);

        mWebView.getSettings().setAppCacheEnabled(true);//开启 Application Caches 功能
        // App cache lives in a separate private "cache" directory and is capped at 10 * 1024 *
        // 1024 = 10,485,760 bytes, i.e. 10 MiB.
        String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        //设置 Application Caches 缓存目录
        mWebView.getSettings().setAppCachePath(appCachePath);
        //设置缓存的大小
        mWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);

        mWebView.getSettings().setAllowFileAccess(false);// 不允许网页内容读取本地文件
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 设置支持定位
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(databasePath); // 设置定位的数据库路径
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);// 开启插件
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The web client keeps link navigation inside this WebView; the chrome client only defers
        // to the defaults.
        mWebView.setWebViewClient(new PlayerWebClient());
        mWebView.setWebChromeClient(new PlayerWebChromeClient());
        //下载交给外部应用处理
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so this is an identity test; info, the only other view
        // this listener is set on here, takes the else branch.
        if (view.equals(sourceView)) {
            //原文链接, known once the details have arrived
            if (yuQing == null)
                return;
            Intent intent = new Intent(this, WebViewActivity.class);
            // The URL comes from the loaded item and WebViewActivity gets an empty title.
            intent.putExtra("url",yuQing.irUrlname);
            intent.putExtra("title","");
            startActivity(intent);

        }else{
            Intent intent = new Intent(this, WebViewActivity.class);
            // The instruction page needs no loaded data, so it opens whether or not the details
            // have arrived.
            intent.putExtra("url", "https://app.news.example/page/yqinstruction.html");
            intent.putExtra("title", "说明文档");
            startActivity(intent);
        }
    }

    class PlayerWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Page downloads go to the system as a VIEW intent for the URL alone; user agent, disposition,
     * MIME type and length are not passed on.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class PlayerWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //自己处理Url跳转
            view.loadUrl(url);
            // Returning true after loadUrl marks the navigation as handled, so every link opens in
            // this same WebView.
            return true;
        }

    }
}
