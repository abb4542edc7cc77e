/*
 * Seeds one record of each kind for the member with card 100001, opens that member, taps each
 * record tab and checks the list rows by view id. Each tab's ListView is read from the activity's
 * field by name. An added-count row and a consumption row are clicked to open their detail
 * activities inside the same MainGroupAct, and btnBack returns to MainAct between them. The second
 * test stores a photo stream and points a member's ImagePath at it, then checks the bitmap reaches
 * the member image view. Tabs whose rows aren't seeded here show records the backend already
 * holds.
 */
package draderel.AndroidClient.BusinessCenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The member centre's record tabs (手工积分, 兑换记录, 储值记录, 剩余计次, 充次记录) list the member's
 * records, and the consumption and added-count records open their detail screens.
 */
public class RecordsTest extends AppTest {

	/**
	 * The seeded records carry this MemberGuid and the tabs for card 100001 list them, so this is
	 * that member's Guid.
	 */
	private static final String ZHAO = "9c2d4e00-0000-4000-8000-000000000001";

	@Test
	public void theRecordTabsListTheMembersRecordsAndOpenTheirDetails() {
		synchronized (backend.state()) {
			// Point 88 is stored as text and shown formatted as 88.00.
			add("PointNote", "BusinessAccount", "demo", "MemberGuid", ZHAO, "Way", "赠送积分", "Type", "会员信息", "Point", "88",
					"OperateTime", "2024-02-01 09:00:00", "Meno", "生日");
			// The exchange tab lists this bill. Its gift name, count and points come from the
			// BillGoods row that shares its BillNumber.
			add("Bill", "BillNumber", "20240201100000008", "BusinessAccount", "demo", "ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001",
					"BillType", "7", "MemberGuid", ZHAO, "TotalMoney", "0", "TotalPaid", "0", "Point", "150", "UserAccount", "admin",
					"OperateTime", "2024-02-01 10:00:00", "UndoTime", "", "Meno", "", "GiftCount", "1");
			add("BillGoods", "BillNumber", "20240201100000008", "GiftGuid", "2b1a0900-0000-4000-8000-000000000001", "Name", "毛巾", "Number", "3",
					"Point", "150");
			// The added-count tab lists this bill, and its PaidMoney of 90 shows as 90.00 on the
			// row and in the detail.
			add("Bill", "BillNumber", "20240201110000009", "BusinessAccount", "demo", "ChainStoreGuid", "5d0c7a2e-1f3b-4c8e-9a61-000000000001",
					"BillType", "4", "MemberGuid", ZHAO, "TotalMoney", "100", "TotalPaid", "90", "Point", "0", "UserAccount", "admin",
					"OperateTime", "2024-02-01 11:00:00", "UndoTime", "");
			add("BillGoods", "BillNumber", "20240201110000009", "Name", "洗车", "Number", "10", "OldPrice", "100", "PaidMoney", "90");
			// An empty DurationTime is shown as 永久有效 in the remaining-count tab.
			add("MemberCount", "Guid", "c0000000-0000-4000-8000-000000000001", "MemberGuid", ZHAO, "GoodsItemName", "洗车", "Count", "10",
					"DurationTime", "");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity read = openTile(group, "会员信息");
		((EditText) read.findViewById(R.id.common_ReadCard_Card_edt)).setText("100001");
		read.findViewById(R.id.common_ReadCard_Confirm_btn).performClick();
		// This is the same two-step wait openMember uses: MainAct first, then the card text.
		Host.waitFor("the member's screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity info = group.getLocalActivityManager().getCurrentActivity();
		final TextView cardId = (TextView) info.findViewById(R.id.businessCenter_info_cardId_txt);
		Host.waitFor("the member's details", () -> "100001".equals(cardId.getText().toString()), 20);

		// tab returns only once the exact row count is shown, so each assertion reads a filled
		// list.
		ListView points = tab(info, R.id.btn3, "addPointLv", R.id.point_tv, 1);
		assertEquals(Arrays.asList("赠送积分"), Host.texts(points, R.id.type_tv));
		assertEquals(Arrays.asList("88.00"), Host.texts(points, R.id.point_tv));

		ListView exchanges = tab(info, R.id.btn4, "giftExchangeLv", R.id.billNumber_tv, 1);
		assertEquals(Arrays.asList("20240201100000008"), Host.texts(exchanges, R.id.billNumber_tv));
		assertEquals(Arrays.asList("毛巾"), Host.texts(exchanges, R.id.gift_tv));
		assertEquals(Arrays.asList("3"), Host.texts(exchanges, R.id.exchangeNumber_tv));
		assertEquals(Arrays.asList("150.00"), Host.texts(exchanges, R.id.point_tv));

		// Two rows appear although none were seeded above, so they come from data the backend
		// already holds for this member.
		ListView values = tab(info, R.id.btn5, "addValueLv", R.id.type_tv, 2);
		assertEquals(Arrays.asList("储值扣费", "会员充值"), Host.texts(values, R.id.type_tv));
		assertEquals(Arrays.asList("20.00", "500.00"), Host.texts(values, R.id.paidMoney_tv));

		ListView counts = tab(info, R.id.btn6, "countConsumeLv", R.id.goodsItemName_tv, 1);
		assertEquals(Arrays.asList("洗车"), Host.texts(counts, R.id.goodsItemName_tv));
		assertEquals(Arrays.asList("10"), Host.texts(counts, R.id.count_tv));
		assertEquals(Arrays.asList("永久有效"), Host.texts(counts, R.id.indate_tv));

		ListView added = tab(info, R.id.btn7, "addCountLv", R.id.billNumber_tv, 1);
		assertEquals(Arrays.asList("90.00"), Host.texts(added, R.id.realMoney_tv));
		// The first child row is clicked as position 0, which opens AddCountRecord.
		added.performItemClick(added.getChildAt(0), 0, 0);
		Host.waitFor("the added counts' detail", () -> group.getLocalActivityManager().getCurrentActivity() instanceof AddCountRecord, 20);
		final Activity addedDetail = group.getLocalActivityManager().getCurrentActivity();
		// The detail fills after its data arrives, so the test waits for one goods row before
		// reading the columns.
		Host.waitFor("the added goods", () -> Host.texts(addedDetail.getWindow().getDecorView(), R.id.goodsItemName_tv).size() == 1, 20);
		assertEquals("洗车", Host.texts(addedDetail.getWindow().getDecorView(), R.id.goodsItemName_tv).get(0));
		assertEquals("10", Host.texts(addedDetail.getWindow().getDecorView(), R.id.number_tv).get(0));
		assertEquals("90.00", Host.texts(addedDetail.getWindow().getDecorView(), R.id.realPrice_tv).get(0));

		// btnBack belongs to the group, not the detail, and the current activity is fetched again
		// rather than reusing info.
		group.findViewById(R.id.btnBack).performClick();
		Host.waitFor("the member's screen again", () -> group.getLocalActivityManager().getCurrentActivity() instanceof MainAct, 20);
		final Activity again = group.getLocalActivityManager().getCurrentActivity();
		// The consumption tab lists two bills from existing data, and the second one, at position
		// 1, is opened.
		ListView consumed = tab(again, R.id.btn2, "consumeLv", R.id.billNumber_tv, 2);
		consumed.performItemClick(consumed.getChildAt(1), 1, 1);
		Host.waitFor("the consumption's detail", () -> group.getLocalActivityManager().getCurrentActivity() instanceof ConsumeDetailAct, 20);
		final Activity detail = group.getLocalActivityManager().getCurrentActivity();
		Host.waitFor("the consumed goods", () -> Host.texts(detail.getWindow().getDecorView(), R.id.goosdItemName_tv).size() == 2, 20);
		assertEquals(Arrays.asList("洗剪吹", "洗发水"), Host.texts(detail.getWindow().getDecorView(), R.id.goosdItemName_tv));
		// These totals belong to that existing bill; nothing seeded here produces them.
		assertEquals("108.00", Host.text(detail, R.id.bill_goods_payInfo_TotalMoney_tv));
		assertEquals("120.00", Host.text(detail, R.id.bill_goods_payInfo_TotalPaid_tv));
		assertEquals("162.00", Host.text(detail, R.id.bill_goods_payInfo_getPoint_tv));
	}

	@Test
	public void theMembersPhotoIsFetchedAndShown() {
		synchronized (backend.state()) {
			// The Photo row is keyed by Path, and the member's ImagePath names the same path. The
			// stream is expected to decode to an image 2 pixels wide.
			add("Photo", "Path", "/Upload/demo/qian.jpg", "BusinessAccount", "demo", "Stream",
					"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
			backend.state().row("Member", "CardId", "100002").put("ImagePath", "/Upload/demo/qian.jpg");
		}
		final MainGroupAct group = loginAsAdmin();
		final Activity info = OperationsTest.openMember(group, "100002");
		final android.view.View photo = info.findViewById(R.id.businessCenter_info_memberImg_img);
		// The image arrives as the view's background, so the test polls until it is a
		// BitmapDrawable.
		Host.waitFor("the photo", () -> photo.getBackground() instanceof android.graphics.drawable.BitmapDrawable, 20);
		assertEquals(2, ((android.graphics.drawable.BitmapDrawable) photo.getBackground()).getBitmap().getWidth());
	}

	/** Taps the tab and waits until its list shows that many rows. */
	private static ListView tab(Activity info, int tab, String list, int rowId, int rows) {
		info.findViewById(tab).performClick();
		// ReflectionHelpers reads the activity's field by name, so renaming a list field fails
		// only at run time.
		final ListView shown = ReflectionHelpers.getField(info, list);
		// The count must be equal, not just at least, so an extra row also keeps waiting until
		// timeout.
		Host.waitFor("the tab's rows", () -> Host.texts(shown, rowId).size() == rows, 20);
		return shown;
	}

	private void add(String table, String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		// pairs alternate key then value. An odd count runs past the end on the last key, and
		// LinkedHashMap keeps the column order as given.
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		// No lock is taken here; both callers already hold the state's monitor.
		backend.state().table(table).add(row);
	}
}
