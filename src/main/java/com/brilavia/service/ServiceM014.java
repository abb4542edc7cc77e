/*
 * Builds the XML body for a card transaction request and reads the XML reply into a ResponseM014.
 * The constructor sets the endpoint from the base URL plus the request's own path, then registers
 * the request and a new response. createXml emits the terminal, card, customer, location and
 * amount fields in a fixed order, and nests the risk fields through createRiskMapXml and
 * createRiskDataXml. setResponse routes each reply element by name to one response setter, and
 * clear empties both held objects.
 */
package com.brilavia.service;

import android.text.TextUtils;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM014;
import com.brilavia.service.response.ResponseM014;
import com.brilavia.tools.KeyTool;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM014 extends Service<RequestM014, ResponseM014>{

	/**
	 *@param request    请求参数体
	 */
	public ServiceM014(RequestM014 request){
		// The request is read here before setRequest, so a null request throws a
		// NullPointerException before anything is registered.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM014());
	}
		
	@Override
	public String createXml(RequestM014 request) {
		// Elements are appended in call order, so the order of these lines is the order of the
		// fields in the body.
		StringBuffer sb = new StringBuffer();		
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));
		sb.append(request.createXml("pan", request.getPan()));
		sb.append(request.createXml("phoneNo", request.getPhoneNo()));
		sb.append(request.createXml("hasPin", request.getHasPin()));
		sb.append(request.createXml("track2", request.getTrack2()));
		// TextUtils.isEmpty is true for both null and "", so in either case track3 is left out
		// entirely rather than sent as an empty element.
		if(!TextUtils.isEmpty(request.getTrack3()))
			sb.append(request.createXml("track3", request.getTrack3()));
		// Only the cardholder name and the email pass through escapeXml; every other value goes to
		// createXml as it is.
		sb.append(request.createXml("holderName", escapeXml(request.getCustomerName())));
		sb.append(request.createXml("idType", request.getCustomerPapersType()));
		sb.append(request.createXml("id", request.getCustomerPapersID()));
		sb.append(request.createXml("email", escapeXml(request.getCustomerEmail())));
		sb.append(request.createXml("longitude", request.getLongitude()));
		sb.append(request.createXml("latitude", request.getLatitude()));
		sb.append(request.createXml("srvCode", request.getSrvCode()));
		sb.append(request.createXml("amt", request.getAmt()));	
		sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));
		sb.append(request.createXml("orderId", request.getOrderId()));
		// origAuthCode follows the same rule as track3: a null or "" value drops the element.
		if (!TextUtils.isEmpty(request.getOrigAuthCode())) {
			sb.append(request.createXml("origAuthCode", request.getOrigAuthCode()));
		}
		//riskMap
		// riskMap is always sent with its four riskData entries, even when every risk value is
		// empty.
		sb.append(request.createXml("riskMap", createRiskMapXml(request)));
		return sb.toString();
	}

	/**
	 * 构建riskMap中的Xml数据
	 * @return
	 */
	public String createRiskMapXml(RequestM014 request){
		
		// Each of the four entries becomes a riskData element that wraps the key and value
		// elements built by createRiskDataXml, and the entries keep this order.
		StringBuffer sbRiskMap = new StringBuffer();
		/**
		 * 刷卡商家名称
		 */
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushMerchant", request.getBrushMerchant())));
		/**
		 * 刷卡设备型号
		 */
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushModel", request.getBrushModel())));
		/**
		 * 指纹信息
		 */
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushEncrypt", request.getBrushEncrypt())));
		/**
		 * 设备Id
		 */
		sbRiskMap.append(request.createXml("riskData", createRiskDataXml(request, "brushID", request.getBrushID())));


		return sbRiskMap.toString();
		
	}
	
	/**
	 * 构建riskData子节点的Xml
	 * @param riskDatakey 
	 * @param riskDatavalue 
	 * @return
	 */
	public String createRiskDataXml(RequestM014 request, String riskDatakey, String riskDatavalue){
		
		StringBuffer sbRiskData = new StringBuffer();
		// The key is the fixed name passed in by createRiskMapXml, and the value is the getter's
		// result, which is not escaped.
		sbRiskData.append(request.createXml("key", riskDatakey));
		sbRiskData.append(request.createXml("value", riskDatavalue));
		return sbRiskData.toString();
		
	}

	@Override
	public void setResponse(String name, XmlPullParser parser) throws Exception {
		/**
		 * 响应码 
		 */
        if ("responseCode".equals(name)){
            // nextText reads the element's text and leaves the parser on its end tag; the ""
            // prefix turns the result into a String before it is stored.
            response.setResponseCode("" + parser.nextText());
        	/**
        	 * 响应文本信息
        	 */
        } else if("responseMsg".equals(name)){
            response.setResponseMsg("" + parser.nextText());
        	/**
        	 * 交易ID
        	 */
        } else if("idTxn".equals(name)){
            response.setIdTxn("" + parser.nextText());
        	/**交易时间
        	 * 
        	 */
        } else if("txnTime".equals(name)){
            response.setTxnTime ("" + parser.nextText());
         	/**
         	 * 授权码
         	 */
        } else if("authCode".equals(name)){
        	response.setAuthCode("" + parser.nextText());
         	/**
         	 * 卡机构
         	 */
         } else if("cardOrg".equals(name)){
        	 response.setCardOrg("" + parser.nextText());
         	/**
         	 * 发卡行
         	 */
         } else if("issuer".equals(name)){
        	 response.setIssuer("" + parser.nextText());     
         	/**
         	 * 产品名称（第三方支付）
         	 */
         } else if("productName".equals(name)){
        	 // productName is the only element passed through KeyTool.exchangeSpecialString with
        	 // true before storing; the other elements are stored as read.
        	 response.setProductName(KeyTool.exchangeSpecialString("" + parser.nextText(), true));
         	/**
         	 * 第三方的订单号
         	 */
         } else if("orderId".equals(name)){
        	 response.setOrderId("" + parser.nextText());       
         }

	}

	/**
	 * Takes no action for any element name.
	 */
	@Override
	public void updateResponse(String name) {

	}
	
	private static String escapeXml(String value) {
		// A null value passes through as null; otherwise TextUtils.htmlEncode replaces markup
		// characters, so a name such as "A&B" is sent as "A&amp;B".
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
     * 清理对象
     */
    public void clear(){
    	// Each reference is null-checked separately, so a null response does not stop the request
    	// from being cleared, and the reverse also holds.
    	if(response != null)
    		response.clear();
    	if(request != null)
    		request.clear();
    }

}
