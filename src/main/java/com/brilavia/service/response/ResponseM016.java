/*
 * Carries the twelve fields of an M016 reply, all strings that start as "", each with a getter and
 * setter; clear() sets all twelve to null and then calls the inherited baseClear().
 */
package com.brilavia.service.response;

/**
 * 通知该笔交易的入账状态信息
 */
public class ResponseM016 extends BaseResponse{
	/**
	 * Amount is text here, and nothing in this class parses or range-checks it.
	 */
	private String amt = "";  //交易金额
	private String txnType = "";  //交易类型
	private String termTraceNo = "";  //终端流水号
	private String termTxnTime = "";  //终端交易时间
	/**
	 * Flags are plain strings, and no set of allowed values is enforced here.
	 */
	private String txnFlag = "";  //交易标记
	/**
	 * Values are stored as given, null included; no setter here validates its input.
	 */
	private String orderId = "";
	private String idTxn = "";  //交易ID
	private String authCode = "";  //授权码
	private String txnTime = "";  //交易时间
	private String signFlag = "";  //签名标记
	private String cardOrg = "";  //卡组织
	private String issuer = "";  //发卡方代码
	
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	public String getCardOrg() {
		return cardOrg;
	}
	public void setCardOrg(String cardOrg) {
		this.cardOrg = cardOrg;
	}
	
	
	public String getAmt() {
		return amt;
	}
	public void setAmt(String amt) {
		this.amt = amt;
	}
	public String getTxnType() {
		return txnType;
	}
	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}
	public String getTermTraceNo() {
		return termTraceNo;
	}
	public void setTermTraceNo(String termTraceNo) {
		this.termTraceNo = termTraceNo;
	}
	public String getTermTxnTime() {
		return termTxnTime;
	}
	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}
	public String getTxnFlag() {
		return txnFlag;
	}
	public void setTxnFlag(String txnFlag) {
		this.txnFlag = txnFlag;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getIdTxn() {
		return idTxn;
	}
	public void setIdTxn(String idTxn) {
		this.idTxn = idTxn;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getTxnTime() {
		return txnTime;
	}
	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}
	public String getSignFlag() {
		return signFlag;
	}
	public void setSignFlag(String signFlag) {
		this.signFlag = signFlag;
	}
	/**
	 * Nulls every field, so getters return null afterwards rather than the "" a fresh instance
	 * gives; a field added to this class must also be added here to be reset.
	 */
	public void clear() {
		this.amt = null;
		this.txnType = null;
		this.termTraceNo = null;
		this.termTxnTime = null;
		this.txnFlag = null;
		this.orderId = null;
		this.idTxn = null;
		this.authCode = null;
		this.txnTime = null;
		this.signFlag = null;
		this.cardOrg = null;
		this.issuer = null;
		// The parent's reset runs after the local fields are nulled.
		baseClear();
	}
}
