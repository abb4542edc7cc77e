/*
 * Binds a list of string maps to gift_list_item rows, one row per map, showing its Barcode, Name,
 * Number and Point values in four text views. getView reuses inflated rows through a ListItemView
 * holder kept in each row's tag. It also writes each index it renders into a shared position
 * field, which getGuid and getTypeName later read against the same list.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 礼品列表适配器
 *
 */
public class GiftListAdpter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer; // 视图容器

	private List<Map<String, String>> listItems; // 礼品项目列表
	/**
	 * Holds the index most recently passed to getView, which is not necessarily a row the user
	 * tapped; it starts at 0, and an empty list has no index 0 to read.
	 */
	private int position;// 选中的项的位置

	public GiftListAdpter(Context context,
			List<Map<String, String>> listItems2) {

		this.context = context;

		this.listContainer = LayoutInflater.from(this.context);
		this.listItems = listItems2;
	}

	public List<Map<String, String>> getList() {
		return listItems;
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
		// Looks up the Guid key in the map at the index getView last rendered; yields null if that
		// map has no such key.
		return listItems.get(position).get("Guid");
	}

	/**
	 * 获取当前项的名称
	 * 
	 */
	public String getTypeName() {
		return listItems.get(position).get("Name");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		SplashScreen.myLog("获取的position有：" + position);
		if (convertView == null) {
			listItemView = new ListItemView();
			// 定制View层的结构
			convertView = listContainer.inflate(R.layout.gift_list_item, null);
			// 注册View
			listItemView.giftListTv01 = (TextView) convertView.findViewById(R.id.giftlist_tv_01);
			listItemView.giftListTv02 = (TextView) convertView.findViewById(R.id.giftlist_tv_02);
			listItemView.giftListTv03 = (TextView) convertView.findViewById(R.id.giftlist_tv_03);
			listItemView.giftListTv04 = (TextView) convertView.findViewById(R.id.giftlist_tv_04);

			// Keeping the holder as the tag lets recycled rows skip the findViewById lookups, as
			// the else branch shows.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 当前选中列的位置
		this.position = position;
		listItemView.giftListTv01.setText(listItems.get(position).get("Barcode"));
		listItemView.giftListTv02.setText(listItems.get(position).get("Name"));
		listItemView.giftListTv03.setText(listItems.get(position).get("Number"));
		// Point must be present and parse as a double, otherwise parseDouble throws; the value
		// passes through UtilTool.chanageNumEndTwo and is turned into text by appending an empty
		// string.
		listItemView.giftListTv04.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(listItems.get(position).get(
				"Point")))
				+ "");
		return convertView;
	}

	public final class ListItemView { // 项的控件类

        public TextView giftListTv01; 	//条形码
        public TextView giftListTv02;	//名称
        public TextView giftListTv03; 	//数量
        public TextView giftListTv04; 	//积分

    }

}
