package com.rallevik.android.views;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * A WebView that reports a long press on an image with the image's url.
 */
public class CustomWebView extends WebView {

    public interface LongClickCallBack {
        void onLongClickCallBack(String imgUrl);
    }

    public CustomWebView(Context context, final LongClickCallBack callBack) {
        super(context);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult result = getHitTestResult();
                if (result != null && (result.getType() == HitTestResult.IMAGE_TYPE
                        || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    callBack.onLongClickCallBack(result.getExtra());
                    return true;
                }
                return false;
            }
        });
    }
}
