/*
 * Shows package contents as rows of item name, count and price, backed by a mutable list of string
 * maps. Callers can extend the list with addList and read it back with getList or getListSize.
 * getView fills a recycled goodspackageitem row from the map at its position and formats Price to
 * two decimals. On every call it also logs each key and value of all maps in the list.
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

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.R;

/**
 * 套餐详情
 * 
 * 
 */
public class GoodsPackageItemAdpater extends BaseAdapter {
    private List<Map<String, String>> listItems; // 商品项目列表
    private LayoutInflater listContainer; // 视图容器
    private Context context;

    public GoodsPackageItemAdpater(Context context, List<Map<String, String>> listItems) {
        this.listItems = listItems;
        this.context = context;
        this.listContainer = LayoutInflater.from(this.context);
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
        ListItemView listItemView = null;

        if (convertView == null) {
            listItemView = new ListItemView();
            // 定制View层的结构
            convertView = listContainer.inflate(R.layout.goodspackageitem, null);
            // 注册View
            listItemView.goodsPackageItemName = (TextView) convertView
                    .findViewById(R.id.goodsPackageitem_name_tv);
            listItemView.goodsPackageItemNum = (TextView) convertView
                    .findViewById(R.id.goodsPackageitem_num_tv);
            listItemView.goodsPackageItemPrice = (TextView) convertView
                    .findViewById(R.id.goodsPackageitem_price_tv);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // 把列表的值放到 TextView中
        listItemView.goodsPackageItemName.setText((String) listItems.get(position).get("GoodsItemName"));
        // GoodsItemName is cast to String, while String.valueOf shows a missing Number as "null".
        listItemView.goodsPackageItemNum.setText(String.valueOf(listItems.get(position).get("Number")));

        // Walks the whole list, not just this row: with 3 maps of 4 keys each, one bind writes 24
        // log lines, two per key.
        for(int i=0;i<listItems.size();i++)
        {
            for(String key:listItems.get(i).keySet())
            {
                SplashScreen.myLog(" ----->>>>  listItems  i +"+i+" key = "+key+"   "+listItems.get(i).get(key));
                SplashScreen.myLog(" ------------------>> listItems  + "+position);
            }
        }
        
        // Price must be present and parse as a double, so "12.5" prints as 12.50. The format uses
        // the default locale, which can put a comma in place of the point.
        listItemView.goodsPackageItemPrice.setText(String.format("%.2f",
                Double.parseDouble(listItems.get(position).get("Price"))));

        return convertView;
    }

    /**
     * 说明 将要添加的数据放入到listItems中
     * @param listItems2
     */
    public void addList(List<Map<String, String>> listItems2) {
        
        // Appends the maps onto the same list the constructor received and getList returns.
        // Nothing here notifies the list view, so new rows appear only after notifyDataSetChanged.
        for(Map<String, String> tmp:listItems2)
        listItems.add(tmp);
    }

    /**
     * 说明 获取当前包含了数据的list的大小
     * @return  返回list的大小
     */
    public int getListSize() {
        return listItems.size();
    }
    
    /**
     * return List<Map<String, String>>返回list
     * 获取当前包含数据的list,并作为其他类的参数
     */
    public List<Map<String, String>> getList(){
        // Returns the adapter's own list, so changes made through it alter what the adapter shows.
        return this.listItems;
    }
    
    public final class ListItemView { // 项的控件类

        public TextView goodsPackageItemName, goodsPackageItemNum, goodsPackageItemPrice;
    }

}
