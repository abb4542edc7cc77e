/*
 * Builds and parses the M012 payment call. The constructor appends the request's URL path,
 * registers the request and installs an empty ResponseM012, after which the inherited handle()
 * runs the exchange. createXml lays out terminal, card, customer, location, amount, order and
 * settlement fields followed by a risk map. setResponse copies the recognised reply elements into
 * the response, and clear() resets both objects.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.service.request.RequestM012;
import com.brilavia.service.response.ResponseM012;

import org.xmlpull.v1.XmlPullParser;

/**
 * M012 接口
 */
public class ServiceM012 extends Service<RequestM012,ResponseM012> {
	public ServiceM012(RequestM012 arequest) {
		super.connecturl +=arequest.getUrlString();
		super.setRequest(arequest);
		// The response must exist before handle() runs, because the error code is written into it
		// on every path.
		setResponse(new ResponseM012());
	}

    /**
     * End tags need no action, since every field is captured at its start tag.
     */
    @Override
    public void updateResponse(String parsename) {
    	
    }

    /**
     * Unrecognised tags are ignored. The reply's stlMerchantId and stlMerchantName go into the
     * response's balance-account fields, matching the names used when they are sent.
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
		else if("stlMerchantId".equals(parsename)){
			this.response.setBalanceAccountId("" + parser.nextText());
		}
		else if("stlMerchantName".equals(parsename)){
			this.response.setBalanceAccountName("" + parser.nextText());
		}
    }
    
    @Override
	public String createXml(RequestM012 request) {
		
    	// Element order follows the append order. track3, merchantName, stlMerchantName and
    	// stlMerchantId are left out when null or empty; every other element is always sent.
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
		// Only the free-text fields pass through escapeXml: holderName, email, merchantName,
		// stlMerchantName and appendData. For example, "A&B" becomes "A&amp;B". All other values
		// are inserted as given.
		sb.append(request.createXml("holderName", escapeXml(request.getCustomerName())));				
		sb.append(request.createXml("idType", request.getCustomerPapersType()));				
		sb.append(request.createXml("id", request.getCustomerPapersID()));	
		sb.append(request.createXml("email", escapeXml(request.getCustomerEmail())));
		sb.append(request.createXml("longitude", request.getLongitude()));				
		sb.append(request.createXml("latitude", request.getLatitude()));				
		sb.append(request.createXml("srvCode", request.getSrvCode()));				
		sb.append(request.createXml("amt", request.getAmt()));
		sb.append(request.createXml("productName", request.getProductName()));		
		sb.append(request.createXml("orderId", request.getOrderId()));				
		sb.append(request.createXml("total", request.getTotal()));				
		if(!TextUtils.isEmpty(request.getMerchantName())){
		    sb.append(request.createXml("merchantName", escapeXml(request.getMerchantName())));
		}
		if(!TextUtils.isEmpty(request.getBalanceAccountName())){
			  sb.append(request.createXml("stlMerchantName", escapeXml(request.getBalanceAccountName())));
		}
		if(!TextUtils.isEmpty(request.getBalanceAccountID())){
			  sb.append(request.createXml("stlMerchantId", request.getBalanceAccountID()));
		}
		sb.append(request.createXml("appendData", escapeXml(request.getAppendData())));
		
		// riskMap is always the last element and holds four riskData entries in a fixed order:
		// brushMerchant, brushModel, brushEncrypt, brushID.
		sb.append(request.createXml("riskMap", createRiskMapXml(request)));	
		return sb.toString();		
	}   
    public String createRiskMapXml(RequestM012 request){
    	StringBuffer sbRiskMap = new StringBuffer();
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
    	sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));
    	return sbRiskMap.toString(); 
    }
    /**
     * Pairs a fixed key name with a value taken from the request; the value is not escaped.
     */
    public String createRiskDataXml(RequestM012 request, String riskDatakey, String riskDatavalue){
    	StringBuffer sbRiskData = new StringBuffer();
    	sbRiskData.append(request.createXml("key", riskDatakey));
        sbRiskData.append(request.createXml("value", riskDatavalue));
        
        return sbRiskData.toString(); 
    }
    
    /**
     * htmlEncode escapes &, <, >, and single and double quotes; a null value is passed on as null.
     */
    private static String escapeXml(String value) {
    	return value == null ? null : TextUtils.htmlEncode(value);
    }
    
    /**
     * The null checks let this run even when either object has been set to null.
     */
    public void clear(){
    	if(response != null)
    		response.clear();
    	
    	if(request != null)
    		request.clear();
    }
}
