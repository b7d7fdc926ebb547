/*
 * Parses a line's map data: the map string, an int map-on flag, the four corner coordinates as
 * doubles, and a "pointmap" array whose elements each become a Points object. Only JSONException
 * is caught. When one occurs, the values read so far and any points already added are kept, and
 * the stack trace is printed.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//取出mapandpoint及所有的坐标点实体类

public class MapAndPoint {
	private String line_map;
	/**
	 * The list is created at declaration, so getmPoints returns an empty list rather than null
	 * after the no-arg constructor or when "pointmap" is missing, unless setmPoints has replaced
	 * it.
	 */
	private List<Points> mPointList = new ArrayList<Points>();
	private double line_toplon;
	private double line_toplat;
	private double line_botlon;
	private double line_botlat;
	private int line_mapon;

	public int getLine_mapon() {
		return line_mapon;
	}

	public void setLine_mapon(int line_mapon) {
		this.line_mapon = line_mapon;
	}

	public MapAndPoint() {
	}

	public MapAndPoint(String result) {

		try {
			JSONObject mJsonObject = new JSONObject(result);
			line_map = mJsonObject.getString("line_map");
			line_mapon = mJsonObject.getInt("line_mapon");
			line_toplon = mJsonObject.getDouble("line_toplon");
			line_toplat = mJsonObject.getDouble("line_toplat");
			line_botlon = mJsonObject.getDouble("line_botlon");
			line_botlat = mJsonObject.getDouble("line_botlat");
			JSONArray mJsonArray = mJsonObject.getJSONArray("pointmap");
			// Points are added in array order, and each element is passed to the Points
			// constructor as text.
			for (int i = 0; i < mJsonArray.length(); i++) {
				String info = mJsonArray.getString(i);
				Points mPoints = new Points(info);
				mPointList.add(mPoints);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<Points> getmPoints() {
		return mPointList;
	}

	public void setmPoints(List<Points> mPoints) {
		this.mPointList = mPoints;
	}

	public String getLine_map() {
		return line_map;
	}

	public void setLine_map(String line_map) {
		this.line_map = line_map;
	}

	public double getLine_toplon() {
		return line_toplon;
	}

	public void setLine_toplon(double line_toplon) {
		this.line_toplon = line_toplon;
	}

	public double getLine_toplat() {
		return line_toplat;
	}

	public void setLine_toplat(double line_toplat) {
		this.line_toplat = line_toplat;
	}

	public double getLine_botlon() {
		return line_botlon;
	}

	public void setLine_botlon(double line_botlon) {
		this.line_botlon = line_botlon;
	}

	public double getLine_botlat() {
		return line_botlat;
	}

	public void setLine_botlat(double line_botlat) {
		this.line_botlat = line_botlat;
	}
}
