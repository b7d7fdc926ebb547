/*
 * Parses text that is a bare JSON array, not an object, into TicketLines; a non-array input leaves
 * the list empty without any report.
 */
package com.selribex.srt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TicketLineList {
	private List<TicketLine> listLine = new ArrayList<TicketLine>();

    // 构造函数，解析列表数据
	public TicketLineList(String content) {
		try {
			JSONArray mJsonArray = new JSONArray(content);
			for (int i = 0; i < mJsonArray.length(); i++) {
				// Each element goes to TicketLine as its JSON text.
				String jinfo = mJsonArray.getString(i);
				TicketLine info = new TicketLine(jinfo);
				listLine.add(info);
			}
		} catch (Exception ex) {
			ex.toString();
		}
	}

    public List<TicketLine> getLine() {
        return listLine;
    }

    public void setLine(List<TicketLine> listLine) {
        this.listLine = listLine;
    }
}
