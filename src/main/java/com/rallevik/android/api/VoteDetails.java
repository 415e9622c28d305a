/*
 * Parses vote details: header fields from info, then each element of its required items array,
 * turned into an Item by Item.parserObject and appended to items. A missing info or items makes
 * parser return false. Items already added remain, since the list is never cleared.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDetails extends BaseBean {
	
	public String voteid;
	public String votename;
	public String bgimage;
	public String itemimage;
	public String validperiod;
	public int isvalid;
	public int picwidth;
	public int picheight;
	public int voted;
	public ArrayList<Item> items = new ArrayList<Item>();

	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			error = jsonObject.optInt("error");
			
			JSONObject info = jsonObject.optJSONObject("info");
			voteid = info.optString("voteid");
			votename = info.optString("votename");
			bgimage = info.optString("bgimage");
			itemimage = info.optString("itemimage");
			validperiod = info.optString("validperiod");
			isvalid = info.optInt("isvalid");
			picwidth = info.optInt("picwidth");
			picheight = info.optInt("picheight");
			voted = info.optInt("voted");
			// getJSONArray throws when items is absent or not an array, unlike the lenient reads
			// above.
			JSONArray array = info.getJSONArray("items");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				Item item = Item.parserObject(array.getJSONObject(i));
				items.add(item);
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * One vote option; its fields use lenient reads, so a missing key gives an empty string or
	 * zero rather than an exception.
	 */
	public static class Item{
		public String itemid;
		public String voteid;
		public String title;
		public String picture;
		public String description;
		public int votes;
		public int rank;
		public int displayorder;
		public String content;
		public String link;
		public String percentage;
		public String type;
		
		public static Item parserObject(JSONObject jsonObject) {
			Item item = new Item();
			try {
				item.itemid = jsonObject.optString("itemid");
				item.voteid = jsonObject.optString("voteid");
				item.title = jsonObject.optString("title");
				item.picture = jsonObject.optString("picture");
				item.description = jsonObject.optString("description");
				item.votes = jsonObject.optInt("votes");
				item.rank = jsonObject.optInt("rank");
				item.displayorder = jsonObject.optInt("displayorder");
				// content comes from linktitle and link from links; type is never read here and
				// stays null.
				item.content = jsonObject.optString("linktitle");
				item.link = jsonObject.optString("links");
				item.percentage = jsonObject.optString("percentage");
			} catch (Exception e) {
			}

			return item;
		}
	}

}
