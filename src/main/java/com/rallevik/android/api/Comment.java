/*
 * Builds one comment from a JSON object. It copies the scalar fields, stores "avatar" as
 * headImage, and recursively parses the "replies" array into nested Comment objects.
 */
package com.rallevik.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable {
	
	public int likes;
	public String cid;
	public String uid;
	public String comment;
	public int replycount;
	public String dateline;
	public String username;
	public String headImage;
	public ArrayList<Comment> replies = new ArrayList<Comment>();
	
	public static Comment parserObject(JSONObject o) {
		Comment comment = new Comment();
		
		try {
			comment.cid = o.optString("cid");
			comment.uid = o.optString("uid");
			comment.comment = o.optString("comment");
			comment.likes = o.optInt("likes");
			comment.dateline = o.optString("dateline");
			comment.username = o.optString("username");
			comment.replycount = o.optInt("replycount");
			comment.headImage = o.optString("avatar");
			
			// With no "replies" array, optJSONArray gives null and the loop throws. The catch
			// swallows this, so the comment keeps the fields read above and has an empty reply
			// list.
			JSONArray array = o.optJSONArray("replies");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jobj = array.getJSONObject(i);
				// Recursion depth follows how deeply the replies nest in the JSON.
				Comment reply = parserObject(jobj);
				comment.replies.add(reply);
			}
		} catch (Exception e) {
		}
		
		return comment;
	}
}
