/*
 * Holds one line record parsed from JSON object text: mostly flat ids, flags and strings, plus
 * display names taken from nested objects. The String constructor reads keys in a fixed order
 * inside a single catch, so the first missing or unconvertible key stops parsing. Fields read
 * before that point keep their values, and the rest keep Java defaults (0 or null). LineList
 * builds one instance per element of its "Msg" array. The no-arg constructor and the setters let
 * callers fill an instance by hand.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class Line {
	private long line_id;
	private String line_cn;
	private String linetype_cn;
	private long linetype_id;
	private long line_number;
	/**
	 * onoff_cn and utilstatus_cn have getters but no setters, so within this class only the String
	 * constructor assigns them.
	 */
	private String onoff_cn;
	private long line_pass;
	private long line_qrcode;
	private long line_bind;
	private long line_mapon;
	/**
	 * The map string and the four corner coordinates are kept as raw strings here, while
	 * MapAndPoint reads the same keys as doubles.
	 */
	private String line_map;
	private String line_toplon;
	private String line_toplat;
	private String line_botlon;
	private String line_botlat;
	private String line_page;
	private String utilstatus_cn;
	private long utilstatus_id;
	private String line_cdate;
	private String area_cn;
	private long area_id;
	

	public Line(){}

	public long getLine_id() {
		return line_id;
	}

	public void setLine_id(long line_id) {
		this.line_id = line_id;
	}

	public String getLine_cn() {
		return line_cn;
	}

	public void setLine_cn(String line_cn) {
		this.line_cn = line_cn;
	}

	public String getLinetype() {
		return linetype_cn;
	}

	public void setLinetype(String linetype_cn) {
		this.linetype_cn = linetype_cn;
	}

	public long getLinetype_id() {
		return linetype_id;
	}

	public void setLinetype_id(long linetype_id) {
		this.linetype_id = linetype_id;
	}

	public long getLine_number() {
		return line_number;
	}

	public void setLine_number(long line_number) {
		this.line_number = line_number;
	}

	public long getLine_pass() {
		return line_pass;
	}

	public void setLine_pass(long line_pass) {
		this.line_pass = line_pass;
	}

	public long getLine_qrcode() {
		return line_qrcode;
	}

	public void setLine_qrcode(long line_qrcode) {
		this.line_qrcode = line_qrcode;
	}

	public long getLine_bind() {
		return line_bind;
	}

	public void setLine_bind(long line_bind) {
		this.line_bind = line_bind;
	}

	public String getOnoff() {
		return onoff_cn;
	}

	public long getLine_mapon() {
		return line_mapon;
	}

	public void setLine_mapon(long line_mapon) {
		this.line_mapon = line_mapon;
	}

	public String getLine_map() {
		return line_map;
	}

	public void setLine_map(String line_map) {
		this.line_map = line_map;
	}

	public String getLine_toplon() {
		return line_toplon;
	}

	public void setLine_toplon(String line_toplon) {
		this.line_toplon = line_toplon;
	}

	public String getLine_toplat() {
		return line_toplat;
	}

	public void setLine_toplat(String line_toplat) {
		this.line_toplat = line_toplat;
	}

	public String getLine_botlon() {
		return line_botlon;
	}

	public void setLine_botlon(String line_botlon) {
		this.line_botlon = line_botlon;
	}

	public String getLine_botlat() {
		return line_botlat;
	}

	public void setLine_botlat(String line_botlat) {
		this.line_botlat = line_botlat;
	}

	public String getLine_page() {
		return line_page;
	}

	public void setLine_page(String line_page) {
		this.line_page = line_page;
	}

	public String getUtilstatus() {
		return utilstatus_cn;
	}

	public long getUtilstatus_id() {
		return utilstatus_id;
	}

	public void setUtilstatus_id(long utilstatus_id) {
		this.utilstatus_id = utilstatus_id;
	}

	public String getLine_cdate() {
		return line_cdate;
	}

	public void setLine_cdate(String line_cdate) {
		this.line_cdate = line_cdate;
	}

	public long getArea_id() {
		return area_id;
	}

	public void setArea_id(long area_id) {
		this.area_id = area_id;
	}

	/**
	 * Parses content as one JSON object. Names come from the nested "onoff", "utilstatus" and
	 * "area" objects, while their ids are top-level keys, so both shapes must be present. If
	 * "onoff" is absent, line_id through line_number are already set but line_pass onward stay 0
	 * or null. Content that is not a JSON object leaves every field at its default.
	 */
	public Line(String content) {

		try {
			JSONObject json = new JSONObject(content);
			line_id = json.getLong("line_id");
			line_cn = json.getString("line_cn");
			linetype_cn = json.getString("linetype_cn");
			linetype_id = json.getLong("linetype_id");
			line_number = json.getLong("line_number");
			onoff_cn = json.getJSONObject("onoff").getString("onoff_cn");
			line_pass = json.getLong("line_pass");
			line_mapon = json.getLong("line_mapon");
			line_map = json.getString("line_map");
			line_toplon = json.getString("line_toplon");
			line_toplat = json.getString("line_toplat");
			line_botlon = json.getString("line_botlon");
			line_botlat = json.getString("line_botlat");
			line_page = json.getString("line_page");
			utilstatus_cn = json.getJSONObject("utilstatus").getString("utilstatus_cn");
			utilstatus_id = json.getLong("utilstatus_id");
			line_cdate = json.getString("line_cdate");
			setArea_cn(json.getJSONObject("area").getString("area_cn"));
			area_id = (json.getLong("area_id"));
			line_qrcode = json.getLong("line_qrcode");
			line_bind = json.getLong("line_bind");
			
		} catch (Exception ex) {
			// The exception text is built and dropped, so a partly filled Line looks the same to
			// callers as a complete one.
			ex.toString();
		}
	}

	public String getArea_cn() {
		return area_cn;
	}

	public void setArea_cn(String area_cn) {
		this.area_cn = area_cn;
	}
}
