/*
 * Plays the app's first start on a set device model. Before and after each test it resets the
 * static machine, hardware and database singletons, then sets Build's model and runs SplashScreen
 * so that the app picks its machine. After login it opens member 100002, picks item 7 and prints
 * from PrintViewAct. Only the printer bytes added since the print are decoded as GB2312 and
 * checked for the card's lines. The last assertion checks the machine number the start chose.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cloudpos.jniinterface.PrinterInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import android_serialport_api.RFID_Util;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.HardwareFactory.HardwareFactory;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 重打印: the member's card receipt printed again (on a WizarPos machine). */
public class ReprintCardTest extends AppTest {

	/** Each test is the app's first start on its machine (the app keeps the machine in static fields). */
	@Before
	@After
	public void freshProcess() {
		// Reset both before and after, so this test starts unset and leaves nothing for the next
		// class. The splash screen must set the machine number again.
		Mglobal.whichMachine = 0;
		ReflectionHelpers.setStaticField(HardwareFactory.class, "hardwareFactory", null);
		HardwareManager.hardwareFactory = null;
		// A system property is JVM-wide, so a leftover value would reach every later test in the
		// run.
		System.clearProperty(RFID_Util.DEVICE_PROPERTY);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
	}

	@Test
	public void theMembersCardReceiptIsPrintedAgain() throws Exception {
		// The model is set before SplashScreen runs, because the machine is chosen at start-up;
		// whichMachine ends at 3 for this model.
		ShadowBuild.setModel("WIZARHAND_Q1");
		Robolectric.buildActivity(SplashScreen.class).setup();
		final MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100002");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// Any change of the current activity away from the reader counts here, not a check for
		// MainAct.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		Host.waitFor("the member's details", () -> "100002".equals(cardId.getText().toString()), 20);
		// The printer's output accumulates, so its length now marks where this receipt's bytes
		// begin.
		int before = PrinterInterface.getPrintedData().length;

		OperationsTest.operation(info, 7);
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		Activity print = group.getLocalActivityManager().getCurrentActivity();
		Host.tapMenu(print, R.id.menuPrint);
		// It waits for one known line to be printed, then decodes once and checks the other lines
		// in that text.
		Host.waitFor("the receipt on the printer", () -> gb2312(PrinterInterface.getPrintedData(), before).contains("登记时间：2024/03/12 15:30:00"), 20);
		String printed = gb2312(PrinterInterface.getPrintedData(), before);
		assertTrue(printed, printed.contains("会员卡号：100002"));
		assertTrue(printed, printed.contains("会员姓名：钱二"));
		assertTrue(printed, printed.contains("会员级别：普通会员"));
		assertTrue(printed, printed.contains("联系电话：010-62000001"));
		assertEquals(3, Mglobal.whichMachine);
	}

	/**
	 * Decodes from the given offset to the end. An encoding failure becomes an AssertionError, so
	 * the helper needs no throws clause.
	 */
	private static String gb2312(byte[] data, int from) {
		try {
			return new String(data, from, data.length - from, "GB2312");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
