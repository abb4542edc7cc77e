package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.LoginAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The user hands the shift over from the side menu: the screen shows the shift's figures the
 * backend worked out from the user's bills, the user splits the money, confirms, and is sent back
 * to the login screen.
 */
public class HandOverTest extends AppTest {

	@Test
	public void handingOverTheShiftRecordsTheMoneyHandedUpAndDownAndReturnsToLogin() {
		MainGroupAct group = loginAsAdmin();
		// a top-up of 100 the cashier took in this run (admin's seeded bills took in 808 in cash)
		Map<String, String> topUp = new LinkedHashMap<String, String>();
		topUp.put("BillNumber", "20991231000000099");
		topUp.put("BusinessAccount", "demo");
		topUp.put("ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001");
		topUp.put("BillType", "2");
		topUp.put("MemberGuid", "9c2d4e00-0000-4000-8000-000000000001");
		topUp.put("TotalMoney", "100.00");
		topUp.put("TotalPaid", "100.00");
		topUp.put("Point", "0");
		topUp.put("UserAccount", "admin");
		topUp.put("OperateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		topUp.put("UndoTime", "");
		backend.state().table("Bill").add(topUp);

		Activity main = group.getLocalActivityManager().getCurrentActivity();
		ListView side = (ListView) main.findViewById(R.id.content_listview);
		shadowOf(side).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		final Activity handOver = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the shift's figures", () -> "908.00".equals(Host.text(handOver, R.id.handOver_totalAmount_txt)), 20);
		assertEquals("908.00", Host.text(handOver, R.id.handOver_totalCashIn_txt));
		assertEquals("600.00", Host.text(handOver, R.id.handOver_totalValueIn_txt));
		assertEquals("admin", Host.text(handOver, R.id.handOver_userAccount_txt));
		assertEquals("0.00", Host.text(handOver, R.id.handOver_handAmount_txt));

		handOver.findViewById(R.id.androidClient_handOver_other_btn).performClick();
		final WebView table = (WebView) handOver.findViewById(R.id.handOver_table_webView);
		Host.waitFor("the table by payment way", () -> shadowOf(table).getLastLoadDataWithBaseURL() != null, 20);
		String html = shadowOf(table).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<td style=\"text-align:center;\">会员充值</td><td style=\"text-align:center;\">600.00</td>"));

		handOver.findViewById(R.id.androidClient_handOver_temp_btn).performClick();
		EditText up = (EditText) handOver.findViewById(R.id.handOver_handUp_edt);
		EditText down = (EditText) handOver.findViewById(R.id.handOver_handDown_edt);
		up.setText("1000");
		assertEquals("908.0", up.getText().toString());
		up.setText("800");
		down.setText("50");
		assertEquals("158.00", Host.text(handOver, R.id.handOver_handAmount_txt));

		Host.tapMenu(handOver, R.id.menuConfirm);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = Host.waitForMessage("交班成功", 20);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextStarted(handOver, 10);
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		List<Map<String, String>> notes = backend.state().rows("ShiftNote", "UserAccount", "admin");
		assertEquals(1, notes.size());
		assertEquals("800.00", notes.get(0).get("MoneyUp"));
		assertEquals("50.00", notes.get(0).get("MoneyDown"));
		assertEquals("158.00", notes.get(0).get("HandAmount"));
		assertEquals("908.00", notes.get(0).get("TotalIn"));
	}
}
