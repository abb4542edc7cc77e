/*
 * Covers reversals. The first test reverses an approved sale with M022, using the row's proof
 * number and time. It marks the row failed and expects flag C and no counted payments. The second
 * test reverses a 5.00 refund with M023, expecting refunded back at 0. It then voids the sale with
 * M014, which sets flag C, and reverses the void with M024, which restores S.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;

import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM013;
import com.brilavia.service.ServiceM014;
import com.brilavia.service.ServiceM022;
import com.brilavia.service.ServiceM023;
import com.brilavia.service.ServiceM024;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM013;
import com.brilavia.service.request.RequestM014;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

public class ReversalTest extends TerminalTest {

	@Test
	public void aSaleWhoseOutcomeIsUnknownIsReversed() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();
		GoodsInfoDataObject sale = row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY);

		assertEquals("00", new ServiceM022(InitRequest.initM022(sale, sale.getProof_number(), sale.getTime()))
				.handle().getResponseCode());
		// The test sets the row to failed itself; the next count relies on this update.
		sale.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_FAILED);
		GoodsInfoDBManager.updateGoodsInfo(sale);

		assertEquals("C", gateway.transaction(paid).flag);
		assertEquals(0, GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_PAY).getCount());
	}

	@Test
	public void reversingARefundOrAVoidLetsTheSaleStandAsBefore() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();

		GoodsInfoDataObject refund = against("ORD-1", GoodsInfoDBManager.TRANSACTION_RETURNS, "5.00");
		RequestM013 refunding = InitRequest.initM013(refund);
		// The refund row takes the request's terminal time, so the M023 reversal built from
		// refund.getTime() carries the same time as the refund it undoes.
		refund.setTime(refunding.getTermTxnTime());
		new ServiceM013(refunding).handle();
		assertEquals("00", new ServiceM023(InitRequest.initM023(refund, refund.getProof_number(), refund.getTime()))
				.handle().getResponseCode());
		assertEquals(0, gateway.transaction(paid).refunded);

		GoodsInfoDataObject cancel = against("ORD-1", GoodsInfoDBManager.TRANSACTION_REVOCATION, "12.50");
		RequestM014 voiding = InitRequest.initM014(cancel);
		// Same as for the refund: the M024 reversal needs the void request's time.
		cancel.setTime(voiding.getTermTxnTime());
		new ServiceM014(voiding).handle();
		assertEquals("C", gateway.transaction(paid).flag);
		assertEquals("00", new ServiceM024(InitRequest.initM024(cancel, cancel.getProof_number(), cancel.getTime()))
				.handle().getResponseCode());
		assertEquals("S", gateway.transaction(paid).flag);
	}
}
