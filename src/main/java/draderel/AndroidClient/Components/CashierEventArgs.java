/*
 * Serializable value holder for one checkout, carrying the amount due, the amounts paid per
 * tender, change, a password, a memo and the coupon used. It has no logic: each setter stores its
 * value and each getter returns it, so totals and change are worked out by callers. Most amounts
 * are doubles; totalPoint alone is a BigDecimal. Unset numbers read as 0 and unset references as
 * null.
 */
package draderel.AndroidClient.Components;

import java.io.Serializable;
import java.math.BigDecimal;

import draderel.AndroidClient.Components.Communication.DataRecord;

public class CashierEventArgs implements Serializable {

    /**
     * Kept fixed so that serialized instances still read back after compatible changes. Changing
     * it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private double totalMoney;
    /**
     * BigDecimal, unlike paidPoint, which is a double, so a comparison between them needs a
     * conversion.
     */
    private BigDecimal totalPoint;
    private double totalPaid;
    private double paidMoney;
    private double paidValue;
    private double paidPoint;
    private String password;
    private String meno;
    private double factPayMoney;
    private double changeOdd;
    private String paycode;
    
    /**
     * Amount paid by tenders outside the named fields.
     */
    private double paidOther;//其他金额
    /**
     * Reached through getPaidThirdpay and setPaidThirdpay, whose casing differs from the field
     * name.
     */
    private double paidThirdPay;//第三方
    /**
     * The three thirdPay strings describe the single third-party payment whose amount is
     * paidThirdPay.
     */
    private String thirdPayType;
    private String thirdPayNumber;
    private String thirdPayName;
    public double getPaidOther() {
		return paidOther;
	}
	public void setPaidOther(double paidOther) {
		this.paidOther = paidOther;
	}
	public double getPaidThirdpay() {
		return paidThirdPay;
	}
	public void setPaidThirdpay(double paidThirdPay) {
		this.paidThirdPay = paidThirdPay;
	}
	public String getThirdPayType() {
		return thirdPayType;
	}
	public void setThirdPayType(String thirdPayType) {
		this.thirdPayType = thirdPayType;
	}
	public String getThirdPayNumber() {
		return thirdPayNumber;
	}
	public void setThirdPayNumber(String thirdPayNumber) {
		this.thirdPayNumber = thirdPayNumber;
	}
	public String getThirdPayName() {
		return thirdPayName;
	}
	public void setThirdPayName(String thirdPayName) {
		this.thirdPayName = thirdPayName;
	}
	public BigDecimal getTotalPoint() {
		return totalPoint;
	}
	public void setTotalPoint(BigDecimal totalPoint) {
		this.totalPoint = totalPoint;
	}
	/**
	 * Serialized with the rest of the object, so the DataRecord set here must itself be
	 * serializable at runtime or writing this object throws NotSerializableException.
	 */
	private DataRecord usedCoupon;
    /**
     * Lower-case prefix as written; callers use setfactPayMoney and getfactPayMoney exactly.
     */
    public void setfactPayMoney(double factPayMoney)
    {
    	this.factPayMoney = factPayMoney;
    }
    public double getfactPayMoney()
    {
    	return factPayMoney;
    }
    public void setChangeOdd(double changeOdd)
    {
    	this.changeOdd = changeOdd;
    }
    public double getChangeOdd()
    {
    	return changeOdd;
    }
	public String getPaycode() {
		return paycode;
	}
	public void setPaycode(String paycode) {
		this.paycode = paycode;
	}
	public DataRecord getUsedCoupon() {
		return usedCoupon;
	}
	public void setUsedCoupon(DataRecord usedCoupon) {
		this.usedCoupon = usedCoupon;
	}
	/**
	 * Amount covered by usedCoupon, stored apart from it.
	 */
	private double couponPaid;
	public double getCouponPaid() {
		return couponPaid;
	}
	public void setCouponPaid(double couponPaid) {
		this.couponPaid = couponPaid;
	}
	 //银行卡
	 private double bankCardMoney;
	 public double getBankCardMoney() {
			return bankCardMoney;
		}
		public void setBankCardMoney(double bankCardMoney) {
			this.bankCardMoney = bankCardMoney;
		}
	 
	 
    /**
     * Keeps a prior total next to totalMoney; the field is declared at the end of the class.
     */
    public void setOldTotalMoney(double oldTotalMoney)
    {
    	this.oldTotalMoney = oldTotalMoney;
    }
    public double getOldTotalMoney()
    {
    	return oldTotalMoney;
    }
    public void setTotalMoney(double totalMoney)
    {
    	this.totalMoney = totalMoney;
    }
    public double getTotalMoney()
    {
        return totalMoney;
    }

    public void setTotalPaid(double totalPaid)
    {
    	this.totalPaid = totalPaid;
    }
    public double getTotalPaid()
    {
        return totalPaid;
    }

    public void setPaidMoney(double paidMoney)
    {
    	// Stored as given, with no check against totalMoney or totalPaid.
    	this.paidMoney =  paidMoney;
    }
    public double getPaidMoney()
    {
        return paidMoney;
    }

    public void setPaidValue(double paidValue)
    {
    	this.paidValue = paidValue;
    }
    public double getPaidValue()
    {
        return paidValue;
    }
    
    public void setPaidPoint(double paidPoint)
    {
    	this.paidPoint =  paidPoint;
    }
    public double getPaidPoint()
    {
        return paidPoint;
    }

    public void setPassword(String password)
    {
    	this.password = password;
    }
    public String getPassword()
    {
        return password;
    }

    public void setMeno(String meno)
    {
    	this.meno = meno;
    }
    public String getMeno()
    {
        return meno;
    }
    private double oldTotalMoney;

}
