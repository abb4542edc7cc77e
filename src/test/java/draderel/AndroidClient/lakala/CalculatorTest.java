/*
 * Drives the payment calculator inside the main group. The first test taps keys and evaluates the
 * sum, adds a note, and follows the group to the cashier. It pays there in cash and then finds the
 * bill by its note. The second test checks that cents survive an addition. The static helpers tap
 * and current are also used by the other tests in this package.
 */
package draderel.AndroidClient.lakala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Cashier.CashierAct;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 移动支付 from the main menu: the calculator works the amount out key by key (each key with its
 * sound), hands it with the note to the cashier, and the sale paid there in cash is in the bill
 * journal.
 */
public class CalculatorTest extends AppTest {

	@Test
	public void anAmountWorkedOutOnTheCalculatorIsPaidAtTheCashier() {
		MainGroupAct group = loginAsAdmin();
		Activity calculator = openTile(group, "移动支付");
		assertTrue(calculator instanceof PaymentCalculatorActivity);
		// The sound pool is read by reflection so its shadow can report which key sounds were
		// played.
		SoundPool pool = ReflectionHelpers.getField(calculator, "pool");

		// Keys 1, 2, point, 5, plus and 8 build the expression checked next; the display keeps the
		// raw text until the confirm key is tapped.
		tap(calculator, R.id.payment_1_btn, R.id.payment_2_btn, R.id.payment_point_btn, R.id.payment_5_btn,
				R.id.payment_plus_btn, R.id.payment_8_btn);
		assertEquals("12.5+8", Host.text(calculator, R.id.payment_result));
		assertEquals("=", Host.text(calculator, R.id.payment_confirm_textview));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.one));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.point));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.plus));
		// The first tap of the confirm key evaluates 12.5 + 8 to 20.5 and relabels the key, so the
		// next tap submits instead.
		tap(calculator, R.id.payment_confirm);
		assertEquals("20.5", Host.text(calculator, R.id.payment_result));
		assertEquals("确 认", Host.text(calculator, R.id.payment_confirm_textview));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.equal));

		// The note field sits behind the menu button, and the note is later used to find the bill
		// in the journal.
		calculator.findViewById(R.id.payment_show_menu_btn).performClick();
		((EditText) calculator.findViewById(R.id.payment_menu_edittext)).setText("计算器收款");
		// This second confirm tap submits the amount, and the group then switches its current
		// child to the cashier, which the wait polls for.
		tap(calculator, R.id.payment_confirm);
		Host.waitFor("the cashier", () -> current(group) instanceof CashierAct, 10);
		Activity cashier = current(group);
		assertEquals("20.5", Host.text(cashier, R.id.should_paia_text));
		// The cashier arrives with 20.5 due and cash already chosen, so the pay tap needs no other
		// input.
		assertTrue(((CheckBox) cashier.findViewById(R.id.cash_paid_choose_ch)).isChecked());

		cashier.findViewById(R.id.payment_click).performClick();
		// Paying starts the notice screen; its status extra marks success and its orderNo extra is
		// matched against the stored bill.
		Intent notice = nextStarted(cashier, 20);
		assertEquals(PayNoticeAct.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getBooleanExtra("status", false));
		// Reading under the state's lock keeps these checks from interleaving with any other
		// thread that locks the same object.
		synchronized (backend.state()) {
			List<Map<String, String>> bills = backend.state().rows("Bill", "Meno", "计算器收款");
			assertEquals(1, bills.size());
			assertEquals(notice.getStringExtra("orderNo"), bills.get(0).get("BillNumber"));
			// The journal keeps two decimals, so 20.5 comes back as 20.50.
			assertEquals("20.50", bills.get(0).get("TotalPaid"));
		}
	}

	@Test
	public void aSumKeepsItsCents() {
		Activity calculator = openTile(loginAsAdmin(), "移动支付");
		// These keys make 100.25 + 1, and the cents of the first operand must survive the addition
		// to give 101.25.
		tap(calculator, R.id.payment_1_btn, R.id.payment_0_btn, R.id.payment_0_btn, R.id.payment_point_btn, R.id.payment_2_btn,
				R.id.payment_5_btn, R.id.payment_plus_btn, R.id.payment_1_btn, R.id.payment_confirm);
		assertEquals("101.25", Host.text(calculator, R.id.payment_result));
	}

	/** Taps the keys in turn. */
	static void tap(Activity screen, int... keys) {
		// Each key is clicked in array order, as a user's taps would be.
		for (int key : keys) {
			screen.findViewById(key).performClick();
		}
	}

	/**
	 * The group's current child; tests poll it to see a navigation finish.
	 */
	static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
