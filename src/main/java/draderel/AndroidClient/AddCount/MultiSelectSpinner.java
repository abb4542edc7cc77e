package draderel.AndroidClient.AddCount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner that lets several of its items be chosen. A tap opens a dialog with a check box per
 * item. The spinner shows one entry: the chosen items joined by ", " (empty when none is chosen),
 * so getSelectedItem().toString() gives that text and getSelectedItemPosition() is -1 only while
 * there are no items at all.
 */
public class MultiSelectSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {
	private String[] items = new String[0];
	private boolean[] selection = new boolean[0];
	private ArrayAdapter<String> simpleAdapter;

	public MultiSelectSpinner(Context context) {
		super(context);
		init(context);
	}

	public MultiSelectSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		simpleAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		super.setAdapter(simpleAdapter);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		if (which >= 0 && which < selection.length) {
			selection[which] = isChecked;
			showSelection();
		}
	}

	@Override
	public boolean performClick() {
		if (items.length == 0) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(items, selection, this);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
		return true;
	}

	/**
	 * Replaces the choices; none of them is chosen afterwards.
	 */
	public void setItems(List<String> list) {
		items = list.toArray(new String[list.size()]);
		selection = new boolean[items.length];
		showSelection();
	}

	private void showSelection() {
		simpleAdapter.clear();
		if (items.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < items.length; i++) {
				if (selection[i]) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append(items[i]);
				}
			}
			simpleAdapter.add(sb.toString());
			setSelection(0);
		}
		simpleAdapter.notifyDataSetChanged();
	}
}
