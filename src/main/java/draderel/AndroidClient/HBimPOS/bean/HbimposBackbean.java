/*
 * Gson target for a response body: a channel code plus a nested Params object.
 */
package draderel.AndroidClient.HBimPOS.bean;

/**
 * 对返回结果中body的封装
 */
public class HbimposBackbean {
	public String channelCode;
	public Params params;
}
