/*
 * Shows each map of a list as one goods-type row with a name and a memo text, and reuses recycled
 * row views through a tag holder. The id given at construction picks the mode: 1 hides the memo
 * and any other value shows it. getView also records the position it bound last. getGuid and
 * getTypeName read "Guid" and "Name" from that row, so their result depends on which row the list
 * view drew most recently.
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

public class GoodsTypeAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater listContainer;
	private List<Map<String, String>> listItems;
	/**
	 * Set by getView to the position it has just bound; it starts at 0.
	 */
	private int position;
	private int id=0;
	public final class ListItemView{
		public TextView goodsTypeName;
		public TextView goodsTypeMeno;
	}
	
	public GoodsTypeAdapter(Context context,List<Map<String, String>> listItems,int id) {
		this.context=context;
		listContainer = LayoutInflater.from(this.context);
		this.listItems=listItems;
		this.id=id;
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
		return position;
	}
	public String getGuid(){
		String guid="";
		if(listItems.size()==0){
			guid="";
		}else{
			// On an empty list this branch is skipped and "" is returned, so position 0 is never
			// indexed.
			guid=listItems.get(position).get("Guid");
		}
		return guid;
	}
	public String getTypeName(){
		return listItems.get(position).get("Name");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(R.layout.goods_type_item,null);
			listItemView.goodsTypeName=(TextView) convertView.findViewById(R.id.goodsTypeName_txt);
			listItemView.goodsTypeMeno=(TextView) convertView.findViewById(R.id.goodsTypeMeno_txt);
			// Visibility is set only when a row is inflated. Because id never changes after
			// construction, recycled rows keep the right state.
			if(id==1){
				listItemView.goodsTypeMeno.setVisibility(View.GONE);
			}else{
				listItemView.goodsTypeMeno.setVisibility(View.VISIBLE);
			}
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		this.position=position;
		listItemView.goodsTypeName.setText(listItems.get(position).get("Name"));
		// String.valueOf turns a missing "Meno" into the text "null", while "Name" is passed as
		// is.
		listItemView.goodsTypeMeno.setText(String.valueOf(listItems.get(position).get("Meno")));
		
		return convertView;
	}

}
