/*
 * Reads the error code and an "info" string. Unlike CommonResult, it returns false when the source
 * is not valid JSON.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class Info extends BaseBean {

	public String info;

	@Override
	public boolean parser(String source) {
		boolean ret = true;

		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			this.info = jsonObject.optString("info");
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
}
