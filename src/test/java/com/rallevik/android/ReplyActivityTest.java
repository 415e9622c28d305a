/*
 * Robolectric tests for ReplyActivity, which shows one comment with its replies.
 * repliesOfComment1() opens the comment list of news 1001, loads its second page and taps the
 * reply area of a row, then returns the intent that was started. replies() starts ReplyActivity
 * with that intent and waits for the first 5 replies, and nextPage() brings in the rest. The tests
 * check the header, paging, single likes, empty and valid replies, and what happens to the stored
 * login when the server no longer accepts its token.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rallevik.android.activitys.CommentActivity;
import com.rallevik.android.activitys.ReplyActivity;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ReplyActivityTest extends AppTestBase {

    /** The same user logs in on another device, so the stored token gets old. */
    private static void loginElsewhere(String user, String password) throws Exception {
        // Sends the login as a form POST to the server address taken from the app's string
        // resources plus /api/login, and expects HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_address) + "/api/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Comment 1 of news 1001 opened from its comment list. */
    private static Intent repliesOfComment1() {
        CommentActivity comments = start(CommentActivity.class, "newsid", "1001");
        final ListView list = (ListView) comments.findViewById(R.id.listview);
        waitFor("page 1", () -> rows(list) == 5);
        // Reaching row 4 is followed by the second page, which takes the list to 7 rows.
        row(list, 4);
        waitFor("page 2", () -> rows(list) == 7);
        // Tapping the reply area of child 6 must start ReplyActivity; the intent is returned so
        // the same screen can be opened again later.
        row(list, 6).findViewById(R.id.listview_comment_replay_container).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView replies(Intent intent) {
        final ListView list = (ListView) start(ReplyActivity.class, intent).findViewById(R.id.listview);
        waitFor("page 1", () -> rows(list) == 5);
        return list;
    }

    private static void nextPage(final ListView list, final int count) {
        // The expected total is a parameter: 6 before the new reply is posted and 7 after it.
        row(list, 5);
        waitFor("page 2", () -> rows(list) == count);
    }

    @Test
    public void repliesHeaderPagesReplyAndLike() {
        login("normaluser", "user123456");
        Intent intent = repliesOfComment1();
        ListView list = replies(intent);
        nextPage(list, 6);
        View header = row(list, 0);
        assertEquals("vipuser", text(header, R.id.listview_comment_username));
        assertEquals("生态保护功在当代，利在千秋。", text(header, R.id.listview_comment_content));
        // The header counts 6 replies, the same number nextPage reached above.
        assertEquals("6人回复", text(header, R.id.reply_count_txt));
        assertEquals(View.VISIBLE, header.findViewById(R.id.reply_img3).getVisibility());
        assertEquals("说得好！", text(row(list, 1), R.id.listview_comment_content));
        assertEquals("顶一个。", text(row(list, 6), R.id.listview_comment_content));

        // The first like succeeds and sets the count to 1; a second like on the same reply is
        // refused, and the count stays at 1.
        row(list, 1).findViewById(R.id.listview_comment_up).performClick();
        toast("点赞成功");
        assertEquals("1", text(row(list, 1), R.id.listview_comment_up));
        row(list, 1).findViewById(R.id.listview_comment_up).performClick();
        toast("您已经赞过了");
        assertEquals("1", text(row(list, 1), R.id.listview_comment_up));

        shadowOf(list).performItemClick(2);
        // An empty reply is refused with a toast before the real reply is sent.
        send("");
        toast("输入不能为空");
        send("我也来回复");
        toast("回复成功");
        // The screen is opened again from the same intent, so the new reply is loaded from the
        // server as the 7th row, at child 7.
        list = replies(intent);
        nextPage(list, 7);
        View mine = row(list, 7);
        assertEquals("normaluser", text(mine, R.id.listview_comment_username));
        assertEquals("我也来回复", text(mine, R.id.listview_comment_content));
    }

    @Test
    public void staleLoginEndsTheStoredLoginOnLikeAndOnReply() throws Exception {
        login("vipuser", "vip123456");
        Intent intent = repliesOfComment1();
        ListView list = replies(intent);
        // After this second login to the server, the token stored on the device is refused.
        loginElsewhere("13800000001", "vip123456");
        row(list, 3).findViewById(R.id.listview_comment_up).performClick();
        // The refused like clears the stored token, and the count on the reply stays at 0.
        toast("登录已失效，请重新登录");
        assertEquals("", SharedPrefUtils.getString("login_token", ""));
        assertEquals("0", text(row(list, 3), R.id.listview_comment_up));

        // Logging in again and then once more elsewhere makes the new token stale too, so the
        // reply is refused and the stored username is cleared.
        login("vipuser", "vip123456");
        loginElsewhere("vipuser", "vip123456");
        shadowOf(list).performItemClick(3);
        send("旧登录的回复");
        toast("登录已失效，请重新登录");
        assertEquals("", SharedPrefUtils.getString("login_username", ""));
    }
}
