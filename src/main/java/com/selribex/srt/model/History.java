/*
 * Holds one history entry: a point map id and name, plus a creation date and a score, both kept as
 * strings. The constructor that HistoryList calls for each array element parses these from a JSON
 * object.
 */
package com.selribex.srt.model;

import org.json.JSONException;
import org.json.JSONObject;

public class History {
	private long pointmap_id;
	private String pointmap_cn;
	private String mylineinfo_cdate;
	private String mylineinfo_score;

	public long getPointmap_id() {
		return pointmap_id;
	}

	public void setPointmap_id(long pointmap_id) {
		this.pointmap_id = pointmap_id;
	}

	public String getPointmap_cn() {
		return pointmap_cn;
	}

	public void setPointmap_cn(String pointmap_cn) {
		this.pointmap_cn = pointmap_cn;
	}

	public String getMylineinfo_cdate() {
		return mylineinfo_cdate;
	}

	public void setMylineinfo_cdate(String mylineinfo_cdate) {
		this.mylineinfo_cdate = mylineinfo_cdate;
	}

	public String getMylineinfo_score() {
		return mylineinfo_score;
	}

	public void setMylineinfo_score(String mylineinfo_score) {
		this.mylineinfo_score = mylineinfo_score;
	}

	public History() {
	}

	/**
	 * Only JSONException is caught. On a missing key, the stack trace is printed, the fields from
	 * that key on stay 0 or null, and the object is still returned.
	 */
	public History(String result) {
		try {
			JSONObject mJsonObject = new JSONObject(result);
			pointmap_id = mJsonObject.getLong("pointmap_id");
			pointmap_cn = mJsonObject.getString("pointmap_cn");
			mylineinfo_cdate = mJsonObject.getString("mylineinfo_cdate");
			mylineinfo_score = mJsonObject.getString("mylineinfo_score");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
