/*
 * Drives the 消费收银 screen as a logged-in admin: it reads a card, picks one goods line, and edits
 * that line's quantity in a dialog, checking the totals after each step. Screens run as child
 * activities of the MainGroupAct. The test follows navigation by asking the group's activity
 * manager which screen is current, and polls with Host.waitFor until the expected screen and text
 * appear.
 */
package draderel.AndroidClient.MemberConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.UI.DoubleNumBox;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 消费收银 (so far up to the check-out, whose screen NewCheckOutAct has no layout yet): a member's
 * goods are priced by the level, and a line's quantity is changed.
 */
public class ConsumeTest extends AppTest {

	@Test
	public void aMembersGoodsArePricedByItsLevelAndTheQuantityChanges() {
		MainGroupAct group = loginAsAdmin();
		final Activity consume = openTile(group, "消费收银");
		Host.tapMenu(consume, R.id.menuReadCard);
		Activity read = current(group);
		assertTrue(read instanceof ReadCardAct);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member", () -> current(group) == consume && "100001".equals(Host.text(consume, R.id.MemberConsume_CardID_txt)), 20);

		Host.tapMenu(consume, R.id.menuItems);
		final Activity picker = current(group);
		final ListView goods = (ListView) picker.findViewById(R.id.goodsItem_lv);
		// Waits for the goods to load; the row is then selected by clicking the parent of its 洗剪吹
		// name view.
		Host.waitFor("the goods", () -> Host.texts(goods, R.id.goodsName_txt).contains("洗剪吹"), 20);
		((android.view.View) Host.find(goods, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		Host.tapMenu(picker, R.id.menuConfirm);
		// 38.00 at the 金卡会员 level: discount 0.9, 1.5 points a yuan.
		Host.waitFor("the line", () -> current(group) == consume && "34.2".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		// Points follow the discounted amount: 34.2 × 1.5 = 51.3, not 38 × 1.5.
		assertEquals("51.3", Host.text(consume, R.id.MemberConsume_TotalPoint_txt));

		ListView lines = (ListView) consume.findViewById(R.id.MemberConsume_commodity_lv);
		// Clicking the first line opens the modify dialog, which is fetched next as the latest
		// shown dialog.
		lines.performItemClick(lines.getChildAt(0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("洗剪吹", ((android.widget.TextView) edit.findViewById(R.id.consume_itemName)).getText().toString());
		((DoubleNumBox) edit.findViewById(R.id.numbericBox1)).setText("2");
		edit.findViewById(R.id.memberconsume_modify_dialog_ok).performClick();
		// Quantity 2 doubles both totals: 2 × 34.2 = 68.4 money and 2 × 51.3 = 102.6 points.
		Host.waitFor("the new total", () -> "68.4".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		assertEquals("102.6", Host.text(consume, R.id.MemberConsume_TotalPoint_txt));
		// There is still a single line, so the edit changed the quantity and added no row.
		assertEquals(Arrays.asList("洗剪吹(100001)"), Host.texts(lines, R.id.itemName_txt));
	}

	/**
	 * The screen shown inside the group, used to tell which child activity navigation has reached.
	 */
	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
