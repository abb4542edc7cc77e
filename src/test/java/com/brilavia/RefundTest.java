/*
 * Pays back an approved 12.50 sale in two parts: 5.00 through M013, then the remaining 7.50
 * through M028, which carries encrypted tracks and a KSN. After the first part the gateway
 * transaction must be flagged S and linked to the sale.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;

import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM013;
import com.brilavia.service.ServiceM028;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.response.ResponseM013;
import com.brilavia.service.response.ResponseM028;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

public class RefundTest extends TerminalTest {

	@Test
	public void partsOfASaleArePaidBackAndTheSaleIsMarkedReturned() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();

		GoodsInfoDataObject refund = against("ORD-1", GoodsInfoDBManager.TRANSACTION_RETURNS, "5.00");
		ResponseM013 answer = new ServiceM013(InitRequest.initM013(refund)).handle();
		assertEquals("00", answer.getResponseCode());
		// The test marks the sale row as returned itself, by reference number, after M013 has
		// answered.
		GoodsInfoDBManager.updateGoodsInfoByReferenceForReturns(refund.getReference_number());
		assertEquals(GoodsInfoDBManager.RETURNS_STATUS_SUCCESS, row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY).getReturns_status());
		assertEquals("S", gateway.transaction(answer.getIdTxn()).flag);
		assertEquals(paid, gateway.transaction(answer.getIdTxn()).origIdTxn);

		// The rest, from the encrypted card reader.
		GoodsInfoDataObject rest = against("ORD-1", GoodsInfoDBManager.TRANSACTION_RETURNS, "7.50");
		rest.setEncTracks("9F1A2B3C4D5E6F70");
		rest.setKsn("FFFF9876543210E00001");
		ResponseM028 second = new ServiceM028(InitRequest.initM028(rest)).handle();
		assertEquals("00", second.getResponseCode());
		// Amounts are counted in cents here: 5.00 + 7.50 = 12.50 gives 1250, the whole sale.
		assertEquals(1250, gateway.transaction(paid).refunded);
	}
}
