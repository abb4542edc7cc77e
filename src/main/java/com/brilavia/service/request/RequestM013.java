/*
 * Holds the string fields of an M013 request, which carries origIdTxn alongside the terminal,
 * amount and location fields in place of M012's order and product fields. Fields are filled
 * through setters, or directly for the public brush and customer group, and all of them start as
 * "". setBizType records M013, and setUrlString assigns nothing. clear nulls the fifteen private
 * fields and then hands off to baseClear.
 */
package com.brilavia.service.request;

public class RequestM013 extends BaseRequest {

	/**
	 * With empty-string defaults, an untouched field reads as "". Values are kept as plain text
	 * with no format check, so a malformed or null value is stored as given.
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
    /**
     * The only private field this class has that RequestM012 lacks. It is reset by clear like the
     * others.
     */
    private String origIdTxn = "";

   
    /**
     * A plain pass-through, like the other accessors here: null is accepted and stored, and no
     * copy or trim is made.
     */
    public String getOrigIdTxn() {
        return origIdTxn;
    }

    public void setOrigIdTxn(String origIdTxn) {
        this.origIdTxn = origIdTxn;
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
     * The body is empty, so this request sets no urlString of its own.
     */
    @Override
     protected void setUrlString(){
    }
	
    /**
     * Writes M013 into the inherited bizType; this hook depends on nothing else in the object.
     */
    @Override
    protected void setBizType(){
		 bizType = "M013";
    }

	/**
	 * These accessors refer to public fields declared further down the class. Java resolves field
	 * names in method bodies regardless of declaration order, so they behave exactly as if the
	 * fields came first.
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
	 * Public and initialised to "". These eight fields are outside clear, so they keep their
	 * values when the object is reset.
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
	 * Nulls every private field, so each getter for them returns null afterwards instead of the
	 * initial "".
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
		// Called after the local resets, leaving the inherited fields to the base class.
		this.baseClear();
	}
}
