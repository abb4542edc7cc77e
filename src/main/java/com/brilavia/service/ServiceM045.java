/*
 * Builds the XML body for a card-swipe payment request and maps the XML reply onto a ResponseM045.
 * The constructor takes the endpoint from the request's URL path and pairs the request with a new
 * response object. createXml writes one tag per request field in a fixed order, escaping values
 * through escapeXml. It then nests a riskMap built by createRiskMapXml and createRiskDataXml.
 * setResponse receives each tag name with the parser on that tag and copies matching text into the
 * response, and clear empties both the request and the response.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM045;
import com.brilavia.service.response.ResponseM045;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * 刷卡支付
 * 
 */
public class ServiceM045 extends Service<RequestM045, ResponseM045> {
	/**
	 * 创建M045接口 URL.
	 * 
	 * @param request
	 */
	public ServiceM045(RequestM045 request) {
		// getUrlString first lets the subclass set its path through setUrlString, so the URL is
		// the base plus that path; if the subclass leaves it unchanged, the path stays "payment".
		this.connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM045());
	}
	
	/**
	 * 创建请求报文的xml.
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public String createXml(RequestM045 request) {
		// A null field is written as the literal text null, because escapeXml passes null through
		// and createXml concatenates it into the tag.
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", escapeXml(request.getTermId())));
		sb.append(request.createXml("termTraceNo", escapeXml(request.getTermTraceNO())));
		sb.append(request.createXml("termBatchNo", escapeXml(request.getTermBatchNo())));
		sb.append(request.createXml("termOperId", escapeXml(request.getTermOperId())));
		sb.append(request.createXml("termTxnTime", escapeXml(request.getTermTxnTime())));
		sb.append(request.createXml("pan", escapeXml(request.getPan())));
		sb.append(request.createXml("phoneNo", escapeXml(request.getPhoneNo())));
		sb.append(request.createXml("hasPin", escapeXml(request.getHasPin())));
		sb.append(request.createXml("encTrack", escapeXml(request.getEncTrack())));
		sb.append(request.createXml("ksn", escapeXml(request.getKsn())));
		sb.append(request.createXml("brushMerchant", escapeXml(request.getBrushMerchant())));
		sb.append(request.createXml("brushModel", escapeXml(request.getBrushModel())));
		sb.append(request.createXml("brushEncrypt", escapeXml(request.getBrushEncrypt())));
		sb.append(request.createXml("brushID", escapeXml(request.getBrushID())));
		sb.append(request.createXml("holderName", escapeXml(request.getCustomerName())));
		sb.append(request.createXml("idType", escapeXml(request.getCustomerPapersType())));
		sb.append(request.createXml("id", escapeXml(request.getCustomerPapersID())));
		sb.append(request.createXml("email", escapeXml(request.getCustomerEmail())));
		sb.append(request.createXml("longitude", escapeXml(request.getLongitude())));
		sb.append(request.createXml("latitude", escapeXml(request.getLatitude())));
		sb.append(request.createXml("srvCode", escapeXml(request.getSrvCode())));
		sb.append(request.createXml("amt", escapeXml(request.getAmt())));
		// productName is not escaped here; BaseRequest.createXml passes it through
		// KeyTool.exchangeSpecialString instead.
		sb.append(request.createXml("productName", request.getProductName()));
		sb.append(request.createXml("orderId", escapeXml(request.getOrderId())));
		sb.append(request.createXml("total", escapeXml(request.getTotal())));
		// TextUtils.isEmpty is true for both null and "", so in either case these three tags are
		// left out rather than sent empty.
		if (!TextUtils.isEmpty(request.getMerchantName())) {
			sb.append(request.createXml("merchantName", escapeXml(request.getMerchantName())));
		}
		if (!TextUtils.isEmpty(request.getBalanceAccountName())) {
			sb.append(request.createXml("stlMerchantName", escapeXml(request.getBalanceAccountName())));
		}
		if (!TextUtils.isEmpty(request.getBalanceAccountID())) {
			sb.append(request.createXml("stlMerchantId", escapeXml(request.getBalanceAccountID())));
		}
		sb.append(request.createXml("appendData", escapeXml(request.getAppendData())));
		
		// The risk map is passed unescaped because it already holds markup whose inner values were
		// escaped; escaping it again would turn its tags into &lt; entities.
		sb.append(request.createXml("riskMap", createRiskMapXml(request)));
		return sb.toString();
	}
	/**
	 * 创建风控RiskMap信息
	 * @param request
	 * @return
	 */
	public String createRiskMapXml(RequestM045 request){
		StringBuffer sbRiskMap = new StringBuffer();
		// Sends the four brush fields again, this time as key/value pairs beside the top-level
		// tags; for brushModel "X1" this yields
		// <riskData><key>brushModel</key><value>X1</value></riskData>.
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));
		return sbRiskMap.toString();
	}
	
	/**
	 * Only the value is escaped; the key is one of the fixed names passed in by createRiskMapXml.
	 */
	public String createRiskDataXml(RequestM045 request, String riskDatakey, String riskDatavalue){
		StringBuffer sbRiskData = new StringBuffer();
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", escapeXml(riskDatavalue)));
		return sbRiskData.toString();
	}

	private static String escapeXml(String value) {
		// htmlEncode turns & < > " and ' into entities, so "A&B" becomes "A&amp;B".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * 对应接口输出标签的设值的方法.
	 * 
	 * @param name
	 * @param parser
	 * @throws Exception
	 */
	@Override
	public void setResponse(String name, XmlPullParser parser) throws Exception {
		if ("responseCode".equals(name)) {// 响应代码
			// nextText reads the text of the current element and moves the parser to its end tag;
			// tag names not listed in this chain are ignored.
			response.setResponseCode(parser.nextText() + "");
		} else if ("responseMsg".equals(name)) {// 响应信息
			response.setResponseMsg(parser.nextText() + "");
		} else if ("idTxn".equals(name)) {// 交易流水ID
			response.setIdTxn(parser.nextText() + "");
		} else if ("txnTime".equals(name)) {// 交易时间
			response.setTxnTime(parser.nextText() + "");
		} else if ("authCode".equals(name)) {// 授权码
			response.setAuthCode(parser.nextText() + "");
		} else if ("cardOrg".equals(name)) {// 卡机构
			response.setCardOrg(parser.nextText() + "");
		} else if ("issuer".equals(name)) {// 发卡机构
			response.setIssuer(parser.nextText() + "");
		} else if ("stlMerchantId".equals(name)) {
			response.setBalanceAccountId(parser.nextText() + "");
		} else if ("stlMerchantName".equals(name)) {
			response.setBalanceAccountName(parser.nextText() + "");
		}
	}
	
	@Override
	public void updateResponse(String temp) {
		
	}

	public void clear() {
		// Each side is checked for null, so clear skips any part that was never set.
		if(response != null)
			response.clear();
		if(request != null)
			request.clear();
	}

	
}
