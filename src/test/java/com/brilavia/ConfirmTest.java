/*
 * Confirms an approved 12.50 sale with M025. The request is built from the stored paid row for
 * ORD-1, and the test expects code 00 and the gateway's transaction marked confirmed.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavia.service.ServiceM025;
import com.brilavia.service.request.InitRequest;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

public class ConfirmTest extends TerminalTest {

	@Test
	public void theTerminalConfirmsItHasASalesOutcome() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();

		assertEquals("00", new ServiceM025(InitRequest.initM025(row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY)))
				.handle().getResponseCode());
		assertTrue(gateway.transaction(paid).confirmed);
	}
}
