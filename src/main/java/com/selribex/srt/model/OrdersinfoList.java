/*
 * Parses a response whose "Code" is nonzero and whose "Msg" text is itself JSON, keeping its goods
 * fields and one Ordersinfo per "data" element.
 */
package com.selribex.srt.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersinfoList {
	private List<Ordersinfo> listOrdersinfo = new ArrayList<Ordersinfo>();
	public String goods_id; //商品ID
	public String goods_cn; //商品名称
	public String goods_price; //商品单价
	public String goods_url; //缩略图
	public String goods_address; //检修地点
	public String goods_time; //检修时间
	
    // 构造函数，解析列表数据
	public OrdersinfoList(String content) {
		try {
			JSONObject jroot = new JSONObject(content);
			// A Code of 0 skips everything, leaving all goods fields null and the list empty.
			if(jroot.getInt("Code")!=0) {
				// Msg is read as a string and then parsed a second time into an object.
				JSONObject json = new JSONObject(jroot.getString("Msg"));
				this.goods_id = json.getString("goods_id");
				this.goods_cn = json.getString("goods_cn");
				this.goods_price = json.getString("goods_price");
				this.goods_url = json.getString("goods_url");
				this.goods_address = json.getString("goods_address");
				this.goods_time = json.getString("goods_time");
				JSONArray jarry = json.getJSONArray("data");
				for (int i = 0; i < jarry.length(); i++) {
					String jinfo = jarry.getString(i);
					// Each element is handed over as text; an element that fails inside Ordersinfo
					// is still added, with default fields.
					Ordersinfo info = new Ordersinfo(jinfo);
					listOrdersinfo.add(info);
				}
			}
		} catch (Exception e) {
			Log.e("", e.toString());
		}
	}

    public List<Ordersinfo> getOrdersinfo() {
        return listOrdersinfo;
    }

    public void setOrdersinfo(List<Ordersinfo> listOrdersinfo) {
        this.listOrdersinfo = listOrdersinfo;
    }
}
