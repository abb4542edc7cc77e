/*
 * Sends an activity ID and a terminal ID, and reads the response code, message and merchant ID
 * back into a ResponseM021. The constructor sets the endpoint to the base URL plus the request's
 * path, then attaches the request and a new response.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM021;
import com.brilavia.service.response.ResponseM021;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM021 extends Service<RequestM021, ResponseM021>{

	/**
	 *@param request    请求参数体
	 */
	public ServiceM021(RequestM021 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM021());
	}

	@Override
	public String createXml(RequestM021 request) {
		StringBuffer sb = new StringBuffer();		
		// Unlike ServiceM019, this body names the activity by actiId, not by actiCode.
		sb.append(request.createXml("actiId", request.getActiId()));   //活动号
		sb.append(request.createXml("termId", request.getTermId()));    //终端号
		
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
	     * 商户号
		*/
		} else if("merchantId".equals(name)){
			// Any other element name is ignored, and its text is not consumed.
			response.setMerchantId("" + parser.nextText());
         }
	}

	@Override
	public void updateResponse(String name) {
		
	}
}
