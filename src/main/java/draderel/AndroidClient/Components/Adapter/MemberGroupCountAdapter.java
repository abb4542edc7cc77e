/*
 * Backs the list of count cards being added to a member group: each row shows the goods item name,
 * the count and a term text. The list grows through addItem and is read back through getList, and
 * both work on the same list object the adapter displays. The term text comes from
 * MemberGroupInfo.termSpinnerStr, indexed by the row's duration type.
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

import draderel.AndroidClient.MemberGroup.MemberGroupInfo;
import draderel.AndroidClient.R;

/*
 * 会员组管理模块中添加次卡时使用的适配器
 * */
public class MemberGroupCountAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
	
	public MemberGroupCountAdapter(Context conText,List<Map<String,String>> list){
		this.context=conText;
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
			
			convertView=LayoutInflater.from(context).inflate(R.layout.membergroupcountadapter_item, null);
			listItemView.groupCountName=(TextView) convertView.findViewById(R.id.groupCountName_txt);
			listItemView.groupCountTimes=(TextView) convertView.findViewById(R.id.groupCountTimes_txt);
			listItemView.groupCountTerm=(TextView) convertView.findViewById(R.id.groupCountTerm_txt);
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		
		listItemView.groupCountName.setText(list.get(position).get("GoodsItemName"));
		listItemView.groupCountTimes.setText(list.get(position).get("Count"));
		//长期或者n天
		String Duration=list.get(position).get("Duration");
		// DurationDateType is parsed as an int and used directly as an index into termSpinnerStr,
		// so it must lie within that array's bounds.
		int temp=Integer.parseInt(list.get(position).get("DurationDateType"));
		// Type 0 shows the label alone, without Duration. Any other type puts Duration and a space
		// first: Duration "30" with type 2 gives "30 " followed by termSpinnerStr[2].
		if(temp==0){
			listItemView.groupCountTerm.setText(MemberGroupInfo.termSpinnerStr[temp]);
		}else{
			listItemView.groupCountTerm.setText(Duration+" "+MemberGroupInfo.termSpinnerStr[temp]);
		}
		return convertView;
	}

	public final class ListItemView{
		public TextView groupCountName;
		public TextView groupCountTimes;
		public TextView groupCountTerm;
	}
	
	/**
	 * Appends to the displayed list without notifying observers, so the list view updates only
	 * after notifyDataSetChanged is called.
	 */
	public void addItem(Map<String,String> map){
		list.add(map);
	}
	/**
	 * Returns the adapter's own list, so changes made through it show in the list view.
	 */
	public List<Map<String,String>> getList(){
		return list;
	}
}
