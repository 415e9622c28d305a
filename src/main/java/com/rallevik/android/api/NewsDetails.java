/*
 * Parses one article's detail response from "info". It reads the text fields, HTML body, favorite
 * flag, share address, video data, image list and channel info. Any exception returns false,
 * leaving the fields set before it.
 */
package com.rallevik.android.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻详细
 * 
 */
public class NewsDetails extends BaseBean {

	public String newsid;
	public String subtitle;
	public String author;
	public String title;
	public String publishtime;
	public String html;
	public News.ChannelInfo channelInfo;
	public int favorited;
	public String sharedurl;
	public String summary;
	public String[] images;
	public String laiyuan;
	public int isvideo;
	public String videoUrl;

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			JSONObject info = jsonObject.optJSONObject("info");
			this.newsid = info.optString("newsid");
			this.author = info.optString("author");
			this.title = info.optString("title");
			this.subtitle = info.optString("subtitle");
			this.publishtime = info.optString("publishtime");
			this.html = info.optString("html");
			this.favorited = info.optInt("favorited");
			// The JSON key is "shareurl", while the field is named sharedurl.
			this.sharedurl = info.optString("shareurl");
			this.summary = info.optString("summary");
			this.laiyuan = info.optString("laiyuan");
			this.isvideo = info.optInt("isvideo");
			this.videoUrl = info.optString("video");
			// After a successful parse, images is never null: an absent key gives an empty array.
			// A present key whose value is not an array makes optJSONArray return null, which
			// throws and returns false.
			if (info.has("images")) {
				JSONArray jsonArray = info.optJSONArray("images");
				this.images = new String[jsonArray.length()];
				for (int j = 0; j < jsonArray.length(); j++) {
					this.images[j] = jsonArray.getString(j);
				}
			} else {
				this.images = new String[0];
			}
			// A missing "channelinfo" still yields a ChannelInfo with empty strings, because
			// ChannelInfo.parserObject catches the null.
			this.channelInfo = News.ChannelInfo.parserObject(info.optJSONObject("channelinfo"));
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
}
