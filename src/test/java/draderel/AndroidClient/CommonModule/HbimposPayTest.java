package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 规则充次 for member 100001 (赵一; the seed's rule: 10 counts of 洗剪吹 for 300) paid by bank card
 * from the module's check-out: that module hands the card to the outside HBimPOS app (the
 * check-out first asks for the Lakala app, as for every bank card); the counts are added only once
 * the card side has confirmed the order, when the app's result broadcast comes.
 */
public class HbimposPayTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void aRuleCountPaidByBankCardThroughHbimposAddsTheCountsOnceConfirmed() throws Exception {
		final Application app = ModuleBankCardPayTest.cardAppAndMember("500.00");
		final MainGroupAct group = loginAsAdmin();
		// the check-out remembers the last pay type: the bank card (Cardpay), no stored value or points
		ModuleBankCardPayTest.payTypes(group, "false");
		Activity read = openTile(group, "规则充次");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the screen", () -> current(group) instanceof draderel.AndroidClient.AddRuleCount.MainAct, 20);
		final Activity add = current(group);
		final ListView rules = (ListView) add.findViewById(R.id.addrulecount_listview);
		Host.waitFor("the rules", () -> rules.getChildCount() == 1, 20);
		rules.performItemClick(rules.getChildAt(0), 0, 0);
		Host.waitFor("the total", () -> "300.0".equals(Host.text(add, R.id.addrulecount_totalpaid_textview)), 10);
		Host.tapMenu(add, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		Activity checkout = current(group);
		assertTrue(((CheckBox) checkout.findViewById(R.id.bank_paid_choose_ch_l)).isChecked());

		shadowOf(app).clearNextStartedActivities();
		checkout.findViewById(R.id.payment_click_l).performClick();
		final Intent[] request = new Intent[1];
		Host.waitFor("the HBimPOS app", () -> (request[0] = shadowOf(app).getNextStartedActivity()) != null
				&& request[0].getData() != null && "HBimPOS".equals(request[0].getData().getScheme()), 20);
		assertEquals(Intent.ACTION_VIEW, request[0].getAction());
		JSONObject sent = new JSONObject(new String(Base64.decode(request[0].getStringExtra("request_param"), Base64.DEFAULT), "UTF-8"));
		assertEquals("011card1", sent.getString("channelCode"));
		JSONObject params = sent.getJSONObject("params");
		assertEquals("300.0", params.getString("amount"));
		Map<String, String> order;
		synchronized (backend.state()) {
			order = backend.state().row("PayOrder", "OrderNo", params.getString("orderId"));
			assertEquals("AddRuleCount/AddCountNoteByRuleForCoupon", order.get("Kind"));
			assertEquals("0", order.get("Status"));
			assertTrue(backend.state().rows("MemberCount", "MemberGuid", ZHAO).isEmpty());
		}

		// The app reports success, but the card side has not confirmed it: no counts.
		playHbimposResult(app);
		Host.waitForMessage("银行卡支付未确认到账", 20).dismiss();
		synchronized (backend.state()) {
			assertTrue(backend.state().rows("MemberCount", "MemberGuid", ZHAO).isEmpty());
			order.put("Status", "1");
		}
		playHbimposResult(app);
		Host.waitForMessage("拉卡拉支付成功", 20);
		synchronized (backend.state()) {
			List<Map<String, String>> counts = backend.state().rows("MemberCount", "MemberGuid", ZHAO);
			assertEquals(1, counts.size());
			assertEquals("10", counts.get(0).get("Count"));
			Map<String, String> bill = backend.state().row("Bill", "BillNumber", order.get("BillNumber"));
			assertEquals("4", bill.get("BillType"));
			assertEquals("300.00", bill.get("TotalPaid"));
			assertEquals("500.00", backend.state().row("Member", "Guid", ZHAO).get("EnableValue"));
		}
	}

	/** Plays the HBimPOS app's end: its result broadcast "hengbao.impos". */
	private static void playHbimposResult(Application app) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("retCode", "0000");
		params.put("retMsg", "交易成功");
		result.put("channelCode", "011card1");
		result.put("params", params);
		app.sendBroadcast(new Intent("hengbao.impos").putExtra("response_param",
				Base64.encodeToString(result.toString().getBytes("UTF-8"), Base64.DEFAULT)));
	}

	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
