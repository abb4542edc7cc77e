/*
 * Lists internal bulletins page by page and shows a chosen bulletin's details in a dialog. Each
 * page is fetched on a worker thread with the blocking "MessageAlert/GetLastBulletin" call. Its
 * rows are appended on the UI thread to listItems, the adapter's backing list, and uiHandler then
 * refreshes the total count, the loaded count and the adapter. Scrolling to a new page advances
 * pageIndex before the next fetch. Tapping a row shows a progress dialog, opens the detail dialog
 * at once, and fills its fields when "MessageAlert/GetBulletinDetail" replies.
 */
package draderel.AndroidClient.MessageAlert;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.MessagesAlertAdListAd;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.UI.ListViewExtNew;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class MessagesAlertAdActivity extends BaseActivityChild {

	private TextView totalNumTv;
	private TextView loadingNumTv;
	private TextView titleTv;
	private TextView scanCountTv;
	private TextView timeTv;
	private ListViewExtNew listView;

	private List<Map<String, String>> listItems;
	private MessagesAlertAdListAd alertAdListAd;
	private String where;

	/**
	 * Zero-based page number sent to the server; it starts at 0 for the first load and only grows.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private int total = 0;
	/**
	 * Number of rows loaded so far across all pages, shown beside the server's total.
	 */
	private int currentNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.messagesalertadactivity_main);
		initView();
		onListener();
		getlastAdData();

	}

	public void initView() {
		listView = (ListViewExtNew) findViewById(R.id.messages_alert_ad_mian_lv);
		totalNumTv = (TextView) findViewById(R.id.list_pages_total_textview);
		loadingNumTv = (TextView) findViewById(R.id.list_pages_loading_tv);

		listView.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Advances before fetching, so the first page-change event requests page 1 after
				// the initial load of page 0.
				pageIndex++;
				getlastAdData();
			}
		});

		listView.setPageSize(pageSize);
		listItems = new ArrayList<Map<String, String>>();
		// The adapter holds listItems itself, so rows must be added to this same list and followed
		// by notifyDataSetChanged.
		alertAdListAd = new MessagesAlertAdListAd(this, listItems);
		listView.setAdapter(alertAdListAd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("内部公告");
	}

	public void onListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ShowProDlg("正在加载...");
				// arg2 is the clicked position in listItems, and that row's map supplies the
				// bulletin's Id.
				showAdInfoDialog(listItems.get(arg2).get("Id"));
			}

		});
	}

	public void getlastAdData() {
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MessageAlert/GetLastBulletin";
					Object[] result = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { pageIndex, pageSize, where });
					if (result.length >= 2) {
						final DataRecord dr = DataRecord.Parse(result[0].toString());
						// Counted on the worker thread, while the rows themselves are added to the
						// adapter's list through UpdateView.
						currentNum += dr.getRows().size();
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								for (int i = 0; i < dr.getRows().size(); i++) {
									listItems.add(dr.getRow(i));
								}
							}
						});

						// result[1] is the server's total row count, which uiHandler shows and
						// passes to the list as its total count.
						total = Integer.parseInt(result[1].toString());

					}

					// Sent even when the reply is short, so the counters and adapter are refreshed
					// after every fetch.
					uiHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}

			}
		}.start();
	}

	private WebView contentView;

	public void showAdInfoDialog(String id) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.messagesalert_ad_item_info, null);
		titleTv = (TextView) view
				.findViewById(R.id.messagesalert_ad_item_info_title_tv);
		scanCountTv = (TextView) view
				.findViewById(R.id.messagesalert_ad_item_info_scan_count_tv);
		timeTv = (TextView) view
				.findViewById(R.id.messagesalert_ad_item_info_time_tv);
		contentView = (WebView) view
				.findViewById(R.id.messagesalert_ad_item_info_content);

		// The fetch runs on its own thread and fills the fields stored above later, so the dialog
		// first appears with empty fields.
		getAdInfoById(id);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("公告详情");
		builder.setView(view);
		builder.setPositiveButton("确定", null);
		builder.show();

	}

	public void getAdInfoById(final String id) {
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MessageAlert/GetBulletinDetail";
					Object[] result = NetworkService.getRemoteClient().Call(
							action, new Object[] { id });
					if (result.length >= 1) {
						final DataRecord dr = DataRecord.Parse(result[0]
								.toString());

						// Logs every key and value of every row before the fields are filled.
						for (int i = 0; i < dr.getRows().size(); i++) {
							for (String key : dr.getRow(i).keySet()) {
								SplashScreen.myLog(i
										+ " -- 获取内部公告详情---> "
										+ key
										+ " == "
										+ dr.getRow(i).get(key));
							}
						}
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								// Only row 0 is shown, and its Detail text is loaded into the
								// WebView as HTML.
								titleTv.setText(dr.getRow(0).get("Title"));
								scanCountTv.setText(dr.getRow(0).get("ReadCount"));
								timeTv.setText(dr.getRow(0).get("PublishTime"));
								contentView.loadDataWithBaseURL("",
										dr.getRow(0).get("Detail"), "text/html",
										"UTF-8", "");
							}
						});
					}
					// The progress dialog opened on item click is closed also when the reply is
					// empty.
					DismissProDlg();
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}

		}.start();
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				totalNumTv.setText(total + "");
				loadingNumTv.setText(currentNum + "");
				listView.setTotalCount(total);
				alertAdListAd.notifyDataSetChanged();
				break;
			}

		}

	};

}
