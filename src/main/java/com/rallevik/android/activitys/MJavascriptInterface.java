package com.rallevik.android.activitys;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * Registered on the article page as "imagelistener": a tap on an image opens it.
 */
public class MJavascriptInterface {
    private Context context;
    private String[] images;

    public MJavascriptInterface(Context context, String[] images) {
        this.context = context;
        this.images = images;
    }

    @JavascriptInterface
    public void openImage(String src) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", src);
        intent.putExtra("title", "");
        context.startActivity(intent);
    }
}
