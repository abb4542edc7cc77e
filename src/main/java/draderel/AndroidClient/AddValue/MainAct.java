/*
 * Runs a member top-up screen. It loads the member and the store's top-up mode, then lets the
 * operator either type an amount (manual mode) or pick a server-defined rule (rule mode),
 * optionally assign commission staff, and send the amount to NewCheckOutAct for payment. The
 * checkout result arrives through onActivityResult or the addvalueCheckout broadcast and goes to
 * CheckOut_ConsumeCompleted, which records the top-up on the server and routes to a plain-payment
 * notice or a third-party code screen. A CommonPayAddvalue broadcast then drives coupon sending
 * and receipt printing. Network calls mostly run on worker threads, with view changes posted back
 * through UpdateView or addValueHandler, and addType decides the server actions and amounts at
 * each step.
 */
package draderel.AndroidClient.AddValue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewApplyAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CornerListView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.MemberConsume.SendCoupon;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	/**
	 * Set to the current instance in InitComponents so other screens can reach this activity;
	 * being static, it holds whichever instance was created last.
	 */
	public static MainAct context;

	/**
	 * Member record from BusinessCenter/GetMemberInfo, read later by AddValue, GetShortValueRate
	 * and SkipToPrint; it is static, so it is shared across instances, and onDestroy clears its
	 * rows.
	 */
	private static DataRecord memberInfo;
	/**
	 * Confirm button of the menu bar; it starts disabled and is enabled by the ADD_VALUE_CONFIRM
	 * message once the commission setting has arrived, and every submit path re-enables it when it
	 * ends or is cancelled.
	 */
	private MenuItem menuConfirm;

	private ArrayAdapter<String> adapter;
	/**
	 * Rules parsed in GetRules; row positions line up with listData, so a list click at position p
	 * reads row p. It is null when the server returns no rules, which makes list clicks do
	 * nothing.
	 */
	private DataRecord valueRuleList;

	/**
	 * Store parameters from Mglobal; row 0's ConsumeMoneyIndexChoice selects the rounding applied
	 * to entered and computed amounts, so it must be loaded before the amount field first loses
	 * focus.
	 */
	private DataRecord param;
	private EditText edtAddValue;
	private EditText edtGiftValue;

	private TableLayout layoutManual;

	private String cardId;

	private CornerListView lv;
	private LinearLayout layoutRule;

	private LinearLayout memberconsume_commsion_ly;
	private List<String> listData;

	private Button btnRule;
	private Button btnManual;

	private TextView department_tv; // 部门TextView
	private Spinner employee_sp; // 员工Spinner
	/**
	 * Comma-joined staff ids with a trailing comma, built by the commission dialog;
	 * CheckOut_ConsumeCompleted strips the last character before sending.
	 */
	private StringBuffer employeeId; // 分成员工Id

	/**
	 * Set only by SetContentLayout; later steps use it to pick the server action, the amount
	 * source and the printed values.
	 */
	private int addType; // 1：手动充值；2：规则充值
	/**
	 * Amounts of the rule last opened in the detail dialog, used for the Global values and the
	 * receipt fields in rule mode.
	 */
	private String ruleAddValue;
	private String rulePlusValue;

	/**
	 * Gift amount from the manual form, "0" when blank; set by CheckAddValue and sent as the gift
	 * in quick top-ups.
	 */
	private String plusValue;
	/**
	 * Top-up amount as text, taken from the manual field in CheckAddValue or from the rule's
	 * ValueAdd when a rule is confirmed; AddValue parses it for the checkout totals.
	 */
	private String addValue;
	/**
	 * Chosen rule id; CheckAddValue clears it to empty so manual top-ups carry no rule.
	 */
	private String currentRuleId;
	/**
	 * Bill number of the finished top-up, set by addValueCommonMethod or endPayAction and read by
	 * checkIsPrint to decide on printing.
	 */
	private String valueNoteId;
	public String meno;

	private DataRecord postitionList;
	private DataRecord staffList;

	private int operateType = 1; // 会员充值
	/**
	 * Filled asynchronously by AsyncGetIsDeductPackage; when true, each submit opens the
	 * commission dialog before AddValue.
	 */
	private boolean isDeductPackage = false; // 是否选择提成员工，默认否
	/**
	 * Commission dialog; its OK handler finds the generated spinners by id through it.
	 */
	private AlertDialog adlg = null;
	/**
	 * Guards the first-load calls in OnAnimationCompleted so later animation callbacks do not
	 * reload the data.
	 */
	private boolean isFirstOpen = true;
	/**
	 * Row last clicked in the rule list; in rule mode GetDeductList reads the amount out of
	 * listData at this index.
	 */
	private int selectIndex = -1;

	/**
	 * Guid of the member being topped up, from the start intent or from a card read; while it is
	 * empty, LoadMemberInfo does nothing.
	 */
	private String memberGuid = "";

	private MediaPlayer mediaPlayer;

	private String phoneNumber;

	private final int ADD_VALUE_CONFIRM = 61;
	private final int ADD_VALUE_ENABLE_NOTICE = 62;
	/**
	 * Created without a Looper argument while the activity is constructed, so it handles messages
	 * on that thread's looper; background callbacks use it to touch views.
	 */
	private Handler addValueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Enables confirm with its normal image once the commission setting has been read.
			if (ADD_VALUE_CONFIRM == msg.what) {
				menuConfirm.setImageResource(R.drawable.confirm);
				menuConfirm.setEnabled(true);
			} else if (ADD_VALUE_ENABLE_NOTICE == msg.what) {
				UtilTool.getFocus(edtAddValue);
				edtAddValue.getText().clear();
				if (edtGiftValue.getText() != null && !"".equals(edtGiftValue.getText().toString().trim())) {
					edtGiftValue.getText().clear();
				}
			}
		}
	};
	/**
	 * Display name of the third-party pay type; it is set in thirdPay and read later by the
	 * apply-dialog click handler, which is why it is a field rather than a local.
	 */
	private String payTypeName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addvalue_main);

		// This progress dialog stays up until GetValueAddMode finishes and dismisses it.
		this.ShowProDlg("加载用户信息...");

		this.InitComponents();
		// Loads the parameter record that the amount field's focus listener and GetShortValueRate
		// read for rounding.
		this.initData();

	}

	// 初始化参数信息
	private void initData() {
		param = Mglobal.getParaMeter();
	}

	@Override
	public void OnAnimationCompleted() {
		// Without a wired headset, a new player for the top-up sound is created on each call and
		// the previous one is released first; with a headset, any existing player is kept.
		if (!mAudioManager.isWiredHeadsetOn()) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, R.raw.addvalue);
		}

		// Only the first completed animation triggers the top-up mode lookup (synchronous), the
		// member load and the commission setting (both asynchronous).
		if (isFirstOpen) {
			isFirstOpen = false;

			this.GetValueAddMode();
			this.LoadMemberInfo();
			this.GetIsDeductPackage();
		}

	}

	@Override
	protected void onResume() {
		this.setTitle("会员充值");
		this.setButtonContent("返回");

		// CommonPayAddvalue carries the result of a plain payment and addvalueCheckout carries
		// checkout arguments; broadcastReceiver handles both.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CommonPayAddvalue");
		intentFilter.addAction("addvalueCheckout");

		registerReceiver(broadcastReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SplashScreen.myLog("addvalue ---->> unregisterReceiver");
		// Releases the receiver registered in onResume, then drops the member data and the player.
		unregisterReceiver(broadcastReceiver);
		if (memberInfo != null) {
			memberInfo.clear();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	private boolean commonPay = false;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards status, message, order number, coupon record and phone number to
			// addValueCommonMethod.
			if (intent.getAction().equals("CommonPayAddvalue")) {
				boolean status = intent.getBooleanExtra("status", false);
				String msg = intent.getStringExtra("message");
				SplashScreen.myLog(" ----- 接受到 广播 ---------- msg " + msg);
				String orderNo = intent.getStringExtra("orderNo");
				DataRecord couponDR = (DataRecord) intent.getSerializableExtra("couponDR");
				String sendPhoneNum = intent.getStringExtra("sendPhoneNum");

				addValueCommonMethod(status, msg, orderNo, couponDR, sendPhoneNum);

			} else if (intent.getAction().equals("addvalueCheckout")) {
				// Takes the same path as a RESULT_OK from NewCheckOutAct, but without the repeat
				// check done in onActivityResult.
				CashierEventArgs e = (CashierEventArgs) intent.getSerializableExtra("CashierEventArgs");
				CheckOut_ConsumeCompleted(e);
			}

		}
	};

	private void InitComponents() {

		context = MainAct.this;
		// memberGuid stays empty when the intent has none, so member info loads only after a card
		// read.
		if (this.getIntent().getStringExtra("memberGuid") != null)
			this.memberGuid = this.getIntent().getStringExtra("memberGuid");

		listData = new ArrayList<String>();
		// The adapter is backed by listData, so GetRules only changes that list and then calls
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, R.layout.addvalue_main_rule_item, R.id.ruleDetail_txt, listData);

		btnRule = (Button) findViewById(R.id.addValue_rule_tab);
		btnManual = (Button) findViewById(R.id.addValue_manual_tab);

		btnRule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetContentLayout(2);
			}
		});

		btnManual.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetContentLayout(1);
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		// Both content layouts are inflated once and kept; SetContentLayout swaps them into
		// addValue_content_layout, so field text survives a mode switch.
		layoutManual = (TableLayout) inflater.inflate(R.layout.addvalue_main_manual, null)
				.findViewById(R.id.addValue_manual_layout);
		edtAddValue = (EditText) layoutManual.findViewById(R.id.addValue_manual_addValue_edt);
		edtGiftValue = (EditText) layoutManual.findViewById(R.id.addValue_manual_giftValue_edt);

		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				UtilTool.getFocus(edtAddValue);
			}

		});
		// On losing focus, a non-empty amount is rounded by the store rule and written back, and
		// the gift is then requested.
		edtAddValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean isFocused) {
				if (!isFocused) {
					EditText addValue = (EditText) v;

					if (addValue.getText().toString().trim().length() > 0) {
						double addMoney = Double.valueOf(addValue.getText().toString().trim());
						System.out.println("ConsumeMoneyIndexChoice参数------>"
								+ param.getRow(0).get("ConsumeMoneyIndexChoice").toString());
						System.out.println("ConsumePointIndexChoice参数------>"
								+ param.getRow(0).get("ConsumePointIndexChoice").toString());

						// Example with 12.36: round to jiao gives Math.round(123.6)=124, so 12.4;
						// truncate to jiao gives floor(123.6)=123, so 12.3; round to whole yuan
						// gives 12.0. Any option not listed falls through to
						// UtilTool.chanageNumEndTwo.
						if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到元")) {
							addMoney = Math.round(addMoney);
						} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到角")) {
							addMoney = Math.round(addMoney * 10d) / 10d;

						} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到分")) {
							addMoney = Math.round(addMoney * 100d) / 100d;

						} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到元")) {
							addMoney = Math.floor(addMoney);

						} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到角")) {
							addMoney = Math.floor(addMoney * 10d) / 10d;

						} else {
							String s = UtilTool.chanageNumEndTwo(addMoney);
							addMoney = Double.parseDouble(s);
						}

						addValue.setText(String.valueOf(addMoney));

						addValue.clearFocus();
					}

					// Runs even when the field is empty, so clearing the amount also clears the
					// gift.
					GetShortValueRate();
				}
			}
		});

		edtAddValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the amount unlocks the gift field that GetShortValueRate may have
				// locked; the next focus loss recomputes it.
				edtGiftValue.setEnabled(true);

			}
		});

		// The gift field is only normalised through Utility.GetActualDecimal on focus loss; the
		// store rounding rule does not apply to it.
		edtGiftValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean isFocused) {
				if (!isFocused) {
					EditText giftValue = (EditText) v;

					if (giftValue.getText().toString().trim().length() > 0) {

						giftValue.setText(Utility.GetActualDecimal(giftValue.getText().toString().trim()));
						giftValue.clearFocus();
					}
				}
			}
		});

		layoutRule = (LinearLayout) inflater.inflate(R.layout.addvalue_main_rule, null)
				.findViewById(R.id.addValue_rule_Linearlayout);

		lv = (CornerListView) layoutRule.findViewById(R.id.addValue_rule_lv);
		lv.setAdapter(adapter);
		// Clicking a rule opens its detail dialog. The rule's amounts are stored even if the
		// operator cancels, but currentRuleId and addValue change only on OK.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> data, View v, int position, long pos) {
				// Null when no rules were loaded, so the placeholder row does nothing when
				// clicked.
				if (valueRuleList != null) {
					selectIndex = position;
					final Map<String, String> valueRule = valueRuleList.getRow(position);

					LayoutInflater inflater = LayoutInflater.from(MainAct.this);
					View formatView = inflater.inflate(R.layout.addvalue_ruledetail, null);
					TextView txtValueAdd = (TextView) formatView.findViewById(R.id.valueAdd_txt);
					TextView txtValuePlus = (TextView) formatView.findViewById(R.id.valuePlus_txt);
					TextView txtPointPlus = (TextView) formatView.findViewById(R.id.pointPlus_txt);

					TextView txtIntervalDays = (TextView) formatView.findViewById(R.id.IntervalDays_txt);
					TextView txtIntervalPlus = (TextView) formatView.findViewById(R.id.IntervalPlus_txt);
					TextView txtIntervalCount = (TextView) formatView.findViewById(R.id.IntervalCount_txt);

					Button okBtn = (Button) formatView.findViewById(R.id.addvalue_ruledetail_dialog_view_ok_btn);
					Button cancleBtn = (Button) formatView.findViewById(R.id.addvalue_ruledetail_dialog_view_calcel_btn);

					txtValueAdd.setText(Utility.GetActualDecimal(valueRule.get("ValueAdd")) + "元");
					ruleAddValue = Utility.GetActualDecimal(valueRule.get("ValueAdd"));

					txtValuePlus.setText(Utility.GetActualDecimal(valueRule.get("ValuePlus")) + "元");
					rulePlusValue = Utility.GetActualDecimal(valueRule.get("ValuePlus"));
					txtPointPlus.setText(Utility.GetActualDecimal(valueRule.get("PointPlus")) + "分");

					txtIntervalDays.setText(valueRule.get("IntervalDays") + "天");
					txtIntervalPlus.setText(Utility.GetActualDecimal(valueRule.get("IntervalPlus")) + "元");
					txtIntervalCount.setText(Utility.GetActualDecimal(valueRule.get("IntervalCount")) + "次");

					final Dialog builder = new Dialog(MainAct.this, R.style.dialog_background);
					builder.setTitle("充值规则详情");
					builder.setContentView(formatView);

					builder.show();

					// The window is resized after show because its current height is read from the
					// window attributes.
					builder.getWindow().setLayout(Global.getWidth() - 30,
							builder.getWindow().getAttributes().height - 50);

					// CheckAddValue rejects rule mode, so OK here is the submit path for rule
					// top-ups; this path makes no repeat check.
					okBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							currentRuleId = valueRule.get("Id");
							addValue = valueRule.get("ValueAdd");

							if (isDeductPackage) {
								ShowDeductDialog();
							} else {
								AddValue();
							}

							builder.cancel();
						}
					});

					cancleBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							builder.cancel();
						}
					});
				}
			}
		});

		// The card read returns to onActivityResult with request code 2 and a memberGuid extra.
		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edtAddValue.clearFocus();

				Intent intent = new Intent();
				intent.putExtra("targetActivity", "draderel.AndroidClient.AddValue.MainAct");
				intent.putExtra("startNewActivity", false);
				intent.putExtra("RequestCode", 2);
				intent.putExtra("IsDestroy", false);

				((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(ReadCardAct.class, intent, true);
			}
		});

		// Kept disabled until AsyncGetIsDeductPackage runs, so isDeductPackage is known before any
		// submit.
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setImageResource(R.drawable.confirm_blue);
		menuConfirm.setEnabled(false);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled at once to stop double submits; each branch below re-enables it, or
				// AddValue does in its finally block.
				v.setEnabled(false);
				// Clearing focus fires the amount listener, so rounding and the gift are settled
				// before CheckAddValue reads them.
				edtAddValue.clearFocus();
				if (CheckAddValue()) {
					SplashScreen.myLog("是否为重复的数据------>" + checkIsRepeat(addValue));
					// When the server reports the same member and amount as a recent top-up, the
					// operator must confirm; cancel or back re-enables confirm.
					if (checkIsRepeat(addValue)) {
						ShowMsgBox("警告：5分钟内您已提交过相同的会员充值单据。是否继续提交本单据?", null, R.string.string_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (isDeductPackage) {
											ShowDeductDialog();
										} else {
											AddValue();
										}
									}
								}, R.string.string_cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										menuConfirm.setEnabled(true);
									}
								}, new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										menuConfirm.setEnabled(true);
									}
								});
					} else {
						if (isDeductPackage) {
							ShowDeductDialog();
						} else {
							AddValue();
						}
					}
				} else {
					v.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Empties both manual fields; SkipToPrint calls it after copying the amounts into the print
	 * fields.
	 */
	private void clearAddvalue() {
		this.edtAddValue.setText("");
		this.edtGiftValue.setText("");
	}

	/**
	 * Sends the member group and the amount to AddValue/GetShortValueRate. When the first result
	 * is true, the gift is the amount times the returned rate, rounded like the amount, then shown
	 * grey and locked; for example 200 with rate 0.05 gives 10.0. Otherwise, or when the amount is
	 * empty, the gift is blanked and turns red for manual entry. The call is synchronous on the
	 * caller's thread.
	 */
	private void GetShortValueRate() {
		try {
			String addValue = edtAddValue.getText().toString().trim();
			if (addValue.length() > 0) {
				String action = "AddValue/GetShortValueRate";
				Object[] results = NetworkService.getRemoteClient().Call(action,
						new Object[] { memberInfo.getRow(0).get("MemberGroupId"), addValue });
				if (Boolean.valueOf(results[0].toString())) {
					double plusValue = Double.valueOf(addValue) * Double.valueOf(results[1].toString());
					System.out.println("ConsumeMoneyIndexChoice参数------>"
							+ param.getRow(0).get("ConsumeMoneyIndexChoice").toString());
					System.out.println("ConsumePointIndexChoice参数------>"
							+ param.getRow(0).get("ConsumePointIndexChoice").toString());

					if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到元")) {
						plusValue = Math.round(plusValue);
					} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到角")) {
						plusValue = Math.round(plusValue * 10d) / 10d;

					} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到分")) {
						plusValue = Math.round(plusValue * 100d) / 100d;

					} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到元")) {
						plusValue = Math.floor(plusValue);

					} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到角")) {
						plusValue = Math.floor(plusValue * 10d) / 10d;

					} else {
						String s = UtilTool.chanageNumEndTwo(plusValue);
						plusValue = Double.parseDouble(s);
					}
					edtGiftValue.setText(String.valueOf(plusValue));
					edtGiftValue.setTextColor(Color.GRAY);
					edtGiftValue.setEnabled(false);
					return;
				}

			}

			edtGiftValue.setText("");
			edtGiftValue.setTextColor(Color.RED);
		} catch (Exception e) {
			ThrowException(e);
		}
	}

	/**
	 * Validates manual entry and copies it into the submit fields. Rule mode always returns false
	 * with a prompt, because rules are submitted from the rule dialog; empty or zero amounts are
	 * rejected.
	 */
	private boolean CheckAddValue() {
		boolean result = false;

		if (addType == 2) {
			ShowToast("请选择充值规则");
		} else if (edtAddValue.getText().toString().trim().length() <= 0) {
			ShowToast("请输入充值金额");
		}

		else if (Double.parseDouble(edtAddValue.getText().toString().trim()) == 0) {
			ShowToast("充值金额不能为0");
		} else {

			this.currentRuleId = "";
			this.addValue = edtAddValue.getText().toString().trim();
			// A blank gift is sent as "0".
			this.plusValue = edtGiftValue.getText().toString().trim().length() <= 0 ? "0" : edtGiftValue.getText()
					.toString().trim();

			result = true;
		}

		return result;
	}

	/**
	 * Mode 1 hides the rule tab, mode 2 hides the manual tab, and any other number shows manual
	 * mode with both tabs; an empty result leaves the layout unchanged. It then dismisses the
	 * loading dialog shown in onCreate.
	 */
	private void GetValueAddMode() {
		try {
			String action = "AddValue/GetValueAddMode";
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] {});

			if (results.length > 0 && results[0].toString().length() > 0) {
				if (Integer.valueOf(results[0].toString()) == 1) {
					btnRule.setVisibility(View.GONE);
					btnManual.setBackgroundResource(R.drawable.blue_bar);
					SetContentLayout(1);
				} else if (Integer.valueOf(results[0].toString()) == 2) {
					btnManual.setVisibility(View.GONE);
					btnRule.setBackgroundResource(R.drawable.blue_bar);
					SetContentLayout(2);
				} else {
					SetContentLayout(1);
				}
			}

			DismissProDlg();
		} catch (Exception e) {
			ThrowException(e);
		}
	}

	/**
	 * On a worker thread, fetches the consume parameters, turns off total editing and point
	 * payment, and opens NewCheckOutAct with addValue as original, total and paid amount, request
	 * code 1 and third-party pay enabled. The member's mobile, EnablePoint and EnableValue come
	 * from memberInfo, so the member must be loaded first. The finally block re-enables confirm
	 * whether the launch happened or failed.
	 */
	private void AddValue() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					SetProDlgCancelable(false);
					ShowProDlg("准备结账中，请稍候...");

					String action = "MemberConsume/GetConsumeParaMeter";
					Object[] paramResults = NetworkService.getRemoteClient().Call(action, new Object[] {});

					DismissProDlg();

					// 构造参数信息
					DataRecord param = DataRecord.Parse(paramResults[0].toString());

					param.getRow(0).put("IsModifyTotalMoney", "false");
					param.getRow(0).put("IsPointConsume", "false");

					final Intent intent = new Intent();
					Bundle data = new Bundle();

					data.putString("phoneNumber", (String) memberInfo.getRow(0).get("Mobile"));
					data.putString("memberGuid", memberGuid);
					data.putBoolean("IsValueConsume", false);
					data.putDouble("EnablePoint", Double.parseDouble((String) memberInfo.getRow(0).get("EnablePoint")));
					data.putDouble("EnableValue", Double.parseDouble((String) memberInfo.getRow(0).get("EnableValue")));
					data.putDouble("OldTotalMoney", Double.parseDouble(addValue));
					data.putDouble("TotalMoney", Double.parseDouble(addValue));
					data.putDouble("TotalPaid", Double.parseDouble(addValue));
					data.putString("Param", param.toString());
					data.putInt("OperateType", operateType);
					data.putBoolean("IsView", false);

					intent.putExtras(data);
					intent.putExtra("RequestCode", 1);
					intent.putExtra("SourceActivity", "draderel.AndroidClient.AddValue.MainAct");
					intent.putExtra("title", "会员充值");

					intent.putExtra("showThirdPay", true); // 启用第三方支付

					// goodsNames tells the checkout which kind of top-up is being paid.
					if (addType == 2) {
						intent.putExtra("goodsNames", "规则充值[微pos]");
					} else {
						intent.putExtra("goodsNames", "快速充值[微pos]");
					}

					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(NewCheckOutAct.class,
									intent, true);
						}

					});

				} catch (Exception ex) {
					ThrowException(ex);
				} finally {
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
	 * Asynchronous; AsyncLoadMemberInfo handles the reply and posts its view changes through
	 * UpdateView.
	 */
	private void LoadMemberInfo() {
		try {
			if (memberGuid.length() > 0) {
				String action = "BusinessCenter/GetMemberInfo";
				NetworkService.getRemoteClient().CallAsync(action, new Object[] { memberGuid }, new RPCCallBack() {

					@Override
					public void CallBack(Object obj, Object[] res) {
						AsyncLoadMemberInfo(obj, res);
					}

				}, null);
			}
		} catch (Exception ex) {
			ThrowException(ex);
		}

	}

	/**
	 * Parses the member, keeps cardId and phoneNumber, and shows card, name, group and balance; an
	 * empty reply is ignored. In rule mode it reloads the rules on a new thread so the list
	 * matches this member, as needed after a card read.
	 */
	private void AsyncLoadMemberInfo(Object obj, Object[] res) {
		if (res.length > 0) {

			memberInfo = DataRecord.Parse(res[0].toString());

			final Hashtable<String, String> dic = new Hashtable<String, String>();

			cardId = (String) memberInfo.getColumn("CardId").get(0);

			dic.put("CardId", cardId);

			dic.put("TrueName", (String) memberInfo.getColumn("TrueName").get(0));
			dic.put("MemberGroupName", (String) memberInfo.getColumn("MemberGroupName").get(0));
			dic.put("EnableValue", (String) memberInfo.getColumn("EnableValue").get(0));
			phoneNumber = memberInfo.getColumn("Mobile").get(0).toString();

			UpdateView(new ViewUpdate() {

				@Override
				public void OnUpdate() {
					((TextView) findViewById(R.id.AddValue_CardID_txt)).setText(dic.get("CardId"));
					((TextView) findViewById(R.id.AddValue_Name_txt)).setText(dic.get("TrueName"));
					((TextView) findViewById(R.id.AddValue_GroupName_txt)).setText(dic.get("MemberGroupName"));
					((TextView) findViewById(R.id.AddValue_AvailableValue_txt)).setText(dic.get("EnableValue"));
					if (addType == 2) {
						SplashScreen.myLog("规则充次------");

						new Thread() {
							public void run() {
								GetRules();
							}
						}.start();

					}
				}

			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checkout returned: RESULT_OK runs a repeat check on the total before recording, and
		// other results do nothing.
		if (requestCode == 1) {// NewCheckOutAct
			switch (resultCode) {
			case RESULT_OK:
				final CashierEventArgs e = (CashierEventArgs) data.getSerializableExtra("args");

				if (checkIsRepeat(String.valueOf(e.getTotalMoney()))) {
					ShowMsgBox("警告：半小时内您已提交过相同的会员充值单据。是否继续提交本单据?", null, R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CheckOut_ConsumeCompleted(e);
								}
							}, R.string.string_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									menuConfirm.setEnabled(true);
								}
							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									menuConfirm.setEnabled(true);
								}
							});
				} else {
					CheckOut_ConsumeCompleted(e);

				}
				break;

			default:
				break;
			}
		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				LoadMemberInfo();

			default:
				break;
			}
		} else if (requestCode == 6) {// 充值赠送卡券页面返回
			SplashScreen.myLog(" ------------->>>>. back sendcoupon !");
			checkIsPrint();

		}

	}

	/**
	 * True only when the server's first result parses as true; an empty reply or an exception
	 * gives false, so the top-up proceeds.
	 */
	private boolean checkIsRepeat(String value) {
		boolean isRepeat = false;
		String action = "AddValue/CheckIsRepeat";
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, value });

			if (res.length > 0 && Boolean.valueOf(res[0].toString())) {
				isRepeat = true;
			}

		} catch (Exception e) {
			ThrowException(e);
		}

		return isRepeat ? true : false;
	}

	/**
	 * On a worker thread, records the top-up on the server after checkout. Staff ids lose their
	 * trailing comma, so "a,b," becomes "a,b". Rule mode calls AddValueForStaffNew with
	 * currentRuleId; manual mode calls QuickAddValueForStaffNew with plusValue. Both send the
	 * paid-note record, the paid total, staff and memo, and store actual and gift amounts in
	 * Global. An empty reply shows a failure box.
	 */
	public void CheckOut_ConsumeCompleted(final CashierEventArgs e) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Object[] results = null;

					SetProDlgCancelable(false);

					String emId = "";
					if (employeeId != null && employeeId.length() > 0) {
						emId = employeeId.toString().substring(0, employeeId.length() - 1);
					}

					DataRecord paidNote = new DataRecord();
					paidNote.AddColumns("OldTotalMoney", "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue",
							"PaidPoint", "BankCardMoney", "TotalPoint", "Meno", "PaidOther", "DynamicId", "thirdPaid",
							"thirdpayType");
					paidNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e.getTotalPaid(), e.getPaidMoney(),
							e.getPaidValue(), e.getPaidPoint(), e.getBankCardMoney(), 0, e.getMeno(), e.getPaidOther(),
							e.getThirdPayNumber(), e.getPaidThirdpay(), e.getThirdPayType());

					if (addType == 2) {
						/** 若为规则充值，则规则充值ID同样记录 **/

						String action = "AddValue/AddValueForStaffNew";
						results = NetworkService.getRemoteClient().Call(
								action,
								new String[] { memberGuid, paidNote.toString(), String.valueOf(e.getTotalPaid()),
										currentRuleId, emId, e.getMeno() });

						// Rule mode stores the rule's own amounts, not the checkout total.
						Global.setAddActuallyValue(ruleAddValue);
						Global.setAddPlusValue(rulePlusValue);
					} else if (addType == 1) {
						/** 快速充值，赠送金额也保存至数据库 **/
						String action = "AddValue/QuickAddValueForStaffNew";
						results = NetworkService.getRemoteClient().Call(
								action,
								new String[] { memberGuid, paidNote.toString(), String.valueOf(e.getTotalPaid()),
										plusValue, emId, e.getMeno() });

						Global.setAddActuallyValue(String.valueOf(e.getTotalPaid()));
						Global.setAddPlusValue(plusValue);

					}

					// Reply positions read here: 0 status, 1 message, 2 order number, 3 coupon
					// record, 4 order time, 7 phone for coupons.
					if (results.length > 0) {
						/** 是否为普通支付 **/

						if (TextUtils.isEmpty(e.getThirdPayName())) {

							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), PayNoticeAct.class);

							intent.putExtra("orderNo", results[2].toString());

							for (int i = 0; i < results.length; i++) {
								SplashScreen.myLog(" addvalue cash i = " + i + " " + results[i]);
							}

							intent.putExtra("memberGuid", memberGuid);
							intent.putExtra("totalPay", String.valueOf(e.getTotalPaid()));
							intent.putExtra("MemberId", cardId);
							intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
							intent.putExtra("payType", " 普通支付");
							intent.putExtra("sendPhoneNum", results[7].toString());

							intent.putExtra("AddValue", true);
							intent.putExtra("orderTime", results[4].toString());
							intent.putExtra("status", Boolean.valueOf(results[0].toString()));
							intent.putExtra("message", results[1].toString());
							intent.putExtra("commonPay", true);
							intent.putExtra("fromBusinessCenter",
									getIntent().getBooleanExtra("fromBusinessCenter", false));
							startActivity(intent);

						} else {

							thirdPay(e, results, currentRuleId, emId, plusValue);
						}

					} else {
						ShowMsgBox("充值失败!", null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}).start();
	}

	/**
	 * Maps the pay type to a display name. Type "1" hands the reply to
	 * NewCheckOutAct.context.payByLakala and stops. When the server status is false, a box offers
	 * NewApplyAct with the pay type name. Otherwise NewCodeAct opens with scan instructions for
	 * types 0, 2 and 3, the order number from index 5, the code URL from index 6, coupons, and the
	 * ids and gift that addValueCheckOutCallBack needs later.
	 */
	private void thirdPay(final CashierEventArgs e, Object[] results, String currentRuleId, String emId,
			String plusValue) {

		final boolean isSuc = Boolean.parseBoolean(results[0].toString());
		if (e.getThirdPayType().equals("0")) {
			payTypeName = "支付宝支付";
		} else if (e.getThirdPayType().equals("1")) {
			payTypeName = "银行卡支付";
			NewCheckOutAct.context.payByLakala(results);
			return;
		} else if (e.getThirdPayType().equals("2")) {
			payTypeName = "微信支付";
		} else if (e.getThirdPayType().equals("3")) {
			payTypeName = "百度钱包";
		}

		if (!isSuc) {
			SplashScreen.myLog("tester --- >>  支付111 ");
			ShowMsgBox(results[1].toString() + "，无法完成支付" + "\n点击【确认】申请开通！", "提示", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateView(new ViewUpdate() {
								public void OnUpdate() {
									Intent intent = new Intent();
									intent.putExtra("thirdpayType", payTypeName);
									((NewBaseActivityGroup) getParent()).startSubActivity(NewApplyAct.class, intent,
											true);
								}
							});
						}
					}, "取消", null);
			return;
		}

		final Intent intent = new Intent();
		intent.putExtra("thirdPay", String.valueOf(e.getPaidThirdpay()));
		intent.putExtra("title", payTypeName);
		if (e.getThirdPayType().equals("0")) {
			intent.putExtra("meno", "请使用【支付宝钱包】-【扫一扫】扫描该二维码");
			intent.putExtra("descriptionMeno", "请扫描【支付宝钱包】-【付款码】的二维码");
		} else if (e.getThirdPayType().equals("2")) {
			intent.putExtra("meno", "请使用【微信】-【扫一扫】扫描该二维码");
			intent.putExtra("descriptionMeno", "请扫描【微信】-【我-钱包-刷卡】的二维码");
		} else if (e.getThirdPayType().equals("3")) {
			intent.putExtra("meno", "请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
			intent.putExtra("descriptionMeno", "请扫描【百度钱包-码上买】的二维码");
		}

		intent.putExtra("orderNo", results[5].toString()); // 充值时生成的订单号
		intent.putExtra("cashierEventArgs", e);
		intent.putExtra("memberGuid", memberGuid);
		intent.putExtra("codeUrl", isSuc ? results[6].toString() : "");

		intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
		intent.putExtra("type", e.getThirdPayType());
		intent.putExtra("totalPay", String.valueOf(e.getPaidThirdpay()));
		intent.putExtra("sendPhoneNum", results[7].toString());

		intent.putExtra("AddValue", true);
		intent.putExtra("memberGuid", memberGuid);
		intent.putExtra("MemberId", cardId);
		intent.putExtra("emId", emId);
		intent.putExtra("currentRuleId", currentRuleId);
		intent.putExtra("plusValue", plusValue);
		intent.putExtra("fromBusinessCenter", getIntent().getBooleanExtra("fromBusinessCenter", false));

		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(NewCodeAct.class, intent, true);
			}

		});
	}

	/**
	 * Builds the same paid-note columns as CheckOut_ConsumeCompleted, except that DynamicId comes
	 * from e.getPaycode(). A failure while adding is printed, and the record is returned as far as
	 * it was built.
	 */
	public DataRecord getGoodNote_l(CashierEventArgs e) {
		DataRecord goodNote = new DataRecord();
		try {
			goodNote.AddColumns("OldTotalMoney", "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint",
					"BankCardMoney", "TotalPoint", "Meno", "PaidOther", "DynamicId", "thirdPaid", "thirdpayType");
			goodNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e.getTotalPaid(), e.getPaidMoney(),
					e.getPaidValue(), e.getPaidPoint(), e.getBankCardMoney(), 0, e.getMeno(), e.getPaidOther(),
					e.getPaycode(), e.getPaidThirdpay(), e.getThirdPayType());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return goodNote;
	}

	/**
	 * Repeats the server top-up synchronously with the code-payment arguments, which are passed in
	 * rather than read from fields (only addType comes from this instance). It then opens
	 * sweepNoticeAct with the status, the message on failure, the order number from index 5, the
	 * time, the coupons and request code 12.
	 */
	public void addValueCheckOutCallBack(final CashierEventArgs e, String memberGuid, String emId, String plusValue,
			String currentRuleId) {

		try {

			Object[] results = null;
			if (addType == 2) {
				String action = "AddValue/AddValueForStaffNew";
				results = NetworkService.getRemoteClient().Call(
						action,
						new String[] { memberGuid, getGoodNote_l(e).toString(), String.valueOf(e.getTotalPaid()),
								currentRuleId, emId, e.getMeno() });
			} else if (addType == 1) {
				String action = "AddValue/QuickAddValueForStaffNew";
				results = NetworkService.getRemoteClient().Call(
						action,
						new String[] { memberGuid, getGoodNote_l(e).toString(), String.valueOf(e.getTotalPaid()),
								plusValue, emId, e.getMeno() });
			}

			SplashScreen.myLog("扫描二维码返回的orderNo------>" + results[5].toString());
			if (results.length > 0) {
				Intent intent = new Intent();
				boolean isSuc = Boolean.valueOf(results[0].toString());
				intent.setClass(getApplicationContext(), sweepNoticeAct.class);
				intent.putExtra("status", isSuc);
				intent.putExtra("msg", isSuc ? "" : results[1].toString());
				intent.putExtra("totalPay", String.valueOf(e.getTotalPaid()));
				intent.putExtra("orderNo", results[5].toString());
				intent.putExtra("orderTime", results[4].toString());
				intent.putExtra("payType", e.getThirdPayName());
				DataRecord dr = DataRecord.Parse(results[3].toString());

				intent.putExtra("couponDR", dr);
				intent.putExtra("sendPhoneNum", results[7].toString());

				intent.putExtra("AddValue", true);
				intent.putExtra("reutrnOne", true);
				intent.putExtra("issuccess", isSuc);
				intent.putExtra("RequestCode", 12);
				startActivity(intent);

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ThrowException(ex);
		}
	}

	/**
	 * 普通支付 充值成功 回调 查询充值打印小票
	 * 
	 * @param status
	 * @param message
	 * @param billNumber
	 * @param dr
	 * @param sendPhoneNumber
	 */
	public void addValueCommonMethod(boolean status, String message, String billNumber, DataRecord dr,
			String sendPhoneNumber) {
		// Only a message containing the success text counts as success; the status argument is not
		// read here.
		if (message.contains("充值成功")) {
			commonPay = true;
			if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}
			valueNoteId = billNumber;
			// The bill lookup runs on its own thread, but join waits for it, so the print memo and
			// time are set before coupons or printing start.
			Thread memoThread = new Thread() {
				public void run() {
					// Skipped entirely when local printing is off.
					if (Global.getLocalPrint()) {
						try {
							Object[] result = NetworkService.getRemoteClient().Call(
									"BillManagement/GetBillDataByBillNumber",
									new Object[] { 2, valueNoteId });
							DataRecord dataRecord = DataRecord.Parse(result[0].toString());
							AddValuePrintUtil.meno = (String) dataRecord.getRow(0).get("Meno");
							SplashScreen.myLog(" messageString---->> meno  callback "
									+ AddValuePrintUtil.meno);
							// Dashes in the server time become slashes, for example yyyy-MM-dd
							// turns into yyyy/MM/dd; an empty time falls back to now in the same
							// format.
							if (!"".equals(dataRecord.getRow(0).get("OperateTime"))) {
								AddValuePrintUtil.addValueTime = ((String) dataRecord.getRow(0).get(
										"OperateTime")).replace("-", "/").trim();
							} else {
								AddValuePrintUtil.addValueTime = new SimpleDateFormat(
										"yyyy/MM/dd HH:mm:ss").format(new Date());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			memoThread.start();
			try {
				memoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			String couponDR = dr.toString();
			// With coupon rows, SendCoupon opens with request code 6 and printing waits for its
			// return in onActivityResult; with none, the print check runs now.
			if (couponDR != null && couponDR != "" && dr.getRows().size() > 0) {
				String GoodsNoteId = billNumber;
				final Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("MemberId", cardId);
				intent.putExtra("CouponList", couponDR);
				intent.putExtra("PhoneNum", sendPhoneNumber);
				intent.putExtra("SourceActivity", "draderel.AndroidClient.AddValue.MainAct");
				intent.putExtra("RequestCode", 6); // 会员充值 赠送卡券
				intent.putExtra("GoodsNoteId", GoodsNoteId);

				// 小票信息
				intent.putExtra("Message", message);

				MainGroupAct mainGroupAct = (MainGroupAct) MainAct.this.getParent();
				mainGroupAct.UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(SendCoupon.class, intent,
								true, false);
					}

				});
			} else {
				checkIsPrint();

			}
		} else {
			// Failure shows the message; in manual mode OK resets the form through
			// addValueHandler.
			ShowMsgBox(message + "，请重新输入正确金额！", "提示", R.string.string_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					if (addType == 1) {
						addValueHandler.sendEmptyMessage(ADD_VALUE_ENABLE_NOTICE);

					}

				}
			});
		}
	}

	/**
	 * Handles a payment reply laid out as message, bill number, coupon string. Success plays the
	 * sound, loads memo and time for local print synchronously, and prints once the message box is
	 * acknowledged; failure mirrors addValueCommonMethod.
	 */
	public void endPayAction(Object[] results) {
		String message = results[0].toString();
		if (results[0].toString().contains("充值成功")) {
			if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}
			valueNoteId = results[1].toString();

			if (Global.getLocalPrint()) {
				try {

					DataRecord dataRecord = DataRecord.Parse(NetworkService.getRemoteClient().Call(
							"BillManagement/GetBillDataByBillNumber",
							new Object[] { 2, valueNoteId })[0].toString());
					AddValuePrintUtil.meno = (String) dataRecord.getRow(0).get("Meno");
					if (!"".equals(dataRecord.getRow(0).get("OperateTime"))) {
						AddValuePrintUtil.addValueTime = ((String) dataRecord.getRow(0).get("OperateTime")).replace("-",
								"/").trim();
					} else {
						AddValuePrintUtil.addValueTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String couponDR = results[2].toString();
			DataRecord.Parse(couponDR);

			ShowMsgBox(message, "提示", R.string.string_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					checkIsPrint();

				}
			});
		} else {
			ShowMsgBox(message + "，请重新输入正确金额！", "提示", R.string.string_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					if (addType == 1) {
						addValueHandler.sendEmptyMessage(ADD_VALUE_ENABLE_NOTICE);
					}

				}
			});
		}
	}

	/**
	 * Prints only when a bill number is set and the local Parameters table has a row with KeyName
	 * AddValue and Value 1.
	 */
	public void checkIsPrint() {
		SplashScreen.myLog(" ---------->>>> valueNoteId = " + valueNoteId);
		if (!valueNoteId.equals("")) {
			Cursor cursor = getDB()
					.query("Select count(*) from Parameters where KeyName='AddValue' and Value='1'");
			int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {
				SkipToPrint(valueNoteId);
			}
		}
	}

	/**
	 * When local printing is on, fills the static print fields of AddValuePrintUtil: a fresh
	 * balance from GetMemberAvailableData, store, operator, member and amounts. Manual amounts
	 * come from the fields formatted to two places, so 12.4 becomes "12.40" and blank gives
	 * "0.00"; rule mode uses the rule amounts. The fields are read before clearAddvalue empties
	 * them. It then opens NewPrintViewAct with request code 7.
	 */
	private void SkipToPrint(String valueNoteId) {

		if (Global.getLocalPrint()) {
			if (memberGuid.length() > 0) {
				try {
					Object[] result = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberAvailableData",
							new Object[] { memberGuid });

					if (result.length > 0) {
						AddValuePrintUtil.availableValue = ((String) DataRecord.Parse(result[0].toString()).getRow(0)
								.get("EnableValue")).trim();
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

			AddValuePrintUtil.billFooter = Global.getBillFooter();
			AddValuePrintUtil.businessName = Global.getBusinessName();
			AddValuePrintUtil.billNumber = valueNoteId;
			AddValuePrintUtil.storeName = Global.getStoreName();

			if (Global.getChainStoreInfo().getRow(0) != null) {
				AddValuePrintUtil.telephone = (String) Global.getChainStoreInfo().getRow(0).get("Tel");
			}
			AddValuePrintUtil.opertion = Global.getUserAccount();

			AddValuePrintUtil.memberCardNumber = (String) memberInfo.getColumn("CardId").get(0);
			AddValuePrintUtil.memberName = (String) memberInfo.getColumn("TrueName").get(0);

			if (addType == 1) {
				if (!"".equals(edtAddValue.getText().toString().trim())) {
					AddValuePrintUtil.actuallyPaid = String.format("%.2f",
							Double.parseDouble(edtAddValue.getText().toString().trim()));

				} else {
					AddValuePrintUtil.actuallyPaid = "0.00";
				}

				if (!"".equals(edtGiftValue.getText().toString().trim())) {
					AddValuePrintUtil.giftValue = String.format("%.2f",
							Double.parseDouble(edtGiftValue.getText().toString().trim()));
				} else {
					AddValuePrintUtil.giftValue = "0.00";
				}
			} else if (addType == 2) {
				AddValuePrintUtil.actuallyPaid = ruleAddValue;
				AddValuePrintUtil.giftValue = rulePlusValue;
			}

		}

		clearAddvalue();

		SplashScreen.myLog(" ---------->>> addvalue addType  =  " + addType + "\r\n  actuallyPaid = "
				+ AddValuePrintUtil.actuallyPaid + "\r\n  giftValue = " + AddValuePrintUtil.giftValue);
		final Intent intent = new Intent();
		intent.putExtra("Index", "9");
		intent.putExtra("Title", "会员充值");
		intent.putExtra("Action", "AddValue/AddValuePrintAndroidPos");
		intent.putExtra("targetActivity", "draderel.AndroidClient.AddValue.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("RequestCode", 7);
		// When opened from the business center, printing waits for the operator; otherwise it
		// prints automatically and names ReadCardAct as the source activity.
		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
		}
		intent.putExtra("Params", new String[] { memberGuid, valueNoteId });
		intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.AddValue.AddValuePrintUtil");
		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(NewPrintViewAct.class, intent,
						true, true);
			}

		});
	}

	/**
	 * Fetches positions and staff for the amount. In rule mode the amount is cut from the list
	 * text between index 1 and the first 元, so "充100元,..." gives "100". Both lists stay null on an
	 * empty reply or an error, and ShowDeductDialog treats that as no commission.
	 */
	private void GetDeductList() {
		postitionList = null;
		staffList = null;
		String action = "AddValue/GetStaffList";
		String value;

		try {
			if (addType == 2) {
				int end = listData.get(selectIndex).indexOf("元");
				value = listData.get(selectIndex).substring(1, end);

			} else {
				value = edtAddValue.getText().toString();

			}
			Object[] obj = NetworkService.getRemoteClient().Call(action, new Object[] { value });
			if (obj.length > 0) {
				postitionList = DataRecord.Parse(obj[0].toString());
				staffList = DataRecord.Parse(obj[1].toString());
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}

	}

	/**
	 * Asynchronous; AsyncGetIsDeductPackage handles the reply.
	 */
	private void GetIsDeductPackage() {
		String action = "AddValue/GetIsDeductPackage";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] {}, new RPCCallBack() {
				@Override
				public void CallBack(Object obj, Object[] res) {
					AsyncGetIsDeductPackage(obj, res);
				}
			}, null, null);
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * An empty first result leaves isDeductPackage false; in either case confirm is enabled
	 * through the handler, so the view change runs on the handler's thread.
	 */
	private void AsyncGetIsDeductPackage(Object obj, Object[] res) {
		if (res[0].toString().length() > 0) {
			isDeductPackage = Boolean.valueOf(res[0].toString());
		}
		addValueHandler.sendEmptyMessage(ADD_VALUE_CONFIRM);
	}

	/**
	 * Builds one row per position: a label and a spinner listing that position's staff under a
	 * placeholder, with id 30000 plus the row index. OK walks the same ids and, for each spinner
	 * not on the placeholder, takes the Id of the first staff row whose Name matches, so staff who
	 * share a name resolve to the first. Cancel clears the ids, and both buttons go on to
	 * AddValue. Without the lists, the dialog is skipped.
	 */
	private void ShowDeductDialog() {
		GetDeductList();// 获取员工信息

		if (staffList != null && postitionList != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					employeeId = new StringBuffer();
					for (int i = 0; i < postitionList.getRows().size(); i++) {

						// These ids match the ones set when the rows were built, since both loops
						// use the position index plus 30000.
						employee_sp = (Spinner) adlg.findViewById(i + 30000);
						if (employee_sp != null && !employee_sp.getSelectedItem().toString().equals("请选择")) {
							String deductStaffId = employee_sp.getSelectedItem().toString();
							for (int j = 0; j < staffList.getRows().size(); j++) {
								if (deductStaffId.equals(staffList.getRow(j).get("Name"))) {
									employeeId.append((String) staffList.getRow(j).get("Id"));
									employeeId.append(",");
									break;
								}
							}
						}
					}

					AddValue();
				}

			}).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					employeeId = new StringBuffer();
					AddValue();
				}
			});

			View formatView = LayoutInflater.from(this).inflate(R.layout.memberconsume_commission_dialog, null);
			adlg = builder.create();
			adlg.setView(formatView, 10, 10, 10, 10);
			// Not cancelable, so the operator must press OK or cancel, and the top-up continues
			// either way.
			adlg.setCancelable(false);
			adlg.show();
			memberconsume_commsion_ly = (LinearLayout) adlg.findViewById(R.id.memberconsume_commission_linearlayout);

			// With no staff at all, the dialog shows no rows, but OK and cancel still work.
			if (staffList.getRows().size() > 0) {
				for (int j = 0; j < postitionList.getRows().size(); j++) {

					// /**创建部门TextView（例如：部门一）**/
					department_tv = new TextView(this);
					department_tv.setText(((String) postitionList.getRow(j).get("Name")).toString() + ":");
					department_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
					department_tv.setTextColor(Color.WHITE);
					department_tv.setPadding(5, 0, 0, 0);

					// **将所有员工放于list**/
					employee_sp = new Spinner(this);
					List<String> myList = new ArrayList<String>();
					myList.add("请选择");

					for (int i = 0; i < staffList.getRows().size(); i++) {
						if (((String) postitionList.getRow(j).get("Id")).equals(staffList.getRow(i).get("PositionId"))) {
							myList.add((String) staffList.getRows().get(i).get("Name"));
						}
					}
					ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, myList);
					myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					employee_sp.setAdapter(myAdapter);
					employee_sp.setId(j + 30000);

					// /**创建一个横向布局放招不同布局项**/
					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams textviewLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textviewLP.weight = 0.005f;
					checkBoxLP.weight = 0.005f;
					layoutParams.weight = 50f;

					linearLayout.addView(department_tv, textviewLP);
					linearLayout.addView(employee_sp, layoutParams);
					memberconsume_commsion_ly.addView(linearLayout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		} else {
			AddValue();
		}
	}

	/**
	 * Records the mode in addType and swaps the matching layout in. Rule mode also hides the
	 * keyboard, drops focus from the amount field and loads the rules on a new thread.
	 */
	private void SetContentLayout(int type) {
		final LinearLayout content = (LinearLayout) findViewById(R.id.addValue_content_layout);

		addType = type;

		switch (type) {
		case 1:// 手动充值
			SetDisplayStyle(1);
			content.removeAllViews();
			content.addView(layoutManual);
			break;
		case 2:// 规则充值
			SetDisplayStyle(2);
			UtilTool.HideSoftInputFromWindow(this);
			edtAddValue.clearFocus();
			content.removeAllViews();
			content.addView(layoutRule);

			new Thread(new Runnable() {
				public void run() {
					GetRules();
				}

			}).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Disables the tab of the active mode so it cannot be pressed again.
	 */
	private void SetDisplayStyle(int type) {
		switch (type) {
		case 1:
			btnManual.setEnabled(false);
			btnRule.setEnabled(true);
			break;
		case 2:
			btnRule.setEnabled(false);
			btnManual.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Called on worker threads. Parses the rules for memberGuid, or sets null on an empty reply,
	 * then rebuilds listData on the UI thread: one summary line per rule with the amount added,
	 * first gift, points, interval and count, or a single placeholder line when there are none.
	 */
	private void GetRules() {
		try {
			ShowProDlg("加载充值规则...");

			String action = "AddValue/GetValueRuleListByMemberGuid";
			Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid });

			if (results.length > 0 && results[0].toString().length() > 0) {
				valueRuleList = DataRecord.Parse(results[0].toString());
			} else {
				valueRuleList = null;
			}

			DismissProDlg();
			if (valueRuleList != null) {

				UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						listData.clear();
						for (Map<String, String> row : valueRuleList.getRows()) {
							String valueAdd = Utility.GetActualDecimal(row.get("ValueAdd"));
							String valuePlus = Utility.GetActualDecimal(row.get("ValuePlus"));
							String pointPlus = Utility.GetActualDecimal(row.get("PointPlus"));
							String IntervalPlus = Utility.GetActualDecimal(row.get("IntervalPlus"));
							String IntervalDays = row.get("IntervalDays");
							String IntervalCount = row.get("IntervalCount");

							// A rule adding 100 with a gift of 10 gives a line beginning "充100元",
							// the form GetDeductList later parses for the amount.
							String detail = "充" + valueAdd + "元,首次额外赠送" + valuePlus + "元,额外赠送" + pointPlus
									+ "分,后续每隔" + IntervalDays + "天返赠" + IntervalPlus + "元,共返赠" + IntervalCount
									+ "次";
							listData.add(detail);
						}
						adapter.notifyDataSetChanged();
					}

				});

			} else {

				UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						listData.clear();
						listData.add("暂无充值规则！");
						adapter.notifyDataSetChanged();
					}

				});

			}

		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

}
