package draderel.AndroidClient.BillManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** 单据管理: a top-up bill undone with the store's authorisation code; a wrong code is refused. */
public class UndoTest extends AppTest {

	private static void repealWithCode(Activity main, String code) {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Host.tapMenu(main, R.id.menuRepeal);
		final AlertDialog question = Host.waitForMessage("确定撤销？\n单据号:20240105102000001", 10);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The code dialog of this attempt: a new one, showing.
		Host.waitFor("the code dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != question
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.billmanagement_userToken_edt) != null, 10);
		AlertDialog token = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) token.findViewById(R.id.billmanagement_userToken_edt)).setText(code);
		token.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aBillIsUndoneWithTheAuthorisationCode() throws Exception {
		final MainGroupAct group = loginAsAdmin();
		final Activity main = openTile(group, "单据管理");
		Host.waitFor("whether undoing asks for a code", () -> (Boolean) ReflectionHelpers.getField(main, "isUserToken"), 10);
		ListView list = ReprintTest.openKind(main, R.id.bill_btn5, "lExt05", 1);
		list.performItemClick(null, 0, 0);

		repealWithCode(main, "123123");
		Host.waitFor("the refusal", () -> "授权码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("", backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoTime"));
		assertEquals("500.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));

		repealWithCode(main, "886688");
		AlertDialog done = Host.waitForMessage("撤销成功", 10);
		assertEquals("0.00", backend.state().row("Member", "CardId", "100001").get("EnableValue"));
		assertEquals("1200", backend.state().row("Member", "CardId", "100001").get("EnablePoint"));
		assertTrue(backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoTime").length() > 0);
		assertEquals("admin", backend.state().row("Bill", "BillNumber", "20240105102000001").get("UndoAccount"));
		Host.waitFor("the bill gone from the list", () -> ReprintTest.bills(list).getCount() == 0, 10);

		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		final WebView view = (WebView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.print_webview);
		Host.waitFor("the receipt", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("会员充值撤销小票"));
		assertTrue(html, html.contains("单号：20240105102000001"));
	}
}
