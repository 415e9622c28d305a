/*
 * Parses a channel menu. Each element of "info"."content" becomes a Menu with its cid and name,
 * appended to menuList. Failures are printed, and the method still returns true with whatever
 * menus were read before the failure.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Menus extends BaseBean {
	
	public static class Menu {
		public String cid;
		public String cname;
		/**
		 * Parsing never sets rank, so it stays 0 after parserObject.
		 */
		public int rank = 0;
		
		public static Menu parserObject(JSONObject jsonObject){
			Menu m = new Menu();
			try {
				m.cid = jsonObject.optString("cid");
				// The display name comes from the "channelname" key.
				m.cname = jsonObject.optString("channelname");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return m;
		}
	}
	
	public ArrayList<Menu> menuList = new ArrayList<Menu>();

	@Override
	public boolean parser(String source) {
		try {
			JSONObject jsonObject = new JSONObject(source);
			this.error = jsonObject.optInt("error");
			JSONObject info = jsonObject.optJSONObject("info");
			JSONArray menuArray = info.optJSONArray("content");
			for (int i = 0; i < menuArray.length(); i++) {
				JSONObject object = menuArray.getJSONObject(i);
				Menu menu = Menu.parserObject(object);
				menuList.add(menu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
}
