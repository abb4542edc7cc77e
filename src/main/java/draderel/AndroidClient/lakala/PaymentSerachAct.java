/*
 * Shows a list of orders fetched from a remote cashier service and lets the user filter it by
 * payment channel (left dropdown) and payment status (right dropdown). loadData builds a where
 * clause from the two selections, calls the service on a worker thread, turns each row's Status
 * code into a label and TotalMoney into two decimals, stages the rows in tempList, then posts to
 * paymentHandler. The handler fills either the paged main list through allList (message 1) or the
 * shared PaymentSerachUtil.allList behind one of two swipe-menu lists (messages 2 and 3). Swiping
 * a row in those lists calls a revoke or delete service, removes the row on success and shows the
 * server's message (message 5).
 */
package draderel.AndroidClient.lakala;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.PaymentSerachMainViewAdapter;
import draderel.AndroidClient.Components.Adapter.PaymentSerachPopupWindowAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.PaymentSerachSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.PaymentSerachSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.PaymentSerachUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;

/**
 * 交易查询界面
 */
public class PaymentSerachAct extends BaseActivityChild {
	private LinearLayout leftConditionLl;// 左边按钮
	private LinearLayout rightConditionLl;// 右边按钮
	private TextView leftTv;
	private TextView rightTv;
	private TextView noDataTv;
	private PopupWindow leftPopupWindow;
	private PopupWindow rightPopupWindow;
	/**
	 * Rebuilt on every left popup opening, with four or five labels depending on
	 * Mglobal.whichMachine.
	 */
	private String[] leftArr;
	/**
	 * Paged main list bound to allList, shown when no status or "all statuses" is selected.
	 */
	private ListViewExt lv;
	/**
	 * Swipe list shown for the payment-succeeded status, with an undo swipe action.
	 */
	private PaymentSerachSwipeMenuListView undoLv;
	/**
	 * Swipe list shown for both the waiting and the failed statuses, with a delete swipe action.
	 */
	private PaymentSerachSwipeMenuListView deleteLv;
	private PaymentSerachMainViewAdapter allAdapter;
	/**
	 * One swipe adapter shared by undoLv and deleteLv; every change to PaymentSerachUtil.allList
	 * is followed by notifyDataSetChanged on it.
	 */
	private PaymentSerachSwipeMenuAdapter adapter;

	/**
	 * loadData resets this to 20 for the main list or Integer.MAX_VALUE when a status list is
	 * active, so status lists arrive in a single request.
	 */
	private int pageSize = 20;// 默认显示的一页行数
	/**
	 * A row offset rather than a page number: page 2 with pageSize 20 gives 40.
	 */
	private int currentPageIndex = 0;// 当前加载的起始位置
	/**
	 * Holds the value set by whichever popup was clicked last: a channel key from the left popup
	 * or a status code from the right one; loadData reads it according to orientationType.
	 */
	private String selectedType = "";
	/**
	 * Either empty, the succeeded label or the failed label; it picks the target list in the
	 * handler and the page size in loadData.
	 */
	private String rightSelectType = "";

	private ArrayList<Map<String, Object>> allList;
	/**
	 * Staging buffer filled by loadData; the handler copies it into allList or
	 * PaymentSerachUtil.allList.
	 */
	private ArrayList<Map<String, Object>> tempList;

	/**
	 * Message codes: 1 fills the main list, 2 and 3 fill the succeeded and failed swipe lists, 4
	 * clears everything before a fresh query, 5 shows a revoke or delete result.
	 */
	private Handler paymentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is the boxed total row count taken from results[0] in loadData.
				lv.setTotalCount(Integer.parseInt(String.valueOf(msg.obj)));

				// Scrolls to the first row of the page just loaded, e.g. row 20 after the second
				// page.
				lv.setSelection(currentPageIndex);

				if (tempList.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noDataTv.setVisibility(View.GONE);
				}
				lv.requestLayout();
				// allList is rebuilt from tempList, which holds every page loaded so far, so the
				// adapter shows them all.
				allList.clear();
				for (Map<String, Object> map : tempList) {
					allList.add(map);
				}
				allAdapter.notifyDataSetChanged();

				// Re-enables scrolling on lv once the page is shown.
				lv.setScroll(true);

				DismissProDlg();
				break;

			case 2:

				// The shared list gets tempList's rows; reassigning the adapter rebinds undoLv to
				// it.
				PaymentSerachUtil.addList(tempList);
				if (PaymentSerachUtil.allList.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noDataTv.setVisibility(View.GONE);
				}
				undoLv.requestLayout();

				adapter.notifyDataSetChanged();
				undoLv.setAdapter(adapter);

				DismissProDlg();
				break;

			case 3:
				// Same as case 2 but for deleteLv, which serves both the waiting and the failed
				// statuses.
				PaymentSerachUtil.addList(tempList);
				if (PaymentSerachUtil.allList.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noDataTv.setVisibility(View.GONE);
				}
				deleteLv.requestLayout();
				adapter.notifyDataSetChanged();
				deleteLv.setAdapter(adapter);

				DismissProDlg();
				break;

			case 4:
				// Sent only for requests starting at offset 0, so old rows vanish before the new
				// query's rows are added.
				PaymentSerachUtil.allList.clear();
				undoLv.requestLayout();
				deleteLv.requestLayout();
				adapter.notifyDataSetChanged();

				lv.requestLayout();
				lv.setScroll(true);
				allList.clear();
				allAdapter.notifyDataSetChanged();
				break;

			case 5:
				// msg.obj is the service's message text from results[1].
				DismissProDlg();
				ShowMsgBox(String.valueOf(msg.obj), "提示", "确定", null);
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_serach_mainview);

		// The dialog is dismissed by the handler when the first page arrives.
		ShowProDlg("正在加载数据，请稍候...");

		initView();

		// With no filters and offset 0, the where clause is empty and the result goes to the main
		// list through message 1.
		loadData(selectedType, "", 0, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("订单管理");
	}

	private void initView() {
		leftConditionLl = (LinearLayout) findViewById(R.id.payment_serach_left_condition_ll);
		rightConditionLl = (LinearLayout) findViewById(R.id.payment_serach_right_condition_ll);
		leftTv = (TextView) findViewById(R.id.payment_serach_tv1);
		rightTv = (TextView) findViewById(R.id.payment_serach_tv2);
		noDataTv = (TextView) findViewById(R.id.payment_serach_main_view_no_data);
		lv = (ListViewExt) findViewById(R.id.payment_serach_lv);

		undoLv = (PaymentSerachSwipeMenuListView) findViewById(R.id.payment_serach_undo_lv);
		deleteLv = (PaymentSerachSwipeMenuListView) findViewById(R.id.payment_serach_delete_lv);

		// Both lists must exist before the adapters that wrap them are built.
		tempList = new ArrayList<Map<String, Object>>();
		allList = new ArrayList<Map<String, Object>>();
		allAdapter = new PaymentSerachMainViewAdapter(PaymentSerachAct.this,
				allList);

		adapter = new PaymentSerachSwipeMenuAdapter(this);
		lv.setAdapter(allAdapter);
		// Uses the value 20 here, since no status list has been chosen yet.
		lv.setPageSize(pageSize);

		lv.refreshDrawableState();
		lv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {

				System.out.println("lv滑动了-------------》");
				// Converts the page number from the list into a row offset, e.g. page 3 → 60.
				currentPageIndex = arg.getPageIndex() * pageSize;
				// Later pages are requested with the left orientation and an empty second filter.
				loadData(selectedType, "left", currentPageIndex, "");
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 打开订单详情界面
				Intent intent = new Intent();
				// Values come from allList at the clicked position; String.valueOf turns a missing
				// key into the text "null".
				intent.putExtra("totalPaid",
						String.valueOf(allList.get(position).get("TotalMoney")));
				intent.putExtra("paidChannel",
						String.valueOf(allList.get(position).get(
								"PayChannelKeyName")));
				intent.putExtra("createTime",
						String.valueOf(allList.get(position).get("CreateTime")));
				intent.putExtra("orderNo",
						String.valueOf(allList.get(position).get("OrderNo")));
				intent.putExtra("operationUserAccount",
						String.valueOf(allList.get(position).get("UserAccount")));
				intent.putExtra("operationStoreName",
						String.valueOf(allList.get(position).get("StoreName")));
				intent.putExtra("status",
						String.valueOf(allList.get(position).get("Status")));
				((MainGroupAct) getParent()).startSubActivity(
						PaymentContentDetailAct.class, intent, false);

			}
		});

		// Opens or closes the channel dropdown.
		leftConditionLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 弹出支付通道的列表
				showLeftPopupWindow();
			}
		});

		// Opens or closes the status dropdown.
		rightConditionLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 弹出支付状态的列表
				showRightPopupWindow();
			}
		});
	}

	/**
	 * 显示右边的PopupWindow窗体
	 */
	private void showRightPopupWindow() {

		// Labels map to the status codes the service filters on; the "all" label maps to "", which
		// means no status condition.
		final String[] rightArr = { "全部状态", "支付成功", "等待支付", "支付失败" };
		final Map<String, String> map = new HashMap<String, String>();
		map.put("全部状态", "");
		map.put("支付成功", "1");
		map.put("等待支付", "0");
		map.put("支付失败", "-1");

		// The popup is built once; later calls only toggle it, and the item listener keeps the
		// rightArr and map captured at creation.
		if (rightPopupWindow != null) {
			if (rightPopupWindow.isShowing()) {
				rightPopupWindow.dismiss();
			} else {
				rightPopupWindow.showAsDropDown(rightConditionLl,
						rightConditionLl.getLeft(), 0);
			}
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.payment_serach_popupwindow, null);
			ListView listView = (ListView) view
					.findViewById(R.id.payment_serach_popupwindow_lv);
			PaymentSerachPopupWindowAdapter adapter = new PaymentSerachPopupWindowAdapter(
					PaymentSerachAct.this, rightArr);
			listView.setAdapter(adapter);
			rightPopupWindow = new PopupWindow(this);
			rightPopupWindow.setAnimationStyle(R.style.AnimationFade);
			rightPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.light_gray));
			rightPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			rightPopupWindow.setWidth(rightConditionLl.getWidth());
			// Outside touch together with focus lets a tap outside the popup dismiss it.
			rightPopupWindow.setOutsideTouchable(true);
			rightPopupWindow.setFocusable(true);
			rightPopupWindow.setContentView(view);
			rightPopupWindow.showAsDropDown(rightConditionLl,
					rightConditionLl.getLeft(), 0);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ShowProDlg("正在加载数据，请稍候...");

					// 重新请求服务，刷新列表
					rightTv.setText(rightArr[position]);

					// Succeeded rows go to undoLv, whose swipe action revokes the order.
					if ("支付成功".equals(rightArr[position])) {

						rightSelectType = "支付成功";
						lv.setVisibility(View.GONE);
						undoLv.setVisibility(View.VISIBLE);
						deleteLv.setVisibility(View.GONE);

						// 小右划删除特效
						setListViewData(undoLv, rightArr[position]);
					} else if ("等待支付".equals(rightArr[position])
							|| "支付失败".equals(rightArr[position])) {

						// Waiting and failed both store the failed label, so loadData and the
						// handler treat them alike (message 3, deleteLv).
						rightSelectType = "支付失败";
						lv.setVisibility(View.GONE);
						undoLv.setVisibility(View.GONE);
						deleteLv.setVisibility(View.VISIBLE);

						// 小右划删除特效
						setListViewData(deleteLv, rightArr[position]);
					} else {
						// "All statuses" returns to the paged main list.
						rightSelectType = "";
						lv.setVisibility(View.VISIBLE);
						lv.setSelection(0);
						undoLv.setVisibility(View.GONE);
						deleteLv.setVisibility(View.GONE);
					}

					// The channel label is turned back into its key because selectedType is about
					// to be overwritten with a status code.
					String leftContent = leftTv.getText().toString().trim();

					String paidType = "";
					if ("支付宝".equals(leftContent)) {
						paidType = "AlipayChannel";
					} else if ("微信支付".equals(leftContent)) {
						paidType = "WeixinChannel";
					} else if ("百度钱包".equals(leftContent)) {
						paidType = "BaiduChannel";
					} else if ("拉卡拉".equals(leftContent)) {
						paidType = "LakalaChannel";
					}

					rightPopupWindow.dismiss();// 隐藏

					// With orientation "right", loadData reads selectedType as the status and
					// paidType as the channel, e.g. "1" and a channel key give "PayChannelKeyName
					// = '<key>' AND Status = '1'".
					selectedType = map.get(rightArr[position]);
					loadData(selectedType, "right", 0, paidType);

				}
			});
		}

	}

	/**
	 * 显示左边的PopupWindow窗体
	 */
	private void showLeftPopupWindow() {

		// Channel labels map to the PayChannelKeyName values the service filters on; "" means
		// every channel.
		final Map<String, String> map = new HashMap<String, String>();
		map.put("全部订单", "");
		map.put("支付宝", "AlipayChannel");
		map.put("微信支付", "WeixinChannel");
		map.put("百度钱包", "BaiduChannel");

		// 拉卡拉机型时增加拉卡拉通道
		if (Mglobal.whichMachine == 0) {
			// The fifth channel is offered only when Mglobal.whichMachine is 0.
			leftArr = new String[] { "全部订单", "支付宝", "微信支付", "百度钱包", "拉卡拉" };
			map.put("拉卡拉", "LakalaChannel");
		} else {
			leftArr = new String[] { "全部订单", "支付宝", "微信支付", "百度钱包" };
		}

		// Built on the first call only; later calls toggle visibility.
		if (leftPopupWindow != null) {
			if (leftPopupWindow.isShowing()) {
				leftPopupWindow.dismiss();
			} else {
				leftPopupWindow.showAsDropDown(leftConditionLl,
						leftConditionLl.getLeft(), 0);
			}
		} else {
			View view = LayoutInflater.from(this).inflate(
					R.layout.payment_serach_popupwindow, null);
			ListView listView = (ListView) view
					.findViewById(R.id.payment_serach_popupwindow_lv);

			PaymentSerachPopupWindowAdapter adapter = new PaymentSerachPopupWindowAdapter(
					PaymentSerachAct.this, leftArr);
			listView.setAdapter(adapter);

			leftPopupWindow = new PopupWindow(this);
			leftPopupWindow.setAnimationStyle(R.style.AnimationFade);
			leftPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.color.light_gray));
			leftPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			leftPopupWindow.setWidth(leftConditionLl.getWidth());
			leftPopupWindow.setOutsideTouchable(true);
			leftPopupWindow.setFocusable(true);
			leftPopupWindow.setContentView(view);
			leftPopupWindow.showAsDropDown(leftConditionLl,
					leftConditionLl.getLeft(), 0);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					ShowProDlg("正在加载数据，请稍候...");

					leftTv.setText(leftArr[position]);

					// selectedType now holds a channel key, matching the "left" orientation used
					// below.
					selectedType = map.get(leftArr[position]);

					// 初始化列表默认显示
					lv.setVisibility(View.VISIBLE);
					undoLv.setVisibility(View.GONE);
					deleteLv.setVisibility(View.GONE);
					lv.setSelection(0);
					rightSelectType = "";
					leftPopupWindow.dismiss();// 隐藏

					String rightContent = rightTv.getText().toString().trim();

					// The status label is turned back into its code and passed as the second
					// filter.
					String statusType = "";
					if ("支付成功".equals(rightContent)) {
						statusType = "1";
					} else if ("等待支付".equals(rightContent)) {
						statusType = "0";
					} else if ("支付失败".equals(rightContent)) {
						statusType = "-1";
					}
					loadData(selectedType, "left", 0, statusType);
				}
			});
		}

	}

	/**
	 * 小右划删除特效
	 * 
	 * @param listView
	 * @param type
	 */
	private void setListViewData(PaymentSerachSwipeMenuListView listView,
			final String type) {
		// Binds the shared adapter, then sets up one swipe button whose icon and service call
		// depend on type.
		listView.setAdapter(adapter);
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "deleteLv" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				if ("支付成功".equals(type)) {
					// Undo icon for succeeded orders, matching the revoke call below.
					deleteItem.setIcon(R.drawable.ic_undo);
				} else if ("等待支付".equals(type) || "支付失败".equals(type)) {
					// Delete icon for waiting or failed orders.
					deleteItem.setIcon(R.drawable.ic_delete);
				}

				// add to menu
				menu.addMenuItem(deleteItem);

			}
		});

		// Same detail screen as the main list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 打开订单详情界面
				Intent intent = new Intent();
				// Rows here are read from the shared swipe list, and not from the main list's
				// allList.
				intent.putExtra("totalPaid",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("TotalMoney")));
				intent.putExtra("paidChannel", String.valueOf(PaymentSerachUtil.allList.get(
						position).get("PayChannelKeyName")));
				intent.putExtra("createTime",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("CreateTime")));
				intent.putExtra("orderNo",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("OrderNo")));
				intent.putExtra("operationUserAccount",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("UserAccount")));
				intent.putExtra("operationStoreName",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("StoreName")));
				intent.putExtra("status",
						String.valueOf(PaymentSerachUtil.allList.get(position).get("Status")));
				((MainGroupAct) getParent()).startSubActivity(
						PaymentContentDetailAct.class, intent, false);

			}
		});

		listView.setOnPaymentSerachSwipeMenuItemClickListener(new PaymentSerachSwipeMenuListView.OnPaymentSerachSwipeMenuItemClickListener() {

			@Override
			public void onPaymentSerachSwipeMenuItemClick(int position,
					SwipeMenu menu, int index) {

				// The row index comes from the list's static touchPosition, not from the position
				// argument.
				int touchPosition = PaymentSerachSwipeMenuListView.touchPosition;

				SplashScreen.myLog("滑动的时候点击的位置是------>" + touchPosition);

				// Order number and channel key are trimmed before use.
				String orderNo = String.valueOf(
						PaymentSerachUtil.allList.get(touchPosition).get(
								"OrderNo")).trim();
				SplashScreen.myLog("客户端传过去的单据号是------>" + orderNo);

				String payChannelKeyName = String.valueOf(
						PaymentSerachUtil.allList.get(touchPosition).get(
								"PayChannelKeyName")).trim();
				SplashScreen.myLog("客户端传过去的第三方支付通道是------>"
						+ payChannelKeyName);

				// Type picks the service: revoke for succeeded orders, delete for waiting or
				// failed ones.
				if ("支付成功".equals(type)) {
					paymentSerachUndo(orderNo, payChannelKeyName, touchPosition);
				} else if ("等待支付".equals(type) || "支付失败".equals(type)) {
					paymentSerachDelete(orderNo, touchPosition);
				}

			}
		});

	}

	/**
	 * 撤销操作的事件处理
	 * 
	 * @param orderNo
	 * @param payChannelKeyName
	 * @param position
	 */
	private void paymentSerachUndo(final String orderNo,
			final String payChannelKeyName, final int position) {

		// Dismissed by message 5 once the result is posted.
		ShowProDlg("正在撤销单据，请稍候...");

		new Thread() {

			@Override
			public void run() {

				try {

					String action = "Cashier/RevokeOrderNote";
					// The service receives only the order number; the channel key is not sent.
					Object[] results = NetworkService.getRemoteClient().Call(
							action, new Object[] { orderNo });

					// results is read as [success flag, message text].
					showResultView(results, position, "撤销");

				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 删除操作的事件处理
	 * 
	 * @param orderNo
	 * @param position
	 */
	private void paymentSerachDelete(final String orderNo, final int position) {
		new Thread() {

			@Override
			public void run() {

				try {

					// Same request shape as revoke, with the delete action.
					String action = "Cashier/DeleteThridPaymentNote";
					Object[] results = NetworkService.getRemoteClient().Call(
							action, new Object[] { orderNo });

					showResultView(results, position, "删除");

				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 删除或者撤销后操作
	 * 
	 * @param results
	 * @param position
	 * @param type
	 */
	private void showResultView(final Object[] results, final int position,
			final String type) {

		// Success only when results[0] reads "true" ignoring case; any other value leaves the list
		// unchanged.
		SplashScreen.myLog("操作返回的结果是------>" + results[0].toString());
		if ("true".equals(results[0].toString().toLowerCase())) {

			SplashScreen.myLog("移除位置的单据号是------>"
					+ String.valueOf(PaymentSerachUtil.allList.get(position)));
			// The row is removed and the adapters are refreshed through UpdateView. Index
			// position must still point at the same order as when the swipe started.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					// Removes the swiped row, then rebinds whichever swipe list matches the
					// operation.
					PaymentSerachUtil.allList.remove(position);
					if ("删除".equals(type)) {
						adapter.notifyDataSetChanged();
						deleteLv.setAdapter(adapter);
					} else if ("撤销".equals(type)) {
						adapter.notifyDataSetChanged();
						undoLv.setAdapter(adapter);
					}
				}
			});
		}

		// Sent on success and failure alike, so the dialog always closes and the server message is
		// always shown.
		Message msg = new Message();
		msg.what = 5;
		msg.obj = results[1].toString();
		paymentHandler.sendMessage(msg);
	}

	/**
	 * dp转换为像素
	 * 
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// Scales by screen density and truncates, e.g. 90 dp at density 2.0 → 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * 请求服务获取数据
	 * 
	 * @param selectedType
	 * @param orientationType
	 * @param pageIndex
	 * @param type
	 */
	private void loadData(final String selectedType,
			final String orientationType, final int pageIndex, final String type) {

		// Dismissed by the handler, by the early return below, or by the error path.
		ShowProDlg("正在加载数据，请稍候...");
		System.out.println("loadData------------------->");
		new Thread() {

			@Override
			public void run() {

				try {
					// A new query starts at offset 0. It has message 4 clear allList and the
					// shared swipe list, and tempList is emptied when the rows arrive. Later pages
					// skip this, so tempList keeps growing with each page.
					if (pageIndex == 0) {
						paymentHandler.sendEmptyMessage(4);
					}

					String action;

					action = "Cashier/GetOrderListPagedModify";

					// Status lists are loaded whole in one call; the main list stays at 20 rows
					// per page.
					if ("支付成功".equals(rightSelectType.trim())
							|| "支付失败".equals(rightSelectType.trim())) {
						pageSize = Integer.MAX_VALUE;
					} else {
						pageSize = 20;
					}

					Object[] results = null;

					// 分页的where字段
					String where = "";

					boolean selectedTypeEmpty = TextUtils.isEmpty(selectedType);
					boolean typeEmpty = TextUtils.isEmpty(type);

					SplashScreen.myLog("selectedType--->" + selectedType
							+ "   type--->" + type);

					// With "left", selectedType is a channel key and type a status code; e.g. ""
					// and "1" give "Status = '1'", and two empty values leave where empty, meaning
					// no filter.
					if ("left".equals(orientationType)) {

						if (selectedTypeEmpty == true && typeEmpty != true) {
							where = "Status = '" + type + "'";
						} else if (selectedTypeEmpty != true && typeEmpty == true) {
							where = "PayChannelKeyName = '" + selectedType
									+ "'";
						} else if (selectedTypeEmpty != true && typeEmpty != true) {
							where = "PayChannelKeyName = '" + selectedType
									+ "' AND Status = '" + type + "'";
						}

					} else if ("right".equals(orientationType)) {

						// With "right" the roles swap: selectedType is the status code and type
						// the channel key.
						if (selectedTypeEmpty == true && typeEmpty != true) {
							where = "PayChannelKeyName = '" + type + "'";
						} else if (selectedTypeEmpty != true && typeEmpty == true) {
							where = "Status = '" + selectedType + "'";
						} else if (selectedTypeEmpty != true && typeEmpty != true) {
							where = "PayChannelKeyName = '" + type
									+ "' AND Status = '" + selectedType + "'";
						}

					}

					SplashScreen.myLog("获取收款单据的where语句是------>" + where);

					// Arguments are the filter, the starting row offset and the row count.
					results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { where,
									pageIndex, pageSize });

					// Fewer than two results leaves the lists as they are and only closes the
					// dialog.
					if (results.length < 2) {
						DismissProDlg();
						return;
					}

					// results[1] holds the record set and results[0] the total count used for
					// message 1.
					DataRecord dr = DataRecord.Parse(results[1].toString());

					final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < dr.getRows().size(); i++) {
						Map<String, Object> map = new Hashtable<String, Object>();
						for (String key : dr.getRow(i).keySet()) {

							// Status codes 0, 1, -1 and -2 become labels; any other code leaves
							// the row without a Status entry.
							if ("Status".equals(key)) {
								String value = (String) dr.getRow(i).get(key);

								if ("0".equals(value)) {
									map.put(key, "等待支付");
								} else if ("1".equals(value)) {
									map.put(key, "支付成功");
								} else if ("-1".equals(value)) {
									map.put(key, "支付失败");
								} else if ("-2".equals(value)) {
									map.put(key, "取消订单");
								}
							} else if ("TotalMoney".equals(key)) {
								// Formats the amount to two decimals, e.g. "12.5" → "12.50".
								map.put(key, String.format("%.2f", Double
										.parseDouble((String) dr.getRow(i).get(key))));
							} else {
								map.put(key, dr.getRow(i).get(key));
							}

						}
						rows.add(map);
					}

					final Object[] result = results;

					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// Offset 0 replaces the staging list; later pages append to it.
							if (pageIndex == 0) {
								tempList.clear();
							}
							tempList.addAll(rows);
							Message message = new Message();
							message.obj = PaymentSerachUtil.allList;

							// An empty rightSelectType means the main list, sent with the total
							// count; otherwise the succeeded or failed label picks message 2 or 3.
							if (TextUtils
									.isEmpty(rightSelectType.trim()) == true) {
								paymentHandler.obtainMessage(1,
										Integer.parseInt(result[0].toString()))
										.sendToTarget();
							} else if ("支付成功"
									.equals(rightSelectType.trim()) == true) {
								paymentHandler.sendEmptyMessage(2);
							} else if ("支付失败"
									.equals(rightSelectType.trim()) == true) {
								paymentHandler.sendEmptyMessage(3);
							}

						}
					});

				} catch (Exception e) {
					// Errors go to ThrowException after the stack trace is printed.
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

}
