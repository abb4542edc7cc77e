package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The user hands the shift over from the side menu: the screen shows the shift's figures the
 * backend worked out from the user's bills by payment way, the user splits the money, confirms,
 * and is sent back to the login screen; a hand-up the backend refuses shows its message.
 */
public class HandOverTest extends AppTest {

	@Test
	public void handingOverTheShiftRecordsTheMoneyHandedUpAndDownAndReturnsToLogin() throws Exception {
		MainGroupAct group = loginAsAdmin();
		// the hand-over's receipt is off in the settings: success is a message, not the print view
		DatabaseHelper.getInstanece(group).delete("Parameters", "KeyName=?", new String[] { "HandOver" });
		// bills the cashier made in this run (admin's seeded bills took in 758 in cash): a top-up
		// of 100, and a consume of 312 paid 114 in cash and 198 by bank card
		Map<String, String> topUp = bill("20991231000000098", "2", "100.00");
		Map<String, String> consume = bill("20991231000000099", "6", "312.00");
		consume.put("PaidMoney", "114.00");
		consume.put("PaidCard", "198.00");
		// and a cashier sale of 50 paid from stored value, which is no cash
		DataRecord sale = new DataRecord();
		sale.AddColumns("MemberGuid", "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidThirdpay", "ThirdpayType");
		sale.AddRow("9c2d4e00-0000-4000-8000-000000000001", "50", "50", "0", "50", "0", "-1");
		assertEquals("True", NetworkService.getRemoteClient().Call("Cashier/Pay", new Object[] { sale.toString() })[0].toString());

		Activity main = group.getLocalActivityManager().getCurrentActivity();
		ListView side = (ListView) main.findViewById(R.id.content_listview);
		shadowOf(side).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		final Activity handOver = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the shift's figures", () -> "972.00".equals(Host.text(handOver, R.id.handOver_totalAmount_txt)), 20);
		assertEquals("972.00", Host.text(handOver, R.id.handOver_totalCashIn_txt));
		assertEquals("198.00", Host.text(handOver, R.id.handOver_totalCardIn_txt));
		assertEquals("600.00", Host.text(handOver, R.id.handOver_totalValueIn_txt));
		assertEquals("90.00", Host.text(handOver, R.id.handOver_totalValueOut_txt));
		assertEquals("admin", Host.text(handOver, R.id.handOver_userAccount_txt));
		assertEquals("0.00", Host.text(handOver, R.id.handOver_handAmount_txt));

		handOver.findViewById(R.id.androidClient_handOver_other_btn).performClick();
		final WebView table = (WebView) handOver.findViewById(R.id.handOver_table_webView);
		Host.waitFor("the table by payment way", () -> shadowOf(table).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(table).getLastLoadDataWithBaseURL().data.replace("<td style=\"text-align:center;\">", "<td>");
		assertTrue(html, html.contains("<td>会员充值</td><td>600.00</td>"));
		// cash 58 + 114, points 10 and stored value 40 (the seeded consume), bank card 198
		assertTrue(html, html.contains("<td>消费收银</td><td>172.00</td><td>10.00</td><td>40.00</td><td>198.00</td><td>-</td><td>-</td><td>-</td><td>420.00</td>"));

		handOver.findViewById(R.id.androidClient_handOver_temp_btn).performClick();
		EditText up = (EditText) handOver.findViewById(R.id.handOver_handUp_edt);
		EditText down = (EditText) handOver.findViewById(R.id.handOver_handDown_edt);
		up.setText("1000");
		assertEquals("972.0", up.getText().toString());

		// the top-up is undone while the screen is open: all its money is now more than the shift took in
		topUp.put("UndoTime", consume.get("OperateTime"));
		Host.tapMenu(handOver, R.id.menuConfirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the refusal", () -> "交给上级的金额不能大于合计金额".equals(ShadowToast.getTextOfLatestToast()), 20);
		Host.waitFor("the progress closed", () -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()), 10);
		assertEquals(0, backend.state().rows("ShiftNote", "UserAccount", "admin").size());

		up.setText("800");
		down.setText("50");
		assertEquals("222.00", Host.text(handOver, R.id.handOver_handAmount_txt));
		Host.tapMenu(handOver, R.id.menuConfirm);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = Host.waitForMessage("交班成功", 20);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextStarted(handOver, 10);
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		List<Map<String, String>> notes = backend.state().rows("ShiftNote", "UserAccount", "admin");
		assertEquals(1, notes.size());
		assertEquals("800.00", notes.get(0).get("MoneyUp"));
		assertEquals("50.00", notes.get(0).get("MoneyDown"));
		assertEquals("222.00", notes.get(0).get("HandAmount"));
		assertEquals("872.00", notes.get(0).get("TotalIn"));
		assertEquals("198.00", notes.get(0).get("TotalCardIn"));
	}

	/** Adds a bill of admin's, made now, to the backend's journal. */
	static Map<String, String> bill(String number, String type, String paid) {
		Map<String, String> bill = new LinkedHashMap<String, String>();
		bill.put("BillNumber", number);
		bill.put("BusinessAccount", "demo");
		bill.put("ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001");
		bill.put("BillType", type);
		bill.put("MemberGuid", "9c2d4e00-0000-4000-8000-000000000001");
		bill.put("TotalMoney", paid);
		bill.put("TotalPaid", paid);
		bill.put("Point", "0");
		bill.put("UserAccount", "admin");
		bill.put("OperateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		bill.put("UndoTime", "");
		backend.state().table("Bill").add(bill);
		return bill;
	}
}
