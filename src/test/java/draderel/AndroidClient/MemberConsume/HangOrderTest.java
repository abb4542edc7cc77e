/*
 * Takes one order for card 100001 through the 消费收银 screen. The card is read, 洗剪吹 is picked, the
 * order is hung with a note through the 更多 menu, and it is then taken back from the hung-orders
 * screen. Besides the screen text, the test checks the backend's HangNote and HangNoteItem tables
 * directly, always holding the state object's lock while it reads them. The hung note must carry
 * the member and the card. Taking it back must restore the line and the total and leave both
 * tables empty.
 */
package draderel.AndroidClient.MemberConsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 消费收银: a member's goods are picked at the level's price, the order is hung with a note, and
 * taken back later with its lines.
 */
public class HangOrderTest extends AppTest {

	/**
	 * Member guid that the hung note is expected to record for card 100001.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void anOrderIsHungAndTakenBack() {
		MainGroupAct group = loginAsAdmin();
		final Activity consume = openTile(group, "消费收银");
		assertTrue(consume instanceof MainAct);

		// The member: 赵一, a 金卡会员 (discount 0.9).
		Host.tapMenu(consume, R.id.menuReadCard);
		Activity read = current(group);
		assertTrue(read instanceof ReadCardAct);
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member", () -> current(group) == consume && "100001".equals(Host.text(consume, R.id.MemberConsume_CardID_txt)), 20);
		assertEquals("赵一", Host.text(consume, R.id.MemberConsume_Name_txt));

		// The goods: 洗剪吹 (38.00) from the picker.
		Host.tapMenu(consume, R.id.menuItems);
		final Activity picker = current(group);
		assertTrue(picker instanceof GoodsItemAct);
		final ListView goods = (ListView) picker.findViewById(R.id.goodsItem_lv);
		Host.waitFor("the goods", () -> Host.texts(goods, R.id.goodsName_txt).contains("洗剪吹"), 20);
		((android.view.View) Host.find(goods, R.id.goodsName_txt, "洗剪吹").getParent()).performClick();
		Host.tapMenu(picker, R.id.menuConfirm);
		final ListView lines = (ListView) consume.findViewById(R.id.MemberConsume_commodity_lv);
		// 34.2 is 38.00 at discount 0.9; the wait also requires the picker to have closed back
		// onto the consume screen.
		Host.waitFor("the line", () -> current(group) == consume && "34.2".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		assertEquals(Arrays.asList("洗剪吹(100001)"), Host.texts(lines, R.id.itemName_txt));

		// Hang it with a note.
		more(consume, "挂单");
		Dialog note = ShadowDialog.getLatestDialog();
		((EditText) note.findViewById(R.id.consume_hangmeno_explain)).setText("稍后结账");
		note.findViewById(R.id.consume_hangmeno_dialog_ok).performClick();
		// The note is saved later, not at the click, so the test polls the backend for a HangNote
		// row with that Meno before checking the screen.
		Host.waitFor("the hung note", () -> {
			synchronized (backend.state()) {
				return backend.state().row("HangNote", "Meno", "稍后结账") != null;
			}
		}, 20);
		// Hanging clears the order on screen, so the total drops back to 0.00.
		Host.waitFor("the emptied order", () -> "0.00".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		synchronized (backend.state()) {
			Map<String, String> hung = backend.state().row("HangNote", "Meno", "稍后结账");
			assertEquals(ZHAO, hung.get("MemberGuid"));
			assertEquals("100001", hung.get("CardId"));
			// Exactly one item row hangs off the note, matched on the note's Id, for the single
			// 洗剪吹 line.
			assertEquals(1, backend.state().rows("HangNoteItem", "HangNoteId", hung.get("Id")).size());
		}

		// Take it back.
		more(consume, "解挂");
		Host.waitFor("the hung orders", () -> current(group) instanceof MemberHangForm, 20);
		final Activity hangs = current(group);
		final ListView notes = (ListView) hangs.findViewById(R.id.MemberConsume_hangform_lv);
		Host.waitFor("the note", () -> Host.texts(notes, R.id.hangmeno_explain).equals(Arrays.asList("稍后结账")), 20);
		assertEquals(Arrays.asList("100001"), Host.texts(notes, R.id.cardnum));
		// Selecting the note loads its lines into the detail list, where the name carries no card
		// suffix.
		notes.performItemClick(notes.getChildAt(0), 0, 0);
		final ListView detail = (ListView) hangs.findViewById(R.id.MemberConsume_lv);
		Host.waitFor("the note's lines", () -> Host.texts(detail, R.id.itemName_txt).equals(Arrays.asList("洗剪吹")), 20);
		Host.tapMenu(hangs, R.id.menuHangform);
		Host.waitFor("the order back", () -> current(group) == consume && "34.2".equals(Host.text(consume, R.id.MemberConsume_TotalMoney_txt)), 20);
		assertEquals(Arrays.asList("洗剪吹(100001)"), Host.texts(lines, R.id.itemName_txt));
		assertEquals("100001", Host.text(consume, R.id.MemberConsume_CardID_txt));
		// Taking the order back removes both the note and its items from the backend.
		synchronized (backend.state()) {
			assertEquals(0, backend.state().rows("HangNote").size());
			assertEquals(0, backend.state().rows("HangNoteItem").size());
		}
	}

	/** Taps 更多 and picks the entry. */
	private static void more(Activity consume, String entry) {
		Host.tapMenu(consume, R.id.menuMore);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = menu.getListView();
		int position = 0;
		// The menu adapter holds maps whose text key is the label; the loop has no bound of its
		// own, so the entry must be in the menu.
		while (!entry.equals(((Map<?, ?>) entries.getAdapter().getItem(position)).get("text"))) {
			position++;
		}
		// No row view is passed, and the position doubles as the id.
		entries.performItemClick(null, position, position);
	}

	/**
	 * The screen shown inside the group, used to follow navigation between child activities.
	 */
	private static Activity current(MainGroupAct group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
