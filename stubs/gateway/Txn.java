/*
 * Stand-in for the payment gateway: one transaction as the gateway recorded it.
 */
package gateway;

/**
 * A sale, refund or void the gateway answered. Amounts are in fen, as the requests send them
 * ("1250" for 12.50). flag: S stands, F was declined, C was cancelled later (voided or reversed).
 */
public class Txn
{
	public String idTxn;

	public String bizType;

	/** 00200 sale, 00500 refund, 00210 void: the journal's transaction types. */
	public String txnType;

	public String merchantId;

	public String termId;

	public String termOperId;

	public String termTraceNo;

	public String termBatchNo;

	public String termTxnTime;

	public String amt;

	public String pan;

	public String orderId = "";

	public String productName = "";

	public String authCode = "";

	public String txnTime;

	public String cardOrg;

	public String issuer;

	public String flag;

	/** The sale a refund or void refers to. */
	public String origIdTxn = "";

	/** The signed slip's vpath (M018); "" until it is uploaded. */
	public String vpath = "";

	/** Confirmed by the terminal (M025). */
	public boolean confirmed;

	/** Closed by a balanced batch settlement (M017). */
	public boolean settled;

	/** For a sale: the fen refunded on it so far. */
	public long refunded;
}
