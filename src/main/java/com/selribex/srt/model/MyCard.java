/*
 * Holds one card entry (id, name, QR-code string, URL, display date and on/off id) parsed from
 * JSON object text. It is Serializable with a fixed serialVersionUID, so serialized forms stay
 * compatible while the fields are unchanged. MyCardList builds one instance per element of its
 * "data" array.
 */
package com.selribex.srt.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCard implements Serializable{
	private static final long serialVersionUID = -6921681537811319424L;
	
	private int mycard_id;// 会员ID

	public int getMycard_id() {
		return mycard_id;
	}

	public void setMycard_id(int mycard_id) {
		this.mycard_id = mycard_id;
	}

	public String getMycard_cn() {
		return mycard_cn;
	}

	public void setMycard_cn(String mycard_cn) {
		this.mycard_cn = mycard_cn;
	}

	public String getMycard_qrcode() {
		return mycard_qrcode;
	}

	public void setMycard_qrcode(String mycard_qrcode) {
		this.mycard_qrcode = mycard_qrcode;
	}

	public String getMycard_url() {
		return mycard_url;
	}

	public void setMycard_url(String mycard_url) {
		this.mycard_url = mycard_url;
	}

	public String getMycard_vdate() {
		return mycard_vdate;
	}

	public void setMycard_vdate(String mycard_vdate) {
		this.mycard_vdate = mycard_vdate;
	}

	public int getOnoff_id() {
		return onoff_id;
	}

	public void setOnoff_id(int onoff_id) {
		this.onoff_id = onoff_id;
	}
	

	private String mycard_cn;
	private String mycard_qrcode;
	private String mycard_url;
	private String mycard_vdate;// 显示时间
	private int onoff_id;
	
	
	public MyCard() {

	}
	/**
	 * Each value goes through its setter in key order. A JSONException at any key is logged under
	 * an empty tag and leaves that field and every later one at 0 or null. For example, a missing
	 * "mycard_url" keeps the id, name and QR code but leaves url, date and onoff_id unset.
	 */
	public MyCard(String result) {
		try {
			JSONObject mJsonObject = new JSONObject(result);
			setMycard_id(mJsonObject.getInt("mycard_id"));
			setMycard_cn(mJsonObject.getString("mycard_cn"));
			setMycard_qrcode(mJsonObject.getString("mycard_qrcode"));
			setMycard_url(mJsonObject.getString("mycard_url"));
			setMycard_vdate(mJsonObject.getString("mycard_vdate"));
			setOnoff_id(mJsonObject.getInt("onoff_id"));
		} catch (JSONException e) {
			Log.e("", e.toString());
		}

	}
}
