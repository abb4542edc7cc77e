/*
 * Stores the HandOver key through receiptOn and then confirms a hand-over, expecting the print
 * view with the receipt instead of a plain success message. The test waits for the seeded shift
 * total, hands up 700, and checks the handed-up amount and the balance left on the receipt's HTML.
 */
package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * With the hand-over's receipt switched on in the settings (the Parameters table), confirming the
 * hand-over opens the print view with the hand-over's receipt.
 */
public class HandOverReceiptTest extends AppTest {

	@Test
	public void withTheHandOverReceiptSwitchedOnConfirmingShowsTheReceipt() {
		MainGroupAct group = loginAsAdmin();
		receiptOn(group, "HandOver");

		Activity main = group.getLocalActivityManager().getCurrentActivity();
		shadowOf((ListView) main.findViewById(R.id.content_listview)).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		final Activity handOver = group.getLocalActivityManager().getCurrentActivity();
		// 758.00 is the total of admin's seeded bills; the hand-up is typed only after it shows,
		// so the balance is worked out from the loaded total.
		Host.waitFor("the shift's figures", () -> "758.00".equals(Host.text(handOver, R.id.handOver_totalAmount_txt)), 20);
		((EditText) handOver.findViewById(R.id.handOver_handUp_edt)).setText("700");

		Host.tapMenu(handOver, R.id.menuConfirm);
		// Confirming asks first, and only the question's positive button sends the hand-over.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 20);
		final WebView preview = (WebView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.print_webview);
		Host.waitFor("the receipt", () -> shadowOf(preview).getLastLoadDataWithBaseURL() != null, 20);
		// The receipt is the HTML the print view last loaded into its WebView.
		String receipt = shadowOf(preview).getLastLoadDataWithBaseURL().data;
		assertTrue(receipt, receipt.contains("交班小票"));
		assertTrue(receipt, receipt.contains("交给上级：700.00"));
		// The balance is the total minus the amount handed up: 758.00 - 700.00 = 58.00.
		assertTrue(receipt, receipt.contains("本班结存：58.00"));
	}
}
