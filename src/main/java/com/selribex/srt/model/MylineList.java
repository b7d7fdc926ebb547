/*
 * Parses one page of line records: "count", "page" (stored in allpage) and "curr", then each
 * element of "data" as a Myline built from its text. Any failure keeps the counters read so far
 * and the records already added.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MylineList {

	private List<Myline> listMyline ;
	public int count;
	public int allpage;
	public int curr;
	public List<Myline> getMyline() {
		return listMyline;
	}
	public void setMyline(List<Myline> listMyline) {
		this.listMyline = listMyline;
	}
	public MylineList(String content) {
		listMyline = new ArrayList<Myline>();
		try {
			JSONObject json = new JSONObject(content);
			count = json.getInt("count");
			allpage=json.getInt("page");
			curr=json.getInt("curr");

			JSONArray jarry = json.getJSONArray("data");
			for (int i = 0; i < jarry.length(); i++) {

				String jinfo = jarry.getString(i);
				Myline info = new Myline(jinfo);
				listMyline.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}
}
