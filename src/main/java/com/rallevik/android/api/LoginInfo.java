/*
 * Parses a login response. When error is 1, "info" is a message string. Otherwise "info" is an
 * object holding the user's id, name, token, avatar, message, vote token and VIP flag. It returns
 * true even when parsing fails.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class LoginInfo extends BaseBean {

	public String info;

	public int uid;
	public String username;
	public String token;
	public String avatar;
	public String votetoken;
	public int isvip;

	@Override
	public boolean parser(String source) {
		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			if (this.error == 1) {
				info = jsonObject.optString("info");
			} else {
				JSONObject infos = jsonObject.optJSONObject("info");
				this.uid = infos.optInt("uid");
				this.username = infos.optString("username");
				this.token = infos.optString("token");
				this.avatar = infos.optString("avatar");
				this.info = infos.optString("info");
				this.votetoken = infos.optString("votetoken");
				this.isvip = infos.optInt("isvip");
			}
		} catch (Exception e) {
		}
		return true;
	}

}
