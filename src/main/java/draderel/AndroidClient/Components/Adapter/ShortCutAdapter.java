/*
 * Binds the shortcut settings list. Each row shows a text, an icon and a check box taken from the
 * maps in the shared static SettingAct.vector, whose values are strings. Tapping a row forwards
 * the tap to its check box. The check box handler then flips that map's IsChecked entry between
 * "1" and "0", so the vector itself holds the selection. Binding errors are caught and printed,
 * and the view is still returned.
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
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;

public class ShortCutAdapter extends BaseAdapter
{
	private LayoutInflater listContainer = null;// 视图容器
	private Context context;// 运行上下文
	/**
	 * Holder of the row bound most recently; getView reassigns it on every call, so it only
	 * describes the current row while getView runs.
	 */
	ListItem listItem = null;

	public ShortCutAdapter(Context context)
	{
		this.context = context;
		listContainer = LayoutInflater.from(context);// 创建视图容器并设置上下文
	}

	@Override
	public int getCount()
	{
		return SettingAct.vector.size();
	}

	@Override
	public Object getItem(int position)
	{
		return SettingAct.vector.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			// Rows are recycled: a view is inflated and its child views cached in a holder tag
			// only once, and later calls reuse that tag.
			if (convertView == null)
			{
				listItem = new ListItem();
				convertView = listContainer.inflate(R.layout.androidclient_settings_shortcut_lv_item, null);
				listItem.image = (ImageView) convertView.findViewById(R.id.ShortCutPicId);
				listItem.name = (TextView) convertView.findViewById(R.id.ShortCutText);
				listItem.check = (CheckBox) convertView.findViewById(R.id.ShortCutCh);
				convertView.setTag(listItem);
			} else
			{
				listItem = (ListItem) convertView.getTag();
			}
			listItem.name.setText(String.valueOf(SettingAct.vector.get(position).get("TEXT")));
			// PICID carries a drawable resource id as a decimal string; a non-numeric value makes
			// parseInt throw, which the catch below prints.
			listItem.image.setBackgroundDrawable(context.getResources().getDrawable(Integer.parseInt(SettingAct.vector.get(position).get("PICID"))));
			// Only the exact string "1" shows as checked; any other value clears the box, so a
			// recycled row drops the state of the row it showed before.
			if (SettingAct.vector.get(position).get("IsChecked").equals("1"))
			{
				listItem.check.setChecked(true);
			} else
			{
				listItem.check.setChecked(false);
			}

			convertView.setClickable(true);

			// Forwarding the row tap to performClick lets the whole row toggle the box and run the
			// check box listener below.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ListItem item = (ListItem) v.getTag();
					item.check.setClickable(true);
					item.check.performClick();
					SplashScreen.myLog("listview点击是否选择了--->" + item.check.isChecked());
				}
			}

			);

			listItem.check.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The final position captured here ties the toggle to this row's map even
					// after the view is recycled for another row.
					if (SettingAct.vector.get(position).get("IsChecked").equals("1"))
					{
						SettingAct.vector.get(position).put("IsChecked", "0");
					} else
					{
						SettingAct.vector.get(position).put("IsChecked", "1");
					}
					SplashScreen.myLog("checkbox点击是否选择了--->" + listItem.check.isChecked());
				}
			});

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return convertView;
	}

	// ListView Item设置
	private class ListItem
	{
		public ImageView image;
		public TextView name;
		public CheckBox check;// 是否被选中
	}
}
