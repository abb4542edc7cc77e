/*
 * Drives card sales through the SDK's request services against the gateway on loopback and checks
 * both the gateway's record of each transaction and the terminal's journal row. Each test
 * activates first. A sale is approved only for an order the gateway was told to approve
 * beforehand. A sale signed with a certificate other than the one the gateway last issued is
 * refused with no gateway id.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;

import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM019;
import com.brilavia.service.ServiceM020;
import com.brilavia.service.ServiceM027;
import com.brilavia.service.ServiceM044;
import com.brilavia.service.ServiceM045;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM019;
import com.brilavia.service.response.ResponseM012;
import com.brilavia.service.response.ResponseM019;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

import gateway.Gateway;
import gateway.Txn;

public class SaleTest extends TerminalTest {

	@Test
	public void anApprovedCardSaleIsPaidAndJournaled() {
		activate();
		gateway.approve("ORD-1");
		ResponseM012 answer = sale("12.50", "ORD-1");

		assertEquals("00", answer.getResponseCode());
		GoodsInfoDataObject sale = row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY);
		assertEquals(GoodsInfoDBManager.ORDER_STATUS_SUCCESS, sale.getOrder_status());
		// The journal is cleared in setup, so this sale is the first row and gets the first trace
		// number.
		assertEquals("000001", sale.getProof_number());
		Txn paid = gateway.transaction(sale.getReference_number());
		assertEquals("S", paid.flag);
		// The gateway keeps amounts in fen, so 12.50 arrives as 1250.
		assertEquals("1250", paid.amt);
		assertEquals(sale.getAuthorize_number(), paid.authCode);
		// The product name is the order info that journal() writes into every row.
		assertEquals("咖啡 & 蛋糕", paid.productName);
		assertEquals(1, GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_PAY).getCount());
	}

	@Test
	public void theEncryptedReaderAndTheQuickSalesArePaid() {
		activate();
		// One journal row serves all three requests; only its order number changes between them,
		// and each order is approved first so that each answer carries a gateway id.
		GoodsInfoDataObject card = journal(GoodsInfoDBManager.TRANSACTION_PAY, "8.00", "ORD-E");
		card.setEncTracks("9F1A2B3C4D5E6F70");
		card.setKsn("FFFF9876543210E00001");
		for (String order : new String[] { "ORD-27", "ORD-45", "ORD-44" }) {
			gateway.approve(order);
		}
		card.setOrder_number("ORD-27");
		String m027 = new ServiceM027(InitRequest.initM027(card)).handle().getIdTxn();
		card.setOrder_number("ORD-45");
		String m045 = new ServiceM045(InitRequest.initM045(card)).handle().getIdTxn();
		card.setOrder_number("ORD-44");
		String m044 = new ServiceM044(InitRequest.initM044(card)).handle().getIdTxn();

		// flagOf joins flag, business type and amount, so each expects flag S, its own service
		// code and 8.00 as 800.
		assertEquals("S/M027/800", flagOf(m027));
		assertEquals("S/M045/800", flagOf(m045));
		assertEquals("S/M044/800", flagOf(m044));
	}

	@Test
	public void aSaleNobodyApprovedIsDeclinedAndASaleSignedWithAnotherKeyIsRefused() {
		activate();
		// Nothing approved ORD-1, so the gateway answers 05 and still records the attempt with
		// flag F.
		ResponseM012 declined = sale("12.50", "ORD-1");
		assertEquals("05", declined.getResponseCode());
		assertEquals("F", gateway.transaction(declined.getIdTxn()).flag);
		assertEquals(GoodsInfoDBManager.ORDER_STATUS_FAILED, row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY).getOrder_status());

		// The gateway hands the terminal a new certificate that the terminal does not take up.
		RequestM019 again = InitRequest.initM019(Gateway.ACTIVATION_CODE);
		ResponseM019 activation = new ServiceM019(again).handle();
		new ServiceM020(InitRequest.initM020(again, activation)).handle();
		gateway.approve("ORD-2");
		ResponseM012 refused = sale("12.50", "ORD-2");
		// Still signed with the certificate from the first activation, the sale is answered A0
		// with no gateway id.
		assertEquals("A0", refused.getResponseCode());
		assertEquals("", refused.getIdTxn());
		assertEquals(GoodsInfoDBManager.ORDER_STATUS_FAILED, row("ORD-2", GoodsInfoDBManager.TRANSACTION_PAY).getOrder_status());
		// Neither failed row is counted in the pay totals.
		assertEquals(0, GoodsInfoDBManager.getTransactionMoney(GoodsInfoDBManager.TRANSACTION_PAY).getCount());
	}

	private String flagOf(String idTxn) {
		Txn txn = gateway.transaction(idTxn);
		return txn.flag + "/" + txn.bizType + "/" + txn.amt;
	}
}
