/*
 * Holds the four string fields of an M025 request (termId, termOperId and the pre trace number and
 * time) with unchecked getters and setters. setBizType() sets the inherited bizType to "M025", and
 * setUrlString() does nothing.
 */
package com.brilavia.service.request;

public class RequestM025 extends BaseRequest 
{
   
    private String termId="";
    private String preTermTraceNo="";
    private String preTermTxnTime="";
    private String termOperId="";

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
    public String getTermOperId()
    {
        return termOperId;
    }
    public void setTermOperId(String termOperId)
    {
        this.termOperId = termOperId;
    }

    @Override
    protected void setUrlString()
    {
    }

    @Override
    protected void setBizType()
    {
        bizType = "M025";
    }

    /**
     * Nulls the four fields and then calls baseClear(), so values that began as "" read as null
     * after a reset.
     */
    public void clear()
    {
        termId=null;
        preTermTraceNo=null;
        preTermTxnTime=null;
        termOperId=null;

        super.baseClear();
    }

}
