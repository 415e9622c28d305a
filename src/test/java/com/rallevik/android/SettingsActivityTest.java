/*
 * Checks the settings screen against the running app and test server. The text-size and traffic
 * choices are stored through SharedPrefUtils, shown in their info rows and followed by the home
 * news list after returning. Clearing the image cache resets the shown size, and the info rows
 * open WebViewActivity on fixed pages. Logout and feedback are answered by the server. choose
 * clicks a row that opens a list dialog, taps one entry and waits for the dialog to close, so it
 * fits only rows that open such a dialog. The first test drives MainActivity through an
 * ActivityController so the return from settings (stop, restart, resume) happens at chosen points.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.rallevik.android.activitys.FeedbackActivity;
import com.rallevik.android.activitys.MessageCenterActivity;
import com.rallevik.android.activitys.SettingsActivity;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.api.NewsComment;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.fragments.MineFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class SettingsActivityTest extends AppTestBase {

    private static void choose(SettingsActivity settings, int id, int row) {
        settings.findViewById(id).performClick();
        shadowOf((ListView) lastDialog().findViewById(R.id.lv_dialog)).performItemClick(row);
        waitFor("the choice", () -> !lastDialog().isShowing());
    }

    private static float titleSize(ListView list) {
        // Child 1 is the second laid-out row of the home list, which must have more than one child
        // before this is called.
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.listview_type_1_title);
        // getTextSize is in pixels, so dividing by density gives the size in dp: 17 for the
        // default 中 setting, 21 after choosing 特大.
        return title.getTextSize() / list.getResources().getDisplayMetrics().density;
    }

    @Test
    public void textSizeAndTrafficChoicesAreKeptShownAndFollowedByTheNewsList() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        final ListView list = (ListView) fragment(main, MainFragment.class).fragments.get(0).getView()
                .findViewById(R.id.listview);
        waitFor("the news", () -> list.getChildCount() > 1 && lastDialog() != null);
        assertEquals(17, titleSize(list), 0.01);
        main.findViewById(R.id.main_bottom_mine).performClick();
        fragment(main, MineFragment.class).getView().findViewById(R.id.mine_me_setting).performClick();
        // Main is paused and stopped by hand, as it would be behind settings; the restart and
        // resume further down are what bring the new size into its list.
        controller.pause().stop();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        assertEquals("中", text(settings, R.id.settings_textsize_info));
        assertEquals("较省流量(智能下载)", text(settings, R.id.settings_wifi_info));

        // Text-size row 3 is 特大 and traffic row 2 is 极省流量; each choice is stored as its row index,
        // so getInt returns 3 and 2.
        choose(settings, R.id.settings_textsize, 3);
        choose(settings, R.id.settings_wifi, 2);
        assertEquals("特大", text(settings, R.id.settings_textsize_info));
        assertEquals(3, SharedPrefUtils.getInt("textsize", 1));
        assertEquals("极省流量(不下载图)", text(settings, R.id.settings_wifi_info));
        assertEquals(2, SharedPrefUtils.getInt("wifi", 1));

        controller.restart().resume();
        main.findViewById(R.id.main_bottom_home).performClick();
        // Once main resumes and home is shown again, the title grows from 17 to 21 dp.
        waitFor("the larger titles", () -> Math.abs(titleSize(list) - 21) < 0.01);
    }

    @Test
    public void clearingTheCacheAndTheInfoPages() throws Exception {
        // Glide and its disk cache outlive a test's application: start them on this test's cache dir.
        for (Field field : new Field[]{Glide.class.getDeclaredField("glide"),
                DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            // The fields are private and static, so setAccessible is needed first, and set takes a
            // null receiver.
            field.setAccessible(true);
            field.set(null, null);
        }
        // A plain Activity gives the application's cache dir. The settings screen sizes the
        // image_catch folder under it, so a 2048-byte file shows as 2.0KB (2048 / 1024).
        File dir = new File(Robolectric.setupActivity(Activity.class).getCacheDir(), "image_catch");
        dir.mkdirs();
        Files.write(new File(dir, "picture").toPath(), new byte[2048]);
        final SettingsActivity settings = start(SettingsActivity.class);
        assertEquals("2.0KB", text(settings, R.id.settings_cache_size));
        settings.findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("清除完毕", lastToast());
        // After clearing, the size is counted again and reads 0.0KB.
        assertEquals("0.0KB", text(settings, R.id.settings_cache_size));

        int[] ids = {R.id.settings_aboutus, R.id.settings_service, R.id.settings_copyright, R.id.settings_offical_website};
        String[] pages = {"关于我们 /page/about.html", "服务协议 /page/service.html", "版权信息 /page/copyright.html",
                "官方网站 https://www.portal.example"};
        for (int i = 0; i < ids.length; i++) {
            settings.findViewById(ids[i]).performClick();
            WebViewActivity web = follow(settings, WebViewActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The host part of http URLs is stripped so the check does not depend on the
            // configured server address; the https site address does not match the pattern and
            // stays whole.
            assertEquals(pages[i], text(web, R.id.title_text) + " " + url.replaceFirst("^http://[^/]*", ""));
        }
    }

    @Test
    public void logoutEndsTheTokenClearsTheLoginAndIsHiddenWhenLoggedOut() {
        // Logged out, the exit row is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, start(SettingsActivity.class).findViewById(R.id.settings_exit).getVisibility());
        login("vipuser", "vip123456");
        // The token is saved now so it can be put back after logout, to see the server refuse it.
        String token = SharedPrefUtils.getString("login_token", "");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_bottom_mine).performClick();
        View mine = fragment(main, MineFragment.class).getView();
        mine.findViewById(R.id.mine_me_setting).performClick();
        // peek leaves the intent for follow to use and keeps it, so the settings result can be
        // handed back to main.
        Intent request = shadowOf(main).peekNextStartedActivity();
        SettingsActivity settings = follow(main, SettingsActivity.class);
        settings.findViewById(R.id.settings_exit).performClick();
        waitFor("logout", settings::isFinishing);
        assertEquals("退出成功", lastToast());
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("", SharedPrefUtils.getString("login_token", "") + SharedPrefUtils.getString("login_username", ""));
        // Settings ends with result code 1 and empties both the token and the username; delivering
        // that result to main makes the mine tab show the login button again.
        shadowOf(main).receiveResult(request, 1, null);
        assertEquals("登录/注册", ((TextView) mine.findViewById(R.id.mine_login_btn)).getText());

        // Restoring uid and the old token makes the app look logged in, but the server no longer
        // accepts that token: the second logout gets the expired-login toast, and the activity
        // still finishes.
        SharedPrefUtils.setString("login_uid", "1");
        SharedPrefUtils.setString("login_token", token);
        SettingsActivity again = start(SettingsActivity.class);
        again.findViewById(R.id.settings_exit).performClick();
        waitFor("the server's answer", again::isFinishing);
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndKeptWhenSent() {
        login("vipuser", "vip123456");
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.settings_feedback).performClick();
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        // An empty message is refused with a toast and the screen stays open; after text is typed,
        // sending finishes it.
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("输入不能为空", lastToast());
        assertFalse(feedback.isFinishing());
        type(feedback.getWindow().getDecorView(), R.id.feedback_edittext, "字体可以再大些");
        feedback.findViewById(R.id.feedback_commit).performClick();
        waitFor("sent", feedback::isFinishing);
        assertEquals("反馈成功", lastToast());

        // Message centre type 1 is expected to hold two rows, with the text just sent at position
        // 0.
        final ListView box = (ListView) start(MessageCenterActivity.class, "mType", 1).findViewById(R.id.listview);
        waitFor("我的留言", () -> rows(box) == 2);
        assertEquals("字体可以再大些", ((NewsComment) box.getAdapter().getItem(0)).title);
    }
}
