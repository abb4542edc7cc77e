/*
 * Holds actiCode and actiId for an M020 request, setting urlString to downloadCert and bizType to
 * M020.
 */
package com.brilavia.service.request;

public class RequestM020 extends BaseRequest {

    /**
     * Neither field has an initializer, so both read as null until set, unlike the "" defaults of
     * the terminal requests.
     */
    private String actiCode;
    private String actiId;

    public String getActiCode() {
		return actiCode;
	}

	public void setActiCode(String actiCode) {
		this.actiCode = actiCode;
	}

	
	 public String getActiId() {
			return actiId;
		}

	public void setActiId(String actiId) {
			this.actiId = actiId;
	}

	
    @Override
    protected void setUrlString() {

        urlString = "downloadCert"; 
    }

    @Override
    protected void setBizType() {
        bizType = "M020";
    }

}
