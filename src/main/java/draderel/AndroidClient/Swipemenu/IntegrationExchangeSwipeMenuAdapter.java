/*
 * Supplies list rows from the static IntegrationExchangeUtil.allList, pairing each inflated
 * gift_item view with a one-button swipe menu inside an IntegrationExchangeSwipeMenuLayout.
 * getView casts parent to IntegrationSwipeMenuListView to build the menu view and to take its
 * interpolators. A recycled row is found through the ViewHolder kept as its tag and only gets a
 * new position and fresh text. The adapter itself listens for menu clicks and forwards them, with
 * the row's position, to onIntegrationExchangeSwipeMenuItemClickListener when that is non-null.
 */
package draderel.AndroidClient.Swipemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import draderel.AndroidClient.R;

public class IntegrationExchangeSwipeMenuAdapter extends BaseAdapter implements WrapperListAdapter, IntegrationExchangeSwipeMenuView.OnIntegrationExchangeSwipeItemClickListener {

    private Context context;

    private IntegrationSwipeMenuListView.OnIntegrationExchangeSwipeMenuItemClickListener onIntegrationExchangeSwipeMenuItemClickListener;

    public IntegrationExchangeSwipeMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the shared static list on every call, so changes made through it show up at the
        // next notify or layout.
        return IntegrationExchangeUtil.allList.size();
    }

    @Override
    public Object getItem(int position) {
        return IntegrationExchangeUtil.allList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            // A new row is built only when no recycled view is offered. If parent is not an
            // IntegrationSwipeMenuListView, the cast throws, and the catch below ends with a null
            // return.
            if (convertView == null) {
                holder = new ViewHolder();
                View contentView = View.inflate(context, R.layout.gift_item, null);
                holder.tv1 = (TextView) contentView.findViewById(R.id.giftName_txt);
                holder.tv2 = (TextView) contentView.findViewById(R.id.point_txt);
                holder.tv3 = (TextView) contentView.findViewById(R.id.number_txt);
                SwipeMenu menu = new SwipeMenu(context);
                createMenu(menu);
                IntegrationExchangeSwipeMenuView menuView =new IntegrationExchangeSwipeMenuView(menu,
                        (IntegrationSwipeMenuListView) parent);
                menuView.setOnIntegrationExchangeSwipeItemClickListener(this);
                IntegrationSwipeMenuListView listView = (IntegrationSwipeMenuListView) parent;
                holder.layout = new IntegrationExchangeSwipeMenuLayout(contentView, menuView,
                        listView.getCloseInterpolator(),
                        listView.getOpenInterpolator());
                // Given to the menu view as well, so a menu click reports this row.
                holder.layout.setPosition(position);
                convertView = holder.layout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // The recycled row keeps its menu but takes the new position, so clicks report the
                // row now shown.
                holder.layout.setPosition(position);
            }

            // A missing key or null value is shown as empty text. Any other exception is printed
            // by the catch and getView returns null.
            holder.tv1.setText(textOf(IntegrationExchangeUtil.allList.get(position).get("GiftName")));
            holder.tv2.setText(textOf(IntegrationExchangeUtil.allList.get(position).get("Point")));
            holder.tv3.setText(textOf(IntegrationExchangeUtil.allList.get(position).get("GiftNumber")));

            return convertView;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private String textOf(Object value) {
        // Non-null values go through toString; e.g. an Integer 120 is shown as "120".
        return value == null ? "" : value.toString();
    }

    /**
     * Every row's menu gets one red item titled "item2" with width 300.
     */
    public void createMenu(SwipeMenu menu) {

        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setTitle("item2");
        item.setBackground(new ColorDrawable(Color.RED));
        item.setWidth(300);
        menu.addMenuItem(item);

    }

    @Override
    public void onIntegrationExchangeSwipeItemClick(IntegrationExchangeSwipeMenuView view, SwipeMenu menu, int index) {
        if (onIntegrationExchangeSwipeMenuItemClickListener != null) {
            onIntegrationExchangeSwipeMenuItemClickListener.onIntegrationExchangeSwipeMenuItemClick(view.getPosition(), menu, index);
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return null;
    }

    private class ViewHolder {
        IntegrationExchangeSwipeMenuLayout layout;
        TextView tv1;
        TextView tv2;
        TextView tv3;
    }
}
