package com.brilavia.service.response;

/**
 * 退货(M028, 加密刷卡器)的应答: the refund's transaction id, time, authorisation code and
 * card.
 */
public class ResponseM028 extends BaseResponse {
	private String idTxn = "";
	private String txnTime = "";
	private String authCode = "";
	private String cardOrg = "";
	private String issuer = "";

	public String getIdTxn() {
		return idTxn;
	}

	public void setIdTxn(String idTxn) {
		this.idTxn = idTxn;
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
	 * Sets every field to null, then calls baseClear().
	 */
	public void clear() {
		this.idTxn = null;
		this.txnTime = null;
		this.authCode = null;
		this.cardOrg = null;
		this.issuer = null;
		baseClear();
	}
}
