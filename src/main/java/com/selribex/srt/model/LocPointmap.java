/*
 * Parses one map point (name, id, flag and coordinate strings) from JSON object text, and replaces
 * an empty longitude or latitude with "0".
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class LocPointmap {
	private String pointmap_cn;
	private long pointmap_id;
	private String pointmap_flag;
	private String point_lon;
	private String point_lat;
	
	public LocPointmap(String content) {
		// A missing key throws before any "0" fallback is applied, so every field after it stays
		// null (the id 0).
		try {
			JSONObject json=new JSONObject(content);
			pointmap_cn=json.getString("pointmap_cn");
			pointmap_id=json.getLong("pointmap_id");
			pointmap_flag=json.getString("pointmap_flag");
			point_lon=json.getString("point_lon");
			// For example, "point_lon":"" is stored as "0", while "12.5" is kept unchanged.
			if(point_lon==null || point_lon.equals(""))
				point_lon="0";
			point_lat=json.getString("point_lat");
			if(point_lat==null || point_lat.equals(""))
				point_lat="0";
		} catch (Exception e) {
			// The exception text is discarded, so a failed parse shows up only as null fields or a
			// zero id.
			e.toString();
		}
	}
	
	public String getPointmap_cn() {
		return pointmap_cn;
	}
	public long getPointmap_id() {
		return pointmap_id;
	}
	public void setPointmap_cn(String pointmap_cn) {
		this.pointmap_cn = pointmap_cn;
	}
	public String getPointmap_flag() {
		return pointmap_flag;
	}
	public void setPointmap_flag(String pointmap_flag) {
		this.pointmap_flag = pointmap_flag;
	}
	public String getPoint_lon() {
		return point_lon;
	}
	public void setPoint_lon(String point_lon) {
		this.point_lon = point_lon;
	}
	public String getPoint_lat() {
		return point_lat;
	}
	public void setPoint_lat(String point_lat) {
		this.point_lat = point_lat;
	}
}
