package com.rallevik.android;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.rallevik.android.api.Api;

public class BaseActivity extends FragmentActivity {

    /**
     * Runs, on the main thread, the public method of this activity whose name the Api call was
     * given.
     */
    protected Handler mApiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Api.callBack(BaseActivity.this, msg);
        }
    };
}
