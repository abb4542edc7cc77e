/*
 * Opens member 100001, chooses the freezing operation, and freezes then unfreezes part of the
 * stored value. Each limit is first shown with an amount that is refused. After each success
 * dialog is dismissed, the backend's Member row is compared. Traced: 500.00 available; freezing
 * 200 leaves 300.00 available and 200.00 frozen; unfreezing 50 gives 350.00 and 150.00.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 冻结储值: part of the member's stored value is frozen and unfrozen again. */
public class FreezeValueTest extends AppTest {

	@Test
	public void storedValueIsFrozenAndUnfrozenAndMoreThanThereIsIsRefused() {
		final MainGroupAct group = loginAsAdmin();
		final Activity info = OperationsTest.openMember(group, "100001");
		// Operation 5 opens FreezingValueAct inside the group, rather than a dialog.
		OperationsTest.operation(info, 5);
		Host.waitFor("the freezing screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof FreezingValueAct, 20);
		Activity freezing = group.getLocalActivityManager().getCurrentActivity();
		assertEquals("100001", Host.text(freezing, R.id.freezing_cardid_tv));
		assertEquals("500.00", Host.text(freezing, R.id.freezing_canUseValueEd));
		((EditText) freezing.findViewById(R.id.freezing_valueEd)).setText("600");
		Host.tapMenu(freezing, R.id.freezing_save_btn);
		// 600 is more than the 500.00 available, so nothing is frozen.
		Host.waitForMessage("冻结储值不能超过会员的当前可用储值！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) freezing.findViewById(R.id.freezing_valueEd)).setText("200");
		Host.tapMenu(freezing, R.id.freezing_save_btn);
		Host.waitForMessage("储值冻结成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("300.00", member("100001").get("EnableValue"));
		assertEquals("200.00", member("100001").get("FreezedValue"));
		// After the save the group returns to the member screen, and the test waits until its
		// balance shows 300.00.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity shown = group.getLocalActivityManager().getCurrentActivity();
		final TextView value = (TextView) shown.findViewById(R.id.businessCenter_info_value_txt);
		Host.waitFor("the new balance", () -> "300.00".equals(value.getText().toString()), 20);

		OperationsTest.operation(shown, 5);
		Host.waitFor("the freezing screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof FreezingValueAct, 20);
		freezing = group.getLocalActivityManager().getCurrentActivity();
		// This field shows the 200.00 frozen by this store, which is the most that can be
		// unfrozen.
		assertEquals("200.00", Host.text(freezing, R.id.freezing_theShopValueEd));
		((Spinner) freezing.findViewById(R.id.freezing_sp)).setSelection(1);
		((EditText) freezing.findViewById(R.id.freezing_valueEd)).setText("250");
		Host.tapMenu(freezing, R.id.freezing_save_btn);
		// 250 is more than the 200.00 frozen here, so it is refused.
		Host.waitForMessage("解冻储值不能超过本店冻结储值！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) freezing.findViewById(R.id.freezing_valueEd)).setText("50");
		Host.tapMenu(freezing, R.id.freezing_save_btn);
		Host.waitForMessage("储值解冻成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("350.00", member("100001").get("EnableValue"));
		assertEquals("150.00", member("100001").get("FreezedValue"));
	}

	/**
	 * Returns a copy made under the state's lock, so the values compared stay fixed.
	 */
	private Map<String, String> member(String card) {
		synchronized (backend.state()) {
			return new java.util.HashMap<String, String>(backend.state().row("Member", "CardId", card));
		}
	}
}
