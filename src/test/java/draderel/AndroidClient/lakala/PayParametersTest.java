/*
 * Reaches the payment-parameter screen through the calculator's management popup and checks the
 * guide's links. It then saves two wallet sections, checks the stored row, and reopens the screen
 * to see the values loaded back. Last, it changes the stored authorisation fields, and the open
 * screen reports success. The helpers open and save wait on the app's own threads through Host, so
 * each step finishes before the next begins.
 */
package draderel.AndroidClient.lakala;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;
import draderel.AndroidClient.lakala.payparameters.AlipayDirectory;
import draderel.AndroidClient.lakala.payparameters.PayParameterSetAct;

/**
 * The wallet parameters (支付参数设置) from the calculator's 管理 button: WeChat's and Baidu's are
 * saved and shown again when the screen is opened anew; Alipay's authorisation stays pending until
 * Alipay's side (the test) grants it, and then the screen shows the authorised PID.
 */
public class PayParametersTest extends AppTest {

	@Test
	public void parametersAreSavedAndReadBackAndTheAlipayAuthorisationWaitsForAlipay() {
		final MainGroupAct group = loginAsAdmin();
		openTile(group, "移动支付");
		// open() first waits for the calculator to be current, so it works both right after the
		// tile and after going back.
		Activity screen = open(group);
		// nothing set yet, the authorisation pending
		assertEquals(View.GONE, screen.findViewById(R.id.alipay_line_emSuc).getVisibility());
		// With no authorisation, the line about asking shows and the success line stays hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alipay_line_aboutAsk).getVisibility());

		// 如何签约？ opens the guide; its links to other sites open in the browser
		screen.findViewById(R.id.alipay_text_howask).performClick();
		// The guide replaces the parameter screen as the group's current child.
		Host.waitFor("the guide", () -> CalculatorTest.current(group) instanceof AlipayDirectory, 10);
		WebView guide = (WebView) CalculatorTest.current(group).findViewById(R.id.service_webview);
		String page = "https://www.vendor.example/Interface/Unionpay/alipay_apply.html";
		// The guide loads its fixed page as soon as it starts.
		assertEquals(page, shadowOf(guide).getLastLoadedUrl());
		// A link to another site must go to the browser and leave the loaded page as it was.
		Host.opensInBrowser(guide, group, "https://www.example.com/");
		// A link on the guide's own site loads inside the view instead, so the last loaded address
		// changes.
		shadowOf(guide).getWebViewClient().shouldOverrideUrlLoading(guide, "https://www.vendor.example/");
		assertEquals("https://www.vendor.example/", shadowOf(guide).getLastLoadedUrl());
		// Going back makes the parameter screen current again before its fields are filled.
		group.backToPreviousAct();
		Host.waitFor("the parameters again", () -> CalculatorTest.current(group) instanceof PayParameterSetAct, 10);

		((CheckBox) screen.findViewById(R.id.weachatpay_chx_merchant)).setChecked(true);
		((EditText) screen.findViewById(R.id.weachart_edit_gzh)).setText("wx0123456789");
		((EditText) screen.findViewById(R.id.weachart_edit_sfh)).setText("1230000109");
		((EditText) screen.findViewById(R.id.weachart_edit_zfmy)).setText("key-wechat");
		// Each section has its own save button, and save() dismisses the success message before
		// the next section is filled.
		save(screen, R.id.weachatpay_save);
		((EditText) screen.findViewById(R.id.baidupay_merchantnumber)).setText("9000100005");
		((EditText) screen.findViewById(R.id.baidupay_keypayment)).setText("key-baidu");
		save(screen, R.id.baidupay_save);
		synchronized (backend.state()) {
			// Both sections end up in the one row keyed by the business account; with the merchant
			// box ticked, interface type 0 is expected.
			Map<String, String> saved = backend.state().row("PaymentParameter", "BusinessAccount", "demo");
			assertEquals("wx0123456789", saved.get("WeixinAppId"));
			assertEquals("0", saved.get("WeixinPayInterfaceType"));
			assertEquals("9000100005", saved.get("BaiduSpNo"));
		}

		// opened anew, the screen shows what was saved
		group.backToPreviousAct();
		// open() waits for the Baidu section to show, so these fields are read only after the
		// saved values are loaded.
		screen = open(group);
		assertEquals("wx0123456789", Host.text(screen, R.id.weachart_edit_gzh));
		assertEquals("1230000109", Host.text(screen, R.id.weachart_edit_sfh));
		assertEquals("key-wechat", Host.text(screen, R.id.weachart_edit_zfmy));
		assertEquals("9000100005", Host.text(screen, R.id.baidupay_merchantnumber));
		assertEquals("key-baidu", Host.text(screen, R.id.baidupay_keypayment));
		// Saving wallet settings leaves the authorisation pending, so the success line stays
		// hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.alipay_line_emSuc).getVisibility());

		// Alipay grants the authorisation
		synchronized (backend.state()) {
			Map<String, String> row = backend.state().row("PaymentParameter", "BusinessAccount", "demo");
			// Status 1 with a PID and a token marks the authorisation as granted; the test taps
			// nothing after this.
			row.put("AlipayAuthStatus", "1");
			row.put("AlipayAuthPID", "2088000000000001");
			row.put("AlipayAuthToken", "token-0001");
		}
		// The open screen picks up the change on its own within 20 seconds; once its OK is tapped,
		// the state and the PID are expected on screen.
		Host.waitForMessage("授权成功", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("已授权", Host.text(screen, R.id.alipay_empower_statu));
		assertEquals("2088000000000001", Host.text(screen, R.id.alipay_text_alipid));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alipay_line_emSuc).getVisibility());
	}

	/** Taps the page's 保存 and confirms the answer. */
	private static void save(Activity screen, int button) {
		// Tapping save sends the section, and the answer arrives as an alert dialog.
		screen.findViewById(button).performClick();
		final AlertDialog saved = Host.waitForMessage("保存成功", 20);
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the dialog to close keeps the next tap from landing while it is still up.
		Host.waitFor("the message closed", () -> !saved.isShowing(), 10);
	}

	/** Taps 管理 and then 支付参数设置, and waits for the parameters to be shown. */
	private static Activity open(final MainGroupAct group) {
		// The management button is on the group's own view, and its popup is read from the group's
		// field by reflection.
		Host.waitFor("the calculator", () -> CalculatorTest.current(group) instanceof PaymentCalculatorActivity, 10);
		group.findViewById(R.id.rimageview).performClick();
		PopupWindow management = ReflectionHelpers.getField(group, "popupWindow");
		// This row of the management popup opens the parameter screen.
		management.getContentView().findViewById(R.id.payment_managment_setting_tr).performClick();
		Host.waitFor("the parameters", () -> CalculatorTest.current(group) instanceof PayParameterSetAct, 10);
		final Activity screen = CalculatorTest.current(group);
		// The Baidu section becoming visible marks the parameters as loaded; the null check covers
		// a layout not yet set.
		Host.waitFor("the parameters loaded", () -> screen.findViewById(R.id.baidu_lineparent) != null
				&& screen.findViewById(R.id.baidu_lineparent).getVisibility() == View.VISIBLE, 20);
		return screen;
	}
}
