package com.brilavia.service.response;

/**
 * 激活确认(M021)的应答: the merchant the terminal is now activated for.
 */
public class ResponseM021 extends BaseResponse {
	private String merchantId = "";

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
}
