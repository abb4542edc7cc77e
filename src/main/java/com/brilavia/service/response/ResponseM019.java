package com.brilavia.service.response;

/**
 * 激活(M019)的应答: the activation's id and the terminal, merchant and merchant name that the
 * activation code belongs to.
 */
public class ResponseM019 extends BaseResponse {
	private String actiId = "";
	private String termId = "";
	private String merchantId = "";
	private String merName = "";

	public String getActiId() {
		return actiId;
	}

	public void setActiId(String actiId) {
		this.actiId = actiId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerName() {
		return merName;
	}

	public void setMerName(String merName) {
		this.merName = merName;
	}
}
