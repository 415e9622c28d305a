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
			// Both info and content must be objects. Otherwise parser returns false.
			JSONObject jsonObject2 = jsonObject.optJSONObject("info").optJSONObject("content");
			// cityname is read from the "chengshi" key.
			cityname = jsonObject2.optString("chengshi");
			zhibiao = jsonObject2.optString("zhibiao");
			zhishu = jsonObject2.optString("zhishu");
			wenzi = jsonObject2.optString("wenzi");
			dateline = jsonObject2.optString("dateline");
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}	

}
