/*
 * Binds a list of maps, each with a "Text" label and an "IsChecked" flag, to rows of a text view
 * and a check box, and tracks which row was checked last. Tapping a row or its box flips the
 * stored flag. getCheckedItem returns the map of the row checked last, or null once that row is
 * unchecked.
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

public class TextView_CheckBoxAdapter extends BaseAdapter
{
	private Context context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, Object>> listItems; // 信息集合
	/**
	 * Index of the row checked most recently, or -1; several maps may hold IsChecked true while
	 * only this one is reported.
	 */
	private int checkedIndex = -1;

	public TextView_CheckBoxAdapter(Context context, List<Map<String, Object>> listItems)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int index)
	{
		return listItems.get(index);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public Object getCheckedItem()
	{
		return checkedIndex != -1 ? listItems.get(checkedIndex) : null;
	}

	@Override
	public View getView(final int selectID, View convertView, ViewGroup parent)
	{
		ListItemView listItemVie;
		if (convertView == null)
		{
			listItemVie = new ListItemView();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.common_textview_checkbox_item, null);
			listItemVie.uniqueNum = (TextView) convertView.findViewById(R.id.name_tv);
			listItemVie.check = (CheckBox) convertView.findViewById(R.id.checkBox);
			// 设置控件集到convertView
			convertView.setTag(listItemVie);
		} else
		{
			listItemVie = (ListItemView) convertView.getTag();
		}

		listItemVie.uniqueNum.setText((String) listItems.get(selectID).get("Text"));

		// Boolean.valueOf of the flag's text is true only for "true" in any letter case, so the
		// flag may be stored as a Boolean or as its string form.
		listItemVie.check.setChecked(Boolean.valueOf(listItems.get(selectID).get("IsChecked").toString()));

		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ListItemView item = (ListItemView) v.getTag();
				item.check.setClickable(true);
				item.check.performClick();
			}
		}

		);

		// 设置按钮监听
		listItemVie.check.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isSelect = false;
				if (Boolean.parseBoolean(listItems.get(selectID).get("IsChecked").toString()))
				{
					isSelect = false;
				} else
				{
					isSelect = true;
				}
				listItems.get(selectID).put("IsChecked", isSelect);
				// Example: checking row 2 sets 2, checking row 4 sets 4, unchecking row 2 keeps 4,
				// and unchecking row 4 resets to -1.
				checkedIndex = isSelect ? selectID : (checkedIndex == selectID ? -1 : checkedIndex);
				((CheckBox) v).setChecked(isSelect);
			}
		});

		return convertView;
	}

	// ListItemView类
	public final class ListItemView
	{
		public TextView uniqueNum;
		public CheckBox check; // 选中按钮
	}

}
