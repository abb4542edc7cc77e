package draderel.AndroidClient.CommonModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.R;
import draderel.AndroidClient.host.AppTest;
import draderel.AndroidClient.host.Host;

/**
 * The check-out as the consuming modules open it (the extras MemberConsume's CheckBill hands it,
 * for the seed member 赵一 with 500.00 stored value): cash and stored value together, the change it
 * shows, stored value filled with what the other payments leave, a payment short of the total or
 * mixing in more than it needs refused, a coupon's share not counted twice, a paid one handed
 * back to the screen that asked.
 */
public class CheckOutTest extends AppTest {

	@Test
	public void cashAndStoredValuePayTheSaleAShortOrOverMixedPaymentIsRefused() {
		MainGroupAct group = loginAsAdmin();
		Activity asking = group.getLocalActivityManager().getCurrentActivity();
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putString("memberGuid", "9c2d4e00-0000-4000-8000-000000000001");
		data.putDouble("EnablePoint", 1200);
		data.putDouble("EnableValue", 500);
		data.putDouble("OldTotalMoney", 100);
		data.putDouble("TotalMoney", 100);
		data.putDouble("TotalPaid", 100);
		data.putString("Param", Mglobal.getParaMeter().toString());
		data.putBoolean("IsView", true);
		data.putBoolean("IsEnabledMeno", true);
		intent.putExtras(data);
		intent.putExtra("SourceActivity", asking.getClass().getName());
		intent.putExtra("RequestCode", 2);
		intent.putExtra("showThirdPay", true);
		group.startSubActivity(CheckOutAct.class, intent, true);
		Activity checkout = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(CheckOutAct.class, checkout.getClass());
		Host.waitFor("the third-party channel", () -> "支付宝".equals(
				((CheckBox) checkout.findViewById(R.id.checkout_thirdpay_chx)).getText().toString()), 20);

		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_isValuePaid_layout).getVisibility());
		EditText cash = (EditText) checkout.findViewById(R.id.checkout_cash_edt);
		EditText value = (EditText) checkout.findViewById(R.id.checkout_value_edt);
		// Stored value is filled with what cash and the third-party payment leave of the total.
		cash.setText("30");
		CheckBox third = (CheckBox) checkout.findViewById(R.id.checkout_thirdpay_chx);
		third.setChecked(true);
		assertEquals("70.00", Host.text(checkout, R.id.checkout_thirdpay_edt));
		((CheckBox) checkout.findViewById(R.id.checkout_paidByValue_chx)).setChecked(true);
		assertEquals("0.00", value.getText().toString());
		third.setChecked(false);
		value.setText("60");
		cash.setText("30");
		Host.tapMenu(checkout, R.id.menuConfirm);
		Host.waitForMessage("支付金额不足!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSame(checkout, group.getLocalActivityManager().getCurrentActivity());

		cash.setText("50");
		assertEquals("10.00", Host.text(checkout, R.id.checkout_meno_return_tv));
		Host.tapMenu(checkout, R.id.menuConfirm);
		assertEquals("无需支付多余的金额！", ShadowToast.getTextOfLatestToast());
		assertSame(checkout, group.getLocalActivityManager().getCurrentActivity());

		// An 80% discount coupon, as the coupon screen hands it back, takes 20.00 off the amount to
		// pay; that 20.00 is not counted a second time among the payments.
		Intent coupon = new Intent();
		coupon.putExtra("RequestCode", 2);
		coupon.putExtra("ResultCode", Activity.RESULT_OK);
		coupon.putExtra("sumDiscount", 0.8);
		HashMap<String, Object> picked = new HashMap<String, Object>();
		picked.put("Id", "1");
		picked.put("CutCount", "1");
		picked.put("CouponType", "3");
		picked.put("CouponValue", "0.8");
		coupon.putExtra("data", new ArrayList<Map<String, Object>>(Collections.singletonList(picked)));
		group.startSubActivity(CheckOutAct.class, coupon, false);
		assertEquals("80.00", Host.text(checkout, R.id.checkout_totalPaid_edt));
		value.setText("0");
		cash.setText("60");
		Host.tapMenu(checkout, R.id.menuConfirm);
		Host.waitForMessage("支付金额不足!", 5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertSame(checkout, group.getLocalActivityManager().getCurrentActivity());

		cash.setText("80");
		Host.tapMenu(checkout, R.id.menuConfirm);
		Host.waitFor("the screen that asked", () -> group.getLocalActivityManager().getCurrentActivity() == asking, 20);
	}
}
