/*
 * Reads the error code and, from info, uid, vipstatus and vipinfo. parser returns true even if
 * info or vipstatus is missing, and then leaves the later fields unset.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class VipInfo extends BaseBean {
	
	public int error;
	public int uid;
	public int vipstatus;
	public String vipinfo;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			error = jsonObject.optInt("error");
			
			JSONObject info = jsonObject.optJSONObject("info");
			uid = info.optInt("uid");
			vipstatus = info.getInt("vipstatus");
			vipinfo = info.optString("vipinfo");
		} catch (Exception e) {

		}
		return true;
	}	

}
