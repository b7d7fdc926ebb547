package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineList {

	private List<Line> listLine;
	public int count;
	public int allpage;
	public int curr;

	public LineList(String content) {
		listLine = new ArrayList<Line>();
		try {
			JSONObject json = new JSONObject(content);
			// count receives the response status "Code", not an item count. "Msg" is read only
			// when it equals 1; otherwise the list stays empty.
			count = json.getInt("Code");
			if (count == 1) {

				JSONArray jarry = json.getJSONArray("Msg");
				for (int i = 0; i < jarry.length(); i++) {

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
