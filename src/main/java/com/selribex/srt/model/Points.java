/*
 * Holds a named map point with numeric coordinates, parsed from JSON text by the second
 * constructor.
 */
package com.selribex.srt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Points {
	private String pointmap_cn;
	private double point_lon;
	private double point_lat;

	public String getPointmap_cn() {
		return pointmap_cn;
	}

	public void setPointmap_cn(String pointmap_cn) {
		this.pointmap_cn = pointmap_cn;
	}

	public double getPoint_lon() {
		return point_lon;
	}

	public void setPoint_lon(double point_lon) {
		this.point_lon = point_lon;
	}

	public double getPoint_lat() {
		return point_lat;
	}

	public void setPoint_lat(double point_lat) {
		this.point_lat = point_lat;
	}

	public Points() {
	}

	public Points(String result) {
		try {
			JSONObject mJsonObject = new JSONObject(result);
			this.pointmap_cn = mJsonObject.getString("pointmap_cn"); //点名称
			// getDouble accepts JSON numbers and numeric strings, so "116.4" and 116.4 both give
			// 116.4.
			this.point_lon = mJsonObject.getDouble("point_lon"); //经度点
			this.point_lat = mJsonObject.getDouble("point_lat"); //纬度点
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
