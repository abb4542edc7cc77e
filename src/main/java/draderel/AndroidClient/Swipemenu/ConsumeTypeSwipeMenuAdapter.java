package draderel.AndroidClient.Swipemenu;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Rows come from the shared ConsumeTypeUtil list (类别名称 Name, 类别描述 Meno); each row is a
 * SwipeMenuLayout wrapping the row and its menu. ConsumeTypeSwipeMenuListView.setAdapter
 * subclasses it to supply the menu and the menu click handling.
 */
public class ConsumeTypeSwipeMenuAdapter extends TypeSwipeMenuAdapter {

	public ConsumeTypeSwipeMenuAdapter(Context context) {
		super(context);
	}

	@Override
	protected List<Map<String, String>> getTypeList() {
		return ConsumeTypeUtil.allList;
	}
}
