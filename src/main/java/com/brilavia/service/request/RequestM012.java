/*
 * Holds the string fields of one M012 request as a mutable bean: a caller fills it through
 * setters, or by direct assignment for the public brush and customer fields, and then uses it as a
 * BaseRequest. Every field starts as an empty string, so a field that was never set reads back as
 * "" and not null. The two overrides supply the base class hooks: setBizType stamps the code M012,
 * and setUrlString assigns nothing. clear nulls a subset of the fields and then calls baseClear.
 */
package com.brilavia.service.request;

public class RequestM012 extends BaseRequest {

	/**
	 * These seventeen private fields are exactly the ones clear resets, and each is reached only
	 * through its getter and setter. Amounts and totals are kept as text too, so nothing here
	 * parses, rounds or range-checks them.
	 */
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
    private String longitude = "";
    private String latitude = "";
	private String srvCode = "";
    private String orderId = "";
    private String amt = "";
    private String productName = "";
    private String total = "";
    
    /**
     * Public, so callers can skip the accessors. clear does not touch these four, so they keep
     * their last values across a reset.
     */
    public String brushMerchant = "";
    public String brushModel = "";
    public String brushEncrypt = "";
    public String brushID = "";
    
    /**
     * Like the brush group, these customer fields are public and are left as they are by clear.
     */
    public String customerName = "";
    public String customerPapersType = "";
    public String customerPapersID = "";
    public String customerEmail = "";

   
    /**
     * Private and reached through accessors, but outside clear: after a reset these four still
     * hold whatever was set before, and they read as "" only if they were never set.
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

	/**
	 * The accessors in this class store and return the reference exactly as given, with no check.
	 * Passing null therefore replaces the empty-string default with null.
	 */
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
    
    
    /**
     * Empty override, so unlike RequestM017 or RequestM020 this request puts no path of its own
     * into urlString, and the field keeps whatever value it already has.
     */
    @Override
     protected void setUrlString(){
    }
	
    /**
     * Assigns the literal M012 to the inherited bizType field on every call. It reads no instance
     * state, so the result is the same whichever setters ran first.
     */
    @Override
    protected void setBizType(){
		 bizType = "M012";
    }

	/**
	 * These accessors wrap fields that are also public, so a value written straight to
	 * brushMerchant is exactly what getBrushMerchant returns, and the reverse.
	 */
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
	 * Resets the object for reuse by setting the seventeen private request fields to null rather
	 * than back to "". For example, getPan() returns "" on a fresh object but null after clear().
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
		// Runs last, so inherited state is reset after this class's own fields. The brush,
		// customer, balance-account, merchantName and appendData fields are not touched by clear.
		this.baseClear();
	}
}
