/*
 * Reads the error code and a plain "info" string from a response. It always returns true, and on a
 * parse failure error and info keep their previous values.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

/**
 * 网络反馈共同提出
 * 
 */
public class CommonResult extends BaseBean {
	public String info;

	@Override
	public boolean parser(String source) {
		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			this.info = jsonObject.optString("info");
		} catch (Exception e) {
		}
		return true;
	}
}
