/*
 * Tests the 当日提醒 tile and the screens it leads to. These are the day's figures page, the bulletin
 * list with its detail dialog, and the service-note list with its add, edit and delete dialogs. A
 * last test covers a user without some permissions. Each test logs in, opens the tile through the
 * group activity, drives views and dialogs directly, and waits with Host.waitFor until the screen
 * shows the backend's answer. The private helpers find dialogs among those Robolectric recorded as
 * shown, press positive buttons, idle the main looper so posted handlers run, and read list rows
 * by building each adapter view. The @After method calls Host.waitForTileDialog after every test.
 */
package draderel.AndroidClient.MessageAlert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

public class MessageAlertTest extends AppTest {

	@After
	public void tileDialogClosed() {
		Host.waitForTileDialog();
	}

	@Test
	public void theFiguresOfTodayAndOfAChosenDay() {
		MainGroupAct group = loginAsAdmin();
		MainAct screen = (MainAct) openTile(group, "当日提醒");
		assertEquals("当日提醒", Host.text(group, R.id.titlebar_text));
		final WebView web = (WebView) screen.findViewById(R.id.wv);
		EditText day = (EditText) screen.findViewById(R.id.searchdate);
		// The date field starts at today, in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day.getText().toString());
		// The page text, with tags stripped, starts with 新增 once it has loaded. Before any load,
		// shown() gives the empty string.
		Host.waitFor("today's figures", () -> shown(web).startsWith("新增"), 10);
		assertTrue(shown(web), shown(web).startsWith("新增 0个会员,售卡金额共0.00 元"));
		assertTrue(shown(web), shown(web).contains("产生0 笔消费,共0.00元"));

		// The field is opened with touch events, and the picker is then taken as the latest alert
		// dialog.
		tap(day);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker is the first DatePicker in the dialog's view tree. Months count from 0, and
		// the field shows the date without zero padding.
		first(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2024, 0, 5);
		press(picker);
		assertEquals("2024-1-5", day.getText().toString());
		screen.findViewById(R.id.search_button).performClick();
		Host.waitFor("the figures of 2024-1-5", () -> shown(web).startsWith("新增 1个会员"), 10);
		// Stripping the tags runs the lines together, which is why the expected sentences are
		// joined with no spaces.
		assertEquals("新增 1个会员,售卡金额共50.00 元有0个会员过生日产生2 笔消费,共143.00元"
				+ "产生20.00元储值消费,500.00元储值充值产生1笔计次消费增加1笔计次,共200.00元产生1笔撤销", shown(web));
	}

	@Test
	public void theBulletinsNewestFirstAndOneRead() {
		MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "当日提醒");
		Activity screen = tapMenu(group, main, R.id.menuConfirm_ad);
		assertEquals(MessagesAlertAdActivity.class, screen.getClass());
		assertEquals("内部公告", Host.text(group, R.id.titlebar_text));
		// The total must read 3 before the rows are read, and the loaded count matches it.
		Host.waitFor("the bulletins", () -> "3".equals(Host.text(screen, R.id.list_pages_total_textview)), 10);
		assertEquals("3", Host.text(screen, R.id.list_pages_loading_tv));
		ListView list = (ListView) screen.findViewById(R.id.messages_alert_ad_mian_lv);
		// The rows are expected newest first.
		assertEquals("[[新品上架通知, 2024-06-01 08:00:00], [会员积分兑换规则更新, 2024-03-01 10:30:00], [春节营业时间调整, 2024-01-20 09:00:00]]",
				rows(list, R.id.handover_list_item_01, R.id.handover_list_item_02).toString());

		list.performItemClick(null, 0, 0);
		// Row 0 opens the detail dialog. The wait on a non-empty title covers fetching the
		// bulletin.
		final View detail = dialogWith(R.id.messagesalert_ad_item_info_title_tv);
		final TextView title = (TextView) detail.findViewById(R.id.messagesalert_ad_item_info_title_tv);
		Host.waitFor("the bulletin", () -> title.getText().length() > 0, 10);
		assertEquals("新品上架通知", title.getText().toString());
		// The bulletin's view count reads 1.
		assertEquals("1", ((TextView) detail.findViewById(R.id.messagesalert_ad_item_info_scan_count_tv)).getText().toString());
		assertEquals("2024-06-01 08:00:00", ((TextView) detail.findViewById(R.id.messagesalert_ad_item_info_time_tv)).getText().toString());
		WebView content = (WebView) detail.findViewById(R.id.messagesalert_ad_item_info_content);
		// The content goes into the dialog's WebView as HTML, and the raw HTML is what is
		// compared.
		assertEquals("<p>夏季新品已到店，请各门店及时上架。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void serviceNotesListedAddedEditedAndDeleted() {
		final MainGroupAct group = loginAsAdmin();
		Activity main = openTile(group, "当日提醒");
		final Activity screen = tapMenu(group, main, R.id.menuConfirm_go);
		assertEquals(MessagesAlertGoActivity.class, screen.getClass());
		assertEquals("待办事项", Host.text(group, R.id.titlebar_text));
		final ListView list = (ListView) screen.findViewById(R.id.messagesalertgoactivity_main_lv);

		// The notes of 2024-06-01 that the user sees: the public one of the cashier, not the
		// private one.
		screen.findViewById(R.id.search_time_btn).performClick();
		// Month 5 is June, since months count from 0. press idles the looper, so the picker's
		// listener writes the date field before it is read.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datetime_datePicker)).updateDate(2024, 5, 1);
		press(picker);
		assertEquals("2024-06-01", Host.text(screen, R.id.search_time_tv));
		screen.findViewById(R.id.search_btn).performClick();
		// idle() in the condition holds the read until no progress dialog is showing, so a list
		// still being refilled is not read.
		Host.waitFor("the notes of the day", () -> idle() && notes(list).size() == 1, 10);
		assertEquals("[[未完成, 回访会员赵一, 2024-06-01 10:00:00]]", notes(list).toString());

		// A new note, with its time and its one-time reminder picked.
		group.findViewById(R.id.rimageview).performClick();
		// The add button is in the group's title bar, so it is looked up on the group, and the
		// form that opens is the latest dialog.
		final Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.messagesalertgoactivity_item_info_title_tv)).setText("回访会员钱二");
		form.findViewById(R.id.messagesalertgoactivity_item_info_time_tv).performClick();
		// pick sets both pickers of the date-time dialog that tapping the time field opened.
		pick(2024, 5, 1, 15, 30);
		// The form shows the time with slashes; the list and the edit form show it with dashes.
		assertEquals("2024/06/01 15:30:00", text(form, R.id.messagesalertgoactivity_item_info_time_tv));
		form.findViewById(R.id.messagesalertgoactivity_item_info_tell_btn).performClick();
		pick(2024, 5, 1, 15, 0);
		// The reminder text is written after the pick, so the test waits for it.
		Host.waitFor("the reminder", () -> text(form, R.id.messagesalertgoactivity_item_info_tell_tv).length() > 0, 5);
		assertEquals("2024年6月1日  15时0分", text(form, R.id.messagesalertgoactivity_item_info_tell_tv));
		((EditText) form.findViewById(R.id.messagesalert_ad_item_info_content)).setText("提醒续次");
		form.findViewById(R.id.messages_alert_menuConfirm_ok).performClick();
		// OK closes the form before the result box appears.
		assertFalse(form.isShowing());
		confirm("添加成功");
		Host.waitFor("the new note", () -> idle() && notes(list).size() == 2, 10);
		assertEquals("[[未完成, 回访会员赵一, 2024-06-01 10:00:00], [未完成, 回访会员钱二, 2024-06-01 15:30:00]]", notes(list).toString());

		// Edit it: the form comes filled from the stand-in; it is marked done under a new subject.
		list.performItemClick(null, 1, 1);
		// Tapping row 1 opens the form for editing. Its fields fill once the note is fetched, so
		// the test waits on the subject.
		Dialog edit = ShadowDialog.getLatestDialog();
		final TextView subject = (TextView) edit.findViewById(R.id.messagesalertgoactivity_item_info_title_tv);
		Host.waitFor("the note", () -> subject.getText().length() > 0, 10);
		assertEquals("回访会员钱二", subject.getText().toString());
		assertEquals("2024-06-01 15:30:00", text(edit, R.id.messagesalertgoactivity_item_info_time_tv));
		assertEquals("2024-06-01 15:00:00", text(edit, R.id.messagesalertgoactivity_item_info_tell_tv));
		assertEquals("提醒续次", text(edit, R.id.messagesalert_ad_item_info_content));
		subject.setText("回访会员钱二：已续次");
		((Spinner) edit.findViewById(R.id.messagesalertgoactivity_item_info_state_sp)).setSelection(1);
		// State position 1 marks the note as done, which the list shows as 完成.
		edit.findViewById(R.id.messages_alert_menuConfirm_ok).performClick();
		confirm("修改成功");
		// The count stays at 2 through the edit, so the wait also checks row 1's status.
		Host.waitFor("the changed note", () -> idle() && notes(list).size() == 2 && notes(list).get(1).get(0).equals("完成"), 10);
		assertEquals("[完成, 回访会员钱二：已续次, 2024-06-01 15:30:00]", notes(list).get(1).toString());
		// the reminder, not picked again, keeps its time
		synchronized (backend.state()) {
			assertEquals("2024-06-01 15:00:00", backend.state().row("ServiceNote", "Title", "回访会员钱二：已续次").get("AlertTime"));
		}

		// Delete it with a long press, once the user confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// The long-click listener is called directly, and the question names the subject in 【】
		// brackets.
		Host.waitFor("the question", () -> "是否删除【回访会员钱二：已续次】?".equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 5);
		press(ShadowAlertDialog.getLatestAlertDialog());
		// Confirming deletes the note, leaving only the cashier's note.
		Host.waitFor("the list without it", () -> idle() && notes(list).size() == 1, 10);
		assertEquals("[[未完成, 回访会员赵一, 2024-06-01 10:00:00]]", notes(list).toString());
	}

	@Test
	public void searchingTwiceShowsEachNoteOnce() throws Exception {
		MainGroupAct group = loginAsAdmin();
		Activity screen = tapMenu(group, openTile(group, "当日提醒"), R.id.menuConfirm_go);
		ListView list = (ListView) screen.findViewById(R.id.messagesalertgoactivity_main_lv);
		Host.loaded(MessagesAlertGoActivity.class);
		screen.findViewById(R.id.search_time_btn).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datetime_datePicker)).updateDate(2024, 5, 1);
		press(picker);

		// the user taps search again before the first answer is shown
		screen.findViewById(R.id.search_btn).performClick();
		// Both taps happen before the looper is idled, so neither answer has reached the list yet.
		screen.findViewById(R.id.search_btn).performClick();
		Host.loaded(MessagesAlertGoActivity.class);
		// the answers reach the list on the UI thread, not while the loaders have them
		assertEquals(0, notes(list).size());
		Host.waitFor("the notes of the day", () -> idle() && notes(list).size() > 0, 10);
		// One row, a total of 1 and a loaded count of 1 show that the two answers did not add the
		// note twice.
		assertEquals("[[未完成, 回访会员赵一, 2024-06-01 10:00:00]]", notes(list).toString());
		assertEquals("1", Host.text(screen, R.id.list_pages_total_textview));
		assertEquals("1", Host.text(screen, R.id.list_pages_loading_tv));
	}

	@Test
	public void aNoteNeedsItsSubjectTimeAndReminder() {
		MainGroupAct group = loginAsAdmin();
		tapMenu(group, openTile(group, "当日提醒"), R.id.menuConfirm_go);
		group.findViewById(R.id.rimageview).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		View ok = form.findViewById(R.id.messages_alert_menuConfirm_ok);
		// Each refused OK leaves the form showing. The subject is checked first, then the
		// execution time, then the reminder.
		ok.performClick();
		confirm("主题不能为空!");
		((EditText) form.findViewById(R.id.messagesalertgoactivity_item_info_title_tv)).setText("盘点");
		ok.performClick();
		confirm("执行时间不能为空!");
		form.findViewById(R.id.messagesalertgoactivity_item_info_time_tv).performClick();
		pick(2024, 5, 1, 9, 0);
		ok.performClick();
		confirm("提醒时间不能为空!");
		assertTrue(form.isShowing());
	}

	@Test
	public void withoutTheirPermissionsTheFiguresAndBulletinsAreClosed() {
		// Logs in by hand as user 0001 instead of through loginAsAdmin, so the session carries
		// that user's permissions.
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		typeLogin(login, "demo", "0001", "123456");
		// The intent that the login screen started is used to build the group activity.
		Intent next = nextStarted(login, 20);
		MainGroupAct group = Robolectric.buildActivity(MainGroupAct.class, next).setup().get();
		Host.waitFor("the main menu", () -> Host.text(group, R.id.titlebar_text).length() > 0, 20);
		MainAct screen = (MainAct) openTile(group, "当日提醒");
		WebView web = (WebView) screen.findViewById(R.id.wv);
		// Without the figures permission, the page holds only the 无查看权限 text.
		assertEquals("无查看权限", shown(web));
		// The bulletins item's image button is disabled, while the notes item's stays enabled.
		assertFalse(screen.findViewById(R.id.menuConfirm_ad).findViewById(R.id.menuitem_imagebtn).isEnabled());
		assertTrue(screen.findViewById(R.id.menuConfirm_go).findViewById(R.id.menuitem_imagebtn).isEnabled());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The text of the page the WebView was given, without its tags. */
	private static String shown(WebView web) {
		// A null load means nothing has been shown yet. The regex drops each tag but keeps the
		// text between tags, so <p>a</p>b becomes ab.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
				: shadowOf(web).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", "");
	}

	/** A finger touching the view and lifting. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share one time and the point 1,1 inside the view, so they form a tap with no
		// movement.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps a menu item of the screen and returns the screen the group shows then. */
	private static Activity tapMenu(final MainGroupAct group, final Activity from, int id) {
		Host.tapMenu(from, id);
		// The group swaps its current activity, and the wait ends once it is no longer the screen
		// tapped from.
		Host.waitFor("the next screen", () -> group.getLocalActivityManager().getCurrentActivity() != from, 10);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Sets the date and time of the date-time dialog just opened and confirms it. */
	private static void pick(int year, int month, int day, int hour, int minute) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datetime_datePicker)).updateDate(year, month, day);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.datetime_timePicker);
		// setHour takes 0 to 23, so 15 is three in the afternoon.
		time.setHour(hour);
		time.setMinute(minute);
		press(dialog);
	}

	/** Taps the dialog's positive button; the dialog hands the tap on through the main looper. */
	private static void press(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the message box and taps its button. */
	private static void confirm(final String message) {
		// The box is pressed only once its message matches, so an older box on top is not pressed
		// by mistake.
		Host.waitFor(message, () -> message.equals(Host.message(ShadowAlertDialog.getLatestAlertDialog())), 10);
		press(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** No progress dialog is showing. */
	private static boolean idle() {
		// isShowing is checked because the shown list keeps dialogs that have since been
		// dismissed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** The content of the showing dialog that holds the view with that id. */
	private static View dialogWith(final int id) {
		// A one-element array lets the lambda hand back what it found. The decor view is returned
		// so that callers can search the dialog's whole tree.
		final View[] found = new View[1];
		Host.waitFor("the dialog", () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog.findViewById(id) != null) {
					found[0] = dialog.getWindow().getDecorView();
					return true;
				}
			}
			return false;
		}, 10);
		return found[0];
	}

	/** The status, subject and time of each note the list shows. */
	private static List<List<String>> notes(ListView list) {
		return rows(list, R.id.handover_list_item_01, R.id.handover_list_item_02, R.id.handover_list_item_03);
	}

	/** The texts of the given views of each row the list shows (its footer left out). */
	private static List<List<String>> rows(ListView list, int... ids) {
		ListAdapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		// Each row is built from the adapter rather than taken from the ListView's children, so
		// rows off screen count too. The footer adds to the adapter's count and is subtracted
		// here.
		for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			List<String> texts = new ArrayList<String>();
			for (int id : ids) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
			rows.add(texts);
		}
		return rows;
	}

	/**
	 * A depth-first search for the first view of the given type, the root included. It returns
	 * null when the tree has none.
	 */
	private static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
