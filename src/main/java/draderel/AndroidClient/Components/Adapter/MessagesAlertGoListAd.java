/*
 * Feeds a ListView with customer-notice rows, each a map with "Status", "Title" and "ServiceTime"
 * shown in the shared handover_list_item layout. The count, item and id methods index straight
 * into the list passed to the constructor. getView inflates a row or reuses a recycled one,
 * caching its three value views in a ListItemView kept as the row's tag. The fixed labels are
 * written once per inflated view, and the row values are rebound on every call.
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

/**
 * @Description: 客户通知ListView子列表Adapter
 */
public class MessagesAlertGoListAd extends BaseAdapter {
	private Context context;

    private LayoutInflater listContainer;     //视图容器
    private List<Map<String, String>> listItems;
    
    /**实例化Adapter  */
    public MessagesAlertGoListAd(Context context, List<Map<String,String>> listItems) {
    	this.context = context;
        // The inflater is created once from the context, and every row getView inflates goes
        // through it.
        this.listContainer = LayoutInflater.from(this.context);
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
  
    @Override  
    public long getItemId(int position) {
        // The position doubles as the row id, so ids stay valid only while the list order is
        // unchanged.
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView  listItemView = null;  
        if (convertView == null) {  
        	listItemView = new ListItemView();
            //获取list_item布局文件的视图  
            convertView = listContainer.inflate(R.layout.handover_list_item, null);
            listItemView.tv01 = (TextView) convertView.findViewById(R.id.handover_list_item_01);
            listItemView.tv02 = (TextView) convertView.findViewById(R.id.handover_list_item_02);
            listItemView.tv03 = (TextView) convertView.findViewById(R.id.handover_list_item_03);
            
            //非通用代码，更换时切记修改
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_01)).setText("状       态：");
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_02)).setText("主       题：");
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_03)).setText("执行时间：");
            
            // The tag carries the holder, so the else branch can reuse the cached views and the
            // labels already set on the recycled row.
            convertView.setTag(listItemView);
        } else {  
            listItemView = (ListItemView)convertView.getTag();
        }  
        // Only the exact string "0" shows 未完成; any other value, such as "1" or "2", shows 完成. A
        // map without "Status" makes get return null, and the equals call then throws.
        listItemView.tv01.setText((listItems.get(position).get("Status").equals("0"))?"未完成":"完成");
        listItemView.tv02.setText(listItems.get(position).get("Title"));
        // ServiceTime is shown as given, with no formatting.
        listItemView.tv03.setText(listItems.get(position).get("ServiceTime"));
        return convertView;  
    }  
    
    
    /**
     * Holder for the three value views of one row, filled once when the row is inflated.
     */
    public final class ListItemView {  //自定义控件集合
    	public TextView tv01;
    	public TextView tv02;  
    	public TextView tv03;
    }
}
