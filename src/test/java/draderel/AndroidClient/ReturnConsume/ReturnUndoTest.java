/*
 * Checks that returning a bill whose shift has no ShiftNote becomes an undo that asks for an
 * authorisation code. undoWithCode walks the dialogs from 确定 to the code field and submits a code.
 * The single test first tries a code the store refuses, waits for 确定 to come back, then submits
 * 886688. It checks the undo time, the member's balances and the point count kept for printing.
 */
package draderel.AndroidClient.ReturnConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 顾客退货 of the seeded consume bill 20240105112000002 (paid 58.00 cash, 40.00 stored value and
 * 10.00 by points, 162 points got) while its shift is not handed over: it can only be undone, and
 * the store asks the operator's authorisation code for that (type 5); a wrong code is refused.
 */
public class ReturnUndoTest extends AppTest {

	/**
	 * The seeded consume bill, with its shift left open in this class.
	 */
	private static final String BILL = "20240105112000002";

	private static void undoWithCode(Activity main, String code) {
		// The latest dialog before the tap lets the wait below tell the new code dialog apart from
		// older ones.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Host.tapMenu(main, R.id.menuConfirm);
		Host.waitForMessage("对单据[" + BILL + "]整单退货?", 10).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final AlertDialog only = Host.waitForMessage("该单据未交班结算，只能做撤销，是否撤销该单据？", 10);
		only.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The code dialog counts only when it is newer than both earlier dialogs, is showing, and
		// holds the token field.
		Host.waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != only && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.billmanagement_userToken_edt) != null, 10);
		AlertDialog token = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) token.findViewById(R.id.billmanagement_userToken_edt)).setText(code);
		token.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aBillOfAShiftNotHandedOverIsOnlyUndoneWithTheAuthorisationCode() {
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "顾客退货");
		// Waits until the screen has loaded the setting that undoing asks for a code. Without it,
		// the undo might go ahead without the code dialog.
		Host.waitFor("whether undoing asks for a code", () -> (Boolean) ReflectionHelpers.getField(main, "isUserRevokeToken"), 10);
		final ListView list = (ListView) main.findViewById(R.id.ReturnConsume_lv);
		Host.waitFor("the bills to return", () -> Host.texts(list, R.id.billNumber_txt).contains(BILL), 10);
		list.getChildAt(Host.texts(list, R.id.billNumber_txt).indexOf(BILL)).findViewById(R.id.isChecked_chx).performClick();

		// 123123 is refused with 授权码错误, and the bill's UndoTime stays as seeded.
		undoWithCode(main, "123123");
		Host.waitFor("the refusal", () -> "授权码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("", backend.state().row("Bill", "BillNumber", BILL).get("UndoTime"));

		Host.waitFor("the confirm menu back", () -> main.findViewById(R.id.menuConfirm).findViewById(R.id.menuitem_imagebtn).isEnabled(), 10);
		undoWithCode(main, "886688");
		// The undo gives back 58.00 cash and 40.00 stored value and takes back the 162 points,
		// matching the balances the handed-over return reaches.
		Host.waitForMessage("撤销成功(现金58.00元,储值40.00元)，扣回积分162分", 10);
		assertTrue(backend.state().row("Bill", "BillNumber", BILL).get("UndoTime").length() > 0);
		assertEquals("540.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));
		assertEquals("2038", backend.state().row("Member", "CardId", "100001").get("EnablePoint"));
		// The static getPoint holds the 162 points taken back, as text, for the undo's print.
		assertEquals("162", ReturnConsumePrintUtil.getPoint);
	}

}
