/*
 * Parses city responses, handling responseData by its JSON type when the code is 200. The same
 * class serves as both the result holder and each city in its list.
 */
package com.rallevik.android.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuanbaoCity extends BaseBean implements Serializable  {

	public ArrayList<ZhuanbaoCity> datas = new ArrayList<ZhuanbaoCity>();
	public String state;
	public int cityId;
	public String cityName;
	public int focusStatus;
	public String tips;
	public int remainDays;
	public String responseData;
	
	@Override
	public boolean parser(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			state = jsonObject.optString("state");
			// state is read before the code check, so it is set for any well-formed response.
			if(jsonObject.optInt("responseCode") == 200){
				// responseData may be a city list, a single city or a plain message
				if(jsonObject.opt("responseData") instanceof JSONArray){
					// Each element becomes a new ZhuanbaoCity holding only id, name and focus
					// status. A null element makes optJSONObject return null, so the loop throws
					// and parser returns false.
					JSONArray array = jsonObject.optJSONArray("responseData");
					int length = array.length();
					for(int i = 0; i < length; i++){
						ZhuanbaoCity city = new ZhuanbaoCity();
						city.cityId = array.optJSONObject(i).optInt("cityId");
						city.cityName = array.optJSONObject(i).optString("cityName");
						city.focusStatus = array.optJSONObject(i).optInt("focusStatus");
						datas.add(city);
					}
				}else if(jsonObject.opt("responseData") instanceof JSONObject){
					// A single object fills this instance's own fields, including tips and
					// remainDays, which list entries never get.
					JSONObject jsonObject2 = jsonObject.optJSONObject("responseData");
					cityId = jsonObject2.optInt("cityId");
					cityName = jsonObject2.optString("cityName");
					focusStatus = jsonObject2.optInt("focusStatus");
					tips = jsonObject2.optString("tips");
					remainDays = jsonObject2.optInt("remainDays");
				}else if(jsonObject.opt("responseData") instanceof String){
					responseData = jsonObject.optString("responseData");
				}
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}	

	

}
