package com.brilavia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brilavia.config.GlobalAPIURLs;
import com.brilavia.config.GlobalConfig;
import com.brilavia.config.XConfig;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.service.ServiceM012;
import com.brilavia.service.ServiceM019;
import com.brilavia.service.ServiceM020;
import com.brilavia.service.ServiceM021;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM012;
import com.brilavia.service.request.RequestM019;
import com.brilavia.service.response.ResponseM012;
import com.brilavia.service.response.ResponseM019;
import com.brilavia.service.response.ResponseM020;
import com.brilavia.sqlite.DatabaseHelper;
import com.brilavia.sqlite.GoodsInfoDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gateway.Gateway;
import gateway.GatewayServer;

/**
 * Base of the card-payment SDK's tests: a fresh gateway stand-in on loopback for each test, the
 * SDK set up as a host app does it (its files under the app's files folder), and the SDK's calls
 * for activation and for a sale recorded in its journal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TerminalTest {

	protected static final String OPERATOR = "01";

	protected static final String BATCH = "000001";

	protected static final String CARD = "6222020200112233445";

	protected GatewayServer server;

	protected Gateway gateway;

	protected Context context;

	@Before
	public void startGateway() throws Exception {
		server = GatewayServer.start(0);
		gateway = server.gateway();
		GlobalAPIURLs.baseurl = server.url();
		context = RuntimeEnvironment.getApplication();
		String files = context.getFilesDir().getPath();
		GlobalConfig.FilePath = files + "/pem/";
		GlobalConfig.ZipFilePath = files + "/pem/test.zip";
		GlobalConfig.SIGN_FILE_PATH = files + "/signphoto/";
		XConfig.init(context);
		DatabaseHelper.init(context);
		InitRequest.init(context);
		// The SDK keeps its journal and preferences in static fields, which outlive a test under
		// Robolectric: each test starts with an empty journal and no settings.
		GoodsInfoDBManager.clearDBdata();
		XConfig.getSharedPreferences().edit().clear().putString(GlobalConfig.USERNAME, OPERATOR).commit();
	}

	@After
	public void stopGateway() {
		server.stop();
	}

	/** Activation with the merchant's code: M019, the certificate (M020), M021. */
	protected static ResponseM019 activate() {
		RequestM019 m019 = InitRequest.initM019(Gateway.ACTIVATION_CODE);
		ResponseM019 activation = new ServiceM019(m019).handle();
		ResponseM020 certificate = new ServiceM020(InitRequest.initM020(m019, activation)).handle();
		XConfig.getSharedPreferences().edit().putString(GlobalConfig.PEMNAME, certificate.getResponseMsg()).commit();
		XConfig.initPem();
		assertEquals("00", new ServiceM021(InitRequest.initM021(activation)).handle().getResponseCode());
		return activation;
	}

	/** A new journal row of the activated terminal (with its trace number), read back with its id. */
	protected static GoodsInfoDataObject journal(String type, String amount, String orderId) {
		GoodsInfoDataObject gido = new GoodsInfoDataObject();
		gido.setShop(Gateway.MERCHANT_NAME);
		gido.setShop_number(Gateway.MERCHANT_ID);
		gido.setTerminal_number(Gateway.TERM_ID);
		gido.setBatch_number(BATCH);
		gido.setUser(OPERATOR);
		gido.setTransaction_type(type);
		gido.setCard_number(CARD);
		gido.setTrack2(CARD + "=49121200000000000000");
		gido.setTotal_amount(amount);
		gido.setOrder_number(orderId);
		gido.setOrder_info("咖啡 & 蛋糕");
		GoodsInfoDBManager.insert(gido);
		return GoodsInfoDBManager.getLastGoodsInfo(1).get(0);
	}

	/**
	 * A card sale (M012) as the journal records it: dealing while it is sent, then successful with
	 * the gateway's reference and authorisation numbers, or failed.
	 */
	protected static ResponseM012 sale(String amount, String orderId) {
		GoodsInfoDataObject sale = journal(GoodsInfoDBManager.TRANSACTION_PAY, amount, orderId);
		RequestM012 request = InitRequest.initM012(sale);
		sale.setTime(request.getTermTxnTime());
		sale.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_DEALING);
		GoodsInfoDBManager.updateGoodsInfo(sale);
		ResponseM012 answer = new ServiceM012(request).handle();
		if (GlobalConfig.SystemCode00.equals(answer.getResponseCode())) {
			sale.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_SUCCESS);
			sale.setReference_number(answer.getIdTxn());
			sale.setAuthorize_number(answer.getAuthCode());
		} else {
			sale.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_FAILED);
		}
		GoodsInfoDBManager.updateGoodsInfo(sale);
		return answer;
	}

	/** The journal's row of that order and transaction type. */
	protected static GoodsInfoDataObject row(String orderId, String type) {
		for (GoodsInfoDataObject gido : GoodsInfoDBManager.getGoodsInfoByOrderNumber(orderId)) {
			if (gido.getTransaction_type().equals(type)) {
				return gido;
			}
		}
		throw new AssertionError("no " + type + " row of " + orderId);
	}

	/**
	 * A new journal row of that type for the approved sale of the order, carrying the sale's
	 * reference and authorisation numbers as the refund and void requests need them.
	 */
	protected static GoodsInfoDataObject against(String orderId, String type, String amount) {
		GoodsInfoDataObject sale = row(orderId, GoodsInfoDBManager.TRANSACTION_PAY);
		GoodsInfoDataObject gido = journal(type, amount, orderId);
		gido.setReference_number(sale.getReference_number());
		gido.setAuthorize_number(sale.getAuthorize_number());
		return gido;
	}
}
