/*
 * Builds one comment-history item from JSON that may describe either a news comment or a vote
 * entry. Each field is first read from its news key and then overwritten by the vote or alternate
 * key when that key is present, so the later key wins. Exceptions are swallowed and the partly
 * filled object is returned.
 */
package com.rallevik.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人资料-评论-发布的评论的item对象
 * 
 */
public class NewsComment {
	public String cid;
	public String newsid; // 新闻id
	public String comment; // 评论内容
	public int likes;
	public String dateline;
	public String title; // 所评论新闻标题
	public String pic; // 所评论新闻图片
	/**
	 * Defaults to 1. It is replaced by "isshown" and then by "isvalid", so "isvalid" decides when
	 * both are present.
	 */
	public int isShown = 1; // 该评论是否可用

	public String uid;
	public String username;
	/**
	 * A fixed default image that stays unless a caller replaces it, as NewsCommentList does from
	 * its user object.
	 */
	public String headImage = "http://tva4.sinaimg.cn/crop.0.0.180.180.50/87f72c4ejw1e8qgp5bmzyj2050050aa8.jpg";
	public String desc;

	public static NewsComment parserObject(JSONObject o) {
		NewsComment newsComment = new NewsComment();
		try {
			newsComment.cid = o.optString("cid");
			newsComment.newsid = o.optString("newsid");
			if (o.has("voteid")) {
				newsComment.newsid = o.optString("voteid");
			}
			newsComment.comment = o.optString("comment");
			if (o.has("comments")) {
				newsComment.comment = o.optString("comments");
			}
			newsComment.likes = o.optInt("likes");
			newsComment.dateline = o.optString("dateline");
			// The date is taken from "publish" first, then "pubtime", and falls back to
			// "dateline".
			if (o.has("publish")) {
				newsComment.dateline = o.optString("publish");
			} else if (o.has("pubtime")) {
				newsComment.dateline = o.optString("pubtime");
			}
			newsComment.title = o.optString("title");
			if (o.has("votename")) {
				newsComment.title = o.optString("votename");
			}
			newsComment.pic = o.optString("pic");
			// "bgimage" takes priority. Otherwise, when "pic" is an array its first element is
			// used, so {"pic":["a","b"]} gives "a"; a plain string "pic" keeps the value read
			// above.
			if (o.has("bgimage")) {
				newsComment.pic = o.optString("bgimage");
			} else if (o.optJSONArray("pic") != null) {
				JSONArray array = o.optJSONArray("pic");
				newsComment.pic = array.optString(0);
			}
			newsComment.uid = o.optString("uid");
			newsComment.username = o.optString("username");
			if (o.has("isshown")) {
				newsComment.isShown = o.optInt("isshown");
			}
			if (o.has("isvalid")) {
				newsComment.isShown = o.optInt("isvalid");
			}
			newsComment.desc = o.optString("description");
		} catch (Exception e) {
		}
		return newsComment;
	}

}
