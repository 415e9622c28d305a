package com.rallevik.android.views;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports a long press on an image with the image's url.
 */
public class CustomWebView extends WebView {

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }

    private final LongClickCallBack mCallBack;

    public CustomWebView(Context context, LongClickCallBack callBack) {
        super(context);
        mCallBack = callBack;
    }

    /**
     * A long press reaches the WebView here (WebView hands performLongClick to its provider,
     * which may never call an OnLongClickListener).
     */
    @Override
    public boolean performLongClick() {
        HitTestResult result = getHitTestResult();
        if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            mCallBack.onLongClickCallBack(result.getExtra());
            return true;
        }
        return super.performLongClick();
    }
}
