/*
 * Parses a paged city response: count, page (stored in allpage) and curr, then each element of the
 * data array becomes a City appended in order. On a parse failure, the entries already added are
 * kept.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityList {
	
	private List<City> listCity = new ArrayList<City>();
	public int count;
	public int allpage;
	public int curr;
	public CityList(String content)
	{
		try {
			JSONObject json = new JSONObject(content);
			count = json.getInt("count");
			allpage = json.getInt("page");
			curr= json.getInt("curr");
			JSONArray jarry = json.getJSONArray("data");
			for(int i=0 ;i<jarry.length();i++)
			{
				String jinfo = jarry.getString(i);
				City info = new City(jinfo);
				listCity.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
		

	}
	 public List<City> getCity()
	 {
	    return listCity;
	 }
	 
	 public void setCity(List<City> listCity){
		 this.listCity = listCity;
	 }
}
