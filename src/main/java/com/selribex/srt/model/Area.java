/*
 * Holds one area record: its id, name and type, the names and ids of its province, city and
 * county, a url, a code, a creation date string and a user id. It is filled either through setters
 * or by the string constructor, which parses one JSON object and which AreaList calls for each
 * element of its data array.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class Area {
	
	private long area_id;
	private String area_cn;
	private long area_type;
	private String province_cn;
	private long province_id;
	private String city_cn;
	private long city_id;
	private String county_cn;
	private long county_id;
	private String area_url;
	private String area_vcode;
	private String area_cdate;
	private long sysuser_id;
	
	public long getArea_id() {
		return area_id;
	}
	public void setArea_id(long area_id) {
		this.area_id = area_id;
	}
	public String getArea_cn() {
		return area_cn;
	}
	public void setArea_cn(String area_cn) {
		this.area_cn = area_cn;
	}
	public long getArea_type() {
		return area_type;
	}
	public void setArea_type(long area_type) {
		this.area_type = area_type;
	}
	/**
	 * Returns the province name. The province, city and county names have no setters, so only the
	 * JSON constructor sets them.
	 */
	public String getProvince() {
		return province_cn;
	}
	public long getProvince_id() {
		return province_id;
	}
	public void setProvince_id(long province_id) {
		this.province_id = province_id;
	}
	public String getCity() {
		return city_cn;
	}
	public long getCity_id() {
		return city_id;
	}
	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}
	public String getCounty() {
		return county_cn;
	}
	public long getCounty_id() {
		return county_id;
	}
	public void setCounty_id(long county_id) {
		this.county_id = county_id;
	}
	public String getArea_url() {
		return area_url;
	}
	public void setArea_url(String area_url) {
		this.area_url = area_url;
	}
	public String getArea_vcode() {
		return area_vcode;
	}
	public void setArea_vcode(String area_vcode) {
		this.area_vcode = area_vcode;
	}
	public String getArea_cdate() {
		return area_cdate;
	}
	public void setArea_cdate(String area_cdate) {
		this.area_cdate = area_cdate;
	}
	public long getSysuser_id() {
		return sysuser_id;
	}
	public void setSysuser_id(long sysuser_id) {
		this.sysuser_id = sysuser_id;
	}
	
	public Area() {}
	
	/**
	 * Each name comes from a nested object (province.province_cn, city.city_cn, county.county_cn),
	 * but each matching id is read from the top level. Keys are read in order, so a missing key or
	 * wrong type ends parsing there. Fields read before it keep their values, the rest stay 0 or
	 * null, and no error reaches the caller.
	 */
	public Area(String content)
		{
			try {
				JSONObject json = new JSONObject(content);
				area_id = json.getLong("area_id");
				area_cn = json.getString("area_cn");
				area_type = json.getLong("area_type");
				JSONObject json_province = json.getJSONObject("province");
				province_cn = json_province.getString("province_cn");
				province_id = json.getLong("province_id");
				JSONObject json_city = json.getJSONObject("city");
				city_cn = json_city.getString("city_cn");
				city_id = json.getLong("city_id");
				JSONObject json_county = json.getJSONObject("county");
				county_cn = json_county.getString("county_cn");
				county_id = json.getLong("county_id");
				area_url = json.getString("area_url");
				area_vcode = json.getString("area_vcode");
				area_cdate = json.getString("area_cdate");
				sysuser_id = json.getLong("sysuser_id");
			} catch (Exception ex) {
				ex.toString();
			}			
		}
}
