/*
 * Resets a forgotten password using an SMS code. The code link calls requestVerifyCode, whose
 * reply starts a 60-second countdown on that link. The submit button calls resetPassword with the
 * typed mobile number, whose reply either closes the screen or shows the server's message. Both
 * requests report back through public callbacks named by string in the Api calls. The countdown
 * runs on a background thread and touches views only through mUiHandler.
 */
package com.rallevik.android.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.BaseTitleActivity;
import com.rallevik.android.R;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;

public class ForgetActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText mobileEdit, verifyEdit,pwEdit;
    private EditText repwEdit;
    private TextView mSendCode;
    /**
     * Built while the activity is constructed on the main thread, so runnables that the countdown
     * thread posts to it change views on that thread.
     */
    protected Handler mUiHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenTitle("忘记密码");
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.forget_activity, null);
        view.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
        view.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
        mobileEdit = (EditText) view.findViewById(R.id.reg_mobile_edittext);
        verifyEdit = (EditText) view.findViewById(R.id.reg_verify_edittext);
        pwEdit = (EditText) view.findViewById(R.id.login_password_edittext);
        repwEdit = (EditText) view.findViewById(R.id.login_repassword_edittext);
        mSendCode = (TextView) view.findViewById(R.id.reg_get_verify_code);
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.reg_get_verify_code:
                requestVerifyCode();
                break;
            case R.id.reg_reg_btn:
                resetPassword(mobileEdit.getText().toString());
                break;
            default:
                break;
        }

    }

    private void requestVerifyCode() {

        String mobile = mobileEdit.getText().toString();

        // Only the length is checked. Fewer than 11 characters is refused, while anything of 11 or
        // more, digits or not, is sent.
        if (mobile.length() < 11) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_LONG).show();
        } else {
            Api.sendVerifySms("forgetpass",mobile, CommonResult.class, mApiHandler, "onApiVerifyResult");
        }

    }


    public void onApiVerifyResult(Message message) {
        // arg1 == 1 starts the countdown without reading the reply's error field.
        if (message.arg1 == 1) {

            mSendCode.setEnabled(false);

            new Thread() { // new 一个线程进行休眠计时  防止阻塞主线程
                @Override
                public void run() {
                    // Each pass sleeps first and then posts, so "60s" appears after one second and
                    // "1s" after sixty, just before the link is re-enabled. An interrupt only cuts
                    // short that second's sleep, and the loop carries on.
                    for (int i = 60; i > 0; i--) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 获取验证码 60 秒之内不可用    button 显示倒计时
                        final String tip = i + "s";
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSendCode.setText(tip);
                            }
                        });
                    }
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSendCode.setEnabled(true);
                            mSendCode.setText("获取验证码");
                        }
                    });

                }
            }.start();
        }
    }

    private void resetPassword(String phone) {

        String password = pwEdit.getText().toString();
        String repassword = repwEdit.getText().toString();
        String verifyCode = verifyEdit.getText().toString();

        // Both password fields must be non-empty and equal. The verify code is not checked and may
        // be sent empty.
        if (TextUtils.isEmpty(repassword) || TextUtils.isEmpty(password) || !repassword.equals(password)) {
            Toast.makeText(this, "请输入信息", Toast.LENGTH_LONG).show();
            return;
        } else {
            Api.forget(phone,password,verifyCode, CommonResult.class, mApiHandler, "onApiResetPasswordResult");
        }


    }

    public void onApiResetPasswordResult(Message message) {
        if (message.arg1 == 1) {
            CommonResult result = (CommonResult) message.obj;
            // Error 200 is the only success case. Any other error shows the server's info text and
            // keeps the form open.
            if (result.error == 200) {
                Toast.makeText(this, "修改成功,请使用新密码登录", Toast.LENGTH_LONG).show();
                finish();
            }else{
                Toast.makeText(this,result.info,Toast.LENGTH_LONG).show();
            }

        }

    }

}
