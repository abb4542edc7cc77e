/*
 * Holds the header fields shared by request messages and a helper that wraps a value in an XML
 * tag. Subclasses must supply setBizType and setUrlString, and the getters for bizType and
 * urlString call them first on every read.
 */
package com.brilavia.service.request;

import com.brilavia.tools.DeviceInfo;
import com.brilavia.tools.KeyTool;

/**
 * 
 * 请求报文基类
 * 
 */
public abstract class BaseRequest {
	// 1、版本号
	private String version = "";
	// 2、设备信息
	private DeviceInfo device;
	// 3、请求时间
	private String reqTime = "";
	// 3、交易类型
	protected String bizType = "";
	// 4、商家编号
	private String mebCode = "";
	// 5、商户号
	private String merchantId = "";
	// 6、签名算法
	private String signType = "";
	// 7、数字签名
	private String sign = "";

	/**
	 * Default endpoint path, kept unless a subclass's setUrlString assigns another.
	 */
	protected String urlString = "payment";

	public void setUrlString(String temp) {
		urlString = temp;
	}
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public DeviceInfo getDevice() {
		return device;
	}

	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	public String getReqTime() {
		return reqTime;
	}

	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}

	public String getBizType() {
		setBizType();
		return bizType;
	}

	public String getMebCode() {
		return mebCode;
	}

	public void setMebCode(String mebCode) {
		this.mebCode = mebCode;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUrlString() {
		setUrlString();
		return urlString;
	}

	protected abstract void setBizType();
	
	protected abstract void setUrlString();

	/**
	 * Does no escaping, so callers escape values beforehand; createXml("amt", "10") returns
	 * "<amt>10</amt>". Only the productName key is transformed, through
	 * KeyTool.exchangeSpecialString with a false flag.
	 */
	public String createXml(String key, String value) {
		if (key.equals("productName")) {
			value = KeyTool.exchangeSpecialString(value, false);
		}
		return "<" + key + ">" + value + "</" + key + ">";
	}

	/**
	 * Resets the header strings to null rather than their initial "", so their getters return null
	 * afterwards; device, bizType and urlString keep their values.
	 */
	public void baseClear() {
		version = null;
		reqTime = null;
		mebCode = null;
		merchantId = null;
		signType = null;
		sign = null;

	}

}
