/*
 * Parses one page of orders: "count", "page" (kept in allpage) and "curr", then each element of
 * "data" as an Orders built from its text.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersList {
	private List<Orders> listOrders;
	public int count;
	public int allpage;
	public int curr;

	public List<Orders> getOrders() {
		return listOrders;
	}

	public void setOrders(List<Orders> listOrders) {
		this.listOrders = listOrders;
	}

	/**
	 * Starts with an empty list, so getOrders returns a list, not null, for an instance built here
	 * unless setOrders replaces it.
	 */
	public OrdersList() {
		listOrders = new ArrayList<Orders>();
	}

	public OrdersList(String content) {
		listOrders = new ArrayList<Orders>();
		try {
			JSONObject json = new JSONObject(content);
			count = json.getInt("count");
			allpage = json.getInt("page");
			curr = json.getInt("curr");
			JSONArray jarry = json.getJSONArray("data");
			for (int i = 0; i < jarry.length(); i++) {

				String jinfo = jarry.getString(i);
				Orders info = new Orders(jinfo);
				listOrders.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}
}
