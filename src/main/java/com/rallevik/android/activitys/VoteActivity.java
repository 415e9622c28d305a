/*
 * Shows a web page in a WebView only for a logged-in user, with the stored user id and token
 * appended to its URL. onCreate reads the "url" and "title" extras, configures the WebView, and
 * then either loads the page at once or shows a login prompt. Cancelling the prompt closes the
 * activity; logging in returns through onActivityResult, which appends the credentials and loads
 * the page. The WebView keeps link navigation inside itself and hands downloads to an external
 * viewer.
 */
package com.rallevik.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.utils.SharedPrefUtils;
import com.rallevik.android.widget.CommonDialog;

public class VoteActivity extends BaseTitleActivity {

    private WebView mWebView;

    private String url;
    private boolean isLogin = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mWebView must already be bound by initContentView here, and the settings are applied
        // before any URL is loaded.
        initWebview(mWebView);

        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // The cast means the WebView's parent in the layout must be a LinearLayout; its margins
        // are set to zero here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
        param.setMargins(0, 0, 0, 0);
        mWebView.setLayoutParams(param);


        setScreenTitle(title);

        String username = SharedPrefUtils.getString("login_username", "");
        if (!TextUtils.isEmpty(username)) {
            isLogin = true;
        }

        if (isLogin) {
            url = handleUrl(url);
            mWebView.loadUrl(url);
        } else {
            showLoginDialog("参加投票活动，需要登录中国环境，您现在是否登录?");
        }
    }

    /**
     * Appends the stored id and token, joined with ? when the URL has no query and with &
     * otherwise. For example, "vote.html" becomes "vote.html?id=7&token=abc" and "vote.html?a=1"
     * becomes "vote.html?a=1&id=7&token=abc". Missing stored values give empty parameters such as
     * "id=&token=".
     */
    private String handleUrl(String requestUrl) {
        String tempLoginUid = SharedPrefUtils.getString("login_uid", "");
        String tempLoginToken = SharedPrefUtils.getString("login_votetoken", "");

        String temp = "id=" + tempLoginUid + "&" + "token=" + tempLoginToken;

        if (requestUrl.indexOf("?") == -1) {
            requestUrl = requestUrl + "?" + temp;
        } else {
            requestUrl = requestUrl + "&" + temp;
        }

        return requestUrl;
    }

    @Override
    protected View initContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_webview, null);

        mWebView = (WebView) contentView.findViewById(R.id.webview);

        return contentView;
    }

    private void initWebview(WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // One private app folder holds both the web database and the geolocation database.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);

        webView.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCacheDir);
        // The app cache limit is 10 MB, or 10485760 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 10);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new PlayerWebClient()); // 为用户的点击行为做响应
        webView.setWebChromeClient(new PlayerWebChromeClient()); // 为浏览器界面的变化 做出响应
        webView.setDownloadListener(new MyWebViewDownLoadListener()); // 下载调用外部浏览器下载
    }

    class PlayerWebChromeClient extends WebChromeClient {

        public PlayerWebChromeClient() {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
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

        /**
         * Every link loads in this same WebView, and returning true tells the WebView the URL was
         * handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Each download is passed to the system as an ACTION_VIEW intent for its URL, so another app
     * fetches the file.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }


    private void showLoginDialog(String dialogContent) {
        final CommonDialog commonDialog = new CommonDialog(VoteActivity.this);
        commonDialog.setTitle(dialogContent)
                .setCancleBtn("取消", (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //cancle
                        commonDialog.dismiss();

                        // Declining the login closes the activity, since the page is never loaded
                        // without credentials.
                        VoteActivity.this.finish();
                    }
                }))
                .setOkBtn("登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //去登陆
                        commonDialog.dismiss();
                        Intent intent = new Intent(VoteActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 123);
                    }
                });
        commonDialog.show();
    }

    /**
     * Responds to result code 1 from any request; the only request started here is the login with
     * code 123. The credentials are appended to url at this point and the page is loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            Toast.makeText(VoteActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            isLogin = true;
            url = handleUrl(url);
            mWebView.loadUrl(url);
        }
    }
}
