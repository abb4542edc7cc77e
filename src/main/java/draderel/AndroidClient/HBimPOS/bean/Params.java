package draderel.AndroidClient.HBimPOS.bean;

/**
 * 返回结果中params的封装
 */
public class Params {
	/**
	 * Gson fills these fields by name, so they must match the response JSON keys. retCode "0000"
	 * means the payment went through; retMsg is the text shown otherwise.
	 */
	public String retCode;
	public String retMsg;
}
