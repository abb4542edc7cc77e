/*
 * Holds seven string fields for an M017 request, among them sales and refund counts and totals
 * kept as text. Unlike most requests in this group, it names an endpoint: setUrlString sets
 * urlString to initConfig, and setBizType sets M017. It declares no clear method of its own.
 */
package com.brilavia.service.request;

public class RequestM017 extends BaseRequest {

    private String termId = "";
    private String termOperId = "";
    /**
     * Counts and totals are strings, so this class does no arithmetic or range check; whatever
     * text the caller sets is returned unchanged.
     */
    private String salesCount = "";
    private String salesTotal = "";
    private String refundCount = "";
    private String refundTotal = "";
    private String termBatchNo = "";

    

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTermOperId() {
        return termOperId;
    }

    public void setTermOperId(String termOperId) {
        this.termOperId = termOperId;
    }

    public String getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(String salesCount) {
        this.salesCount = salesCount;
    }

    public String getSalesTotal() {
        return salesTotal;
    }

    public void setSalesTotal(String salesTotal) {
        this.salesTotal = salesTotal;
    }

    public String getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(String refundCount) {
        this.refundCount = refundCount;
    }

    public String getRefundTotal() {
        return refundTotal;
    }

    public void setRefundTotal(String refundTotal) {
        this.refundTotal = refundTotal;
    }

    public String getTermBatchNo() {
        return termBatchNo;
    }

    public void setTermBatchNo(String termBatchNo) {
        this.termBatchNo = termBatchNo;
    }

    /**
     * Assigns the same initConfig path that RequestM019 uses; only bizType tells the two apart.
     */
    @Override
    protected void setUrlString() {

        urlString = "initConfig";
    }

    @Override
    protected void setBizType() {
        bizType = "M017";
    }

}
