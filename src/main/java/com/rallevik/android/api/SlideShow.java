/*
 * Builds a Serializable slide entry from one JSON object, reading type, title and pic leniently. A
 * missing newsid makes getString throw, and the catch ignores it, leaving newsid null.
 */
package com.rallevik.android.api;

import java.io.Serializable;

import org.json.JSONObject;

public class SlideShow implements Serializable{
	
	public String type;
	public String newsid;
	public String title;
	public String pic;
	
	public static SlideShow parserObject(JSONObject jsonObject) {
		SlideShow slideShow = new SlideShow();
		try {
			slideShow.type = jsonObject.optString("type");
			slideShow.title = jsonObject.optString("title");
			slideShow.pic = jsonObject.optString("pic");
			slideShow.newsid = jsonObject.getString("newsid");
		} catch (Exception e) {
		}

		return slideShow;
	}

}
