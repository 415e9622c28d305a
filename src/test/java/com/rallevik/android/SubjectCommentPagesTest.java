package com.rallevik.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.rallevik.android.activitys.SubjectActivity;

import org.junit.Test;

/**
 * A subject with more comments than a page holds. It has a server of its own, as the comments it
 * sends stay there.
 */
public class SubjectCommentPagesTest extends AppTestBase {

    @Test
    public void subjectCommentPagesShowOneLoadingFooter() throws Exception {
        login("vipuser", "vip123456");
        SubjectActivity subject = start(SubjectActivity.class, "tid", "301");
        for (int i = 0; i < 5; i++) {
            subject.findViewById(R.id.details_write_comment).performClick();
            send("评论" + i);
            toast("评论成功");
        }
        final ListView list = (ListView) start(SubjectActivity.class, "tid", "301").findViewById(R.id.articleDetailsViewGroup);
        waitFor("page 1", () -> rows(list) == 5);
        tapLoadingFooter(list);
        waitFor("page 2", () -> rows(list) == 6);
        tapLoadingFooter(list);
        assertEquals(1, list.getFooterViewsCount());
    }
}
