/*
 * Opens a member's details through OperationsTest.openMember, edits the name, mobile, the company
 * extension field and the area, then saves. A malformed mobile and then an empty company are each
 * refused with a toast before anything is stored. The area pickers are chained: a province fills
 * the city, and a city refills the county. After saving, the test backs out to the main menu and
 * opens the member again to check the values loaded from the backend.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The member centre's 会员资料 edited and saved: name, mobile, an extension field and the area
 * picked province, city and county; a malformed mobile or an empty required field is refused.
 */
public class EditMemberTest extends AppTest {

	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void theEditedDetailsAndAreaAreSavedAndAWrongMobileOrAnEmptyRequiredFieldIsRefused() {
		final MainGroupAct group = loginAsAdmin();
		final Activity info = OperationsTest.openMember(group, "100001");
		// The company field has no resource id; it is found by the view id 1000. It stays empty
		// until set below, which is why the second save is refused.
		final EditText company = (EditText) info.findViewById(1000);
		((EditText) info.findViewById(R.id.businessCenter_info_name_edt)).setText("赵一一");
		EditText mobile = (EditText) info.findViewById(R.id.businessCenter_info_mobile_edt);
		mobile.setText("12345");
		// Only the mobile is wrong at this point, so its toast is shown first.
		Host.tapMenu(info, R.id.menuSave);
		Host.waitFor("the mobile refused", () -> "手机号码格式不正确!".equals(ShadowToast.getTextOfLatestToast()), 20);
		mobile.setText("13900000001");
		Host.tapMenu(info, R.id.menuSave);
		Host.waitFor("the company asked for", () -> "工作单位不能为空".equals(ShadowToast.getTextOfLatestToast()), 20);
		// Neither refused save stored the new name.
		assertEquals("赵一", member().get("TrueName"));

		company.setText("星光公司");
		// Position 2 of the province list is 河北省. Picking it sets the city label to that
		// province's first city.
		pick(info, R.id.business_center_main_province_sp, 2);
		assertEquals("河北省", Host.text(info, R.id.business_center_main_province_sp));
		assertEquals("石家庄市", Host.text(info, R.id.business_center_main_city_sp));
		pick(info, R.id.business_center_main_city_sp, 1);
		assertEquals("路南区", Host.text(info, R.id.business_center_main_county_sp));
		pick(info, R.id.business_center_main_county_sp, 1);
		assertEquals("路北区", Host.text(info, R.id.business_center_main_county_sp));
		Host.tapMenu(info, R.id.menuSave);
		Host.waitForMessage("修改成功！", 20).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> saved = member();
		assertEquals("赵一一", saved.get("TrueName"));
		assertEquals("13900000001", saved.get("Mobile"));
		assertEquals("3", saved.get("ProvinceId"));
		assertEquals("4", saved.get("CityId"));
		assertEquals("8", saved.get("CountyId"));
		// The backend state is read while holding its monitor, the same way member() does.
		synchronized (backend.state()) {
			assertEquals("星光公司", backend.state().row("MemberExtensionValue", "MemberGuid", ZHAO, "Name", "Company").get("Value"));
		}

		// Opening the member again loads the details afresh, so the checks below see the stored
		// values and not the views edited earlier.
		final Activity again = OperationsTest.openMember(backToMenu(group), "100001");
		final TextView county = (TextView) again.findViewById(R.id.business_center_main_county_sp);
		Host.waitFor("the saved area", () -> "路北区".equals(county.getText().toString()), 20);
		assertEquals("赵一一", Host.text(again, R.id.businessCenter_info_name_edt));
		assertEquals("星光公司", ((EditText) again.findViewById(1000)).getText().toString());
	}

	/** Taps the area label and picks the entry at that position of the list that opens. */
	private static void pick(Activity info, int label, int position) {
		// Tapping the label opens the picker, which is then taken as the latest dialog shown.
		info.findViewById(label).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.member_areainfo_layout_listview);
		// The position is passed as the row id as well.
		list.performItemClick(null, position, position);
		// The caller's next pick or read happens only after the dialog has closed.
		Host.waitFor("the picker closed", () -> !picker.isShowing(), 10);
	}

	/** Taps the title bar's back button until the main menu shows. */
	private static MainGroupAct backToMenu(MainGroupAct group) {
		// Each time the condition is evaluated it taps back once unless the main menu is already
		// current, so several screens can be unwound in turn.
		Host.waitFor("the main menu", () -> {
			if (group.getLocalActivityManager().getCurrentActivity() instanceof draderel.AndroidClient.AndroidClient.MainAct) {
				return true;
			}
			group.findViewById(R.id.btnBack).performClick();
			return false;
		}, 20);
		return group;
	}

	/**
	 * Returns a HashMap copy made under the state's lock, so later backend writes do not change
	 * the values the caller compares.
	 */
	private Map<String, String> member() {
		synchronized (backend.state()) {
			return new java.util.HashMap<String, String>(backend.state().row("Member", "Guid", ZHAO));
		}
	}
}
