package draderel.AndroidClient.lakala;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import draderel.AndroidClient.lakala.bean.LakalaEntity;
import draderel.AndroidClient.lakala.bean.LakalaParamsEntity;

/**
 * Builds the json sent to the Lakala payment app and reads the json it sends back. The request is
 * {charset, channelCode, versionCode, params, sign}: params is the text the server returns from
 * Lakala/GetLakalaJson (or getParamsJson before signing) and sign the server's signature.
 */
public class LakalaFuntion {

	/**
	 * The params part as json text; keys are the field names, callbackUrl is sent as callbackURL.
	 * Empty (null) fields are left out.
	 */
	public static String getParamsJson(LakalaParamsEntity entity) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", entity.getUserId());
			params.put("phoneNumber", entity.getPhoneNumber());
			params.put("timestamp", entity.getTimestamp());
			params.put("orderId", entity.getOrderId());
			params.put("productName", entity.getProductName());
			params.put("productDesc", entity.getProductDesc());
			params.put("remark", entity.getRemark());
			params.put("amount", entity.getAmount());
			params.put("expriredtime", entity.getExpriredtime());
			params.put("randnum", entity.getRandnum());
			params.put("merId", entity.getMerId());
			params.put("ver", entity.getVer());
			params.put("callbackURL", entity.getCallbackUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * The whole request as json text. params is stored in the entity and sent as a string value;
	 * a sign that is not set yet is left out.
	 */
	public static String getRequestJson(LakalaEntity entity, String params) {
		entity.setParams(params);
		JSONObject body = new JSONObject();
		try {
			body.put("charset", entity.getCharset());
			body.put("channelCode", entity.getChannelCode());
			body.put("versionCode", entity.getVersionCode());
			body.put("params", entity.getParams());
			body.put("sign", entity.getSign());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body.toString();
	}

	/**
	 * Flattens the json the Lakala app returns into a map of strings: the top-level values, plus
	 * the values inside params when params is a json object (or json text of one), e.g. retCode
	 * and retMsg. Returns null when data is not a json object.
	 */
	public static Map<String, String> parseLakalaEntity(String data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject body = new JSONObject(data);
			Map<String, String> map = new HashMap<String, String>();
			putAll(body, map);
			Object params = body.opt("params");
			JSONObject paramsJson = null;
			if (params instanceof JSONObject) {
				paramsJson = (JSONObject) params;
			} else if (params instanceof String && ((String) params).trim().startsWith("{")) {
				paramsJson = new JSONObject((String) params);
			}
			if (paramsJson != null) {
				putAll(paramsJson, map);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void putAll(JSONObject json, Map<String, String> map) {
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next().toString();
			map.put(key, json.optString(key));
		}
	}
}
