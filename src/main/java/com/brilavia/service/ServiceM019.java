/*
 * Sends a single actiCode element to the endpoint. From the reply it fills a ResponseM019 with the
 * activity ID, terminal ID, merchant ID and merchant name, along with the response code and
 * message. The constructor sets connecturl from the base URL plus the request's path, and
 * registers the request with a new response object.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM019;
import com.brilavia.service.response.ResponseM019;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM019 extends Service<RequestM019, ResponseM019>{

	/**
	 *@param request    请求参数体
	 */
	public ServiceM019(RequestM019 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM019());
	}
	
	@Override
	public String createXml(RequestM019 request) {
		StringBuffer sb = new StringBuffer();		
		// This one element is the whole body.
		sb.append(request.createXml("actiCode", request.getActiCode()));  //普通激活码
		return sb.toString();
	}

	@Override
	public void setResponse(String name, XmlPullParser parser)
			throws Exception {
		/**
		 * 响应码
		 */
		if ("responseCode".equals(name)){
			response.setResponseCode("" + parser.nextText());
			/**
			 * 响应文本信息
			 */
		} else if("responseMsg".equals(name)){
			response.setResponseMsg("" + parser.nextText());
			/**
			 * 活动编号
			 */
		} else if("actiId".equals(name)){
			// nextText reads each value and leaves the parser at the closing tag; the "" prefix
			// stores the value as a String.
			response.setActiId("" + parser.nextText());
			/**
			 * 终端号   
			 */
		} else if("termId".equals(name)){
			response.setTermId("" + parser.nextText());
        	/**
        	 * 商户号
        	 */
        } else if("merchantId".equals(name)){
        	response.setMerchantId("" + parser.nextText());
         	/**
         	 * 商户名称
         	 */
        } else if("merName".equals(name)){
        	response.setMerName("" + parser.nextText());
         }
	}

	@Override
	public void updateResponse(String name) {
		
	}
}
