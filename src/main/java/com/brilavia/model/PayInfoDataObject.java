/*
 * Plain holder for one payment's order, customer, operator and settlement details, all kept as
 * strings. It does no validation or conversion: each getter returns exactly what its setter last
 * stored, so an amount such as "12.50" stays text and callers parse and format it themselves.
 * There is no behaviour beyond the accessors.
 */
package com.brilavia.model;

/**
 * 支付信息
 */
public class PayInfoDataObject {

    /**
     * The amount is text, not a number, and nothing here checks its format or sign.
     */
    private String price; // 商品金额

    private String goodsOrderDescription; // 商品描述

    private String goodsOrderID; // 订单号

    private String customName; // 客户姓名

    private String customPaperType; // 证件类型

    private String customPaperID; // 证件号码

    private String customPhone; // 手机号

    private String customEmail; // 电子邮件

    private String operator; // 操作员

    /**
     * The settlement name and ID are independent strings, and nothing ties one to the other.
     */
    private String balanceAccountName; //清分用户

    private String balanceAccountID; //清分商户号

    /**
     * Free-form extra data, stored untouched like the other fields.
     */
    private String appendData; //附加数据
    /**
     * 构造函数
     */
    public PayInfoDataObject() {
        // Every field starts as an empty string rather than null, so a freshly built object can be
        // read and concatenated without null checks; a setter given null undoes this for that
        // field.
        price = "";
        goodsOrderDescription = "";
        goodsOrderID = "";
        customName = "";
        customPaperType = "";
        customPaperID = "";
        customPhone = "";
        customEmail = "";
        operator = "";
        balanceAccountName = "";
        balanceAccountID = "";
        appendData = "";
    }

    public String getAppendData() {
        return appendData;
    }
    public void setAppendData(String appendData) {
        this.appendData = appendData;
    }
    public String getPrice() {
        return price;
    }

    /**
     * The m-prefixed parameters are stored as given; no setter trims, checks or converts its
     * value.
     */
    public void setPrice(String mprice) {
        this.price = mprice;
    }

    public String getGoodsOrderDescription() {
        return goodsOrderDescription;
    }

    public void setGoodsOrderDescription(String mgoodsOrderDescription) {
        this.goodsOrderDescription = mgoodsOrderDescription;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String mcustomName) {
        this.customName = mcustomName;
    }

    public String getCustomPaperType() {
        return customPaperType;
    }

    public void setCustomPaperType(String mcustomPaperType) {
        this.customPaperType = mcustomPaperType;
    }

    public String getCustomPaperID() {
        return customPaperID;
    }

    public void setCustomPaperID(String mcustomPaperID) {
        this.customPaperID = mcustomPaperID;
    }

    public String getCustomPhone() {
        return customPhone;
    }

    public void setCustomPhone(String mcustomPhone) {
        this.customPhone = mcustomPhone;
    }

    public String getGoodsOrderID() {
        return goodsOrderID;
    }

    public void setGoodsOrderID(String mgoodsOrderID) {
        this.goodsOrderID = mgoodsOrderID;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String moperator) {
        this.operator = moperator;
    }

    public String getCustomEmail() {
        return customEmail;
    }

    public void setCustomEmail(String mcustomEmail) {
        this.customEmail = mcustomEmail;
    }

    public String getBalanceAccountID() {
        return balanceAccountID;
    }

    public void setBalanceAccountID(String mbalanceAccountID) {
        this.balanceAccountID = mbalanceAccountID;
    }

    public String getBalanceAccountName() {
        return balanceAccountName;
    }

    public void setBalanceAccountName(String mbalanceAccountName) {
        this.balanceAccountName = mbalanceAccountName;
    }


}
