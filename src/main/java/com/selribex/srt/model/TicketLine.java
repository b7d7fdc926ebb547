/*
 * Holds a line's id, name, type id and type name, parsed from JSON text by the second constructor;
 * TicketLineList builds one per array element.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class TicketLine {
	private long line_id; // 线路ID 
	private String line_cn; // 线路名称
	private long linetype_id; // 线路类型ID 
	private String linetype_cn; // 线路类型名称 
	/**
	 * Not read by the JSON constructor, so it stays null until setLine_page is called.
	 */
	private String line_page; // 线路
	
	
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
	public long getLinetype_id() {
		return linetype_id;
	}
	public void setLinetype_id(long linetype_id) {
		this.linetype_id = linetype_id;
	}

	public String getLine_page() {
		return line_page;
	}
	public void setLine_page(String line_page) {
		this.line_page = line_page;
	}
	
	public String getLinetype_cn() {
		return linetype_cn;
	}
	public void setLinetype_cn(String linetype_cn) {
		this.linetype_cn = linetype_cn;
	}
	
	public TicketLine() {
	}

	public TicketLine(String content) {
		try {
			JSONObject json = new JSONObject(content);
			this.line_id = json.getLong("line_id");
			this.line_cn = json.getString("line_cn"); 
			this.linetype_id = json.getLong("linetype_id"); 
			this.linetype_cn = json.getString("linetype_cn"); 
		} catch (Exception ex) {
			// The error is discarded: a missing "linetype_id" leaves linetype_id 0 and linetype_cn
			// null, while line_id and line_cn stay set.
			ex.toString();
		}
	}
}
