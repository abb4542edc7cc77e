/*
 * Shows a paged, filterable list of shift handover records from a remote service, opens one
 * record's details in a dialog, and can send that record on to printing. onCreate builds the views
 * and wires the listeners, then starts two background requests: one for the first page of records
 * and one for the user accounts that fill the filter spinner. Worker threads post their results to
 * uihanHandler, which applies them on the UI thread (message 0 appends rows and updates counts,
 * message 1 refreshes the spinner). Paging state and the filter fields are shared by the
 * listeners, the worker threads and the handler, and a search resets them before fetching page
 * zero.
 */
package draderel.AndroidClient.AndroidClient;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Adapter.HandOverListAdpter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.UI.ListViewExtNew;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class HandOverHistoryAct extends BaseActivityChild {

	private ListViewExtNew listView;

	/**
	 * The request offset is pageIndex * pageSize, so with 20 rows per page, pageIndex 2 asks for
	 * rows starting at offset 40.
	 */
	private int pageSize = 20;
	private int pageIndex = 0;
	/**
	 * total is replaced by the server's count on each page, while currentNum adds up the rows
	 * loaded so far for the current search.
	 */
	private int total = 0;
	private int currentNum = 0;
	/**
	 * Backs the list adapter, so it is only changed on the UI thread, in the handler and in the
	 * search click.
	 */
	private List<Map<String, String>> listItems;
	private HandOverListAdpter listAdpter;

	private Button searchTimeBtn;
	private TextView searchTimeTv;
	private Button searchBtn;
	private Spinner searchSp;

	private List<String> termSpinnerStr;
	private ArrayAdapter<String> termSpAdapter;
	private DateTimeView dateView;
	/**
	 * Both stay null until the first search, so the request started in onCreate sends them unset.
	 */
	private String useAccount;
	private String handOverTime;
	
	private TextView totalNumTv;
	private TextView loadingNumTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handoverhistoryact_main);
		ShowProDlg("正在加载...");
		initView();
		setOnListener();
		// The two requests run in parallel on separate threads, so either may finish first.
		getHistoryData();
		getUserList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("历史交班信息");
	}

	public void initView() {
		listView = (ListViewExtNew) findViewById(R.id.handoverhistoryact_lv);
		searchTimeTv = (TextView) findViewById(R.id.handoverhistoryact_search_time_tv);
		searchTimeBtn = (Button) findViewById(R.id.handoverhistoryact_search_time_btn);
		searchBtn = (Button) findViewById(R.id.handoverhistoryact_search_btn);
		searchSp = (Spinner) findViewById(R.id.handoverhistoryact_search_sp);
		totalNumTv = (TextView) findViewById(R.id.list_pages_total_textview);
		loadingNumTv = (TextView) findViewById(R.id.list_pages_loading_tv);

		// Backing list for the spinner adapter; getUserList fills it from a worker thread, and
		// message 1 then notifies the adapter.
		termSpinnerStr = new ArrayList<String>();
		termSpAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchSp.setAdapter(termSpAdapter);

		// Each page change advances pageIndex and fetches the next page; the handler appends those
		// rows rather than replacing the list.
		listView.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				pageIndex++;
				getHistoryData();
			}
		});
		listView.setPageSize(pageSize);

		listItems = new ArrayList<Map<String, String>>();
		listAdpter = new HandOverListAdpter(this, listItems);
		listView.setAdapter(listAdpter);
	}

	public void setOnListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes listItems directly, because the adapter shows that
				// same list in order.
				showItemInfoDialog(listItems.get(arg2));
			}
		});

		searchTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the date text behaves the same as tapping its button.
				searchTimeBtn.performClick();
			}
		});

		searchTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh picker is built on every click. "Clear" empties the text, which sends an
				// empty date, meaning no date filter.
				dateView = new DateTimeView(HandOverHistoryAct.this);
				dateView.showDateOnly();
				dateView.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								searchTimeTv.setText(dateView
										.getDateTimeToStr());
							}
						});
				dateView.setNegativeButton("清除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								searchTimeTv.setText("");
							}
						});
				dateView.show();
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowProDlg("正在查找...");
				// The "不限" entry is sent as an empty account, and so is no entry, before the user
				// list has come or when it failed.
				Object chosen = searchSp.getSelectedItem();
				useAccount = chosen == null || chosen.equals("不限") ? "" : chosen.toString();
				handOverTime = searchTimeTv.getText().toString();

				SplashScreen.myLog("查找---> " + useAccount + " == "
						+ handOverTime);

				// The counters and list are reset before fetching, so the new results start at
				// offset 0 and are not added to the previous search's rows or counts.
				pageIndex = 0;
				total = 0;
				currentNum = 0;
				listItems.clear();
				getHistoryData();
			}
		});
	}

	public void getHistoryData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Arguments are account, date, row offset and page size, in that order.
					String action = "ShiftLogin/GetShiftNotePaged";
					Object[] result;
					result = NetworkService.getRemoteClient().Call(action,
							new Object[] { useAccount, handOverTime,
									pageIndex * pageSize, pageSize });

					// The result must hold the page rows as DataRecord text and then the total
					// count. With fewer entries nothing is added, but message 0 is still sent so
					// the progress dialog closes. The rows go to the list on the UI thread, in the message.
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					if (result.length >= 2) {
						DataRecord dr = DataRecord.Parse(result[0].toString());
						// Adds this page's row count, e.g. 20 after the first page and 40 after
						// the second.
						currentNum += dr.getRows().size();

						for (int i = 0; i < dr.getRows().size(); i++) {
							rows.add(dr.getRow(i));
						}
						// Non-numeric count text throws NumberFormatException, which goes to the
						// catch below, and no message 0 is sent.
						total = Integer.parseInt(result[1].toString());
					}

					// The rows travel in the message, so listItems is only touched on the UI
					// thread.
					uihanHandler.obtainMessage(0, rows).sendToTarget();
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}

	public void getUserList() {
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "ShiftLogin/GetUserList";
					Object[] result;
					result = NetworkService.getRemoteClient().Call(action,
							new Object[] {});
					// "不限" is added first, even when no users come back, so it stays the first
					// spinner entry and means no account filter.
					termSpinnerStr.add("不限");
					if (result.length >= 1) {
						DataRecord dr = DataRecord.Parse(result[0].toString());
						for (int i = 0; i < dr.getRows().size(); i++) {

							for (String key : dr.getRow(i).keySet()) {
								SplashScreen.myLog(i + " -- 获取用户数---> " + key + " == "
										+ dr.getRow(i).get(key));
							}
							// The "Text" column is what the spinner shows and what the search
							// sends as the account.
							termSpinnerStr.add(dr.getRow(i).get("Text"));
						}
					}
					uihanHandler.sendEmptyMessage(1);
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed, so this handler runs its messages on the main
	 * thread's looper.
	 */
	private Handler uihanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj is the row list built in getHistoryData; this is the only place rows are
				// appended.
				listItems.addAll((List<Map<String, String>>) msg.obj);
				listView.setTotalCount(total);
				totalNumTv.setText(total + "");
				loadingNumTv.setText(currentNum + "");
				listAdpter.notifyDataSetChanged();
				DismissProDlg();
				break;
			case 1:
				termSpAdapter.notifyDataSetChanged();
				UtilTool.getFocus(searchTimeTv);
				break;
			default:
				break;
			}
		}
	};
	
	public void showItemInfoDialog(final Map<String, String> item) {
		View view = LayoutInflater.from(this).inflate(R.layout.handoverhistory_item_info, null);
		TextView tv01 = (TextView) view.findViewById(R.id.handover_list_item_01);
		TextView tv02 = (TextView) view.findViewById(R.id.handover_list_item_02);
		TextView tv03 = (TextView) view.findViewById(R.id.handover_list_item_03);
		TextView tv04 = (TextView) view.findViewById(R.id.handover_list_item_04);
		TextView tv05 = (TextView) view.findViewById(R.id.handover_list_item_05);
		TextView tv06 = (TextView) view.findViewById(R.id.handover_list_item_06);
		TextView tv07 = (TextView) view.findViewById(R.id.handover_list_item_07);
		TextView tv08 = (TextView) view.findViewById(R.id.handover_list_item_08);
		TextView tv09 = (TextView) view.findViewById(R.id.handover_list_item_09);
		TextView tv10 = (TextView) view.findViewById(R.id.handover_list_item_10);
		TextView tv11 = (TextView) view.findViewById(R.id.handover_list_item_11);
		TextView tv12 = (TextView) view.findViewById(R.id.handover_list_item_12);
		TextView tv13 = (TextView) view.findViewById(R.id.handover_list_item_13);
		TextView tv14 = (TextView) view.findViewById(R.id.handover_list_item_14);
		TextView tv15 = (TextView) view.findViewById(R.id.handover_list_item_15);
		TextView tv16 = (TextView) view.findViewById(R.id.handover_list_item_16);
		
		Button okBtn = (Button) view.findViewById(R.id.handover_history_ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.handover_history_cancel_btn);
		
		tv01.setText(item.get("ShiftTime"));//交班时间
		tv02.setText(item.get("UserAccount"));//终端号
		// Each numeric field must be present and parseable, because Double.parseDouble throws on
		// null or non-numeric text.
		tv03.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("MoneyUp")))+"");//上缴金额
		tv04.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("MoneyDown")))+"");//下放金额
		tv05.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("LastTotalMoney")))+"");//昨日总额
		tv06.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("MoneyShift")))+"");//本时段总额
		tv07.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalCashIn")))+"");//充现金额
		tv08.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalCardIn")))+"");//充卡金额
		tv09.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalValueIn")))+"");//充值金额
		tv10.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalCountIn")))+"");//充次数量
		tv11.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalValueOut")))+"");//消费金额
		// TotalGift, TotalMember and TotalCount are shown as the raw server text, without
		// two-decimal formatting.
		tv12.setText(item.get("TotalGift"));//赠送金额
		tv13.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalPointIn")))+"");//已充积分
		tv14.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("TotalPointOut")))+"");//已消积分
		tv15.setText(item.get("TotalMember"));//会员个数
		tv16.setText(item.get("TotalCount"));//交易次数
		
		// The dialog is shown before its button listeners are attached. This works because clicks
		// can only arrive after this method returns.
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setContentView(view);
		builder.setTitle("交班详情");
		builder.show();
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the record's Id is passed to printing, and the dialog closes afterwards.
				SkipToPrint(item.get("Id"));
				builder.cancel();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}
	
	/**
	 * Builds the request for the print screen, then starts it through UpdateView inside the parent
	 * activity group. The parent must be a NewBaseActivityGroup, or the cast throws
	 * ClassCastException.
	 */
	public void SkipToPrint(String shiftNoteId) {
		final Intent intent = new Intent();
		intent.putExtra("Action", "ShiftLogin/ShiftPrintAndroidPos");
		intent.putExtra("Index", "7");
		intent.putExtra("Name", "交班");
		intent.putExtra("SourceActivity",
				"draderel.AndroidClient.AndroidClient.LoginAct");
		// Extras are looked up by exact key, so "SourceActivity" and "sourceActivity" are separate
		// entries holding different activity names.
		intent.putExtra("sourceActivity",
				"draderel.AndroidClient.AndroidClient.HandOverHistoryAct");
		intent.putExtra("RequestCode", 0);
		SplashScreen.myLog(" ----------->>>> shiftNoteId =" + shiftNoteId);
		// The print action gets the shift note Id as its single parameter.
		intent.putExtra("Params", new String[] { shiftNoteId });
		intent.putExtra("PrintUtilClassName", "NETWORK");

		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						PrintViewAct.class, intent, true, false);
			}
		});
	}
}
