/*
 * Binds inventory rows from a list of string maps: item name, barcode, store name, stock number
 * and sold number. Row views are recycled through a tag holder. After filling the texts, getView
 * compares "Number" with "AlarmValue" as doubles. It paints the stock number red when it is at or
 * below the alarm, and otherwise restores the colors the view had when inflated.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.R;

public class InventoryAdapter  extends BaseAdapter{

	private Context context;
	
	private LayoutInflater listContainer;
	
	private List<Map<String, String>> listItems;
	
	public final class ListItemView{
		public TextView goosdItemName_tv;
		public TextView barcode_tv;
		public TextView number_tv;
		public TextView chainStoreName_tv;
		public TextView sellNumber_tv;
		/**
		 * Text colors of number_tv, captured right after inflation and before any red is applied,
		 * so a recycled row that was red can return to its layout colors.
		 */
		public ColorStateList numberDefaultColors;
		
	}
	
	public InventoryAdapter(Context context,List<Map<String, String>> listItems ){
		this.context=context;
		listContainer=LayoutInflater.from(this.context);
		this.listItems=listItems;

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final int selectID=position;
		
		ListItemView listItemView=null;
		if(convertView==null){
			listItemView=new ListItemView();
			convertView=listContainer.inflate(R.layout.inventorymanage_main_lv_item,null);
			listItemView.goosdItemName_tv=(TextView) convertView.findViewById(R.id.goosdItemName_tv);
			listItemView.barcode_tv=(TextView) convertView.findViewById(R.id.barcode_tv);
			listItemView.chainStoreName_tv=(TextView) convertView.findViewById(R.id.chainStoreName_tv);
			listItemView.number_tv=(TextView) convertView.findViewById(R.id.number_tv);
			listItemView.numberDefaultColors=listItemView.number_tv.getTextColors();
			listItemView.sellNumber_tv=(TextView) convertView.findViewById(R.id.sellNumber_tv);
			
			convertView.setTag(listItemView);
		}else{
			listItemView=(ListItemView) convertView.getTag();
		}
		
		// Each value goes through String.valueOf, so a missing key shows as the text "null".
		listItemView.goosdItemName_tv.setText(String.valueOf(listItems.get(selectID).get("GoodsItemName")));
		listItemView.barcode_tv.setText(String.valueOf(listItems.get(selectID).get("Barcode")));
		listItemView.chainStoreName_tv.setText(String.valueOf(listItems.get(selectID).get("ChainStoreName")));
		listItemView.number_tv.setText(String.valueOf(listItems.get(selectID).get("Number")));
		listItemView.sellNumber_tv.setText(String.valueOf(listItems.get(selectID).get("SellNumber")));
		// Number must parse as a double, because Double.valueOf throws NumberFormatException on
		// text it cannot read.
		double number=Double.valueOf(listItems.get(selectID).get("Number"));
		// An empty AlarmValue counts as 0. Example: Number "3" with AlarmValue "5" gives 3 <= 5
		// and red text. With AlarmValue "", only a Number of 0 or less turns red.
		double alarmValue=Double.valueOf(listItems.get(selectID).get("AlarmValue").equals("")?"0":listItems.get(selectID).get("AlarmValue"));
		if(number<=alarmValue){
			listItemView.number_tv.setTextColor(Color.RED);
		}else{
			// The reset runs on every bind because the view may be reused from a row that was
			// painted red.
			listItemView.number_tv.setTextColor(listItemView.numberDefaultColors);
		}
		return convertView;
	}

}
