/*
 * Reads the current city name, taken from "channelname", and its id from the "info" object, along
 * with the top-level error code. Any exception, such as a missing "info", yields false.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class CityInfo extends BaseBean {

	// 当前城市.
	public String location;
	// 当前城市id.
	public String cid;

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			JSONObject info = jsonObject.optJSONObject("info");
			this.location = info.optString("channelname");
			this.cid = info.optString("cid");
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

}
