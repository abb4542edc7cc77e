/*
 * Binds an ArrayList of goods item maps to goodsitems_swipe rows showing code, name and price,
 * reusing rows through a ViewHolder kept in each view's tag. It holds no selection state and
 * attaches no listeners. The code view is shown only for maps that carry a GoodsItemTypeGuid key.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import draderel.AndroidClient.R;

public class GoodsItemSwipeAdapter extends BaseAdapter {
	private Context context;
    private ArrayList<Map<String, Object>> goodsItemList;
	public GoodsItemSwipeAdapter(Context context, ArrayList<Map<String, Object>> goodsItemList) {
		this.context = context;
		this.goodsItemList = goodsItemList;
	}
    @Override
    public int getCount() {
        return goodsItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // The row is inflated with a null parent, so the layout parameters on the XML root are
            // not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.goodsitems_swipe, null);
            vh=new ViewHolder();
            vh.swipe_goodsItem_code=(TextView)convertView.findViewById(R.id.swipe_goodsItem_code);
            vh.swipe_goodsItem_name=(TextView)convertView.findViewById(R.id.swipe_goodsItem_name);
            vh.swipe_goodsItem_price=(TextView)convertView.findViewById(R.id.swipe_goodsItem_price);
            convertView.setTag(vh);
        }else {
            vh=(ViewHolder) convertView.getTag();
        }
        // Visibility is set on every bind, in both branches, so a recycled row does not keep the
        // previous item's state.
        if (!goodsItemList.get(position).containsKey("GoodsItemTypeGuid")) {
            vh.swipe_goodsItem_code.setVisibility(View.GONE);
        }else {
            vh.swipe_goodsItem_code.setVisibility(View.VISIBLE);
        }
        // Barcode must be present, since toString on null throws. GoodsName must be a String or
        // the cast throws, and a missing Price shows as "null" through String.valueOf.
        vh.swipe_goodsItem_code.setText(goodsItemList.get(position).get("Barcode").toString());
        vh.swipe_goodsItem_name.setText((String) goodsItemList.get(position).get(
                "GoodsName"));
        vh.swipe_goodsItem_price.setText(String.valueOf(goodsItemList.get(position).get(
                "Price")));
        return convertView;
    }
    class ViewHolder{
        TextView swipe_goodsItem_code;
        TextView swipe_goodsItem_name;
        TextView swipe_goodsItem_price;
    }
}
