/*
 * Shows members with a checkbox on each row and tracks how many boxes the user has checked. Each
 * row's checked state lives in its map under "IsChecked" as "true" or "false", so a recycled view
 * takes its state from the data rather than from the view. The running count selectNum moves with
 * every check change; getSelectNum reads it and clearSelectNum resets it. addList, updataItem and
 * getList all work on the same list the adapter shows.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

public class MemberListAdpater extends BaseAdapter {

	// 上下文
	private Context context;

	// 存放数据的集合
	private List<Map<String, String>> listItems;

	// 条目布局实例化工具
	private LayoutInflater listContainer;
	
	/**
	 * Counts check events since construction or the last clearSelectNum: plus one for each check,
	 * minus one for each uncheck, never below 0. It is not recomputed from the IsChecked values,
	 * so rows that arrive already marked "true" are not counted.
	 */
	private int selectNum=0;
	/**
	 * 条目布局集合：会员卡号，会员TrueName，会员所在会员组，会员卡可用积分，选中框
	 */
	public final class ListItemView {
		public TextView tv_01;
		public TextView tv_02;
		public TextView tv_03;
		public TextView tv_04;
		public CheckBox check;
	}

	public MemberListAdpater(Context context,List<Map<String, String>> listItems) {
		this.context = context;
		this.listItems = listItems;
		SplashScreen.myLog("传进来的listItems的长度"+listItems.size());
		listContainer = LayoutInflater.from(this.context);
	}

	/**
	 * 获得要展现在Lv中条目的数量
	 */
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	/**
	 * 获得条目的ID即条目的位置index
	 */
	@Override
	public long getItemId(final int position) {
		return position;
	}

	public int getSelectNum() {
		SplashScreen.myLog("adapter调用方法中的数量:"+selectNum);
		return selectNum;
	}
	/**
	 * Resets only the counter; the IsChecked values in the maps stay as they are.
	 */
	public void clearSelectNum(){
		this.selectNum=0;
	}

	/**
	 * 获得条目显示的内容，覆盖父类方法
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A final copy lets the anonymous listener below write to the map of the row this view is
		// bound to now.
		final int selectID = position;

		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.memberlist_lv_adapter_item, null);

			listItemView.tv_01 = (TextView) convertView
					.findViewById(R.id.memberlist_lv_ad_tv_01);
			listItemView.tv_02 = (TextView) convertView
					.findViewById(R.id.memberlist_lv_ad_tv_02);
			listItemView.tv_03 = (TextView) convertView
					.findViewById(R.id.memberlist_lv_ad_tv_03);
			listItemView.tv_04 = (TextView) convertView
					.findViewById(R.id.memberlist_lv_ad_tv_04);

			listItemView.check = (CheckBox) convertView
					.findViewById(R.id.memberlist_lv_ad_ischeck_bx);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// A missing or non-"true" value shows as unchecked. The old listener is detached first so
		// restoring the state does not count as a check event.
		listItemView.check.setOnCheckedChangeListener(null);
		listItemView.check.setChecked(Boolean.valueOf(listItems.get(selectID).get("IsChecked")));
		listItemView.check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							selectNum++;
						}else{
							// The floor at 0 keeps the counter from going negative, for example
							// when a row checked before the last clearSelectNum is unchecked.
							if(selectNum>0){
								selectNum--;
							}
						}
						// Stores "true" or "false" as a string. The bind above reads it back with
						// Boolean.valueOf.
						listItems.get(selectID).put("IsChecked",String.valueOf(isChecked));
					}
				});
		// 在listItem中设置界面元素属性
		listItemView.tv_01.setText(listItems.get(position).get("CardId"));
		listItemView.tv_02.setText(listItems.get(position).get("TrueName"));
		listItemView.tv_03.setText(listItems.get(position)
				.get("MemberGroupName"));
		// AvailablePoint must parse as a double, because Double.parseDouble throws on empty or
		// non-numeric text. Concatenating "" turns the helper's result into a string.
		listItemView.tv_04.setText(UtilTool
				.chanageNumEndTwo(Double.parseDouble(listItems.get(position).get("AvailablePoint")))+"");

		return convertView;
	}

	/**
	 * Appends each map to the adapter's list without notifying observers.
	 */
	public void addList(List<Map<String, String>> list) {
		for (int i = 0; i < list.size(); i++) {
			this.listItems.add(list.get(i));
		}
		SplashScreen.myLog("adapter中的listItems的长度"+listItems.size());
	}
	
	/**
	 * 替换指定位置的条目数据
	 * */
	public void updataItem(int index,Map<String,String> map){
		// Removing and then inserting at index replaces one entry. index must be within 0..size-1,
		// or remove throws IndexOutOfBoundsException.
		this.listItems.remove(index);
		this.listItems.add(index, map);
	}

	/**
	 * 获取该Adapter中的数据集合
	 */
	public List<Map<String, String>> getList() {
		return listItems;
	}
}
