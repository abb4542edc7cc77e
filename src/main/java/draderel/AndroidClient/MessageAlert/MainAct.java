/*
 * Shows a day's business statistics as HTML in a WebView, for a date picked through a date picker
 * dialog. onCreate reads the user's sub-permissions, fills the date field with today's date,
 * collects the consumption-package permissions and then requests today's figures; the search
 * button requests whatever date the field holds. LoadStatistics sends the date to the remote
 * "MessageAlert/GetStatistics" call, and its callback builds the HTML and renders it on the UI
 * thread. The stored-value and count-consumption lines are added only when those packages were
 * granted. Two menu items open the bulletin and service-note screens inside the parent activity
 * group, and each is disabled when its permission is absent.
 */
package draderel.AndroidClient.MessageAlert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {

	private WebView webView;
	private SimpleDateFormat formatter;
	private Date curDate;
	private EditText searchDate;
	private String todayDate;
	private Button search;
	private MenuItem adBtn;
	private MenuItem goBtn;
	private MenuItem serviceBtn;
	/**
	 * Sub-permission names under MessageAlert; LoadStatistics checks them for TodayStatistics and
	 * OnListener checks them for ServiceNote.
	 */
	private List<String> permitions;
	/**
	 * Names from the ValueConsume and CountConsume sub-permissions, filled by GetPackages;
	 * LoadStatistics only tests it with contains.
	 */
	private List<String> packages;
	/**
	 * True while the date picker dialog is open, so further touch events on the date field do not
	 * open a second dialog.
	 */
	private boolean isShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.businesscenter_messagealert);

		// ininView must run first, because it sets permitions, webView and todayDate, which both
		// of the following calls read.
		ininView();
		// packages is captured by LoadStatistics for its callback, and must be set before that
		// call.
		GetPackages();
		LoadStatistics(todayDate);
		OnListener();
	}

	public void ininView() {
		permitions = Utility.GetSubPermition(Global.getMenus(), "MessageAlert");
		webView = (WebView) findViewById(R.id.wv);

		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.setOnTouchListener(null);
		webView.setOnLongClickListener(null);

		adBtn = (MenuItem) findViewById(R.id.menuConfirm_ad);
		goBtn = (MenuItem) findViewById(R.id.menuConfirm_go);
		serviceBtn = (MenuItem) findViewById(R.id.menuConfirm_service);

		search = (Button) findViewById(R.id.search_button);
		searchDate = (EditText) findViewById(R.id.searchdate);

		// This pattern gives zero-padded text, so the initial field value splits on '-' into three
		// numeric parts that the touch handler parses back.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		curDate = new Date(System.currentTimeMillis());
		todayDate = formatter.format(curDate);

		searchDate.setText(todayDate);

	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle("当日提醒");
		setButtonContent("返回");
	}

	private void OnListener() {
		// The date field is only edited through the date picker dialog
		searchDate.setInputType(InputType.TYPE_NULL);
		searchDate.clearFocus();

		searchDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				if (!isShowing) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
					final DatePicker datePicker = UtilTool.getDatePicker(MainAct.this);
					// Splitting on '-' gives the year, month and day strings; an empty field gives
					// one empty element, which the check below sends to the else branch.
					String[] dateStr = searchDate.getText().toString().split("-");

					if (dateStr.length > 0 && dateStr[0].toString().length() > 0) {
						// DatePicker months count from 0, so a field month of 3 is passed as 2;
						// field text without three numeric parts makes Integer.valueOf or the
						// array index throw here.
						datePicker.init(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]) - 1, Integer.valueOf(dateStr[2]), null);
					} else {
						Calendar calendar = Calendar.getInstance();
						// Adding one year and then subtracting it again in the init call leaves
						// the picker on the current date.
						calendar.add(Calendar.YEAR, 1);
						datePicker.init(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
					}

					builder.setView(datePicker);
					builder.setTitle("选择时间");
					builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							datePicker.clearFocus();
							// Writes the picked date back after adding 1 to the 0-based month. %s
							// adds no zero padding, so month 3 appears as 3 rather than 03, and
							// the split and Integer.valueOf above still read that form.
							searchDate.setText(String.format("%s-%s-%s", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
							isShowing = false;
						}
					});
					builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							isShowing = false;
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isShowing = false;
						}
					});
					builder.create().show();
					// Set after show(), so isShowing stays true until OK, Cancel or a cancel of
					// the dialog clears it.
					isShowing = true;

					searchDate.clearFocus();
				}
				// Returning true consumes every touch event, so the field never gets a keyboard or
				// cursor, and touches while the dialog is up end here without effect.
				return true;
			}

		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String dates = searchDate.getText().toString();
				// Sends the field text as it stands, padded or unpadded, without any further
				// formatting.
				LoadStatistics(dates);
			}
		});

		adBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// Both menu items start their screen through the parent MainGroupAct, so this
				// activity must run as that group's child; the extra names this class as the
				// source.
				intent.putExtra("SourceActivity", "draderel.AndroidClient.MessageAlert.MainAct");
				((MainGroupAct) getParent()).startSubActivity(MessagesAlertAdActivity.class, intent, true);
			}
		});

		goBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.MessageAlert.MainAct");
				((MainGroupAct) getParent()).startSubActivity(MessagesAlertGoActivity.class, intent, true);
			}
		});

		// ServiceNote is looked up among MessageAlert's sub-permissions, while the bulletin check
		// below looks in the Bulletin menu's own sub-permissions for an entry named Bulletin.
		if (!permitions.contains("ServiceNote")) {
			goBtn.setEnabled(false);
		}

		if (!Utility.GetSubPermition(Global.getMenus(), "Bulletin").contains("Bulletin")) {
			adBtn.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		webView = null;
		formatter = null;
		curDate = null;

		// packages is the same list object that a pending LoadStatistics callback holds as pk, so
		// clear() empties the list that callback reads; the callback's webView null check then
		// stops it before rendering.
		packages.clear();
		packages = null;

		System.gc();
		super.onDestroy();
	}

	private void LoadStatistics(final String date) {
		// Without TodayStatistics, a fixed notice is shown and no remote call is made.
		if (!permitions.contains("TodayStatistics")) {
			String text = "<div style=\"text-align:center;\">"
					+ "<span style=\"line-height:1.5;color:#999999;\">" + "无查看权限"
					+ "</span>"
					+ "<span style=\"line-height:1.5;color:#999999;\">"
					+ "</span></div>";
			webView.loadDataWithBaseURL("", text, "", "UTF-8", "");
		} else
			try {
				// Captured here because onDestroy sets packages to null before the callback may run.
				final List<String> pk = packages;

				NetworkService
						.getRemoteClient()
						.CallAsync(
								"MessageAlert/GetStatistics",
								new Object[] { date },
								new RPCCallBack() {
									@Override
									public void CallBack(Object obj,
											Object[] data) {
										// An empty reply renders nothing and leaves the view as it
										// was.
										if (data.length > 0) {
											// Every value below is read from row 0 of its column,
											// so the reply must carry each column with at least
											// one row.
											final DataRecord dr = DataRecord
													.Parse(data[0].toString());

											final StringBuilder text = new StringBuilder();

											{
												// %.0f and %.2f need a Double, so a MemberIncrease
												// text of '3' prints 3 and a MemberCardSum of
												// '1234.5' prints 1234.50.
												text.append(String
														.format("新增<span style='color: Red; font-weight: bold;'> %.0f</span>个会员,售卡金额共<span style='color: Red; font-weight: bold;'>%.2f</span> 元<br><br>",
																Double.valueOf(dr
																		.getColumn(
																				"MemberIncrease")
																		.get(0)),
																Double.valueOf(dr
																		.getColumn(
																				"MemberCardSum")
																		.get(0))));
											}

											{
												// %1$d needs an Integer, and Integer.valueOf throws
												// NumberFormatException if the column holds decimal
												// text such as '3.0'.
												text.append(String
														.format("有<span style='color: Red; font-weight: bold;'>%1$d</span>个会员过生日<br><br>",
																Integer.valueOf(dr
																		.getColumn(
																				"MemberBirthday")
																		.get(0))));
											}

											{
												text.append(String
														.format("产生<span style='color: Red; font-weight: bold;'>%.0f</span> 笔消费,共<span style='color: Red; font-weight: bold;'>%.2f</span>元<br><br>",
																Double.valueOf(dr
																		.getColumn(
																				"GoodsCount")
																		.get(0)),
																Double.valueOf(dr
																		.getColumn(
																				"GoodsSum")
																		.get(0))));
											}

											// pk holds the granted package names, so these lines
											// appear only for users given the matching
											// sub-permission.
											if (pk
													.contains("ValueConsume")) {
												text.append(String
														.format("产生<span style='color: Red; font-weight: bold;'>%.2f</span>元储值消费,<span style='color: Red; font-weight: bold;'>%.2f</span>元储值充值<br><br>",
																Double.valueOf(dr
																		.getColumn(
																				"ValueConsume")
																		.get(0)),
																Double.valueOf(dr
																		.getColumn(
																				"ValueSum")
																		.get(0))));
											}

											if (pk
													.contains("CountConsume")) {
												text.append(String
														.format("产生<span style='color: Red; font-weight: bold;'>%1$d</span>笔计次消费<br><br>",
																Integer.valueOf(dr
																		.getColumn(
																				"CountConsume")
																		.get(0))));

												text.append(String
														.format("增加<span style='color: Red; font-weight: bold;'>%.0f</span>笔计次,共<span style='color: Red; font-weight: bold;'>%.2f</span>元<br><br>",
																Double.valueOf(dr
																		.getColumn(
																				"CountNote")
																		.get(0)),
																Double.valueOf(dr
																		.getColumn(
																				"CountNoteSum")
																		.get(0))));
											}

											{
												text.append(String
														.format("产生<span style='color: Red; font-weight: bold;'>%1$d</span>笔撤销<br><br>",
																Integer.valueOf(dr
																		.getColumn(
																				"UndoNoteCount")
																		.get(0))));

											}

											UpdateView(new ViewUpdate() {

												@Override
												public void OnUpdate() {
													// onDestroy sets webView to null, so a reply that
													// arrives after the activity is gone is dropped
													// here.
													if (webView == null) {
														return;
													}
													webView.clearView();
													webView.getSettings()
															.setJavaScriptEnabled(
																	true);
													webView.loadDataWithBaseURL(
															"",
															String.valueOf(text),
															"", "UTF-8", "");

													// The progress dialog is closed only after the
													// figures have been loaded into the view.
													DismissProDlg();
												}
											});
										}
									}
								}, null);

			} catch (Exception e) {
				ThrowException(e);
				e.printStackTrace();
			}
	}

	/**
	 * Concatenates the ValueConsume and CountConsume sub-permission lists into a new list;
	 * duplicates are kept, which does not matter because the list is only tested for membership.
	 */
	private void GetPackages() {
		List<String> ps = new ArrayList<String>();
		List<String> p = Utility.GetSubPermition(Global.getMenus(),
				"ValueConsume");
		List<String> q = Utility.GetSubPermition(Global.getMenus(),
				"CountConsume");

		for (String o : p) {
			ps.add(o);
		}

		for (String o : q) {
			ps.add(o);
		}

		packages = ps;
	}
}
