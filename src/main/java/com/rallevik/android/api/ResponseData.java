package com.rallevik.android.api;

import org.json.JSONObject;

public class ResponseData extends BaseBean {
	
	public String state;
	public String toast;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws on a missing state, and parser then returns false.
			state = jsonObject.getString("state");
			toast = jsonObject.optString("responseData");
		} catch (Exception e) {
			return false;
		}
		return true;
	}	

}
