/*
 * Tests the login and registration pages of LoginActivity against the stored session. A successful
 * login finishes with result code 1 and stores the uid, the username, a 32-character token and a
 * 16-character vote token through SharedPrefUtils. A failed login toasts the server's message and
 * stores no token. The registration test turns the ViewPager to page 1 and follows the agreement
 * link. It then checks the phone format, the SMS countdown, a silent refusal of unequal passwords,
 * a wrong code and a successful sign-up.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.fragments.RegFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void loginStoresTheSessionAndFinishesWithResultOne() {
        LoginActivity activity = start(LoginActivity.class);
        submitLogin(activity, "vipuser", "vip123456");
        waitFor("login", activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("1", SharedPrefUtils.getString("login_uid", ""));
        assertEquals("vipuser", SharedPrefUtils.getString("login_username", ""));
        assertEquals(32, SharedPrefUtils.getString("login_token", "").length());
        assertEquals(16, SharedPrefUtils.getString("login_votetoken", "").length());
    }

    @Test
    public void failedLoginShowsTheServersMessageAndStays() {
        LoginActivity activity = start(LoginActivity.class);
        submitLogin(activity, "vipuser", "wrong");
        waitFor("the refusal", () -> lastToast() != null);
        assertEquals("用户名或密码错误", lastToast());
        assertFalse(activity.isFinishing());
        // The empty default shows that no token was stored.
        assertEquals("", SharedPrefUtils.getString("login_token", ""));
    }

    @Test
    public void registerWithSmsCodeCountdownWrongCodeAndAgreement() throws Exception {
        LoginActivity activity = start(LoginActivity.class);
        activity.findViewById(R.id.title_tab_reg).performClick();
        // The register tab is page 1 of the ViewPager and takes the selected state.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.title_tab_reg).isSelected());
        View page = page(activity, RegFragment.class);
        final TextView send = (TextView) page.findViewById(R.id.reg_get_verify_code);

        page.findViewById(R.id.reg_text_protocol).performClick();
        WebViewActivity web = follow(activity, WebViewActivity.class);
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.title_text)).getText());
        // The agreement opens in WebViewActivity on a URL ending in /page/agreement.html.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/page/agreement.html"));

        type(page, R.id.reg_mobile_edittext, "1380000");
        send.performClick();
        assertEquals("手机号码格式错误", lastToast());

        type(page, R.id.reg_mobile_edittext, "13800000009");
        send.performClick();
        waitFor("the countdown", () -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // The code is the last six characters of the SMS line the server printed.
        String sms = serverOutput.get(serverOutput.size() - 1);
        assertTrue(sms, sms.startsWith("SMS register 13800000009 code "));

        type(page, R.id.login_username_edittext, "newbie");
        type(page, R.id.login_password_edittext, "newbie123");
        type(page, R.id.login_repassword_edittext, "newbie132");
        type(page, R.id.reg_verify_edittext, "12345");
        // Toasts are reset first, so the null check proves that unequal passwords raised no toast
        // at all; the forgotten-password screen toasts in that case.
        ShadowToast.reset();
        page.findViewById(R.id.reg_reg_btn).performClick();
        settle();
        assertNull(lastToast());
        type(page, R.id.login_repassword_edittext, "newbie123");
        page.findViewById(R.id.reg_reg_btn).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        assertFalse(activity.isFinishing());

        type(page, R.id.reg_verify_edittext, sms.substring(sms.length() - 6));
        page.findViewById(R.id.reg_reg_btn).performClick();
        waitFor("registration", activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("newbie", SharedPrefUtils.getString("login_username", ""));
        // The new account's uid is expected to be 4 or more; vipuser's uid is 1.
        assertTrue(Integer.parseInt(SharedPrefUtils.getString("login_uid", "")) >= 4);
    }
}
