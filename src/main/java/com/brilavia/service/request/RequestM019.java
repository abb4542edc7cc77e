/*
 * Carries a single actiCode for an M019 request, with urlString initConfig and bizType M019.
 */
package com.brilavia.service.request;

public class RequestM019 extends BaseRequest {

    /**
     * No initializer, so it reads as null until set.
     */
    private String actiCode;
    
    public String getActiCode() {
		return actiCode;
	}

	public void setActiCode(String actiCode) {
		this.actiCode = actiCode;
	}

	@Override
	protected void setUrlString() {

        urlString = "initConfig"; 
    }

    @Override
    protected void setBizType() {
        bizType = "M019";
    }

}
