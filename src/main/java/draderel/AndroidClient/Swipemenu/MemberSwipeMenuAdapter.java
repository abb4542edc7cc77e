/*
 * Shows members from the shared static MemberUtil.allList, one map per row, each row an inflated
 * item layout paired with a swipe menu inside a MemberSwipeMenuLayout. getView builds a row once
 * and reuses it through a ViewHolder tag. It fills four text fields, restores the checkbox from
 * the map's IsChecked text and colours the text by IsLocked. Checkbox changes update the static
 * selection count, the static position map and IsChecked, and menu clicks go to the listener field
 * when it is set.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 用于显示会员信息的适配器
 */
public class MemberSwipeMenuAdapter extends BaseAdapter implements
		WrapperListAdapter, MemberSwipeMenuView.OnMemberSwipeItemClickListener {

	private Context context;
	private MemberSwipeMenuListView.OnMemberSwipeMenuItemClickListener onMemberSwipeMenuItemClickListener;
	private int selectPosition;
	/**
	 * Static and replaced by each new adapter; maps a row position to whether its checkbox is
	 * checked.
	 */
	public static ConcurrentHashMap<Integer, Boolean> map;// ConcurrentHashMap
															// 是一个线程安全的集合，集合中存放的是多个线程共享的资源
	public static int selectNum = 0;

	public MemberSwipeMenuAdapter(Context context) {
		this.context = context;
		// 创建一个线程安全的ConcurrentHashMap
		map = new ConcurrentHashMap<Integer, Boolean>(MemberUtil.allList.size());

	}

	//返回大小
	@Override
	public int getCount() {
		return MemberUtil.allList.size();
	}

	//返回item遍历值
	@Override
	public Object getItem(int position) {
		return MemberUtil.allList.get(position);
	}

	//返回item排序索引值
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * selectNum is static, so the count is shared by all adapter instances.
	 */
	public int getSelectNum() {
		return selectNum;
	}

	public void clearSelectNum() {
		selectNum = 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// Captured by the checkbox listener so its updates go to this row's entry.
			final int selectID = position;
			this.selectPosition = position;
			ViewHolder vh;
			//如果，当前的convertView为空，则进入如下的构造判断
			if (convertView == null) {
				vh = new ViewHolder();
				//转换为View视图
				View contentView = View.inflate(context,
						R.layout.memberlist_lv_adapter_item, null);
				//取子布局的控件对象
				vh.tv_01 = (TextView) contentView.findViewById(R.id.memberlist_lv_ad_tv_01);
				vh.tv_02 = (TextView) contentView.findViewById(R.id.memberlist_lv_ad_tv_02);
				vh.tv_03 = (TextView) contentView.findViewById(R.id.memberlist_lv_ad_tv_03);
				vh.tv_04 = (TextView) contentView.findViewById(R.id.memberlist_lv_ad_tv_04);
				vh.check = (CheckBox) contentView.findViewById(R.id.memberlist_lv_ad_ischeck_bx);
				//创建侧滑菜单
				SwipeMenu menu = new SwipeMenu(this.context);
				// Each new row gets its own menu. The parent is then cast to
				// MemberSwipeMenuListView, so in any other list the cast throws, the exception is
				// printed and getView returns null.
				createMenu(menu);
				//创建菜单视图
				MemberSwipeMenuView menuView = new MemberSwipeMenuView(menu,
						(MemberSwipeMenuListView) parent);
				menuView
						.setOnMemberSwipeItemClickListenerr(MemberSwipeMenuAdapter.this);
				//这里开始取ListView的插值器，定义其为打开or关闭菜单的过渡动画（若是手动调用上述动作则不必）
				MemberSwipeMenuListView listView = (MemberSwipeMenuListView) parent;
				//关于插值器，延时器，时间编辑器，简而言之，他们是Android中用于定义动画效果的
				Interpolator closeInterpolator = listView.getCloseInterpolator();

				Interpolator openInterpolator = listView.getOpenInterpolator();

				//这里导入的是ListView的子类别的布局
				vh.layout = new MemberSwipeMenuLayout(contentView, menuView,
						closeInterpolator, openInterpolator);

				//同样是记录布局在ListView中的位置
				vh.layout.setPosition(position);
				// The position is set only when a row is first built; a recycled row keeps the one
				// it was built with.
				convertView = vh.layout;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The listener is attached before setChecked below, so restoring the saved state also
			// runs it, for this row, whenever the recycled checkbox was in the other state.
			vh.check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// 记录每一条数据是否被选中，并更新选中数量
							if (isChecked) {
								selectNum++;
								map.put(selectID, true);
							} else {
								// The count never drops below zero.
								if (selectNum > 0) {
									selectNum--;
								}
								map.put(selectID, false);
							}
							MemberUtil.allList.get(selectID).put("IsChecked",
									String.valueOf(isChecked));
						}
					});
			vh.tv_01.setText(MemberUtil.allList.get(position).get("CardId"));
			vh.tv_02.setText(MemberUtil.allList.get(position).get("TrueName"));
			vh.tv_03.setText(MemberUtil.allList.get(position).get(
					"MemberGroupName"));
			// AvailablePoint must parse as a double; a missing or non-numeric value throws, and
			// the row comes back null.
			vh.tv_04.setText(""
					+ UtilTool.chanageNumEndTwo(Double.parseDouble(MemberUtil.allList.get(position)
							.get("AvailablePoint"))));

			// The IsChecked text written by the listener is read back; a missing entry reads as
			// false.
			vh.check.setChecked(Boolean.valueOf(MemberUtil.allList.get(
					selectID)
					.get("IsChecked")));

			// Only "True" and "False" set a colour; any other value keeps the colour the recycled
			// views had, and a missing entry throws.
			if (MemberUtil.allList.get(selectID).get("IsLocked").equals("True")) {
				vh.tv_01.setTextColor(Color.RED);
				vh.tv_02.setTextColor(Color.RED);
				vh.tv_03.setTextColor(Color.RED);
				vh.tv_04.setTextColor(Color.RED);
			} else if (MemberUtil.allList.get(selectID).get("IsLocked")
					.equals("False")) {
				vh.tv_01.setTextColor(Color.BLACK);
				vh.tv_02.setTextColor(Color.BLACK);
				vh.tv_03.setTextColor(Color.BLACK);
				vh.tv_04.setTextColor(Color.BLACK);
			}

			return convertView;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}
	
	
	/**
	 * Stored as the row's tag so recycled rows skip the view lookups.
	 */
	private class ViewHolder{
		TextView tv_01;
		TextView tv_02;
		TextView tv_03;
		TextView tv_04;
		public  CheckBox check;
		MemberSwipeMenuLayout layout;
	}
	
	//创建个菜单的方法
	public void createMenu(SwipeMenu menu){
		// Every menu gets one item with a red background and width 300.
		SplashScreen.myLog("会员Adapter中createMenu------>");
		// create "open" item
		SwipeMenuItem openItem = new SwipeMenuItem(context);
		// set item title
		openItem.setTitle("item2");
		// set item background
		openItem.setBackground(new ColorDrawable(Color.RED));
		// set item width
		openItem.setWidth(300);
		// add to menu
		menu.addMenuItem(openItem);
	}
	
	//实现WrapperListAdapter中的一个方法
	@Override
	public ListAdapter getWrappedAdapter() {
		// No inner adapter is reported.
		return null;
	}
	
	//实现MemberSwipeMenuView中的接口方法
	@Override
	public void onMemberSwipeItemClick(MemberSwipeMenuView view, SwipeMenu menu,
			int index) {
		if (onMemberSwipeMenuItemClickListener != null) {
			onMemberSwipeMenuItemClickListener.onMemberSwipeMenuItemClick(
					view.getPosition(), menu, index);
		}
	}
	
	public List<Map<String, String>> getList() {
		// Returns the shared static list itself, not a copy.
		return MemberUtil.allList;
	}
	
}
