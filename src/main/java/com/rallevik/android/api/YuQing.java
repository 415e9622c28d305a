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
			// On any other responseCode the fields stay null, and parser still returns true.
			if(jsonObject.optInt("responseCode") == 200){
				JSONObject jsonObject2 = jsonObject.optJSONObject("responseData");
				documentId = jsonObject2.optString("documentId");
				irUrltitle = jsonObject2.optString("irUrltitle");
				irUrltime = jsonObject2.optString("irUrltime");
				irContent = jsonObject2.optString("irContent");
				irSitename = jsonObject2.optString("irSitename");
				irChannel = jsonObject2.optString("irChannel");
				irUrlname = jsonObject2.optString("irUrlname");
				author = jsonObject2.optString("author");
				// For this site author is always prefixed, even when it is empty. There is no
				// 50-character cap here. A 25-character title with author "A" becomes "A:" plus 20
				// characters plus "...".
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
