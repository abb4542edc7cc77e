/*
 * Lists package maps in goods_type_item rows, with PackageName in the first text view and Price in
 * the second. The id given at construction decides, once per inflated row, whether the price view
 * is hidden: 1 hides it, any other value shows it. getView records each rendered index in
 * position, which getGuid reads from.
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
 * 套餐列表
 * 
 */
public class GoodsPackageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater listContainer; // 视图容器

    private List<Map<String, String>> listItems; // 商品类别项目列表
    /**
     * Index most recently rendered by getView, starting at 0, and not tied to a user's choice.
     */
    private int position;// 选中的商品的位置
    /**
     * Fixed at construction; only the value 1 is tested, to hide the price view.
     */
    private int id = 0;

    public GoodsPackageAdapter(Context context, List<Map<String, String>> listItems2, int id) {
        this.context = context;

        this.listContainer = LayoutInflater.from(this.context);
        this.listItems = listItems2;
        this.id = id;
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

    /**
     * 获取当前选中的guid
     * 
     */
    public String getGuid() {
        // Returns Guid from the map at the last rendered index, or null if the key is missing.
        return listItems.get(position).get("Guid");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            // 定制View层的结构
            convertView = listContainer.inflate(R.layout.goods_type_item, null);
            // 注册View
            listItemView.goodsTypeName = (TextView) convertView.findViewById(R.id.goodsTypeName_txt);
            listItemView.goodsTypeMeno = (TextView) convertView.findViewById(R.id.goodsTypeMeno_txt);

            // Runs only when a row is inflated, which is enough because id never changes after
            // construction.
            if (id == 1) {
                listItemView.goodsTypeMeno.setVisibility(View.GONE);
            } else {
                listItemView.goodsTypeMeno.setVisibility(View.VISIBLE);
            }
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 当前选中列的位置
        this.position = position;
        listItemView.goodsTypeName.setText(listItems.get(position).get("PackageName"));
        // String.valueOf shows a missing Price as the text "null" instead of failing.
        listItemView.goodsTypeMeno.setText(String.valueOf(listItems.get(position).get("Price")));
        return convertView;
    }

    public final class ListItemView { // 项的控件类

        public TextView goodsTypeName, goodsTypeMeno; // 菜名、价钱

    }
}
