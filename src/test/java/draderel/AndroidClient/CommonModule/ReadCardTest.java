/*
 * These tests drive the card-reading screen inside the logged-in MainGroupAct: open the 积分扣除 tile,
 * then type, scan or refuse a card, and watch which activity the group's local activity manager
 * shows next. The card lookup finishes asynchronously, so each test polls the group's current
 * activity through memberScreen instead of reading it right after the click. Tests that need a
 * different member or business setting change rows in backend.state() while holding its monitor,
 * and put the old values back in a finally block so later tests see the seed data again.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * Reading a member's card on the card-reading screen that a module's tile opens (积分扣除 here):
 * typed, scanned, or refused. The card readers of each machine type are in
 * HardwareFactory.CardReaderTest.
 */
public class ReadCardTest extends AppTest {

	/**
	 * Guid that the module screen must receive as memberGuid after card 100001 is read.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";
	/**
	 * Guid expected as memberGuid for card 100003, which is reached through the camera scanner.
	 */
	private static final String SUN = "9c2d4e00-0000-4000-8000-000000000003";

	@Before
	public void sounds() {
		// Runs before each test, so every test here starts with Host.playSounds applied.
		Host.playSounds();
	}

	@Test
	public void aTypedCardOpensTheModuleForItsMember() {
		MainGroupAct group = loginAsAdmin();
		// openTile returns the activity the group shows after the tap; the title "读卡" is read from
		// the group's own title bar, not from the reading screen.
		Activity read = openTile(group, "积分扣除");
		assertEquals(ReadCardAct.class, read.getClass());
		assertEquals("读卡", Host.text(group, R.id.titlebar_text));

		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		// Confirm starts the lookup; the member screen replaces the reading screen only after the
		// reply, which is why memberScreen waits for the change.
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();

		Activity member = memberScreen(group, read);
		assertEquals(draderel.AndroidClient.PointDeduct.MainAct.class, member.getClass());
		// The module learns its member only through this extra; with 100001 it must be ZHAO's
		// guid.
		assertEquals(ZHAO, member.getIntent().getStringExtra("memberGuid"));
	}

	@Test
	public void anEmptyFieldIsRefusedALockedCardGetsTheServersMessageAndAnUnknownOneIsOfferedRegistration() {
		// The card 100002 member is marked locked for this test only, and the finally block below
		// unlocks the member again even if an assertion fails.
		synchronized (backend.state()) {
			backend.state().row("Member", "CardId", "100002").put("IsLocked", "True");
		}
		try {
			MainGroupAct group = loginAsAdmin();
			Activity read = openTile(group, "积分扣除");
			EditText card = (EditText) read.findViewById(R.id.common_ReadCard_Card_edt);

			// An empty field gets its message with a limit of 5, while the checks that need a
			// backend reply below allow 20.
			read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
			Host.waitForMessage("卡号不能为空!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			card.setText("100002");
			read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
			// Each message is dismissed with its positive button before the next card is typed, so
			// the next waitForMessage cannot match an older dialog.
			Host.waitForMessage("该卡已锁定！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			card.setText("900001");
			read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
			AlertDialog offer = Host.waitForMessage("卡号不存在,是否登记为会员？", 20);
			// While the registration offer is open the reading screen stays current; only the
			// positive answer moves the group on.
			assertTrue(group.getLocalActivityManager().getCurrentActivity() == read);
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			Activity register = memberScreen(group, read);
			assertEquals(draderel.AndroidClient.MemberRegister.MainAct.class, register.getClass());
			// The registration screen gets the unknown card number in readCarID, and isReadCard is
			// set so the card is carried over.
			assertEquals("900001", register.getIntent().getStringExtra("readCarID"));
			assertTrue(register.getIntent().getBooleanExtra("isReadCard", false));
		} finally {
			synchronized (backend.state()) {
				backend.state().row("Member", "CardId", "100002").put("IsLocked", "False");
			}
		}
	}

	@Test
	public void aBusinessThatAllowsNoTypingHidesTheFieldBehindTheReader() {
		Map<String, String> parameter;
		synchronized (backend.state()) {
			// The Parameter row of business account demo holds the reading settings; the reference
			// is kept so the finally block can restore the same map.
			parameter = backend.state().row("Parameter", "BusinessAccount", "demo");
			parameter.put("IsManualInputCardId", "False");
			parameter.put("IsSafetyCardId", "True");
		}
		try {
			MainGroupAct group = loginAsAdmin();
			Activity read = openTile(group, "积分扣除");
			final EditText card = (EditText) read.findViewById(R.id.common_ReadCard_Card_edt);
			// The hint is filled only once the settings have been loaded, so asserting straight
			// after openTile could see an empty hint.
			Host.waitFor("the reading settings", () -> card.getHint() != null && card.getHint().length() > 0, 20);
			// With typing off and safety on, the field shows the combined hint, is disabled, and
			// masks its text with a password transformation.
			assertEquals("[请刷卡输入卡号][安全认证]", card.getHint().toString());
			assertFalse(card.isEnabled());
			assertTrue(card.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
		} finally {
			synchronized (backend.state()) {
				parameter.put("IsManualInputCardId", "True");
				parameter.put("IsSafetyCardId", "False");
			}
		}
	}

	@Test
	public void aScannedCodeOpensTheModuleForItsMember() throws Exception {
		MainGroupAct group = loginAsAdmin();
		Activity read = openTile(group, "积分扣除");
		// The camera button leaves the reading screen for the scanner; Host.scan returns that
		// scanner activity with the code 100003 as its result.
		read.findViewById(R.id.common_ReadCard_Camera_btn).performClick();

		Activity scanner = Host.scan(group, "100003");
		assertEquals(BarcodeScannerActivity.class, scanner.getClass());
		// The scanner finishes with RESULT_OK and the code in its cardId extra, which the reading
		// screen then looks up like a typed card.
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("100003", shadowOf(scanner).getResultIntent().getStringExtra("cardId"));

		Activity member = memberScreen(group, read);
		assertEquals(draderel.AndroidClient.PointDeduct.MainAct.class, member.getClass());
		assertEquals(SUN, member.getIntent().getStringExtra("memberGuid"));
	}

	/** The screen the group shows once the card-reading screen has gone. */
	private static Activity memberScreen(final MainGroupAct group, final Activity read) {
		// The wait ends on any activity other than the reading screen, so callers must check the
		// returned class themselves.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() != read, 20);
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
