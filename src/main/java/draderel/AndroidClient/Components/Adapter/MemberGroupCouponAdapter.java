/*
 * Lists the coupons that a member level gives at the start, one text row per coupon map. Each row
 * reads "Title", two spaces, "Count" and the suffix " 张". The adapter works on the caller's list:
 * addItem appends to it and getList hands it back, and a change shows once notifyDataSetChanged is
 * called. Rows reuse the membergroup_rule_item layout, which MemberGroupValueRuleAdapter also
 * uses, and keep their TextView in a ListItemView tag.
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
 * 会员级别的初始电子券列表：每行显示电子券名称(Title)和赠送张数(Count)
 * */
public class MemberGroupCouponAdapter extends BaseAdapter{
	
	private Context context;
	
	/**
	 * The constructor replaces this initial list with its argument, so the empty list is never the
	 * one in use.
	 */
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	
	public MemberGroupCouponAdapter(Context context,List<Map<String,String>> list){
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
		// The id is the row index, so it changes when addItem or other edits shift the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=LayoutInflater.from(context).inflate(R.layout.membergroup_rule_item, null);
			listItemView.couponName=(TextView) convertView.findViewById(R.id.groupName_txt);
			convertView.setTag(listItemView);
		}else{
			// A recycled row already holds its ListItemView in its tag, so the TextView is not
			// looked up again.
			listItemView=(ListItemView) convertView.getTag();
		}
		// With Title "代金券" and Count "2" the row reads "代金券  2 张". A missing key becomes the text
		// "null" through string concatenation.
		listItemView.couponName.setText(list.get(position).get("Title")+"  "+list.get(position).get("Count")+" 张");
		return convertView;
	}

	public final class ListItemView{
		public TextView couponName;
	}
	
	/**
	 * Adds to the list the caller passed in; the view changes after notifyDataSetChanged.
	 */
	public void addItem(Map<String,String> map){
		list.add(map);
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<Map<String,String>> getList(){
		return list;
	}
}
