package com.brilavia.tools;

/**
 * 设备信息: the mac, imei and imsi sent in every request's deviceInfo element. A value the device
 * would not give is kept as "".
 */
public class DeviceInfo {
	private String mac;
	private String imei;
	private String imsi;

	public DeviceInfo(String mac, String imei, String imsi) {
		this.mac = mac;
		this.imei = imei;
		this.imsi = imsi;
	}

	public String getMac() {
		return mac;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}
}
