/*
 * A serializable bean that carries one payment request between screens as an Intent extra. It
 * holds the amount, the order and goods identifiers, the goods description, and the merchant
 * values used for signing and notification. All fields are plain strings with no validation, and
 * each stays null until its setter is called.
 */
package com.selribex.srt.model;

import java.io.Serializable;

/**
 * 支付宝支付信息，由PaymentActivity传给AlipayActivity
 */
public class PayInfo implements Serializable {
	/**
	 * A fixed serialVersionUID means objects written by one build can still be read by another, as
	 * long as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The amount is kept as text. No numeric parsing or range check happens anywhere in this
	 * class.
	 */
	private String totalPrice;
	private String orderCn;
	private String goodCn;
	private String goodContent;
	/**
	 * Holds signing material supplied by the caller. It is serialized along with everything else
	 * whenever the object is passed.
	 */
	private String privateKey;
	private String partner;
	private String seller;
	private String notify;

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getOrderCn() {
		return orderCn;
	}

	public void setOrderCn(String orderCn) {
		this.orderCn = orderCn;
	}

	public String getGoodCn() {
		return goodCn;
	}

	public void setGoodCn(String goodCn) {
		this.goodCn = goodCn;
	}

	public String getGoodContent() {
		return goodContent;
	}

	public void setGoodContent(String goodContent) {
		this.goodContent = goodContent;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}
}
