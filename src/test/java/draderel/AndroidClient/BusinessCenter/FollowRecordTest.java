/*
 * Reads card 100002 on 会员信息, opens the follow-up tab, and drives its add dialog, its search dialog
 * and the list's long-press delete, checking both the list rows and the TraceNote table. An empty
 * record is refused first. Two records are then added, a search for 回访 narrows the list to one,
 * and deleting that one leaves only the other record in the backend.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 跟进记录: follow-up records are added to the member, listed, searched and deleted. */
public class FollowRecordTest extends AppTest {

	@Test
	public void followUpRecordsAreAddedFoundAndDeletedAndAnEmptyOneIsRefused() {
		final MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100002");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// MainAct here is the member screen of this package, not the app's main menu.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		// The tabs are used only once the card id shows 100002.
		Host.waitFor("the member's details", () -> "100002".equals(cardId.getText().toString()), 20);

		info.findViewById(R.id.btn1_1).performClick();
		// The list is read by reflection from followRecordLv. The rows below are counted in this
		// same ListView.
		final ListView records = ReflectionHelpers.getField(info, "followRecordLv");
		info.findViewById(R.id.businsess_center_follow_record_add_btn).performClick();
		// This add dialog is kept after the refusal, so the content typed next goes into the same
		// dialog.
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.ok_btn).performClick();
		Host.waitForMessage("内容不能为", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) add.findViewById(R.id.buiness_centen_folllowrecord_add_content_layout_content_ed)).setText("电话回访，满意");
		add.findViewById(R.id.ok_btn).performClick();
		Host.waitFor("the new record", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).size() == 1, 20);
		assertEquals(Arrays.asList("电话回访，满意"), Host.texts(records, R.id.business_centen_follow_record_item_content_tv));
		assertEquals(Arrays.asList("admin"), Host.texts(records, R.id.business_centen_follow_record_item_user_tv));
		synchronized (backend.state()) {
			// The record is stored against the member's guid, so finding one row shows that the
			// add reached the backend.
			assertEquals(1, backend.state().rows("TraceNote", "MemberGuid", "9c2d4e00-0000-4000-8000-000000000002").size());
		}

		info.findViewById(R.id.businsess_center_follow_record_add_btn).performClick();
		add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.buiness_centen_folllowrecord_add_content_layout_content_ed)).setText("到店咨询");
		add.findViewById(R.id.ok_btn).performClick();
		Host.waitFor("two records", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).size() == 2, 20);
		info.findViewById(R.id.businsess_center_follow_record_search_btn).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.buiness_centen_folllowrecord_search_layout_content_ed)).setText("回访");
		search.findViewById(R.id.ok_btn).performClick();
		// Only the first record's content contains 回访, so the search leaves one row.
		Host.waitFor("the found record", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).size() == 1, 20);
		assertEquals(Arrays.asList("电话回访，满意"), Host.texts(records, R.id.business_centen_follow_record_item_content_tv));

		// The long press is simulated by calling the listener directly with the first child at
		// position 0, which is the record the search found.
		records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(0), 0, 0);
		Host.waitForMessage("是否删除？", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the record gone", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).isEmpty(), 20);
		synchronized (backend.state()) {
			// The search only hid 到店咨询 from the list. The delete removed just the long-pressed
			// record, so 到店咨询 is the one row left.
			List<Map<String, String>> left = backend.state().rows("TraceNote", "MemberGuid", "9c2d4e00-0000-4000-8000-000000000002");
			assertEquals(1, left.size());
			assertEquals("到店咨询", left.get(0).get("Content"));
		}
	}
}
