/*
 * Parses a comment page into the error code, the "total" from "info", and each element of
 * "info"."content" as a Comment. Any exception makes it return false, but comments added before
 * the failure remain in the list.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseBean {

	public ArrayList<Comment> comments = new ArrayList<Comment>();
	public int total = 0; // 总评论数.

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			JSONObject info = jsonObject.optJSONObject("info");
			this.total = info.optInt("total");

			// A missing "content" makes jsonArray null, and the length call then throws.
			JSONArray jsonArray = info.optJSONArray("content");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				Comment comment = Comment.parserObject(jsonArray
						.getJSONObject(i));
				this.comments.add(comment);
			}

		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

}
