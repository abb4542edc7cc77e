/*
 * Feeds a ListView with announcement rows, each a map whose "Title" and "PublishTime" values fill
 * the shared handover_list_item layout. getCount, getItem and getItemId read the list given to the
 * constructor by index. getView inflates a row or reuses a recycled one, and caches the row's two
 * value views in a ListItemView stored as the row's tag. The list is held by reference, so the
 * owner must call notifyDataSetChanged after changing it.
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
 * @Description: 告示公告ListView子列表Adapter 
 */
public class MessagesAlertAdListAd extends BaseAdapter {  
	private Context context;
    private LayoutInflater listContainer;           //视图容器  
    private List<Map<String, String>> listItems;
    
    /**实例化Adapter  */
    public MessagesAlertAdListAd(Context context, List<Map<String,String>> listItems) {
    	this.context = context;
        // The inflater is resolved once from the context, so getView does not have to look it up
        // for every row.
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
        // The id is the position itself, so a row's id changes if items are inserted or removed
        // before it.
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
        	//非通用代码，更换时切记修改
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_01)).setText("标       题：");
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_02)).setText("发布时间：");
            ((TextView)convertView.findViewById(R.id.handover_list_item_03)).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.handover_list_item_title_03)).setVisibility(View.GONE);
            // The fixed labels and the hidden third column are set only when a view is first
            // inflated, and a recycled view keeps them. The tag lets the else branch skip both
            // that setup and findViewById.
            convertView.setTag(listItemView); 
        } else {  
            listItemView = (ListItemView)convertView.getTag();
        }  
        // Values are written on every call, for new and recycled rows alike; a map without these
        // keys gives null, which the TextView shows as empty text.
        listItemView.tv01.setText(listItems.get(position).get("Title"));
        listItemView.tv02.setText(listItems.get(position).get("PublishTime"));
        return convertView;    
    }  
    
    
    /**
     * Holds the two value views of one inflated row so they are looked up once, not on every bind.
     */
    public final class ListItemView {    //自定义控件集合    
    	public TextView tv01;
        public TextView tv02;
    }
}
