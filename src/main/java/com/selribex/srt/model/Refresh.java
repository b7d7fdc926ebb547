/*
 * Holds one line-progress row parsed from JSON text: status and line ids, a point's name, MAC and
 * pop text, its signal value, two time values, the line type, print text and order. The only
 * constructor parses JSON, so every instance starts from a JSON string, and the setters change
 * fields afterwards.
 */
package com.selribex.srt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Refresh {
	private int mylinest_id;
	private int myline_id;
	private String pointmap_cn;
	private String pointmap_mac;
	private String pointmap_pop;
	private int pointmap_rssi;
	private int line_time;
	private int line_utime;
	private int linetype_id;
	private String myline_print;
	private int line_order;
	
	

	public Refresh(String result) {
		try {
			JSONObject json = new JSONObject(result);
			this.mylinest_id = json.getInt("mylinest_id");
			this.myline_id = json.getInt("myline_id");
			this.pointmap_cn = json.getString("pointmap_cn");
			this.pointmap_mac = json.getString("pointmap_mac");
			this.pointmap_pop = json.getString("pointmap_pop");
			this.pointmap_rssi = json.getInt("pointmap_rssi");
			// A signal value of exactly -60 is stored as -65; any other value, e.g. -59 or -61, is
			// kept. The substitution happens only here, so setPointmap_rssi stores whatever it is
			// given.
			if(pointmap_rssi == -60){
				pointmap_rssi = -65;
			}
			// If any later key is missing, the adjusted rssi and the earlier fields stay set while
			// the rest remain 0 or null.
			this.line_time = json.getInt("line_time");
			this.line_utime = json.getInt("line_utime");
			this.linetype_id = json.getInt("linetype_id");
			this.myline_print = json.getString("myline_print");
			this.line_order = json.getInt("line_order");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMylinest_id() {
		return mylinest_id;
	}

	public void setMylinest_id(int mylinest_id) {
		this.mylinest_id = mylinest_id;
	}

	public String getPointmap_cn() {
		return pointmap_cn;
	}

	public void setPointmap_cn(String pointmap_cn) {
		this.pointmap_cn = pointmap_cn;
	}

	public String getPointmap_mac() {
		return pointmap_mac;
	}

	public void setPointmap_mac(String pointmap_mac) {
		this.pointmap_mac = pointmap_mac;
	}
	

	public String getPointmap_pop() {
		return pointmap_pop;
	}

	public void setPointmap_pop(String pointmap_pop) {
		this.pointmap_pop = pointmap_pop;
	}

	public String getMyline_print() {
		return myline_print;
	}

	public void setMyline_print(String myline_print) {
		this.myline_print = myline_print;
	}

	public int getLine_utime() {
		return line_utime;
	}

	public void setLine_utime(int line_utime) {
		this.line_utime = line_utime;
	}

	public void setPointmap_rssi(int pointmap_rssi) {
		this.pointmap_rssi = pointmap_rssi;
	}

	public void setLine_time(int line_time) {
		this.line_time = line_time;
	}

	public int getLinetype_id() {
		return linetype_id;
	}

	public void setLinetype_id(int linetype_id) {
		this.linetype_id = linetype_id;
	}

	public int getLine_order() {
		return line_order;
	}

	public void setLine_order(int line_order) {
		this.line_order = line_order;
	}

	public int getPointmap_rssi() {
		return pointmap_rssi;
	}

	public int getLine_time() {
		return line_time;
	}

	public int getMyline_id() {
		return myline_id;
	}

	public void setMyline_id(int myline_id) {
		this.myline_id = myline_id;
	}
    

}
