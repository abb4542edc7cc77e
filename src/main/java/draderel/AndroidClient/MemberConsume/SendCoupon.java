/*
 * Sends electronic coupons, chosen from a list passed in the launching intent, to a member guid or
 * a phone number through the ECoupon/SendCouponByGuidOrMobile remote call. initComponents parses
 * the CouponList extra into two maps (title to guid, guid to count) and a list of spinner items.
 * Each spinner selection toggles a title in a shared selectAll list, which drives the shown text
 * and the total count. Confirm validates the input, disables itself, and calls sendCoupon, which
 * runs the call on a worker thread. myFinish chooses the return page; back, cancel, a
 * POS_BACK_ACTION broadcast and a successful send all lead to it.
 */
package draderel.AndroidClient.MemberConsume;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class SendCoupon extends BaseActivityChild {
	private String memberGuid;
	private EditText memberId_et, phoneNum_et, sendNumber_et;
	private TextView sendCoupon_value;
	private Spinner canSend_sp;// 可以发送的电子劵类型

	private MenuItem menuConfirm, menuCancel;
	private Map<String, String> couponList; // 所有可添加的电子劵 名称---guid
	/**
	 * Number of coupons to send for each coupon guid, parsed from the row's "number" value; it is
	 * summed for display and sent as countStr.
	 */
	private Map<String, Integer> couponCount;
	private ArrayAdapter<String> couponAdapter;
	private Intent dataIntent;// 接受传过来的参数
	/**
	 * Set from the SourceActivity extra; when not null, myFinish restarts this page instead of
	 * going back.
	 */
	private Class<?> sourceActivityClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberconsume_sendcoupon);
		initComponents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		setTitle("电子劵");
		registerBoradcastReceiver();// 注册返回事件接受者
		((MainGroupAct) getParent()).IsShowRImageView(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unRegisterBoradcastReceiver();// 注销返回事件接受者
		super.onPause();
	}

	private void initComponents() {
		// If there is no memberGuid extra, memberGuid stays null and confirm then requires a phone
		// number.
		if (getIntent().getExtras().containsKey("memberGuid"))
			memberGuid = getIntent().getStringExtra("memberGuid");

		String backActName = getIntent().getStringExtra("SourceActivity");// 获取源页面,还回到指定页面
		if (backActName != null)
			sourceActivityClass = getClass(backActName);

		((MainGroupAct) getParent()).hideButton();
		((MainGroupAct) getParent())
				.setLButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UtilTool.isFastDoubleClick())
							myFinish();
					}
				});
		dataIntent = getIntent();
		sendCoupon_value = (TextView) findViewById(R.id.sendCoupon_value);
		canSend_sp = (Spinner) findViewById(R.id.sendCoupon_canSend_sp);
		sendNumber_et = (EditText) findViewById(R.id.sendCoupon_num_et);
		memberId_et = (EditText) findViewById(R.id.sendCoupon_memberId_et);
		phoneNum_et = (EditText) findViewById(R.id.sendCoupon_phoneNum_et);
		phoneNum_et.setText(dataIntent.getStringExtra("PhoneNum"));
		couponList = new HashMap<String, String>();
		couponCount = new HashMap<String, Integer>();
		allCouponList = new ArrayList<>();
		DataRecord cpList = null;
		// Both flagged launch paths carry CouponList as a serialized DataRecord; any other launch
		// carries it as a string for DataRecord.Parse.
		if (dataIntent.getBooleanExtra("MemberConsume_conupon", false)) {// 从优惠劵选择页面传入的参数
			cpList = (DataRecord) dataIntent.getSerializableExtra("CouponList");
		} else if (dataIntent.getBooleanExtra("ManualPoint", false)) {// 带ManualPoint标记时CouponList为序列化对象
			cpList = (DataRecord) dataIntent.getSerializableExtra("CouponList");
		} else {
			// 将数据从新转回到DataRecord类型
			cpList = DataRecord.Parse(dataIntent.getStringExtra("CouponList"));
		}
		for (int j = 0; j < cpList.getRows().size(); j++) {
			for (String s : cpList.getRow(j).keySet()) {
				SplashScreen.myLog(j + "  获取电子券具体详情" + "    key:" + s + "--->"
						+ cpList.getRow(j).get(s));

			}
		}
		final List<String> items = new ArrayList<String>();
		for (Map<String, String> row : cpList.getRows()) {
			// The display title is the text before the last "(", e.g. "Cash 10(3)" becomes "Cash
			// 10"; each title must contain "(". Rows whose cut titles match overwrite one another
			// in couponList, while items keeps both.
			couponList.put(
					row.get("title").substring(0, row.get("title").lastIndexOf("(")),
					row.get("guid"));
			couponCount.put(row.get("guid"),
					Integer.valueOf(row.get("number")));
			items.add(row.get("title").substring(0, row.get("title").lastIndexOf("(")));
		}
		UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				couponAdapter = new ArrayAdapter<String>(SendCoupon.this,
						android.R.layout.simple_spinner_item, items);
				couponAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				canSend_sp.setAdapter(couponAdapter);
			}
		});
		memberId_et.setText(dataIntent.getStringExtra("MemberId"));
		final ArrayList<String> selectAll = new ArrayList<String>();
		canSend_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A selection adds the title if absent and removes it if present, so choosing an
				// item again deselects it.
				String key = items.get(arg2);
				// 再次选择同一电子券时取消选中
				synchronized (selectAll) {
					if (selectAll.contains(key)) {
						selectAll.remove(key);
					} else {
						selectAll.add(key);
					}
				}
				// Selected titles are joined, each followed by ";", e.g. "A;B;".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < selectAll.size(); i++) {
					sb.append(selectAll.get(i)).append(";");
				}
				SplashScreen.myLog(" sendCoupon_value's value = "
						+ getWindowManager().getDefaultDisplay().getWidth());
				sendCoupon_value.setWidth(getWindowManager()
						.getDefaultDisplay().getWidth() / 2);
				sendCoupon_value.setText(sb.toString());
				// Total count is the sum of couponCount over the selected guids, e.g. A with 3 and
				// B with 2 gives 5.
				int temp = 0;
				for (int i = 0; i < selectAll.size(); i++) {
					String key1 = couponList.get(selectAll.get(i));
					temp = temp + couponCount.get(key1);
				}
				sendNumber_et.setText(String.valueOf(temp));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// 确定
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// A phone number is required only when no memberGuid was passed in.
				if ((memberGuid == null || memberGuid.equals(""))
						&& "".equals(phoneNum_et.getText().toString())) {
					ShowMsgBox("手机号不能为空！", "提示", "确定", null);
				} else if (selectAll.size() == 0) {
					ShowMsgBox("请选择至少一张电子券！", "提示", "确定", null);
				} else {
					// 单击之后禁用按钮，有效防止多次触发
					v.setEnabled(false);

					sendCoupon(selectAll);
				}
			}
		});
		// 取消
		menuCancel = (MenuItem) findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				myFinish();
			}
		});
	}

	/**
	 * 关闭当前页面：从收银页进入时回到收银页，否则返回来源页面或上一页面
	 * */
	private void myFinish() {
		// 刷新页面
		UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				// 判断是从哪个界面启动当前页的
				if (dataIntent.getBooleanExtra("fromNewCodeAct", false)) {
					// 收银关闭
					NewCodeAct.contect.checkIsPrint(true);

				} else {
					if (sourceActivityClass != null) {// 优惠劵发送当前页面的回退页面处理
						Intent intent = new Intent();
						// Passes the original RequestCode (-1 if absent) and RESULT_OK back to the
						// source page.
						intent.putExtra("RequestCode", getIntent()
								.getIntExtra("RequestCode", -1));
						intent.putExtra("ResultCode", Activity.RESULT_OK);// 给主界面发送的返回码
						SplashScreen.myLog("　　电子券发送后返回类------>"
								+ sourceActivityClass + " RequestCode  = "
								+ getIntent().getIntExtra("RequestCode", -1));
						((NewBaseActivityGroup) getParent()).startSubActivity(
								sourceActivityClass, intent, false, true);
					} else {
						// 返回键返回上页面
						((NewBaseActivityGroup) getParent()).backToPreviousAct();
					}
				}
			}
		});

	}
	private List<Map<String, String>> allCouponList;

	/**
	 * 点击确定发送电子劵调用接口
	 * */
	private void sendCoupon(final List<String> selectAll) {
		// The remote call runs off the UI thread; the progress dialog and message boxes are shown
		// through the base class helpers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					SetProDlgCancelable(false);
					ShowProDlg("发送中,请稍候...");
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < selectAll.size(); i++) {
						String key = selectAll.get(i);
						sb.append(couponList.get(key)).append(",");
					}
					// Drops the trailing comma, giving e.g. "g1,g2". The confirm check ensures
					// selectAll is not empty, so sb is never empty here.
					sb.deleteCharAt(sb.length() - 1);
					String selectedId = sb.toString();

					StringBuffer countSb = new StringBuffer();
					for (int i = 0; i < selectAll.size(); i++) {
						String key1 = couponList.get(selectAll.get(i));
						countSb.append(couponCount.get(key1)).append(",");
					}
					// Counts are built in the same order as the guids, e.g. "3,2", so the server
					// can pair them by position.
					String countStr = countSb.deleteCharAt(countSb.length() - 1).toString();

					Object[] returnObj = NetworkService.getRemoteClient().Call("ECoupon/SendCouponByGuidOrMobile", new Object[] { memberGuid, selectedId, countStr, phoneNum_et.getText().toString().trim()});
					DismissProDlg();
					for (int i = 0; i < returnObj.length; i++) {
						SplashScreen.myLog("电子劵结果---> " + returnObj[i]);
					}
					// returnObj[0] holds the success flag as text and returnObj[1] the message. An
					// empty result or empty flag falls through to the generic failure message.
					if (returnObj.length > 0
							&& returnObj[0].toString().length() > 0) {
						// Boolean.valueOf is true only for "true" (any case); any other text shows
						// the server message without leaving the page.
						if (Boolean.valueOf(returnObj[0].toString())) {
							ShowMsgBox(returnObj[1].toString(),"提示",R.string.string_ok,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									myFinish();// 处理界面跳转和回退事件
								}
							},new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialogInterface) {
									myFinish();// 处理界面跳转和回退事件
								}});
							// Returning skips the generic failure box; the finally block still
							// re-enables confirm.
							return;
						} else {
							ShowMsgBox(returnObj[1].toString(), "提示");
							return;
						}
					}
					ShowMsgBox("操作失败!", "错误");
				} catch (Exception e) {
					ThrowException(e);
				} finally {
					// Runs after a return or an exception too, and goes through UpdateView so the
					// button is changed on the UI thread.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 注册返回事件接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The receiver is registered in onResume and removed in onPause, so POS_BACK_ACTION is
		// handled only while this page is in the foreground.
		myIntentFilter.addAction("POS_BACK_ACTION");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 注销返回事件接收器
	 */
	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);

	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("POS_BACK_ACTION")) {
				myFinish();// 处理界面跳转和回退事件
			}
		}
	};

}
