/*
 * Carries six string fields for an M016 request: the four terminal identifiers plus amt and
 * termTxnTime. setBizType records M016, setUrlString assigns nothing, and clear nulls all six
 * fields and then calls baseClear.
 */
package com.brilavia.service.request;

public class RequestM016 extends BaseRequest {

	private String termId = "";
    private String termTraceNO = "";
    private String termBatchNo = "";
    private String termOperId = "";
    /**
     * These accessors sit above the amt and termTxnTime declarations. Declaration order in the
     * class body does not change what they read or write.
     */
    public String getTermTxnTime() {
		return termTxnTime;
	}

	public void setTermTxnTime(String termTxnTime) {
		this.termTxnTime = termTxnTime;
	}

	public String getAmt() {
		return amt;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	private String amt = "";
    private String termTxnTime = "";
  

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

    
    @Override
     protected void setUrlString(){
    }
	
    @Override
    protected void setBizType(){
		 bizType = "M016";
    }

	/**
	 * Every field this class declares is nulled here. A getter that returned "" on a fresh object
	 * returns null after clear.
	 */
	public void clear() {
		   this.termId = null; 
		   this.termTraceNO = null;
		   this.termBatchNo = null;
		   this.termOperId = null;
		   this.amt = null;
		   this.termTxnTime = null;
		this.baseClear();
	}
}
