/*
 * Fills the member-list search drop-down with condition rows, showing the text found under the
 * given key in each map. The caller's list is used directly and is never changed here. Each row is
 * inflated once from memberlistsearchadpater, and its single TextView is stored as the view tag so
 * that recycled rows only get new text.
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

/*
 * 会员列表搜索框下拉的查询条件列表：每行显示 key 列的文字（如查询条件的 "Title"）
 * */
public class MemberListSearchAdpater extends BaseAdapter {

	private Context context;

	private List<Map<String, String>> list;

	/**
	 * The column whose text each row shows.
	 */
	private String key;

	/**
	 * The key picks the column that every row shows, for example "Title" for the search
	 * conditions.
	 */
	public MemberListSearchAdpater(Context context, List<Map<String, String>> list, String key) {
		this.context = context;
		this.list = list;
		this.key = key;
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
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.memberlistsearchadpater, null);
			textView = (TextView) convertView.findViewById(R.id.member_list_ad_item_tv);
			// The row has only one view that needs binding, so the TextView itself serves as the
			// tag and no holder class is needed.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		// A map that lacks the key gives null, and the row then shows no text.
		textView.setText(list.get(position).get(key));
		return convertView;
	}
}
