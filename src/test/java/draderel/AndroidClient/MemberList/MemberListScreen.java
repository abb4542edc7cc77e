package draderel.AndroidClient.MemberList;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * What the member list's tests do as a user: open the screen from its tile, read and check rows,
 * use the 操作 menu and the dialogs.
 */
abstract class MemberListScreen extends AppTest {

	protected Main main;

	/** Logs in, taps the 会员列表 tile and waits for the first page to show. */
	protected Main openList() {
		MainGroupAct group = loginAsAdmin();
		main = (Main) openTile(group, "会员列表");
		Host.waitFor("the first page", () -> !cards().isEmpty(), 20);
		return main;
	}

	protected ListView list() {
		return (ListView) main.findViewById(R.id.memberlist_main_lv);
	}

	/** The card numbers the list shows. */
	protected List<String> cards() {
		return Host.texts(list(), R.id.memberlist_lv_ad_tv_01);
	}

	/** Waits until the list shows exactly these cards. */
	protected void waitForCards(final List<String> expected) {
		Host.waitFor("the cards " + expected, () -> cards().equals(expected), 20);
	}

	/** The row that shows the card. */
	protected View row(String cardId) {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Host.find(row, R.id.memberlist_lv_ad_tv_01, cardId) != null) {
				return row;
			}
		}
		throw new AssertionError("no row " + cardId);
	}

	/** Ticks the row's check box. */
	protected void check(String cardId) {
		row(cardId).findViewById(R.id.memberlist_lv_ad_ischeck_bx).performClick();
	}

	/** Holds a finger on the row until the list takes it as a long press. */
	protected void pressLong(View row) {
		ListView list = list();
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
				android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100));
		event = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Types into the search field and taps 搜索. */
	protected void search(String text) {
		((android.widget.EditText) main.findViewById(R.id.search_edittext_ed)).setText(text);
		main.findViewById(R.id.search_edittext_img_btn).performClick();
	}

	/** Taps 操作 and picks the entry of the menu it opens. */
	protected void operate(String entry) {
		Host.tapMenu(main, R.id.memberlist_main_op_btn);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		android.widget.Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (entry.contentEquals(((android.view.MenuItem) items.getItem(i)).getTitle())) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** The dialog on top once it shows the view with that id. */
	protected Dialog dialogWith(final int id) {
		final Dialog[] found = new Dialog[1];
		Host.waitFor("a dialog", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && (found[0] = dialog).findViewById(id) != null;
		}, 10);
		return found[0];
	}

	/** Waits for the message box and taps its first button. */
	protected void answer(String message) {
		AlertDialog box = message(message);
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits for the message box with that message. */
	protected AlertDialog message(String message) {
		AlertDialog box = Host.waitForMessage(message, 20);
		assertNotNull(box);
		return box;
	}

	/** The stand-in's member with that card. */
	protected static Map<String, String> member(String cardId) {
		synchronized (backend.state()) {
			return backend.state().row("Member", "CardId", cardId);
		}
	}

	/** The stand-in's rows of a table that belong to the member with that card. */
	protected static List<Map<String, String>> rowsOf(String table, String cardId) {
		synchronized (backend.state()) {
			return backend.state().rows(table, "MemberGuid", member(cardId).get("Guid"));
		}
	}
}
