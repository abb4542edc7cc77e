/*
 * Builds the same leading fields as ServiceM022 and parses the reply into a ResponseM023. Those
 * fields are the terminal, trace, batch, operator and time, the original trace number and time,
 * and the amount, but without productName, total or orderId. The constructor joins the base URL
 * with the request's path, then registers the request and an empty response. setResponse sends
 * each reply element by name to one setter, and clear empties both objects.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM023;
import com.brilavia.service.response.ResponseM023;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM023 extends Service<RequestM023, ResponseM023> {

    public ServiceM023(RequestM023 request) {
        connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
        setRequest(request);
        setResponse(new ResponseM023());
    }

    @Override
    public String createXml(RequestM023 request) {
        // The eight fields are appended in a fixed order with no null or empty checks, so every
        // element is always present.
        StringBuffer sb = new StringBuffer();
        sb.append(request.createXml("termId", request.getTermId()));    //终端id
        sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));   //商户流水号
        sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));  //终端批次号
        sb.append(request.createXml("termOperId", request.getTermOperId()));   //操作员Id
        sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));  //交易流水时间(取当前系统时间)
	    // The pre- fields hold the original transaction's trace number and time, while the term-
	    // fields above describe this transaction.
	    sb.append(request.createXml("preTermTraceNo", request.getPreTermTraceNo())); //原商户流水号
        sb.append(request.createXml("preTermTxnTime", request.getPreTermTxnTime())); //原交易时间
        sb.append(request.createXml("amt", request.getAmt()));   //交易金额
        return sb.toString();
    }

    @Override
    public void setResponse(String name, XmlPullParser parser) throws Exception {
        /**
         * 响应码
         */
        if ("responseCode".equals(name)) {
            // nextText reads the text and leaves the parser at the end tag; the "" prefix makes it
            // a String.
            response.setResponseCode("" + parser.nextText());
            /**
             * 响应文本信息
             */
        } else if ("responseMsg".equals(name)) {
            response.setResponseMsg("" + parser.nextText());
            /**
             * 交易流水号
             */
        } else if ("idTxn".equals(name)) {
            response.setIdTxn("" + parser.nextText());
            /**
             * 交易时间
             */
        } else if ("txnTime".equals(name)) {
            response.setTxnTime("" + parser.nextText());
            /**
             * 授权码
             */
        } else if ("authCode".equals(name)) {
            response.setAuthCode("" + parser.nextText());
            /**
             * 卡机构
             */
        } else if ("cardOrg".equals(name)) {
            response.setCardOrg("" + parser.nextText());
            /**
             * 发卡行
             */
        } else if ("issuer".equals(name)) {
            // The parsed fields match those of ServiceM022; any other name is skipped without
            // reading its text.
            response.setIssuer("" + parser.nextText());
        }
    }

    @Override
    public void updateResponse(String name) {

    }

    /**
     * 清理对象
     */
    public void clear() {
        // Separate null checks let clear run even when only one of the two objects exists.
        if (response != null)
            response.clear();
        if (request != null)
            request.clear();
    }


}
