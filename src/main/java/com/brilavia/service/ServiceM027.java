/*
 * Serialises a card transaction request into XML and maps selected reply elements onto a
 * ResponseM027. createXml writes the terminal, card, customer, location and order fields in a
 * fixed order. It adds the merchant and settlement fields only when they are present, and ends
 * with a riskMap built from four riskData entries. Free-text values pass through escapeXml first.
 * setResponse fills the response one element at a time, and clear releases both objects.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM027;
import com.brilavia.service.response.ResponseM027;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM027 extends Service<RequestM027, ResponseM027> {

	public ServiceM027(RequestM027 request) {
		super();
		// The endpoint is the base URL followed directly by the request's path. The request must
		// be non-null, because getUrlString is called before anything else.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM027());
	}

	/**
	 * Does nothing. Reply data reaches ResponseM027 only through setResponse.
	 */
	@Override
	public void updateResponse(String tagname) {

	}

	@Override
	public String createXml(RequestM027 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));

		sb.append(request.createXml("pan", request.getPan()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin", request.getHasPin()));
		sb.append(request.createXml("encTrack", request.getEncTrack()));
		sb.append(request.createXml("ksn", request.getKsn()));

		// The four brush values are sent here as plain elements and again as key/value pairs
		// inside riskMap, so both copies come from the same getters.
		sb.append(request.createXml("brushMerchant", request.getBrushMerchant()));
		sb.append(request.createXml("brushModel", request.getBrushModel()));
		sb.append(request.createXml("brushEncrypt", request.getBrushEncrypt()));
		sb.append(request.createXml("brushID", request.getBrushID()));
		
		// Name and email are free text, so they are HTML-encoded first. For example, "A&B" goes
		// out as "A&amp;B".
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

		// TextUtils.isEmpty is true for both null and "", so in either case each of these three
		// elements is left out entirely.
		if(!TextUtils.isEmpty(request.getMerchantName()))
		{
			sb.append(request.createXml("merchantName", escapeXml(request.getMerchantName())));
		}
		if(!TextUtils.isEmpty(request.getBalanceAccountName()))
		{
			sb.append(request.createXml("stlMerchantName", escapeXml(request.getBalanceAccountName())));
		}
		if(!TextUtils.isEmpty(request.getBalanceAccountID()))
		{
            sb.append(request.createXml("stlMerchantId", request.getBalanceAccountID()));
		}
		
		// Unlike the three optional fields, appendData is always appended, and it is escaped like
		// the other free text.
		sb.append(request.createXml("appendData", escapeXml(request.getAppendData())));
		
		sb.append(request.createXml("riskMap", createRiskMapXml(request)));
		return sb.toString();
	}
	/**
	 * Builds four riskData entries in the fixed order brushMerchant, brushModel, brushEncrypt,
	 * brushID. The resulting string becomes the content of riskMap in createXml.
	 */
	public String createRiskMapXml(RequestM027 request) {
		
		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushID", request.getBrushID())));
		return sbRiskMap.toString();
	}
	/**
	 * Returns a key element followed by a value element, for example key "brushID" with the
	 * request's brush ID as its value.
	 */
	public String createRiskDataXml(RequestM027 request,String riskDatakey,String riskDatavalue) {
		
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}
	
	@Override
	public void setResponse(String name,XmlPullParser xmlParser) throws Exception
	{
		// nextText reads the element's text and leaves the parser on its end tag. Names not listed
		// are ignored.
		if ("responseCode".equals(name)) {
			response.setResponseCode(""+xmlParser.nextText());
		}else if ("responseMsg".equals(name)) {
			response.setResponseMsg(""+xmlParser.nextText());
		}else if ("idTxn".equals(name)) {
			response.setIdTxn(""+xmlParser.nextText());
		}else if ("txnTime".equals(name)) {
			response.setTxnTime(""+xmlParser.nextText());
		}else if ("authCode".equals(name)) {
			response.setAuthCode(""+xmlParser.nextText());
		}else if ("cardOrg".equals(name)) {
			response.setCardOrg(""+xmlParser.nextText());
		}else if ("issuer".equals(name)) {
			response.setIssuer(""+xmlParser.nextText());
		}
		else if ("stlMerchantId".equals(name)) {
			// The stlMerchant reply elements are stored in the response's balance-account fields,
			// the same pairing used when building the request.
			response.setBalanceAccountId(""+xmlParser.nextText());
		}
		else if ("stlMerchantName".equals(name)) {
			response.setBalanceAccountName(""+xmlParser.nextText());
		}
	}
	
	/**
	 * Null is returned unchanged. Otherwise &, <, >, ' and " are replaced by entities.
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 回收内存
	 */
	public void clear() {
		// Clears the response before the request, skipping whichever is null.
		if(response != null){response.clear();}
		if(request != null){request.clear();}
	}

}
