/*
 * Holds actiId, termId and termOperId for an M021 request and sets urlString to payment and
 * bizType to M021.
 */
package com.brilavia.service.request;

public class RequestM021 extends BaseRequest {

    /**
     * These fields are uninitialised, so each getter returns null until its setter runs, and no
     * clear method exists to reset them.
     */
    private String actiId;
    private String termId;
    private String termOperId;
    
    

    public String getTermOperId() {
		return termOperId;
	}

	public void setTermOperId(String termOperId) {
		this.termOperId = termOperId;
	}

	public String getActiId() {
		return actiId;
	}

	public void setActiId(String actiId) {
		this.actiId = actiId;
	}

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	@Override
	protected void setUrlString() {

        urlString = "payment";
    }

    @Override
    protected void setBizType() {
        bizType = "M021";
    }

}
