/*
 * Runs a quick consume for a seeded member from the tile, through the check-out, the payment
 * notice and the receipt, then checks the member's balance and the recorded bill in the backend. A
 * second test plants an identical bill so that the repeat warning appears, and declines it. Setup
 * resets the member's stored value and points and removes bills of type 1, the type the quick
 * consume records, so each test starts from the same balance.
 */
package draderel.AndroidClient.ManualPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 快速消费 from the main menu's tile for the seed member 赵一 (card 100001, 金卡会员: discount 0.9,
 * 1.5 points a yuan, 500.00 stored value, 1200 points).
 */
public class QuickConsumeTest extends AppTest {

	/**
	 * Key of the member whose card 100001 is read.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Before
	public void member() {
		Host.playSounds();
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			member.put("EnableValue", "500.00");
			member.put("EnablePoint", "1200");
			// Removes every bill of type 1, so that the count of such bills below sees only this
			// consume.
			backend.state().table("Bill").removeIf(bill -> "1".equals(bill.get("BillType")));
		}
	}

	@Test
	public void aQuickConsumePaidAtTheCheckOutEarnsPointsAtTheLevelsRate() {
		// receipts laid out by the backend (the settings' local printing switched off)
		RuntimeEnvironment.getApplication().getSharedPreferences("LocalPrint", 0).edit().putString("IsLocalPrint", "false").commit();
		MainGroupAct group = loginAsAdmin();
		receiptOn(group, "ManuelPoint");
		Activity screen = memberScreen(group);
		((EditText) screen.findViewById(R.id.ManualPoint_Amount_edt)).setText("100");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitFor("the check-out", () -> current(group) instanceof NewCheckOutAct, 20);
		Activity checkout = current(group);
		// the level's discount: 100 costs 90.00, paid from the stored value alone
		assertEquals("90.00", Host.text(checkout, R.id.checkout_totalPaid_edt_l));
		((CheckBox) checkout.findViewById(R.id.checkout_paidByPoint_chx_l)).performClick();
		((EditText) checkout.findViewById(R.id.checkout_value_edt_l)).setText("90");
		((EditText) checkout.findViewById(R.id.checkout_cash_edt_l)).setText("0");
		checkout.findViewById(R.id.payment_click_l).performClick();

		// The payment starts the notice outside the group; the test takes the next started intent
		// and builds the notice itself.
		Intent intent = nextStarted(screen, 20);
		assertEquals(PayNoticeAct.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("status", false));
		// The notice is built and set up on its own; its fails button is the one that closes it.
		Robolectric.buildActivity(PayNoticeAct.class, intent).setup().get().findViewById(R.id.pay_notice_fails_btn).performClick();
		// closing the notice ends the consume: its sound, then its receipt
		Host.waitFor("the receipt", () -> current(group) instanceof NewPrintViewAct
				&& ReflectionHelpers.getField(current(group), "messageString") != null, 20);
		// The consume screen's player is still playing when the receipt shows.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, "mediaPlayer")).isPlaying());
		// The receipt lines are joined with newlines so that each contains check searches the
		// whole text.
		String receipt = String.join("\n", (String[]) ReflectionHelpers.getField(current(group), "messageString"));
		assertTrue(receipt, receipt.contains("快速消费小票"));
		assertTrue(receipt, receipt.contains("单号：" + intent.getStringExtra("orderNo")));
		// printed at once: this phone has no printer set up yet
		Host.waitForMessage("是否跳转到配置蓝牙设备窗口", 20);
		synchronized (backend.state()) {
			Map<String, String> member = backend.state().row("Member", "Guid", ZHAO);
			// 500.00 - 90.00 = 410.00 of stored value; points are earned on the full amount, 1200
			// + 100 × 1.5 = 1350.
			assertEquals("410.00", member.get("EnableValue"));
			assertEquals("1350", member.get("EnablePoint"));
			List<Map<String, String>> bills = backend.state().rows("Bill", "BillType", "1", "MemberGuid", ZHAO);
			// Exactly one type-1 bill for the member, since setup removed the others.
			assertEquals(1, bills.size());
			assertEquals(intent.getStringExtra("orderNo"), bills.get(0).get("BillNumber"));
			// The bill keeps the amount before the discount, 100.00, beside the 90.00 paid.
			assertEquals("100.00", bills.get(0).get("TotalMoney"));
			assertEquals("90.00", bills.get(0).get("TotalPaid"));
		}
	}

	@Test
	public void theSameAmountAgainIsHeldBackUntilConfirmed() {
		synchronized (backend.state()) {
			// A type-1 bill for the same member and the same 100.00, stamped now, so the new
			// consume falls within the half hour the warning names.
			Map<String, String> bill = new LinkedHashMap<String, String>();
			bill.put("BillNumber", "20240106120000099");
			bill.put("BusinessAccount", "demo");
			bill.put("BillType", "1");
			bill.put("MemberGuid", ZHAO);
			bill.put("TotalMoney", "100.00");
			bill.put("OperateTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			bill.put("UndoTime", "");
			backend.state().table("Bill").add(bill);
		}
		MainGroupAct group = loginAsAdmin();
		Activity screen = memberScreen(group);
		((EditText) screen.findViewById(R.id.ManualPoint_Amount_edt)).setText("100");
		Host.tapMenu(screen, R.id.menuConfirm);
		Host.waitForMessage("警告：半小时内您已提交过相同的快速积分单据。是否继续提交本单据? ", 20)
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Declining keeps the screen; the wait holds until its confirm menu is enabled again.
		Host.waitFor("the confirm menu", () -> screen.findViewById(R.id.menuConfirm).isEnabled(), 10);
		assertSame(screen, current(group));
		// The points are still 1200, so nothing was submitted.
		assertEquals("1200", backend.state().row("Member", "Guid", ZHAO).get("EnablePoint"));
	}

	/** Opens the tile (no member needed) and reads 赵一's card there. */
	private static Activity memberScreen(final MainGroupAct group) {
		final Activity screen = openTile(group, "快速消费");
		assertEquals(MainAct.class, screen.getClass());
		Host.tapMenu(screen, R.id.menuReadCard);
		// The card reader opens as the group's next screen; any screen other than the tile's
		// counts.
		Host.waitFor("the card reader", () -> current(group) != screen, 10);
		Activity read = current(group);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// Reading returns to the same screen with the member's name filled in.
		Host.waitFor("the member", () -> current(group) == screen && "赵一".equals(Host.text(screen, R.id.ManualPoint_Name_txt)), 20);
		// The level's rate is shown as 1.5 points a yuan.
		assertEquals("(1元=1.5分)", Host.text(screen, R.id.ManualPoint_UnitRate_txt));
		return screen;
	}

	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
