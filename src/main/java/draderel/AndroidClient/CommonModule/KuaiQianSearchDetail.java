/*
 * Holds sixteen string fields that describe one transaction lookup result (merchant, terminal,
 * card, batch, amount and order data) and carries them between Android components as a Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR's createFromParcel reads them back
 * in that same order into a new instance. The two lists must stay aligned whenever a field is
 * added, removed or reordered. The getters and setters do no validation, and any field may be null
 * because Parcel writes and reads null strings.
 */
package draderel.AndroidClient.CommonModule;

import android.os.Parcel;
import android.os.Parcelable;

public class KuaiQianSearchDetail implements Parcelable {
    private String shopName;//商户名称
    private String shopNum;//商户号
    private String terminalNum;//终端号
    private String TransactionType;//交易类型
    private String cardType;//卡类型
    private String CardNum;//卡号
    private String batchNumber;//批次号
    private String proofNumber;//单据号
    private String authorizeNum;//授权号
    private String time;//交易时间
    private String referenceNum;//参考号
    private String totalAmount;//总金额
    private String userNum;//用户号
    private String orderNum;//订单号
    /**
     * These two fields have no label of their own and are the last two values in the parcel order.
     */
    private String orderStatus;
    private String orderInfo;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopNum() {
        return shopNum;
    }

    public void setShopNum(String shopNum) {
        this.shopNum = shopNum;
    }

    public String getTerminalNum() {
        return terminalNum;
    }

    public void setTerminalNum(String terminalNum) {
        this.terminalNum = terminalNum;
    }

    public String getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(String transactionType) {
        TransactionType = transactionType;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return CardNum;
    }

    public void setCardNum(String cardNum) {
        CardNum = cardNum;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getProofNumber() {
        return proofNumber;
    }

    public void setProofNumber(String proofNumber) {
        this.proofNumber = proofNumber;
    }

    public String getAuthorizeNum() {
        return authorizeNum;
    }

    public void setAuthorizeNum(String authorizeNum) {
        this.authorizeNum = authorizeNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getReferenceNum() {
        return referenceNum;
    }

    public void setReferenceNum(String referenceNum) {
        this.referenceNum = referenceNum;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Returns 0 because every field is a plain String, so the parcel holds no file descriptors
     * that need special marking.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each field is written as a string in declaration order, and the position of a write is the
     * only thing that ties it to a field on the way back. If a write is inserted here without a
     * matching read at the same position in createFromParcel, every later value shifts; for
     * example orderNum would land in orderStatus. The flag argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // 写入属性
        dest.writeString(shopName);
        dest.writeString(shopNum);
        dest.writeString(terminalNum);
        dest.writeString(TransactionType);
        dest.writeString(cardType);
        dest.writeString(CardNum);
        dest.writeString(batchNumber);
        dest.writeString(proofNumber);
        dest.writeString(authorizeNum);
        dest.writeString(time);
        dest.writeString(referenceNum);
        dest.writeString(totalAmount);
        dest.writeString(userNum);
        dest.writeString(orderNum);
        // orderStatus and orderInfo are written last, so createFromParcel must also read them
        // last.
        dest.writeString(orderStatus);
        dest.writeString(orderInfo);
    }


    /**
     * Android finds this field by its name when it rebuilds instances from a Parcel, so it must
     * stay public, static, final and named CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public KuaiQianSearchDetail createFromParcel(Parcel source) {
            // The instance starts empty from the default constructor, and the reads below assign
            // its private fields directly, which the nested anonymous class is allowed to do.
            KuaiQianSearchDetail parcelableObj = new KuaiQianSearchDetail();

            // 顺序要和写入的时候的顺序一致
            parcelableObj.shopName = source.readString();
            parcelableObj.shopNum = source.readString();
            parcelableObj.terminalNum = source.readString();
            parcelableObj.TransactionType = source.readString();
            parcelableObj.cardType = source.readString();
            parcelableObj.CardNum = source.readString();
            parcelableObj.batchNumber = source.readString();
            parcelableObj.proofNumber = source.readString();
            parcelableObj.authorizeNum = source.readString();
            parcelableObj.time = source.readString();
            parcelableObj.referenceNum = source.readString();
            parcelableObj.totalAmount = source.readString();
            parcelableObj.userNum = source.readString();
            parcelableObj.orderNum = source.readString();
            parcelableObj.orderStatus = source.readString();
            parcelableObj.orderInfo = source.readString();
            return parcelableObj;
        }

        // Returns an array of the requested size with every slot null; Parcel uses it when reading
        // typed arrays of this class.
        @Override
        public KuaiQianSearchDetail[] newArray(int size) {
            return new KuaiQianSearchDetail[size];
        }
    };

}
