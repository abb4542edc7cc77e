/*
 * Shows a list of object maps as rows of gift names with check boxes, and keeps track of one
 * checked row. Each map's IsChecked value drives its box. A tap anywhere on the row is forwarded
 * to the check box, whose listener flips IsChecked, unchecks the row recorded before and stores
 * the new index in checkedIndex. getCheckedItem then reads that stored index.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class GiftsItemAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	/**
	 * -1 means nothing is checked through this adapter; otherwise it indexes listItems. Only the
	 * check box listener changes it.
	 */
	private int checkedIndex=-1;				//选中的项
	private List<Map<String, Object>> listItems;

	public GiftsItemAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;

	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {

		return listItems.get(position);
	}
	
	 /**
	   * @category 获得选中的对象
	   * @return 
	   */
	  public Object getCheckedItem()
	  {
		  // Returns null when checkedIndex is -1, else the whole map at that index.
		  return (checkedIndex!=-1)?listItems.get(checkedIndex):null;
	  }

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Copied into a final local so the anonymous listeners below capture the row index this
		// bind is for.
		final int selectID = position;

		if (convertView == null) {
			listItemView = new ListItemView();
			// 定制View层的结构
			convertView = listContainer.inflate(R.layout.billmanagement_search_giftitem_lv_item,
					null);
			// 注册View
			listItemView.giftName = (TextView) convertView
					.findViewById(R.id.giftSearchName_tv);

			listItemView.check = (CheckBox) convertView
					.findViewById(R.id.isChecked_chx);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.giftName.setText((String) listItems.get(position).get(
				"GiftName"));

		// IsChecked must be present or toString throws; any text other than "true", ignoring case,
		// reads as unchecked.
		listItemView.check.setChecked(Boolean.valueOf(listItems.get(position)
				.get("IsChecked").toString()));

		convertView.setClickable(true);
		
		// Listeners are attached again on every bind, so a recycled row acts on its new position
		// rather than the one it was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() // 列表项的main点击监听
				{
					@Override
					public void onClick(View v) {
						// v is the row view itself, so its tag is the holder stored above.
						ListItemView listItemView=(ListItemView) v.getTag();
						listItemView.check.setClickable(true);
						listItemView.check.performClick();					}		
					}
				);
		
		listItemView.check.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Example: row 0 is checked (checkedIndex 0) and row 2 is tapped, so row 2's
				// IsChecked becomes true, row 0 gets false, checkedIndex becomes 2 and the refresh
				// redraws row 0 unchecked. Tapping row 2 again stores false and sets checkedIndex
				// to -1 without a refresh, since the box has already toggled itself.
				boolean CheckStatus = !Boolean.parseBoolean(
						listItems.get(selectID).get("IsChecked").toString());
				listItems.get(selectID).put("IsChecked", CheckStatus);
				
				if(CheckStatus)
				{
					if(checkedIndex!=-1)
						listItems.get(checkedIndex).put("IsChecked", false);
					
					checkedIndex = selectID;
					notifyDataSetChanged();//当checkbox选中时更新列表
				}
				else
				{
					checkedIndex = -1;
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 礼品列表item并携带相应信息的view
	 * 
	 */
	public final class ListItemView { // 项的控件类

		public TextView giftName;			//名称
		public CheckBox check;

	}

}
