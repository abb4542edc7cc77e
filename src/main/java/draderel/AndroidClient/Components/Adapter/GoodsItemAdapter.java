/*
 * Shows goods item maps as rows of barcode, name and price with a check box, with two check modes
 * chosen through setIsSingle. In multi mode a tap only flips that row's IsChecked. In single mode,
 * checking a row also unchecks the one recorded in checkedIndex and refreshes the list, and
 * getCheckedItem returns the recorded map. When activityId is 1 the check controls are hidden. In
 * that case rows whose map has ImagePath send a click to GoodsItemAct.context to load the item by
 * GoodsItemGuid, and a long press there deletes it. Check state lives in the shared listItems
 * maps, and the views redraw from them on each bind.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.R;

public class GoodsItemAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater listContainer; // 视图容器
	/**
	 * checkedIndex is only updated while this is true, so getCheckedItem reflects choices made in
	 * single mode only.
	 */
	private boolean isSingle = false;
	private int checkedIndex=-1;				//选中的项
	private List<Map<String, Object>> listItems;
	
	/**
	 * Fixed at construction; the value 1 hides the check box and its layout and enables the click
	 * and long-press actions in getView.
	 */
	private int activityId = 0; 

	public GoodsItemAdapter(Context context, List<Map<String, Object>> listItems, int activityId)
	{
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.activityId = activityId;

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
	
	public void setIsSingle(boolean isSingle)
	{
		this.isSingle = isSingle;
	}
	
	 /**
	   * @category 获得选中的对象
	   * @return 
	   */
	  public Object getCheckedItem()
	  {
		  // Returns null when checkedIndex is -1, otherwise the map at that index.
		  return (checkedIndex!=-1)?listItems.get(checkedIndex):null;
	  }
	  
      @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          ListItemView listItemView = null;
          // Final copy of the position so the anonymous listeners below act on this bind's row.
          final int selectID = position;

          if (convertView == null) {
              listItemView = new ListItemView();
              // 定制View层的结构
              convertView = listContainer.inflate(R.layout.goodsitem_item,
                      null);
              // 注册View
              listItemView.goodsId = (TextView) convertView
                      .findViewById(R.id.goodsId_txt);

              listItemView.goodsName = (TextView) convertView
                      .findViewById(R.id.goodsName_txt);

              listItemView.price = (TextView) convertView
                      .findViewById(R.id.goodsPrice_txt);
              listItemView.check = (CheckBox) convertView
                      .findViewById(R.id.isChecked_chx);
              listItemView.ll  = (LinearLayout) convertView
                      .findViewById(R.id.goodsitem_adpater_ischeck_ll);
              listItemView.goodsIdTxt = (TextView) convertView.findViewById(R.id.goodsId_txt);
             
              // Applied only when a row is first inflated; activityId never changes, so recycled
              // rows already carry the right visibility.
              if (activityId == 1) {
                  listItemView.check.setVisibility(View.GONE);
                  listItemView.ll.setVisibility(View.GONE);  
              }else {
                  listItemView.check.setVisibility(View.VISIBLE);
                  listItemView.ll.setVisibility(View.VISIBLE);
              }
              
              convertView.setTag(listItemView);
          } else {
              listItemView = (ListItemView) convertView.getTag();
          }
          // goodsIdTxt is looked up with the same id as goodsId, so this shows or hides the
          // barcode depending on whether the map has a GoodsItemTypeGuid key. It runs on every
          // bind so a recycled row is reset.
          if (!listItems.get(position).containsKey("GoodsItemTypeGuid")) {
              listItemView.goodsIdTxt.setVisibility(View.GONE);
          }else {
              listItemView.goodsIdTxt.setVisibility(View.VISIBLE);
          }
          // Barcode must be non-null or toString throws, while String.valueOf shows a missing
          // Price as "null".
          listItemView.goodsId.setText(listItems.get(position).get("Barcode").toString());
          listItemView.goodsName.setText((String) listItems.get(position).get(
                  "GoodsName"));
          listItemView.price.setText(String.valueOf(listItems.get(position).get(
                  "Price")));

          listItemView.check.setChecked(Boolean.valueOf(listItems.get(position)
                  .get("IsChecked").toString()));

          convertView.setClickable(true);
          
          // Forwards a tap on the row to its check box, using the holder in the row's tag to find
          // it.
          convertView.setOnClickListener(new View.OnClickListener() // 列表项的main点击监听
                  {
                      @Override
                      public void onClick(View v) {
                          ListItemView listItemView=(ListItemView) v.getTag();
                          listItemView.check.setClickable(true);
                          listItemView.check.performClick();
                          }        
                      }
                  );
          
          listItemView.check.setOnClickListener(new android.view.View.OnClickListener() 
          {
              @Override
              public void onClick(View v) {
                  // Example in single mode: row 1 is checked (checkedIndex 1) and row 4 is tapped,
                  // so row 4 stores true, row 1 stores false, checkedIndex becomes 4 and the list
                  // refreshes. Tapping row 4 again stores false and sets checkedIndex to -1.
                  boolean CheckStatus = true;
                  if(!isSingle)
                  {
                      CheckStatus = !Boolean.parseBoolean(
                                  listItems.get(selectID).get("IsChecked").toString());
                       // The box already toggled itself in performClick; setting it from the
                       // stored flag keeps the view and the map in step.
                       listItems.get(selectID).put("IsChecked", CheckStatus);
                       ((CheckBox)v).setChecked(CheckStatus);
                  }
                  else
                  {
                      CheckStatus = !Boolean.parseBoolean(
                                  listItems.get(selectID).get("IsChecked").toString());
                       listItems.get(selectID).put("IsChecked", CheckStatus);
                       if(CheckStatus)
                       {
                           if(checkedIndex!=-1)
                               listItems.get(checkedIndex).put("IsChecked", false);
                           
                           checkedIndex = selectID;
                           notifyDataSetChanged();//当checkbox选中时更新列表
                       }
                       else
                       {
                           checkedIndex = -1;
                       }
                  }
              }
          });
          // Only rows bound now with ImagePath, and only when activityId is 1, swap the forwarding
          // click listener for the detail action. Other rows keep the forwarding listener set
          // above.
          if (activityId == 1 && listItems.get(selectID).containsKey("ImagePath")) {
              convertView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      SplashScreen.myLog(selectID
                              + "-----> 点击事件----> "
                              + listItems
                                      .get(selectID).get("GoodsItemGuid").toString());
                      // GoodsItemAct.context is a static field read at click time; GoodsItemGuid
                      // must be present or toString throws.
                      GoodsItemAct.context.getGoodsItemInfoByGuid(listItems
                              .get(selectID).get("GoodsItemGuid").toString());
                  }

              });
              convertView.setLongClickable(true);
              convertView.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View v) {
                      SplashScreen.myLog(selectID+"-----> 长按事件----");
                      GoodsItemAct.context.deleteGoodsItem(listItems.get(selectID));
                      // Returning true consumes the long press, so the row's click listener
                      // does not also run on release.
                      return true;
                  }
              });
          }else {
              // A recycled row that once held an ImagePath item keeps its old long-click listener,
              // but turning off long-clickable stops long presses from reaching it.
              convertView.setLongClickable(false);
          }
          return convertView;
      }

	/**
	 * 商品列表item并携带相应信息的view
	 * 
	 */
	public final class ListItemView { // 项的控件类

		public TextView goodsId;
		public TextView goodsName, price;	//名称、价格
		public CheckBox check;
        private TextView goodsIdTxt;
        private LinearLayout ll;

	}

}
