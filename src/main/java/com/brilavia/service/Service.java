/*
 * Base for the XML-over-HTTP API calls. A subclass sets a request and a response in its
 * constructor, and handle() then builds the message, POSTs it and fills the response.
 * createPublicXml joins the shared header from createPublicXmlSub, an optional signature block and
 * the subclass body from createXml; getServiceData sends it to connecturl; parseXml walks the
 * reply and hands start and end tags to the subclass's setResponse and updateResponse. Exceptions
 * do not leave handle(); they end up as the response's error code.
 */
package com.brilavia.service;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.config.GlobalConfig;
import com.brilavia.service.request.BaseRequest;
import com.brilavia.service.response.BaseResponse;
import com.brilavia.tools.KeyTool;
import com.brilavia.tools.BrilaViaTools;

import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * API抽象类
 */
public abstract class Service<T extends BaseRequest, E extends BaseResponse> {
	/**
	 * Starts as the shared base URL. Subclasses append their path with +=, which changes only this
	 * instance's copy.
	 */
	protected String connecturl = GlobalAPIURLs.baseurl;
	protected T request;
	protected E response;

	private HttpClient httpClient;

	public void setResponse(E aresponse) {
		this.response = aresponse;
	}

	public E getResponse() {
		return response;
	}

	/**
	 * Must run before handle(). It stamps reqTime as a 14-digit yyyyMMddHHmmss local-time string
	 * and the version as "1.0", and it is the only place that sets httpClient.
	 */
	public void setRequest(T arequest) {
		this.request = arequest;
		this.request.setReqTime(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(System.currentTimeMillis()));
		this.request.setVersion("1.0");
		httpClient = BrilaViaTools.getHttpClient();
	}

	/**
	 * Returns the body text for most bizTypes, the file name for M020, or "error" when the status
	 * is not 200. Every path writes the response's error code, so the response must already be
	 * set.
	 */
	private String getServiceData() throws Exception {
		String result = "error";
		// 创建httppost
		HttpPost httpRequest = new HttpPost(connecturl);
		String xml = createPublicXml();

		StringEntity Entity = new StringEntity(xml, "UTF-8");
		Entity.setContentType("text/xml;charset=UTF-8");
		Entity.setChunked(true);
		// 发出HTTP request
		httpRequest.setEntity(Entity);
		// 取得HTTP response
		HttpResponse httpResponse;
		// Any non-null client is an HttpClient, so requests go through
		// HttpInstrumentation.execute.
		if (!(httpClient instanceof HttpClient)) {
			httpResponse = httpClient.execute(httpRequest);
		} else {
			httpResponse = HttpInstrumentation.execute(httpClient, httpRequest);
		}
		// 若状态码为200 ok
		int statuscode = httpResponse.getStatusLine().getStatusCode();
		if (statuscode == 200) {
			Header[] head = httpResponse
					.getHeaders("Content-Disposition");
			HttpEntity entity = httpResponse.getEntity();
			// An M020 reply is a zip file, not XML. The name is the text after the first "=" of
			// the first Content-Disposition header; for "attachment;filename=a.zip" that is
			// "a.zip". The bytes are written to ZipFilePath and extracted to FilePath. A missing
			// header throws, and handle() turns that into an error result.
			if (request.getBizType().equals("M020")) {
				result = head[0].getValue().split("=")[1];
				// 返回文件数据，写入并解压
				InputStream is = entity.getContent();
				BrilaViaTools.WriteFileToSDCARD(BrilaViaTools.InputStreamToByte(is),
						GlobalConfig.ZipFilePath);
				BrilaViaTools.Ectract(GlobalConfig.ZipFilePath,GlobalConfig.FilePath);
				this.response.setResponseCode("00");
				this.response.setResponseMsg(result);
			} else {
				result = EntityUtils.toString(entity);
			}

			this.response.setErrorCode(result);
		} else {
			// For status 404 this records "error:404", but handle() then overwrites it with
			// "error", because the returned string is "error".
			this.response.setErrorCode("error" + ":" + statuscode);
		}

		return result;
	}

	/**
	 * Called for each start tag. If an implementation reads the text with nextText(), the parser
	 * is left on the end tag, so the loop's next() skips it and updateResponse never sees that
	 * element.
	 */
	public abstract void setResponse(String parsename, XmlPullParser parser)
			throws Exception;

	public abstract void updateResponse(String parsename);

	/**
	 * Characters before the first "<" are dropped so that the parser starts at markup. A reply
	 * with no "<" throws, which handle() reports as a network failure.
	 */
	private void parseXml(String xmlstr) throws Exception {
		// 去除首部无用字符
		String varxml = xmlstr.substring(xmlstr.indexOf("<"), xmlstr.length());
		StringReader read = new StringReader(varxml);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(read);

		// 记录节点类型
		int nodeType = parser.getEventType();

		// 根据节点类型记录
		while (nodeType != XmlPullParser.END_DOCUMENT) {
			switch (nodeType) {
			// 起始元素
			case XmlPullParser.START_DOCUMENT:
			case XmlPullParser.TEXT:
				break;

			// 开始节点
			case XmlPullParser.START_TAG:
				setResponse(parser.getName(), parser);
				break;

			// 结束节点
			case XmlPullParser.END_TAG:
				updateResponse(parser.getName());
				break;

			// Other event types advance once here and once more at the end of the loop.
			default:
				parser.next();
				break;
			}
			nodeType = parser.next();
		}
	}

	/**
	 * The returned object is the response set by the subclass, holding either parsed fields or an
	 * error code. M020 is not parsed because getServiceData has already filled its response, and
	 * M016 exchanges are not logged.
	 */
	public E handle() {
		try {
			String responseStr;
			responseStr = getServiceData();
			
			if(!request.getBizType().equals("M016"))
			   Log.e(request.getBizType(), responseStr);
			if (!TextUtils.isEmpty(responseStr) && !responseStr.equals("error")) {
				if (!request.getBizType().equals("M020")) {
					parseXml(responseStr);
				}
			} else {
				setErrorResult("error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			setErrorResult("error网络数据获取失败");
			Log.e("", "" + e.getMessage());
		}
		return this.response;

	}

	private void setErrorResult(String err) {
		this.response.setErrorCode(err);
	}

	/**
	 * 拼接发送XML
	 * 
	 * @return 完整请求报文
	 */
	private String createPublicXml() {
		// 构建发送报文
		StringBuffer xmlStr = new StringBuffer();
		// 添加头部
		xmlStr.append(createPublicXmlSub());
		// 添加报文体
		String msg = createXml(this.request);
		// 增加报文体标识
		msg = this.request.createXml("msgContent", msg);
		// M019、M020接口不需要签名
		String biztype = this.request.getBizType();
		// The signature covers the finished msgContent element, so the body must not change after
		// signing. signType, sign and merchantId go between the header and the body; M019 and M020
		// messages carry none of the three.
		if (!biztype.equals("M019") && !biztype.equals("M020")) {
			this.request.setSign(KeyTool.sign(msg));
			this.request.setSignType("1");
			// 添加signType
			xmlStr.append(this.request.createXml("signType",
					this.request.getSignType()));
			// 添加签名
			xmlStr.append(this.request.createXml("sign", this.request.getSign()));
			// 添加商户号
			xmlStr.append(this.request.createXml("merchantId",
					this.request.getMerchantId()));
		}
		// 添加报文体
		xmlStr.append(msg);
		// 添加结束符号
		xmlStr.append("</message>");
		if(!this.request.getBizType().equals("M016"))
		Log.e("***" + this.request.getBizType() + "***", "" + xmlStr.toString());
		return xmlStr.toString();
	}

	/**
	 * 拼接XML头部：version, appVersion, reqTime, bizType,
	 * deviceInfo(mac, imei, imsi)
	 */
	private String createPublicXmlSub() {
		// 构建发送报文
		StringBuffer xmlStr = new StringBuffer();
		// 添加头部
		xmlStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xmlStr.append("<message  xmlns=\"https://mobile.99bill.com/payment\">");
		// 添加版本号
		xmlStr.append(this.request.createXml("version", this.request
				.getVersion()));

		xmlStr.append(this.request.createXml("appVersion",
				"MP_AND_MID_S2_99bill_02_00_yyyyMMdd_01"));
		// 添加请求时间
		xmlStr.append(this.request.createXml("reqTime", this.request
				.getReqTime()));
		// 添加操作类型
		xmlStr.append(this.request.createXml("bizType", this.request
				.getBizType()));
		// 设备信息
		xmlStr.append("<deviceInfo>");
		// The MAC element's tag name comes from GlobalConfig.MAC, not from a literal.
		xmlStr.append(this.request.createXml(GlobalConfig.MAC,
				this.request.getDevice().getMac()));
		xmlStr.append(this.request.createXml("imei",
				this.request.getDevice().getImei()));
		xmlStr.append(this.request.createXml("imsi",
				this.request.getDevice().getImsi()));
		xmlStr.append("</deviceInfo>");
		// The message element opened above is left open here; createPublicXml closes it after the
		// body.
		return xmlStr.toString();
	}

	/**
	 * Subclasses return only the inner body elements, which createPublicXml wraps in msgContent.
	 */
	public abstract String createXml(T buildrequest);

}
