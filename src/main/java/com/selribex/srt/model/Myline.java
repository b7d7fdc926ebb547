/*
 * Holds one record linking a line and a customer, parsed from JSON object text: ids and counters
 * as longs, dates and labels as strings, and three display names taken from nested objects.
 * MylineList builds one instance per element of its "data" array. The no-arg constructor and the
 * setters allow filling an instance by hand.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

/**
 *我的路线实体类
 */
public class Myline {


	public Myline() {
	}
	/**
	 * Reads keys in a fixed order inside one catch of Exception, so the first missing or mistyped
	 * key ends parsing. If "customer" is absent, myline_id, line_cn and line_id are set, while
	 * customer_cn onward stay null or 0. The nested "line", "customer" and "mylinest" objects
	 * supply only the names; the matching ids are top-level keys.
	 */
	public Myline(String content) {
		
		try {
			JSONObject json = new JSONObject(content);
			myline_id = json.getLong("myline_id");
			line_cn=json.getJSONObject("line").getString("line_cn");
			line_id=json.getLong("line_id");
			customer_cn=json.getJSONObject("customer").getString("customer_cn");
			customer_id=json.getLong("customer_id");
			mylinest_cn=json.getJSONObject("mylinest").getString("mylinest_cn");
			mylinest_id=json.getLong("mylinest_id");
			myline_adate=json.getString("myline_adate");
			myline_score=json.getLong("myline_score");
			myline_ms=json.getLong("myline_ms");
			myline_team=json.getString("myline_team");
			myline_group=json.getString("myline_group");
			myline_preview=json.getLong("myline_preview");
			myline_print=json.getString("myline_print");

		} catch (Exception ex) {
			// The exception text is computed and discarded, so callers cannot tell a partial
			// record from a complete one.
			ex.toString();
		}
	}
	/**
	 * These defaults (0 for numbers, null for strings) are exactly what a failed parse leaves in
	 * every field it did not reach.
	 */
	private long myline_id;
	private String line_cn;
	private long line_id;
	private String customer_cn;
	private long customer_id;
	private String mylinest_cn;
	private long mylinest_id;
	private String myline_adate;
	private long myline_score;
	private long myline_ms;
	private String myline_team;
	private String myline_group;
	private long myline_preview;
	private String myline_print;
	public long getMyline_id() {
		return myline_id;
	}
	public void setMyline_id(long myline_id) {
		this.myline_id = myline_id;
	}
	public String getLine_cn() {
		return line_cn;
	}
	public void setLine_cn(String line_cn) {
		this.line_cn = line_cn;
	}
	public long getLine_id() {
		return line_id;
	}
	public void setLine_id(long line_id) {
		this.line_id = line_id;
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
	public String getMylinest_cn() {
		return mylinest_cn;
	}
	public void setMylinest_cn(String mylinest_cn) {
		this.mylinest_cn = mylinest_cn;
	}
	public long getMylinest_id() {
		return mylinest_id;
	}
	public void setMylinest_id(long mylinest_id) {
		this.mylinest_id = mylinest_id;
	}
	public String getMyline_adate() {
		return myline_adate;
	}
	public void setMyline_adate(String myline_adate) {
		this.myline_adate = myline_adate;
	}
	public long getMyline_score() {
		return myline_score;
	}
	public void setMyline_score(long myline_score) {
		this.myline_score = myline_score;
	}
	public long getMyline_ms() {
		return myline_ms;
	}
	public void setMyline_ms(long myline_ms) {
		this.myline_ms = myline_ms;
	}
	public String getMyline_team() {
		return myline_team;
	}
	public void setMyline_team(String myline_team) {
		this.myline_team = myline_team;
	}
	public String getMyline_group() {
		return myline_group;
	}
	public void setMyline_group(String myline_group) {
		this.myline_group = myline_group;
	}
	public long getMyline_preview() {
		return myline_preview;
	}
	public void setMyline_preview(long myline_preview) {
		this.myline_preview = myline_preview;
	}
	public String getMyline_print() {
		return myline_print;
	}
	public void setMyline_print(String myline_print) {
		this.myline_print = myline_print;
	}
}
