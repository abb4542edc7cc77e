package draderel.AndroidClient.AndroidClient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import draderel.AndroidClient.R;

/**
 * Rows of the server address drop-down. Tapping a row sends message 1 to handler with the row's
 * position as the "selIndex" int of its data.
 */
public class OptionsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Handler handler;
	private ArrayList<String> list;

	public OptionsAdapter(Context context, Handler handler, ArrayList<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.option_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.item_text);
		textView.setText(list.get(position));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
