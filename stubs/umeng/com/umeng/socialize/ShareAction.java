// Stand-in for the Umeng share SDK: shares a web page through the platform's own share sheet
// instead of the SDK's panel of social apps.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Joins the text and link into one plain-text intent, opens it through a chooser, and reports to
 * the listener.
 */
public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private String text;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    /** The platforms the SDK would offer; the share sheet lists what is installed instead. */
    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list != null ? list : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        SHARE_MEDIA media = displayList.length > 0 ? displayList[0] : null;
        if (listener != null) {
            listener.onStart(media);
        }

        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            body.append(text);
        }
        if (web != null && !TextUtils.isEmpty(web.getUrl())) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(web.getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (web != null && web.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());

        try {
            activity.startActivity(Intent.createChooser(send, "分享"));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(media, e);
            }
            return;
        }
        // Reported once the chooser opens, not when a share succeeds as in the Umeng SDK; onCancel
        // is never called.
        if (listener != null) {
            listener.onResult(media);
        }
    }
}
