/*
 * Holds the field values of one M044 request as plain strings, with no parsing or checking of any
 * value. Each private field is read and written through a getter and setter pair. The brush and
 * customer fields are also public, so they can be assigned directly. setBizType writes the code
 * M044 into the inherited bizType field, and clear() nulls part of the state before calling the
 * inherited baseClear().
 */
package com.brilavia.service.request;

/**
 * Every field starts as an empty string, so a fresh instance returns "" from each getter; after
 * clear() the fields it resets return null instead.
 */
public class RequestM044 extends BaseRequest{

	private String termId = "";
	private String termTraceNO = "";
	private String termBatchNo = "";
	private String termOperId = "";
	private String termTxnTime = "";

	private String pan = "";
	private String phoneNo = "";

	private String hasPin = "";
	private String track2 = "";
	private String track3 = "";
	/**
	 * Coordinates are stored as strings, and no range or format is enforced on them.
	 */
	private String longitude = "";
	private String latitude = "";
	private String srvCode = "";
	private String orderId = "";
	/**
	 * Amount and total are kept as text exactly as set, and no numeric format or range is checked
	 * here.
	 */
	private String amt = "";
	private String productName = "";
	private String total = "";
	
	
	/**
	 * These eight fields are public, so callers can write them without the setters, and clear()
	 * does not touch them, so their values survive a reset.
	 */
	public String brushMerchant = "";
	public String brushModel = "";
	public String brushEncrypt = "";
	public String brushID = "";
	public String customerName = "";
	public String customerPapersType = "";
	public String customerPapersID = "";
	public String customerEmail = "";
	
	/**
	 * Like the brush and customer fields, these four keep whatever was set when clear() runs.
	 */
	private String balanceAccountName = "";
	private String balanceAccountID = "";
	private String merchantName = "";
	private String appendData = "";
	
	
	public String getAppendData() {
		return appendData;
	}
	public void setAppendData(String appendData) {
		this.appendData = appendData;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getBalanceAccountName() {
		return balanceAccountName;
	}
	public void setBalanceAccountName(String balanceAccountName) {
		this.balanceAccountName = balanceAccountName;
	}
	public String getBalanceAccountID() {
		return balanceAccountID;
	}
	public void setBalanceAccountID(String balanceAccountID) {
		this.balanceAccountID = balanceAccountID;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getTermTraceNO() {
		return termTraceNO;
	}
	public void setTermTraceNO(String termTraceNO) {
		this.termTraceNO = termTraceNO;
	}
	public String getTermBatchNo() {
		return termBatchNo;
	}
	public void setTermBatchNo(String termBatchNo) {
		this.termBatchNo = termBatchNo;
	}
	public String getTermOperId() {
		return termOperId;
	}
	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}
	public String getTermTxnTime() {
		return termTxnTime;
	}
	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}
	public String getPan() {
		return pan;
	}
	/**
	 * Stores the argument as given, null included; no setter in this class validates its input.
	 */
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public String getHasPin() {
		return hasPin;
	}
	public void setHasPin(String hasPin) {
		this.hasPin = hasPin;
	}
	public String getTrack2() {
		return track2;
	}
	public void setTrack2(String track2) {
		this.track2 = track2;
	}
	public String getTrack3() {
		return track3;
	}
	public void setTrack3(String track3) {
		this.track3 = track3;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getSrvCode() {
		return srvCode;
	}
	public void setSrvCode(String srvCode) {
		this.srvCode = srvCode;
	}

	/**
	 * Overrides the inherited URL hook with an empty body, so nothing is assigned here.
	 */
	@Override
	protected void setUrlString() {
	}
	/**
	 * Assigns the fixed code M044 to the inherited bizType field, so editing the literal changes
	 * the code this request carries.
	 */
	@Override
	protected void setBizType() {
		bizType = "M044";
	}
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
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
	 * Sets seventeen fields, from the terminal values through total, to null rather than back to
	 * "", so a getter called after clear() returns null and callers must allow for that; the
	 * inherited baseClear() runs last.
	 */
	public void clear() {
		this.termId = null;
		this.termTraceNO = null;
		this.termBatchNo = null;
		this.termOperId = null;
		this.termTxnTime = null;

		this.pan = null;
		this.phoneNo = null;

		this.hasPin = null;
		this.track2 = null;
		this.track3 = null;
		this.longitude = null;
		this.latitude = null;
		this.srvCode = null;
		this.orderId = null;
		this.amt = null;
		this.productName = null;
		this.total = null;
		baseClear();
		
		
	}
}
