/*
 * Holds one goods record: its ids, name, index, status, price, url, type, address and several text
 * fields. It is set through setters or parsed from one JSON object by the constructor that
 * GoodsList calls for each data element. A parse failure is written to the Android log through
 * Log.e.
 */
package com.selribex.srt.model;

import android.util.Log;

import org.json.JSONObject;

public class Goods {
	
	private long goods_id;
	private String goods_cn;
	private long goods_index;
	
	/**
	 * Status is an int read with getInt, while the other ids are longs.
	 */
	private int goodstatus_id;
	/**
	 * Price is a double, so decimal amounts are binary approximations; for example, 0.1 is not
	 * stored exactly.
	 */
	private double goods_price;
	private String goods_url;
	private long goodstype_id;
	private String goods_address;
	private String goods_flag;
	private String goods_time;	
	private String goods_his;
	private long line_id;
	private long goods_preview;
	private String goods_cdate;
	
	public Goods() {
	}
	
	public long getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(long goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_cn() {
		return goods_cn;
	}
	public void setGoods_cn(String goods_cn) {
		this.goods_cn = goods_cn;
	}

	public long getGoods_index() {
		return goods_index;
	}
	public void setGoods_index(long goods_index) {
		this.goods_index = goods_index;
	}
	public int getGoodstatus_id() {
		return goodstatus_id;
	}
	public void setGoodstatus_id(int goodstatus_id) {
		this.goodstatus_id = goodstatus_id;
	}
	public double getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}
	public String getGoods_url() {
		return goods_url;
	}
	public void setGoods_url(String goods_url) {
		this.goods_url = goods_url;
	}
	public String getGoods_flag() {
		return goods_flag;
	}
	public void setGoods_flag(String goods_flag) {
		this.goods_flag = goods_flag;
	}
	public String getGoods_time() {
		return goods_time;
	}
	public void setGoods_time(String goods_time) {
		this.goods_time = goods_time;
	}
	public String getGoods_address() {
		return goods_address;
	}
	public void setGoods_address(String goods_address) {
		this.goods_address = goods_address;
	}
	public String getGoods_his() {
		return goods_his;
	}
	public void setGoods_his(String goods_his) {
		this.goods_his = goods_his;
	}
	public long getLine_id() {
		return line_id;
	}
	public void setLine_id(long line_id) {
		this.line_id = line_id;
	}
	public long getGoods_preview() {
		return goods_preview;
	}
	public void setGoods_preview(long goods_preview) {
		this.goods_preview = goods_preview;
	}
	public String getGoods_cdate() {
		return goods_cdate;
	}
	public void setGoods_cdate(String goods_cdate) {
		this.goods_cdate = goods_cdate;
	}
	
	public long getGoodstype_id() {
		return goodstype_id;
	}

	public void setGoodstype_id(long goodstype_id) {
		this.goodstype_id = goodstype_id;
	}
	/**
	 * Keys are read in field order. The first missing or mistyped key logs the exception under the
	 * tag "Exception" and leaves that field and every later one at 0, 0.0 or null. The partly
	 * filled object is still returned to the caller.
	 */
	public Goods(String content){
		try {
			JSONObject json = new JSONObject(content);
			goods_id = json.getLong("goods_id");
			goods_cn = json.getString("goods_cn");
			goods_index = json.getLong("goods_index");
			goodstatus_id = json.getInt("goodstatus_id");
			goods_price = json.getDouble("goods_price");
			goods_url = json.getString("goods_url");
			goodstype_id = json.getLong("goodstype_id");
			goods_address = json.getString("goods_address");
			goods_flag = json.getString("goods_flag");
			goods_time = json.getString("goods_time");
			goods_his = json.getString("goods_his");
			line_id = json.getLong("line_id");
			goods_preview = json.getLong("goods_preview");
			goods_cdate = json.getString("goods_cdate");
			
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
		
	}
	
}
