/*
 * Reads state from the result key, along with url; parser returns true even when the text is not
 * valid JSON.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class UpdateInfo extends BaseBean {
	
	public int state;
	public String url;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			state = jsonObject.optInt("result");
			url = jsonObject.optString("url");
		} catch (Exception e) {

		}
		return true;
	}	

}
