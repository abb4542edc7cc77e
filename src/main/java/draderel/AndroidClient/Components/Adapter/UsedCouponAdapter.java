/*
 * Shows the coupons that can be applied to a payment and keeps a running amount as they are
 * ticked. totalPaid starts as the amount to be paid; ticking a coupon subtracts its
 * MinConsumeValue times its CutCount, and unticking adds it back, with surplusMoney mirroring the
 * result. After each tick, every coupon's IsValid flag is recomputed and notifyDataSetChanged
 * rebinds the rows. On rebinding, IsValid together with FLAG "1" decides whether a row is enabled.
 * addSurplusMoney adjusts the same running amount when a ticked coupon's count changes.
 */
package draderel.AndroidClient.Components.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivity;
import draderel.AndroidClient.R;

public class UsedCouponAdapter extends BaseAdapter
{
	private BaseActivity context; // 运行上下文
	private LayoutInflater listContainer; // 视图容器
	private List<Map<String, Object>> listItems; // 信息集合
	/**
	 * Running amount left to pay; it is reduced and restored as coupons are ticked, so it differs
	 * from the constructor value once any coupon is selected.
	 */
	private double totalPaid; // 抵用前需要消费的金额
	/**
	 * Public copy of the latest running amount, set on every tick and by addSurplusMoney; it stays
	 * 0 until one of those runs.
	 */
	public double surplusMoney;
	private List<String> selectedGuids;

	public void setSelectedGuids(List<String> selectedGuids)
	{
		this.selectedGuids = selectedGuids;
	}

	// 构造方法
	public UsedCouponAdapter(BaseActivity context, List<Map<String, Object>> listItems, double totalPaid)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.listItems = listItems;
		this.totalPaid = totalPaid;
	}

	@Override
	public int getCount()
	{
		return listItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	// ListItemView类
	public final class ListItemView
	{
		public TextView title = null;// 标题
		public TextView durationTime = null; // 有效期
		public TextView enableCount = null; // 可用张数
		public TextView cutCount = null; // 需抵张数
		public CheckBox check = null; // 选中按钮

		public void SetEnabled(boolean enabled)
		{
			this.check.setEnabled(enabled);
			this.title.setEnabled(enabled);
			this.durationTime.setEnabled(enabled);
			this.enableCount.setEnabled(enabled);
			this.cutCount.setEnabled(enabled);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		try
		{
			final int selectID = position;

			ListItemView listItemVie;
			if (convertView == null)
			{
				listItemVie = new ListItemView();
				// 获取list_item布局文件的视图
				convertView = listContainer.inflate(R.layout.usedcoupon_lv_item, null);
				listItemVie.title = (TextView) convertView.findViewById(R.id.title_txt);
				listItemVie.durationTime = (TextView) convertView.findViewById(R.id.durationTime_txt);
				listItemVie.enableCount = (TextView) convertView.findViewById(R.id.enableCount_txt);
				listItemVie.cutCount = (TextView) convertView.findViewById(R.id.cutCount_txt);
				listItemVie.check = (CheckBox) convertView.findViewById(R.id.isChecked_chx);

				// 设置控件集到convertView
				convertView.setTag(listItemVie);
			} else
			{
				listItemVie = (ListItemView) convertView.getTag();
			}

			listItemVie.check.setChecked(Boolean.valueOf(listItems.get(position).get("IsChecked").toString()));
			listItemVie.title.setText(listItems.get(position).get("Title").toString());
			listItemVie.durationTime.setText(listItems.get(position).get("DurationTime").toString());
			listItemVie.enableCount.setText(listItems.get(position).get("EnabledCount").toString());
			listItemVie.cutCount.setText(listItems.get(position).get("CutCount").toString());

			final ListItemView view = listItemVie;
			// A row is enabled only when IsValid reads true and FLAG is exactly "1"; the check box
			// is disabled along with the texts, so a disabled coupon cannot be ticked.
			final boolean isEnabled = Boolean.valueOf(listItems.get(position).get("IsValid").toString())
					&& listItems.get(position).get("FLAG").equals("1");
			listItemVie.SetEnabled(isEnabled);

			listItemVie.check.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The check box has already toggled itself when onClick runs, so isChecked
					// gives the new state.
					if (view.check.isChecked())
					{
						listItems.get(selectID).put("IsChecked", true);

						// 剩余金额
						surplusMoney = totalPaid - Double.valueOf(listItems.get(selectID).get("MinConsumeValue").toString()) * Double.valueOf(listItems.get(selectID).get("CutCount").toString());
						// Example: with 100 to pay, ticking a coupon with MinConsumeValue 30 and
						// CutCount 2 leaves 100 - 30 × 2 = 40; unticking it restores 100.
						totalPaid = surplusMoney;
					} else
					{
						listItems.get(selectID).put("IsChecked", false);

						// 剩余金额
						surplusMoney = totalPaid + Double.valueOf(listItems.get(selectID).get("MinConsumeValue").toString()) * Double.valueOf(listItems.get(selectID).get("CutCount").toString());
						totalPaid = surplusMoney;
					}

					List<Map<String, Object>> filter = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> item : listItems)
					{
						if (Boolean.valueOf(item.get("IsChecked").toString()))
						{
							filter.add(item);
						}
					}

					// With something ticked, coupons of a different CouponType from the row just
					// clicked become invalid. Same-type coupons whose MinConsumeValue exceeds the
					// remaining amount stay valid only if ticked, and the rest become valid. With
					// nothing ticked, every coupon is valid again.
					if (filter.size() > 0)
					{
						// 当前选中项的优惠券类型
						final String currentCouponType = listItems.get(selectID).get("CouponType").toString();

						// 选中任何一种代金券或者折扣券后，未选中的超出剩余消费金额则随之变为disabled
						for (int i = 0; i < listItems.size(); i++)
						{
							// 类型不相同
							if (!currentCouponType.equals(listItems.get(i).get("CouponType").toString()))
							{
								listItems.get(i).put("IsValid", false);
							}
							// 可用金额超出剩余消费金额时，只有已选中的保持可用
							else if (Double.valueOf(listItems.get(i).get("MinConsumeValue").toString()) > totalPaid)
							{
								// Continuing the example, with 40 left, an unticked same-type
								// coupon with MinConsumeValue 50 becomes invalid, while a ticked
								// one stays valid.
								if (Boolean.valueOf(listItems.get(i).get("IsChecked").toString()))
								{
									listItems.get(i).put("IsValid", true);
								} else
								{
									listItems.get(i).put("IsValid", false);
								}
							} else
							{
								listItems.get(i).put("IsValid", true);
							}
						}
					} else
					{
						for (Map<String, Object> item : listItems)
						{
							item.put("IsValid", true);
						}
					}

					// 重新绑定数据
					UsedCouponAdapter.this.notifyDataSetChanged();
				}
			}

			);

		} catch (Exception ex)
		{
			// Binding errors go to the activity's ThrowException, and the view is still returned.
			context.ThrowException(ex);
		}
		return convertView;
	}

	/**
	 * Only a ticked coupon changes the amount: count times its MinConsumeValue is added, so a
	 * negative count subtracts; for example, 40 with MinConsumeValue 30 and count -1 gives 10.
	 */
	public void addSurplusMoney(int postion, int count)
	{
		// 给选中的优惠券加减金额
		if (Boolean.valueOf(listItems.get(postion).get("IsChecked").toString()))
		{
			surplusMoney = totalPaid + Double.valueOf(listItems.get(postion).get("MinConsumeValue").toString()) * count;
			totalPaid = surplusMoney;
		}
	}
}
