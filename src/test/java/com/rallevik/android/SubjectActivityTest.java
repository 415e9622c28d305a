/*
 * Exercises the subject screen. It covers opening the subject from the third home row, its
 * picture, news list and comments, and the favourite toggle as seen after a fresh start. It also
 * covers sharing, and what happens with no login or once the server stops taking the stored token.
 * loaded waits until the comment count reads 1, which is how each test knows the subject and its
 * comments have arrived before tapping anything. icon reports which drawable resource the
 * favourite button shows, so favourite state is checked through the screen, not the server.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.SubjectActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SubjectActivityTest extends AppTestBase {

    private static int icon(SubjectActivity subject) {
        ImageView fav = (ImageView) subject.findViewById(R.id.details_fav_imageview);
        // getCreatedFromResId gives the resource the drawable came from, so it can be compared
        // with R.mipmap ids.
        return shadowOf(fav.getDrawable()).getCreatedFromResId();
    }

    private static SubjectActivity loaded(SubjectActivity subject) {
        final TextView count = (TextView) subject.findViewById(R.id.details_comment_count);
        waitFor("subject and comments", () -> count.getText().toString().equals("1"));
        return subject;
    }

    private static SubjectActivity fromHome() {
        MainActivity main = start(MainActivity.class);
        final ListView list = (ListView) fragment(main, MainFragment.class).fragments.get(0).getView()
                .findViewById(R.id.listview);
        waitFor("home list", () -> rows(list) > 0);
        // Row 2 must be subject 301 before it is tapped; the title check then confirms the subject
        // screen loaded that subject.
        assertEquals("301", ((News) list.getItemAtPosition(2)).tid);
        shadowOf(list).performItemClick(2);
        SubjectActivity subject = loaded(follow(main, SubjectActivity.class));
        assertEquals("专题：守护蓝天保卫战", text(subject, R.id.title_text));
        return subject;
    }

    @Test
    public void subjectPictureNewsCommentsFavouriteAndShare() {
        login("vipuser", "vip123456");
        final SubjectActivity subject = fromHome();
        final ListView news = (ListView) subject.findViewById(R.id.subject_news_list);
        final ListView comments = (ListView) subject.findViewById(R.id.articleDetailsViewGroup);
        // The test waits for laid-out children rather than adapter rows, because getChildAt is
        // read next.
        waitFor("rows laid out", () -> news.getChildCount() == 3);
        assertEquals("京津冀大气污染联防联控取得成效", text(news.getChildAt(0), R.id.listview_type_1_title));
        shadowOf(news).performItemClick(1);
        // Tapping the second news row starts a detail screen with newsid 1005; the intent is only
        // read, not followed.
        assertEquals("1005", shadowOf(subject).getNextStartedActivity().getStringExtra("newsid"));
        waitFor("the picture", () -> ((ImageView) subject.findViewById(R.id.subject_main_image)).getDrawable() != null);
        assertEquals(1, rows(comments));
        // Position 0 of the comment list is a header, so the first comment is at position 1.
        // Selecting it lays that row out, and subtracting the first visible position turns the
        // adapter position into a child index.
        comments.setSelection(1);
        waitFor("the comment row", () -> comments.getLastVisiblePosition() == 1);
        assertEquals("蓝天保卫战成效明显。", text(comments.getChildAt(1 - comments.getFirstVisiblePosition()),
                R.id.listview_comment_content));

        // vipuser starts with this subject marked as a favourite. One tap removes it, a fresh
        // start from the same intent still shows it removed, and another tap adds it back.
        assertEquals(R.mipmap.favrited, icon(subject));
        subject.findViewById(R.id.details_fav_imageview).performClick();
        toast("已取消收藏");
        assertEquals(R.mipmap.details_fav_no, icon(subject));
        SubjectActivity again = loaded(start(SubjectActivity.class, subject.getIntent()));
        assertEquals(R.mipmap.details_fav_no, icon(again));
        again.findViewById(R.id.details_fav_imageview).performClick();
        toast("收藏成功");
        assertEquals(R.mipmap.favrited, icon(again));

        again.findViewById(R.id.details_share).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing wraps an ACTION_SEND intent in a chooser, and the shared text ends with the page
        // path built from tid 301.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/subject-301.html"));
    }

    @Test
    public void tapsWithoutTheSubjectAndOnTheCommentHeaderOpenNothing() throws Exception {
        login("vipuser", "vip123456");
        // tid 999 has no subject. Once it settles, the favourite and share taps start nothing.
        SubjectActivity missing = start(SubjectActivity.class, "tid", "999");
        settle();
        missing.findViewById(R.id.details_fav_imageview).performClick();
        missing.findViewById(R.id.details_share).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
        SubjectActivity subject = loaded(start(SubjectActivity.class, "tid", "301"));
        shadowOf((ListView) subject.findViewById(R.id.articleDetailsViewGroup)).performItemClick(0);
        // Tapping the comment header at position 0 must open no popup window.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void subjectAsksLoginRefusesEmptyCommentAndEndsStaleLogin() throws Exception {
        SubjectActivity subject = loaded(start(SubjectActivity.class, "tid", "301"));
        // With no login, favourite and write-comment each ask through a dialog: cancel only
        // dismisses it, and OK starts LoginActivity for a result.
        subject.findViewById(R.id.details_fav_imageview).performClick();
        assertEquals("请登录后收藏，是否去登录?", text(lastDialog().getWindow().getDecorView(), R.id.dialog_title));
        clickInDialog(R.id.dialog_cancel);
        subject.findViewById(R.id.details_write_comment).performClick();
        assertEquals("请登录后评论，是否去登录?", text(lastDialog().getWindow().getDecorView(), R.id.dialog_title));
        clickInDialog(R.id.dialog_ok);
        ShadowActivity.IntentForResult request = shadowOf(subject).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // The login is made directly, then result code 1 is delivered to the subject, which
        // answers with the success toast.
        login("reader", "reader123");
        shadowOf(subject).receiveResult(request.intent, 1, null);
        toast("登录成功");

        subject.findViewById(R.id.details_write_comment).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Sending with an empty box is refused before anything reaches the server.
        popup.findViewById(R.id.comment_send).performClick();
        toast("输入不能为空");
        type(popup, R.id.comment_edit, "换了设备之后的评论");
        // A direct login to the server with this number and reader's password must return 200.
        // After it, the app's stored token is refused on send: the expired-login toast shows, the
        // stored username is cleared, and writing a comment asks for a login again.
        HttpURLConnection c = (HttpURLConnection) new URL(subject.getString(R.string.server_address)
                + "/api/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("username=13800000003&password=reader123".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        popup.findViewById(R.id.comment_send).performClick();
        toast("登录已失效，请重新登录");
        assertEquals("", SharedPrefUtils.getString("login_username", ""));
        subject.findViewById(R.id.details_write_comment).performClick();
        assertEquals("请登录后评论，是否去登录?", text(lastDialog().getWindow().getDecorView(), R.id.dialog_title));
    }
}
