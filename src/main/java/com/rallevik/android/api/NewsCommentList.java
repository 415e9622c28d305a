/*
 * Parses a page of published comments: the error code, "total", and each element of
 * "info"."content" through NewsComment.parserObject. When "info" has a "user" object, its uid,
 * username and avatar are copied onto every item. Any exception returns false, keeping the items
 * added so far.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻评论列表
 * 
 */
public class NewsCommentList extends BaseBean {

	public ArrayList<NewsComment> comments = new ArrayList<NewsComment>();
	public int total;

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			JSONObject info = jsonObject.optJSONObject("info");
			this.total = info.optInt("total");
			JSONArray array = info.optJSONArray("content");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				NewsComment nc = NewsComment.parserObject(o);
				// The same user object is read again for each item. Without it, each item keeps
				// its own uid and username and the default headImage.
				if (info.has("user")) {
					JSONObject jUser = info.getJSONObject("user");
					nc.uid = jUser.optString("uid");
					nc.username = jUser.optString("username");
					nc.headImage = jUser.optString("avatar");
				}
				this.comments.add(nc);
			}
		} catch (Exception e) {
			ret = false;
			e.printStackTrace();
		}

		return ret;
	}
}
