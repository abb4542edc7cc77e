/*
 * Carries the working state of one card transaction. It holds merchant, terminal, card, amount,
 * order and status fields as strings, plus card-reader fields (a type code, serial, encrypted
 * tracks) and customer details. Almost every member is a plain getter and setter pair. Only clear
 * and clearBrushInfo have behaviour, and each resets just part of the state.
 * BusinessInfoDataObject.setBusinessInfo reads this object's shared fields, and it masks the card
 * number, which this class stores unchanged.
 */
package com.brilavia.model;

public class GoodsInfoDataObject {
	/**
	 * These reader-type codes are static but not final, so any code can reassign them. brushType
	 * is compared with them by value.
	 */
	public static int BRUCH_UNENCRYPT = 0;
	public static int BRUCH_ENCRYPT = 1;
	public static int BRUCH_ENCRYPT_KEYBOARD = 2;
	
	/**
	 * id is set only through setId and is not reset by clear.
	 */
	private int id;
	private String shop = "";
	private String shop_number = "";
	private String terminal_number = "";
	private String transaction_type = "";
	private String card_type = "";
	private String card_number = "";
	private String phone = "";
	private String batch_number = "";
	private String proof_number = "";
	private String authorize_number = "";
	private String time = "";
	private String reference_number = "";
	private String total_amount = "";
	private String user = "";
	/**
	 * The balance account fields default to "" and, unlike most fields, are not nulled by clear.
	 */
	private String balanceAccountName = "";
	private String balanceAccountID = "";
	// 订单编号
	private String order_number = "";
	// 订单状态
	private String order_status = "";
	// 信息
	private String order_info = "";
	private String sign_status="";
	// 是否设置了支付密码
	private String haspwd="";
	/**
	 * revocation_status is nulled by clear, but returns_status next to it is not.
	 */
	private String revocation_status="";
	private String returns_status="";
	
	private String signpath="";
	/**
	 * This takes BRUCH_UNENCRYPT's value (0) when the object is built, so reassigning the static
	 * later does not change existing objects.
	 */
	private int brushType = BRUCH_UNENCRYPT; 
	
	// 记录从卡上读出来的TRACK2
	private String track2 = "";
	
	// 记录刷卡器序列号及加密串
	private String ksn = "";
	private String encTracks = "";
	
	// 刷卡器加密与未加密
	public String brushMerchant = "";
	public String brushModel = "";
	public String brushEncrypt = "";
	public String brushID = "";
	/**
	 * These fields are public, so code can write them directly as well as through their setters.
	 * clear resets none of them.
	 */
	public String appendData = ""; 
	public String customerName = "";
	public String customerPapersType = "";
	public String customerPapersID = "";
	public String customerEmail = "";

	public String getReturns_status() {
		return returns_status;
	}

	public void setReturns_status(String returns_status) {
		this.returns_status = returns_status;
	}
	
	public String getSignpath() {
		return signpath;
	}

	public void setSignpath(String signpath) {
		this.signpath = signpath;
	}
	
	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getRevocation_status() {
		return revocation_status;
	}

	public void setRevocation_status(String revocation_status) {
		this.revocation_status = revocation_status;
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
	
	public String getHaspwd() {
		return haspwd;
	}

	public void setHaspwd(String haspwd) {
		this.haspwd = haspwd;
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
	 * Stored exactly as given. Masking happens only when the number is copied into a
	 * BusinessInfoDataObject.
	 */
	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
	
	public String getSign_status() {
		return sign_status;
	}

	public void setSign_status(String sign_status) {
		this.sign_status = sign_status;
	}
	
	/**
	 * Sets fields to null rather than "", so getters afterwards return null, and callers that call
	 * methods on them, such as setBusinessInfo masking the card number, throw. id, the balance
	 * account fields, returns_status, ksn, encTracks, brushType and the public fields keep their
	 * values.
	 */
	public void clear() {
		shop = null;
		shop_number = null;
		terminal_number = null;
		transaction_type = null;
		card_type = null;
		card_number = null;
		phone = null;
		batch_number = null;
		proof_number = null;
		authorize_number = null;
		time = null;
		reference_number = null;
		total_amount = null;
		user= null;
		order_number = null;
		order_status = null;
		order_info = null;
		sign_status = null;
		haspwd = null;
		revocation_status = null;
		track2 = null;
		signpath = null;
	}
	
	/**
	 * Resets only brushType to the unencrypted code. ksn, encTracks and the public reader fields
	 * stay as they were.
	 */
	public void clearBrushInfo() {
		brushType = GoodsInfoDataObject.BRUCH_UNENCRYPT;
	}

	public int getBrushType() {
		return brushType;
	}

	/**
	 * Accepts any int; nothing checks it against the three BRUCH_ codes.
	 */
	public void setBrushType(int brushType) {
		this.brushType = brushType;
	}

	public String getKsn() {
		return ksn;
	}

	/**
	 * ksn and encTracks default to "" and are reset by neither clear nor clearBrushInfo.
	 */
	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public String getEncTracks() {
		return encTracks;
	}

	public void setEncTracks(String encTracks) {
		this.encTracks = encTracks;
	}

	public String getBrushMerchant() {
		return brushMerchant;
	}

	public void setBrushMerchant(String brushMerchant) {
		this.brushMerchant = brushMerchant;
	}

	public String getBrushModel() {
		return brushModel;
	}

	public void setBrushModel(String brushModel) {
		this.brushModel = brushModel;
	}

	public String getBrushEncrypt() {
		return brushEncrypt;
	}

	public void setBrushEncrypt(String brushEncrypt) {
		this.brushEncrypt = brushEncrypt;
	}

	public String getBrushID() {
		return brushID;
	}

	public void setBrushID(String brushID) {
		this.brushID = brushID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPapersType() {
		return customerPapersType;
	}

	public void setCustomerPapersType(String customerPapersType) {
		this.customerPapersType = customerPapersType;
	}

	public String getCustomerPapersID() {
		return customerPapersID;
	}

	public void setCustomerPapersID(String customerPapersID) {
		this.customerPapersID = customerPapersID;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	/**
	 * Stored as given, with no trimming or conversion.
	 */
	public String getBalanceAccountID() {
		return balanceAccountID;
	}

	public void setBalanceAccountID(String balanceAccountID) {
		this.balanceAccountID = balanceAccountID;
	}

	public String getBalanceAccountName() {
		return balanceAccountName;
	}

	public void setBalanceAccountName(String balanceAccountName) {
		this.balanceAccountName = balanceAccountName;
	}

	public String getAppendData() {
		return appendData;
	}

	public void setAppendData(String appendData) {
		this.appendData = appendData;
	}
}
