/*
 * Sends an actiCode and actiId pair to the endpoint built from the base URL and the request's
 * path. Both parsing callbacks take no action, so the ResponseM020 set in the constructor gets no
 * values from this class.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM020;
import com.brilavia.service.response.ResponseM020;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM020 extends Service<RequestM020, ResponseM020>{

	/**
	 *@param request    请求参数体
	 */
	public ServiceM020(RequestM020 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM020());
	}

	@Override
	public String createXml(RequestM020 request) {
		StringBuffer sb = new StringBuffer();		
		// actiCode comes before actiId in the body, and both are appended even when empty.
		sb.append(request.createXml("actiCode", request.getActiCode()));   //激活码  
		sb.append(request.createXml("actiId", request.getActiId())); //活动Id
	
		return sb.toString();
	}

	@Override
	public void setResponse(String name, XmlPullParser parser)
			throws Exception {
	}

	@Override
	public void updateResponse(String name) {
		
	}
}
