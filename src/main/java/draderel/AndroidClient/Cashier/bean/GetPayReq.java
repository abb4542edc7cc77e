/*
 * Holds the fields of one payment request as plain strings, each with a getter and a setter.
 * Nothing is parsed, checked or defaulted, so every field stays null until it is set. Implementing
 * Serializable lets a filled instance be written out with standard Java serialization.
 */
package draderel.AndroidClient.Cashier.bean;

import java.io.Serializable;

public class GetPayReq implements Serializable {
	/**
	 * The amount fields below are stored as text, so callers do all number formatting and parsing
	 * on both sides.
	 */
	private String MemberGuid;
	private String TotalMoney;
	private String TotalPaid;
	private String PaidMoney;
	private String PaidPoint;
	private String PaidValue;
	private String PaidThirdpay;
	private String ThirdpayType;
	private String SmallMoney;
	private String Meno;
	private String PayCode;
	private String payTypeName;
	public String getMemberGuid() {
		return MemberGuid;
	}
	public void setMemberGuid(String memberGuid) {
		MemberGuid = memberGuid;
	}
	public String getTotalMoney() {
		return TotalMoney;
	}
	public void setTotalMoney(String totalMoney) {
		TotalMoney = totalMoney;
	}
	public String getTotalPaid() {
		return TotalPaid;
	}
	public void setTotalPaid(String totalPaid) {
		TotalPaid = totalPaid;
	}
	public String getPaidMoney() {
		return PaidMoney;
	}
	public void setPaidMoney(String paidMoney) {
		PaidMoney = paidMoney;
	}
	public String getPaidPoint() {
		return PaidPoint;
	}
	public void setPaidPoint(String paidPoint) {
		PaidPoint = paidPoint;
	}
	public String getPaidValue() {
		return PaidValue;
	}
	public void setPaidValue(String paidValue) {
		PaidValue = paidValue;
	}
	public String getPaidThirdpay() {
		return PaidThirdpay;
	}
	public void setPaidThirdpay(String paidThirdpay) {
		PaidThirdpay = paidThirdpay;
	}
	public String getThirdpayType() {
		return ThirdpayType;
	}
	public void setThirdpayType(String thirdpayType) {
		ThirdpayType = thirdpayType;
	}
	public String getSmallMoney() {
		return SmallMoney;
	}
	public void setSmallMoney(String smallMoney) {
		SmallMoney = smallMoney;
	}
	public String getMeno() {
		return Meno;
	}
	public void setMeno(String meno) {
		Meno = meno;
	}
	public String getPayCode() {
		return PayCode;
	}
	public void setPayCode(String payCode) {
		PayCode = payCode;
	}
	public String getPayTypeName() {
		return payTypeName;
	}
	/**
	 * This field starts in lowercase, unlike the others, so the setter needs this. to tell it
	 * apart from its parameter.
	 */
	public void setPayTypeName(String payTypeName) {
		this.payTypeName = payTypeName;
	}
}
