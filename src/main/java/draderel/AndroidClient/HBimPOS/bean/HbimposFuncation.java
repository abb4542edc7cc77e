/*
 * Sends payment requests to an external app and reads its replies. getParamsJson turns an
 * HbimposBean into a JSON body, and gotoHbimpos Base64-encodes that text and launches it through
 * an implicit ACTION_VIEW intent on hburi. responseJson parses reply JSON into an HbimposBackbean
 * with Gson. getTimestamp supplies a yyyyMMddHHmmss stamp for the request. The object is one
 * lazily created instance shared through the static field funcation.
 */
package draderel.AndroidClient.HBimPOS.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import draderel.AndroidClient.AndroidClient.SplashScreen;

public class HbimposFuncation {
	//编码
	public static final String charset = "utf-8";
	//渠道号
	public static final String channelCode = "011card1";
	//回调处理地址
	public static final String callBackUrl = "1CARD1://draderel.AndroidClient.lakala.HbImposReturn";
	//瀚宝自定义广播
	public static final String HBMPOSBROADCAST = "hengbao.impos";
	//隐式跳转语句
	public final static String hburi = "HBimPOS://com.hb.imPOS.activity.pay.PaymentActivity";
	
	public static HbimposFuncation funcation;
	private HbimposFuncation(){
		super();
	}
	
	public static HbimposFuncation getInstance() {
		// The first call creates the instance; later calls return the same one.
		funcation = funcation==null?new HbimposFuncation():funcation;
		return funcation;
	}
	
	/**
	 * 获取时间戳
	 * eg 20140529162422 
	 * @return
	 */
	public String getTimestamp(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// One Date is formatted twice, so the logged stamp and the returned stamp are identical.
		Date curDate = new Date(System.currentTimeMillis());
		SplashScreen.myLog("------Timestamp  =  "+formatter.format(curDate));
		return formatter.format(curDate);
	}
	

	/**
	 * 以Json类型返回参数
	 * @param pParamsEntity
	 * @return
	 */
	public   String getParamsJson(HbimposBean pParamsEntity) {
		JSONObject body=new JSONObject();
		JSONObject params =new JSONObject();
	  // If any put throws JSONException, the remaining puts are skipped and params is never
	  // attached, but body is still returned with whatever it already holds. A getter returning
	  // null leaves that key out of the JSON.
	  try {
		  	body.put("charset", pParamsEntity.getCharset());
		  	body.put("channelCode", pParamsEntity.getChannelCode());
		  	body.put("versionCode", pParamsEntity.getVersionCode());
		  	
		    params.put("userId", pParamsEntity.getUserId());
			params.put("phoneNumber", pParamsEntity.getPhoneNumber());
			params.put("timestamp", pParamsEntity.getTimestamp());
			params.put("orderId", pParamsEntity.getOrderId());
			params.put("productName", pParamsEntity.getProductName());
			params.put("productDesc", pParamsEntity.getProductDesc());
			params.put("remark", pParamsEntity.getRemark());
			params.put("amount", pParamsEntity.getAmount());
			params.put("expriredtime", pParamsEntity.getExpriredtime());
			params.put("randnum", pParamsEntity.getRandnum());
			params.put("merId", pParamsEntity.getMerId());
			params.put("ver", pParamsEntity.getVer());
			params.put("callbackURL", pParamsEntity.getCallbackUrl());
			params.put("callbackProperties", pParamsEntity.getCallbackProperties());
			
			
			// The result nests as {charset, channelCode, versionCode, params:{userId, …,
			// callbackProperties}}.
			body.put("params", params);
	   } catch (JSONException e) {
		e.printStackTrace();
	   }
	  // body is always a JSONObject, so the first branch runs and the string goes through the
	  // instrumentation wrapper.
	  return body instanceof JSONObject ? JSONObjectInstrumentation.toString(body) : body.toString();
	}
	
	/**
	 * 对HboposBackbean封装
	 * @param pResultEntity
	 * @return
	 */
	public HbimposBackbean  responseJson(String pResultEntity){
	  
    	Gson gson=new Gson();
    	Type backbeanType = new TypeToken<HbimposBackbean>(){}.getType();
    	// Parse exceptions from Gson are not caught here and reach the caller.
    	return (HbimposBackbean) (gson instanceof Gson ? GsonInstrumentation.fromJson(gson, pResultEntity, backbeanType) : gson.fromJson(pResultEntity, backbeanType));
	}
	
	
	@SuppressLint("NewApi")
	public void gotoHbimpos(String json,Context mContenx){
		
		SplashScreen.myLog(" =--------------->>>  json = "+ json);
		String shardata;
		try {
			// Base64.DEFAULT inserts line breaks every 76 characters and ends with a newline, and
			// the receiver gets that exact text in "request_param".
			shardata = Base64.encodeToString(json.getBytes("UTF-8"), Base64.DEFAULT);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("request_param", shardata);
			// The scheme of hburi decides which installed app handles the intent. If none matches,
			// startActivity throws ActivityNotFoundException, which is not caught here.
			Uri uri = Uri.parse(hburi);
			intent.setData(uri);
			mContenx.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
