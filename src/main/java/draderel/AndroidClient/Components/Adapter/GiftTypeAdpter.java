/*
 * Binds a list of string maps to goods_type_item rows showing each map's Name and Meno, reusing
 * rows through a ListItemView holder kept in the row tag. As getView renders rows it stores each
 * index in the position field, and getGuid and getTypeName read the map at that index. The holder
 * also keeps the row's delete button. A nested gesture listener logs touch events, claims the down
 * and scroll events, and reports a fling only when horizontal travel exceeds 120 pixels in either
 * direction.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;

public class GiftTypeAdpter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer; // 视图容器

	private List<Map<String, String>> listItems; // 礼品类别项目列表
	/**
	 * Index most recently passed to getView, starting at 0; getGuid and getTypeName both read from
	 * it.
	 */
	private int position;// 选中的礼品的位置

	public GiftTypeAdpter(Context context,
			List<Map<String, String>> listItems2) {

		this.context = context;
		this.listContainer = LayoutInflater.from(this.context);
		this.listItems = listItems2;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取当前选中的guid
	 * 
	 */
	public String getGuid() {
		return listItems.get(position).get("Guid");
	}

	/**
	 * 获取当前项的名称
	 * 
	 */
	public String getTypeName() {
		// Returns the Name of the map at the index getView last rendered, or null if that key is
		// absent.
		return listItems.get(position).get("Name");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		if (convertView == null) {
			listItemView = new ListItemView();
			// 定制View层的结构
			convertView = listContainer.inflate(R.layout.goods_type_item, null);
			// 注册View
			listItemView.goodsTypeName = (TextView) convertView
					.findViewById(R.id.goodsTypeName_txt);
			listItemView.goodsTypeMeno = (TextView) convertView
					.findViewById(R.id.goodsTypeMeno_txt);
			listItemView.delBtn = (Button) convertView
					.findViewById(R.id.goodType_del_btn);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 当前选中列的位置
		this.position = position;
		listItemView.goodsTypeName.setText(listItems.get(position).get("Name"));
		// Appending an empty string turns a missing Meno into the text "null" rather than passing
		// null to setText.
		listItemView.goodsTypeMeno.setText(listItems.get(position).get("Meno")
				+ "");
		return convertView;
	}

	public final class ListItemView { // 项的控件类

		public TextView goodsTypeName, goodsTypeMeno; // 名称、备注

		public Button delBtn; // 删除按钮
	}

	/**
	 * 手势监听器
	 * 
	 * 
	 */
	class MyGestureDetector implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
			SplashScreen.myLog("onDown---> " + arg0.getX());
			// Returning true claims the down event, which a view's touch handling needs in order
			// to keep receiving the rest of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			SplashScreen.myLog("1111111111111111---> " + (arg0.getX() - arg1.getX()));
			// Uses start X minus end X: a difference of 150 or -150 counts as a fling and returns
			// true, while 80 returns false; vertical travel and both velocity arguments are
			// ignored.
			if (arg0.getX() - arg1.getX() > 120 || arg0.getX() - arg1.getX() < -120) {
				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
			SplashScreen.myLog("onLongPress---> " + arg0.getX());
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			SplashScreen.myLog("1111111111111111---> ");
			// Every scroll is reported as consumed, whatever its distance.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
			SplashScreen.myLog("onShowPress---> " + arg0.getX());

		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			SplashScreen.myLog("onSingleTapUp---> ");
			return false;
		}

	}
}
