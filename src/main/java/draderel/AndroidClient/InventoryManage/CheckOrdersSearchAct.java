/*
 * Search form for inventory-check orders that turns its inputs into a SQL-style filter string and
 * hands it back to the screen named by the SourceActivity extra. onCreate builds the views, then a
 * worker thread fetches the store list from Inventory/GetChainStore, and the UI update that
 * follows enables the store spinner and the search menu. Date fields open a date picker dialog
 * instead of taking typed text. Pressing search runs getWhere and starts the source screen through
 * the parent NewBaseActivityGroup with Where, RequestCode and ResultCode extras.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 盘点查询搜索界面
 */
public class CheckOrdersSearchAct extends BaseActivityChild {

	private EditText billNumber_et, createTime_et1, createTime_et2;
	private Spinner chainStoreName_sp;
	/**
	 * Set while a date dialog is open, so that the several touch events of one gesture do not
	 * stack several dialogs; each way of closing the dialog clears it again.
	 */
	private boolean isTimeShowing = false;
	/**
	 * Spinner labels; index i here and index i in tempList describe the same entry, with the
	 * placeholder at 0 in both.
	 */
	private List<String> chainStoreName;
	private ArrayAdapter<String> chainStoreNameAdp;
	private MenuItem menuSearch;
	/**
	 * Filter built by getWhere: zero or more clauses, each starting with " AND ", or empty when
	 * nothing is filled in.
	 */
	private String where = "";
	/**
	 * Row maps from the server (keys Text and Id), used to turn the selected store name back into
	 * its Id.
	 */
	private List<Map<String, String>> tempList;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_checkorders_search);
		initComponents();
		// The network call runs off the UI thread; loadChainStore posts its view changes back
		// through UpdateView.
		new Thread(new Runnable() {
			public void run() {
				loadChainStore();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("查询");
	}

	private void initComponents() {
		billNumber_et = (EditText) findViewById(R.id.billNumber_et);
		chainStoreName_sp = (Spinner) findViewById(R.id.chainStoreName_sp);
		chainStoreName_sp.setPrompt("请选择店面");
		createTime_et1 = (EditText) findViewById(R.id.time_et1);
		createTime_et2 = (EditText) findViewById(R.id.time_et2);

		chainStoreName = new ArrayList<String>();
		tempList = new ArrayList<Map<String, String>>();// 获取id和名字的集合

		chainStoreNameAdp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, chainStoreName);
		chainStoreNameAdp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chainStoreName_sp.setAdapter(chainStoreNameAdp);

		// 弹出时间
		showTimeDailog(createTime_et1);
		showTimeDailog(createTime_et2);

		chainStoreName_sp.setEnabled(false); // 假如未加载出数据就不能点击
		menuSearch = (MenuItem) findViewById(R.id.menuSearch);
		menuSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getWhere();
				final Intent intent = new Intent();
				intent.putExtra("Where", where);
				// The caller's RequestCode is echoed back, or -1 if it sent none, so the source
				// screen can tell which request this result answers.
				intent.putExtra("RequestCode",
						getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", RESULT_OK);
				final String name = getIntent().getStringExtra("SourceActivity");
				// Without a SourceActivity extra, pressing search does nothing.
				if (name != null) {
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent())
									.startSubActivity(CheckOrdersSearchAct.this.getClass(name), intent,
											false, true);
						}
					});
				}
			}
		});
		// Enabled only by loadChainStore after a successful fetch; before that the spinner is
		// empty and getWhere would call toString on a null selection.
		menuSearch.setEnabled(false);
	}

	// 弹出日期时间选择框
	private void showTimeDailog(final EditText view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isTimeShowing) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CheckOrdersSearchAct.this);
					final DatePicker datePicker = UtilTool
							.getDatePicker(CheckOrdersSearchAct.this);
					String[] dateStr = view.getText().toString().split("-");
					// Text written by the OK button has the form year-month-day with a 1-based
					// month, so the month is lowered by one for DatePicker, which counts months
					// from 0 (a stored month of 3 opens the picker at index 2).
					if (dateStr.length > 0
							&& dateStr[0].toString().length() > 0) {
						datePicker.init(Integer.valueOf(dateStr[0]), Integer
								.valueOf(dateStr[1]) - 1,
								Integer.valueOf(dateStr[2]), null);
					} else {
						// An empty field opens the picker at today: adding one year and then
						// taking one off the year leaves the current date, except that a leap day
						// comes back as the 28th.
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.YEAR, 1);
						datePicker.init(calendar.get(Calendar.YEAR) - 1,
								calendar.get(Calendar.MONTH), calendar
										.get(Calendar.DAY_OF_MONTH), null);
					}
					builder.setView(datePicker);
					builder.setTitle("选择时间");
					builder.setPositiveButton(R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									datePicker.clearFocus();
									// The month is written back 1-based and without zero padding,
									// the same form the parsing above splits on.
									view.setText(String.format("%s-%s-%s",
											datePicker.getYear(), datePicker
													.getMonth() + 1,
											datePicker.getDayOfMonth()));
									isTimeShowing = false;
								}
							});
					builder.setNegativeButton(R.string.string_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isTimeShowing = false;
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							isTimeShowing = false;
						}
					});
					builder.create().show();
					// Set right after show() on the UI thread, so later touch events of the same
					// gesture see it and skip.
					isTimeShowing = true;
					view.clearFocus();
				}
				// Returning true consumes the touch, so the EditText never receives it and the
				// soft keyboard does not open; dates can only be set through the dialog.
				return true;
			}
		});
	}

	// 加载店名的集合
	private void loadChainStore() {
		try {
			String action = "Inventory/GetChainStore";
			Object[] res = NetworkService.getRemoteClient().Call(action);
			// An empty response leaves both lists empty and the spinner and search menu disabled.
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				chainStoreName.add("请选择");
				Map<String, String> tempMap = new HashMap<String, String>();
				// The placeholder map has no Text key, so the name lookup in getWhere can never
				// match it.
				tempMap.put("0", "请选择");
				tempList.add(tempMap);
				// Both lists are filled on this worker thread; the adapter is only told of the
				// change afterwards, on the UI thread.
				for (Map<String, String> rows : dr.getRows()) {
					chainStoreName.add(rows.get("Text"));// 店名的集合
					tempList.add(rows);
				}
				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						chainStoreNameAdp.notifyDataSetChanged();
						menuSearch.setEnabled(true);
						chainStoreName_sp.setEnabled(true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	// 将查询条件添加到where中
	private void getWhere() {
		where = "";
		// Quotes are doubled and %% yields a literal %, so the input O'B becomes " AND BillNumber
		// LIKE '%O''B%'".
		if (billNumber_et.getText().toString().trim().length() > 0)
			where += String.format(" AND BillNumber LIKE '%%%s%%'", billNumber_et
					.getText().toString().trim().replace("'", "''"));

		// The placeholder adds no clause; otherwise the first tempList row whose Text equals the
		// selected name supplies the Id, so duplicate store names resolve to the earliest one.
		if (chainStoreName_sp != null
				&& !chainStoreName_sp.getSelectedItem().toString().equals(
						"请选择")) {
			String tempName = chainStoreName_sp.getSelectedItem().toString();
			for (int i = 0; i < tempList.size(); i++) {
				if (tempName.equals(tempList.get(i).get("Text"))) {
					where += String.format(" AND ChainStoreId = '%s'", tempList
							.get(i).get("Id"));
					break;
				}
			}
		}

		// Both bounds are optional and independent; filling both gives a closed range on
		// CreateTime.
		if (createTime_et1.getText().toString().trim().length() > 0)
			where += String.format(" AND CreateTime >= '%s'", createTime_et1
					.getText().toString().replace("'", "''"));
		if (createTime_et2.getText().toString().trim().length() > 0)
			where += String.format(" AND CreateTime <= '%s'", createTime_et2
					.getText().toString().replace("'", "''"));
	}
}
