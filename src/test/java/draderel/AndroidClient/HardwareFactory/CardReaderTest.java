package draderel.AndroidClient.HardwareFactory;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import android_serialport_api.RFID_Util;
import android_serialport_api.SerialPort;

import com.cloudpos.jniinterface.MSRInterface;
import com.cloudpos.jniinterface.RFCardInterface;
import com.newland.nemag.NEMagReader;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * A member's card swiped or tapped on the reader of each machine type: the app starts on the
 * machine (the launcher tells the machine from Build.MODEL and the serial port), a module's tile
 * opens the card-reading screen, the reader's stand-in hands over the card, and the module opens
 * for its member.
 */
public class CardReaderTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	private static final String QIAN = "9c2d4e00-0000-4000-8000-000000000002";

	/**
	 * Each test is the app's first start on its machine: a process starts with no machine type
	 * found, no hardware factory made and no database opened, which the app keeps in static fields
	 * (on a POS machine the main menu stores its print settings in that database).
	 */
	@Before
	@After
	public void freshProcess() {
		Mglobal.whichMachine = 0;
		HardwareFactory.hardwareFactory = null;
		HardwareManager.hardwareFactory = null;
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
		System.clearProperty(RFID_Util.DEVICE_PROPERTY);
		NEMagReader.setDevicePlugged(false);
		RFCardInterface.setCardNumber(null);
		if (FuyouPosUtils.picc != null) {
			FuyouPosUtils.picc.setCardNumber(null);
		}
		Host.playSounds();
	}

	@Test
	public void aCardSwipedOnThePhonesAudioJackReaderOpensItsMember() {
		MainGroupAct group = start();
		assertEquals(0, Mglobal.whichMachine);
		NEMagReader.setDevicePlugged(true);
		Activity read = openTile(group, "积分扣除");
		Host.waitFor("the reader", () -> "请匀速刷卡".equals(Host.text(read, R.id.readcardstate_tv)), 5);
		assertEquals(View.VISIBLE, read.findViewById(R.id.common_CallsLog_btn).getVisibility());

		NEMagReader.swipe(";100002?");
		assertMember(group, read, QIAN);
	}

	@Test
	public void aCardSwipedOrTappedOnTheHaodexinSerialReadersOpensItsMember() throws Exception {
		File port = File.createTempFile("ttyS", null);
		port.deleteOnExit();
		System.setProperty(RFID_Util.DEVICE_PROPERTY, port.getPath());
		MainGroupAct group = start();
		assertEquals(1, Mglobal.whichMachine);

		Activity read = openTile(group, "积分扣除");
		assertEquals(View.GONE, read.findViewById(R.id.common_CallsLog_btn).getVisibility());
		SerialPort.swipe("%B100001^ZHAO YI^2912?;100001?");
		assertMember(group, read, ZHAO);

		group.backToPreviousAct();
		read = openTile(group, "积分扣除");
		SerialPort.tapCard("100002");
		assertMember(group, read, QIAN);
	}

	@Test
	public void aCardSwipedOrTappedOnTheFuyouP8000OpensItsMember() {
		ShadowBuild.setModel("P8000");
		MainGroupAct group = start();
		assertEquals(2, Mglobal.whichMachine);

		Activity read = openTile(group, "积分扣除");
		FuyouPosUtils.mag.swipe("100001");
		assertMember(group, read, ZHAO);

		group.backToPreviousAct();
		read = openTile(group, "积分扣除");
		FuyouPosUtils.picc.setCardNumber("100002");
		assertMember(group, read, QIAN);
	}

	@Test
	public void aCardSwipedOrTappedOnTheWizarPosOpensItsMember() {
		ShadowBuild.setModel("WIZARHAND_Q1");
		MainGroupAct group = start();
		assertEquals(3, Mglobal.whichMachine);

		Activity read = openTile(group, "积分扣除");
		MSRInterface.swipe("100001");
		assertMember(group, read, ZHAO);

		group.backToPreviousAct();
		read = openTile(group, "积分扣除");
		RFCardInterface.setCardNumber("100002");
		assertMember(group, read, QIAN);
	}

	/** Starts the app from its launcher (which finds the machine type) and logs in. */
	private static MainGroupAct start() {
		Robolectric.buildActivity(SplashScreen.class).setup();
		return loginAsAdmin();
	}

	private static void assertMember(final MainGroupAct group, final Activity read, String memberGuid) {
		assertEquals(ReadCardAct.class, read.getClass());
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		Activity member = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(draderel.AndroidClient.PointDeduct.MainAct.class, member.getClass());
		assertEquals(memberGuid, member.getIntent().getStringExtra("memberGuid"));
	}
}
