/*
 * Sends a terminal's batch totals to the endpoint: the counts and amounts of sales and refunds,
 * with the terminal, operator and batch number. Only the response code and message are kept from
 * the reply. The constructor sets the endpoint from the base URL and the request's path, then
 * attaches the request and a new ResponseM017.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM017;
import com.brilavia.service.response.ResponseM017;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM017 extends Service<RequestM017, ResponseM017>{

	/**
	 * @param request    请求参数体
	 */
	public ServiceM017(RequestM017 request){
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();		
		setRequest(request);
		setResponse(new ResponseM017());
	}

	@Override
	public String createXml(RequestM017 request) {
		// The seven fields are always appended in this order, with no check for null or empty
		// values.
		StringBuffer sb = new StringBuffer();	
		sb.append(request.createXml("termId",  request.getTermId()));  //终端号 必填
		sb.append(request.createXml("termOperId", request.getTermOperId()));  //操作员ID 必填
		//消费笔数 
		sb.append(request.createXml("salesCount", request.getSalesCount()));
		//消费总金额 
		sb.append(request.createXml("salesTotal", request.getSalesTotal()));
		//退货笔数
		sb.append(request.createXml("refundCount", request.getRefundCount()));
		//退货总金额
		sb.append(request.createXml("refundTotal", request.getRefundTotal()));
		//终端批次号 
		sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));
		return sb.toString();
	}

	/**
	 * Only responseCode and responseMsg are copied; any other element name is skipped without
	 * reading its text.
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
