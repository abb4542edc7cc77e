/*
 * Builds an XML request that refers to an earlier transaction by its trace number and time, adds
 * the amount, product name, ticket total and order ID, and parses the reply into a ResponseM022.
 * The constructor sets the endpoint from the base URL and the request path, then registers the
 * request with a new response. setResponse copies the transaction ID, time, authorization code,
 * card organisation and issuer, along with the result code and message. clear empties both
 * objects.
 */
package com.brilavia.service;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.service.request.RequestM022;
import com.brilavia.service.response.ResponseM022;

import org.xmlpull.v1.XmlPullParser;

public class ServiceM022 extends Service<RequestM022, ResponseM022> {

    public ServiceM022(RequestM022 request) {
        // getUrlString runs before setRequest, so a null request throws here and nothing is
        // registered.
        connecturl = GlobalAPIURLs.baseurl + request.getUrlString();
        setRequest(request);
        setResponse(new ResponseM022());
    }

    @Override
    public String createXml(RequestM022 request) {

        StringBuffer sb = new StringBuffer();
        sb.append(request.createXml("termId", request.getTermId()));    //终端id       必填
        sb.append(request.createXml("termTraceNo", request.getTermTraceNO()));   //商户流水号 必填
        sb.append(request.createXml("termBatchNo", request.getTermBatchNo()));  //终端批次号 必填
        sb.append(request.createXml("termOperId", request.getTermOperId()));   //操作员Id        必填
        sb.append(request.createXml("termTxnTime", request.getTermTxnTime()));  //交易流水时间(取当前系统时间)  必填
	    // preTermTraceNo and preTermTxnTime carry the original transaction's trace number and
	    // time, and are sent next to this transaction's own termTraceNo and termTxnTime.
	    sb.append(request.createXml("preTermTraceNo", request.getPreTermTraceNo())); //原商户流水号
        sb.append(request.createXml("preTermTxnTime", request.getPreTermTxnTime())); //原交易时间      必填
        sb.append(request.createXml("amt", request.getAmt()));   //交易金额  必填
        // productName goes to createXml unescaped, unlike holderName and email in ServiceM014,
        // which pass through escapeXml first.
        sb.append(request.createXml("productName", request.getProductName()));  //影片名称      必填
        sb.append(request.createXml("total", request.getTotal()));  //售卖单张,多张票务的购票总数  必填
        sb.append(request.createXml("orderId", request.getOrderId())); //第三方订单号 必填
        return sb.toString();
    }

    @Override
    public void setResponse(String name, XmlPullParser parser) throws Exception {
        /**
         * 响应码
         */
        if ("responseCode".equals(name)) {
            // nextText returns the element's text and moves the parser to the end tag; the ""
            // prefix makes the result a String.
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
            // Any name other than these seven produces no setter call.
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
        // The request and the response are each null-checked separately, so either can be cleared
        // alone.
        if (response != null)
            response.clear();
        if (request != null)
            request.clear();
    }


}
