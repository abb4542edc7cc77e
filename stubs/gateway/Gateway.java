/*
 * Stand-in for the payment gateway: its state (terminals, their activation and certificates, the
 * transactions) and its answer to each bizType, from that state and the request's fields.
 */
package gateway;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers carry responseCode 00 when done, otherwise: 03 terminal not activated or unknown, 05
 * declined (a sale nobody approved), 13 wrong amount, 14 no card data, 25 no such original
 * transaction, 30 malformed message, 95 batch totals that don't balance, A0 bad signature. Card
 * payments are billing: a sale is approved only for an order id that approve() was called with,
 * once.
 */
public class Gateway
{
	/** The one terminal the gateway knows from the start, and its activation code. */
	public static final String ACTIVATION_CODE = "8866123456";

	public static final String MERCHANT_ID = "104110045110012";

	public static final String MERCHANT_NAME = "演示商户";

	public static final String TERM_ID = "20000001";

	static final String SALE = "00200";

	static final String REFUND = "00500";

	static final String VOID = "00210";

	/** A terminal: its merchant, its activation, its certificate once issued. */
	static class Terminal
	{
		String termId;

		String merchantId;

		String merName;

		String actiCode;

		String actiId;

		Certificates.Issued issued;

		boolean active;
	}

	private final Certificates certificates;

	private final Map<String, Terminal> terminals = new LinkedHashMap<String, Terminal>();

	private final List<Txn> txns = new ArrayList<Txn>();

	private final Set<String> approvals = new HashSet<String>();

	private long sequence;

	Gateway() throws GeneralSecurityException
	{
		certificates = new Certificates();
		Terminal terminal = new Terminal();
		terminal.termId = TERM_ID;
		terminal.merchantId = MERCHANT_ID;
		terminal.merName = MERCHANT_NAME;
		terminal.actiCode = ACTIVATION_CODE;
		terminals.put(TERM_ID, terminal);
	}

	/** Billing: the next sale of this order id is approved. */
	public synchronized void approve(String orderId)
	{
		approvals.add(orderId);
	}

	/** The transaction of that id, or null. */
	public synchronized Txn transaction(String idTxn)
	{
		for (Txn txn : txns)
		{
			if (txn.idTxn.equals(idTxn))
			{
				return txn;
			}
		}
		return null;
	}

	/** Whether the terminal finished its activation (M021). */
	public synchronized boolean activated(String termId)
	{
		Terminal terminal = terminals.get(termId);
		return terminal != null && terminal.active;
	}

	/** The certificate the gateway issued to the terminal (its PEM text), or null. */
	public synchronized String certificate(String termId) throws GeneralSecurityException
	{
		Terminal terminal = terminals.get(termId);
		return terminal == null || terminal.issued == null ? null
				: terminal.issued.pem().substring(terminal.issued.pem().indexOf("-----BEGIN CERTIFICATE-----"));
	}

	// ---- activation, unsigned ----

	/** M019: the activation code names a terminal; a new activation id is handed out. */
	synchronized Map<String, String> m019(Map<String, String> f)
	{
		for (Terminal terminal : terminals.values())
		{
			if (terminal.actiCode.equals(f.get("actiCode")))
			{
				terminal.actiId = "A" + next(11);
				Map<String, String> a = ok();
				a.put("actiId", terminal.actiId);
				a.put("termId", terminal.termId);
				a.put("merchantId", terminal.merchantId);
				a.put("merName", terminal.merName);
				return a;
			}
		}
		return code("03", "激活码无效");
	}

	/**
	 * M020: for the code and the activation id M019 gave, a new key and certificate; they replace
	 * any earlier one and the terminal must confirm (M021) again. Null when they don't match.
	 */
	synchronized Terminal m020(Map<String, String> f) throws GeneralSecurityException, IOException
	{
		for (Terminal terminal : terminals.values())
		{
			if (terminal.actiId != null && terminal.actiId.equals(f.get("actiId"))
					&& terminal.actiCode.equals(f.get("actiCode")))
			{
				terminal.issued = certificates.issue(terminal.merchantId + "/" + terminal.termId);
				terminal.active = false;
				return terminal;
			}
		}
		return null;
	}

	/**
	 * Whether the request is signed with the key the terminal was issued: sign is the Base64
	 * SHA256withRSA signature of the msgContent element as sent.
	 */
	synchronized boolean signedBy(String termId, String merchantId, String msgContent, String sign)
	{
		Terminal terminal = terminals.get(termId);
		if (terminal == null || terminal.issued == null || !terminal.merchantId.equals(merchantId))
		{
			return false;
		}
		try
		{
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(terminal.issued.certificate.getPublicKey());
			verifier.update(msgContent.getBytes("UTF-8"));
			return verifier.verify(Base64.getDecoder().decode(sign));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** M021: the activation's id and terminal; the terminal is active from now on. */
	synchronized Map<String, String> m021(Map<String, String> f)
	{
		Terminal terminal = terminals.get(f.get("termId"));
		if (terminal.actiId == null || !terminal.actiId.equals(f.get("actiId")))
		{
			return code("03", "激活信息不符");
		}
		terminal.active = true;
		Map<String, String> a = ok();
		a.put("merchantId", terminal.merchantId);
		return a;
	}

	// ---- payments, signed by an active terminal ----

	/** M012, M044 (track2), M027, M045 (encrypted reader: encTrack and ksn): a sale. */
	synchronized Map<String, String> sale(String bizType, String merchantId, Map<String, String> f)
	{
		boolean encrypted = bizType.equals("M027") || bizType.equals("M045");
		if (encrypted ? empty(f.get("encTrack")) || empty(f.get("ksn")) : empty(f.get("track2")))
		{
			return code("14", "无效卡");
		}
		if (digits(f.get("amt")) <= 0)
		{
			return code("13", "无效金额");
		}
		Txn sale = record(bizType, SALE, merchantId, f);
		sale.orderId = f.get("orderId");
		sale.productName = f.get("productName");
		boolean approved = approvals.remove(sale.orderId);
		sale.flag = approved ? "S" : "F";
		sale.authCode = approved ? next(6) : "";
		Map<String, String> a = approved ? ok() : code("05", "交易被拒绝");
		result(a, sale);
		if (f.containsKey("stlMerchantId"))
		{
			a.put("stlMerchantId", f.get("stlMerchantId"));
		}
		if (f.containsKey("stlMerchantName"))
		{
			a.put("stlMerchantName", f.get("stlMerchantName"));
		}
		return a;
	}

	/** M013, M028: a refund of up to what is left of a standing sale. */
	synchronized Map<String, String> refund(String bizType, String merchantId, Map<String, String> f)
	{
		Txn sale = standingSale(merchantId, f.get("origIdTxn"));
		if (sale == null)
		{
			return code("25", "原交易不存在");
		}
		long amt = digits(f.get("amt"));
		if (amt <= 0 || amt > digits(sale.amt) - sale.refunded)
		{
			return code("13", "退货金额超限");
		}
		Txn refund = record(bizType, REFUND, merchantId, f);
		refund.origIdTxn = sale.idTxn;
		refund.flag = "S";
		refund.authCode = next(6);
		sale.refunded += amt;
		return result(ok(), refund);
	}

	/** M014, M029: the void of a whole standing sale that nothing was refunded on. */
	synchronized Map<String, String> cancel(String bizType, String merchantId, Map<String, String> f)
	{
		Txn sale = standingSale(merchantId, f.get("origIdTxn"));
		if (sale == null || sale.refunded > 0)
		{
			return code("25", "原交易不存在");
		}
		if (digits(f.get("amt")) != digits(sale.amt))
		{
			return code("13", "金额与原交易不符");
		}
		Txn cancel = record(bizType, VOID, merchantId, f);
		cancel.origIdTxn = sale.idTxn;
		cancel.orderId = sale.orderId;
		cancel.productName = sale.productName;
		cancel.flag = "S";
		cancel.authCode = next(6);
		sale.flag = "C";
		Map<String, String> a = result(ok(), cancel);
		a.put("productName", special(sale.productName));
		a.put("orderId", sale.orderId);
		return a;
	}

	/**
	 * M022, M023, M024: the reversal of the terminal's transaction with that earlier trace number
	 * and time, whatever it was. A standing sale is cancelled; a refund is cancelled and its amount
	 * can be refunded again; a void is cancelled and its sale stands again. Reversing what the
	 * gateway never saw or did not let stand is done at once.
	 */
	synchronized Map<String, String> reversal(String bizType, String merchantId, Map<String, String> f)
	{
		Txn earlier = byTrace(merchantId, f.get("termId"), f.get("preTermTraceNo"), f.get("preTermTxnTime"));
		Map<String, String> a = ok();
		a.put("idTxn", next(12));
		a.put("txnTime", now());
		if (earlier == null)
		{
			return a;
		}
		if ("S".equals(earlier.flag))
		{
			earlier.flag = "C";
			Txn sale = transaction(earlier.origIdTxn);
			if (earlier.txnType.equals(REFUND))
			{
				sale.refunded -= digits(earlier.amt);
			}
			else if (earlier.txnType.equals(VOID))
			{
				sale.flag = "S";
			}
		}
		a.put("authCode", earlier.authCode);
		a.put("cardOrg", earlier.cardOrg);
		a.put("issuer", earlier.issuer);
		a.put("productName", special(earlier.productName));
		a.put("orderId", earlier.orderId);
		return a;
	}

	/** M016: the state of the terminal's transaction with that trace number, batch and time. */
	synchronized Map<String, String> status(String merchantId, Map<String, String> f)
	{
		Txn txn = byTrace(merchantId, f.get("termId"), f.get("termTraceNo"), f.get("termTxnTime"));
		if (txn == null || !txn.termBatchNo.equals(f.get("termBatchNo")) || digits(txn.amt) != digits(f.get("amt")))
		{
			return code("25", "原交易不存在");
		}
		Map<String, String> a = ok();
		a.put("amt", txn.amt);
		a.put("txnType", txn.txnType);
		a.put("termTraceNo", txn.termTraceNo);
		a.put("termTxnTime", txn.termTxnTime);
		a.put("txnFlag", txn.flag);
		a.put("authCode", txn.authCode);
		a.put("orderId", txn.orderId);
		a.put("idTxn", txn.idTxn);
		a.put("txnTime", txn.txnTime);
		a.put("signFlag", txn.txnType.equals(SALE) && "S".equals(txn.flag) && txn.vpath.isEmpty() ? "1" : "0");
		a.put("cardOrg", txn.cardOrg);
		a.put("issuer", txn.issuer);
		return a;
	}

	/** M017: closes the operator's batch when its totals are the gateway's. */
	synchronized Map<String, String> settle(String merchantId, Map<String, String> f)
	{
		long salesCount = 0;
		long salesTotal = 0;
		long refundCount = 0;
		long refundTotal = 0;
		List<Txn> batch = new ArrayList<Txn>();
		for (Txn txn : txns)
		{
			if (txn.merchantId.equals(merchantId) && txn.termId.equals(f.get("termId")) && !txn.settled
					&& txn.termOperId.equals(f.get("termOperId")) && txn.termBatchNo.equals(f.get("termBatchNo")))
			{
				batch.add(txn);
				if (txn.txnType.equals(SALE) && txn.flag.equals("S"))
				{
					salesCount++;
					salesTotal += digits(txn.amt);
				}
				else if (txn.txnType.equals(REFUND) && txn.flag.equals("S"))
				{
					refundCount++;
					refundTotal += digits(txn.amt);
				}
			}
		}
		if (salesCount != digits(f.get("salesCount")) || salesTotal != digits(f.get("salesTotal"))
				|| refundCount != digits(f.get("refundCount")) || refundTotal != digits(f.get("refundTotal")))
		{
			return code("95", "对账不平");
		}
		for (Txn txn : batch)
		{
			txn.settled = true;
		}
		return ok();
	}

	/** M018: the signed slip of the merchant's transaction is at vpath. */
	synchronized Map<String, String> signature(String merchantId, Map<String, String> f)
	{
		Txn txn = transaction(f.get("idTxn"));
		if (txn == null || !txn.merchantId.equals(merchantId))
		{
			return code("25", "原交易不存在");
		}
		if (empty(f.get("vpath")))
		{
			return code("30", "报文格式错误");
		}
		txn.vpath = f.get("vpath");
		return ok();
	}

	/** M025: the terminal confirms it has the outcome of its transaction of that trace and time. */
	synchronized Map<String, String> confirm(String merchantId, Map<String, String> f)
	{
		Txn txn = byTrace(merchantId, f.get("termId"), f.get("preTermTraceNo"), f.get("preTermTxnTime"));
		if (txn == null)
		{
			return code("25", "原交易不存在");
		}
		txn.confirmed = true;
		return ok();
	}

	// ---- helpers ----

	private Txn record(String bizType, String txnType, String merchantId, Map<String, String> f)
	{
		Txn txn = new Txn();
		txn.idTxn = next(12);
		txn.bizType = bizType;
		txn.txnType = txnType;
		txn.merchantId = merchantId;
		txn.termId = f.get("termId");
		txn.termOperId = f.get("termOperId");
		txn.termTraceNo = f.get("termTraceNo");
		txn.termBatchNo = f.get("termBatchNo");
		txn.termTxnTime = f.get("termTxnTime");
		txn.amt = f.get("amt");
		txn.pan = f.get("pan");
		txn.txnTime = now();
		String pan = txn.pan == null ? "" : txn.pan;
		txn.cardOrg = pan.startsWith("4") ? "VISA" : pan.startsWith("5") ? "MASTER" : pan.startsWith("35") ? "JCB" : "CUP";
		txn.issuer = pan.length() >= 6 ? pan.substring(0, 6) : pan;
		txns.add(txn);
		return txn;
	}

	private static Map<String, String> result(Map<String, String> a, Txn txn)
	{
		a.put("idTxn", txn.idTxn);
		a.put("txnTime", txn.txnTime);
		a.put("authCode", txn.authCode);
		a.put("cardOrg", txn.cardOrg);
		a.put("issuer", txn.issuer);
		return a;
	}

	private Txn standingSale(String merchantId, String idTxn)
	{
		Txn sale = transaction(idTxn);
		return sale != null && sale.merchantId.equals(merchantId) && sale.txnType.equals(SALE)
				&& "S".equals(sale.flag) ? sale : null;
	}

	private Txn byTrace(String merchantId, String termId, String traceNo, String termTxnTime)
	{
		for (Txn txn : txns)
		{
			if (txn.merchantId.equals(merchantId) && txn.termId.equals(termId) && txn.termTraceNo.equals(traceNo)
					&& txn.termTxnTime.equals(termTxnTime))
			{
				return txn;
			}
		}
		return null;
	}

	/** The product name as the client's Service reads it back (it turns entities into characters). */
	private static String special(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static Map<String, String> ok()
	{
		return code("00", "交易成功");
	}

	static Map<String, String> code(String code, String message)
	{
		Map<String, String> a = new LinkedHashMap<String, String>();
		a.put("responseCode", code);
		a.put("responseMsg", message);
		return a;
	}

	private String next(int length)
	{
		String number = String.valueOf(++sequence);
		while (number.length() < length)
		{
			number = "0" + number;
		}
		return number;
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis());
	}

	private static boolean empty(String text)
	{
		return text == null || text.isEmpty();
	}

	/** Digits as a number (amounts in fen, counts); anything else as -1. */
	private static long digits(String digits)
	{
		return digits != null && digits.matches("\\d{1,15}") ? Long.parseLong(digits) : -1;
	}
}
