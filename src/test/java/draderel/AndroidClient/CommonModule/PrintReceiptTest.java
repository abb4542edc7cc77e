package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;

import android_serialport_api.RFID_Util;

import com.cloudpos.jniinterface.PrinterInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AddValue.AddValuePrintUtil;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.HardwareFactory.FuyouPosUtils;
import draderel.AndroidClient.HardwareFactory.HardwareFactory;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * After a business step a module opens the print view with the receipt's extras: the view shows
 * the receipt, and its print button sends the lines to the printer of the machine the app runs on.
 */
public class PrintReceiptTest extends AppTest {

	private static final String BILL = "20240105102000001";

	/** Each test is the app's first start on its machine (the app keeps the machine in static fields). */
	@Before
	@After
	public void freshProcess() {
		Mglobal.whichMachine = 0;
		ReflectionHelpers.setStaticField(HardwareFactory.class, "hardwareFactory", null);
		HardwareManager.hardwareFactory = null;
		System.clearProperty(RFID_Util.DEVICE_PROPERTY);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
	}

	@Test
	public void aReceiptTheBackendLaysOutIsShownAndPrintedOnTheHaodexinSerialPrinter() throws Exception {
		File port = haodexinPort();
		MainGroupAct group = start();
		assertEquals(1, Mglobal.whichMachine);

		Activity print = openBillReceipt(group);
		String preview = waitForPreview(print);
		assertTrue(preview, preview.contains("会员充值小票"));
		assertTrue(preview, preview.contains("单号：" + BILL));
		assertTrue(preview, preview.contains("会员：赵一(100001)"));

		Host.tapMenu(print, R.id.menuPrint);
		String printed = waitForPrinted(port, "谢谢惠顾，欢迎再次光临！", 1);
		assertTrue(printed, printed.contains("实付金额：500.00\n"));
		assertTrue(printed, printed.startsWith("\u001b@"));
	}

	@Test
	public void aReceiptTheModuleLaysOutIsShownAndPrintedOnTheWizarPosPrinter() throws Exception {
		ShadowBuild.setModel("WIZARHAND_Q1");
		MainGroupAct group = start();
		assertEquals(3, Mglobal.whichMachine);
		int before = PrinterInterface.getPrintedData().length;

		// what the add-value screen keeps for its receipt after the member's top-up
		AddValuePrintUtil.businessName = "演示商家";
		AddValuePrintUtil.storeName = "总店";
		AddValuePrintUtil.telephone = "010-62000001";
		AddValuePrintUtil.opertion = "admin";
		AddValuePrintUtil.billNumber = "20240106090000008";
		AddValuePrintUtil.memberCardNumber = "100001";
		AddValuePrintUtil.memberName = "赵一";
		AddValuePrintUtil.actuallyPaid = "100";
		AddValuePrintUtil.giftValue = "20";
		AddValuePrintUtil.availableValue = "620";
		AddValuePrintUtil.addValueTime = "2024-01-06 09:00:00";
		AddValuePrintUtil.meno = "";
		AddValuePrintUtil.billFooter = "谢谢惠顾";
		Intent intent = new Intent();
		intent.putExtra("Index", "0");
		intent.putExtra("Action", "AddValue/AddValuePrintAndroidPos");
		intent.putExtra("Title", "会员充值");
		intent.putExtra("AutoPrint", false);
		intent.putExtra("Params", new String[] { "20240106090000008" });
		intent.putExtra("PrintUtilClassName", AddValuePrintUtil.class.getName());
		Activity print = open(group, intent);

		String preview = waitForPreview(print);
		assertTrue(preview, preview.contains("充值金额：120.00"));

		Host.tapMenu(print, R.id.menuPrint);
		Host.waitFor("the receipt on the printer", () -> gb2312(PrinterInterface.getPrintedData(), before).contains("打印时间：2024-01-06 09:00:00"), 10);
		String printed = gb2312(PrinterInterface.getPrintedData(), before);
		assertTrue(printed, printed.contains("会员姓名：赵一"));
		assertTrue(printed, printed.contains("可用储值：620.00"));
	}

	@Test
	public void printCountAndSpacingComeFromThePrintSettingsOnTheFuyouP8000Printer() throws Exception {
		ShadowBuild.setModel("P8000");
		MainGroupAct group = start();
		assertEquals(2, Mglobal.whichMachine);
		final int before = FuyouPosUtils.printer.getPrintedLines().size();
		Activity print = openBillReceipt(group);
		waitForPreview(print);

		group.findViewById(R.id.rimageview).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((NumericBox) settings.findViewById(R.id.printChoose_count_sp)).setText("2");
		((NumericBox) settings.findViewById(R.id.printChoose_space_sp)).setText("0");
		settings.findViewById(R.id.printChoose_ok).performClick();
		assertFalse(settings.isShowing());
		assertEquals(2, print.getSharedPreferences("print_setting", 0).getInt("print_count", 1));

		Host.tapMenu(print, R.id.menuPrint);
		Host.waitFor("2 receipts on the printer", () -> count(fuyouPrinted(before), "单号：" + BILL + "\n") == 2
				&& count(fuyouPrinted(before), "谢谢惠顾，欢迎再次光临！\n") == 2, 20);
	}

	private static String fuyouPrinted(int from) {
		java.util.List<String> lines = FuyouPosUtils.printer.getPrintedLines();
		StringBuilder text = new StringBuilder();
		for (String line : lines.subList(from, lines.size())) {
			if (!line.trim().isEmpty()) {
				text.append(line);
			}
		}
		return text.toString();
	}

	@Test
	public void printingOnAPhoneWithNoPrinterChosenAsksToSetOneUp() {
		MainGroupAct group = start();
		assertEquals(0, Mglobal.whichMachine);
		Activity print = openBillReceipt(group);
		waitForPreview(print);

		Host.tapMenu(print, R.id.menuPrint);
		Host.waitForMessage("是否跳转到配置蓝牙设备窗口", 10);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() == print);
		assertTrue(print.findViewById(R.id.menuPrint).isEnabled());
	}

	@Test
	public void aReceiptPrintsOnThePhonesBluetoothPrinter() throws Exception {
		MainGroupAct group = start();
		assertEquals(0, Mglobal.whichMachine);
		// the paired printer chosen in the settings, Bluetooth on
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ContentValues printer = new ContentValues();
		printer.put("Address", "00:11:22:AA:BB:CC");
		DatabaseHelper.getInstanece(group).insert("BTAddress", printer);

		Activity print = openBillReceipt(group);
		waitForPreview(print);
		Host.tapMenu(print, R.id.menuPrint);

		// the printer's end of the connection, read as the printer reads it
		final BluetoothService service = BluetoothService.getInstance();
		Host.waitFor("the connection to the printer", () -> ReflectionHelpers.getField(service, "mConnectedThread") != null, 10);
		Object connected = ReflectionHelpers.getField(service, "mConnectedThread");
		final InputStream sink = shadowOf((BluetoothSocket) ReflectionHelpers.getField(connected, "socket")).getOutputStreamSink();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				for (int n; (n = sink.read(buffer)) != -1;) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
				}
			} catch (Exception e) {
				// the connection closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		Host.waitFor("the receipt on the printer", () -> {
			synchronized (received) {
				return gb2312(received.toByteArray(), 0).endsWith("谢谢惠顾，欢迎再次光临！\n\u001bd\u0004");
			}
		}, 20);
		String printed;
		synchronized (received) {
			printed = gb2312(received.toByteArray(), 0);
		}
		assertTrue(printed, printed.startsWith("\u001b@"));
		assertTrue(printed, printed.contains("单号：" + BILL + "\n"));
	}

	/** The Haodexin machine's serial port, a device file that keeps what the printer is sent. */
	private static File haodexinPort() throws Exception {
		File port = File.createTempFile("ttyS", null);
		port.deleteOnExit();
		System.setProperty(RFID_Util.DEVICE_PROPERTY, port.getPath());
		return port;
	}

	/** Starts the app from its launcher (which finds the machine type) and logs in. */
	private static MainGroupAct start() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		return loginAsAdmin();
	}

	/** The print view as the bill list's print button opens it for the bill. */
	private static Activity openBillReceipt(MainGroupAct group) {
		Intent intent = new Intent();
		intent.putExtra("Index", "0");
		intent.putExtra("Action", "BillManagement/GetPrintAndroidPos");
		intent.putExtra("Name", "单据管理-会员充值");
		intent.putExtra("Params", new String[] { "2", BILL, "1" });
		intent.putExtra("PrintUtilClassName", "NETWORK");
		intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
		return open(group, intent);
	}

	private static Activity open(MainGroupAct group, Intent intent) {
		group.startSubActivity(PrintViewAct.class, intent, true);
		Host.waitFor("the print view", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits for the receipt in the preview and returns the HTML shown. */
	private static String waitForPreview(Activity print) {
		final WebView view = (WebView) print.findViewById(R.id.print_webview);
		Host.waitFor("the preview", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** Waits until the port was sent the given copies of a receipt ending with that line; returns what it was sent. */
	private static String waitForPrinted(final File port, final String lastLine, final int copies) throws Exception {
		Host.waitFor(copies + " receipt(s) on the printer", () -> count(read(port), lastLine + "\n\u001bd\u0004") == copies, 20);
		return read(port);
	}

	private static String read(File port) {
		try {
			return gb2312(Files.readAllBytes(port.toPath()), 0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String gb2312(byte[] data, int from) {
		try {
			return new String(data, from, data.length - from, "GB2312");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
