package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The hand-over's receipt counts the returns (退货单据数量) and the card changes (换卡数量) the user
 * made in the shift, and takes the stored value spent on counts added and the points top-ups and
 * counts added gave into 储值扣款额 and 累计产生积分.
 */
public class HandOverCountsTest extends AppTest {

	@Test
	public void theShiftsReturnsCardChangesAndCountsBillsAreCounted() throws Exception {
		MainGroupAct group = loginAsAdmin();
		synchronized (backend.state()) {
			HandOverTest.bill("20991231000000097", "8", "-34.20");
			// counts added for 371.00, 40.00 of it from stored value, giving 371 points; a top-up by rule giving 40
			Map<String, String> counts = HandOverTest.bill("20991231000000096", "4", "371.00");
			counts.put("PaidMoney", "331.00");
			counts.put("PaidValue", "40.00");
			counts.put("Point", "371");
			HandOverTest.bill("20991231000000095", "2", "100.00").put("Point", "40");
		}
		// 孙三 (card 100003, no password) is given card 200003
		assertEquals("true", NetworkService.getRemoteClient().Call("BusinessCenter/ExchangeCardIdModify",
				new Object[] { "9c2d4e00-0000-4000-8000-000000000003", "200003", "" })[0].toString());

		shadowOf((ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.content_listview)).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		Host.waitFor("the shift's figures", () -> "1".equals(HandOverPrintUtil.totalReturnCardAmount), 20);
		assertEquals("1", HandOverPrintUtil.totalReturnGoodsBillAmount);
		// the seeded consume's 40.00 and 162 points with the counts bill's and the top-up's
		assertEquals("80.00", HandOverPrintUtil.totalValueDeduct);
		assertEquals("573.00", HandOverPrintUtil.totalProducePoint);
	}
}
