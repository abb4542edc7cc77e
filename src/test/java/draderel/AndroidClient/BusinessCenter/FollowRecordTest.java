package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/** The member centre's 跟进记录: follow-up records are added to the member, listed and deleted. */
public class FollowRecordTest extends AppTest {

	@Test
	public void aFollowUpRecordIsAddedListedAndDeletedAndAnEmptyOneIsRefused() {
		final MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100002");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		Host.waitFor("the member's details", () -> "100002".equals(cardId.getText().toString()), 20);

		info.findViewById(R.id.btn1_1).performClick();
		final ListView records = ReflectionHelpers.getField(info, "followRecordLv");
		info.findViewById(R.id.businsess_center_follow_record_add_btn).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.ok_btn).performClick();
		Host.waitForMessage("内容不能为", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) add.findViewById(R.id.buiness_centen_folllowrecord_add_content_layout_content_ed)).setText("电话回访，满意");
		add.findViewById(R.id.ok_btn).performClick();
		Host.waitFor("the new record", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).size() == 1, 20);
		assertEquals(Arrays.asList("电话回访，满意"), Host.texts(records, R.id.business_centen_follow_record_item_content_tv));
		assertEquals(Arrays.asList("admin"), Host.texts(records, R.id.business_centen_follow_record_item_user_tv));
		synchronized (backend.state()) {
			assertEquals(1, backend.state().rows("TraceNote", "MemberGuid", "9c2d4e00-0000-4000-8000-000000000002").size());
		}

		records.getOnItemLongClickListener().onItemLongClick(records, records.getChildAt(0), 0, 0);
		Host.waitForMessage("是否删除？", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the record gone", () -> Host.texts(records, R.id.business_centen_follow_record_item_content_tv).isEmpty(), 20);
		synchronized (backend.state()) {
			assertTrue(backend.state().rows("TraceNote", "MemberGuid", "9c2d4e00-0000-4000-8000-000000000002").isEmpty());
		}
	}
}
