/*
 * Serialises a request that refers back to an earlier transaction through origIdTxn. It shares the
 * terminal, card and customer fields with the other card requests but has no order or merchant
 * fields. The brush values appear only inside the riskMap, which createRiskMapXml assembles from
 * four key/value entries. setResponse copies seven reply elements into ResponseM028, and clear
 * releases both request and response.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM028;
import com.brilavia.service.response.ResponseM028;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM028 extends Service<RequestM028, ResponseM028> {

	public ServiceM028(RequestM028 request) {
		// The endpoint is the base URL joined directly to the request's path. A null request fails
		// here, before any field is set.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM028());
	}

	/**
	 * Does nothing. The response is filled only by setResponse.
	 */
	@Override
	public void updateResponse(String tagname) {

	}

	@Override
	public String createXml(RequestM028 request) {
		StringBuffer sb = new StringBuffer();
		// Elements are written in a fixed order: terminal data, card data, customer and location,
		// then service, amount and original transaction.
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

		// Only holderName and email are escaped. The other values are sent as the getters return
		// them.
		sb.append(request.createXml("holderName", escapeXml(request.getCustomerName())));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", escapeXml(request.getCustomerEmail())));
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));

		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));
		// origIdTxn is always written, even when the request holds no value for it.
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		
		
		sb.append(request.createXml("riskMap", createRiskMapXml(request)));
		return sb.toString();
	}
	/**
	 * Emits riskData entries for brushMerchant, brushModel, brushEncrypt and brushID, always in
	 * that order and always all four.
	 */
	public String createRiskMapXml(RequestM028 request) {

		StringBuffer sbRiskMap = new StringBuffer();
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData",createRiskDataXml(request, "brushID", request.getBrushID())));
		return sbRiskMap.toString();
	}
	
	/**
	 * Each entry is a key element followed by its value element.
	 */
	public String createRiskDataXml(RequestM028 request,String riskDatakey,String riskDatavalue) {
		
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
	}
	
	@Override
	public void setResponse(String name,XmlPullParser xmlParser) throws Exception
	{
		// Each matched name consumes that element's text through nextText. Unmatched names are
		// ignored, so any other reply fields are not kept.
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
	}
	
	/**
	 * A null stays null. Otherwise characters such as & and < become HTML entities, e.g. "a<b"
	 * becomes "a&lt;b".
	 */
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 回收内存
	 */
	public void clear() {
		// Releases the response first, then the request, and skips either one if it is null.
		if(response != null){response.clear();}
		if(request != null){request.clear();}
	}
}
