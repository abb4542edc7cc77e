/*
 * Builds an XML request that refers to an original transaction by its time, trace number, platform
 * transaction ID, order ID and authorization code, and reads the reply into a ResponseM024. The
 * constructor sets the endpoint from the base URL and the request path, then registers the request
 * with an empty response. setResponse fills the transaction ID, time, authorization code, card
 * organisation, issuer, product name and order ID, as well as the result code and message. clear
 * empties both objects.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM024;
import com.brilavia.service.response.ResponseM024;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM024 extends Service<RequestM024, ResponseM024>{

	/**
	 *@param request    请求参数体
	 */
	public ServiceM024(RequestM024 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM024());
	}

    @Override
    public String createXml(RequestM024 request) {
        StringBuffer sb = new StringBuffer();		
		sb.append(request.createXml("termId", request.getTermId()));    //终端id
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));   //商户流水号
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));  //终端批次号
		sb.append(request.createXml("termOperId", request.getTermOperId()));   //操作员Id
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));  //交易时间
        // preTermTxnTime is appended before preTermTraceNo here, the reverse of ServiceM022 and
        // ServiceM023, and the element order in the body follows these lines.
        sb.append(request.createXml("preTermTxnTime", request.getPreTermTxnTime()));  //原交易时间
        sb.append(request.createXml("preTermTraceNo", request.getPreTermTraceNo())); //原商户流水号
        sb.append(request.createXml("amt", request.getAmt()));   //原交易金额
        sb.append(request.createXml("origIdTxn", request.getOrigIdTxn()));  //原平台流水号
        sb.append(request.createXml("orderId", request.getOrderId()));        //第三方订单号
        // origAuthCode is always appended, even when null or empty, whereas ServiceM014 drops it
        // in that case.
        sb.append(request.createXml("origAuthCode", request.getOrigAuthCode())); //原交易授权码
        return sb.toString();
    }

	@Override
	public void setResponse(String name, XmlPullParser parser)
			throws Exception {
		/**
		 * 响应码
		 */
        if ("responseCode".equals(name)){
            // nextText takes the element's text and advances to its end tag; the "" prefix stores
            // the result as a String.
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
         	 * 产品名称
         	 */
         } else if("productName".equals(name)){
        	 // productName is stored as read, without the KeyTool.exchangeSpecialString step that
        	 // ServiceM014 applies to the same element.
        	 response.setProductName("" + parser.nextText());
         	/**
         	 * 第三方的订单号
         	 */
         } else if("orderId".equals(name)){ 
        	 response.setOrderId("" + parser.nextText());
         }
	}

	@Override
	public void updateResponse(String name) {
		
	}
	
	/**
     * 清理对象
     */
    public void clear(){
    	// Each of the two objects is null-checked on its own, so a null in one does not skip
    	// clearing the other.
    	if(response != null)
    		response.clear();
    	if(request != null)
    		request.clear();
    }

}
