/*
 * Lists a member's coupons, one row per map: title, coupon type label, validity range, limited
 * count and sent count. getView recycles rows through a tag holder and derives the type label and
 * the date text from the raw map values.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

/*
 * 会员的所有优惠劵的信息界面，会员组管理模块。
 * */

public class MemberGroupAllCouponAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	
	/**
	 * Indexed by CouponType minus 1, so only the values 1 to 3 map to a label.
	 */
	private static String[] couponType={"普通劵","代金劵","折扣劵"};
	
	public MemberGroupAllCouponAdapter(Context context,List<Map<String,String>> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=LayoutInflater.from(context).inflate(R.layout.membergroupallcouponadapter, null);
			listItemView.tv01=(TextView) convertView.findViewById(R.id.MemberGroupAllCouponAdapter_01);
			listItemView.tv02=(TextView) convertView.findViewById(R.id.MemberGroupAllCouponAdapter_02);
			listItemView.tv03=(TextView) convertView.findViewById(R.id.MemberGroupAllCouponAdapter_03);
			listItemView.tv04=(TextView) convertView.findViewById(R.id.MemberGroupAllCouponAdapter_04);
			listItemView.tv05=(TextView) convertView.findViewById(R.id.MemberGroupAllCouponAdapter_05);
			
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		
		listItemView.tv01.setText(list.get(position).get("Title"));
		// Example: CouponType "2" gives index 1, the second label. A value outside 1..3 throws
		// ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
		listItemView.tv02.setText(couponType[Integer.parseInt(list.get(position).get("CouponType"))-1]);//券类型从1开始，这里需要减去1
		//日期处理
		String StartDate=list.get(position).get("StartDate");
		String EndDate=list.get(position).get("EndDate");
		// The row shows 永久 only when both dates are empty. If just one is empty, the range text is
		// still built and uses the empty value.
		if(StartDate.equals("")&&EndDate.equals("")){
			listItemView.tv03.setText("永久");
		}else{
			// Keeps the text before the first space, which drops a time part. A value with no
			// space is kept whole.
			StartDate= StartDate.split(" ")[0];
			EndDate = EndDate.split(" ")[0];
			listItemView.tv03.setText(StartDate+" 到 "+EndDate);
		}
		// A TextView runs marquee scrolling only while it is selected, so this lets a long date
		// range scroll when the layout asks for marquee.
		listItemView.tv03.setSelected(true);
		listItemView.tv04.setText(list.get(position).get("LimitedCount"));
		listItemView.tv05.setText(list.get(position).get("SendCount"));
		return convertView;
	}
	
	public final class ListItemView{
		public TextView tv01;
		public TextView tv02;
		public TextView tv03;
		public TextView tv04;
		public TextView tv05;
		
	}

}
