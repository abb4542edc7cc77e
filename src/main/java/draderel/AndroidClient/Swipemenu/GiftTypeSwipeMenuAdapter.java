package draderel.AndroidClient.Swipemenu;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows come from the shared GiftTypeUtil list (名称 Name, 备注 Meno); each row is a
 * SwipeMenuLayout wrapping the row and its menu. GiftTypeSwipeMenuListView.setAdapter
 * subclasses it to supply the menu and the menu click handling.
 */
public class GiftTypeSwipeMenuAdapter extends TypeSwipeMenuAdapter {

	public GiftTypeSwipeMenuAdapter(Context context) {
		super(context);
	}

	@Override
	protected List<Map<String, String>> getTypeList() {
		return GiftTypeUtil.allList;
	}
}
