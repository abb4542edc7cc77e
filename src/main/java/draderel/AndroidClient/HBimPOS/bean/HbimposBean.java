/*
 * Carries one request's values as strings, each with a getter and setter that store and return it
 * unchanged, with no checks, conversion or defaults, so a field stays null until set.
 */
package draderel.AndroidClient.HBimPOS.bean;

/**
 * 调起瀚宝imPOS收款的请求参数，由HbimposFuncation.getParamsJson转成json
 */
public class HbimposBean {
	/**
	 * Both this field and ver hold a version string, and the class links neither to the other, so
	 * each must be set on its own.
	 */
	private String versionCode;
	private String charset;
	private String channelCode;
	private String userId;
	private String phoneNumber;
	/**
	 * Kept as text: nothing here reads the clock, so the caller supplies the time in whatever
	 * format it needs.
	 */
	private String timestamp;
	private String callbackUrl;
	private String orderId;
	private String productName;
	private String productDesc;
	private String remark;
	/**
	 * The amount is a string, so no rounding, scale or numeric check happens here; getAmount
	 * returns exactly what setAmount stored, for example "12.50" stays "12.50".
	 */
	private String amount;
	private String expriredtime;
	private String randnum;
	private String merId;
	private String ver;
	private String callbackProperties;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExpriredtime() {
		return expriredtime;
	}

	/**
	 * Like every setter here, it overwrites the earlier value and accepts null or an empty string
	 * as given.
	 */
	public void setExpriredtime(String expriredtime) {
		this.expriredtime = expriredtime;
	}

	public String getRandnum() {
		return randnum;
	}

	public void setRandnum(String randnum) {
		this.randnum = randnum;
	}

	public String getMerId() {
		return merId;
	}

	public void setMerId(String merId) {
		this.merId = merId;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getCallbackProperties() {
		return callbackProperties;
	}

	/**
	 * Stored as one string; any structure inside it is left to whoever builds and reads it.
	 */
	public void setCallbackProperties(String callbackProperties) {
		this.callbackProperties = callbackProperties;
	}
}
