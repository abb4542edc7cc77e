/*
 * Registers the member-consume entry as a module: it returns fixed menu data (key, text, catalog,
 * image, order index, business type) and offers two launch paths. The callback Run reads the
 * IsAllowNoMemberConsume flag from the first parameter row and either opens MainAct directly or
 * opens the card-reading page with MainAct as its target. The varargs Run opens MainAct for an
 * already known member guid.
 */
package draderel.AndroidClient.MemberConsume;

import android.app.Activity;
import android.content.Intent;

import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.R;

public class Module implements IModule {

	public String getKeyName() {
		return "MemberConsume";
	}

	public String getText() {
		return "消费收银";
	}

	public boolean IsShortCut() {
		return true;
	}

	public boolean IsPrint() {
		return true;
	}

	public void Run(Activity currentActivity, CallbackMethods callback) throws Exception {
		// Boolean.parseBoolean returns true only for "true" (any case). A missing or other value
		// therefore sends the user through card reading.
		Boolean IsAllowNoMemberConsume = Boolean.parseBoolean((String) Mglobal.getParaMeter().getRow(0).get("IsAllowNoMemberConsume"));
		if (IsAllowNoMemberConsume) { // 非会员消费
			Intent intent = new Intent();
			((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(MainAct.class, intent, true);
		} else {

			Intent intent = new Intent();
			// The card-reading page gets MainAct's full class name, so it knows which page to open
			// after a card is read.
			intent.putExtra("targetActivity", "draderel.AndroidClient.MemberConsume.MainAct");
			// 读卡页
			((NewBaseActivityGroup) currentActivity.getParent()).startSubActivity(ReadCardAct.class, intent, true);
		}
		// The callback fires right after the sub-activity starts, in either branch.
		callback.Callback();
	}

	public void Run(Activity currentActivity, Object... parameters) {
		// MainAct opens only when exactly one parameter is given; it is passed as memberGuid via
		// toString. Any other count does nothing.
		if (parameters.length == 1) {
			Intent intent = new Intent();
			intent.setClass(currentActivity, MainAct.class);
			intent.putExtra("memberGuid", parameters[0].toString());
			currentActivity.startActivity(intent);
		}
	}

	public void Term() {
	}

	public String getCatalog() {
		return "业务中心";
	}

	public int getImageId() {
		return R.drawable.memberconsume;
	}

	@Override
	public int getIndexId() {
		return 5;
	}

	public int getBusinessType() {
		return Mglobal.BUSINESS_TYPE_OPERATION;
	}
}
