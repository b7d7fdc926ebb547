/*
 * Parses one page of area results: a JSON object with count, page (stored in allpage) and curr,
 * then a data array whose elements each become an Area, appended in order. If parsing stops
 * partway, the entries already added stay in the list.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaList {
	
	private List<Area> listArea = new ArrayList<Area>();
	public int count;
	public int allpage;
	public int curr;
	public AreaList(String content)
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
				Area info = new Area(jinfo);
				listArea.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
		

	}
	 public List<Area> getArea()
	 {
	    return listArea;
	 }
	 
	 public void setArea(List<Area> listArea){
		 this.listArea = listArea;
	 }
}
