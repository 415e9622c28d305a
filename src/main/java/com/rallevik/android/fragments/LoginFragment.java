/*
 * Sends the typed username and password with Api.login. On a response with error code 200, it
 * stores the returned user fields in shared preferences, sets the activity result to 1 and
 * finishes the hosting activity. Any other error code shows the server's info text as a toast. The
 * forgotten-password link opens ForgetActivity instead of logging in.
 */
package com.rallevik.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallevik.android.BaseFragment;
import com.rallevik.android.R;
import com.rallevik.android.activitys.ForgetActivity;
import com.rallevik.android.api.Api;
import com.rallevik.android.api.LoginInfo;
import com.rallevik.android.utils.SharedPrefUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
private EditText userEdit, passEdit;
    private Button mLoginBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);

        userEdit = (EditText) view.findViewById(R.id.login_username_edittext);
        passEdit = (EditText) view.findViewById(R.id.login_password_edittext);
        mLoginBtn = (Button) view.findViewById(R.id.login_login_btn);
        // The login button and the forgotten-password link share onClick, which tells them apart
        // by view id.
        mLoginBtn.setOnClickListener(this);

        view.findViewById(R.id.login_forget_password).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.login_forget_password) {
            getActivity().startActivity(new Intent(getActivity(), ForgetActivity.class));
        } else {
            // Any click that is not on the forgotten-password link sends the field text exactly as
            // typed.
            String username = userEdit.getText().toString();
            String password = passEdit.getText().toString();
            // The string names onApiLoginResult below and must stay in step with that method's
            // name.
            Api.login(username, password, LoginInfo.class, mApiHandler, "onApiLoginResult");
        }
    }

    public void onApiLoginResult(Message msg) {
        // A failed request shows nothing and leaves the form as it was.
        if (msg.arg1 == 1) {
            LoginInfo loginInfo = (LoginInfo) msg.obj;

            if (loginInfo.error == 200) {
                // uid and isvip are turned into strings with + "" and stored alongside the
                // username, tokens and avatar, all under login_ keys.
                SharedPrefUtils.setString("login_uid", loginInfo.uid + "");
                SharedPrefUtils.setString("login_username", loginInfo.username);
                SharedPrefUtils.setString("login_token", loginInfo.token);
                SharedPrefUtils.setString("login_avatar", loginInfo.avatar);
                SharedPrefUtils.setString("login_votetoken", loginInfo.votetoken);
                SharedPrefUtils.setString("login_isvip", loginInfo.isvip + "");
                // 登录成功
                getActivity().setResult(1);
                getActivity().finish();
            } else {
                Toast.makeText(getContext(), loginInfo.info, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
