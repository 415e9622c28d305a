/*
 * Wraps each server endpoint in a static method that only names the endpoint and its parameters;
 * post turns these into a form body and uploadImages into a multipart one, both starting with the
 * stored uid and token. send queues the request on the shared OkHttp client, whose callback runs
 * on a background thread. deliver turns the reply into a Message posted to the caller's Handler,
 * so the result reaches that handler's thread, where callBack looks up the named method by
 * reflection and calls it. MyApplication.sContext must be set before any call, since both the
 * server address and the login data are read through it.
 */
package com.rallevik.android.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rallevik.android.MyApplication;
import com.rallevik.android.R;
import com.rallevik.android.okhttp.CacheInterceptor;
import com.rallevik.android.utils.SharedPrefUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Server calls. Each call posts its parameters as a form to <server_address>/api/<call name>,
 * always with the stored login_uid and login_token, parses the body with a new instance of the
 * given bean class and hands the result to the handler: arg1 is 1 and obj the bean when an answer
 * came and parser returned true, arg1 is 0 otherwise. The callback name travels in the message
 * data, and the handler runs the public method of that name (see callBack).
 */
public class Api {
    /**
     * Key of the Bundle entry that carries the callback method name from deliver to callBack.
     */
    public static final String CALLBACK = "callback";

    /**
     * A single client serves all calls, so requests share its connection pool and dispatcher, and
     * every request passes through CacheInterceptor.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .addInterceptor(new CacheInterceptor()).build();

    public static void getChannel(int pageId, int page, Class cls, Handler handler, String callback) {
        post("getChannel", cls, handler, callback, "pageid", pageId, "page", page);
    }

    public static void getChannelCategory(String cid, int page, Class cls, Handler handler, String callback) {
        post("getChannelCategory", cls, handler, callback, "cid", cid, "page", page);
    }

    public static void getChannelMenus(String pid, Class cls, Handler handler, String callback) {
        post("getChannelMenus", cls, handler, callback, "pid", pid);
    }

    public static void getWeather(String cid, Class cls, Handler handler, String callback) {
        post("getWeather", cls, handler, callback, "cid", cid);
    }

    public static void getLocation(Class cls, Handler handler, String callback) {
        post("getLocation", cls, handler, callback);
    }

    public static void checkUpdate(String version, Class cls, Handler handler, String callback) {
        post("checkUpdate", cls, handler, callback, "version", version);
    }

    public static void getNewsDetails(boolean isCluster, String newsId, Class cls, Handler handler, String callback) {
        // Form values are text, so the flag is sent as 1 or 0; true becomes iscluster=1.
        post("getNewsDetails", cls, handler, callback, "newsid", newsId, "iscluster", isCluster ? 1 : 0);
    }

    public static void getCommentList(String newsId, int page, Class cls, Handler handler, String callback) {
        post("getCommentList", cls, handler, callback, "newsid", newsId, "page", page);
    }

    public static void getSubjectCommentList(String tid, int page, Class cls, Handler handler, String callback) {
        post("getSubjectCommentList", cls, handler, callback, "tid", tid, "page", page);
    }

    public static void getReplyList(String cid, int page, Class cls, Handler handler, String callback) {
        post("getReplyList", cls, handler, callback, "cid", cid, "page", page);
    }

    /**
     * toCid null sends a comment on the news, otherwise a reply to that comment.
     */
    public static void sendComment(String newsId, String toCid, String content, Class cls, Handler handler, String callback) {
        // post skips pairs whose value is null, so a null toCid leaves tocid out of the form
        // rather than sending the text null.
        post("sendComment", cls, handler, callback, "newsid", newsId, "tocid", toCid, "content", content);
    }

    public static void sendSubjectComment(String tid, String toCid, String content, Class cls, Handler handler, String callback) {
        post("sendSubjectComment", cls, handler, callback, "tid", tid, "tocid", toCid, "content", content);
    }

    public static void dolike(String cid, Class cls, Handler handler, String callback) {
        post("dolike", cls, handler, callback, "cid", cid);
    }

    public static void favrite(String newsId, int state, Class cls, Handler handler, String callback) {
        post("favrite", cls, handler, callback, "newsid", newsId, "state", state);
    }

    public static void subjectFavrite(String tid, int state, Class cls, Handler handler, String callback) {
        post("subjectFavrite", cls, handler, callback, "tid", tid, "state", state);
    }

    public static void getSubjectInfo(String tid, Class cls, Handler handler, String callback) {
        post("getSubjectInfo", cls, handler, callback, "tid", tid);
    }

    public static void getFavoriteList(int page, Class cls, Handler handler, String callback) {
        post("getFavoriteList", cls, handler, callback, "page", page);
    }

    public static void search(String word, int page, Class cls, Handler handler, String callback) {
        post("search", cls, handler, callback, "word", word, "page", page);
    }

    /**
     * from 1 searches the quick reports, 3 the reports of company typeId, 2 the clusters of city
     * typeId (pages from 0).
     */
    public static void opinionSearch(int from, int typeId, String word, int page, Class cls, Handler handler, String callback) {
        post("opinionSearch", cls, handler, callback, "from", from, "typeid", typeId, "word", word, "page", page);
    }

    public static void getKuaiBaoList(int page, Class cls, Handler handler, String callback) {
        post("getKuaiBaoList", cls, handler, callback, "page", page);
    }

    public static void getCompanyKuaiBaoList(int companyId, int page, Class cls, Handler handler, String callback) {
        post("getCompanyKuaiBaoList", cls, handler, callback, "companyid", companyId, "page", page);
    }

    public static void getCompanyList(int page, Class cls, Handler handler, String callback) {
        post("getCompanyList", cls, handler, callback, "page", page);
    }

    public static void focusCompany(int state, int companyId, Class cls, Handler handler, String callback) {
        post("focusCompany", cls, handler, callback, "state", state, "companyid", companyId);
    }

    public static void getVipInfo(Class cls, Handler handler, String callback) {
        post("getVipInfo", cls, handler, callback);
    }

    public static void getZhuanbaoList(Class cls, Handler handler, String callback) {
        post("getZhuanbaoList", cls, handler, callback);
    }

    public static void getCityStatus(int cityId, Class cls, Handler handler, String callback) {
        post("getCityStatus", cls, handler, callback, "cityid", cityId);
    }

    public static void getMonthReport(int cityId, Class cls, Handler handler, String callback) {
        post("getMonthReport", cls, handler, callback, "cityid", cityId);
    }

    public static void getOpinionCityNews(int cityId, int page, Class cls, Handler handler, String callback) {
        post("getOpinionCityNews", cls, handler, callback, "cityid", cityId, "page", page);
    }

    public static void getClusterDetails(int clusterId, Class cls, Handler handler, String callback) {
        post("getClusterDetails", cls, handler, callback, "clusterid", clusterId);
    }

    public static void getYunQingDetails(String documentId, Class cls, Handler handler, String callback) {
        post("getYunQingDetails", cls, handler, callback, "documentid", documentId);
    }

    public static void getVoteDetails(String voteId, Class cls, Handler handler, String callback) {
        post("getVoteDetails", cls, handler, callback, "voteid", voteId);
    }

    public static void getVoteRankDetails(String voteId, int page, Class cls, Handler handler, String callback) {
        post("getVoteRankDetails", cls, handler, callback, "voteid", voteId, "page", page);
    }

    public static void getVoteInfo(String voteId, Class cls, Handler handler, String callback) {
        post("getVoteInfo", cls, handler, callback, "voteid", voteId);
    }

    public static void vote(String voteId, String itemId, Class cls, Handler handler, String callback) {
        post("vote", cls, handler, callback, "voteid", voteId, "itemid", itemId);
    }

    public static void login(String username, String password, Class cls, Handler handler, String callback) {
        post("login", cls, handler, callback, "username", username, "password", password);
    }

    public static void register(String username, String mobile, String password, String code, Class cls, Handler handler, String callback) {
        post("register", cls, handler, callback, "username", username, "mobile", mobile, "password", password, "code", code);
    }

    /**
     * type is "register" or "forgetpass".
     */
    public static void sendVerifySms(String type, String mobile, Class cls, Handler handler, String callback) {
        post("sendVerifySms", cls, handler, callback, "type", type, "mobile", mobile);
    }

    public static void forget(String mobile, String password, String code, Class cls, Handler handler, String callback) {
        post("forget", cls, handler, callback, "mobile", mobile, "password", password, "code", code);
    }

    public static void logout(Class cls, Handler handler, String callback) {
        post("logout", cls, handler, callback);
    }

    public static void feedback(String info, Class cls, Handler handler, String callback) {
        post("feedback", cls, handler, callback, "info", info);
    }

    /**
     * type as in MessageCenterActivity: 0 replies to my comments, 1 my feedback, 2 my uploads,
     * 3 my votes, 4 my comments.
     */
    public static void getMyComment(int type, int page, Class cls, Handler handler, String callback) {
        post("getMyComment", cls, handler, callback, "type", type, "page", page);
    }

    public static void getAboutus(Class cls, Handler handler, String callback) {
        post("getAboutus", cls, handler, callback);
    }

    public static void getProtool(Class cls, Handler handler, String callback) {
        post("getProtool", cls, handler, callback);
    }

    public static void getCopyRight(Class cls, Handler handler, String callback) {
        post("getCopyRight", cls, handler, callback);
    }

    public static void getSerice(Class cls, Handler handler, String callback) {
        post("getSerice", cls, handler, callback);
    }

    /**
     * Sends the fields of json and each non-empty path as the file parts image1..image4.
     */
    public static void uploadImages(JSONObject json, String[] paths, Class cls, Handler handler, String callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String[] user = user();
        // user() returns key, value, key, value, so stepping by two adds uid and then token.
        for (int i = 0; i < user.length; i += 2) {
            builder.addFormDataPart(user[i], user[i + 1]);
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString sends each JSON value as text, so numbers and booleans arrive in their
            // string form.
            builder.addFormDataPart(key, json.optString(key));
        }
        for (int i = 0; i < paths.length; i++) {
            // Empty or null slots are skipped but still use up their number, so the path at index
            // 2 is always sent as image3, whatever comes before it.
            if (!TextUtils.isEmpty(paths[i])) {
                File file = new File(paths[i]);
                // Each file part is declared image/jpeg whatever the file holds, and carries the
                // file's own name.
                builder.addFormDataPart("image" + (i + 1), file.getName(),
                        RequestBody.create(MediaType.parse("image/jpeg"), file));
            }
        }
        send("uploadImages", builder.build(), cls, handler, callback);
    }

    /**
     * params is read as name, value pairs; for example ("cid", "5", "page", 2) adds cid=5 and
     * page=2 after uid and token. A trailing name without a value is dropped by the i + 1 bound,
     * and the cast throws if a name is not a String.
     */
    private static void post(String name, Class cls, Handler handler, String callback, Object... params) {
        FormBody.Builder builder = new FormBody.Builder();
        String[] user = user();
        for (int i = 0; i < user.length; i += 2) {
            builder.add(user[i], user[i + 1]);
        }
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                // String.valueOf gives ints their decimal text, so page 0 is sent as "0".
                builder.add((String) params[i], String.valueOf(params[i + 1]));
            }
        }
        send(name, builder.build(), cls, handler, callback);
    }

    /**
     * The values are read from preferences on each call, so a login or logout takes effect on the
     * next request; when nothing is stored, both are sent as empty strings.
     */
    private static String[] user() {
        return new String[]{"uid", SharedPrefUtils.getString("login_uid", ""),
                "token", SharedPrefUtils.getString("login_token", "")};
    }

    private static void send(String name, RequestBody body, final Class cls, final Handler handler, final String callback) {
        // The base address comes from the server_address string resource, with the endpoint name
        // appended after /api/.
        Request request = new Request.Builder()
                .url(MyApplication.sContext.getString(R.string.server_address) + "/api/" + name)
                .post(body).build();
        // enqueue returns at once, and the callback fires on an OkHttp worker thread, so results
        // have to go through the handler to reach the screen's thread.
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts deliver null, which leaves arg1 at 0 so the screen's
                // callback still runs and can show a failure.
                deliver(null, cls, handler, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status also delivers null; the body is read in full here, before close
                // releases the connection.
                deliver(response.isSuccessful() ? response.body().string() : null, cls, handler, callback);
                response.close();
            }
        });
    }

    private static void deliver(String body, Class cls, Handler handler, String callback) {
        // obtainMessage targets this handler and starts with arg1 at 0, which stands as the
        // failure value unless parsing succeeds.
        Message msg = handler.obtainMessage();
        msg.getData().putString(CALLBACK, callback);
        try {
            // cls must be a BaseBean subclass with a public no-argument constructor; otherwise the
            // exception is caught and the message goes out as a failure.
            BaseBean bean = (BaseBean) cls.newInstance();
            // parser decides success: a body that arrived but fails to parse still gives arg1 0,
            // and obj is set only together with arg1 1.
            if (body != null && bean.parser(body)) {
                msg.arg1 = 1;
                msg.obj = bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on success and failure alike, so each call to deliver produces exactly one
        // callback.
        handler.sendMessage(msg);
    }

    /**
     * Runs, on the handler's thread, the public method of target named by the message, passing
     * the message.
     */
    public static void callBack(Object target, Message msg) {
        String name = msg.getData().getString(CALLBACK);
        try {
            // getMethod sees only public methods, inherited ones included, that take exactly one
            // Message parameter; a private, misspelled or differently typed callback is not found.
            target.getClass().getMethod(name, Message.class).invoke(target, msg);
        } catch (Exception e) {
            // A failed lookup, or any exception thrown inside the callback, is rethrown with the
            // method name as its message, as an uncaught exception on the handler's thread.
            throw new RuntimeException(name, e);
        }
    }
}
