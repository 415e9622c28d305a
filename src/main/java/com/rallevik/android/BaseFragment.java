package com.rallevik.android;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.rallevik.android.api.Api;

public class BaseFragment extends Fragment {

    /**
     * Runs, on the main thread, the public method of this fragment whose name the Api call was
     * given.
     */
    protected Handler mApiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Api.callBack(BaseFragment.this, msg);
        }
    };

    protected Handler mUiHandler = new Handler();

    /**
     * Called when the page is shown; subclasses load their data here.
     */
    public void updateData() {
    }
}
