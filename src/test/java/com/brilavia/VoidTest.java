/*
 * Voids an approved sale through M014 and through the encrypted-reader request M029. The gateway's
 * flag for the sale turns from S to C, and after M014 the journal marks the sale revoked.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;

import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM014;
import com.brilavia.service.ServiceM029;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.response.ResponseM014;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

public class VoidTest extends TerminalTest {

	@Test
	public void aVoidCancelsTheSaleAndTheJournalMarksItRevoked() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();

		// against() copies the sale's reference and authorisation numbers into a new void row of
		// the same amount.
		GoodsInfoDataObject cancel = against("ORD-1", GoodsInfoDBManager.TRANSACTION_REVOCATION, "12.50");
		ResponseM014 answer = new ServiceM014(InitRequest.initM014(cancel)).handle();
		assertEquals("00", answer.getResponseCode());
		assertEquals("咖啡 & 蛋糕", answer.getProductName());
		assertEquals("ORD-1", answer.getOrderId());
		// Two journal writes follow the approved void: one keyed by the shared reference number,
		// then the void's own revocation record with status success.
		GoodsInfoDBManager.updateGoodsInfoByReference(cancel);
		cancel.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_SUCCESS);
		GoodsInfoDBManager.updateGoodsRevocationInfo(cancel);

		assertEquals("C", gateway.transaction(paid).flag);
		assertEquals(GoodsInfoDBManager.REVOCATION_STATUS_SUCCESS, row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY).getRevocation_status());
		assertEquals(1, GoodsInfoDBManager.getGoodsInfoByReferenceNumber2(paid).size());
	}

	@Test
	public void aSaleIsVoidedFromTheEncryptedCardReader() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();
		GoodsInfoDataObject cancel = against("ORD-1", GoodsInfoDBManager.TRANSACTION_REVOCATION, "12.50");
		cancel.setEncTracks("9F1A2B3C4D5E6F70");
		cancel.setKsn("FFFF9876543210E00001");

		// The same kind of void row, with encrypted tracks and KSN set, goes out as M029.
		assertEquals("00", new ServiceM029(InitRequest.initM029(cancel)).handle().getResponseCode());
		assertEquals("C", gateway.transaction(paid).flag);
	}
}
