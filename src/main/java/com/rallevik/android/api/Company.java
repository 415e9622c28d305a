/*
 * Parses a company list. When "responseCode" is 200, each element of "responseData" becomes a new
 * Company appended to datas. The outer instance only serves as a container, and only the items in
 * datas carry company fields. Any other code leaves datas empty and still returns true, while
 * exceptions return false. The error field is not set here.
 */
package com.rallevik.android.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Company extends BaseBean {
	
	public ArrayList<Company> datas = new ArrayList<Company>();
	public int companyId;
	public String companyName;
	public String companyShortname;
	public int display;
	public int isFocus;
	
	@Override
	public boolean parser(String source) {
		boolean ret = true;
		
		try {
			JSONObject jsonObject = new JSONObject(source);
			if (jsonObject.optInt("responseCode") == 200) {
				JSONArray array = jsonObject.optJSONArray("responseData");
				int size = array.length();
				for (int i = 0; i < size; i++) {
					Company c = new Company();
					// Each field looks up optJSONObject(i) again. A non-object element gives null,
					// and the resulting exception ends the loop with ret false.
					c.companyId = array.optJSONObject(i).optInt("companyId");
					c.companyName = array.optJSONObject(i).optString("companyName");
					c.companyShortname = array.optJSONObject(i).optString("companyShortname");
					c.display = array.optJSONObject(i).optInt("display");
					c.isFocus = array.optJSONObject(i).optInt("isFocus");
					datas.add(c);
				}
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
}
