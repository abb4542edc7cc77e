/*
 * Shows one column of text from a list of string maps, one row per map. The column is the key
 * given to the constructor, so the same adapter serves rule lists and simple text drop-downs. The
 * adapter works on the caller's list: addItem appends to it and getList returns it, and changes
 * show after notifyDataSetChanged. Rows are inflated from membergroup_rule_item once and then
 * reused, with the TextView held in a ListItemView tag.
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
 * 会员级别的充值规则、快速充值列表（也用作只显示一列文字的下拉框）：每行显示 key 列的文字
 * */
public class MemberGroupValueRuleAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	
	/**
	 * The column whose text each row shows, e.g. "RuleName".
	 */
	private String key;
	
	public MemberGroupValueRuleAdapter(Context context,List<Map<String,String>> list,String key){
		this.context=context;
		// The list is kept as passed, not copied, so the caller and this adapter share every later
		// change.
		this.list=list;
		// The key stays fixed for the adapter's life. To show another column, create another
		// adapter.
		this.key=key;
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
			// This is the same row layout and TextView id that MemberGroupCouponAdapter uses, so
			// changing the layout affects both lists.
			convertView=LayoutInflater.from(context).inflate(R.layout.membergroup_rule_item, null);
			listItemView.ruleName=(TextView) convertView.findViewById(R.id.groupName_txt);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		// A map without the key gives null, and the TextView then shows no text.
		listItemView.ruleName.setText(list.get(position).get(key));
		return convertView;
	}

	public final class ListItemView{
		public TextView ruleName;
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
