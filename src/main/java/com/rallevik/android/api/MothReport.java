/*
 * Turns the "info" array of a response into OpinionNews entries. It stores "docdate" as
 * clusterName and "newsid" as clusterId. Errors are swallowed, and it always returns true.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MothReport extends BaseBean {

	public ArrayList<OpinionNews> datas = new ArrayList<OpinionNews>();
	
	@Override
	public boolean parser(String source) {
		try {
			JSONObject jsonObject = new JSONObject(source);
			// getJSONArray throws if "info" is missing or not an array, leaving datas empty.
			JSONArray array = jsonObject.getJSONArray("info");
			for (int i = 0; i < array.length(); i++) {
				OpinionNews opinionNews = new OpinionNews();
				opinionNews.clusterName = array.getJSONObject(i).optString("docdate");
				opinionNews.clusterId = array.getJSONObject(i).optInt("newsid");
				// Style 1 sets these entries apart from those built by OpinionNews.parser, whose
				// style keeps its default of 0.
				opinionNews.style = 1;
				datas.add(opinionNews);
			}
		} catch (Exception e) {
		}
		
		return true;
	}
	
}
