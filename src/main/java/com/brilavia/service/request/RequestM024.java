/*
 * Carries the eleven string fields of an M024 request. Eight of them are also in RequestM023: the
 * term id, trace, batch, operator and time values, the pre trace number and time, and amt. The
 * other three are origIdTxn, origAuthCode and orderId. setBizType() tags the inherited bizType
 * with "M024", and setUrlString() is overridden with an empty body. Setters assign without checks,
 * so null or malformed text is kept, and each field moves from "" at construction to null after
 * clear().
 */
package com.brilavia.service.request;

public class RequestM024 extends BaseRequest 
{
    private String termId="";
    private String termTraceNO="";
    private String termBatchNo="";
    
    private String preTermTraceNo="";
    private String preTermTxnTime="";
    private String termOperId="";
    private String termTxnTime="";
    private String amt="";
    
    /**
     * These three fields are the only ones this class adds over RequestM023, and each has a plain
     * getter and setter further down.
     */
    private String origIdTxn="";
    private String origAuthCode="";
    private String orderId="";
    
    public String getPreTermTraceNo()
    {
        return preTermTraceNo;
    }
    public void setPreTermTraceNo(String preTermTraceNo)
    {
        this.preTermTraceNo = preTermTraceNo;
    }
    public String getPreTermTxnTime()
    {
        return preTermTxnTime;
    }
    public void setPreTermTxnTime(String preTermTxnTime)
    {
        this.preTermTxnTime = preTermTxnTime;
    }
    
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
    public String getAmt()
    {
        return amt;
    }
    public void setAmt(String amt)
    {
         this.amt = amt;
    }
    
    /**
     * The body is empty, so a call here changes no state in this class.
     */
    @Override
    protected void setUrlString()
    {
        
    }

    @Override
    protected void setBizType()
    {
        bizType = "M024";
    }


    /**
     * Nulls all eleven fields, the three orig and order fields included, before handing over to
     * baseClear(). A field read after this returns null until its setter is called again.
     */
    public void clear()
    {
        termId=null;
        termTraceNO=null;
        termBatchNo=null;
        
        preTermTraceNo=null;
        preTermTxnTime=null;
        termOperId=null;
        termTxnTime=null;
        
        amt=null;
        origIdTxn=null;
        origAuthCode=null;
        orderId=null;

        super.baseClear();
    }

}
