/*
 * Builds a search filter for purchase and return bill records and sends it back to the screen that
 * opened this one. onCreate fills the bill-type spinner from a fixed list, then loads the creator
 * spinner on a worker thread from the remote "Inventory/GetEndUserList" call. Touching either date
 * field opens a date-picker dialog. The search menu item turns the fields into a string of " AND
 * ..." clauses through getSearchCondition. It then asks the parent NewBaseActivityGroup to start
 * the SourceActivity named in the launching intent, passing that string as the "Where" extra.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.Activity;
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

public class ProOrdersSearchAct extends BaseActivityChild {
	private EditText billNumber_et, createTime_one_et, createTime_two_et;
	private Spinner billType_sp, creator_sp;
	private ArrayAdapter<String> billTypeAdp, creatorAdp;
	private List<String> billTypeList, creatorList;
	private List<Map<String, String>> tempcreatorList;
	/**
	 * Shared by both date fields, so at most one picker dialog is open at a time. It is set after
	 * show() and cleared by OK, by the cancel button, or when the dialog is cancelled.
	 */
	private boolean isTimeShowing = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_proorders_search);
		initComponents();
		loadBillType();
		// The remote call runs off the UI thread; the spinner data itself is only changed inside
		// the UpdateView callback in loadUserAccount.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ShowProDlg("加载中");
				loadUserAccount();
				DismissProDlg();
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
		billType_sp = (Spinner) findViewById(R.id.billType_sp);
		billType_sp.setPrompt("请选择单据类型");
		creator_sp = (Spinner) findViewById(R.id.creator_sp);
		creator_sp.setPrompt("请选择创建者");
		createTime_one_et = (EditText) findViewById(R.id.createTime_one_et);
		createTime_two_et = (EditText) findViewById(R.id.createTime_two_et);
		// 初始化list
		billTypeList = new ArrayList<String>();
		creatorList = new ArrayList<String>();
		tempcreatorList = new ArrayList<Map<String, String>>();
		// 初始化adp
		billTypeAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, billTypeList);
		billTypeAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		creatorAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, creatorList);
		creatorAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		billType_sp.setAdapter(billTypeAdp);
		creator_sp.setAdapter(creatorAdp);
		// Both date fields get the same touch-driven picker and write text in the same unpadded
		// "year-month-day" form.
		showTimeDailog(createTime_one_et);
		showTimeDailog(createTime_two_et);
		MenuItem menuSearch = (MenuItem) findViewById(R.id.menuSearch);
		menuSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("Where", getSearchCondition());
				// The launching intent's request code is echoed back (-1 if absent), so the
				// receiving screen can tell which request this result answers.
				intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", Activity.RESULT_OK);
				final String name = getIntent().getStringExtra("SourceActivity");
				// Without a "SourceActivity" extra the click builds the intent but goes nowhere.
				if (name != null) {
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) ProOrdersSearchAct.this.getParent())
									.startSubActivity(ProOrdersSearchAct.this.getClass(name), intent, false, true);
						}
					});
				}
			}
		});
	}
	private void showTimeDailog(final EditText view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// One touch sends several motion events (down, move, up); the flag keeps them from
				// stacking several dialogs.
				if (!isTimeShowing) {
					/** 弹出时间对话框 **/
					AlertDialog.Builder builder = new AlertDialog.Builder(ProOrdersSearchAct.this);
					final DatePicker datePicker = UtilTool.getDatePicker(ProOrdersSearchAct.this);
					String[] dateStr = view.getText().toString().split("-");
					// Text already in the field (written by the OK handler below) is parsed back,
					// so the picker reopens on the chosen day. An empty field yields a single
					// empty part, which takes the else branch.
					if (dateStr.length > 0 && dateStr[0].toString().length() > 0) {
						// The field holds a 1-based month and DatePicker uses 0-based months: text
						// month 3 becomes index 2.
						datePicker.init(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]) - 1,
								Integer.valueOf(dateStr[2]), null);
					} else {
						Calendar calendar = Calendar.getInstance();
						// Adding one year and then subtracting one in init leaves the picker on
						// today's date.
						calendar.add(Calendar.YEAR, 1);
						datePicker.init(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DAY_OF_MONTH), null);
					}
					builder.setView(datePicker);
					builder.setTitle("选择时间");
					builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							datePicker.clearFocus();
							// getMonth() is 0-based, so 1 is added back; index 2 is written as
							// month 3.
							view.setText(String.format("%s-%s-%s", datePicker.getYear(), datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							isTimeShowing = false;
						}
					});
					builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isTimeShowing = false;
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							isTimeShowing = false;
						}
					}).create().show();
					isTimeShowing = true;
					view.clearFocus();
				}
				// Returning true consumes the touch, so the EditText's own touch handling (focus,
				// keyboard) does not run.
				return true;				
			}
			
		});
	}

	private void loadBillType() {
		// The placeholder stays at position 0; getSearchCondition treats it as "no type filter".
		billTypeList.add("请选择");
		billTypeList.add("进货单");
		billTypeList.add("退货单");
		billTypeAdp.notifyDataSetChanged();
	}

	private void loadUserAccount() {
		try {
			String action = "Inventory/GetEndUserList";
			// 调用对应的webservice
			Object[] res = NetworkService.getRemoteClient().Call(action, null);
			// If the server returns nothing, the creator spinner stays empty and getSelectedItem()
			// is null, which getSearchCondition checks for.
			if (res.length > 0) {
				Map<String, String> item = new HashMap<String, String>();
				final List<String> names = new ArrayList<String>();
				// The placeholder is put first so it is the default selection and means "any
				// creator".
				names.add("请选择");
				item.put("请选择", "");
				tempcreatorList.add(item);
				DataRecord dr = DataRecord.Parse(res[0].toString());
				for (Map<String, String> rows : dr.getRows()) {
					names.add(rows.get("Text").toString());
					item.put(rows.get("Text").toString(), rows.get("Id").toString());
					tempcreatorList.add(item);
				}
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						creatorList.addAll(names);
						creatorAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			// Any failure (network or parse) is passed to the base class handler, and the spinner
			// keeps whatever it had.
			ThrowException(e);
			e.printStackTrace();
		}
	}

	// 单据查询
	private String getSearchCondition() {
		// Every clause starts with " AND", so the result can be appended after other criteria. It
		// stays empty when no field is set.
		String condition = "";
		// In the LIKE pattern, each %% in the format string yields a literal %. Bill number A1
		// gives " AND BillNumber LIKE '%A1%'", a substring match.
		if (billNumber_et.getText().toString().trim().length() > 0) {
			// Quotes are doubled so the value stays inside the SQL literal
			condition += String.format(" AND BillNumber LIKE '%%%s%%'",
					billNumber_et.getText().toString().trim().replace("'", "''"));
		}
		if (!billType_sp.getSelectedItem().toString().equals("请选择")) {
			// "进货单" maps to Type 1 and any other non-placeholder choice (here only "退货单") to Type
			// 2.
			if (billType_sp.getSelectedItem().toString().equals("进货单")) {
				condition += String.format(" AND Type = '%s'", "1");
			} else {
				condition += String.format(" AND Type = '%s'", "2");
			}
		}
		// The creator clause compares against the displayed name text, not the Id the server sent
		// with it.
		if (creator_sp.getSelectedItem() != null && !creator_sp.getSelectedItem().toString().equals("请选择")) {
			condition += String.format(" AND UserAccount = '%s'",
					creator_sp.getSelectedItem().toString().replace("'", "''"));
		}
		// The bounds are the picker's unpadded text, compared as given: the first field is an
		// inclusive lower bound and the second an inclusive upper bound.
		if (createTime_one_et.getText().toString().length() > 0) {
			condition += String.format(" AND CreateTime >= '%s'",
					createTime_one_et.getText().toString().replace("'", "''"));
		}
		if (createTime_two_et.getText().toString().length() > 0) {
			condition += String.format(" AND CreateTime <= '%s'",
					createTime_two_et.getText().toString().replace("'", "''"));
		}
		return condition;
	}

}
