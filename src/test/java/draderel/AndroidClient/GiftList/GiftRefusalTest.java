/*
 * Checks that the gift form and the gift-type dialog refuse bad input and write nothing. The test
 * makes the Origin extension field required. It then saves the form with no name, with no origin,
 * and with points that are not a number, and each attempt brings its own message. No Gift row with
 * that barcode appears. It then cancels to the list, opens the types screen and saves a type whose
 * name is only spaces.
 */
package draderel.AndroidClient.GiftList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** What the gift and gift-type forms refuse: an empty name or required field, points that are no number. */
public class GiftRefusalTest extends AppTest {

	@Test
	public void anEmptyNameOrPointsThatAreNoNumberAreRefused() {
		synchronized (backend.state()) {
			// Setting Nullable to "False" makes 产地 required, which produces the second refusal
			// below.
			backend.state().row("GiftField", "Name", "Origin").put("Nullable", "False");
		}
		MainGroupAct group = loginAsAdmin();
		Activity gifts = openTile(group, "礼品管理");
		Host.tapMenu(gifts, R.id.giftlist_add_btn);
		Host.waitFor("the gift form", () -> group.getLocalActivityManager().getCurrentActivity() instanceof GiftListItemAct, 10);
		Activity form = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the form to load", () -> form.findViewById(R.id.giftlist_item_act_ok_btn).isEnabled(), 20);

		((EditText) form.findViewById(R.id.giftlist_item_act_barcode_ed)).setText("300009");
		((EditText) form.findViewById(R.id.giftlist_item_act_point_ed)).setText("100");
		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		// The name is checked even though barcode and points are filled.
		Host.waitForMessage("名称不能为空", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		((EditText) form.findViewById(R.id.giftlist_item_act_name_ed)).setText("纸巾");
		// The extension field's view must exist before its emptiness can be refused.
		Host.waitFor("the extension field", () -> form.findViewById(1000) != null, 20);
		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		Host.waitForMessage("产地不能为空", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The form's progress dialog, read from its pDialog field, must close before the next save
		// attempt.
		Host.waitFor("the form's progress closed", () -> !((ProgressDialog) ReflectionHelpers.getField(form, "pDialog")).isShowing(), 5);

		((EditText) form.findViewById(1000)).setText("杭州");
		((EditText) form.findViewById(R.id.giftlist_item_act_point_ed)).setText(".");
		Host.tapMenu(form, R.id.giftlist_item_act_ok_btn);
		// After the "编辑失败" message the form stays current and no gift with this barcode is stored.
		Host.waitForMessage("编辑失败", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(form, group.getLocalActivityManager().getCurrentActivity());
		synchronized (backend.state()) {
			assertNull(backend.state().row("Gift", "Barcode", "300009"));
		}

		Host.tapMenu(form, R.id.giftlist_item_act_cancel_btn);
		Host.waitFor("the list", () -> group.getLocalActivityManager().getCurrentActivity() == gifts, 10);
		Host.tapMenu(gifts, R.id.giftlist_type_btn);
		Host.waitFor("the types screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof GiftTypeListAct, 10);
		Activity types = group.getLocalActivityManager().getCurrentActivity();
		// The count covers the own type and the three point-conversion kinds.
		Host.waitFor("the types", () -> "总数：4".equals(Host.text(types, R.id.gifttypelist_num_tv)), 20);
		Host.tapMenu(types, R.id.gifttypelist_add_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_goodtype_name_ed)).setText("  ");
		dialog.findViewById(R.id.allgood_show_type_menuConfirm_ok).performClick();
		Host.waitForMessage("新建失败", 20);
		synchronized (backend.state()) {
			// The four listed types rest on a single GiftType row, so one row means the blank name
			// added nothing.
			assertEquals(1, backend.state().table("GiftType").size());
		}
	}
}
