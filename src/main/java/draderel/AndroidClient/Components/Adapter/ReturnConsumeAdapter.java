/*
 * Lists return receipts in the returnconsume_lv_item layout and lets the user tick at most one of
 * them. Each item map holds "BillNumber", "OperateTime" and "Money" as strings, plus an
 * "IsChecked" flag read through toString. checkedIndex records the ticked position, or -1 when
 * none is ticked. The checkbox click handler installed in getView keeps that index and the
 * per-item flags in step, and callers read the result through getCheckedItem or getCheckPosition.
 * The flags live in the caller's own maps, so the caller sees the same state.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

/** 
 * @Description: 退货选择小票列表ListView子列表Adapter 
 */
public class ReturnConsumeAdapter extends BaseAdapter {  
    /**
     * The ticked row's position, or -1 for none. The click handler updates it together with the
     * "IsChecked" flags, so exactly one flag is true whenever it is not -1.
     */
    private int checkedIndex =-1;
    private Context context;// 上下文对象
    private LayoutInflater listContainer;           //视图容器  
    /**
     * The maps double as row data and selection state: the click handler writes Boolean values
     * back under "IsChecked".
     */
    private List<Map<String, Object>> listItems;    //用来控制CheckBox的选中状况
    
    /**实例化Adapter  */
    public ReturnConsumeAdapter(Context context,List<Map<String, Object>> listItems) {
    	this.context = context;//上下文
        this.listContainer = LayoutInflater.from(context);	
        this.listItems = listItems;
    }

    @Override  
    public int getCount() {  
        return listItems.size();  
    }  
  
    
    @Override  
    public Object getItem(int position) {  
        return listItems.get(position);  
    }  
    //取得被选中的对象
    public Object getCheckedItem() { 
        // Returns the whole map of the ticked receipt, or null when nothing is ticked.
        if (checkedIndex != -1) { 
           return listItems.get(checkedIndex);
        } 
        return null; 
    } 
  
    @Override  
    public long getItemId(int position) {
        return position;  
    }  
    /**
     * Returns -1 when nothing is ticked; otherwise the position of the single ticked row.
     */
    public int getCheckPosition() {
    	return checkedIndex;
    }
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	// The position is copied into a final local so the click listener created below captures
    	// the position this bind is for.
    	final int selectID = position;  
        ListItemView listItemView = null;  
        if (convertView == null) {  
        	listItemView = new ListItemView();  
            //获取list_item布局文件的视图  
            convertView = listContainer.inflate(R.layout.returnconsume_lv_item, null);
            //获取控件对象  
            listItemView.billNumber = (TextView) convertView.findViewById(R.id.billNumber_txt); 
            listItemView.operaTime = (TextView) convertView.findViewById(R.id.operaTime_txt);
            listItemView.money = (TextView) convertView.findViewById(R.id.money_txt);
            listItemView.check = (CheckBox) convertView.findViewById(R.id.isChecked_chx);  
            //设置控件集到convertView  
            convertView.setTag(listItemView); 
        } else {  
            listItemView = (ListItemView)convertView.getTag();  
        }
        // The casts require these values to be String or null; any other stored type throws
        // ClassCastException.
        listItemView.billNumber.setText((String)listItems.get(position).get("BillNumber"));
        listItemView.operaTime.setText((String)listItems.get(position).get("OperateTime"));
        listItemView.money.setText((String)listItems.get(position).get("Money"));
        //下面根据数据源来设置初始化CheckBox状态
        listItemView.check.setChecked(Boolean.valueOf(listItems.get(position).get("IsChecked").toString()));
       
        //为每个checkbox设置监听器  
        listItemView.check.setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {
            	boolean CheckStatus;
               // Because the flag goes through toString, both Boolean.TRUE and the string "true"
               // count as ticked, and any other value counts as unticked.
               if(Boolean.parseBoolean(listItems.get(selectID).get("IsChecked").toString())){
            	   CheckStatus=false;
               }else{
            	   CheckStatus=true;
               }
               // A Boolean is stored, not a string; the toString reads above accept either form.
               listItems.get(selectID).put("IsChecked", CheckStatus);
               if(CheckStatus ){
	                // Untick the previously selected receipt first, so at most one flag is true.
	                // For example, if row 2 is ticked and row 5 is tapped, row 2's flag becomes
	                // false and checkedIndex becomes 5.
	                if (checkedIndex != -1) { 
	                	listItems.get(checkedIndex).put("IsChecked", false);
                     }
	                // The redraw is needed so the row that lost its tick is rebound from its
	                // now-false flag; its checkbox widget would otherwise still show ticked.
	                checkedIndex = selectID; 
	                //使现在选择的项呈现交互效果 
	                ReturnConsumeAdapter.this.notifyDataSetChanged();
                }else{
                	// Unticking the selected row clears the selection; no redraw is needed because
                	// only this row's box changed, and it already shows the new state.
                	checkedIndex=-1;
                }
            }
        });  
        return convertView;    
    }  
    
    
    /**
     * Caches the three text views and the checkbox of one inflated row.
     */
    public final class ListItemView {    //自定义控件集合    
    	public TextView billNumber;
        public TextView operaTime;
        public TextView money;
        public CheckBox check;
    }
}
