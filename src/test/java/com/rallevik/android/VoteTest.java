/*
 * Robolectric tests of the two vote screens that open from the home news list. One is a native
 * list with search, one vote per item, a ranking page and links to rules and items; the other is a
 * web vote page. Each test starts at MainActivity, clicks the news row with a given id and follows
 * the activity it starts. Voting needs a login, which goes through the confirm dialog,
 * LoginActivity and a handed-back result. The native test depends on its own order: the vote cast
 * in the middle is what the reopened screen and the ranking page must show.
 */
package com.rallevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevik.android.activitys.LoginActivity;
import com.rallevik.android.activitys.VoteActivity;
import com.rallevik.android.activitys.VoteNativeActivity;
import com.rallevik.android.activitys.VoteResultActivity;
import com.rallevik.android.activitys.WebViewActivity;
import com.rallevik.android.api.News;
import com.rallevik.android.fragments.MainFragment;
import com.rallevik.android.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VoteTest extends AppTestBase {

    /**
     * Precondition: the login prompt is showing. Pressing OK must start LoginActivity for a
     * result. The started activities are then cleared, so later getNextStartedActivity calls don't
     * see this request. After signing in, the result is handed back with result code 1 and no data
     * intent.
     */
    private static void loginFor(Activity activity, String user, String password) {
        clickInDialog(R.id.dialog_ok);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();
        login(user, password);
        shadowOf(activity).receiveResult(request.intent, 1, null);
    }

    /**
     * Waits for the first list page and scrolls to the end to get a second page. It then clicks
     * the first row, searching from position 1, whose newsid matches, and follows the activity
     * that row starts. The search loop has no bound, so the id must be among the loaded rows.
     */
    private static <T extends Activity> T fromHome(String newsid, Class<T> cls) {
        MainActivity main = start(MainActivity.class);
        final ListView list = (ListView) fragment(main, MainFragment.class).fragments.get(0).getView()
                .findViewById(R.id.listview);
        waitFor("home list", () -> rows(list) > 0);
        // Scrolling to the last row is what brings in the page awaited on the next line.
        list.setSelection(list.getCount() - 1);
        waitFor("page 2", () -> rows(list) == 9);
        int pos = 1;
        while (!newsid.equals(((News) list.getItemAtPosition(pos)).newsid)) {
            pos++;
        }
        shadowOf(list).performItemClick(pos);
        return follow(main, cls);
    }

    /**
     * Six is the row count these tests expect for the whole unfiltered vote list, header row
     * included.
     */
    private static ListView items(Activity vote) {
        final ListView list = (ListView) vote.findViewById(R.id.listview);
        waitFor("vote items", () -> rows(list) == 6);
        return list;
    }

    /**
     * Drops the first three characters of the rank text and parses the rest, so the rest must be a
     * plain integer. Anything else throws NumberFormatException.
     */
    private static int votes(View row) {
        return Integer.parseInt(text(row, R.id.vote_details_rank).substring(3));
    }

    /**
     * The search box and button live in row 0, the header, so a filter never removes them. An
     * empty word is used later to bring back the full list.
     */
    private static void search(ListView list, String word) {
        View header = row(list, 0);
        type(header, R.id.vote_search_input, word);
        header.findViewById(R.id.vote_search).performClick();
    }

    @Test
    public void nativeVoteItemsFilterVoteRankingRulesAndLink() throws Exception {
        VoteNativeActivity vote = fromHome("1007", VoteNativeActivity.class);
        ListView list = items(vote);
        assertEquals("最美环保志愿者评选", text(row(list, 0), R.id.vote_title));
        assertEquals("张晓（社区垃圾分类督导员）", text(row(list, 1), R.id.vote_details_name));
        // Voting while signed out asks for login, and cancelling that prompt finishes the screen.
        row(list, 1).findViewById(R.id.vote_btn_container).performClick();
        assertEquals("参加投票活动，需要登录样例资讯，您现在是否登录?", dialogTitle());
        clickInDialog(R.id.dialog_cancel);
        assertTrue(vote.isFinishing());

        // The screen is started again with the same intent because the first one has finished.
        vote = start(VoteNativeActivity.class, vote.getIntent());
        list = items(vote);
        search(list, "志愿者");
        // Two rows means the header plus a single matching item.
        assertEquals(2, rows(list));
        search(list, "候鸟");
        assertEquals("陈雨（观鸟协会会员）", text(row(list, 1), R.id.vote_details_name));
        // Going back to this filter puts the item to vote on in row 1. Its click opens the login
        // prompt that loginFor accepts.
        search(list, "志愿者");
        row(list, 1).findViewById(R.id.vote_btn_container).performClick();
        loginFor(vote, "reader", "reader123");
        toast("登录成功");
        // One vote adds exactly one. A second vote on the same item is refused with a toast and
        // leaves the count at before + 1.
        int before = votes(row(list, 1));
        row(list, 1).findViewById(R.id.vote_btn_container).performClick();
        toast("投票成功");
        assertEquals(before + 1, votes(row(list, 1)));
        row(list, 1).findViewById(R.id.vote_btn_container).performClick();
        toast("您已经投过该选项了");
        assertEquals(before + 1, votes(row(list, 1)));
        search(list, "");
        assertEquals(6, rows(list));

        // In the unfiltered list of a fresh screen, the voted item is at row 2 and still shows the
        // raised count.
        final VoteNativeActivity reopened = start(VoteNativeActivity.class, vote.getIntent());
        list = items(reopened);
        assertEquals(before + 1, votes(row(list, 2)));
        // The rank button opens VoteResultActivity. Its first page has five rows, with row 1 at
        // before + 1 votes, and tapping the loading footer brings a sixth row.
        row(list, 0).findViewById(R.id.vote_header_rank).performClick();
        final ListView rank = (ListView) follow(reopened, VoteResultActivity.class).findViewById(R.id.listview);
        waitFor("ranking page 1", () -> rows(rank) == 5);
        assertEquals("李强（河道巡护志愿者）", text(row(rank, 1), R.id.vote_details_name));
        assertEquals((before + 1) + "票", text(row(rank, 1), R.id.vote_number));
        tapLoadingFooter(rank);
        waitFor("ranking page 2", () -> rows(rank) == 6);

        // These clicks go to the list of the reopened screen, not to the ranking page.
        row(list, 0).findViewById(R.id.vote_header_info).performClick();
        WebViewActivity rules = follow(reopened, WebViewActivity.class);
        assertEquals("投票规则", ((TextView) rules.findViewById(R.id.title_text)).getText().toString());
        assertTrue(shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("/page/voterule-501.html"));
        row(list, 3).findViewById(R.id.vote_link_url).performClick();
        Intent link = shadowOf(reopened).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("url").endsWith("/page/item-501-603.html"));
    }

    @Test
    public void webVoteAsksLoginThenLoadsWithUserIdAndVoteToken() {
        VoteActivity vote = fromHome("1006", VoteActivity.class);
        // Unlike the native screen, this one shows the login prompt as soon as it opens, and names
        // a different site in it.
        assertEquals("参加投票活动，需要登录中国环境，您现在是否登录?", dialogTitle());
        clickInDialog(R.id.dialog_cancel);
        assertTrue(vote.isFinishing());

        vote = start(VoteActivity.class, vote.getIntent());
        loginFor(vote, "normaluser", "user123456");
        // The expected address is the intent's url plus id=2 and the vote token stored under
        // login_votetoken. For example, it ends in /page/vote-502.html?id=2&token= followed by
        // that token.
        String url = vote.getIntent().getStringExtra("url") + "?id=2&token="
                + SharedPrefUtils.getString("login_votetoken", "");
        assertTrue(url.contains("/page/vote-502.html?id=2&token="));
        assertEquals(url, shadowOf((WebView) vote.findViewById(R.id.webview)).getLastLoadedUrl());
        // A new start with the same intent and no login step loads the same address.
        VoteActivity again = start(VoteActivity.class, vote.getIntent());
        assertEquals(url, shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
