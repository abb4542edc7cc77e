/*
 * Settles a batch from the journal's totals. Two sales, a partial refund of one and a void of the
 * other are sent and journaled. The counts and amounts are then summed per type and sent as M017,
 * and the journal is emptied for the operator.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavia.model.BatchInfoDataObject;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM013;
import com.brilavia.service.ServiceM014;
import com.brilavia.service.ServiceM017;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM017;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

import gateway.Gateway;

public class SettlementTest extends TerminalTest {

	@Test
	public void theBatchIsSettledFromTheJournalsTotalsAndTheJournalStartsAnew() {
		activate();
		gateway.approve("ORD-1");
		String first = sale("12.50", "ORD-1").getIdTxn();
		gateway.approve("ORD-2");
		sale("3.00", "ORD-2");
		// journaled checks that the answer was 00 and marks the new row successful, the status
		// sale() gives approved sales.
		journaled(new ServiceM013(InitRequest.initM013(
				against("ORD-1", GoodsInfoDBManager.TRANSACTION_RETURNS, "2.00"))).handle().getResponseCode(),
				"ORD-1", GoodsInfoDBManager.TRANSACTION_RETURNS);
		journaled(new ServiceM014(InitRequest.initM014(
				against("ORD-2", GoodsInfoDBManager.TRANSACTION_REVOCATION, "3.00"))).handle().getResponseCode(),
				"ORD-2", GoodsInfoDBManager.TRANSACTION_REVOCATION);

		// A voided sale stays in the journal's sales, so its voids are taken off them.
		BatchInfoDataObject sales = GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_PAY);
		BatchInfoDataObject voids = GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_REVOCATION);
		BatchInfoDataObject refunds = GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_RETURNS);
		RequestM017 totals = new RequestM017();
		totals.setDevice(InitRequest.device);
		totals.setMerchantId(Gateway.MERCHANT_ID);
		totals.setTermId(Gateway.TERM_ID);
		totals.setTermOperId(OPERATOR);
		totals.setTermBatchNo(BATCH);
		// Worked example: sales are 2 rows for 15.50 and voids 1 row for 3.00, giving 1 sale of
		// 1250 fen; the refund is 1 row of 200 fen.
		totals.setSalesCount(String.valueOf(sales.getCount() - voids.getCount()));
		totals.setSalesTotal(fen(sales.getAmount() - voids.getAmount()));
		totals.setRefundCount(String.valueOf(refunds.getCount()));
		totals.setRefundTotal(fen(refunds.getAmount()));
		assertEquals("00", new ServiceM017(totals).handle().getResponseCode());
		GoodsInfoDBManager.deleteDBdata(OPERATOR);

		assertTrue(gateway.transaction(first).settled);
		assertEquals(0, GoodsInfoDBManager.getCount());
		// Four rows were journaled before the deletion, so the trace number continues at the fifth
		// rather than starting over.
		assertEquals("000005", journal(GoodsInfoDBManager.TRANSACTION_PAY, "1.00", "ORD-3").getProof_number());
	}

	private static void journaled(String responseCode, String orderId, String type) {
		assertEquals("00", responseCode);
		GoodsInfoDataObject gido = row(orderId, type);
		gido.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_SUCCESS);
		GoodsInfoDBManager.updateGoodsInfo(gido);
	}

	/**
	 * Rounds rather than truncates, because a yuan amount times 100 can land just under a whole
	 * fen in double arithmetic.
	 */
	private static String fen(double yuan) {
		return String.valueOf(Math.round(yuan * 100));
	}
}
