/*
 * Shows the history of rule-based member group changes, one row per map, in four columns: the
 * group name before, the points needed, the group name after, and the points cut. Row views are
 * inflated once and then recycled through a tag holder. Each bind copies the four map values
 * unchanged, so a missing key leaves that text view empty.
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

import draderel.AndroidClient.R;

/*
 * 会员组 条件换组的历史记录listview中的适配器
 * 
 * */

public class MemberGroupRuleAdpater extends BaseAdapter{
	private Context context;
	
	private LayoutInflater listContainer;
	
	private List<Map<String,String>> list;
	
	public MemberGroupRuleAdpater(Context context,List<Map<String,String>> list){
		this.context=context;
		this.list=list;
		listContainer=LayoutInflater.from(this.context);
	}
	
	/**
	 * Holder kept in the row's tag, so findViewById runs only when a row is inflated.
	 */
	public final class ListItemView{
		public TextView tv01;
		public TextView tv02;
		public TextView tv03;
		public TextView tv04;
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
			
			convertView=listContainer.inflate(R.layout.membergroupruleadpater_item, null);
			listItemView.tv01=(TextView) convertView.findViewById(R.id.membergroupruleadpater_item_01);
			listItemView.tv02=(TextView) convertView.findViewById(R.id.membergroupruleadpater_item_02);
			listItemView.tv03=(TextView) convertView.findViewById(R.id.membergroupruleadpater_item_03);
			listItemView.tv04=(TextView) convertView.findViewById(R.id.membergroupruleadpater_item_04);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		// Values are shown as stored, with no parsing or formatting, so the map must already hold
		// display text.
		listItemView.tv01.setText(list.get(position).get("MemberGroupGuidBeforeName"));
		listItemView.tv02.setText(list.get(position).get("PointNeed"));
		listItemView.tv03.setText(list.get(position).get("MemberGroupGuidAfterName"));
		listItemView.tv04.setText(list.get(position).get("PointCut"));
		return convertView;
	}
	

}
