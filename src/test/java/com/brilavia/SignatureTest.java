/*
 * Uploads the signature image path of an approved sale with M018 and records it on the journal
 * row. It then checks that the gateway stored the path and that the journal finds the sale by it.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;

import com.brilavia.config.GlobalConfig;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM018;
import com.brilavia.service.request.InitRequest;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.Test;

public class SignatureTest extends TerminalTest {

	@Test
	public void theSignedSlipOfASaleIsUploaded() {
		activate();
		gateway.approve("ORD-1");
		String paid = sale("12.50", "ORD-1").getIdTxn();

		GoodsInfoDataObject sale = row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY);
		// The image file is named after the sale's trace number.
		String vpath = GlobalConfig.SIGN_FILE_PATH + sale.getProof_number() + ".png";
		assertEquals("00", new ServiceM018(InitRequest.initM018(sale, vpath)).handle().getResponseCode());
		sale.setSignpath(vpath);
		sale.setSign_status(GoodsInfoDBManager.SIGN_STATUS_SUCCESS);
		GoodsInfoDBManager.updateGoodsInfo(sale);

		assertEquals(vpath, gateway.transaction(paid).vpath);
		assertEquals(paid, GoodsInfoDBManager.getGoodsInfoBySignPath(vpath).getReference_number());
	}
}
