/*
 * Sends the terminal, operator, vpath, idTxn and txnType as XML, and reads back only the response
 * code and message into a ResponseM018. The constructor sets the endpoint to the base URL joined
 * to the request's own path, and registers the request and an empty response.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM018;
import com.brilavia.service.response.ResponseM018;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM018 extends Service<RequestM018, ResponseM018>{

	/**
	 * @param request    请求参数体
	 */
	public ServiceM018(RequestM018 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM018());
	}

	@Override
	public String createXml(RequestM018 request) {
		StringBuffer sb = new StringBuffer();		
		sb.append(request.createXml("termId", request.getTermId()));  //终端Id 必填
		sb.append(request.createXml("termOperId", request.getTermOperId()));  //操作员ID 必填
		sb.append(request.createXml("vpath", request.getVpath()));  //凭条联次 必填
		// idTxn and txnType are appended even when null or empty, because no emptiness check is
		// made here, unlike the track3 check in ServiceM014.
		sb.append(request.createXml("idTxn", request.getIdTxn()));  //交易流水 选填
		sb.append(request.createXml("txnType", request.getTxnType()));  //交易类型 选填
		
		return sb.toString();
	}

	/**
	 * Element names other than the two below leave the response unchanged.
	 */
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
	 
         }

	}

	@Override
	public void updateResponse(String name) {
		
	}
}
