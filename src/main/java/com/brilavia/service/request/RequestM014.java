/*
 * Holds the string fields of an M014 request, which is the M013 field set plus origAuthCode and
 * orderId. Every field defaults to "", and the setters store values as given without checks.
 * setBizType writes M014, and setUrlString has an empty body. clear sets the seventeen private
 * fields to null before calling baseClear and leaves the eight public brush and customer fields as
 * they were.
 */
package com.brilavia.service.request;

public class RequestM014 extends BaseRequest {

	/**
	 * Private fields, each with its own getter and setter. All of them are covered by clear, and a
	 * reset turns their "" defaults into null.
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
    private String amt = "";
    private String origIdTxn = "";
    /**
     * Added to the M013 set together with orderId. Both are reset by clear.
     */
    private String origAuthCode = "";
    private String orderId = "";

    /**
     * The accessors store and return references unchanged, so the caller is responsible for the
     * format of every value.
     */
    public String getOrigIdTxn() {
        return origIdTxn;
    }

    public void setOrigIdTxn(String origIdTxn) {
        this.origIdTxn = origIdTxn;
    }
    
    public String getOrigAuthCode() {
        return origAuthCode;
    }

    public void setOrigAuthCode(String origAuthCode) {
        this.origAuthCode = origAuthCode;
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
    
    
    /**
     * Left empty, so urlString is not assigned by this class.
     */
    @Override
     protected void setUrlString(){

    }
	
    /**
     * Fixes the business type code at M014. It is a constant assignment, independent of the field
     * values.
     */
    @Override
    protected void setBizType(){
		 bizType = "M014";
    }

	/**
	 * These accessors read and write public fields declared below. Field order in the class body
	 * does not affect them, and direct assignment to the fields has the same effect as the
	 * setters.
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
	 * Initialised to "" but outside clear. After a reset they still return the values set before,
	 * not null.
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
	 * Sets each of the seventeen private fields to null. Code that calls getters after clear must
	 * expect null, not "".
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
	    this.amt = null;
		this.origIdTxn = null;
		this.origAuthCode = null;
		this.orderId = null;
		// The inherited reset comes after the local fields are nulled.
		this.baseClear();
	}
}
