/*
 * Holds a partner's id, name and logo, filled from JSON text by the second constructor;
 * PartnerList builds one per data element.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class Partner {
	private long partner_id; // 伙伴ID 
	private String partner_cn; // 伙伴名称
	private String partner_logo; // 伙伴LOGO

	public long getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(long partner_id) {
		this.partner_id = partner_id;
	}
	public String getPartner_cn() {
		return partner_cn;
	}
	public void setPartner_cn(String partner_cn) {
		this.partner_cn = partner_cn;
	}
	public String getPartner_logo() {
		return partner_logo;
	}
	public void setPartner_logo(String partner_logo) {
		this.partner_logo = partner_logo;
	}
	
	public Partner() {
	}

	public Partner(String content) {
		try {
			JSONObject json = new JSONObject(content);
			this.partner_id = json.getLong("partner_id");
			this.partner_cn = json.getString("partner_cn"); 
			this.partner_logo = json.getString("partner_logo"); 
		} catch (Exception ex) {
			// The exception's text is built and discarded, so a failure leaves later fields null
			// or 0 with no log entry.
			ex.toString();
		}
	}
}
