/*
 * Parses the favorites page into the error code and the list of News items taken from
 * "info"."content".
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏夹页面数据对象
 * 
 */
public class FavList extends BaseBean {
	public ArrayList<News> favlist = new ArrayList<News>();

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			// A missing "info" gives null and throws, and a missing "content" makes getJSONArray
			// throw. Either way ret becomes false.
			JSONArray newsListsArray = jsonObject.optJSONObject("info").getJSONArray("content");
			for (int i = 0; i < newsListsArray.length(); i++) {
				News news = News.parserObject(newsListsArray.getJSONObject(i));
				this.favlist.add(news);
			}
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
}
