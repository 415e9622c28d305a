/*
 * Plain JUnit tests of the JSON parsers in the api package. Each test builds a bean from an inline
 * JSON string. It then checks which fields are filled, which keys win when two could fill a field,
 * and when parser returns true or false.
 */
package com.rallevik.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The parsers' fallbacks and edge cases, as their comments describe them.
 */
public class ApiBeansTest {

    /**
     * new char[n] holds n '\0' characters and replace turns each one into c. For example, n = 3
     * and c = 'w' give "www".
     */
    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void newsFallsBackToTopicidKeepsOnePictureForStyleFourAndTakesVoteData() throws Exception {
        // With no tid key the id comes from topicid. Style 4 keeps only the first picture, in a
        // four-slot array. A missing channel gives an empty cname, not null.
        News subject = News.parserObject(new JSONObject("{\"topicid\":\"7\",\"style\":4,\"pic\":[\"a\",\"b\"],\"comments\":3}"));
        assertEquals("7", subject.tid);
        assertArrayEquals(new String[]{"a", null, null, null}, subject.pics);
        assertEquals(3, subject.comment);
        assertEquals("", subject.channelInfo.cname);

        // A realvote item is shown as style 1, and takes its title from votename rather than title
        // and its only picture from bgimage.
        News vote = News.parserObject(new JSONObject("{\"type\":\"realvote\",\"style\":0,\"title\":\"x\","
                + "\"voteid\":\"5\",\"votename\":\"评选\",\"bgimage\":\"bg\"}"));
        assertEquals(1, vote.style);
        assertEquals("评选", vote.title);
        assertArrayEquals(new String[]{"bg"}, vote.pics);

        // Style 3 with one picture gives comment 1, not the 9 in the JSON.
        News short_ = News.parserObject(new JSONObject("{\"style\":3,\"pic\":[\"a\"],\"comments\":9}"));
        assertEquals(1, short_.comment);
    }

    @Test
    public void channelReadsNewslistOrContentAndAnOptionalSlideshow() {
        // With no newslist key, the news comes from content directly under info. A missing
        // slideshow gives an empty list, not null.
        Channel channel = new Channel();
        assertTrue(channel.parser("{\"info\":{\"content\":[{\"newsid\":\"1\"}]}}"));
        assertEquals(0, channel.slideShows.size());
        assertEquals("1", channel.newses.get(0).newsid);

        // With both present, newslist wins over content: one news with id 2, not 3. A slideshow
        // entry without newsid keeps it null.
        Channel both = new Channel();
        assertTrue(both.parser("{\"info\":{\"slideshow\":{\"content\":[{\"title\":\"s\"}]},"
                + "\"newslist\":{\"content\":[{\"newsid\":\"2\"}]},\"content\":[{\"newsid\":\"3\"}]}}"));
        assertEquals("s", both.slideShows.get(0).title);
        assertNull(both.slideShows.get(0).newsid);
        assertEquals(1, both.newses.size());
        assertEquals("2", both.newses.get(0).newsid);
    }

    @Test
    public void commentsParseRepliesAndNeedContent() {
        // avatar fills headImage, and nested replies become a list; a comment without replies gets
        // an empty list. error 2 with a text info makes parser return false.
        CommentList list = new CommentList();
        assertTrue(list.parser("{\"error\":200,\"info\":{\"total\":9,\"content\":[{\"cid\":\"1\",\"avatar\":\"h\","
                + "\"replies\":[{\"cid\":\"2\",\"username\":\"u\"}]},{\"cid\":\"3\"}]}}"));
        assertEquals(9, list.total);
        assertEquals("h", list.comments.get(0).headImage);
        assertEquals("u", list.comments.get(0).replies.get(0).username);
        assertEquals(0, list.comments.get(1).replies.size());
        assertFalse(new CommentList().parser("{\"error\":2,\"info\":\"请先登录\"}"));
    }

    @Test
    public void myListsPreferVoteKeysAndTheUserOfTheList() throws Exception {
        // In the first row the vote keys win: voteid over newsid, comments over comment, pubtime
        // over dateline and votename over title. pic takes the array's first item and isvalid sets
        // isShown. username and avatar come from the list's user object. In the second row bgimage
        // beats pic and publish beats pubtime.
        NewsCommentList list = new NewsCommentList();
        assertTrue(list.parser("{\"error\":200,\"info\":{\"user\":{\"uid\":\"1\",\"username\":\"me\",\"avatar\":\"a\"},"
                + "\"content\":[{\"newsid\":\"1\",\"voteid\":\"5\",\"comment\":\"c\",\"comments\":\"v\",\"dateline\":\"d\","
                + "\"pubtime\":\"p\",\"title\":\"t\",\"votename\":\"n\",\"pic\":[\"p1\"],\"isshown\":1,\"isvalid\":0},"
                + "{\"pic\":[\"p2\"],\"bgimage\":\"bg\",\"publish\":\"x\",\"pubtime\":\"y\"}]}}"));
        NewsComment vote = list.comments.get(0);
        assertEquals("5", vote.newsid);
        assertEquals("v", vote.comment);
        assertEquals("p", vote.dateline);
        assertEquals("n", vote.title);
        assertEquals("p1", vote.pic);
        assertEquals(0, vote.isShown);
        assertEquals("me", vote.username);
        assertEquals("a", vote.headImage);
        assertEquals("bg", list.comments.get(1).pic);
        assertEquals("x", list.comments.get(1).dateline);

        // Parsed alone, a row may give pic as a plain string. It reads username from the row
        // itself and maps description to desc.
        NewsComment plain = NewsComment.parserObject(new JSONObject("{\"pic\":\"p\",\"username\":\"u\",\"isvalid\":0,\"description\":\"d\"}"));
        assertEquals("p", plain.pic);
        assertEquals("u", plain.username);
        assertEquals(0, plain.isShown);
        assertEquals("d", plain.desc);
    }

    @Test
    public void opinionTitlesAreCutAndWeiboTitlesGetTheAuthor() {
        // The id comes from documentId or from id. The 60-character title is cut to 50. A 新浪微博
        // title becomes the author, a colon, its first 20 characters and "..." (30 'w' gives "A:"
        // + 20 'w' + "..."). sourceList becomes name/count pairs. A responseData without
        // documentList makes parser return false.
        OpinionNewsList list = new OpinionNewsList();
        String weibo = repeat('w', 30);
        assertTrue(list.parser("{\"responseCode\":200,\"responseData\":{\"documentList\":[{\"documentId\":\"d1\",\"type\":3,"
                + "\"irUrltitle\":\"" + repeat('t', 60) + "\"},{\"id\":\"d2\",\"type\":1,\"irSitename\":\"新浪微博\",\"author\":\"A\","
                + "\"irUrltitle\":\"" + weibo + "\"}],\"rows\":[{}],\"sourceList\":{\"网站\":3}}}"));
        assertEquals(2, list.datas.size());
        assertEquals("d1", list.datas.get(0).newsid);
        assertEquals(50, list.datas.get(0).title.length());
        assertEquals(3, list.datas.get(0).pics.length);
        assertEquals("A:" + repeat('w', 20) + "...", list.datas.get(1).title);
        assertEquals("网站", list.sources.get(0).name);
        assertEquals(3, list.sources.get(0).count);
        assertFalse(new OpinionNewsList().parser("{\"responseCode\":200,\"responseData\":{}}"));

        // The author prefix is added even when the author is empty, and a short title gets no
        // "...", so the result is ":短".
        YuQing doc = new YuQing();
        assertTrue(doc.parser("{\"responseCode\":200,\"responseData\":{\"irSitename\":\"新浪微博\",\"author\":\"\",\"irUrltitle\":\"短\"}}"));
        assertEquals(":短", doc.irUrltitle);
    }

    @Test
    public void specialReportCityAnswersComeAsListCityOrMessage() {
        // An array in responseData fills datas. An object leaves datas empty and sets tips. A
        // string is kept in responseData. parser returns true in all of these, and also for code
        // 403 with no data, where state is still read.
        ZhuanbaoCity list = new ZhuanbaoCity();
        assertTrue(list.parser("{\"state\":\"success\",\"responseCode\":200,\"responseData\":[{\"cityId\":1,\"cityName\":\"北京\",\"focusStatus\":3}]}"));
        assertEquals(3, list.datas.get(0).focusStatus);

        ZhuanbaoCity city = new ZhuanbaoCity();
        assertTrue(city.parser("{\"state\":\"success\",\"responseCode\":200,\"responseData\":{\"cityId\":2,\"focusStatus\":0,\"tips\":\"t\"}}"));
        assertEquals(0, city.datas.size());
        assertEquals("t", city.tips);

        ZhuanbaoCity fail = new ZhuanbaoCity();
        assertTrue(fail.parser("{\"state\":\"fail\",\"responseCode\":200,\"responseData\":\"无此城市\"}"));
        assertEquals("无此城市", fail.responseData);
        ZhuanbaoCity refused = new ZhuanbaoCity();
        assertTrue(refused.parser("{\"state\":\"fail\",\"responseCode\":403}"));
        assertEquals("fail", refused.state);
    }

    @Test
    public void detailsAndVotesNeedTheirLists() {
        // With no images the array is empty, and sharedurl comes from shareurl. images given as a
        // string makes parser return false.
        NewsDetails details = new NewsDetails();
        assertTrue(details.parser("{\"error\":200,\"info\":{\"shareurl\":\"s\"}}"));
        assertEquals(0, details.images.length);
        assertEquals("s", details.sharedurl);
        assertFalse(new NewsDetails().parser("{\"error\":200,\"info\":{\"images\":\"x\"}}"));

        // With no items, VoteDetails returns false but has already set voteid. Items map linktitle
        // to content and links to link, and no error key is needed.
        VoteDetails vote = new VoteDetails();
        assertFalse(vote.parser("{\"error\":200,\"info\":{\"voteid\":\"5\"}}"));
        assertEquals("5", vote.voteid);
        VoteDetails items = new VoteDetails();
        assertTrue(items.parser("{\"info\":{\"items\":[{\"linktitle\":\"l\",\"links\":\"u\"}]}}"));
        assertEquals("l", items.items.get(0).content);
        assertEquals("u", items.items.get(0).link);

        // docdate fills clusterName, newsid fills clusterId and style is set to 1.
        MothReport reports = new MothReport();
        assertTrue(reports.parser("{\"info\":[{\"docdate\":\"2024-05\",\"newsid\":9}]}"));
        assertEquals("2024-05", reports.datas.get(0).clusterName);
        assertEquals(9, reports.datas.get(0).clusterId);
        assertEquals(1, reports.datas.get(0).style);
    }

    @Test
    public void loginReadsAMessageOnErrorOneAndTheUserOtherwise() {
        // error 1 keeps the text of info as the message. Any other code reads uid and isvip from
        // the info object. Input that is not JSON still returns true.
        LoginInfo failed = new LoginInfo();
        assertTrue(failed.parser("{\"error\":1,\"info\":\"用户名或密码错误\"}"));
        assertEquals("用户名或密码错误", failed.info);
        LoginInfo user = new LoginInfo();
        assertTrue(user.parser("{\"error\":200,\"info\":{\"uid\":4,\"token\":\"t\",\"isvip\":1}}"));
        assertEquals(4, user.uid);
        assertEquals(1, user.isvip);
        assertTrue(new LoginInfo().parser("not json"));
    }
}
