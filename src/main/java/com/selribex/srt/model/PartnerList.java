/*
 * Parses a paged partner list: record count, page total and current page, then one Partner per
 * element of "data".
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartnerList {
	private List<Partner> listPartner = new ArrayList<Partner>();
	public int count; // 记录数
	public int allpage; // 总页数
	public int curr; // 当前页码

    // 构造函数，解析列表数据
	public PartnerList(String content) {
		try {
			JSONObject json = new JSONObject(content);
			this.count = json.getInt("count");
			// allpage comes from the key "page", not "allpage".
			this.allpage = json.getInt("page");
			this.curr = json.getInt("curr");

			JSONArray jarry = json.getJSONArray("data");
			for (int i = 0; i < jarry.length(); i++) {
				String jinfo = jarry.getString(i);
				Partner info = new Partner(jinfo);
				listPartner.add(info);
			}
		} catch (Exception ex) {
			// A failure in count, page or curr stops before the loop and leaves the list empty; a
			// failure mid-loop keeps the items already added.
			ex.toString();
		}
	}

    public List<Partner> getPartner() {
        return listPartner;
    }

    public void setPartner(List<Partner> listPartner) {
        this.listPartner = listPartner;
    }
}
