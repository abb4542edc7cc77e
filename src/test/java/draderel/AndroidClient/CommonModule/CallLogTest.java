/*
 * Simulates incoming calls through Robolectric's TelephonyManager shadow and checks what the app
 * records. The first test opens the call log from the card-reading screen of a consuming tile and
 * makes sure interception is on. It then rings a member's number and an unknown one, waits for
 * both to be listed with their looked-up names, and taps the unknown one to reach member
 * registration with the number. The second test switches interception on through the ReadICCard
 * preferences before login and checks that a stranger's call alone opens registration and writes a
 * CallsLog row.
 */
package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * Incoming calls on the phone: with the interception on, a ringing call is ended and its number
 * looked up among the members; the call log lists it, and the main menu opens the caller's screen.
 */
public class CallLogTest extends AppTest {

	@Test
	public void theCallLogTurnsTheInterceptionOnListsTheCallsAndRegistersAStranger() {
		MainGroupAct group = loginAsAdmin();
		// The call-log button is reached from the card-reading screen this tile opens.
		Activity read = openTile(group, "积分扣除");
		read.findViewById(R.id.common_CallsLog_btn).performClick();
		Activity log = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(CallLogAct.class, log.getClass());
		assertEquals("来电拦截记录", Host.text(group, R.id.titlebar_text));
		CheckBox intercept = (CheckBox) log.findViewById(R.id.call_check_box);
		// The box is clicked only when it is unchecked, because a click on a checked box would
		// turn interception off.
		if (!intercept.isChecked()) {
			intercept.performClick();
		}
		// Turning the box on sets the static MainGroupAct.isPhone flag.
		assertTrue(MainGroupAct.isPhone);

		ring(group, "13600000002");
		ring(group, "13900000009");
		final ListView calls = (ListView) log.findViewById(R.id.callslog_lv);
		final Map<String, String> names = new HashMap<String, String>();
		// The map is rebuilt on every poll because the list can grow while lookups finish; it ends
		// up holding the last name seen for each number.
		Host.waitFor("the calls", () -> {
			names.clear();
			for (int i = 0; i < calls.getCount(); i++) {
				Map<?, ?> call = (Map<?, ?>) calls.getItemAtPosition(i);
				names.put((String) call.get("Phone"), (String) call.get("Name"));
			}
			return names.containsKey("13600000002") && names.containsKey("13900000009");
		}, 20);
		// 钱二 is the member with that mobile; an unknown number gets the name 非会员.
		assertEquals("钱二", names.get("13600000002"));
		assertEquals("非会员", names.get("13900000009"));
		// The count label reports the whole list, not just the two calls rung here.
		assertEquals("总记录：" + calls.getCount(), Host.text(log, R.id.call_num_tv));

		// The stranger's row is found by scanning, since its position in the list is not relied
		// on.
		int stranger = 0;
		while (!"13900000009".equals(((Map<?, ?>) calls.getItemAtPosition(stranger)).get("Phone"))) {
			stranger++;
		}
		// The click passes a null view; the position and id are what the list's listener uses.
		calls.performItemClick(null, stranger, stranger);
		Activity register = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(draderel.AndroidClient.MemberRegister.MainAct.class, register.getClass());
		assertEquals("13900000009", register.getIntent().getStringExtra("Phone"));
	}

	@Test
	public void aStrangersCallOnTheMainMenuOpensTheRegistrationWithTheNumber() {
		// Interception is switched on through the IsPhone value in the ReadICCard preferences
		// before login, instead of through the call-log checkbox.
		RuntimeEnvironment.getApplication().getSharedPreferences("ReadICCard", Context.MODE_PRIVATE).edit()
				.putString("IsPhone", "true").commit();
		MainGroupAct group = loginAsAdmin();
		ring(group, "13900000008");
		Host.waitFor("the registration", () -> group.getLocalActivityManager().getCurrentActivity()
				instanceof draderel.AndroidClient.MemberRegister.MainAct, 20);
		Activity register = group.getLocalActivityManager().getCurrentActivity();
		assertEquals("13900000008", register.getIntent().getStringExtra("Phone"));
		// The local CallsLog table holds the name looked up for each caller's number.
		Cursor row = DatabaseHelper.getInstanece(group).query("select Name from CallsLog where Phone = ?",
				new String[] { "13900000008" });
		assertEquals("非会员", row.getString(0));
		row.close();
	}

	/** A call from that number rings on the phone, then the line is idle again. */
	private static void ring(MainGroupAct group, String number) {
		TelephonyManager phone = (TelephonyManager) group.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Returning to idle after ringing lets the next ring arrive as a new state change.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
	}
}
