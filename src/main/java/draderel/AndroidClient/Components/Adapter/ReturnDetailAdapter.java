/*
 * Lists the goods on a chosen receipt in the returnconsume_detail_lv_item layout and lets the user
 * tick any number of them for return. Each item map supplies string fields such as "Barcode",
 * "Name", "BatchNumber", "Number", "TotalPaid" and "ReturnNumber", plus an "IsChecked" flag.
 * getView inflates or recycles a row through a ListItemView tag, fills the text views, and sets
 * the checkbox from the flag. A click handler flips that flag in the map. Unlike the receipt list,
 * ticking one row leaves the others alone. The caller gets the ticked goods by reading the flags
 * through getItems or the public listItems field.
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

import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.R;

/**
 * @Description: 退货选择小票上的商品列表 ListView子列表Adapter、
 */
public class ReturnDetailAdapter extends BaseAdapter {
	private Context context;                        //上下文对象
    private LayoutInflater listContainer;           //视图容器
    /**
     * The list is the caller's own, held by reference, and the click handler writes "IsChecked"
     * back into its maps; reading the flags from it gives the current selection.
     */
    public List<Map<String, Object>> listItems;    //用来控制CheckBox的选中状况
    /**
     * Returns the same list object the adapter binds from, so the caller reads the live
     * "IsChecked" values.
     */
    public List<Map<String, Object>> getItems() {
		return listItems;
	}
	public ReturnDetailAdapter(Context context,List<Map<String, Object>> listItems)
	{
    	this.context = context;//上下文
        // The inflater is created once from the context and used by getView for each new row.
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
  
    @Override  
    public long getItemId(int position) {
        return position;  
    }  
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The final copy lets the click listener act on the position of the current bind, which
        // matters because recycled views are rebound to new positions.
        final int selectID = position;
        ListItemView listItemView = null;  
        if (convertView == null) {  
            listItemView = new ListItemView();  
            //获取list_item布局文件的视图  
            convertView = listContainer.inflate(R.layout.returnconsume_detail_lv_item, null);  
            //获取控件对象
            listItemView.barcode = (TextView) convertView.findViewById(R.id.goods_code_tv);
            listItemView.name = (TextView) convertView.findViewById(R.id.name);
            listItemView.batchNumber = (TextView) convertView.findViewById(R.id.goodsBatchNumber_tv);
            listItemView.uniqueNumbers = (TextView) convertView.findViewById(R.id.goodsUniqueNumbers_tv); 
            listItemView.countNumber = (TextView) convertView.findViewById(R.id.countNumber);
            listItemView.totailPay = (TextView) convertView.findViewById(R.id.totailPay);
            listItemView.returnNumber = (TextView) convertView.findViewById(R.id.returnNumber);
            listItemView.meno = (TextView) convertView.findViewById(R.id.goods_meno_tv);
            listItemView.check = (CheckBox) convertView.findViewById(R.id.isChecked_chx);
            listItemView.nb = (NumericBox) convertView.findViewById(R.id.return_consume_detail_et);
            //设置控件集到convertView  
            convertView.setTag(listItemView); 
        } else {  
            listItemView = (ListItemView)convertView.getTag();  
        } 
        // These casts require String or null values; any other stored type throws
        // ClassCastException.
        listItemView.barcode.setText((String)listItems.get(position).get("Barcode"));
        listItemView.name.setText((String)listItems.get(position).get("Name"));
        String batchNumberStr = (String)listItems.get(position).get("BatchNumber");
        // Only an empty batch number is shown as 无; a missing key gives null, and null is shown as
        // is.
        listItemView.batchNumber.setText("".equals(batchNumberStr)?"无":batchNumberStr);
        String uniqueNumbersStr = (String)listItems.get(position).get("UniqueNumbers");
        listItemView.uniqueNumbers.setText(uniqueNumbersStr);
        listItemView.countNumber.setText((String)listItems.get(position).get("Number"));
        listItemView.totailPay.setText((String)listItems.get(position).get("TotalPaid"));
        listItemView.returnNumber.setText((String)listItems.get(position).get("ReturnNumber"));
        listItemView.meno.setText((String)listItems.get(position).get("Meno"));
       
        //下面根据数据源来设置初始化CheckBox状态
        listItemView.check.setChecked(Boolean.valueOf(listItems.get(position).get("IsChecked").toString()));
        
       // 更新CheckBox的状态
        listItemView.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	boolean check;
                // The flag is read through toString, so a stored Boolean and the strings "true"
                // and "false" both work; any other value counts as unticked.
                if(Boolean.parseBoolean(listItems.get(selectID).get("IsChecked").toString())) {
                	check=false;
                } else {
                	check=true;
                }              
                // Each row toggles on its own; for example, ticking rows 1 and 3 leaves both flags
                // true, and no other row is touched or redrawn.
                listItems.get(selectID).put("IsChecked",check);
                ((CheckBox)v).setChecked(check);
            }
            
        });  
        return convertView;    
    }  
	
   
	
    /**
     * Caches the text views, checkbox and NumericBox of one inflated row.
     */
    public final class ListItemView {    //自定义控件集合
    	private TextView barcode;
	    private TextView name;
	    private TextView batchNumber;
	    private TextView uniqueNumbers;
	    private TextView countNumber;
	    private TextView totailPay;
	    private TextView returnNumber;
	    private TextView meno;
	    private NumericBox nb;
        private CheckBox check;
    }
}
