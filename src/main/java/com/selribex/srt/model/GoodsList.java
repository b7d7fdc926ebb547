/*
 * Parses a paged goods response: count, page (kept in allpage) and curr, then each data element
 * becomes a Goods appended in order. A Goods that fails to parse is still added, partly filled. If
 * this wrapper fails partway, the entries already added are kept.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsList {
	
	private List<Goods> listGoods = new ArrayList<Goods>();
	public int count;
	public int allpage;
	public int curr;
	public GoodsList(String content)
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
				Goods info = new Goods(jinfo);
				listGoods.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
		

	}
	 public List<Goods> getGoods()
	 {
	    return listGoods;
	 }
	 
	 public void setGoods(List<Goods> listGoods){
		 this.listGoods = listGoods;
	 }
}
