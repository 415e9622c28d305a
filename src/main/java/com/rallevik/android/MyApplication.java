/*
 * Keeps the application context in sContext for static helpers such as Api and SharedPrefUtils,
 * and hands it to the sharing library.
 */
package com.rallevik.android;

import android.app.Application;
import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class MyApplication extends Application {
    public static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // 分享服务取应用上下文.
        ContextUtil.setContext(this);
    }
}
