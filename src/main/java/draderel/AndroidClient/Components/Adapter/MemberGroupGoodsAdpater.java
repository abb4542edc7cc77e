/*
 * Shows the goods of a member group in the goods-type row layout. The barcode goes in the name
 * view and the goods name in the memo view. Passing id 1 hides the barcode view; this is set once
 * when a row is inflated, and recycled rows carry it.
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

public class MemberGroupGoodsAdpater extends BaseAdapter{
	
	private Context context;
	
	private LayoutInflater listContainer;
	
	private List<Map<String,String>> list;
	
	private int id;
	
	public MemberGroupGoodsAdpater(Context context,List<Map<String,String>> list,int id){
		this.context=context;
		this.list=list;
		listContainer=LayoutInflater.from(this.context);
		this.id=id;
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
		ListItemView listItemView=null;
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(R.layout.goods_type_item, null);
			listItemView.goodsTypeName=(TextView) convertView.findViewById(R.id.goodsTypeName_txt);
			listItemView.goodsTypeMeno=(TextView) convertView.findViewById(R.id.goodsTypeMeno_txt);
			if(id==1){
				// Every row of one adapter is inflated with the same id, so recycled rows need no
				// branch that makes the view visible again.
				listItemView.goodsTypeName.setVisibility(View.GONE);
			}
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		if(list.size()>0){
			listItemView.goodsTypeName.setText(list.get(position).get("Barcode"));
			// String.valueOf makes a missing GoodsName show "null", while Barcode is passed as is.
			listItemView.goodsTypeMeno.setText(String.valueOf(list.get(position).get("GoodsName")));
		}
		return convertView;
	}
	public final class ListItemView{
		public TextView goodsTypeName;
		public TextView goodsTypeMeno;
	}

}
