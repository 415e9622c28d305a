/*
 * Registers a new account from a form with mobile, verification code, username and password
 * fields. Tapping the code button sends an SMS request, and a successful reply starts a 60-second
 * countdown on that same button. A successful registration reply is written to the login_*
 * preferences that the profile and city screens read, and the host activity then finishes with
 * result code 1. The protocol link fetches a URL and opens it in WebViewActivity. Each Api call
 * names, as a string, the public callback below that receives its reply, and every callback acts
 * only when msg.arg1 is 1.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.CommonResult;
import com.rallevik.android.api.Info;
import com.rallevik.android.api.LoginInfo;
import com.rallevik.android.utils.SharedPrefUtils;

public class RegFragment extends BaseFragment implements View.OnClickListener {
    private EditText mobileEdit,verifyEdit,userEdit,pwEdit,repwEdit;
    private TextView mSendCode;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reg, null);
        view.findViewById(R.id.reg_get_verify_code).setOnClickListener(this);
        view.findViewById(R.id.reg_reg_btn).setOnClickListener(this);
        mobileEdit = (EditText)view.findViewById(R.id.reg_mobile_edittext);
        verifyEdit = (EditText)view.findViewById(R.id.reg_verify_edittext);
        userEdit = (EditText)view.findViewById(R.id.login_username_edittext);
        pwEdit = (EditText)view.findViewById(R.id.login_password_edittext);
        repwEdit = (EditText)view.findViewById(R.id.login_repassword_edittext);

        // Same view as the reg_get_verify_code button wired above; the countdown disables and
        // relabels it.
        mSendCode = (TextView) view.findViewById(R.id.reg_get_verify_code);
        view.findViewById(R.id.reg_text_protocol).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_get_verify_code:{
                requestVerifyCode();
            }break;
            case R.id.reg_reg_btn:{
                String mobile = mobileEdit.getText().toString();
                register(mobile);
            }break;
            case R.id.reg_text_protocol:{
                // The reply is handled by onApiGetInfoService below.
                Api.getSerice(Info.class,mApiHandler,"onApiGetInfoService");
            }break;
        }
    }

    private void requestVerifyCode() {
        String mobile = mobileEdit.getText().toString();
        // Only input shorter than 11 characters is rejected here; longer input is sent as typed.
        if(mobile.length()<11){
            Toast.makeText(getContext(),"手机号码格式错误",Toast.LENGTH_LONG).show();
        }
        else{
            // The reply arrives in onApiVerifyResult, which starts the countdown only on success.
            Api.sendVerifySms("register",mobile, CommonResult.class,mApiHandler,"onApiVerifyResult");

        }
    }

    public void onApiVerifyResult(Message msg) {
        if(msg.arg1 == 1) {
            // Disabled before the countdown starts, so the button cannot send another request
            // while the countdown runs.
            mSendCode.setEnabled(false);
             new Thread(){  //线程的开启
               public void run() {  //线程中要执行的方法
                   // Each pass sleeps one second and then shows the current value. The label reads
                   // 60s after the first second and 1s after the sixtieth, when time reaches 0 and
                   // the loop ends.
                   int time = 60;
                   while (time >0){ //time为变化的时间
                       try {
                           sleep(1000); //强制线程睡眠1000毫秒
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                       // Copied into a final local because the posted Runnable cannot capture the
                       // changing loop counter.
                       final String tip = time+"s";
                       mUiHandler.post(new Runnable() { // 在主线程中修改UI
                           @Override
                           public void run() {
                               mSendCode.setText(tip); //这里就是根据我们变化的time设计出要显示的内容
                           }
                       });
                       time --; //不断的循环，直到设计中的时间返回0
                   }
                   // Posted after the last tick, so the button is re-enabled on the UI thread just
                   // like the label updates.
                   mUiHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           mSendCode.setEnabled(true); //最后设置按钮可用
                           mSendCode.setText("获取验证码"); //最后显示最开始的文本
                       }
                   });
               }
           }.start();
        }
    }

    private void register(String phone) {
        String username = userEdit.getText().toString();
        String password = pwEdit.getText().toString();
        String repassword = repwEdit.getText().toString();
        String verifyCode = verifyEdit.getText().toString();

        // Sends nothing unless the username and both password fields are non-empty and the two
        // passwords match; the phone and verification code are passed on without checks.
        if(!TextUtils.isEmpty(repassword) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(username)) {
            if(repassword.equals(password)) {
                Api.register(username, phone, password, verifyCode, LoginInfo.class, mApiHandler, "onApiRegisterResult");
            }
        }

    }

    public void onApiRegisterResult(Message msg) {
        if(msg.arg1 == 1) {
            LoginInfo loginInfo = (LoginInfo) msg.obj;
            // An error value of 200 marks success; any other value shows the server's info text
            // instead.
            if(loginInfo.error == 200) {
                Toast.makeText(getContext(),"登录成功",Toast.LENGTH_LONG).show();
                // The numeric uid is stored as a string by concatenation; ZhuanBaoFragment treats
                // any non-empty login_uid as logged in.
                SharedPrefUtils.setString("login_uid","" + loginInfo.uid);
                SharedPrefUtils.setString("login_username",loginInfo.username);
                SharedPrefUtils.setString("login_token",loginInfo.token);
                SharedPrefUtils.setString("login_avatar",loginInfo.avatar);
                SharedPrefUtils.setString("login_votetoken",loginInfo.votetoken);
                // Result code 1 is the value MineFragment checks after its login request.
                getActivity().setResult(1);
                getActivity().finish();
            }else {
                Toast.makeText(getContext(),loginInfo.info,Toast.LENGTH_LONG).show();
            }


        }
    }

    public void onApiGetInfoService(Message msg) {
        if(msg.arg1 == 1) {
            Info info = (Info) msg.obj;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The reply's info field is used as the page URL for the web view.
            intent.putExtra("url",info.info);
            intent.putExtra("title","服务协议");
            startActivity(intent);
        }
    }

}
