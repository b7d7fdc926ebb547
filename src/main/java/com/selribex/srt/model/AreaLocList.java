/*
 * Keeps one shared, lazily created list of AreaLoc entries. AreaLocUpdata fills it from a paged
 * JSON response holding count, page, curr and a data array.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaLocList {
	
	private List<AreaLoc> listArea = new ArrayList<AreaLoc>();
	public int count;
	public int allpage;
	public int curr;
	
	private static AreaLocList instance = null;   
	  
    public static AreaLocList getInstance() {   
    	if (instance == null) {   
    		instance = new AreaLocList();   
        }   
        return instance;   
    }   
	
	 public List<AreaLoc> getArea()
	 {
	    return listArea;
	 }
	 
	/**
	 * Appends to the existing list without clearing it, so loading page 1 and then page 2 leaves
	 * both pages' entries in the list. Count, allpage and curr reflect only the latest response.
	 */
	public void AreaLocUpdata(String content)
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
					AreaLoc info = new AreaLoc(jinfo);
					listArea.add(info);
				}
			} catch (Exception ex) {
				ex.toString();
			}
			

		}
}
