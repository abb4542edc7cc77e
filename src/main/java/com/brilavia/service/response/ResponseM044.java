/*
 * Holds the seven string fields of an M044 reply, matching ResponseM027 and ResponseM045 field for
 * field; clear() nulls them all and then calls the inherited baseClear().
 */
package com.brilavia.service.response;

/**
 * 快速支付成功后拉起签购单
 *
 */
public class ResponseM044 extends BaseResponse{
	private String idTxn = "";
	private String txnTime = "";
	private String authCode = "";
	private String cardOrg = "";
	private String issuer = "";
	/**
	 * These two have no initialiser, so they read as null before any setter is called, unlike the
	 * "" defaults above.
	 */
	private String balanceAccountId;	///联机ID
	private String balanceAccountName;	///联机账号
	
	
	
	public String getIdTxn() {
		return idTxn;
	}
	public void setIdTxn(String idTxm) {
		this.idTxn = idTxm;
	}
	public String getTxnTime() {
		return txnTime;
	}
	public void setTxnTime(String txnTime) {
		this.txnTime = txnTime;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getCardOrg() {
		return cardOrg;
	}
	public void setCardOrg(String cardOrg) {
		this.cardOrg = cardOrg;
	}
	public String getIssuer() {
		return issuer;
	}
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	/**
	 * Also resets the balance account fields, even though their accessors sit below this method;
	 * any new field needs a line here to be reset.
	 */
	public void clear() {
		this.idTxn = null;
		this.txnTime = null;
		this.authCode = null;
		this.cardOrg = null;
		this.issuer = null;
		
		
		this.balanceAccountId = null;
		this.balanceAccountName = null;
		baseClear();
	}
	public String getBalanceAccountId() {
		return balanceAccountId;
	}
	public void setBalanceAccountId(String balanceAccountId) {
		this.balanceAccountId = balanceAccountId;
	}
	public String getBalanceAccountName() {
		return balanceAccountName;
	}
	public void setBalanceAccountName(String balanceAccountName) {
		this.balanceAccountName = balanceAccountName;
	}
}
