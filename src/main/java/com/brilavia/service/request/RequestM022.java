/*
 * Holds eleven string fields for an M022 request: terminal ids, time, amount, order and product
 * data, plus preTermTraceNo and preTermTxnTime. All of them start as "", and the setters store
 * values without checking them. setBizType writes M022, setUrlString is empty, and clear nulls
 * every field before calling baseClear.
 */
package com.brilavia.service.request;

public class RequestM022 extends BaseRequest {

	private String termId = "";
    private String termTraceNO = "";
    private String termBatchNo = "";
    private String termOperId = "";
    private String termTxnTime = "";
    private String amt = "";
    private String orderId = "";
    private String productName = "";
    private String total = "";
    /**
     * Spelled with a lowercase o, unlike termTraceNO, so the property names of the two differ in
     * case: the accessors here are getPreTermTraceNo and setPreTermTraceNo.
     */
    private String preTermTraceNo = "";
    private String preTermTxnTime = "";


    
    /**
     * The accessors store and return references unchanged, so a null passed in is what later reads
     * return.
     */
    public String getPreTermTraceNo() {
		return preTermTraceNo;
	}

	public void setPreTermTraceNo(String preTermTraceNo) {
		this.preTermTraceNo = preTermTraceNo;
	}

	public String getPreTermTxnTime() {
		return preTermTxnTime;
	}

	public void setPreTermTxnTime(String preTermTxnTime) {
		this.preTermTxnTime = preTermTxnTime;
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
     * No endpoint path is assigned here.
     */
    @Override
     protected void setUrlString(){
    }
	
    /**
     * Stamps M022 into the inherited bizType, independent of any field value.
     */
    @Override
    protected void setBizType(){
		 bizType = "M022";
    }

	/**
	 * The null assignments are independent, so their order does not matter, and baseClear runs
	 * last. Afterwards every getter in this class returns null instead of "".
	 */
	public void clear() {
		this.termId = null; 
		this.preTermTraceNo = null;
		this.preTermTxnTime = null;
		this.termTraceNO = null;
		this.termBatchNo = null;
		this.termOperId = null;
		this.termTxnTime = null;
		this.amt = null;
		this.orderId = null;
		this.productName = null;
		this.total = null;
		this.baseClear();
	}
}
