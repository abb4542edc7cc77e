/*
 * Builds and parses the M013 call, which refers to an earlier transaction through origIdTxn. It
 * follows the same construction and handle() flow as ServiceM012 and sends the same terminal,
 * card, customer, location, amount and risk fields. It sends no product, order, merchant,
 * settlement or appendData elements, and its reply parsing stops at issuer.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.service.request.RequestM013;
import com.brilavia.service.response.ResponseM013;

import org.xmlpull.v1.XmlPullParser;

/**
 * M013 接口
 */
public class ServiceM013 extends Service<RequestM013,ResponseM013> {

	public ServiceM013(RequestM013 arequest) {
		super.connecturl += arequest.getUrlString();
		super.setRequest(arequest);
		// The response must be set before handle() runs, because getServiceData writes the error
		// code into it.
		setResponse(new ResponseM013());
	}

    /**
     * End tags need no action; fields are read at their start tags.
     */
    @Override
    public void updateResponse(String parsename) {
    	
    }

    /**
     * Each recognised tag's text is read with nextText(); any other tag is ignored, so settlement
     * fields in a reply are not captured here.
     */
    @Override
    public void setResponse(String parsename, XmlPullParser parser) throws Exception {
    	if ("responseCode".equals(parsename)) {				
			this.response.setResponseCode("" + parser.nextText());
        }
		else if ("responseMsg".equals(parsename)) {
			this.response.setResponseMsg("" + parser.nextText());
		}
		else if ("idTxn".equals(parsename)) {
			this.response.setIdTxn("" + parser.nextText());
		}
    	else if ("txnTime".equals(parsename)) {
			this.response.setTxnTime("" + parser.nextText());
		}
		else if ("authCode".equals(parsename)) {
			this.response.setAuthCode("" + parser.nextText());
		}
    	else if ("cardOrg".equals(parsename)) {
			this.response.setCardOrg("" + parser.nextText());
		}
		else if ("issuer".equals(parsename)) {
			this.response.setIssuer("" + parser.nextText());
		}
    }
    
    @Override
	public String createXml(RequestM013 request) {
		
    	// Element order follows the append order, and track3 is the only element left out, when it
    	// is null or empty.
    	StringBuffer sb = new StringBuffer();
        sb.append(request.createXml("termId", request.getTermId())); 	//终端号
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));				
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));				
		sb.append(request.createXml("termOperId", request.getTermOperId()));				
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));		       	
		sb.append(request.createXml("pan", request.getPan()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));				
		sb.append(request.createXml("hasPin", request.getHasPin()));				
		sb.append(request.createXml("track2", request.getTrack2()));	
		if(!TextUtils.isEmpty(request.getTrack3())){
		    sb.append(request.createXml("track3", request.getTrack3()));		
		}
		// Only holderName and email are HTML-escaped; the other values are inserted exactly as the
		// request holds them.
		sb.append(request.createXml("holderName", escapeXml(request.getCustomerName())));				
		sb.append(request.createXml("idType", request.getCustomerPapersType()));				
		sb.append(request.createXml("id", request.getCustomerPapersID()));	
		sb.append(request.createXml("email", escapeXml(request.getCustomerEmail())));
		sb.append(request.createXml("longitude", request.getLongitude()));				
		sb.append(request.createXml("latitude", request.getLatitude()));				
		sb.append(request.createXml("srvCode", request.getSrvCode()));				
		sb.append(request.createXml("amt", request.getAmt()));
		// The original transaction ID goes after the amount and before riskMap, without escaping.
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));

		sb.append(request.createXml("riskMap", createRiskMapXml(request)));	
		return sb.toString();		
	} 
    
    /**
     * Always adds four riskData entries, each a key and value pair, in the same order as
     * ServiceM012.
     */
    public String createRiskMapXml(RequestM013 request){
    	StringBuffer sbRiskMap = new StringBuffer();
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));
    	return sbRiskMap.toString(); 
    }
    public String createRiskDataXml(RequestM013 request, String riskDatakey, String riskDatavalue){
    	StringBuffer sbRiskData = new StringBuffer();
    	sbRiskData.append(request.createXml("key", riskDatakey));
        sbRiskData.append(request.createXml("value", riskDatavalue));
        
        return sbRiskData.toString(); 
    }
    
    /**
     * A null value stays null; any other value has &, <, >, and single and double quotes escaped.
     */
    private static String escapeXml(String value) {
    	return value == null ? null : TextUtils.htmlEncode(value);
    }
    
    /**
     * Clears the response first, then the request, skipping either one if it is null.
     */
    public void clear(){
    	if(response != null)
    		response.clear();
    	
    	if(request != null)
    		request.clear();
    }
}
