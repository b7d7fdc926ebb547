/*
 * Holds one order record parsed from JSON object text: order id and number, customer and goods
 * details, creation date, quantity, two amounts as doubles, and status and payment labels with
 * their ids. It is Serializable with a fixed serialVersionUID. OrdersList builds one instance per
 * element of its "data" array, and the no-arg constructor with the setters fills one by hand.
 */
package com.selribex.srt.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Orders implements Serializable {

	private static final long serialVersionUID = -8570429574168807645L;
	private long orders_id;
	private String orders_cn;
	private String customer_cn;
	private long customer_id;
	private String goods_cn;
	private String goods_url;
	private long goods_id;
	private String orders_cdate;
	private int orders_quantity;
	private double orders_am;
	private double orders_account;
	private String ordersst_cn;
	private long ordersst_id;
	private String orderspay_cn;
	private long orderspay_id;

	public Orders() {}

	public long getOrders_id() {
		return orders_id;
	}

	public void setOrders_id(long orders_id) {
		this.orders_id = orders_id;
	}

	public String getOrders_cn() {
		return orders_cn;
	}

	public void setOrders_cn(String orders_cn) {
		this.orders_cn = orders_cn;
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

	public String getGoods_cn() {
		return goods_cn;
	}

	public void setGoods_cn(String goods_cn) {
		this.goods_cn = goods_cn;
	}

	public long getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_url() {
		return goods_url;
	}

	public void setGoods_url(String goods_url) {
		this.goods_url = goods_url;
	}

	public String getOrders_cdate() {
		return orders_cdate;
	}

	public void setOrders_cdate(String orders_cdate) {
		this.orders_cdate = orders_cdate;
	}

	public int getOrders_quantity() {
		return orders_quantity;
	}

	public void setOrders_quantity(int orders_quantity) {
		this.orders_quantity = orders_quantity;
	}

	public double getOrders_am() {
		return orders_am;
	}

	public void setOrders_am(double orders_am) {
		this.orders_am = orders_am;
	}

	public double getOrders_account() {
		return orders_account;
	}

	public void setOrders_account(double orders_account) {
		this.orders_account = orders_account;
	}

	public String getOrdersst_cn() {
		return ordersst_cn;
	}

	public void setOrdersst_cn(String ordersst_cn) {
		this.ordersst_cn = ordersst_cn;
	}

	public long getOrdersst_id() {
		return ordersst_id;
	}

	public void setOrdersst_id(long ordersst_id) {
		this.ordersst_id = ordersst_id;
	}

	public String getOrderspay_cn() {
		return orderspay_cn;
	}

	public void setOrderspay_cn(String orderspay_cn) {
		this.orderspay_cn = orderspay_cn;
	}

	public long getOrderspay_id() {
		return orderspay_id;
	}

	public void setOrderspay_id(long orderspay_id) {
		this.orderspay_id = orderspay_id;
	}

	/**
	 * Reads keys in order inside one catch of Exception, so the first missing or mistyped key ends
	 * parsing and leaves the later fields at 0 or null. Names come from the nested "customer",
	 * "goods", "ordersst" and "orderspay" objects; ids come from top-level keys.
	 */
	public Orders(String content) {
	
		try {
			JSONObject json = new JSONObject(content);
			orders_id = json.getLong("orders_id");
			orders_cn = json.getString("orders_cn");
			customer_cn = json.getJSONObject("customer").getString("customer_cn");
			customer_id = json.getLong("customer_id");
			// The "goods" object is fetched once and reused for both its name and its url. If it
			// is absent, orders_id, orders_cn and both customer fields are set, but goods_cn
			// through orderspay_id stay at their defaults.
			JSONObject jsonGoods=json.getJSONObject("goods");
			goods_cn = jsonGoods.getString("goods_cn");
			goods_url = jsonGoods.getString("goods_url");
			goods_id = json.getLong("goods_id");
			orders_cdate = json.getString("orders_cdate");			
			orders_quantity = json.getInt("orders_quantity");
			orders_am = json.getDouble("orders_am");
			orders_account = json.getDouble("orders_account");
			ordersst_cn = json.getJSONObject("ordersst").getString("ordersst_cn");
			ordersst_id = json.getLong("ordersst_id");
			orderspay_cn = json.getJSONObject("orderspay").getString("orderspay_cn");
			orderspay_id = json.getLong("orderspay_id");
		} catch (Exception ex) {
			// The exception text is discarded, so a partly filled order cannot be told apart from
			// a complete one.
			ex.toString();
		}
	}
}
