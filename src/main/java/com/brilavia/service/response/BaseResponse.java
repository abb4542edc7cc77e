package com.brilavia.service.response;

/**
 * 响应报文基类: the answer's responseCode and responseMsg, and errorCode/errorMsg. Service sets
 * errorCode to the raw answer on HTTP 200, to "error:<status>" otherwise, and to a text starting
 * with "error" when no answer could be had. Every field starts as "".
 */
public class BaseResponse {
	private String responseCode = "";
	private String responseMsg = "";
	private String errorCode = "";
	private String errorMsg = "";

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * Sets the four fields to null.
	 */
	public void baseClear() {
		responseCode = null;
		responseMsg = null;
		errorCode = null;
		errorMsg = null;
	}
}
