/*
 * Parses a subject response: its error code, the header fields of the info object and its newslist
 * array. Each newslist element goes through News.parserObject and is appended to newses.
 */
package com.rallevik.android.api;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Subject extends BaseBean{
	
	public String tid;
	public String title;
	public String publishtime;
	public String sharedurl;
	public String pic = "http://media.example/tpxw/201705/W020170504312751896091.jpg";
	public int favorited = 0;
	public ArrayList<News> newses = new ArrayList<News>();

	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			error = jsonObject.optInt("error");
			
			JSONObject info = jsonObject.optJSONObject("info");
			tid = info.optString("tid");
			title = info.optString("title");
			publishtime = info.optString("publishtime");
			favorited = info.optInt("favorited");
			sharedurl = info.optString("shareurl");
			// pic keeps its preset default unless info carries a non-empty pic.
			if(!TextUtils.isEmpty(info.optString("pic"))){
				pic = info.optString("pic");
			}
			// Without newslist the array stays null, length() throws and parser returns false,
			// though the header fields are already set.
			JSONArray newsListsArray = null ;
			if(info.has("newslist")){
				newsListsArray = info.getJSONArray("newslist");
			}
			int length = newsListsArray.length();
			for (int i = 0; i < length; i++) {
				News news = News.parserObject(newsListsArray.getJSONObject(i));
				newses.add(news);
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

}
