/*
 * Feeds a list of action entries from two parallel lists: drawable resource ids, and string arrays
 * whose first element is the label. Row views are recycled through a tag holder, and the count
 * comes from the image list alone.
 */
package draderel.AndroidClient.Components.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import draderel.AndroidClient.R;

public class LakalaActionAdpter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater listContainer;
	
	/**
	 * Drawable resource ids, one per entry; getItem returns these ids.
	 */
	private List<Integer> actionImgId;
	
	/**
	 * Index i here pairs with index i of actionImgId, so this list needs at least as many entries.
	 * Only element 0 of each array is shown.
	 */
	private List<String[]> actionName;
	

	public LakalaActionAdpter(Context context, List<Integer> actionImgId,
			List<String[]> actionName) {
		this.context = context;
		this.actionImgId = actionImgId;
		this.actionName = actionName;

		listContainer = LayoutInflater.from(this.context);
	}

	public final class ListItemView {
		public ImageView img;
		public TextView text;
	}

	@Override
	public int getCount() {
		return actionImgId.size();
	}

	@Override
	public Object getItem(int position) {
		
		return actionImgId.get(position);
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

			convertView = listContainer.inflate(R.layout.lakala_action_item,
					null);
			listItemView.img = (ImageView) convertView
					.findViewById(R.id.lakala_action_item_img);
			listItemView.text = (TextView) convertView
					.findViewById(R.id.lakala_action_item_text);

			convertView.setTag(listItemView);

		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// The id is applied as the view's background, not as its image source.
		listItemView.img.setBackgroundResource(actionImgId.get(position));
		listItemView.text.setText(actionName.get(position)[0]);

		return convertView;
	}

}
