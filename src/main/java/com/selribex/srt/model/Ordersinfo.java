/*
 * Holds one order-info record and builds it from JSON object text. The parsing constructor copies
 * most keys from the top level, but takes the three title strings from nested objects under
 * "orders", "ordersinfost" and "customer", while their ids come from top-level keys.
 * OrdersinfoList creates one per element of its "data" array. A missing or mistyped key does not
 * escape the constructor: it is logged, and the object keeps whatever fields were set before it.
 */
package com.selribex.srt.model;

import android.util.Log;

import org.json.JSONObject;

public class Ordersinfo {
	private int ordersinfo_id; 
	private String ordersinfo_cn; //类别标题
	private String qrcode; //二维码
	private String orders_cn; //订单标题
	private long orders_id; //订单ID
	private String ordersinfo_udate; //订单时间
	private String ordersinfost_cn; //订单状态
	private int ordersinfost_id; //订单状态id
	private String customer_cn; //顾客标题
	private long customer_id; //顾客ID
	public int getOrdersinfo_id() {
		return ordersinfo_id;
	}
	public void setOrdersinfo_id(int ordersinfo_id) {
		this.ordersinfo_id = ordersinfo_id;
	}
	public String getOrdersinfo_cn() {
		return ordersinfo_cn;
	}
	public void setOrdersinfo_cn(String ordersinfo_cn) {
		this.ordersinfo_cn = ordersinfo_cn;
	}
	public String getOrders_cn() {
		return orders_cn;
	}
	public void setOrders_cn(String orders_cn) {
		this.orders_cn = orders_cn;
	}
	public long getOrders_id() {
		return orders_id;
	}
	public void setOrders_id(long orders_id) {
		this.orders_id = orders_id;
	}
	public String getOrdersinfo_udate() {
		return ordersinfo_udate;
	}
	public void setOrdersinfo_udate(String ordersinfo_udate) {
		this.ordersinfo_udate = ordersinfo_udate;
	}
	public String getOrdersinfost_cn() {
		return ordersinfost_cn;
	}
	public void setOrdersinfost_cn(String ordersinfost_cn) {
		this.ordersinfost_cn = ordersinfost_cn;
	}
	public int getOrdersinfost_id() {
		return ordersinfost_id;
	}
	public void setOrdersinfost_id(int ordersinfost_id) {
		this.ordersinfost_id = ordersinfost_id;
	}
	public String getCustomer_cn() {
		return customer_cn;
	}
	public void setCustomer_cn(String customer_cn) {
		this.customer_cn = customer_cn;
	}
	public long getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}


	public Ordersinfo() {
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	/**
	 * Keys are read in the order written, so the first failing key stops the rest: if "qrcode" is
	 * absent, ordersinfo_id and ordersinfo_cn are set while every later field stays null or 0.
	 */
	public Ordersinfo(String content) {
		try {
			JSONObject json = new JSONObject(content);
			this.ordersinfo_id = json.getInt("ordersinfo_id");
			this.ordersinfo_cn = json.getString("ordersinfo_cn"); 
			this.qrcode = json.getString("qrcode"); 
			// The title comes from the nested object "orders", e.g. {"orders":{"orders_cn":"A"}}
			// yields "A"; a flat "orders_cn" key is not read.
			this.orders_cn = json.getJSONObject("orders").getString("orders_cn");
			this.orders_id = json.getLong("orders_id"); 
			this.ordersinfo_udate = json.getString("ordersinfo_udate"); 
			this.ordersinfost_cn = json.getJSONObject("ordersinfost").getString("ordersinfost_cn");
			this.ordersinfost_id = json.getInt("ordersinfost_id"); 
			this.customer_cn = json.getJSONObject("customer").getString("customer_cn");
			this.customer_id = json.getLong("customer_id"); 

		} catch (Exception e) {
			// Logged with an empty tag; the half-filled object is still handed back to the caller.
			Log.e("", e.toString());
		}
	}
}
