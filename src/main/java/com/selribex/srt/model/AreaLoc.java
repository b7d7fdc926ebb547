/*
 * Holds an area's id, name, longitude and latitude (both kept as strings) and url. The string
 * constructor, which AreaLocList calls for each data element, parses these from one JSON object.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class AreaLoc {
	
	private long area_id;
	private String area_cn;
	private String area_lon;
	private String area_lat;
	private String area_url;
	public String getArea_lon() {
		return area_lon;
	}
	public void setArea_lon(String area_lon) {
		this.area_lon = area_lon;
	}
	public String getArea_lat() {
		return area_lat;
	}
	public void setArea_lat(String area_lat) {
		this.area_lat = area_lat;
	}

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
	/**
	 * The url has no setter, so only the JSON constructor sets it.
	 */
	public String getarea_url() {
		return area_url;
	}

	public AreaLoc() {
	}
	
	/**
	 * A missing or mistyped key stops parsing at that key. The fields after it stay null or 0, and
	 * nothing is reported to the caller.
	 */
	public AreaLoc(String content)
		{
			try {
				JSONObject json = new JSONObject(content);
				area_id = json.getLong("area_id");
				area_cn = json.getString("area_cn");
				area_lon = json.getString("area_lon");
				area_lat = json.getString("area_lat");
				area_url = json.getString("area_url");
			} catch (Exception ex) {
				ex.toString();
			}			
		}


}
