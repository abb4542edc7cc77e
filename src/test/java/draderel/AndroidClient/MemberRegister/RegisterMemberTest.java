/*
 * Fills the member registration form the way a user would, then checks the screen and the backend.
 * The first test sets the LocalPrint preference and registers a member. It waits for the print
 * screen the group switches to, reads the HTML loaded there, checks the Member and
 * MemberExtensionValue rows, and finally reads the card back through the remote client. The second
 * test taps Go on forms that each break one rule and expects the matching toast, while the Member
 * table keeps its size. openForm waits for the levels and for the extension views with ids 1000 to
 * 1002 before anything is typed.
 */
package draderel.AndroidClient.MemberRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * 会员登记: the form registers a member with the backend and prints the receipt; a form the
 * checks refuse registers nobody.
 */
public class RegisterMemberTest extends AppTest {

	@Test
	public void aMemberRegisteredFromTheTileIsStoredFoundByItsCardAndGetsAReceipt() throws Exception {
		// receipts laid out by the module (the settings' 本地打印)
		RuntimeEnvironment.getApplication().getSharedPreferences("LocalPrint", 0).edit()
				.putString("IsLocalPrint", "true").commit();
		MainGroupAct group = loginAsAdmin();
		Activity form = openForm(group);

		type(form, R.id.etCardId, "200001");
		type(form, R.id.etName, "孙三");
		type(form, R.id.etTelephone, "13600000009");
		// Level position 1 of the two. The stored MemberGroupGuid and the receipt's level line
		// both check this pick.
		select(form, R.id.spLever, 1);
		// Picking a province refills the city spinner, so the test waits for the new first city
		// before picking one. The county spinner works the same way after the city pick.
		select(form, R.id.member_register_main_province_sp, 2);
		Host.waitFor("the cities of 河北省", () -> "石家庄市".equals(selected(form, R.id.member_register_main_city_sp)), 5);
		select(form, R.id.member_register_main_city_sp, 1);
		Host.waitFor("the counties of 唐山市", () -> "路南区".equals(selected(form, R.id.member_register_main_county_sp)), 5);
		select(form, R.id.member_register_main_county_sp, 1);
		// The extension views are reached by their plain ids. Their stored values are checked by
		// name further down.
		type(form, 1000, "某公司");
		select(form, 1001, 1);
		select(form, 1002, 0);
		Host.tapMenu(form, R.id.menuGo);

		// After Go, the group's current activity becomes the print screen, and the receipt is read
		// from the data last loaded into its WebView.
		Host.waitFor("the receipt", () -> group.getLocalActivityManager().getCurrentActivity() instanceof PrintViewAct, 10);
		Activity print = group.getLocalActivityManager().getCurrentActivity();
		final WebView view = (WebView) print.findViewById(R.id.print_webview);
		Host.waitFor("the preview", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 20);
		String receipt = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(receipt, receipt.contains("会员卡号：200001"));
		assertTrue(receipt, receipt.contains("会员姓名：孙三"));
		assertTrue(receipt, receipt.contains("会员级别：金卡会员"));
		// The receipt shows 100 available points for the new member, although none were typed.
		assertTrue(receipt, receipt.contains("可用积分：100"));

		Map<String, String> member = backend.state().row("Member", "BusinessAccount", "demo", "CardId", "200001");
		assertNotNull(member);
		assertEquals("孙三", member.get("TrueName"));
		assertEquals("13600000009", member.get("Mobile"));
		assertEquals("3a1f0c00-0000-4000-8000-000000000002", member.get("MemberGroupGuid"));
		// The three region ids are joined with slashes, so one assert checks them all.
		assertEquals("3/4/8", member.get("ProvinceId") + "/" + member.get("CityId") + "/" + member.get("CountyId"));
		String guid = member.get("Guid");
		assertEquals("某公司", backend.state().row("MemberExtensionValue", "MemberGuid", guid, "Name", "Company").get("Value"));
		assertEquals("运动", backend.state().row("MemberExtensionValue", "MemberGuid", guid, "Name", "Hobby").get("Value"));
		assertEquals("1", backend.state().row("MemberExtensionValue", "MemberGuid", guid, "Name", "IsMarried").get("Value"));

		// reading the card afterwards
		Object[] read = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberGuid_New", new Object[] { "200001" });
		assertEquals("true", read[0].toString());
		assertEquals(guid, DataRecord.Parse(read[1].toString()).getRow(0).get("MemberGuid"));
	}

	@Test
	public void badPhoneIdCardOrMailAndEmptyRequiredFieldsAreRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity form = openForm(group);
		int members = backend.state().table("Member").size();

		// Each refused() call resets the toast record, taps Go and waits for one message. The form
		// is corrected one field at a time, so each later rule gets its turn.
		refused(form, "会员卡号不能为空");
		type(form, R.id.etCardId, "200002");
		// A 7-digit mobile fails the format check; the 11-digit one passes.
		type(form, R.id.etTelephone, "1360000");
		refused(form, "手机号码格式不正确!");
		type(form, R.id.etTelephone, "13600000010");
		// A 14-digit id card number is refused; the 18-digit one is accepted.
		type(form, R.id.etIdCard, "11010519491231");
		refused(form, "身份证号格式不正确!");
		type(form, R.id.etIdCard, "110105194912310021");
		type(form, R.id.etMail, "sun@mail");
		refused(form, "电子邮箱格式不正确!");
		type(form, R.id.etMail, "sun@mail.com");
		// With every format check passed, an empty required field is the next refusal.
		refused(form, "工作单位不能为空");
		// No refused tap wrote a member.
		assertEquals(members, backend.state().table("Member").size());
	}

	private static Activity openForm(MainGroupAct group) {
		Activity form = openTile(group, "会员登记");
		assertTrue(form instanceof MainAct);
		// The form is ready once the level spinner holds two entries and view 1002 exists, so the
		// extension views are built before a test types into them.
		Host.waitFor("the levels and extension fields", () -> ((Spinner) form.findViewById(R.id.spLever)).getCount() == 2
				&& form.findViewById(1002) != null, 10);
		return form;
	}

	private static void refused(Activity form, String message) {
		// The reset comes first, so a toast left by an earlier tap cannot satisfy the wait.
		ShadowToast.reset();
		Host.tapMenu(form, R.id.menuGo);
		Host.waitFor("the message " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()), 5);
	}

	private static void type(Activity form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static void select(Activity form, int id, int position) {
		((Spinner) form.findViewById(id)).setSelection(position);
		// The wait makes sure the spinner reports the new position before the caller goes on,
		// because later waits depend on that pick.
		Host.waitFor("the selection", () -> ((Spinner) form.findViewById(id)).getSelectedItemPosition() == position, 5);
	}

	private static String selected(Activity form, int id) {
		Object item = ((Spinner) form.findViewById(id)).getSelectedItem();
		// Returns null when the spinner has no selected item yet, so the waits can poll it before
		// the lists load.
		return item == null ? null : item.toString();
	}
}
