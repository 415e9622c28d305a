/*
 * Parses one document from a response with code 200 into its text fields. Any other code leaves
 * every field null and still returns true.
 */
package com.rallevik.android.api;

import org.json.JSONObject;

public class YuQing extends BaseBean {
	
	public String documentId;
	public String irUrltitle;
	public String irUrltime;
	public String irContent;
	public String irSitename;
	public String irChannel;
	public String irUrlname;
	public String author;

	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.optInt("responseCode") == 200){
				JSONObject data = jsonObject.optJSONObject("responseData");
				documentId = data.optString("documentId");
				irUrltitle = data.optString("irUrltitle");
				irUrltime = data.optString("irUrltime");
				irContent = data.optString("irContent");
				irSitename = data.optString("irSitename");
				irChannel = data.optString("irChannel");
				irUrlname = data.optString("irUrlname");
				author = data.optString("author");
				// For this site the title gets the author prefix and, past 20 characters, is cut
				// to its first 20 plus "...". There is no empty-author check and no
				// fifty-character cut, so an empty author gives ":" plus the title.
				if("新浪微博".equals(irSitename)){
					if(irUrltitle.length() > 20){
						irUrltitle = author+":"+irUrltitle.substring(0, 20) + "...";
					}else{
						irUrltitle = author+":"+irUrltitle;
					}
				}
			}
			
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	

}
