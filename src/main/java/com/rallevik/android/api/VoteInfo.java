/*
 * Reads the error code and the page title and URL from info. A missing info object makes
 * optJSONObject return null, so parser returns false.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class VoteInfo extends BaseBean {
	
	public String pagetitle;
	public String pageurl;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			error = jsonObject.optInt("error");
			
			JSONObject info = jsonObject.optJSONObject("info");
			pagetitle = info.optString("pagetitle");
			pageurl = info.optString("pageurl");
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}	
	

}
