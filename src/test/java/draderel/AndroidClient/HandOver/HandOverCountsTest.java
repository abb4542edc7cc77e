package draderel.AndroidClient.HandOver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import draderel.AndroidClient.AndroidClient.HandOverAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The hand-over's receipt counts the returns (退货单据数量) and the card changes (换卡数量) the user
 * made in the shift.
 */
public class HandOverCountsTest extends AppTest {

	@Test
	public void theShiftsReturnsAndCardChangesAreCounted() throws Exception {
		MainGroupAct group = loginAsAdmin();
		synchronized (backend.state()) {
			HandOverTest.bill("20991231000000097", "8", "-34.20");
		}
		// 孙三 (card 100003, no password) is given card 200003
		assertEquals("true", NetworkService.getRemoteClient().Call("BusinessCenter/ExchangeCardIdModify",
				new Object[] { "9c2d4e00-0000-4000-8000-000000000003", "200003", "" })[0].toString());

		shadowOf((ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.content_listview)).performItemClick(1);
		Host.waitFor("the hand-over screen", () -> group.getLocalActivityManager().getCurrentActivity() instanceof HandOverAct, 10);
		Host.waitFor("the shift's figures", () -> "1".equals(HandOverPrintUtil.totalReturnCardAmount), 20);
		assertEquals("1", HandOverPrintUtil.totalReturnGoodsBillAmount);
	}
}
