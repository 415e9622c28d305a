/*
 * Drives the comment screen from two entry points, a news article (DetailsActivity with newsid
 * 1001) and a subject page (SubjectActivity with tid 301), and checks the rows it shows and the
 * effect of each user action. Each test posts a comment and a reply, then opens a new
 * CommentActivity and reads its rows again. The second half can pass only if the first half's
 * writes were kept outside the activity that made them. The news test logs in before the screen
 * opens; the subject test starts logged out and goes through the LoginActivity round trip.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rallevik.android.activitys.CommentActivity;
import com.rallevik.android.activitys.DetailsActivity;
import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.ReplyActivity;
import com.rallevik.android.activitys.SubjectActivity;
import com.rallevik.android.api.Comment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CommentActivityTest extends AppTestBase {

    /**
     * Completes a login the activity asked for with a result. It asserts that the pending request
     * targets LoginActivity, logs in, and then hands the same intent back with result code 1.
     * LoginActivityTest shows that LoginActivity finishes with code 1 on success.
     */
    private static void loginFor(Activity activity, String user, String password) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        login(user, password);
        shadowOf(activity).receiveResult(request.intent, 1, null);
    }

    /**
     * Reaches the comments of news 1001 through the details screen's comment button and returns
     * the list once at least one row has loaded. Each call builds new activities, so a second call
     * rereads whatever the first one wrote.
     */
    private static ListView newsComments() {
        DetailsActivity details = start(DetailsActivity.class, "newsid", "1001");
        details.findViewById(R.id.details_comment_btn).performClick();
        final ListView list = (ListView) follow(details, CommentActivity.class).findViewById(R.id.listview);
        waitFor("comments", () -> rows(list) > 0);
        return list;
    }

    @Test
    public void newsCommentsPageSendReplyLikeAndOpenReplies() {
        login("reader", "reader123");
        final ListView list = newsComments();
        assertEquals(5, rows(list));
        assertEquals("从我做起，节约用水。", text(row(list, 0), R.id.listview_comment_content));
        // Asking for row 4, the last of the first five rows, is the step this test relies on to
        // bring page two.
        row(list, 4);
        waitFor("page 2", () -> rows(list) == 7);
        View first = row(list, 6);
        // The condition is already true, so this wait only lets queued work run. The row count
        // must still be seven afterwards, so reaching the end of the list fetched nothing more.
        waitFor("the end", () -> true);
        assertEquals(7, rows(list));
        assertEquals("生态保护功在当代，利在千秋。", text(first, R.id.listview_comment_content));
        // The reply summary of this comment counts six replies; the ReplyActivity extra below
        // shows the comment's id is 1.
        assertEquals("查看全部6条回复", text(first, R.id.listview_comment_all));
        first.findViewById(R.id.listview_comment_replay_container).performClick();
        Intent replies = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals("1", ((Comment) replies.getSerializableExtra("comment")).cid);
        assertEquals("1001", replies.getStringExtra("newsid"));

        // Liking row 0 sets the text of its like button to 1.
        row(list, 0).findViewById(R.id.listview_comment_up).performClick();
        toast("点赞成功");
        assertEquals("1", text(row(list, 0), R.id.listview_comment_up));

        ((Activity) list.getContext()).findViewById(R.id.comment_bottom).performClick();
        // The bottom bar opens the input for a new comment, while an item click on row 1 opens it
        // as a reply to that row's comment.
        send("我来说两句");
        toast("评论成功");
        shadowOf(list).performItemClick(1);
        send("同意楼上");
        toast("回复成功");

        // The new comment now heads the list. The comment that got the reply moved from row 1 to
        // row 2 and shows the reply as username:text in its first reply slot.
        ListView again = newsComments();
        assertEquals("我来说两句", text(row(again, 0), R.id.listview_comment_content));
        View replied = row(again, 2);
        assertEquals(View.VISIBLE, replied.findViewById(R.id.listview_comment_replay_container).getVisibility());
        assertEquals("reader:同意楼上", text(replied, R.id.listview_comment_reply1));
    }

    @Test
    public void subjectCommentsAskLoginRefuseEmptyAndKeepCommentAndReply() {
        SubjectActivity subject = start(SubjectActivity.class, "tid", "301");
        subject.findViewById(R.id.details_comment_btn).performClick();
        // Peek, not get, leaves the started intent in place so follow can still start it; the same
        // intent is reused at the end to open a second CommentActivity with identical extras.
        Intent intent = shadowOf(subject).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("type", 0));
        CommentActivity comments = follow(subject, CommentActivity.class);
        final ListView list = (ListView) comments.findViewById(R.id.listview);
        waitFor("comments", () -> rows(list) == 1);

        // While logged out, the bottom bar shows a confirm dialog instead of the input, and its OK
        // button starts LoginActivity for a result.
        comments.findViewById(R.id.comment_bottom).performClick();
        assertEquals("请登录后评论，是否去登录?", text(lastDialog().getWindow().getDecorView(), R.id.dialog_title));
        clickInDialog(R.id.dialog_ok);
        loginFor(comments, "normaluser", "user123456");
        toast("登录成功");

        comments.findViewById(R.id.comment_bottom).performClick();
        // An empty send is refused with a toast, and the next send still goes through the same
        // input.
        send("");
        toast("输入不能为空");
        send("专题评论");
        toast("评论成功");
        // Row 0 is the only comment loaded, so the reply targets it. After the reload the new
        // comment is row 0 and this one is row 1.
        shadowOf(list).performItemClick(0);
        send("专题回复");
        toast("回复成功");

        final ListView again = (ListView) start(CommentActivity.class, intent).findViewById(R.id.listview);
        waitFor("comments again", () -> rows(again) == 2);
        assertEquals("专题评论", text(row(again, 0), R.id.listview_comment_content));
        assertEquals("normaluser:专题回复", text(row(again, 1), R.id.listview_comment_reply1));
        row(again, 1).findViewById(R.id.listview_comment_replay_container).performClick();
        // The subject id 301 is passed on under the newsid key, the same key the news page uses.
        assertEquals("301", shadowOf((Activity) again.getContext()).getNextStartedActivity().getStringExtra("newsid"));
    }
}
