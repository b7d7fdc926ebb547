/*
 * Turns a response whose "Code" is 1 into a list of Line objects, one per element of its "Msg"
 * array, and keeps the list empty for any other code.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineList {

	private List<Line> listLine;
	public int code;
	public int allpage;
	public int curr;

	public LineList(String content) {
		listLine = new ArrayList<Line>();
		try {
			JSONObject json = new JSONObject(content);
			// "Msg" is read only when Code equals 1; otherwise the list stays empty.
			code = json.getInt("Code");
			if (code == 1) {

				JSONArray jarry = json.getJSONArray("Msg");
				for (int i = 0; i < jarry.length(); i++) {

					// Each element is read as text and parsed again by Line, which catches its own
					// failures, so a malformed element is still added, with default fields.
					String jinfo = jarry.getString(i);
					Line info = new Line(jinfo);
					listLine.add(info);
				}
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}

	public List<Line> getLine() {
		return listLine;
	}

	public void setLine(List<Line> listLine) {
		this.listLine = listLine;
	}
}
