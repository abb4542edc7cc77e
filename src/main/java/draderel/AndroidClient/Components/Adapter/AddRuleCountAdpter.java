/*
 * Shows a checkable list of rules, one row per string map, with the rule text from "RuleDesc" and
 * the amount from "TotalMoney" formatted through UtilTool. Each checkbox change does three things:
 * it writes "true" or "false" back into that row's "isCheck" entry, moves the checkNum counter up
 * or down by one, and sends message 1 to the owner's Handler. The owner then reads the updated
 * data through getList and the count through getCheckNum, or overwrites the count with
 * setCheckNum.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;

public class AddRuleCountAdpter extends BaseAdapter {
	
	private Context context;                        				   //运行上下文    
	private List<Map<String, String>> listItems;    //规则信息集合    
	private LayoutInflater listContainer;             //视图容器   
	private Handler handler;
	/**
	 * Running count of checked rows, kept only by the checkbox listener and setCheckNum. It is not
	 * computed from the "isCheck" values, so rows that already hold "true" when the adapter is
	 * built are not counted unless setCheckNum is called.
	 */
	private int checkNum;
	
	public AddRuleCountAdpter(Context con,List<Map<String, String>> data,Handler mhandler) {
		context = con;
		listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
		listItems = data;
		handler = mhandler;
		checkNum = 0;
	}
	
	public int getCount() {
		return listItems.size();
	}

	
	public Object getItem(int position) {
		return listItems.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns the same list the adapter writes "isCheck" into, so the caller sees each toggle
	 * without copying anything back.
	 */
	public List<Map<String, String>> getList(){
		return listItems;
	}
	
	public int getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}
	
	public final class ListItemView {                //自定义控件集合
		public TextView giftListTv01;
		public TextView giftListTv02;
		private CheckBox cb;
	}

	/**
	 * A recycled row keeps its ListItemView in its tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			//使用addrulecount_item布局文件描述行元素
			convertView = listContainer.inflate(R.layout.addrulecount_item, null);
			//获取控件对象
			listItemView.giftListTv01 = (TextView)convertView.findViewById(R.id.addrulecount_item_tv01);
			listItemView.giftListTv02 = (TextView)convertView.findViewById(R.id.addrulecount_item_tv02);
			listItemView.cb = (CheckBox)convertView.findViewById(R.id.addrulecount_item_cb);
			//设置控件集到convertview
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView)convertView.getTag();
		}
		//设置文字和选中状态
		listItemView.giftListTv01.setText(listItems.get(position).get("RuleDesc"));
		// Double.parseDouble throws if "TotalMoney" is missing (NullPointerException) or is not a
		// number (NumberFormatException), and that exception escapes from getView.
		listItemView.giftListTv02.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(listItems.get(position).get("TotalMoney"))));
		
		//复用的视图上仍挂着旧行的监听器，先移除以免设置选中状态时误触发
		listItemView.cb.setOnCheckedChangeListener(null);
		// Only the exact string "true" checks the box, and a row without "isCheck" throws here.
		// The listener stores String.valueOf(boolean), so toggled rows always hold "true" or
		// "false".
		if (listItems.get(position).get("isCheck").equals("true")) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_list_item));
			listItemView.cb.setChecked(true);
		}else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corner_list_item));
			listItemView.cb.setChecked(false);
		}
		// The listener is attached only after setChecked, so restoring a row's state never counts
		// as a user toggle. For example, with checkNum at 1, checking row 2 raises it to 2, stores
		// "true" at index 2 and sends message 1.
		listItemView.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkNum = checkNum + 1;
				}else {
					checkNum = checkNum -1;
				}
				
				listItems.get(position).put("isCheck", String.valueOf(isChecked));
				// The message carries only what = 1 and no data, so the receiver must ask the
				// adapter for the count and the list.
				handler.sendMessage(handler.obtainMessage(1));
				
			}
		});
		return convertView;
	}

}
