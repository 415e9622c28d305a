/*
 * Parses a response with code 200 into News entries for display, taken from the documentList or
 * rows array under responseData. It also reads per-source counts from an optional sourceList
 * object. Each entry's picture count follows its type, and its title is cut to fifty characters.
 * Entries from one named site get a shorter title with the author in front. Results are appended
 * to the public lists without clearing them, so entries from an earlier call stay.
 */
package com.rallevik.android.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpinionNewsList extends BaseBean {
	
	public ArrayList<News> datas = new ArrayList<News>();
	public ArrayList<Source> sources = new ArrayList<OpinionNewsList.Source>();

	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.optInt("responseCode") == 200){
				JSONArray jsonArray = null ;
				// documentList wins when both keys exist. With neither key, jsonArray stays null,
				// length() throws and parser returns false.
				if(jsonObject.optJSONObject("responseData").has("documentList")){
					jsonArray = jsonObject.optJSONObject("responseData").optJSONArray("documentList");
				}else if(jsonObject.optJSONObject("responseData").has("rows")){
					jsonArray = jsonObject.optJSONObject("responseData").optJSONArray("rows");
				}
				
				int count = jsonArray.length();
				for(int i=0; i<count; i++){
					News news = new News();
					int type = jsonArray.getJSONObject(i).optInt("type");
					// Types 0, 1 and 3 set style and fill pics with zero, one or three picture
					// URLs; any other type leaves both unset here.
					if(type == 0){
						news.style = 0;
					}else if(type == 1){
						news.style = 1;
						news.pics = new String[1];
						news.pics[0] = jsonArray.getJSONObject(i).optString("pic1");
					}else if(type == 3){
						news.style = 3;
						news.pics = new String[3];
						news.pics[0] = jsonArray.getJSONObject(i).optString("pic1");
						news.pics[1] = jsonArray.getJSONObject(i).optString("pic2");
						news.pics[2] = jsonArray.getJSONObject(i).optString("pic3");
					}
					news.type = "opinion";
					news.from = jsonArray.getJSONObject(i).optString("irSitename");
					news.newsid = jsonArray.getJSONObject(i).optString("id");
					// An entry with no id falls back to documentId, because optString gives an
					// empty string for a missing key.
					if(TextUtils.isEmpty(news.newsid)){
						news.newsid = jsonArray.getJSONObject(i).optString("documentId");
					}
					news.title = jsonArray.getJSONObject(i).optString("irUrltitle");
					if(news.title.length()>50){
						news.title = news.title.substring(0, 50);
					}
					news.url = jsonArray.getJSONObject(i).optString("irContent");//跳转url
					news.formattime = jsonArray.getJSONObject(i).optString("irUrltime");
					news.channelid = jsonArray.getJSONObject(i).optString("createTime");
					news.tid = jsonArray.getJSONObject(i).optString("irSitename");//跳转标识
					news.comment = jsonArray.getJSONObject(i).optInt("reviewCount");
					String author = jsonArray.getJSONObject(i).optString("author");
					// For this site the title is cut again: with author "A" and a 30-character
					// title, the result is "A:" plus its first 20 characters plus "...", 25
					// characters in all. Shorter titles only get the prefix.
					if("新浪微博".equals(news.from)){
						if(!TextUtils.isEmpty(author)){
							if(news.title.length() > 20){
								news.title = author+":"+news.title.substring(0, 20) + "...";
							}else{
								news.title = author+":"+news.title;
							}
						}else{
							if(news.title.length() > 20){
								news.title = news.title.substring(0, 20) + "...";
							}
						}
					}
					datas.add(news);
				}
				
				// Each key of sourceList becomes a Source with its integer value as count. A
				// sourceList that is not an object throws after datas is filled, so those entries
				// remain while parser returns false.
				if(jsonObject.getJSONObject("responseData").has("sourceList")){
					JSONObject sourceList = jsonObject.getJSONObject("responseData").getJSONObject("sourceList");
					Iterator<String> it = sourceList.keys();
					while(it.hasNext()){
						Source source = new Source();
						source.name = it.next();
						source.count = sourceList.optInt(source.name);
						sources.add(source);
					}
				}
				
			}
			
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	public static class Source {
		public String name;
		public int count;
	}
	

}
