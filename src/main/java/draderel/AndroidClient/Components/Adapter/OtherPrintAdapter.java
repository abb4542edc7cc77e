/*
 * Backs the settings list of on/off options with the static SettingAct.otherVector, whose maps
 * hold "TEXT", "PICID" and "IsChecked" strings. getCount and getItem read that shared vector
 * directly, so the owner must call notifyDataSetChanged after changing it. getView binds the name,
 * the icon and the check state. It then installs listeners: a tap on the row is forwarded to the
 * checkbox, and the checkbox's click handler flips that item's "IsChecked" between "1" and "0" in
 * the shared vector. Other code reads the user's choices from the vector itself.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.R;

public class OtherPrintAdapter extends BaseAdapter
{
	private Context context;// 上下文
	private LayoutInflater listContainer;// 视图容器

	public OtherPrintAdapter(Context context)
	{
		this.context = context;
		// The inflater is built once from the context; the context is also kept to load the icon
		// drawable in getView.
		this.listContainer = LayoutInflater.from(this.context);// 创建视图容器并设置上下文
	}

	@Override
	public int getCount()
	{
		// list元素个数
		return SettingAct.otherVector.size();
	}

	@Override
	public Object getItem(int position)
	{
		// 当前list项
		return SettingAct.otherVector.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Any exception while binding is caught and printed, and the view is still returned, so
		// one malformed item does not stop the list from drawing.
		try
		{
			ListItem listItem = null;
			if (convertView == null)
			{
				listItem = new ListItem();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.androidclient_setting_other_lv_item, null);
				// 获取控件对象
				listItem.image = (ImageView) convertView.findViewById(R.id.otherSettingPicId);
				listItem.name = (TextView) convertView.findViewById(R.id.otherSettingText);
				listItem.check = (CheckBox) convertView.findViewById(R.id.otherSettingCh);
				// 设置控件集到convertView
				convertView.setTag(listItem);
			}
			else
				listItem = (ListItem) convertView.getTag();
			listItem.name.setText(String.valueOf(SettingAct.otherVector.get(position).get("TEXT")));
			// PICID holds a drawable resource id written as a decimal string; it is parsed back to
			// an int and resolved through the context's resources.
			listItem.image.setBackgroundDrawable(context.getResources().getDrawable(Integer.parseInt(SettingAct.otherVector.get(position).get("PICID"))));
			// Only "1" means checked; any other value unchecks the box, so a recycled row never
			// keeps the previous state.
			if (SettingAct.otherVector.get(position).get("IsChecked").equals("1"))
				listItem.check.setChecked(true);
			else
				listItem.check.setChecked(false);

			// Listeners are reattached on every bind because a recycled view must act on its
			// current position, not the one it was created for.
			convertView.setClickable(true);
			// 为每条设置监听器
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The row's tag is the ListItem set at inflation, so the click handler reaches
					// this row's checkbox without a findViewById lookup.
					ListItem listItem = (ListItem) v.getTag();
					listItem.check.setClickable(true);
					// performClick fires the checkbox's own listener below, so tapping the row and
					// tapping the box toggle the same flag.
					listItem.check.performClick();
				}
			});

			// 为每个checkbox设置监听器
			listItem.check.setOnClickListener(new View.OnClickListener()
			{
				// 点击时切换选中状态
				@Override
				public void onClick(View v)
				{
					// Flips the stored flag for the position this row was bound to; for example
					// "1" becomes "0", and any value other than "1" becomes "1".
					if (SettingAct.otherVector.get(position).get("IsChecked").equals("1"))
						SettingAct.otherVector.get(position).put("IsChecked", "0");
					else
						SettingAct.otherVector.get(position).put("IsChecked", "1");

				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	// 自定义控件
	private class ListItem
	{
		public ImageView image;
		public CheckBox check;
		public TextView name;
	}

}
