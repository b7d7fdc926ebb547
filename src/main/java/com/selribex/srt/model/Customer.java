/*
 * Holds the signed-in user's account data as one process-wide instance reached through
 * getInstance. CustomerUpdata and LoadCustomer fill it from a JSON object, and both parse the same
 * sixteen keys in the same order. logout swaps in a fresh empty instance, so shared state is reset
 * by replacement rather than cleared field by field. The public constructor still allows separate
 * instances that are not shared.
 */
package com.selribex.srt.model;

import org.json.JSONObject;

public class Customer {
	private long customer_id;// 用户id
	private String customer_cn;// 用户姓名
	private String customer_code;// 用户账号
	private String customer_pwd;// 密码
	private String customer_token;// 令牌
	private String customer_qid;// QQid
	private String customer_wxid;// 微信id
	private String customer_headurl;// 头像地址
	private String customer_signature;// 签名
	private String customer_cdate;// 注册时间
	private String customer_ldate;// 上次登录时间
	private String customer_Ipaddress;// 上次登录ip
	private String customer_vcode;// 状态
	private String customer_address;// 地址
	private long customer_level;// 用户等级
	private long area_id;// 区域id

	/**
	 * Null until the first getInstance call, and replaced on each logout.
	 */
	private static Customer instance = null;   
	  
    /**
     * Creates the instance on first use. Later calls return that same object until logout replaces
     * it.
     */
    public static Customer getInstance() {   
    	if (instance == null) {   
    		instance = new Customer();   
        }   
        return instance;   
    }   
    
	/**
	 * Fields are assigned key by key, so a missing or mistyped key stops the update at that point.
	 * Earlier fields then hold the new values while later ones keep this object's previous values.
	 * The stack trace is printed, and the caller sees no error.
	 */
	public void CustomerUpdata(String result) {
		try {
			JSONObject json = new JSONObject(result);
			customer_id = json.getLong("customer_id");
			customer_cn = json.getString("customer_cn");
			customer_code = json.getString("customer_code");
			customer_pwd = json.getString("customer_pwd");
			customer_token = json.getString("customer_token");
			customer_qid = json.getString("customer_qid");
			customer_wxid = json.getString("customer_wxid");
			customer_headurl = json.getString("customer_headurl");
			customer_signature = json.getString("customer_signature");
			customer_cdate = json.getString("customer_cdate");
			customer_ldate = json.getString("customer_ldate");
			customer_Ipaddress = json.getString("customer_Ipaddress");
			customer_vcode = json.getString("customer_vcode");
			customer_address = json.getString("customer_address");
			customer_level = json.getLong("customer_level");
			area_id = json.getLong("area_id");
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.toString();
		}
	}
	
	/**
	 * Only the static reference changes. Code still holding the old object keeps seeing its
	 * fields, and only later getInstance calls return the empty one. Calling this on any instance,
	 * shared or not, resets the shared one.
	 */
	public void logout(){
		instance = new Customer();
	}
	

	/**
	 * getInstance and logout use this to build empty instances, with every field at 0 or null.
	 */
	public Customer(){
		
	}
	
	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public String getCustomer_cn() {
		return customer_cn;
	}

	public void setCustomer_cn(String customer_cn) {
		this.customer_cn = customer_cn;
	}

	public String getCustomer_code() {
		return customer_code;
	}

	public void setCustomer_code(String customer_code) {
		this.customer_code = customer_code;
	}

	public String getCustomer_pwd() {
		return customer_pwd;
	}

	public void setCustomer_pwd(String customer_pwd) {
		this.customer_pwd = customer_pwd;
	}

	public String getCustomer_token() {
		return customer_token;
	}

	public void setCustomer_token(String customer_token) {
		this.customer_token = customer_token;
	}

	public String getCustomer_qid() {
		return customer_qid;
	}

	public void setCustomer_qid(String customer_qid) {
		this.customer_qid = customer_qid;
	}

	public String getCustomer_wxid() {
		return customer_wxid;
	}

	public void setCustomer_wxid(String customer_wxid) {
		this.customer_wxid = customer_wxid;
	}

	public String getCustomer_headurl() {
		return customer_headurl;
	}

	public void setCustomer_headurl(String customer_headurl) {
		this.customer_headurl = customer_headurl;
	}

	public String getCustomer_signature() {
		return customer_signature;
	}

	public void setCustomer_signature(String customer_signature) {
		this.customer_signature = customer_signature;
	}

	public String getCustomer_cdate() {
		return customer_cdate;
	}

	public void setCustomer_cdate(String customer_cdate) {
		this.customer_cdate = customer_cdate;
	}

	public String getCustomer_ldate() {
		return customer_ldate;
	}

	public void setCustomer_ldate(String customer_ldate) {
		this.customer_ldate = customer_ldate;
	}

	public String getCustomer_Ipaddress() {
		return customer_Ipaddress;
	}

	public void setCustomer_Ipaddress(String customer_Ipaddress) {
		this.customer_Ipaddress = customer_Ipaddress;
	}

	public String getCustomer_vcode() {
		return customer_vcode;
	}

	public void setCustomer_vcode(String customer_vcode) {
		this.customer_vcode = customer_vcode;
	}

	public String getCustomer_address() {
		return customer_address;
	}

	public void setCustomer_address(String customer_address) {
		this.customer_address = customer_address;
	}

	public long getCustomer_level() {
		return customer_level;
	}

	public void setCustomer_level(long customer_level) {
		this.customer_level = customer_level;
	}

	public long getArea_id() {
		return area_id;
	}

	public void setArea_id(long area_id) {
		this.area_id = area_id;
	}

	/**
	 * Parses exactly as CustomerUpdata does, including the partial update on failure. It changes
	 * whichever object it is called on, which need not be the shared instance.
	 */
	public void LoadCustomer(String content) {
		try {
			JSONObject json = new JSONObject(content);
			customer_id = json.getLong("customer_id");
			customer_cn = json.getString("customer_cn");
			customer_code = json.getString("customer_code");
			customer_pwd = json.getString("customer_pwd");
			customer_token = json.getString("customer_token");
			customer_qid = json.getString("customer_qid");
			customer_wxid = json.getString("customer_wxid");
			customer_headurl = json.getString("customer_headurl");
			customer_signature = json.getString("customer_signature");
			customer_cdate = json.getString("customer_cdate");
			customer_ldate = json.getString("customer_ldate");
			customer_Ipaddress = json.getString("customer_Ipaddress");
			customer_vcode = json.getString("customer_vcode");
			customer_address = json.getString("customer_address");
			customer_level = json.getLong("customer_level");
			area_id = json.getLong("area_id");
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.toString();
		}
	}
}
