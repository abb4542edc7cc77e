/*
 * Holds the string fields of an M027 request. Seventeen private ones run from termId to total and
 * include pan, phoneNo, hasPin, encTrack, ksn, longitude, latitude, srvCode, orderId, amt and
 * productName. There are also eight public brush and customer fields, plus four more private ones:
 * the two balanceAccount fields, merchantName and appendData. setBizType() writes "M027" into the
 * inherited bizType, and setUrlString() has an empty body. Every setter stores its argument with
 * no check, and clear() nulls the first seventeen private fields and then calls baseClear().
 */
package com.brilavia.service.request;

public class RequestM027 extends BaseRequest 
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
    private String orderId="";
    private String amt="";
    private String productName="";
    private String total="";
    
    /**
     * These eight are public, so code in any package can assign them directly as well as through
     * the setters further down. Both paths read and write the same field, and the setters add no
     * check of their own.
     */
    public String brushMerchant="";
    public String brushModel="";
    public String brushEncrypt="";
    public String brushID="";
    public String customerName="";
    public String customerPapersType="";
    public String customerPapersID="";
    public String customerEmail="";
    
    private String balanceAccountName="";
    private String balanceAccountID="";
    
    private String merchantName="";   
    private String appendData="";
    
    
    public String getAppendData()
    {
        return appendData;
    }
    public void setAppendData(String appendData)
    {
        this.appendData = appendData;
    }
    public String getMerchantName()
    {
        return merchantName;
    }
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    public String getBalanceAccountName()
    {
        return balanceAccountName;
    }
    public void setBalanceAccountName(String balanceAccountName)
    {
        this.balanceAccountName = balanceAccountName;
    }
    public String getBalanceAccountID()
    {
        return balanceAccountID;
    }
    public void setBalanceAccountID(String balanceAccountID)
    {
        this.balanceAccountID = balanceAccountID;
    }
    /**
     * orderId belongs to the first private group, so clear() nulls it along with termId through
     * total.
     */
    public String getOrderId()
    {
        return orderId;
    }
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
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
     * hasPin is a string, not a boolean. The setter keeps whatever text it receives, so its
     * meaning rests on the callers, not on this class.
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
     * longitude and latitude are plain strings with no range or number check, so "200" or "" is
     * stored as readily as a valid coordinate.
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
     * amt and total are text as well. Nothing here parses them, so an amount keeps whatever format
     * the caller passed.
     */
    public String getAmt()
    {
        return amt;
    }
    public void setAmt(String amt)
    {
         this.amt = amt;
    }
    public String getProductName()
    {
        return productName;
    }
    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    public String getTotal()
    {
        return total;
    }
    public void setTotal(String total)
    {
        this.total = total;
    }
    
    /**
     * This is an empty override, so calling it changes no state in this class.
     */
    @Override
    protected void setUrlString()
    {

    }

    /**
     * Setting this fixed tag is the only work either override does in this class.
     */
    @Override
    protected void setBizType()
    {
        bizType = "M027";
    }
    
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
     * Nulls the seventeen private fields declared from termId to total, in declaration order, and
     * then calls baseClear(). For these fields a getter returns "" on a new object and null after
     * this call; getPan() is one example.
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
        orderId=null;
        amt=null;
        productName=null;
        total=null;
        
        super.baseClear();
    }
}
