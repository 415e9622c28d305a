/*
 * Parses an opinion cluster list. On responseCode 200, each row becomes a new OpinionNews in datas
 * holding its id, name, size, date and ranking. The outer instance only serves as a container.
 * Other codes leave datas empty but still return true, while exceptions return false.
 */
package com.rallevik.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpinionNews extends BaseBean implements Serializable {
	
	public ArrayList<OpinionNews> datas = new ArrayList<OpinionNews>();
	public String clusterName;
	public int clusterId;
	public int clusterNum;
	public String publishDate;
	/**
	 * Stays 0 for entries built here, whereas MothReport sets 1 on its entries.
	 */
	public int style = 0;
	public int rank = 1;
	
	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			int resultCode = jsonObject.optInt("responseCode");
			if (resultCode == 200) {
				JSONArray array = jsonObject.optJSONArray("responseData");
				// responseData may be the array itself or an object wrapping the array under
				// "rows". If it is neither, the null array throws and the method returns false.
				if (array == null) {
					array = jsonObject.optJSONObject("responseData").optJSONArray("rows");
				}
				int size = array.length();
				for (int i = 0; i < size; i++) {
					OpinionNews opinionNews = new OpinionNews();
					opinionNews.clusterId = array.optJSONObject(i).optInt("clusterId");
					opinionNews.clusterName = array.optJSONObject(i).optString("clusterName");
					opinionNews.clusterNum = array.optJSONObject(i).optInt("clusterNum");
					// The date is read from the key "publicDate".
					opinionNews.publishDate = array.optJSONObject(i).optString("publicDate");
					// rank defaults to 1, but optInt overwrites it with 0 when "ranking" is
					// absent.
					opinionNews.rank = array.optJSONObject(i).optInt("ranking");
					datas.add(opinionNews);
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		
		return ret;
	}
}
