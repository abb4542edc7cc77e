/*
 * Builds a six-field XML request from the terminal identifiers, the amount and the transaction
 * time, and maps the reply's elements onto a ResponseM016. The constructor points connecturl at
 * the base URL plus the request's path, then attaches the request and an empty response.
 * setResponse matches each element name to one setter. Those setters cover the result codes, the
 * original transaction details, the settlement and signature flags, and the error fields. clear
 * empties both objects.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM016;
import com.brilavia.service.response.ResponseM016;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM016 extends Service<RequestM016, ResponseM016>{

	/**
	 * @param request    请求参数体
	 */
	public ServiceM016(RequestM016 request){
		// getUrlString is called before setRequest, so a null argument throws here before the
		// request or the response is registered.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM016());
	}

	@Override
	public String createXml(RequestM016 request) {
		// All six fields are sent every time; a null getter result is passed straight to createXml
		// with no emptiness check.
		StringBuffer sb = new StringBuffer();		
		sb.append(request.createXml("termId", request.getTermId()));    //终端id       必填
		sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));   //商户流水号 必填
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));  //终端批次号 必填
		sb.append(request.createXml("termOperId", request.getTermOperId()));   //操作员Id        必填
		sb.append(request.createXml("amt", request.getAmt()));   //交易金额  必填
		sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));  //交易流水时间(取当前系统时间)  必填

		return sb.toString();
	}

	/**
	 * An element name not listed below gets no setter call, and its text is not consumed.
	 */
	@Override
	public void setResponse(String name, XmlPullParser parser)
			throws Exception {
		/**
		 * 响应码
		 */
		if ("responseCode".equals(name)){
			// nextText consumes the element's text and leaves the parser at its end tag; the ""
			// prefix makes the result a String before it is stored.
			response.setResponseCode("" + parser.nextText());
			/**
			 * 响应文本信息
			 */
		} else if("responseMsg".equals(name)){
			response.setResponseMsg("" + parser.nextText());
			/**
			 * 总金额
			 */
		} else if("amt".equals(name)){
			response.setAmt("" + parser.nextText());
			/**
			 * 原交易type
			 */
		} else if("txnType".equals(name)){
			response.setTxnType("" + parser.nextText());
			/**
			 * 原商户流水号  
			 */
		} else if("termTraceNo".equals(name)){
			response.setTermTraceNo("" + parser.nextText());
        	/**
        	 * 原交易时间 
        	 */
        } else if("termTxnTime".equals(name)){
        	response.setTermTxnTime("" + parser.nextText());
         	/**
         	 * 结算标记
         	 */
        } else if("txnFlag".equals(name)){
        	response.setTxnFlag("" + parser.nextText());
         	/**
         	 * 授权码
         	 */
         } else if("authCode".equals(name)){
        	 response.setAuthCode("" + parser.nextText());
         	/**
         	 * 第三方订单号
         	 */
         } else if("orderId".equals(name)){
        	 response.setOrderId("" + parser.nextText());     
         	/**
         	 * 原平台流水号
         	 */
         } else if("idTxn".equals(name)){
        	 response.setIdTxn("" + parser.nextText());      
         	/**
         	 * 原交易时间
         	 */
         } else if("txnTime".equals(name)){
        	 response.setTxnTime("" + parser.nextText());      
         	/**
         	 * 是否需要签名凭条的标记
         	 */
         } else if("signFlag".equals(name)){
        	 response.setSignFlag("" + parser.nextText());      
         	/**
         	 * 卡机构
         	 */
         } else if("cardOrg".equals(name)){
        	 response.setCardOrg("" + parser.nextText());      
          	/**
          	 * 错误码
          	 */
          } else if("errorCode".equals(name)){
         	 // errorCode and errorMsg are stored apart from responseCode and responseMsg, so one
         	 // reply can set both pairs.
         	 response.setErrorCode("" + parser.nextText());      
         	/**
         	 * 错误信息
         	 */
         } else if("errorMsg".equals(name)){
        	 response.setErrorMsg("" + parser.nextText());      
         	/**
         	 * 发卡行
         	 */
         } else if("issuer".equals(name)){
        	 response.setIssuer("" + parser.nextText());     
         }
	}

	@Override
	public void updateResponse(String name) {
		
	}
	
	/**
     * 清理对象
     */
    public void clear(){
    	// Each field is null-checked on its own, so one missing object does not stop the other
    	// from being cleared.
    	if(response != null)
    		response.clear();
    	if(request != null)
    		request.clear();
    }
    
	
}
