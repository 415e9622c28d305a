/*
 * Reads the error code and five text fields from info.content, with cityname taken from chengshi.
 * If info or content is missing, the chained lookup throws and parser returns false. Missing text
 * keys only give empty strings.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class Weather extends BaseBean {
	
	public String cityname;
	public String zhibiao;
	public String zhishu;
	public String wenzi;
	public String dateline;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			error = jsonObject.optInt("error");
			JSONObject content = jsonObject.optJSONObject("info").optJSONObject("content");
			cityname = content.optString("chengshi");
			zhibiao = content.optString("zhibiao");
			zhishu = content.optString("zhishu");
			wenzi = content.optString("wenzi");
			dateline = content.optString("dateline");
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}	

}
