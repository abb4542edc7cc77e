/*
 * Holds five string fields for an M018 request, naming a transaction by idTxn, txnType and vpath
 * together with terminal and operator ids. setBizType records M018, setUrlString leaves urlString
 * unassigned, and the class has no clear method.
 */
package com.brilavia.service.request;

public class RequestM018 extends BaseRequest {

    private String termId = "";
    private String termOperId = "";
    private String vpath = "";
    private String idTxn = "";
    private String txnType = "";
    

    /**
     * The override hooks come first here. The accessors that follow are plain pass-throughs that
     * accept null.
     */
    @Override
    protected void setUrlString() {
    }

    @Override
    protected void setBizType() {
        bizType = "M018";
    }
    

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

    public String getVpath() {
        return vpath;
    }

    public void setVpath(String vpath) {
        this.vpath = vpath;
    }

    public String getIdTxn() {
        return idTxn;
    }

    public void setIdTxn(String idTxn) {
        this.idTxn = idTxn;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }

}
