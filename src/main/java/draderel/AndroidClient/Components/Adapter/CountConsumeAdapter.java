/*
 * Lists countable items from maps whose values may be of any object type. Each row shows the name,
 * the "DurationTime" value and two counts, and has a checkbox. "IsValid" switches the row's
 * controls on or off and gates the click handler. "IsChecked" sets the box, and a click flips it,
 * writing the new state back into the map as a Boolean. "IsDeduct" controls whether an icon is
 * shown.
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

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class CountConsumeAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Values are Objects, so each field below is read in a way that suits its type: a String cast,
	 * String.valueOf, or toString.
	 */
	private List<Map<String, Object>> listItems;
	private LayoutInflater listContainer;

	public CountConsumeAdapter(Context context, List<Map<String, Object>> listItems){
		this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// selectID and pos are final copies of position so the anonymous click listener can
		// capture them.
		final int selectID = position;
		final int pos = position;
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			//使用layout文件进行描述行元素
            convertView = listContainer.inflate(R.layout.countconsume_lv_item, null);
            //获取控件对象
            listItemView.iconImg =(ImageView)convertView.findViewById(R.id.durationTime_img);  //Img显示
            listItemView.itemName = (TextView)convertView.findViewById(R.id.itemName_txt);
            listItemView.durationTime = (TextView)convertView.findViewById(R.id.durationTime_txt);
            listItemView.Count = (TextView)convertView.findViewById(R.id.count_txt);
            listItemView.cutCount = (TextView)convertView.findViewById(R.id.cutCount_txt);
            listItemView.check = (CheckBox)convertView.findViewById(R.id.isChecked_chx);
            //设置控件集到convertView
            convertView.setTag(listItemView);
            
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}
		
        //获取数据等显示
        listItemView.itemName .setText((String) listItems.get(pos).get("GoodsItemName"));
        listItemView.durationTime .setText((String) listItems.get(pos).get("DurationTime"));
        // String.valueOf accepts any type, so Integer 3 shows as "3", and a missing key shows as
        // "null".
        listItemView.Count.setText(String.valueOf((listItems.get(pos).get("Count"))));
        listItemView.cutCount.setText(String.valueOf((listItems.get(pos).get("CutCount"))));
        // toString followed by Boolean.valueOf works whether "IsValid" holds a Boolean or a
        // String. "true" in any case enables the row, and anything else disables it.
        listItemView.SetEnabled(Boolean.valueOf(listItems.get(pos).get("IsValid").toString()));
        listItemView.check.setChecked(Boolean.valueOf(listItems.get(pos).get("IsChecked").toString()));

        if (Boolean.valueOf(listItems.get(pos).get("IsValid").toString()))
        {
            // An OnClickListener is used rather than a checked-change listener, so the setChecked
            // call above does not run it. Only user clicks flip the state.
            listItemView.check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	// The new state is the negation of the stored value, not the box's state after
                	// the click. If the map holds false, a click stores Boolean true and checks
                	// the box, keeping the map and the view in step.
                	boolean isChecked = Boolean.parseBoolean(listItems.get(selectID).get("IsChecked").toString()) ? false : true;
                	listItems.get(selectID).put("IsChecked", isChecked);
                    ((CheckBox)view).setChecked(isChecked);
                }
            });
        } 
        // Only a value equal to the String "True" shows the icon: the Boolean true or "true" does
        // not match. A missing "IsDeduct" throws NullPointerException.
        if(listItems.get(selectID).get("IsDeduct").equals("True")){
        	listItemView.iconImg.setVisibility(View.VISIBLE);
        }else{
        	listItemView.iconImg.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	public final class ListItemView{                //自定义控件集合  
        public TextView itemName;
        public TextView durationTime;
        public TextView Count;
        public TextView cutCount;
        public CheckBox check;
        private ImageView iconImg;
        /**
         * Enables or disables the checkbox and all four text views together. A disabled checkbox
         * does not receive clicks.
         */
        public void SetEnabled(boolean flag)
        {
            check.setEnabled(flag);
            itemName.setEnabled(flag);
            durationTime.setEnabled(flag);
            Count.setEnabled(flag);
            cutCount.setEnabled(flag);
        }
	 }
}
