/*
 * Holds a transaction record as strings plus an int id. It is filled field by field or copied from
 * a GoodsInfoDataObject by setBusinessInfo. The card number is always stored masked once it has
 * been set: the first six and last four characters are kept, with fixed X groups in between, so
 * getCard_number never returns the raw number after a set. The other fields are plain getter and
 * setter pairs that default to empty strings.
 */
package com.brilavia.model;

public class BusinessInfoDataObject {
	private int id;
	private String shop = "";
	private String shop_number = "";
	private String terminal_number = "";
	private String transaction_type = "";
	private String card_type = "";
	private String card_number = "";
	private String batch_number = "";
	private String proof_number = "";
	private String authorize_number = "";
	private String time = "";
	private String reference_number = "";
	private String total_amount = "";
	private String user = "";
	private String order_number = "";
	private String order_status = "";
	private String order_info = "";
	
	/**
	 * 从goodsInfo转换过来的BusinessInfo
	 * @param gido
	 */
	public void setBusinessInfo(GoodsInfoDataObject gido) {
		// Copies every field the two classes share, but not id, which keeps its current value.
		// GoodsInfoDataObject's phone has no counterpart here.
		shop = gido.getShop();
		shop_number = gido.getShop_number();
		terminal_number = gido.getTerminal_number();
		transaction_type = gido.getTransaction_type();
		card_type = gido.getCard_type();
		// The raw number is assigned and then immediately replaced by its masked form.
		// setCard_number needs at least six characters, so a card number left at its "" default,
		// or nulled by GoodsInfoDataObject.clear, throws here.
		card_number = gido.getCard_number();
		setCard_number(card_number);
		batch_number = gido.getBatch_number();
		proof_number = gido.getProof_number();
		authorize_number = gido.getAuthorize_number();
		time = gido.getTime();
		reference_number = gido.getReference_number();
		total_amount = gido.getTotal_amount();
		user = gido.getUser();
		order_number = gido.getOrder_number();
		order_status = gido.getOrder_status();
		order_info = gido.getOrder_info();
	}

	/**
	 * Not touched by setBusinessInfo; set it separately when a record needs one.
	 */
	public int getId()
	{
		return id;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getOrder_info() {
		return order_info;
	}

	public void setOrder_info(String order_info) {
		this.order_info = order_info;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getShop_number() {
		return shop_number;
	}

	public void setShop_number(String shop_number) {
		this.shop_number = shop_number;
	}

	public String getTerminal_number() {
		return terminal_number;
	}

	public void setTerminal_number(String terminal_number) {
		this.terminal_number = terminal_number;
	}

	public String getTransaction_type() {
		return transaction_type;
	}

	public void setTransaction_type(String transaction_type) {
		this.transaction_type = transaction_type;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	public String getCard_number() {
		return card_number;
	}

	/**
	 * 卡号掩码显示，只保留前6位和后4位
	 * @param card_number
	 */
	public void setCard_number(String card_number) {
		// For example, "6222021234567890" gives "6222-" + "02" + "XX-XXXX-" + "7890" =
		// "6222-02XX-XXXX-7890". Every result has this same 19-character shape, whatever the input
		// length. A six-character input such as "123456" gives "1234-56XX-XXXX-3456", where the
		// kept head and tail overlap.
		String first = card_number.substring(0, 4) + "-";
		String second = card_number.substring(4, 6);
		String third = "XX-XXXX-";
		String fourth = card_number.substring(card_number.length() - 4, card_number.length());
		this.card_number = first + second + third + fourth;
	}

	public String getBatch_number() {
		return batch_number;
	}

	public void setBatch_number(String batch_number) {
		this.batch_number = batch_number;
	}

	public String getProof_number() {
		return proof_number;
	}

	public void setProof_number(String proof_number) {
		this.proof_number = proof_number;
	}

	public String getAuthorize_number() {
		return authorize_number;
	}

	public void setAuthorize_number(String authorize_number) {
		this.authorize_number = authorize_number;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReference_number() {
		return reference_number;
	}

	public void setReference_number(String reference_number) {
		this.reference_number = reference_number;
	}

	public String getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(String total_amount) {
		this.total_amount = total_amount;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
}
