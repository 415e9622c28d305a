/*
 * Parses a channel page response. Under the "info" object it collects an optional slideshow list
 * and a news list, handing each element to SlideShow or News parsing and appending the result to
 * the public lists. It returns false when a JSONException is thrown, and items added before the
 * failure stay in the lists. The lists are never cleared, so a second call appends again.
 */
package com.rallevik.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends BaseBean implements Serializable {

	public ArrayList<SlideShow> slideShows = new ArrayList<SlideShow>(); // 轮播数据.
	public ArrayList<News> newses = new ArrayList<News>(); // 列表新闻数据.

	@Override
	public boolean parser(String content) {
		boolean result = true;
		try {
			// getJSONObject throws when "info" is missing, so the method returns false with both
			// lists empty.
			JSONObject jsonObject = new JSONObject(content).getJSONObject("info");
			JSONObject slideShowsObject = jsonObject.optJSONObject("slideshow");
			if (slideShowsObject != null) {
				JSONArray slideShowsArray = slideShowsObject.optJSONArray("content");
				if (slideShowsArray != null) {
					for (int i = 0; i < slideShowsArray.length(); i++) {
						SlideShow slideShow = SlideShow.parserObject(slideShowsArray.getJSONObject(i));
						slideShows.add(slideShow);
					}
				}
			}
			JSONArray newsListsArray = null;
			// The news list comes from "newslist"."content" when that key exists, and otherwise
			// from a "content" array directly under "info". With neither key, only slideshows are
			// filled.
			if (jsonObject.has("newslist")) {
				newsListsArray = jsonObject.optJSONObject("newslist").getJSONArray("content");
			} else if(jsonObject.has("content")) {
				newsListsArray = jsonObject.getJSONArray("content");
			}
			if (newsListsArray != null) {
				for (int i = 0; i < newsListsArray.length(); i++) {
					News news = News.parserObject(newsListsArray.getJSONObject(i));
					newses.add(news);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

}
