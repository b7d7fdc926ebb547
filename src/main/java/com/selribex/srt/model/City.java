/*
 * Holds one city record: id, name, province name and id, and a status id. It is built with setters
 * or parsed from a JSON object by the constructor that CityList calls for each data element.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class City {
	
	private long city_id;
	private String city_cn;
	private String province_cn;
	private long province_id;
	private long utilstatus_id;
	
	
	public City() {
	}
	
	public long getCity_id() {
		return city_id;
	}
	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}
	public String getCity_cn() {
		return city_cn;
	}
	public void setCity_cn(String city_cn) {
		this.city_cn = city_cn;
	}
	public String getProvince() {
		return province_cn;
	}
	public long getProvince_id() {
		return province_id;
	}
	public void setProvince_id(long province_id) {
		this.province_id = province_id;
	}
	public long getUtilstatus_id() {
		return utilstatus_id;
	}
	public void setUtilstatus_id(long utilstatus_id) {
		this.utilstatus_id = utilstatus_id;
	}
	
	/**
	 * The province name is read from the nested province object, but province_id comes from the
	 * top level. A missing key stops parsing there and leaves the later fields at 0 or null.
	 */
	public City(String content){
		try {
			JSONObject json = new JSONObject(content);
			city_id = json.getLong("city_id");
			city_cn = json.getString("city_cn");
			JSONObject json_province = json.getJSONObject("province");
			province_cn = json_province.getString("province_cn");
			province_id = json.getLong("province_id");
			utilstatus_id = json.getLong("utilstatus_id");
		} catch (Exception ex) {
			ex.toString();
		}			
	};
	
	
}
