/*
 * Holds the string fields of an M029 request: the fifteen private fields of RequestM028, plus
 * origAuthCode and orderId, and the same eight public brush and customer fields. setBizType()
 * writes "M029" into the inherited bizType, setUrlString() has an empty body, and setters keep
 * whatever they receive without checks. Every field starts as "". clear() turns all twenty-five
 * fields to null before calling baseClear(), so a reused instance must be filled again through its
 * setters or public fields.
 */
package com.brilavia.service.request;

public class RequestM029 extends BaseRequest 
{
   
    private String termId="";
    private String termTraceNO="";
    private String termBatchNo="";
    private String termOperId="";
    private String termTxnTime="";
    private String pan="";
    private String phoneNo="";
    private String hasPin="";
    private String encTrack="";
    private String ksn="";
    private String longitude="";
    private String latitude="";
    private String srvCode="";
    private String amt="";
    /**
     * origIdTxn, origAuthCode and orderId set this class apart from RequestM028, which has only
     * origIdTxn among them. They match the three extra fields of RequestM024.
     */
    private String origIdTxn="";
    private String origAuthCode="";
    private String orderId="";
    
    /**
     * Public fields that are also reachable through the accessors below. clear() resets all of
     * these eight.
     */
    public String brushMerchant="";
         public String brushModel="";
         public String brushEncrypt="";
         public String brushID="";
         public String customerName="";
         public String customerPapersType="";
         public String customerPapersID="";
         public String customerEmail="";
         
    /**
     * This accessor pair passes the value in and out unchanged and accepts null.
     */
    public String getOrigIdTxn()
    {
        return origIdTxn;
    }
    public void setOrigIdTxn(String origIdTxn)
    {
        this.origIdTxn = origIdTxn;
    }
    public String getOrigAuthCode()
    {
        return origAuthCode;
    }
    public void setOrigAuthCode(String origAuthCode)
    {
        this.origAuthCode = origAuthCode;
    }
    public String getOrderId()
    {
        return orderId;
    }
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
    /**
     * termId through termTxnTime match the same-named fields in RequestM028, and clear() handles
     * them the same way.
     */
    public String getTermId()
    {
        return termId;
    }
    public void setTermId(String termId)
    {
        this.termId = termId;
    }
    
    public String getTermTraceNO()
    {
        return termTraceNO;
    }
    public void setTermTraceNO(String termTraceNO)
    {
        this.termTraceNO = termTraceNO;
    }
    public String getTermBatchNo()
    {
        return termBatchNo;
    }
    public void setTermBatchNo(String termBatchNo)
    {
        this.termBatchNo = termBatchNo;
    }

    public String getTermOperId()
    {
        return termOperId;
    }
    public void setTermOperId(String termOperId)
    {
        this.termOperId = termOperId;
    }

    public String getTermTxnTime()
    {
        return termTxnTime;
    }
    public void setTermTxnTime(String termTxnTime)
    {
         this.termTxnTime = termTxnTime;
    }

    public String getPan()
    {
        return pan;
    }
    public void setPan(String pan)
    {
        this.pan = pan;
    }
    
    public String getPhoneNo()
    {
        return phoneNo;
    }
    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }
    
    /**
     * hasPin is text, not a boolean, so the setter accepts any string and leaves its meaning to
     * the caller.
     */
    public String getHasPin()
    {
        return hasPin;
    }
    public void setHasPin(String hasPin)
    {
        this.hasPin = hasPin;
    }
    
    public String getEncTrack()
    {
        return encTrack;
    }
    public void setEncTrack(String encTrack)
    {
        this.encTrack = encTrack;
    }
    public String getKsn()
    {
        return ksn;
    }
    public void setKsn(String ksn)
    {
        this.ksn = ksn;
    }
    
    /**
     * longitude and latitude are unchecked strings, so "" or an out-of-range value is kept as it
     * is.
     */
    public String getLongitude()
    {
        return longitude;
    }
    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }
    public String getLatitude()
    {
        return latitude;
    }
    public void setLatitude(String latitude)
    {
         this.latitude = latitude;
    }
    
    public String getSrvCode()
    {
        return srvCode;
    }
    public void setSrvCode(String srvCode)
    {
        this.srvCode = srvCode;
    }

    
    /**
     * amt is stored as text and never parsed, so "10", "10.00" and null are all accepted.
     */
    public String getAmt()
    {
        return amt;
    }
    public void setAmt(String amt)
    {
         this.amt = amt;
    }

    /**
     * This is an empty override, so calling it changes nothing in this class.
     */
    @Override
    protected void setUrlString()
    {

    }

    /**
     * This is the only value either override sets in this class.
     */
    @Override
    protected void setBizType()
    {
        bizType = "M029";
    }
    
    /**
     * Each of these eight getters reads the public field of the same name, so a value written
     * straight into the field shows up here at once.
     */
    public String getBrushMerchant()
    {
        return brushMerchant;
    }
    public void setBrushMerchant(String brushMerchant)
    {
        this.brushMerchant = brushMerchant;
    }
    public String getBrushModel()
    {
        return brushModel;
    }
    public void setBrushModel(String brushModel)
    {
         this.brushModel = brushModel;
    }
    public String getBrushEncrypt()
    {
        return brushEncrypt;
    }
    public void setBrushEncrypt(String brushEncrypt)
    {
         this.brushEncrypt = brushEncrypt;
    }
    public String getBrushID()
    {
        return brushID;
    }
    public void setBrushID(String brushID)
    {
         this.brushID = brushID;
    }
    public String getCustomerName()
    {
        return customerName;
    }
    public void setCustomerName(String customerName)
    {
         this.customerName = customerName;
    }
    public String getCustomerPapersType()
    {
        return customerPapersType;
    }
    public void setCustomerPapersType(String customerPapersType)
    {
         this.customerPapersType = customerPapersType;
    }
    public String getCustomerPapersID()
    {
        return customerPapersID;
    }
    public void setCustomerPapersID(String customerPapersID)
    {
        this.customerPapersID = customerPapersID;
    }
    public String getCustomerEmail()
    {
        return customerEmail;
    }
    public void setCustomerEmail(String customerEmail)
    {
         this.customerEmail = customerEmail;
    }
    /**
     * Nulls the seventeen private fields, termId through orderId, then calls baseClear(). The
     * eight public brush and customer fields are nulled as well. After this, getters for
     * the private fields return null, not "".
     */
    public void clear()
    {
        termId=null;
        termTraceNO=null;
        termBatchNo=null;
        termOperId=null;
        termTxnTime=null;
        
        pan=null;
        phoneNo=null;
        hasPin=null;
        encTrack=null;
        ksn=null;
        longitude=null;
        latitude=null;
        srvCode=null;
        amt=null;
        origIdTxn=null;
        origAuthCode=null;
        orderId=null;
        // Together with the lines above, this sets every field declared in this class to null, so
        // none keeps its "" default.
        brushMerchant=null;
        brushModel=null;
        brushEncrypt=null;
        brushID=null;
        customerName=null;
        customerPapersType=null;
        customerPapersID=null;
        customerEmail=null;

        // Runs only once every subclass field is null. What it resets belongs to BaseRequest.
        super.baseClear();
    }

}
