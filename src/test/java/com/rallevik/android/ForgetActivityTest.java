/*
 * Walks the forgotten-password screen that the login page opens: the phone number check, the SMS
 * code request and its countdown, and the refusals of missing fields, unequal passwords and a
 * wrong code, before a successful change. The code is taken from the last serverOutput line. The
 * test then proves that the old password is refused and that the new one logs in.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.rallevik.android.activitys.ForgetActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.fragments.LoginFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;

public class ForgetActivityTest extends AppTestBase {

    @Test
    public void forgottenPasswordIsReplacedWithTheSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        page(login, LoginFragment.class).findViewById(R.id.login_forget_password).performClick();
        ForgetActivity forget = follow(login, ForgetActivity.class);
        View root = forget.findViewById(android.R.id.content);
        final TextView send = (TextView) root.findViewById(R.id.reg_get_verify_code);

        // Nine digits fail the format check; the eleven-digit number below passes.
        type(root, R.id.reg_mobile_edittext, "138000000");
        send.performClick();
        assertEquals("手机号码格式错误", lastToast());

        type(root, R.id.reg_mobile_edittext, "13800000003");
        send.performClick();
        // Once the code is sent, the button shows 60s and is disabled.
        waitFor("the countdown", () -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // The line starts with "SMS forgetpass", the phone number and "code", and its last six
        // characters are the code.
        String sms = serverOutput.get(serverOutput.size() - 1);
        assertTrue(sms, sms.startsWith("SMS forgetpass 13800000003 code "));

        // With nothing typed, and again with two passwords that differ, the same toast comes back.
        root.findViewById(R.id.reg_reg_btn).performClick();
        toast("请输入信息");
        type(root, R.id.login_password_edittext, "fresh456");
        type(root, R.id.login_repassword_edittext, "fresh465");
        root.findViewById(R.id.reg_reg_btn).performClick();
        assertEquals("请输入信息", lastToast());
        type(root, R.id.login_repassword_edittext, "fresh456");
        type(root, R.id.reg_verify_edittext, "12345");
        root.findViewById(R.id.reg_reg_btn).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        // A wrong code leaves the screen open.
        assertFalse(forget.isFinishing());

        type(root, R.id.reg_verify_edittext, sms.substring(sms.length() - 6));
        root.findViewById(R.id.reg_reg_btn).performClick();
        waitFor("the change", forget::isFinishing);
        assertEquals("修改成功,请使用新密码登录", lastToast());

        LoginActivity again = start(LoginActivity.class);
        // After the change the old password is refused, and a login with the new one stores the
        // username.
        submitLogin(again, "reader", "reader123");
        waitFor("the old password refused", () -> "用户名或密码错误".equals(lastToast()));
        assertFalse(again.isFinishing());

        login("reader", "fresh456");
        assertEquals("reader", SharedPrefUtils.getString("login_username", ""));
    }
}
