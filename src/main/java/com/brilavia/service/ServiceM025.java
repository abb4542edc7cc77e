/*
 * Assembles the outgoing XML body from four terminal fields and, on the way back, keeps only the
 * responseCode and responseMsg elements of the reply. The constructor sets the endpoint, the
 * request and an empty ResponseM025. setResponse then fills that response, and clear releases both
 * objects.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM025;
import com.brilavia.service.response.ResponseM025;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM025 extends Service<RequestM025, ResponseM025> {

	public ServiceM025(RequestM025 request) {
		// The URL is the base followed directly by the request's path, with nothing inserted
		// between them. A null request fails here.
		connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
		setRequest(request);
		setResponse(new ResponseM025());
	}

	@Override
	public void updateResponse(String tagname) {

	}

	@Override
	public String createXml(RequestM025 request) {
		StringBuffer sb = new StringBuffer();
		sb.append(request.createXml("termId", request.getTermId()));
		sb.append(request.createXml("termOperId", request.getTermOperId()));
		sb.append(request.createXml("preTermTxnTime",
				request.getPreTermTxnTime()));
		sb.append(request.createXml("preTermTraceNo",
				request.getPreTermTraceNo()));
		return sb.toString();
	}

	@Override
	public void setResponse(String name, XmlPullParser xmlParser)
			throws Exception {
		// Any element name other than these two is ignored, and the parser is not advanced.
		if ("responseCode".equals(name)) {
			response.setResponseCode("" + xmlParser.nextText());
		} else if ("responseMsg".equals(name)) {
			response.setResponseMsg("" + xmlParser.nextText());
		}
	}

	/**
	 * 回收内存
	 */
	public void clear() {
		if (response != null) {
			response.clear();
		}
		if (request != null) {
			request.clear();
		}
	}
}
