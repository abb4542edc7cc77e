/*
 * Checks the background service. Started through XConfig, it asks the gateway about journal sales
 * left dealing and writes each outcome back. It also runs a countdown on a start broadcast and
 * stops itself on an exit broadcast. Robolectric does not run started services by itself, so each
 * test builds MainService directly.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brilavia.config.XConfig;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.receiver.ExitReceiver;
import com.brilavia.receiver.StartTimerReceiver;
import com.brilavia.receiver.TimerReceiver;
import com.brilavia.service.MainService;
import com.brilavia.service.ServiceM012;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM012;
import com.brilavia.sqlite.GoodsInfoDBManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.host.Host;

public class StatusTest extends TerminalTest {

	@Test
	public void theServiceAsksTheGatewayAboutDealingSalesAndJournalsTheOutcome() {
		activate();
		gateway.approve("ORD-1");
		// ORD-1 reaches the gateway and is approved there; ORD-2 is left dealing without ever
		// being sent.
		String paid = dealing("12.50", "ORD-1", true);
		dealing("3.00", "ORD-2", false);
		assertEquals(2, GoodsInfoDBManager.getDealingOrderCount());

		XConfig.startService(context);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		// The intent that XConfig asked to start is replayed into a service built here, with start
		// id 1.
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
		// The checks do not finish within this call, so the test polls until neither row is still
		// dealing.
		Host.waitFor("the status checks", () -> !GoodsInfoDBManager.ORDER_STATUS_DEALING.equals(
				row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY).getOrder_status())
				&& !GoodsInfoDBManager.ORDER_STATUS_DEALING.equals(
						row("ORD-2", GoodsInfoDBManager.TRANSACTION_PAY).getOrder_status()), 20);

		GoodsInfoDataObject sale = row("ORD-1", GoodsInfoDBManager.TRANSACTION_PAY);
		assertEquals(GoodsInfoDBManager.ORDER_STATUS_SUCCESS, sale.getOrder_status());
		assertEquals(paid, sale.getReference_number());
		assertEquals(gateway.transaction(paid).authCode, sale.getAuthorize_number());
		// The gateway never saw ORD-2, so its check marks it failed.
		assertEquals(GoodsInfoDBManager.ORDER_STATUS_FAILED, row("ORD-2", GoodsInfoDBManager.TRANSACTION_PAY).getOrder_status());
	}

	@Test
	public void theServiceCountsDownOnTheTimerBroadcastAndStopsOnTheExitBroadcast() {
		MainService service = Robolectric.buildService(MainService.class).create().get();
		final List<String> ticks = new ArrayList<String>();
		// Collects the msg extra of each tick broadcast in arrival order.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				ticks.add(intent.getStringExtra("msg"));
			}
		}, new IntentFilter(TimerReceiver.Action));

		context.sendBroadcast(new Intent(StartTimerReceiver.Action).putExtra("msg", "2"));
		// Advances the main looper's clock by five seconds, long enough for a countdown from 2 to
		// broadcast 2, 1 and 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("[2, 1, 0]", ticks.toString());

		context.sendBroadcast(new Intent(ExitReceiver.Action));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/**
	 * A sale left dealing in the journal: sent to the gateway but its answer lost, or never sent.
	 * Gives the gateway's id of a sent one.
	 */
	private static String dealing(String amount, String orderId, boolean sent) {
		GoodsInfoDataObject sale = journal(GoodsInfoDBManager.TRANSACTION_PAY, amount, orderId);
		RequestM012 request = InitRequest.initM012(sale);
		// Gives the row the request's terminal time, as sale() does, before marking it dealing.
		sale.setTime(request.getTermTxnTime());
		sale.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_DEALING);
		GoodsInfoDBManager.updateGoodsInfo(sale);
		// An unsent sale returns null because the gateway has no id for it.
		return sent ? new ServiceM012(request).handle().getIdTxn() : null;
	}
}
