/*
 * Holds the eight string fields of an M023 request and ties into BaseRequest through two
 * overrides: setBizType() writes "M023" into the inherited bizType field, and setUrlString() has
 * an empty body. Each field starts as "" and each setter stores its argument as given, with no
 * check on format, length or null. clear() nulls all eight fields and then calls the base class's
 * baseClear(), so a reused instance reports null rather than "" until its setters run again.
 */
package com.brilavia.service.request;

public class RequestM023 extends BaseRequest 
{
    
    private String termId="";
    private String preTermTraceNo="";
    private String preTermTxnTime="";
    private String termTraceNO="";
    private String termBatchNo="";
    private String termOperId="";
    private String termTxnTime="";
    private String amt="";
    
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
    /**
     * amt is kept as a string, and nothing in this class parses or checks it, so "12.50", "" and
     * null are all stored the same way.
     */
    public void setAmt(String amt)
    {
        this.amt = amt;
    }
    @Override
    protected void setUrlString()
    {
       
    }
    
    @Override
    protected void setBizType()
    {
        bizType = "M023";
    }

    /**
     * The subclass fields are nulled first and the base reset runs last. Code that tests for an
     * unset value after this call must look for null: getAmt() returns "" on a fresh object but
     * null after clear().
     */
    public void clear()
    {
        termId=null;
        preTermTraceNo=null;
        preTermTxnTime=null;
        
        termTraceNO=null;
        termBatchNo=null;
        termOperId=null;
        termTxnTime=null;
        amt=null;
        
        super.baseClear();
    }
}
