/*
 * Runs the member consumption checkout screen: goods rows are gathered into the static list from
 * typed or scanned barcodes, the goods picker, packages and restored held orders, then priced and
 * totalled, and finally submitted to the server as one bill. Every row is a map built from
 * GetInitRow; RefreshDataGrid derives its TotalMoney and TotalAllPoint from OldPrice,
 * TotalDicount, TotalNum and PointRate. Background threads change list and then post message 1 to
 * handler, which copies list into MemberConsumeUtil.allList for the swipe adapter and recomputes
 * the totals. initData must have filled param and storeinfoMap before pricing or totalling runs.
 * Checkout goes to NewCheckOutAct with request code 2, and its result drives CompleteConsume, the
 * payment notices and printing.
 */
package draderel.AndroidClient.MemberConsume;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.CheckOutAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.CommonModule.MemberConsumeImmediatePrintUtil;
import draderel.AndroidClient.CommonModule.NewApplyAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.NumericChangedListener;
import draderel.AndroidClient.Components.UI.DoubleNumBox;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.MemberConsumeSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.MemberConsumeSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.MemberConsumeUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	/**
	 * Set to the running instance in InitComponents, so other screens can reach it; each new
	 * instance overwrites it.
	 */
	public static MainAct context;
	private StringBuffer designationValues, employeeId;
	private String menuHangMenoExplain = "", guid;
	/**
	 * Holds the cart rows. It is static so the static getGoodsItems can serialize it, and
	 * copy-on-write so worker threads and RPC callbacks can add, remove and iterate rows at the
	 * same time without ConcurrentModificationException. Loops over it see a snapshot taken when
	 * they start.
	 */
	public static CopyOnWriteArrayList<Map<String, Object>> list;
	/**
	 * Recomputed by TotalMoney from the rows' TotalAllPoint after rounding; getGoodNote writes it
	 * into the bill's TotalPoint column.
	 */
	public static double totalPoint;
	private Map<String, Object> map;
	private ArrayList<Map<String, Object>> listItem;
	private ProgressDialog pd;
	private MediaPlayer mediaPlayer;
	private EditText edtExpaain, edtBarcode, edtPrice, edtDiscountPrice, edtTotalMoney, edtMeno;
	private Spinner employee_sp;
	private CheckBox designation_cb;
	private TextView txtValue, txtValueText, txtTotalMoney, txtTotalPoint, department_tv;
	private Button btnAdd;
	private MemberConsumeSwipeMenuListView lv;
	private MenuItem menuConfirm, menuMore;
	private DoubleNumBox numericBox;
	/**
	 * param comes from Mglobal and its row 0 holds the consume settings read by TotalMoney,
	 * ShowFormatDialog and GetConsumeParaMeter; memberInfo holds the last GetMemberInfo result,
	 * whose row 0 supplies EnablePoint and EnableValue at checkout.
	 */
	private DataRecord param, memberInfo;
	private boolean isHavingGoodsItems;
	/**
	 * An empty memberGuid means no member has been read; pricing, checkout and printing all branch
	 * on its length.
	 */
	private String memberGuid = "", cardId = "";
	private Double memberDiscount = 1.0;
	private MemberConsumeSwipeMenuAdapter adapter;
	/**
	 * Row index saved by the click and long-click listeners; the edit dialog, the context menu and
	 * the commission action all act on this row.
	 */
	private int currentPos;
	/**
	 * Monitor that lets a worker thread wait for a dialog answer: the dialog callbacks set
	 * isContinue and call notify, and the waiting thread reads isContinue once wait returns.
	 */
	private Object lockObjStatus = new Object();
	/**
	 * isHang is set when a held order is restored, so that AsyncLoadMemberInfo does not post the
	 * cart-clearing message for the member who belongs to that order.
	 */
	private boolean isContinue, isHang = false;
	/**
	 * Filled by the thread that getStoreallinfo starts and null until that thread has run;
	 * consumeData, LocalMemberDiscount, the add button, SelectGoods_Compeleted and localCheckBill
	 * read its flags and rates.
	 */
	private Map<String, Object> storeinfoMap;
	/**
	 * The member rates come from GoodsPointDiscount and GoodsPriceDiscount in AsyncLoadMemberInfo;
	 * the store rates are reloaded from storeinfoMap by consumeData for every locally priced item.
	 */
	private double localMemebrRate, localMemberDiscount, storePoint, storeDiscount;
	private String consumeBarcodes, consumePackageIds, goodsNoteId;
	private String tranSerialNumber, phoneNumber;
	private static final int KUAIQIANPAY = 5;
	private String localMemberGroupGuid;
	private MyAdapter myAdapter;
	private LinearLayout memberconsume_commsion_ly;
	private DataRecord remberUsedCoupon;
	private boolean isHangSaved;

	/**
	 * Registered in onResume and unregistered in onPause, so it reacts only while this screen is
	 * in front. On POS_BACK_ACTION it asks before throwing away a non-empty cart, clears both
	 * lists, and returns to the previous screen through MainGroupAct.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("POS_BACK_ACTION")) {
				if (list.size() > 0) {
					ShowMsgBox("消费尚未完成，是否放弃当前操作?", null, R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									UpdateView(new ViewUpdate() {
										public void OnUpdate() {
											list.clear();
											MemberConsumeUtil.allList.clear();
											adapter.notifyDataSetChanged();
										}
									});
									((MainGroupAct) getParent()).backToPreviousAct();
								}
							},
							R.string.string_cancel, null);
				} else {
					((MainGroupAct) getParent()).backToPreviousAct();
				}
			}
		}
	};

	/**
	 * Working factors for the row that consumeData is building: TotalDicount multiplies the price,
	 * where 1 means full price, and PointRate multiplies the money to give points. consumeData
	 * resets them before each item and LocalMemberDiscount multiplies further factors into them.
	 */
	private double TotalDicount = 1, PointRate = 1;

	/**
	 * Created while the activity is being constructed, so its messages are handled on the main
	 * thread. Message 0 empties the cart and zeroes both totals. Message 1 re-syncs the adapter
	 * data from list, recomputes totals and closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (list.size() > 0) {
					list.clear();
					MemberConsumeUtil.allList.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				txtTotalMoney.setText("0.00");
				txtTotalPoint.setText("0.00");
				break;
			case 1:
				if (adapter != null) {
					// The adapter shows MemberConsumeUtil.allList rather than list, so it is
					// rebuilt from list in full each time; otherwise deletions made in list would
					// stay visible.
					MemberConsumeUtil.allList.clear();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						MemberConsumeUtil.allList.add(map);
					}
					adapter.notifyDataSetChanged();
					lv.setAdapter(adapter);
				}
				// Every sync recomputes the totals, so callers that change a row only need to send
				// message 1.
				TotalMoney();
				DismissProDlg();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * setContentView comes first so the findViewById calls in InitComponents work, and
	 * InitComponents creates list and adapter before initData starts loading data that uses them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberconsume_main);
		InitComponents();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
		SplashScreen.myLog(" memberconsume destory ===============>>>>>>");
		setMenuListener(null);
		MemberConsumeUtil.allList.clear();
	}

	/**
	 * GetConsumeParaMeter reads param synchronously, so it is ready before any total is computed.
	 * InitMemberInfo and getStoreallinfo only start asynchronous work, and their fields are filled
	 * later.
	 */
	public void initData() {
		this.getGoodsItemsSize();
		GetConsumeParaMeter();
		InitMemberInfo();
		getStoreallinfo();
	}

	private void getGoodsItemsSize() {
		// The local goods count is stored as text and parsed as an int; when it is zero the user
		// is offered the goods screen, because nothing can be added without goods.
		if (Integer.parseInt(Global.getNumberGoods()) == 0) {
			ShowMsgBox("您的当前消费项目列表为空，是否立即去新建消费项目？", null, R.string.string_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent();
					intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
					intent.putExtra("activityId", 1);
					((NewBaseActivityGroup) getParent()).startSubActivity(GoodsItemAct.class, intent, true);
				}
			}, R.string.string_cancel, null);
		}
	}

	protected void onResume() {
		super.onResume();
		this.setTitle("消费收银");
		setButtonContent("返回");
		registerBoradcastReceiver();
		// The top menu callback opens the barcode scanner with request code 1, the same path as
		// the camera button; onActivityResult then feeds the scanned code through the add button.
		this.setMenuListener(new CallbackMethods() {
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	protected void onPause() {
		unRegisterBoradcastReceiver();
		super.onPause();
	}

	/**
	 * Called from every onResume and paired with the unregister in onPause, so there is at most
	 * one registration at a time.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("POS_BACK_ACTION");
		myIntentFilter.addAction("DIALOG_CACEL_PRESS");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	public void unRegisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	private void InitComponents() {
		context = this;
		guid = this.Global.getLoadstroeGuid();
		// The consume sound is created only when no wired headset is plugged in; otherwise
		// mediaPlayer stays null and the later start calls are skipped by their null checks.
		if (!this.mAudioManager.isWiredHeadsetOn()) {
			this.mediaPlayer = MediaPlayer.create(this, R.raw.consume);
		}
		// A member guid passed by the launching screen preselects the member; InitMemberInfo in
		// initData then loads that member's details.
		String guid = getIntent().getStringExtra("memberGuid");
		if (guid != null && guid.length() > 0) {
			memberGuid = getIntent().getStringExtra("memberGuid");
		}
		txtValue = (TextView) findViewById(R.id.MemberConsume_AvailableValue_txt);
		txtValueText = (TextView) findViewById(R.id.MemberConsume_ValueText_txt);
		lv = (MemberConsumeSwipeMenuListView) findViewById(R.id.MemberConsume_commodity_lv);
		txtTotalMoney = (TextView) findViewById(R.id.MemberConsume_TotalMoney_txt);
		txtTotalPoint = (TextView) findViewById(R.id.MemberConsume_TotalPoint_txt);
		btnAdd = (Button) findViewById(R.id.MemberConsume_AddBarcode_add_btn);
		edtBarcode = (EditText) findViewById(R.id.MemberConsume_Barcode_edt);
		this.UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				UtilTool.getFocus(edtBarcode);
			}
		});
		// Adds the typed barcode. If the low-stock setting allows consuming and the store's timely
		// rules are off, the goods are found in the local GoodsItem table and priced by
		// consumeData; otherwise the barcode goes to the server through ConsumeAllItem and a
		// progress dialog is shown until the reply arrives.
		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (edtBarcode.getText().toString().trim().length() > 0) {
					consumeBarcodes = "";
					consumePackageIds = "";
					consumeBarcodes = edtBarcode.getText().toString().trim();
					// EnableTimelyRules is stored as a Boolean, so toString followed by
					// Boolean.valueOf turns it back into a primitive flag.
					if (Global.getLessAlarmIsCanConsume() && !Boolean.valueOf(storeinfoMap.get("EnableTimelyRules").toString())) {
						// single quotes are doubled so the barcode stays a literal
						String sql = String.format("select * from GoodsItem where Barcode = '%s'", consumeBarcodes.replace("'", "''"));
						Cursor cursor = getDB().query(sql);
						if (cursor.moveToFirst()) {
							// Column 6 of GoodsItem is taken as the goods guid; the query selects
							// all columns, so this index depends on the table's column order.
							String goodsGuid = cursor.getString(6);
							consumeData(goodsGuid);
							cursor.close();
						} else {
							cursor.close();
							ShowMsgBox(String.format("编码[%s]不存在!", consumeBarcodes), "提示", "确定", null);
						}
					} else {
						if (consumeBarcodes.length() > 0) {
							System.out.println("consumeBarcodes");
							ConsumeAllItem(consumeBarcodes);
							showPd();
						}
					}
				}
			}
		});

		((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same abandon prompt as the POS back broadcast: a non-empty cart is cleared only
				// after confirmation, and an empty cart leaves at once.
				if (list.size() > 0) {
					ShowMsgBox("消费尚未完成，是否放弃当前操作?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateView(new ViewUpdate() {
								public void OnUpdate() {
									list.clear();
									MemberConsumeUtil.allList.clear();
									adapter.notifyDataSetChanged();
								}
							});
							((MainGroupAct) getParent()).backToPreviousAct();
						}
					}, R.string.string_cancel, null);
				} else {
					((MainGroupAct) getParent()).backToPreviousAct();
				}
			}
		});

		ImageButton btnScan = (ImageButton) findViewById(R.id.Camera_btn);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// A new list is made for each instance; because the field is static, this replaces any
		// rows left by an earlier instance.
		list = new CopyOnWriteArrayList<Map<String, Object>>();
		adapter = new MemberConsumeSwipeMenuAdapter(this);

		lv.setAdapter(adapter);
		lv.refreshDrawableState();
		// Each swipe menu gets one red delete item, 90 dp wide, turned into pixels by dp2px.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override public void create(SwipeMenu menu) {
				// 创建删除菜单项
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 设置菜单项宽度
				deleteItem.setWidth(dp2px(90));
				// 设置删除按钮的图标
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		lv.setMenuCreator(creator);

		// 设置菜单项点击侦听事件
		lv.setOnMemberConsumeSwipeMenuItemClickListener(new MemberConsumeSwipeMenuListView.OnMemberConsumeSwipeMenuItemClickListener() {
			// Deletion runs on a new thread because DeleteItem may wait on lockObjStatus for a
			// package confirmation; it uses the list view's static touchPosition instead of the
			// position argument.
			@Override public void onMemberConsumeSwipeMenuItemClick(int position, SwipeMenu menu, int index) {
				new Thread(new Runnable() {
					public void run() {
						DeleteItem(MemberConsumeSwipeMenuListView.touchPosition);
					}
				}).start();
			}
		});

		// Item ids 0, 1 and 2 match the cases in onContextItemSelected; the commission item is
		// added only when the row has IsDeduct set. currentPos is set by the long-click listener
		// just before showContextMenu is called.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
				menu.setHeaderTitle("菜单");
				menu.add(0, 0, 0, "删除");
				menu.add(0, 1, 1, "全部删除");
				if (Boolean.parseBoolean(list.get(currentPos).get("IsDeduct").toString()))
					menu.add(0, 2, 2, "员工提成");
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				currentPos = position;
				ShowFormatDialog();
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
				currentPos = position;
				lv.showContextMenu();
				return true;
			}
		});

		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The abandon prompt appears only when rows exist and a card number is already
				// displayed; reading a card with no member shown keeps the rows, and
				// RefreshAllDataGrid later reprices them for the new member.
				if (list.size() > 0 && ((TextView) findViewById(R.id.MemberConsume_CardID_txt)).getText().toString().length() > 0) {
					ShowMsgBox("消费尚未完成，是否放弃当前操作?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							UpdateView(new ViewUpdate() {
								public void OnUpdate() {
									list.clear();
									MemberConsumeUtil.allList.clear();
									adapter.notifyDataSetChanged();
								}
							});
							ReadCard();
						}
					}, R.string.string_cancel, null);
				} else
					ReadCard();
			}
		});

		MenuItem menuItems = (MenuItem) findViewById(R.id.menuItems);
		menuItems.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
				// Request code 3 sends the picker's result to onActivityResult, which passes the
				// selected goods and packages to SelectGoods_Compeleted.
				intent.putExtra("RequestCode", 3);
				((NewBaseActivityGroup) getParent()).startSubActivity(GoodsItemAct.class, intent, true);
			}
		});

		menuConfirm = (MenuItem) findViewById(R.id.menuCheckOut);
		// isFastDoubleClick drops rapid repeat taps. The button is disabled while a checkout is
		// prepared. It is re-enabled when checkout cannot start, or by localCheckBill's finally block.
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!UtilTool.isFastDoubleClick()) {
					v.setEnabled(false);
					if (list.size() > 0) {
						// A failed stock check re-enables the button here, because localCheckBill
						// and its finally block are not reached.
						if (!isAllowConsume(list)) {
							v.setEnabled(true);
							ShowMsgBox("库存低于消费数量，不允许消费!", "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
						} else {
							localCheckBill();
						}
					} else {
						ShowToast("请先输入消费项目");
						v.setEnabled(true);
					}
				}
			}
		});
		menuConfirm.setClickable(false);

		menuMore = (MenuItem) findViewById(R.id.menuMore);
		// Builds the more-actions dialog anew on each tap from two text and icon maps; the chosen
		// entry is matched by its text, not by position.
		menuMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
				builder.setIcon(R.drawable.menu);
				listItem = new ArrayList<Map<String, Object>>();
				builder.setTitle("更多操作");
				map = new HashMap<String, Object>();
				map.put("text", "挂单");
				map.put("icon", R.drawable.hangmeno);
				listItem.add(map);
				map = new HashMap<String, Object>();
				map.put("text", "解挂");
				map.put("icon", R.drawable.hangform);
				listItem.add(map);
				myAdapter = new MyAdapter(MainAct.this, listItem);
				builder.setAdapter(myAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listItem.get(which).get("text").equals("挂单")) {
							HangMeno();
						} else if (listItem.get(which).get("text").equals("解挂")) {
							HangForm();
						}
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * With the global setting forbidding low-stock consumption, a row that has
	 * IsExistedChainStoreInventory true fails when InventoryNumber is below TotalNum:
	 * InventoryNumber "2" and TotalNum "3.00" return false. Rows without the flag pass, and an
	 * empty list returns true.
	 */
	private boolean isAllowConsume(List<Map<String, Object>> list) {
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			for (String key : map.keySet()) {
				System.out.println(i + "---key:" + key + "---value:" + map.get(key));
			}
			System.out.println("库存不足--------------" + !Global.getLessAlarmIsCanConsume());
			if (!Global.getLessAlarmIsCanConsume() && map.get("IsExistedChainStoreInventory") != null
					&& Boolean.parseBoolean(map.get("IsExistedChainStoreInventory").toString().toLowerCase())) {
				if (Double.parseDouble(map.get("InventoryNumber").toString()) < Double.parseDouble(map.get("TotalNum").toString())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Turns dp into pixels with the display density; 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Holds the current cart as a held order with a typed note. The OK handler saves synchronously
	 * through hangForm_CongfirmHangEvent and clears the cart only when isHangSaved shows that the
	 * server call returned.
	 */
	private void HangMeno() {
		if (list.size() > 0) {
			DismissProDlg();
			final View formatView = LayoutInflater.from(this).inflate(R.layout.consume_hangmeno_dialog, null);
			edtExpaain = (EditText) formatView.findViewById(R.id.consume_hangmeno_explain);
			Button okBtn = (Button) formatView.findViewById(R.id.consume_hangmeno_dialog_ok);
			Button cancelBtn = (Button) formatView.findViewById(R.id.consume_hangmeno_dialog_cancel);

			// The dialog width is set after show, since the window's layout attributes are final
			// only once the dialog is shown.
			final Dialog builder = new Dialog(this,R.style.dialog_background);
			builder.setTitle("请输入挂单说明");
			builder.setContentView(formatView);
			builder.show();
			// 重新设置Dialog的大小
			builder.getWindow().setLayout(Global.getWidth(), builder.getWindow().getAttributes().height);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilTool.HideSoftInputFromWindow(MainAct.this);
					menuHangMenoExplain = edtExpaain.getText().toString();
					hangForm_CongfirmHangEvent();
					if (isHangSaved)
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							list.clear();
							MemberConsumeUtil.allList.clear();
							txtTotalMoney.setText("0.00");
							txtTotalPoint.setText("0.00");
							adapter.notifyDataSetChanged();
							TotalMoney();
						}
					});
					builder.cancel();
				}
			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilTool.HideSoftInputFromWindow(MainAct.this);
					builder.cancel();
				}
			});
		} else {
			ShowToast("请先输入消费项目");
		}
	}

	/**
	 * Restoring a held order replaces the current cart, so a non-empty cart is cleared only after
	 * confirmation, and then the held orders are fetched.
	 */
	private void HangForm() {
		if (list.size() > 0) {
			DismissProDlg();
			ShowMsgBox("消费尚未完成，确定放弃并解挂?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							list.clear();
							MemberConsumeUtil.allList.clear();
							adapter.notifyDataSetChanged();
						}
					});
					getHangNote();
				}
			}, R.string.string_cancel, null);
		} else {
			getHangNote();
		}
	}

	private void getHangNote() {
		try {
			ShowProDlg("正在加载");
			// Asks for the held orders of the current member (empty guid when none); the reply
			// goes to AsyncConsumeHangForm on the RPC callback.
			NetworkService.getRemoteClient().CallAsync("MemberConsume/GetHangNote", new Object[] { memberGuid, null }, new RPCCallBack() {
				public void CallBack(Object obj, Object[] results) {
					AsyncConsumeHangForm(obj, results);
				}
			}, new Object());
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		// Runs right after CallAsync returns, before the reply arrives, so the loading dialog is
		// shown only while the request is sent.
		DismissProDlg();
	}

	/**
	 * Request code 0 brings the selected member guid back to onActivityResult, which reloads the
	 * member and reprices the cart.
	 */
	private void ReadCard() {
		Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.MemberConsume.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
		intent.putExtra("RequestCode", 0);
		intent.putExtra("IsDestroy", false);
		((NewBaseActivityGroup) getParent()).startSubActivity(ReadCardAct.class, intent, true);
	}

	/**
	 * Delete and delete-all run on new threads because both wait on lockObjStatus for a dialog
	 * answer; the commission item opens GetPositionList for the row at currentPos.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			new Thread(new Runnable() {
				public void run() {
					DeleteItem(currentPos);
				}
			}).start();
			break;
		case 1:
			new Thread(new Runnable() {
				public void run() {
					DeleteAllItem();
				}
			}).start();
			break;
		case 2:
			GetPositionList(currentPos, list.get(currentPos).get("Id").toString(), list.get(currentPos).get("Name").toString());
			break;
		}
		return false;
	}

	/**
	 * Must run off the main thread: for a package row it waits on lockObjStatus, and the dialog
	 * callbacks that notify run on the main thread.
	 */
	private void DeleteItem(int rowIndex) {

		if (list.size() == 0) {
			return;
		}
		isContinue = false;
		boolean isNotPackage = false;
		// A row counts as a standalone item when GoodsPackageId is empty or equals the constant
		// tested here; any other value puts it in a package, which is removed as a whole.
		if ("".equals(list.get(rowIndex).get("GoodsPackageId").toString().trim())
				|| list.get(rowIndex).get("GoodsPackageId").toString().trim().equals("00000000-0000-0000-0000-000000000000")) {
			isNotPackage = true;
		}

		if (!isNotPackage) {
			this.ShowMsgBox("该消费项目属于套餐,删除整个套餐?", "套餐删除", R.string.string_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					synchronized (lockObjStatus) {
						isContinue = true;
						lockObjStatus.notify();
					}
				}
			}, R.string.string_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					synchronized (lockObjStatus) {
						lockObjStatus.notify();
					}
				}
			}, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					synchronized (lockObjStatus) {
						lockObjStatus.notify();
					}
				}
			});
			// Blocks until one of the three dialog callbacks calls notify; only the OK button sets
			// isContinue, so cancel and dismiss both leave the rows untouched.
			synchronized (lockObjStatus) {
				try {
					lockObjStatus.wait();
				} catch (InterruptedException e) {
					this.ThrowException(e);
					e.printStackTrace();
				}
			}
			if (!isContinue) {
				return;
			}
			String goodsPackageId = list.get(rowIndex).get("GoodsPackageId").toString();
			// Walks backwards so that removing a row does not shift the indices still to be
			// visited; every row sharing the package id is removed.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).get("GoodsPackageId").toString().equals(goodsPackageId)) {
					list.remove(i);
				}
			}
		}else{
			System.out.println("该项目属于普通商品--->"+rowIndex);
			list.remove(rowIndex);
		}
		// Message 1 makes the main thread rebuild the adapter data and the totals after the
		// removal.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Same dialog-and-wait pattern as DeleteItem, so it also has to run on a worker thread; on OK
	 * both lists are cleared and totals are recomputed on the main thread.
	 */
	private void DeleteAllItem() {
		isContinue = false;
		this.ShowMsgBox("删除全部消费项目?", "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				synchronized (lockObjStatus) {
					isContinue = true;
					lockObjStatus.notify();
				}
			}
		}, R.string.string_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				synchronized (lockObjStatus) {
					lockObjStatus.notify();
				}
			}
		}, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				synchronized (lockObjStatus) {
					lockObjStatus.notify();
				}
			}
		});
		synchronized (lockObjStatus) {
			try {
				lockObjStatus.wait();
			} catch (InterruptedException e) {
				this.ThrowException(e);
				e.printStackTrace();
			}
		}
		if (isContinue) {
			UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					list.clear();
					MemberConsumeUtil.allList.clear();
					adapter.notifyDataSetChanged();
					TotalMoney();
				}
			});
		}
	}

	/**
	 * Adds one goods item chosen in the picker. A standalone row with the same Id gets its
	 * TotalNum raised by 1; otherwise the item is fetched from the server and appended by
	 * AsyncConsumeAllItem. Each finished item raises checkGoodsListIndex, and the progress dialog
	 * closes when it reaches checkGoodsListNum, the number of selected guids.
	 */
	private void addByGoodsId(String goodsItemGuid) {
		boolean isExist = false;
		for (Map<String, Object> row : list) {
			if (row.get("Id").toString().equals(goodsItemGuid) && (row.get("GoodsPackageId").toString().equals(""))) {
				// Quantities are held as text, so the number is parsed, raised and written back;
				// "2.00" becomes "3.0".
				row.put("TotalNum", String.valueOf(Double.valueOf(row.get("TotalNum").toString()) + 1));
				RefreshDataGrid(row);
				isExist = true;
				checkGoodsListIndex++;
				SplashScreen.myLog(checkGoodsListIndex + " <---加载商品数量111111111---> " + checkGoodsListNum);
				// With three guids selected, checkGoodsListNum is 3 and the dialog closes on the
				// third completion; both counters are then reset for the next selection.
				if (checkGoodsListIndex == checkGoodsListNum) {
					if (pd != null) {
						pd.dismiss();
					}
					checkGoodsListIndex = 0;
					checkGoodsListNum = 0;
				}
				break;
			}
		}
		if (!isExist) {
			try {
				String action = "MemberConsume/GetAllGoodsItemNote_Public";
				NetworkService.getRemoteClient().CallAsync(action, new Object[] { goodsItemGuid, memberGuid, "ANDROIDPOS" },
						new RPCCallBack() {
							public void CallBack(Object obj, Object[] results) {
								AsyncConsumeAllItem(obj, results);
								if (pd != null && pd.isShowing()) {
									checkGoodsListIndex++;
									SplashScreen.myLog(checkGoodsListIndex + " <---加载商品数量---> " + checkGoodsListNum);
									if (checkGoodsListIndex == checkGoodsListNum) {
										pd.dismiss();
										checkGoodsListIndex = 0;
										checkGoodsListNum = 0;
									}
								}
							}
						}, goodsItemGuid);
			} catch (Exception e) {
				this.ThrowException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the store row on a new thread. Columns 5 to 12 are read by position, with rates kept
	 * as doubles and flags parsed from text. If no row matches, the map stays empty and later
	 * lookups by key return null.
	 */
	private void getStoreallinfo() {
		new Thread(new Runnable() {

			@Override public void run() {
				String sql = String.format("select * from ChainStore where Guid = '%s'", escapeLiteral(guid));
				Cursor cursor = getDB().query(sql);
				storeinfoMap = new HashMap<String, Object>();
				if (cursor.moveToFirst()) {
					storeinfoMap.put("StoreDiscountRate", cursor.getDouble(5));
					storeinfoMap.put("StorePointRate", cursor.getDouble(6));
					storeinfoMap.put("EnableMemberGroupPoint", cursor.getString(7));

					storeinfoMap.put("EnableTimelyRules", Boolean.valueOf(cursor.getString(8)));
					storeinfoMap.put("EnableBillRules", Boolean.valueOf(cursor.getString(9)));
					storeinfoMap.put("EnableGoodsItemPoint", Boolean.valueOf(cursor.getString(10)));

					storeinfoMap.put("EnableMemberGroupDiscount", Boolean.valueOf(cursor.getString(11)));
					storeinfoMap.put("EnableGoodsItemDiscount", Boolean.valueOf(cursor.getString(12)));

				}
				cursor.close();
			}
		}).start();
	}

	/**
	 * Prices an item locally and appends it as a new row unless a standalone row already exists,
	 * in which case its quantity rises by one. For example a price of 100, store discount 0.9,
	 * goods discount 0.8 and discounts allowed for non-members give TotalDicount 0.72 and, after
	 * RefreshDataGrid, TotalMoney 72.00.
	 */
	private void consumeData(final String goodsItemGuid) {
		double price = 0, consumptionDisount = 1, consumptionPoint = 1;
		String Barcode = null, GoodsName = null;
		boolean IsBargain = false;
		double BargainPrice = 0;
		storeDiscount = Double.valueOf(storeinfoMap.get("StoreDiscountRate").toString());
		storePoint = Double.valueOf(storeinfoMap.get("StorePointRate").toString());
		boolean AllowBargainDiscount = false, AllowBargainPoint = false;

		boolean isExist = false;
		// Only rows with an empty GoodsPackageId are merged, so the same goods inside a package
		// stay a separate row.
		for (Map<String, Object> row : list) {
			if (row.get("Id").toString().equals(goodsItemGuid) && (row.get("GoodsPackageId").toString().equals(""))) {
				row.put("TotalNum", String.valueOf(Double.valueOf(row.get("TotalNum").toString()) + 1));
				RefreshDataGrid(row);
				isExist = true;
				checkGoodsListIndex++;
				SplashScreen.myLog(checkGoodsListIndex + " <---加载商品数量111111111---> " + checkGoodsListNum);
				if (checkGoodsListIndex == checkGoodsListNum) {
					checkGoodsListIndex = 0;
					checkGoodsListNum = 0;
				}
				break;
			}
		}
		if (!isExist) {
			Map<String, Object> newRow = GetInitRow();
			String sql = String.format("select * from GoodsItem where GoodsItemGuid = '%s'", escapeLiteral(goodsItemGuid));
			Cursor cursor = getDB().query(sql);

			// Columns are read by position: 3 price, 1 barcode, 2 name, 9 and 10 the bargain
			// flags, 13 IsBargain, 8 the bargain price. If nothing matches, the defaults declared
			// above are kept.
			if (cursor.moveToFirst()) {
				price = Double.valueOf(cursor.getString(3));
				Barcode = cursor.getString(1);
				GoodsName = cursor.getString(2);
				AllowBargainDiscount = Boolean.valueOf(cursor.getString(9));
				AllowBargainPoint = Boolean.valueOf(cursor.getString(10));

				IsBargain = Boolean.valueOf(cursor.getString(13));
				BargainPrice = Double.valueOf(cursor.getString(8));

			}
			cursor.close();
			// The factor fields are shared between items, so they are reset before
			// LocalMemberDiscount multiplies store, goods and member factors into them.
			TotalDicount = 1;
			PointRate = 1;
			if (memberGuid.length() > 0) {
				LocalMemberDiscount(goodsItemGuid);
			} else {
				// Without a member, the GoodsItemDis row with an empty MemberGroupGuid supplies
				// the goods factors, and each store flag that is off resets its factor to 1.
				sql = String.format("select * from GoodsItemDis where GoodsItemGuid = '%s' and MemberGroupGuid = '%s'", escapeLiteral(goodsItemGuid), "");
				cursor = getDB().query(sql);
				if (cursor.moveToFirst()) {
					consumptionDisount = cursor.getDouble(5);
					consumptionPoint = cursor.getDouble(6);
				}
				cursor.close();
				if (!Boolean.valueOf(storeinfoMap.get("EnableGoodsItemDiscount").toString())) {
					consumptionDisount = 1;
				}

				if (!Boolean.valueOf(storeinfoMap.get("EnableGoodsItemPoint").toString())) {
					consumptionPoint = 1;
				}

				// When non-members get no discount, the row is sold at full price with point rate
				// 0, so it earns no points.
				if (Global.getUnMemberIsDiscount()) {
					TotalDicount = storeDiscount * consumptionDisount;
					PointRate = storePoint * consumptionPoint;
				} else {
					TotalDicount = 1;
					PointRate = 0;
				}
			}

			// A bargain item sells at its bargain price; its discount is removed and its points
			// set to zero unless the goods allow them on bargains.
			if (IsBargain) {
				price = BargainPrice;
				if (!AllowBargainDiscount)
					TotalDicount = 1;
				if (!AllowBargainPoint)
					PointRate = 0;
			}

			newRow.put("Name", GoodsName);
			newRow.put("Barcode", Barcode);
			newRow.put("NameAndBarcode", GoodsName + "(" + Barcode + ")");
			newRow.put("OldPrice", price);
			newRow.put("Id", goodsItemGuid);
			newRow.put("TotalDicount", TotalDicount);
			newRow.put("PointRate", PointRate);
			newRow.put("AllowBargainDiscount", AllowBargainDiscount);
			newRow.put("AllowBargainPoint", AllowBargainPoint);
			newRow.put("IsBargain", IsBargain);
			newRow.put("EnablePackageDiscount", false);
			newRow.put("EnablePackagePoint", false);

			newRow.put("GoodsPackageId", "");
			newRow.put("TotalNum", "1.00");
			list.add(newRow);

			// Goods with a DeductSettings row open the commission dialog for the new row at once,
			// passing its index in list.
			if (isDesduct(goodsItemGuid)) {
				GetPositionList(list.size() - 1, newRow.get("Id").toString(), newRow.get("Name").toString());
			}

			// Recomputes TotalMoney and TotalAllPoint for every row and posts message 1 for each,
			// so the new row appears with its totals.
			GetItemUnique(1);

		}

	}

	/**
	 * True when DeductSettings has at least one row for the goods; the cursor is closed before
	 * returning.
	 */
	private boolean isDesduct(String goodsItemGuid) {
		String sql = String.format("select * from DeductSettings where GoodsItemGuid = '%s'", escapeLiteral(goodsItemGuid));
		Cursor cursor = getDB().query(sql);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * Doubles single quotes so the value stays inside the quoted SQL literal it is formatted into;
	 * null is passed through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the member factors into TotalDicount and PointRate, which consumeData has just set to
	 * 1. Store, goods and group discounts multiply: 0.9, 0.8 and 0.95 give 0.684, so a 50.00 item
	 * costs 34.20. Points follow the same chain.
	 */
	private void LocalMemberDiscount(String goodsItemGuid) {
		double consumeDis = 1, consumePoint = 1;
		TotalDicount = TotalDicount * storeDiscount;
		String sql;
		Cursor cursor;
		// The goods factor comes from the row for the member's group, then from the empty-group
		// row, and otherwise stays 1, so a missing setting does not change the price.
		if (Boolean.valueOf(storeinfoMap.get("EnableGoodsItemDiscount").toString())) {
			SplashScreen.myLog("jdoe ----->>  " + goodsItemGuid + " localMemberGroupGuid " + localMemberGroupGuid);

			sql = String.format("select * from GoodsItemDis where GoodsItemGuid = '%s' and MemberGroupGuid = '%s'", escapeLiteral(goodsItemGuid), escapeLiteral(localMemberGroupGuid));
			cursor = getDB().query(sql);
			if (cursor.moveToFirst()) {
				consumeDis = cursor.getDouble(5);
				cursor.close();
			} else {
				cursor.close();
				sql = String.format("select * from GoodsItemDis where GoodsItemGuid = '%s' and MemberGroupGuid = '%s'", escapeLiteral(goodsItemGuid), "");
				cursor = getDB().query(sql);
				if (cursor.moveToFirst()) {
					consumeDis = cursor.getDouble(5);
				}
				cursor.close();
			}
			TotalDicount = TotalDicount * consumeDis;
		}
		if (Boolean.valueOf(storeinfoMap.get("EnableMemberGroupDiscount").toString())) {
			TotalDicount = TotalDicount * localMemberDiscount;
		}
		// The store point rate is multiplied in first; the goods point factor and then the member
		// group rate follow when their store flags are on.
		PointRate = PointRate * storePoint;
		// 商品消费积分率 EnableGoodsItemPoint
		if (Boolean.valueOf(storeinfoMap.get("EnableGoodsItemPoint").toString())) {

			sql = String.format("select * from GoodsItemDis where GoodsItemGuid = '%s' and MemberGroupGuid = '%s'", escapeLiteral(goodsItemGuid), escapeLiteral(localMemberGroupGuid));
			cursor = getDB().query(sql);
			if (cursor.moveToFirst()) {
				consumePoint = cursor.getDouble(6);
				cursor.close();
			} else {
				cursor.close();
				sql = String.format("select * from GoodsItemDis where GoodsItemGuid = '%s' and MemberGroupGuid = '%s'", escapeLiteral(goodsItemGuid), "");
				cursor = getDB().query(sql);
				if (cursor.moveToFirst()) {
					consumePoint = cursor.getDouble(6);
				}
				cursor.close();
			}
			PointRate = PointRate * consumePoint;
		}
		// 会员积分率 EnableMemberGroupPoint
		if (Boolean.valueOf(storeinfoMap.get("EnableMemberGroupPoint").toString())) {
			PointRate = PointRate * localMemebrRate;
		}

	}

	/**
	 * Sends the barcodes to the server in one batch; the barcodes string is passed as the callback
	 * state, so AsyncConsumeAllItem can name it in a not-found message.
	 */
	private void ConsumeAllItem(final String barcodes) {
		String action = "MemberConsume/GetAllGoodsItemNote_Batch_Android";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] { barcodes, memberGuid }, new RPCCallBack() {
				public void CallBack(Object obj, Object[] results) {
					AsyncConsumeAllItem(obj, results);
				}
			}, barcodes);
		} catch (Exception e) {
			e.printStackTrace();
			this.ThrowException(e);
		}
	}

	/**
	 * Turns the server's goods rows into cart rows. For a low-stock item it waits on lockObjStatus
	 * for the user's answer, so the thread delivering this callback must not be the one that runs
	 * the dialog's click handlers. A row reaches the cart only when isCanConsume and
	 * IsAllowWithoutInventory are both true.
	 */
	private void AsyncConsumeAllItem(Object obj, Object[] results) {
		if (pd != null && pd.isShowing())
			pd.dismiss();
		DismissProDlg();
		if (results.length > 0) {
			isContinue = false;

			DataRecord data = DataRecord.Parse(results[0].toString());
			for (int i = 0; i < data.getRows().size(); i++) {
				Map<String, String> row = data.getRows().get(i);
				for (String key : row.keySet()) {
					SplashScreen.myLog(" 选择商品服务器返回的数据  " + key + " ---------->>>" + row.get(key));
					System.out.println(" 选择商品服务器返回的数据  " + key + " ---------->>>" + row.get(key));
				}
				// An empty Id in a returned row means the code was not found; the message shows
				// the callback state, which holds the requested barcodes.
				if (row.get("Id").length() > 0) {

					boolean isCanConsume = Boolean.valueOf(row.get("isCanConsume"));

					Map<String, Object> newRow = GetInitRow();

					for (String col : data.getColumns()) {
						if (!col.equals("isCanConsume")) {
							// Every server column except isCanConsume is copied into the row, and
							// nulls become "" because the row is a Hashtable, which rejects null
							// values.
							newRow.put(col, data.getRow(i).get(col) == null ? "" : data.getRow(i).get(col));
						}
					}

					if (row.containsKey("InventoryNumber")) {
						newRow.put("InventoryNumber", UtilTool.deductZeroAndPoint(row.get("InventoryNumber")));
					}
					if (row.containsKey("IsExistedChainStoreInventory")) {
						newRow.put("IsExistedChainStoreInventory", row.get("IsExistedChainStoreInventory"));
					}

					boolean isLessAlarm = false;
					if (row.containsKey("IsLessAlarm")) {
						isLessAlarm = Boolean.parseBoolean(row.get("IsLessAlarm"));
						newRow.put("IsLessAlarm", Boolean.parseBoolean(row.get("IsLessAlarm").toLowerCase()));
					}
					SplashScreen.myLog("IsLessAlarm的值------>" + isLessAlarm);
					newRow.put("NameAndBarcode", row.get("Name") + "(" + row.get("Barcode") + ")");
					newRow.put("BatchNumber", "");
					newRow.put("UniqueNumbers", "");
					newRow.put("TotalAllPoint", 0);

					newRow.put("GoodsPackageId", "");
					newRow.put("AllowBargainDiscount", row.get("AllowBargainDiscount"));
					newRow.put("AllowBargainPoint", row.get("AllowBargainPoint"));
					newRow.put("EnablePackageDiscount", false);
					newRow.put("EnablePackagePoint", false);

					SplashScreen.myLog("获取的低于预警的值是------>" + Boolean.valueOf(row.get("IsLessAlarmValue")));
					
					// The low-stock question is asked only when the item is flagged below its
					// alarm level and the server says it cannot be consumed; cancelling skips the
					// item with continue.
					if(isLessAlarm && !isCanConsume){
						isContinue = false;
						ShowMsgBox(String.format("商品[%s]当前库存量低于预警值，是否继续?", row.get("Name")), "库存不足", R.string.string_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										synchronized (lockObjStatus) {
											isContinue = true;
											lockObjStatus.notify();
										}
									}
								}, R.string.string_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										synchronized (lockObjStatus) {
											lockObjStatus.notify();
										}
									}
								}, new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface dialog) {
										synchronized (lockObjStatus) {
											lockObjStatus.notify();
										}
									}
								});
						synchronized (lockObjStatus) {
							try {
								lockObjStatus.wait();
							} catch (InterruptedException e) {
								this.ThrowException(e);
								e.printStackTrace();
							}
						}
						
						
						if (!isContinue) {
							continue;
						}
					}
					
					SplashScreen.myLog(row.get("isCanConsume") + " ==库存数据= " + row.get("IsAllowWithoutInventory"));
					if (!isCanConsume) {
						ShowMsgBox(String.format("商品[%s]库存不足，不允许消费", row.get("Name")), "提示", "确定", null);
						DismissProDlg();
						continue;
					} else if (!Boolean.valueOf(row.get("IsAllowWithoutInventory"))) {
						ShowMsgBox(String.format("商品[%s]无库存记录，不允许消费", row.get("Name")), "提示", "确定", null);
						DismissProDlg();
						continue;
					} else {
						newRow.put("TotalNum", "1.00");
						list.add(newRow);
						// Every accepted item starts a commission lookup for its index; the dialog
						// appears only if the goods have commission positions.
						GetPositionList(list.size() - 1, newRow.get("Id").toString(), newRow.get("Name").toString());
					}

				} else {
					ShowMsgBox(String.format("编码[%s]不存在!", obj.toString()), "提示", "确定", null);
				}

			}
			// Runs once after the loop to compute totals for all rows, including rows added
			// earlier.
			GetItemUnique(1);

		} else {
			ShowMsgBox(String.format("编码[%s]不存在!", obj.toString()), "提示", "确定", null);
		}
	}

	/**
	 * Fetches the items of the comma-joined package ids for the current member; the callback
	 * closes the progress dialog after AsyncConsumeAllPackage has posted its work.
	 */
	private void ConsumeAllPackageItem(String packageIds) {
		final String action = "MemberConsume/GetAllGoodsPackageItem_Android";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] { packageIds, memberGuid }, new RPCCallBack() {
				public void CallBack(Object obj, Object[] results) {
					AsyncConsumeAllPackage(obj, results);
					if (pd != null && pd.isShowing())
						pd.dismiss();
				}
			}, packageIds);
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread through UpdateView. Package items arrive one row per goods item;
	 * rows failing a stock check mark their package id in noUsePackageId, so that package's rows
	 * that follow directly are skipped, while a row of another package resets the mark. With rows
	 * P1a, P1b and P1c where P1b fails, P1a stays in the cart and P1c is skipped.
	 */
	private void AsyncConsumeAllPackage(final Object fObj, final Object[] fResults) {
		final Object obj = fObj;
		final Object[] results = fResults;

		UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				DismissProDlg();
				if (results.length > 0 && results[0].toString().length() > 0) {
					boolean enableDicountOrPoint = false;
					DataRecord packageItems = DataRecord.Parse(results[0].toString());
					String noUsePackageId = "";
					for (Map<String, String> packageItem : packageItems.getRows()) {
						if (!noUsePackageId.equals(packageItem.get("GoodsPackageId"))) {
							noUsePackageId = "";
							Map<String, Object> dr = GetInitRow();
							dr.put("Id", packageItem.get("GoodsItemId"));
							dr.put("Name", packageItem.get("GoodsItemName"));
							dr.put("Barcode", packageItem.get("Barcode"));
							dr.put("NameAndBarcode", packageItem.get("GoodsItemName") + "(" + packageItem.get("Barcode") + ")");
							dr.put("OldPrice", packageItem.get("Price"));
							dr.put("IsBargain", false);
							String totalNum = packageItem.get("Number");
							// Whole quantities get two decimals added, so "2" becomes "2.00",
							// matching quantities entered elsewhere.
							if (!totalNum.contains(".")) {
								totalNum = totalNum + ".00";
							}
							dr.put("TotalNum", totalNum);
							dr.put("IsLessAlarmValue", packageItem.get("IsLessAlarmValue"));
							dr.put("TotalMoney", 0);
							dr.put("TotalAllPoint", 0);
							dr.put("DeductStaffIds", "");
							dr.put("IsAssignItems", "");
							dr.put("Meno", packageItem.get("Meno"));
							dr.put("IsDeduct", false);
							dr.put("GoodsPackageId", packageItem.get("GoodsPackageId"));
							dr.put("EnablePackageDiscount", packageItem.get("EnablePackageDiscount"));
							dr.put("EnablePackagePoint", packageItem.get("EnablePackagePoint"));

							// A package item over its low-stock alarm marks its package so later
							// rows of it are skipped, but the row itself still goes on to the
							// checks below.
							if (Boolean.valueOf(packageItem.get("IsLessAlarmValue"))) {
								noUsePackageId = packageItem.get("GoodsPackageId");
								DismissProDlg();
							}
							
							if (!Boolean.valueOf(packageItem.get("isCanConsume"))) {
								noUsePackageId = packageItem.get("GoodsPackageId");
								ShowMsgBox(String.format("商品[%s]库存不足，不允许消费", packageItem.get("GoodsItemName")), "提示", "确定", null);
								DismissProDlg();
								continue;
							} else if (!Boolean.valueOf(packageItem.get("IsAllowWithoutInventory"))) {
								noUsePackageId = packageItem.get("GoodsPackageId");
								ShowMsgBox(String.format("商品[%s]无库存记录，不允许消费", packageItem.get("GoodsItemName")), "提示", "确定", null);
								DismissProDlg();
								continue;
							} else {
								// The value -1 marks a rate still to be fetched;
								// RefreshAllDataGrid later replaces it through ModifyDiscountRate.
								// Packages without their own discount get factor 1 and point rate
								// 0.
								if (Boolean.valueOf(packageItem.get("EnablePackageDiscount"))) {
									dr.put("TotalDicount", -1);
									enableDicountOrPoint = true;
								} else
									dr.put("TotalDicount", 1);

								if (Boolean.valueOf(packageItem.get("EnablePackagePoint"))) {
									dr.put("PointRate", -1);
									enableDicountOrPoint = true;
								} else
									dr.put("PointRate", 0);

								list.add(dr);
								GetPositionList(list.size() - 1, dr.get("Id").toString(), dr.get("Name").toString());
								// Once one row needs fetched rates, the flag stays set for the
								// rest of the loop, so later rows are left to the single
								// RefreshAllDataGrid call instead of being computed one by one.
								if (!enableDicountOrPoint) {
									RefreshDataGrid(dr);
								}
							}
						}
					}
					if (enableDicountOrPoint) {
						RefreshAllDataGrid();
					}
				} else {
					ShowToast(String.format("套餐[%s]不存在!", obj.toString()));

				}
			}
		});
	}

	/**
	 * Recomputes every row through RefreshDataGrid(null); the type argument does not change what
	 * happens.
	 */
	private void GetItemUnique(int type) {
		RefreshDataGrid(null);
	}

	/**
	 * For one row, TotalMoney is TotalNum × OldPrice × TotalDicount as two-decimal text, and
	 * TotalAllPoint is that money × PointRate: 3 × 20 × 0.85 gives "51.00", and a point rate of
	 * 0.5 gives 25.5. With null, each row in list is recomputed.
	 */
	private void RefreshDataGrid(Map<String, Object> dataRow) {
		if (dataRow != null) {
			double price = Double.valueOf(dataRow.get("OldPrice").toString()) * Double.valueOf(dataRow.get("TotalDicount").toString());
			dataRow.put("TotalMoney", String.format("%.2f", Double.valueOf(Double.valueOf(dataRow.get("TotalNum").toString()) * price)));
			dataRow.put("TotalAllPoint", Double.valueOf(dataRow.get("TotalMoney").toString()) * Double.valueOf(dataRow.get("PointRate").toString()));
			// Every row computed posts its own message 1, so a full refresh posts one message per
			// row.
			handler.sendEmptyMessage(1);
		} else {
			for (Map<String, Object> row : list) {
				RefreshDataGrid(row);
			}
		}
	}

	/**
	 * Sums the rows' TotalMoney and TotalAllPoint and rounds them according to param's settings.
	 * For money 12.36 the modes give 12 (rounded to whole units), 12.4 (tenths), 12.36
	 * (hundredths), 12 (floored to whole units) and 12.3 (floored to tenths); other setting values
	 * go through UtilTool.chanageNumEndTwo. Points 7.8 floor to 7 or round to 8.
	 */
	private void TotalMoney() {
		double totalMoney = 0;
		totalPoint = 0;
		if (list == null || list.size() < 1) {
			txtTotalMoney.setText("0.00");
			txtTotalPoint.setText("0.00");
		} else {
			for (Map<String, Object> row : list) {
				totalMoney = totalMoney + Double.valueOf(row.get("TotalMoney").toString());
				totalPoint = totalPoint + Double.valueOf(row.get("TotalAllPoint").toString());
			}
			SplashScreen.myLog("ConsumeMoneyIndexChoice参数------>" + param.getRow(0).get("ConsumeMoneyIndexChoice").toString());
			SplashScreen.myLog("ConsumePointIndexChoice参数------>" + param.getRow(0).get("ConsumePointIndexChoice").toString());
			System.out.println("ConsumeMoneyIndexChoice参数------>" + param.getRow(0).get("ConsumeMoneyIndexChoice").toString());
			System.out.println("ConsumePointIndexChoice参数------>" + param.getRow(0).get("ConsumePointIndexChoice").toString());
			// The ConsumeMoneyIndexChoice text is compared exactly, so a setting value not matched
			// here falls to the last branch.
			if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到元")) {
				totalMoney = Math.round(totalMoney);
			} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到角")) {
				totalMoney = (double) Math.round(totalMoney * 10) / 10;
			} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("四舍五入到分")) {
				totalMoney = (double) Math.round(totalMoney * 100) / 100;
			} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到元")) {
				totalMoney = Math.floor(totalMoney);
			} else if (param.getRow(0).get("ConsumeMoneyIndexChoice").toString().equals("抹零到角")) {
				totalMoney = Math.floor(totalMoney * 10) / 10;
			} else {
				String s = UtilTool.chanageNumEndTwo(totalMoney);
				totalMoney = Double.parseDouble(s);
			}

			if (param.getRow(0).get("ConsumePointIndexChoice").toString().equals("保留两位小数")) {
				String s = UtilTool.chanageNumEndTwo(totalPoint);
				totalPoint = Double.parseDouble(s);
			} else if (param.getRow(0).get("ConsumePointIndexChoice").toString().equals("抹零取整")) {
				totalPoint = Math.floor(totalPoint);
			} else if (param.getRow(0).get("ConsumePointIndexChoice").toString().equals("四舍五入取整")) {
				totalPoint = Math.round(totalPoint);
			} else {
				String s = UtilTool.chanageNumEndTwo(totalPoint);
				totalPoint = Double.parseDouble(s);
			}
			final double money = totalMoney;
			final double point = totalPoint;
			SplashScreen.myLog("选完商品后的金额:" + money + "   积分:" + point);
			System.out.println("选完商品后的金额:" + money + "   积分:" + point);
			// The rounded values are copied into final locals so the posted update shows exactly
			// these numbers even if totalPoint changes again.
			this.UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					txtTotalMoney.setText(UtilTool.deductZeroAndPoint(String.valueOf(money)));
					txtTotalPoint.setText(UtilTool.deductZeroAndPoint(String.valueOf(point)));
				}
			});

		}

	}

	/**
	 * Runs on a new thread because it makes blocking calls: one for the goods' commission
	 * positions, then one per position for its staff. staffList is indexed like the position rows,
	 * and an entry stays null when the position Id is empty or the staff call returns nothing.
	 */
	private void GetPositionList(final int postion, final String guid, final String name) {
		new Thread(new Runnable() {
			public void run() {
				try {
					String action = "MemberConsume/GetPositionListByGoodsItem_Guid";
					Object[] obj = NetworkService.getRemoteClient().Call(action, new Object[] { guid });
					if (obj.length > 0) {
						final DataRecord postitionList = DataRecord.Parse(obj[0].toString());
						SplashScreen.myLog(" 提成人---obj> " + postitionList.toString());
						final DataRecord[] staffList = new DataRecord[postitionList.getRows().size()];
						action = "MemberConsume/GetStaffListByPositionId";
						for (int i = 0; i < postitionList.getRows().size(); i++) {
							if (postitionList.getRow(i).get("Id").length() > 0) {
								Object[] objs = NetworkService.getRemoteClient().Call(action,
										new Object[] { postitionList.getRow(i).get("Id").toString() });
								if (objs.length > 0) {
									DataRecord.Parse(obj[0].toString());
									staffList[i] = DataRecord.Parse(objs[0].toString());
								}
							}
						}

						// The dialog is posted to the main thread only when the goods have at
						// least one position.
						if (staffList != null && postitionList != null && postitionList.getRows().size() > 0) {
							UpdateView(new ViewUpdate() {
								public void OnUpdate() {
									ShowDeductDialog(postion, name, staffList, postitionList);
								}
							});
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();
	}

	/**
	 * Builds one line per position with a label, a spinner that starts with the placeholder entry
	 * followed by staff names, and a designate checkbox. On OK, each chosen name is turned into
	 * the staff id of the first matching trueName; the ids and designate flags are joined with
	 * commas, and AssignGoodsCommission stores them on the row.
	 */
	private void ShowDeductDialog(final int postion, String name, final DataRecord[] staffList, final DataRecord postitionList) {
		final View formatView = LayoutInflater.from(this).inflate(R.layout.memberconsume_commission_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
		builder.setTitle("提成人设置");
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				employeeId = new StringBuffer();
				designationValues = new StringBuffer();
				for (int i = 0; i < postitionList.getRows().size(); i++) {
					// The ids assigned below (30000 + index for spinners, 20000 + index for
					// checkboxes) let the OK handler find each position's views again.
					employee_sp = (Spinner) formatView.findViewById(i + 30000);
					designation_cb = (CheckBox) formatView.findViewById(i + 20000);
					// Positions left at the placeholder entry add nothing to either buffer; with
					// two positions where only the first picks staff "s1" and is designated, the
					// buffers become "s1," and "true,".
					if (!employee_sp.getSelectedItem().toString().equals("请选择")) {
						String deductStaffId = employee_sp.getSelectedItem().toString();
						for (int k = 0; k < staffList[i].getRows().size(); k++) {
							if (deductStaffId.equals(staffList[i].getRow(k).get("trueName"))) {
								employeeId.append((String) staffList[i].getRow(k).get("id"));
								employeeId.append(",");
								break;
							}
						}
						if (designation_cb.isChecked()) {
							designationValues.append("true");
						} else {
							designationValues.append("false");
						}
						designationValues.append(",");
					}
				}
				AssignGoodsCommission(postion);
			}
		}).setNegativeButton(R.string.string_cancel, null);
		builder.setView(formatView);
		builder.show();
		memberconsume_commsion_ly = (LinearLayout) formatView.findViewById(R.id.memberconsume_commission_linearlayout);
		TextView goodsName = (TextView) formatView.findViewById(R.id.department_goods_name);
		goodsName.setText(name);
		// The staffList loop sets the number of lines; null staff entries show only the
		// placeholder entry.
		if (staffList.length > 0) {
			for (int j = 0; j < staffList.length; j++) {

				// 岗位显示
				department_tv = new TextView(this);
				department_tv.setText(postitionList.getRow(j).get("Name").toString() + ":");
				department_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
				department_tv.setTextColor(Color.WHITE);
				department_tv.setPadding(5, 0, 0, 0);

				employee_sp = new Spinner(this);

				List<String> myList = new ArrayList<String>();
				myList.add("请选择");
				for (int i = 0; staffList[j] != null && i < staffList[j].getRows().size(); i++) {
					myList.add(staffList[j].getRows().get(i).get("trueName"));
				}

				ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myList);
				// 设置下拉列表的风格
				myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到spinner中
				employee_sp.setAdapter(myAdapter);
				employee_sp.setId(j + 30000);
				designation_cb = new CheckBox(this);
				designation_cb.setText("指定");
				designation_cb.setId(j + 20000);
				designation_cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams textviewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textviewLP.weight = (float) 0.005;
				checkBoxLP.weight = (float) 0.005;
				layoutParams.weight = 50;
				linearLayout.addView(department_tv, textviewLP);
				linearLayout.addView(employee_sp, layoutParams);
				linearLayout.addView(designation_cb, checkBoxLP);
				memberconsume_commsion_ly.addView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

	/**
	 * Removes the trailing comma from both buffers before storing them on the row. IsDeduct is set
	 * even when nobody was chosen, so the context menu then offers the commission item for this
	 * row.
	 */
	private void AssignGoodsCommission(int postion) {
		String empId, desValues;
		if (employeeId.length() > 0) {
			empId = employeeId.subSequence(0, employeeId.length() - 1).toString();
			desValues = designationValues.subSequence(0, designationValues.length() - 1).toString();
			list.get(postion).put("DeductStaffIds", empId);
			list.get(postion).put("IsAssignItems", desValues);
		} else {
			list.get(postion).put("DeductStaffIds", "");
			list.get(postion).put("IsAssignItems", "");
		}
		list.get(postion).put("IsDeduct", true);
	}

	/**
	 * Edits quantity, price and memo of the row at currentPos. The discounted unit price shown is
	 * price × TotalDicount to four decimals, and the price field is disabled when the
	 * AllowModifiedDiscountFolded setting is "false".
	 */
	private void ShowFormatDialog() {
		if (list.size() == 0)
			return;
		final View formatView = LayoutInflater.from(this).inflate(R.layout.memberconsume_modify_dialog, null);
		numericBox = (DoubleNumBox) formatView.findViewById(R.id.numbericBox1);
		numericBox.setMinNumber(0.0);
		numericBox.setText(list.get(currentPos).get("TotalNum").toString());
		Button okBtn = (Button) formatView.findViewById(R.id.memberconsume_modify_dialog_ok);
		Button cancelBtn = (Button) formatView.findViewById(R.id.memberconsume_modify_dialog_cancel);
		edtDiscountPrice = (EditText) formatView.findViewById(R.id.consume_discount_price_edt);
		TextView lbName = (TextView) formatView.findViewById(R.id.consume_itemName);
		edtPrice = (EditText) formatView.findViewById(R.id.consume_price_edt);
		edtTotalMoney = (EditText) formatView.findViewById(R.id.consume_totalPrice_edt);
		edtMeno = (EditText) formatView.findViewById(R.id.consume_meno_edt);

		lbName.setText(list.get(currentPos).get("Name").toString());

		edtPrice.setText(String.format("%.2f", Double.valueOf(list.get(currentPos).get("OldPrice").toString())));

		double dcPrice = Double.valueOf(edtPrice.getText().toString()) * Double.valueOf(list.get(currentPos).get("TotalDicount").toString());
		if (param.getRow(0).get("AllowModifiedDiscountFolded").toString().toLowerCase().equals("false")) {
			edtPrice.setEnabled(false);
		}
		edtDiscountPrice.setText(UtilTool.deductZeroAndPoint(String.format("%.4f", dcPrice)));
		edtDiscountPrice.setEnabled(false);
		edtTotalMoney.setText(list.get(currentPos).get("TotalMoney").toString());
		edtMeno.setText(list.get(currentPos).get("Meno").toString());

		// 数量最多保留四位小数
		numericBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the quantity to four decimals: for "1.23456" the point is at index 1 and
				// the text becomes "1.2345". The setText call fires this watcher again, which then
				// finds nothing to cut.
				String text = s.toString();
				if (text.contains(".")) {
					int index = text.indexOf(".");
					if (index + 5 < text.length()) {
						text = text.substring(0, index + 5);
						numericBox.setText(text);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Keeps the total field equal to quantity × discounted unit price as the quantity changes,
		// shown to four decimals.
		numericBox.setOnNumericChangedListener(new NumericChangedListener() {
			public void onNumericChanged(Editable e) {
				double count = Double.valueOf(e.toString());
				double price = Double.valueOf(edtDiscountPrice.getText().toString());
				edtTotalMoney.setText(UtilTool.deductZeroAndPoint(String.format("%.4f", count * price)));
			}
		});

		// When the price field loses focus, empty or "." becomes 0.00, and the price is rounded to
		// cents and discounted before the total is shown.
		edtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					EditText edtPr = (EditText) v;
					if ((edtPr.getText().toString().length() == 0) || (edtPr.getText().toString().equals("."))) {
						edtPr.setText("0.00");
					}
					double price = (double) Math.round(Double.valueOf(edtPr.getText().toString()) * 100) / 100;
					double number = Double.valueOf(numericBox.getText().toString());
					price = price * Double.valueOf(list.get(currentPos).get("TotalDicount").toString());
					edtDiscountPrice.setText(String.format("%.2f", price));
					edtTotalMoney.setText(String.format("%.2f", (double) Math.round(price * number * 100) / 100));
				}
			}
		});
		final Dialog builder = new Dialog(this,R.style.dialog_background);
		builder.setTitle("编辑");
		builder.setContentView(formatView);
		builder.show();
		// 重新设置Dialog的大小
		builder.getWindow().setLayout(Global.getWidth(), builder.getWindow().getAttributes().height);

		// On OK the row gets price as two-decimal text, TotalMoney = price × TotalDicount ×
		// quantity to four decimals, and points from that money: price 10, discount 0.9 and
		// quantity 2 give "18.0000", and point rate 1 gives "18.00".
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UtilTool.isNumeric(numericBox.getText().toString())) {
					ShowMsgBox("数量输入有误!", "提示", "确定", null);
				} else {
					if (numericBox.getText().toString().length() == 0) {
						numericBox.setText("1.00");
					}
					String number = numericBox.getText().toString();
					if ((edtPrice.getText().toString().length() == 0) || (edtPrice.getText().toString().equals("."))) {
						edtPrice.setText("0.00");
					}
					String price = String.format("%.2f", Double.valueOf(edtPrice.getText().toString()));
					String totalMoney = String.format("%.4f", Double.valueOf(price) * Double.valueOf(list.get(currentPos).get("TotalDicount").toString()) * Double.valueOf(numericBox.getText().toString()));
					String meno = edtMeno.getText().toString();
					double points = Double.valueOf(totalMoney) * Double.valueOf(list.get(currentPos).get("PointRate").toString());
					String point = String.format("%.2f", points);

					list.get(currentPos).put("TotalAllPoint", point);
					list.get(currentPos).put("TotalNum", number);
					list.get(currentPos).put("OldPrice", price);
					list.get(currentPos).put("TotalMoney", totalMoney);
					list.get(currentPos).put("Meno", meno);
					// list is changed in place, so allList is rebuilt and the adapter reset before
					// totals are recomputed.
					MemberConsumeUtil.allList.clear();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						MemberConsumeUtil.allList.add(map);
					}
					adapter.notifyDataSetChanged();
					lv.setAdapter(adapter);
					TotalMoney();
					builder.cancel();
					builder.dismiss();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				builder.dismiss();
			}
		});
	}

	/**
	 * Loads the parameter record once per screen; its PayGatewayType, when present, is copied into
	 * Global.
	 */
	private void GetConsumeParaMeter() {
		param = Mglobal.getParaMeter();
		if (param.getRow(0).get("PayGatewayType") != null) {
			Global.setPayGatewayType(((String) param.getRow(0).get("PayGatewayType")).toString());
		}
	}

	/**
	 * Only called with a member guid; the reply is handled by AsyncLoadMemberInfo on the RPC
	 * callback.
	 */
	private void InitMemberInfo() {
		if (memberGuid.length() > 0) {
			String action = "MemberConsume/GetMemberInfo";
			try {
				NetworkService.getRemoteClient().CallAsync(action, new Object[] { memberGuid, Global.getUserAccount() },
						new RPCCallBack() {
							public void CallBack(Object obj, Object[] results) {
								AsyncLoadMemberInfo(obj, results);
							}
						}, null);
			} catch (Exception e) {
				e.printStackTrace();
				this.ThrowException(e);
			}
		}
	}

	/**
	 * Blocking version of InitMemberInfo, used when a held order is restored, so the member's
	 * rates are set before addListData adds rows.
	 */
	private void initMemberinfoLocal() {
		String action = "MemberConsume/GetMemberInfo";
		Object obj = null;
		try {
			Object[] result = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, Global.getUserAccount() });
			AsyncLoadMemberInfo(obj, result);
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the member's first row: card, name and points for display, phone for checkout, and the
	 * price and point factors and group guid used by LocalMemberDiscount. Stored value is shown
	 * only when the menu packages include ValueConsume; otherwise its views are hidden.
	 */
	private void AsyncLoadMemberInfo(Object obj, Object[] results) {
		if (results.length > 0 && results[0].toString().trim().length() > 0) {
			memberInfo = DataRecord.Parse(results[0].toString());

			for (int i = 0; i < memberInfo.getRows().size(); i++) {
				Map<String, String> map = memberInfo.getRows().get(i);
				for (String keys : map.keySet()) {
					SplashScreen.myLog(" 读卡返回的信息--> " + keys + " ---------->>>" + map.get(keys));
				}
			}

			final Hashtable<String, String> dic = new Hashtable<String, String>();
			cardId = (String) memberInfo.getColumn("CardId").get(0);
			dic.put("CardId", (String) memberInfo.getColumn("CardId").get(0));
			dic.put("TrueName", (String) memberInfo.getColumn("TrueName").get(0));
			dic.put("EnablePoint", (String) memberInfo.getColumn("EnablePoint").get(0));

			phoneNumber = ((String) memberInfo.getColumn("Mobile").get(0)).toString();

			localMemberDiscount = Double.valueOf((((String) memberInfo.getColumn("GoodsPriceDiscount").get(0)).toString()));
			localMemebrRate = Double.valueOf((((String) memberInfo.getColumn("GoodsPointDiscount").get(0)).toString()));
			localMemberGroupGuid = ((String) memberInfo.getColumn("MemberGroupGuid").get(0)).toString();
			if (Utility.GetPackages(Global.getMenus(), "MemberConsume", "MemberConsume").contains("ValueConsume")) {
				dic.put("EnableValue", (String) memberInfo.getColumn("EnableValue").get(0));
			}
			// When a card was already shown and this is not a held-order restore, message 0 clears
			// the cart, since its rows were priced for the previous customer.
			if (((TextView) findViewById(R.id.MemberConsume_CardID_txt)).getText().toString().length() > 0) {
				if (!isHang) {
					isHang = false;
					handler.sendEmptyMessage(0);
				}
			}
			this.UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					((TextView) findViewById(R.id.MemberConsume_CardID_txt)).setText(dic.get("CardId"));
					((TextView) findViewById(R.id.MemberConsume_Name_txt)).setText(dic.get("TrueName"));
					((TextView) findViewById(R.id.MemberConsume_AvailablePoint_txt)).setText(dic.get("EnablePoint"));
					if (dic.containsKey("EnableValue"))
						txtValue.setText(dic.get("EnableValue"));
					else {
						txtValue.setVisibility(View.INVISIBLE);
						txtValueText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * The dialog is not cancelable; it is closed by the completion counting in addByGoodsId, by
	 * AsyncConsumeAllItem, or by the package callback.
	 */
	private void showPd() {
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在加载商品，请稍后...");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
	}

	/**
	 * checkGoodsListNum is the number of goods chosen in the picker, and checkGoodsListIndex
	 * counts how many have been added so far.
	 */
	private int checkGoodsListIndex, checkGoodsListNum;
	private HashMap<String, String> namePriceMap = new HashMap<String, String>();
	private double changeOdd = 0.0;

	/**
	 * Handles the goods picker's result. Packages take priority: with IsPackage set, ids "a" and
	 * "b" are joined to "a,b," and then cut to "a,b" before ConsumeAllPackageItem; otherwise each
	 * goods guid goes through addByGoodsId.
	 */
	private void SelectGoods_Compeleted(Bundle bResult) {
		boolean LessAlarmIsCanConsume;
		boolean EnableTimelyRules;
		LessAlarmIsCanConsume = Global.getLessAlarmIsCanConsume();
		EnableTimelyRules = Boolean.valueOf(storeinfoMap.get("EnableTimelyRules").toString());

		ArrayList<String> goodsItemGuid = new ArrayList<String>();
		ArrayList<String> packageId = new ArrayList<String>();

		goodsItemGuid = bResult.getStringArrayList("GoodsItemGuids");
		packageId = bResult.getStringArrayList("PackageIds");
		if (goodsItemGuid != null || packageId != null) {
			consumeBarcodes = "";
			consumePackageIds = "";
			if (bResult.getBoolean("IsPackage")) {
				for (String package_id : bResult.getStringArrayList("PackageIds")) {
					consumePackageIds = consumePackageIds + package_id + ",";
				}
			}

			// The progress dialog is shown when the server lookup path applies, that is when
			// low-stock consumption is not allowed or timely rules are on.
			if (!LessAlarmIsCanConsume || EnableTimelyRules)
				showPd();

			if (consumePackageIds.length() > 0) {
				consumePackageIds = consumePackageIds.substring(0, consumePackageIds.length() - 1);
				ConsumeAllPackageItem(consumePackageIds);
			} else {
				goodsItemGuid = bResult.getStringArrayList("GoodsItemGuids");
				checkGoodsListNum = goodsItemGuid.size();
				for (int i = 0; i < goodsItemGuid.size(); i++) {
					SplashScreen.myLog(" ---------->>> LessAlarmIsCanConsume" + LessAlarmIsCanConsume + " EnableTimelyRules " + EnableTimelyRules);
					addByGoodsId(goodsItemGuid.get(i));
				}
			}
		}
	}

	/**
	 * Request codes: 0 card read (member changed), 1 scanner (code typed and add clicked), 2
	 * checkout, 3 goods picker, 4 held order restored, 5 third-party payment, 6 coupon screen
	 * done; any other code just re-enables the confirm button.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		Bundle bResult;
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				InitMemberInfo();
				// After a member change the whole cart is repriced with the new member's rates
				// through RefreshAllDataGrid.
				RefreshAllDataGrid();
				break;
			}
		} else if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_OK:
				// The scanned value is written into the barcode field and the add button's handler
				// runs exactly as for a typed code.
				edtBarcode.setText(data.getStringExtra("cardId"));
				btnAdd.performClick();
				break;
			}
		} else if (requestCode == 2) {
			switch (resultCode) {

			case RESULT_OK:
				final CashierEventArgs e = (CashierEventArgs) data.getSerializableExtra("args");
				// The server's CheckIsRepeat looks for a bill with the same member and total; if
				// one is found, submission continues only after confirmation, and cancelling
				// re-enables the confirm button.
				if (isRepeatSubmit(String.valueOf(e.getTotalMoney()))) {
					this.ShowMsgBox("警告：半小时内您已提交过一笔相同的消费单据。是否继续提交本单据?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CheckOut_ConsumeCompleted(e);
						}
					}, R.string.string_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							menuConfirm.setEnabled(true);
						}
					}, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							menuConfirm.setEnabled(true);
						}
					});
				} else {
					CheckOut_ConsumeCompleted(e);
				}

				break;
			}
		} else if (requestCode == 3) {
		switch (resultCode) {
			
		case RESULT_OK:
			// 消费项目返回
			bResult = data.getExtras();
			namePriceMap=(HashMap<String,String>)bResult.getSerializable("nameAndPrice");
			SelectGoods_Compeleted(bResult);
			break;
		}
		}	else if (requestCode == 4) {
			switch (resultCode) {
			case RESULT_OK:
				// 解挂返回
				isHang = true;
				Bundle bundle = data.getExtras();
				memberGuid = (String) bundle.get("MemberGuid");
				// isHang has just been set, so the member reload below does not clear the cart;
				// the synchronous load fills the member fields before addListData runs.
				if (memberGuid.length() > 0) {
					initMemberinfoLocal();
				}
				String results = bundle.get("Result").toString();
				DataRecord record = DataRecord.Parse(results.toString());
				for (int i = 0; i < record.getRows().size(); i++) {
					Set<String> map = record.getRow(i).keySet();
					for (String keys : map) {
						if (keys.equals("Number")) {
							double Number = Double.valueOf((String) record.getRow(i).get("Number"));
							String formattedNumber = String.format("%.2f", Number);
							record.getRow(i).put("Number", formattedNumber);
						}
					}
				}
				// addListData parses the Result string again and formats each Number to two
				// decimals itself.
				addListData(results);
				break;
			}
		} else if (requestCode == 6) {
			// The coupon screen started by endpayAction_common returns here, and printing follows
			// if it is enabled.
			checkIsPrint();
		}  else if(requestCode == 5){
			// RESULT_OK with a Status extra of "1" counts as success. The bill
			// lookup runs on a new thread because getTransactionResults makes synchronous network
			// calls.
			if(resultCode == RESULT_OK&&data.getExtras().get("Status").toString().equals("1")){
				new Thread(new Runnable(){

					@Override public void run() {
						getTransactionResults();
					}
					
				}).start();
			}else{
				ShowMsgBox("交易失败，交易被中止", "提示");
				DismissProDlg();
			}
		}else {
			this.UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					menuConfirm.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Called after a payment finishes. On success it plays the sound, fetches the bill (type 6) to
	 * fill the receipt fields when printing locally, then opens SendCoupon with request code 6 if
	 * coupons were issued, or goes straight to the print check; on failure it shows the message.
	 */
	public void endpayAction_common(Boolean isSuccess, final String message, String orderNo, final DataRecord couponDR, final String sendPhoneNum) {
		if (isSuccess) {
			if (!MainAct.this.mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}

			goodsNoteId = orderNo;
			try {
				// A failure here is only logged, so the coupon or print step still runs, with
				// whatever receipt fields were set before.
				Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[] {
						6, goodsNoteId });
				DataRecord dataRecord = DataRecord.Parse(result[0].toString());
				if (Global.getLocalPrint()) {
					MemberConsumeImmediatePrintUtil.cashPaidMoney = dataRecord.getRow(0).get("PaidMoney");
					MemberConsumeImmediatePrintUtil.preferentialPaidMoney = dataRecord.getRow(0).get("PaidValue");
					MemberConsumeImmediatePrintUtil.couponPaidMoney = dataRecord.getRow(0).get("PaidCoupon");
					MemberConsumeImmediatePrintUtil.thirdPaidMoney = dataRecord.getRow(0).get("PaidThirdpay");
					MemberConsumeImmediatePrintUtil.otherPaidMoney = dataRecord.getRow(0).get("PaidOther");
					MemberConsumeImmediatePrintUtil.shouldPaidMoney = dataRecord.getRow(0).get("TotalMoney");
					MemberConsumeImmediatePrintUtil.realPaidMoney = dataRecord.getRow(0).get("TotalPaid");
					MemberConsumeImmediatePrintUtil.bankPaidMoney = dataRecord.getRow(0).get("PaidCard");
					MemberConsumeImmediatePrintUtil.pointPaidMoney = dataRecord.getRow(0).get("PaidPoint");
					MemberConsumeImmediatePrintUtil.consumeTime = dataRecord.getRow(0).get("OperateTime");
					MemberConsumeImmediatePrintUtil.thisPoint = dataRecord.getRow(0).get("Point");
					MemberConsumeImmediatePrintUtil.meno = dataRecord.getRow(0).get("Meno");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (couponDR != null && couponDR.getRows().size() > 0) {
				((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						Intent intent = new Intent();
						intent.putExtra("memberGuid", memberGuid);
						intent.putExtra("MemberId", cardId);
						intent.putExtra("CouponList", couponDR);
						intent.putExtra("PhoneNum", sendPhoneNum);
						intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
						intent.putExtra("RequestCode", 6);
						intent.putExtra("GoodsNoteId", goodsNoteId);
						intent.putExtra("Message", message);
						intent.putExtra("MemberConsume_conupon", true);
						((NewBaseActivityGroup) getParent()).startSubActivity(SendCoupon.class, intent, true, false);
					}
				});
			} else {
				((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						checkIsPrint();
					}
				});
			}

		} else {
			ShowMsgBox(message, "提示", R.string.string_ok, null);
		}
	}

	/**
	 * Blocking call, run on the thread started for request code 5. res[0] is "True" or "False" and
	 * res[1] the message; on success, with printing after consumption enabled, res[3] is printed
	 * as the bill number, otherwise the message is shown and the screen goes back.
	 */
	private void getTransactionResults() {
		try {
			String action = "BillManagement/GetBillRecordId";
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { tranSerialNumber });
			DismissProDlg();
			if (res[0].toString().length() > 0) {
				if (res[0].equals("False")) {
					ShowMsgBox(res[1].toString(), "提示");
				} else if (res[0].equals("True")) {
					// A Parameters row with KeyName MemberConsume and Value 1 turns on printing
					// after consumption; checkIsPrint tests the same thing.
					Cursor cursor = getDB().query("Select count(*) from Parameters where KeyName='MemberConsume'  and Value='1'");
					int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
					cursor.close();
					if (count > 0) {
						skipToPrint(res[3].toString());
					} else {
						ShowMsgBox(res[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						}, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface arg0) {
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						});
					}
				}
			}
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Blocking server check for a recent bill with the same member and total. On an exception it
	 * reports the error and returns false, so submission goes ahead.
	 */
	private boolean isRepeatSubmit(String value) {
		String action = "MemberConsume/CheckIsRepeat";
		boolean isRepeat = false;
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, value });
			if (res.length > 0) {
				if (Boolean.valueOf(res[0].toString())) {
					isRepeat = true;
				}
			}
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}

		return isRepeat;
	}

	/**
	 * Rebuilds cart rows from a restored held order. The bargain flags are true unless the text is
	 * exactly "False", and the package flags copy them. The Id comes from GoodsItemId or
	 * GoodItemId. RefreshDataGrid then recomputes TotalMoney from OldPrice, DiscountRate and
	 * Number rather than keeping the stored value.
	 */
	private void addListData(String results) {

		if (results.length() > 0) {
			boolean AllowBargainDiscount = false, AllowBargainPoint = false;

			DataRecord packageItems = DataRecord.Parse(results);
			for (Map<String, String> packageItem : packageItems.getRows()) {
				AllowBargainDiscount = false;
				AllowBargainPoint = false;
				if (!packageItem.get("AllowBargainDiscount").equals("False")) {
					AllowBargainDiscount = true;
				}
				if (!packageItem.get("AllowBargainPoint").equals("False")) {
					AllowBargainPoint = true;
				}

				Map<String, Object> dr = GetInitRow();
				if (packageItem.containsKey("GoodsItemId")) {
					dr.put("Id", packageItem.get("GoodsItemId"));
				} else {
					dr.put("Id", packageItem.get("GoodItemId"));
				}

				dr.put("Name", packageItem.get("GoodsItemName"));
				dr.put("Barcode", packageItem.get("Barcode"));
				dr.put("NameAndBarcode", packageItem.get("GoodsItemName") + "(" + packageItem.get("Barcode") + ")");
				dr.put("OldPrice", packageItem.get("OldPrice"));
				dr.put("Price", packageItem.get("Price"));
				dr.put("IsBargain", packageItem.get("IsBargain"));
				dr.put("TotalNum", String.format("%.2f", Double.valueOf(packageItem.get("Number"))));
				dr.put("TotalDicount", packageItem.get("DiscountRate"));

				dr.put("PointRate", packageItem.get("PointRate"));

				dr.put("TotalMoney", packageItem.get("TotalMoney"));
				dr.put("TotalPoint", packageItem.get("TotalPoint"));
				dr.put("DeductStaffIds", packageItem.get("DeductStaffIds"));
				dr.put("IsAssignItems", packageItem.get("IsAssignItems"));
				dr.put("Meno", packageItem.get("Meno"));
				dr.put("IsDeduct", packageItem.get("IsDeduct"));
				dr.put("AllowBargainDiscount", AllowBargainDiscount);
				dr.put("AllowBargainPoint", AllowBargainPoint);
				dr.put("EnablePackageDiscount", AllowBargainDiscount);
				dr.put("EnablePackagePoint", AllowBargainPoint);
				dr.put("GoodsPackageId", packageItem.get("GoodsPackageId"));

				dr.put("BatchNumber", packageItem.get("BatchNumber"));
				dr.put("BatchNumber", packageItem.get("BatchNumber"));
				dr.put("UniqueNumbers", packageItem.get("UniqueNumbers"));
				dr.put("HasUnique", packageItem.get("HasUnique"));
				list.add(dr);
				RefreshDataGrid(dr);
			}
		}
	}

	/**
	 * Serializes the cart for the server. Columns are the first row's keys, and every row is read
	 * in that same key order, so each row must hold every key of the first row and the list must
	 * not be empty.
	 */
	public static DataRecord getGoodsItems() {
		DataRecord coGoodItems = new DataRecord();
		for (String col : list.get(0).keySet()) {

			coGoodItems.AddColumns(col);
		}

		for (int i = 0; i < list.size(); i++) {
			List<String> rowList = new ArrayList<String>();

			for (String col : list.get(0).keySet()) {
				rowList.add(list.get(i).get(col).toString());
				if ("OldPrice".equals(col)) {
					SplashScreen.myLog("商品的OldPrice------>" + list.get(i).get(col).toString());
				}
			}
			try {
				coGoodItems.AddRow(rowList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return coGoodItems;
	}

	/**
	 * Builds the one-row bill header from the checkout result; TotalPoint comes from the static
	 * totalPoint that TotalMoney computed, and DynamicId from the third-party pay number.
	 */
	public DataRecord getGoodNote(CashierEventArgs e) {
		DataRecord goodNote = new DataRecord();
		try {
			goodNote.AddColumns("OldTotalMoney", "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint", "BankCardMoney", "TotalPoint", "Meno",
					"PaidOther", "CouponMoney", "DynamicId", "thirdPaid", "thirdpayType", "changeOdd");
			goodNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e.getTotalPaid(), e.getPaidMoney(), e.getPaidValue(), e.getPaidPoint(),
					e.getBankCardMoney(), totalPoint, e.getMeno(), e.getPaidOther(), e.getCouponPaid(), e.getThirdPayNumber(), e.getPaidThirdpay(),
					e.getThirdPayType(), e.getChangeOdd());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return goodNote;
	}

	/**
	 * Header used by scan-to-pay: CouponMoney is the first used coupon's amount or "0" when none
	 * was used, and DynamicId is the pay code.
	 */
	public DataRecord getGoodNote_l(CashierEventArgs e) {
		DataRecord goodNote = new DataRecord();
		try {
			goodNote.AddColumns("OldTotalMoney", "TotalMoney", "TotalPaid", "PaidMoney", "PaidValue", "PaidPoint", "BankCardMoney", "TotalPoint", "Meno",
					"PaidOther", "CouponMoney", "DynamicId", "thirdPaid", "thirdpayType", "changeOdd");
			goodNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e.getTotalPaid(), e.getPaidMoney(), e.getPaidValue(), e.getPaidPoint(),
					e.getBankCardMoney(), totalPoint, e.getMeno(), e.getPaidOther(),
					e.getUsedCoupon().getRows().size() == 0 ? "0" : e.getUsedCoupon().getRow(0).get("CouponMoney"), e.getPaycode(), e.getPaidThirdpay(),
					e.getThirdPayType(), e.getChangeOdd());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return goodNote;
	}

	/**
	 * On a repeat warning, cancelling re-enables both this screen's confirm button and, when
	 * present, NewCheckOutAct's confirm button.
	 */
	public void CheckOut_ConsumeCompleted(final CashierEventArgs e) {
		if (isRepeatSubmit(String.valueOf(e.getTotalMoney()))) {
			this.ShowMsgBox("警告：5分钟内您已提交过一笔相同的消费单据。是否继续提交本单据?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					consumeCommonMethod(e);
				}
			}, R.string.string_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					menuConfirm.setEnabled(true);
					if (NewCheckOutAct.context != null) {
						NewCheckOutAct.context.setMenuConfirm(true);
					}
				}
			}, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					menuConfirm.setEnabled(true);
				}
			});
		} else {
			consumeCommonMethod(e);
		}
	}

	/**
	 * Submits the bill on a worker thread with a blocking CompleteConsume call. The results used
	 * are 0 success flag, 1 message, 2 order number, 3 used coupons, 4 phone number, 5 per-item
	 * paid amounts, 6 code URL and 7 order time. Success with no third-party pay name opens
	 * PayNoticeAct, otherwise thirdPay; failure re-enables NewCheckOutAct's pay button.
	 */
	private void consumeCommonMethod(final CashierEventArgs e) {

		// The receipt header fields are set before the thread starts, so they are ready by the
		// time the print screen reads them.
		if (Global.getLocalPrint()) {
			MemberConsumeImmediatePrintUtil.businessName = Global.getBusinessName();
			MemberConsumeImmediatePrintUtil.storeName = Global.getStoreName();
			MemberConsumeImmediatePrintUtil.telephone = Global.getChainStoreInfo().getRow(0).get("Tel");
			MemberConsumeImmediatePrintUtil.opertion = Global.getUserAccount();
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					DataRecord coGoodItems = getGoodsItems();
					DataRecord goodNote = getGoodNote(e);
					SetProDlgCancelable(false);

					Object[] results = NetworkService.getRemoteClient().Call("MemberConsume/CompleteConsume",
							new Object[] { coGoodItems.toString(), goodNote.toString(), memberGuid, e.getPassword(), e.getUsedCoupon().toString() });
					SplashScreen.myLog(" --------->>. usedCouPon " + e.getUsedCoupon().toString());
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog("  --->. 结账返回的  " + i + "  " + results[i]);
					}
					remberUsedCoupon = DataRecord.Parse(results[3].toString());
					if (results.length > 0) {
						if (!Boolean.parseBoolean(results[0].toString().toLowerCase())) {
							ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									if (NewCheckOutAct.context != null) {
										NewCheckOutAct.menuConfirm.setClickable(true);
										NewCheckOutAct.menuConfirm.setBackgroundResource(R.drawable.payment_btn_unpressed);
									}
								}
							});

						} else {
							 // Receipt lines pair cart row i with paid row i from results[5],
							 // which assumes the server returns items in the submitted order.
							 DataRecord dr = DataRecord.Parse(results[5].toString());
							 MemberConsumeImmediatePrintUtil.list.clear();
							 for(int i = 0;i<coGoodItems.getRows().size();i++){
							 Map<String,String> map = new HashMap<String,String>();
							 map.put("Name", coGoodItems.getRow(i).get("Name"));
							 map.put("TotalNum",  coGoodItems.getRow(i).get("TotalNum"));
							 map.put("OldPrice",dr.getRow(i).get("OldPrice"));
							 map.put("TotalMoney",dr.getRow(i).get("PaidMoney"));
							 MemberConsumeImmediatePrintUtil.addList(map);
							 }
							// An empty third-party pay name means an ordinary payment, which is
							// confirmed directly by PayNoticeAct.
							if (e.getThirdPayName().equals("") || TextUtils.isEmpty(e.getThirdPayName())) {
								e.setUsedCoupon(DataRecord.Parse(results[3].toString()));
								DataRecord.Parse(results[3].toString());
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), PayNoticeAct.class);
								intent.putExtra("orderNo", results[2].toString());
								intent.putExtra("memberGuid", memberGuid);
								intent.putExtra("MemberId", cardId);
								intent.putExtra("couponDR", remberUsedCoupon);
								intent.putExtra("payType", " 普通支付");
								intent.putExtra("totalPay", String.valueOf(e.getTotalPaid()));
								intent.putExtra("sendPhoneNum", results[4].toString());
								intent.putExtra("MemberConsume", true);
								intent.putExtra("orderTime", results[7].toString());
								intent.putExtra("status", Boolean.valueOf(results[0].toString()));
								intent.putExtra("message", results[1].toString());
								intent.putExtra("commonPay", true);
								intent.putExtra("fromBusinessCenter", getIntent().getBooleanExtra("fromBusinessCenter", false));
								startActivity(intent);
							} else {
								thirdPay(e, results, coGoodItems, goodNote);
							}
						}
					} else {
						ShowToast("消费失败!");
					}
				} catch (final Exception ex) {
					DismissProDlg();
					ThrowException(ex);
					ex.printStackTrace();
				}
			}
		}).start();
	}

	// 支付宝、微信、百度支付
	private String payTypeName = "";

	/**
	 * Maps thirdPayType "0", "2" and "3" to their wallet names; type "1" hands the results to
	 * NewCheckOutAct.payByLakala and returns. On server failure it offers NewApplyAct for that pay
	 * type. On success NewCodeAct is opened with the QR code URL and scan hints, and a non-empty
	 * pay code opens PayNoticeAct first.
	 */
	public void thirdPay(final CashierEventArgs e, final Object[] results, final DataRecord coGoodItems, final DataRecord goodNote) {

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

		// payTypeName is a field so the dialog callback below can read the name after this method
		// returns.
		if (!isSuc) {
			SplashScreen.myLog("jdoe --- >>  支付111 ");
			ShowMsgBox(results[1].toString() + "，无法完成支付" + "\n点击【确认】申请开通！", "提示", "确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							Intent intent = new Intent();
							intent.putExtra("thirdpayType", payTypeName);
							((NewBaseActivityGroup) getParent()).startSubActivity(NewApplyAct.class, intent, true);
						}
					});
				}
			}, "取消", null);
		} else {
			if (!e.getPaycode().equals("")) {
				this.UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), PayNoticeAct.class);
						intent.putExtra("status", isSuc);
						intent.putExtra("msg", isSuc ? "" : results[1].toString());
						intent.putExtra("totalPay", String.valueOf(String.valueOf(e.getPaidThirdpay())));
						intent.putExtra("orderNo", isSuc ? results[2].toString() : "");
						intent.putExtra("orderTime", results[7].toString());
						startActivity(intent);
					}
				});
			}
			Intent intent = new Intent();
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

			intent.putExtra("orderNo", results[2].toString());
			intent.putExtra("cashierEventArgs", e);
			intent.putExtra("memberGuid", memberGuid);
			intent.putExtra("coGoodItems", coGoodItems);
			intent.putExtra("goodNote", goodNote);
			intent.putExtra("codeUrl", isSuc ? results[6].toString() : "");
			intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
			intent.putExtra("type", e.getThirdPayType());
			intent.putExtra("totalPay", String.valueOf(String.valueOf(e.getPaidThirdpay())));
			intent.putExtra("sendPhoneNum", results[4].toString());
			intent.putExtra("MemberConsume", true);
			intent.putExtra("memberGuid", memberGuid);
			intent.putExtra("MemberId", cardId);
			intent.putExtra("fromBusinessCenter", getIntent().getBooleanExtra("fromBusinessCenter", false));
			this.UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					((NewBaseActivityGroup) getParent()).startSubActivity(NewCodeAct.class, intent, true);
				}
			});
		}
	}

	// 扫一扫付款
	public void payAction(DataRecord goodsItemNote, DataRecord goodsConsumeNote, String memberGuid, CashierEventArgs args) {
		// Scan-to-pay completion: submits with the pay-code header from getGoodNote_l, then opens
		// sweepNoticeAct with the status, order data and issued coupons; an exception is reported
		// and no screen opens.
		try {
			SplashScreen.myLog(" ---------->>>> usedcoupon  " + args.getUsedCoupon());
			SplashScreen.myLog("--------->> " + args.getUsedCoupon());

			DataRecord daRecord = getGoodNote_l(args);
			Object[] results = NetworkService.getRemoteClient().Call("MemberConsume/CompleteConsume",
					new Object[] { goodsItemNote.toString(), daRecord.toString(), memberGuid, args.getPassword(), args.getUsedCoupon().toString() });
			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog(" 回调返回的结果  --》" + i + "  " + results[i]);
			}

			boolean isSuc = Boolean.valueOf(results[0].toString());
			if (results.length > 0) {
				Intent intent = new Intent();
				args.setUsedCoupon(DataRecord.Parse(results[3].toString()));
				intent.setClass(getApplicationContext(), sweepNoticeAct.class);
				intent.putExtra("status", isSuc);
				intent.putExtra("msg", isSuc ? "" : results[1].toString());
				intent.putExtra("totalPay", String.valueOf(String.valueOf(args.getPaidThirdpay())));
				intent.putExtra("orderNo", results[2].toString());
				intent.putExtra("orderTime", results[7].toString());
				intent.putExtra("payType", args.getThirdPayName());
				intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
				intent.putExtra("sendPhoneNum", results[4] == null ? "" : results[4].toString());
				intent.putExtra("MemberConsume", true);
				intent.putExtra("reutrnOne", true);
				intent.putExtra("issuccess", Boolean.valueOf(results[0].toString()));
				intent.putExtra("sourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
				intent.putExtra("RequestCode", 12);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	// 普通消费支付
	public void endPayAction(Object[] results) {
		// Ordinary payment completion: on success plays the sound, fetches the bill to fill the
		// receipt fields when printing locally, and after the message is confirmed runs the print
		// check.
		SplashScreen.myLog("  --- >>>>  普通支付    ");
		if (Boolean.valueOf(results[0].toString())) {
			if (!MainAct.this.mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}
			final String message = results[1].toString();
			goodsNoteId = results[2].toString();

			for (int i = 0; i < results.length; i++) {
				SplashScreen.myLog("  打印结果 ----- >" + i + " " + results[i]);
			}

			// A bill fetch failure is only logged, so the success message and print check still
			// follow.
			try {
				Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber",
						new Object[] { 6, goodsNoteId });
				DataRecord dataRecord = DataRecord.Parse(result[0].toString());

				for (int i = 0; i < result.length; i++) {
					SplashScreen.myLog("  打印结果 ----- >" + i + " " + result[i]);
				}

				for (int i = 0; i < dataRecord.getRows().size(); i++) {
					for (String keys : dataRecord.getRow(i).keySet()) {
						SplashScreen.myLog("  返回数据 >" + i + " keys " + keys + " " + dataRecord.getRow(i).get(keys));
					}
				}

				if (Global.getLocalPrint()) {
					MemberConsumeImmediatePrintUtil.cashPaidMoney = dataRecord.getRow(0).get("PaidMoney");
					MemberConsumeImmediatePrintUtil.preferentialPaidMoney = dataRecord.getRow(0).get("PaidValue");
					MemberConsumeImmediatePrintUtil.couponPaidMoney = dataRecord.getRow(0).get("PaidCoupon");
					MemberConsumeImmediatePrintUtil.thirdPaidMoney = dataRecord.getRow(0).get("PaidThirdpay");
					MemberConsumeImmediatePrintUtil.otherPaidMoney = dataRecord.getRow(0).get("PaidOther");
					MemberConsumeImmediatePrintUtil.shouldPaidMoney = dataRecord.getRow(0).get("TotalMoney");
					MemberConsumeImmediatePrintUtil.realPaidMoney = dataRecord.getRow(0).get("TotalPaid");
					MemberConsumeImmediatePrintUtil.bankPaidMoney = dataRecord.getRow(0).get("PaidCard");
					MemberConsumeImmediatePrintUtil.pointPaidMoney = dataRecord.getRow(0).get("PaidPoint");
					MemberConsumeImmediatePrintUtil.consumeTime = dataRecord.getRow(0).get("OperateTime");
					MemberConsumeImmediatePrintUtil.thisPoint = dataRecord.getRow(0).get("Point");
					MemberConsumeImmediatePrintUtil.meno = dataRecord.getRow(0).get("Meno");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String couponDR = results[3].toString();
			SplashScreen.myLog("couponDR" + couponDR);
			results[4].toString();
			DataRecord.Parse(couponDR);

			ShowMsgBox(message, "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					checkIsPrint();
				}
			});
		} else {
			ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, null);
		}
	}

	/**
	 * Prints only when a bill number is known and printing after consumption is enabled in
	 * Parameters.
	 */
	public void checkIsPrint() {
		if (!goodsNoteId.equals("") && !TextUtils.isEmpty(goodsNoteId)) {
			Cursor cursor = getDB().query("Select count(*) from Parameters where KeyName='MemberConsume' and Value='1'");
			int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			if (count > 0) {
				skipToPrint(goodsNoteId);
			}
		}
	}

	/**
	 * For local printing it fetches the member's current card, name, points and stored value for
	 * the receipt, and leaves the card number empty for non-members. NewPrintViewAct prints by
	 * itself unless the screen was opened from the business center.
	 */
	private void skipToPrint(String billNumber) {
		if (Global.getLocalPrint()) {
			if (memberGuid.length() > 0) {
				try {
					Object[] result = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberAvailableData",
							new Object[] { memberGuid });
					if (result.length > 0 && result[0].toString().trim().length() > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0].toString().trim());
						MemberConsumeImmediatePrintUtil.memberCardNumber = dataRecord.getRow(0).get("CardId");
						MemberConsumeImmediatePrintUtil.memberName = TextUtils.isEmpty(dataRecord.getRow(0).get("TrueName")) ? ""
								: dataRecord.getRow(0).get("TrueName");// 可能为空，所以特殊处理
						MemberConsumeImmediatePrintUtil.availablePoint = dataRecord.getRow(0).get("EnablePoint").trim();
						MemberConsumeImmediatePrintUtil.overValue = dataRecord.getRow(0).get("EnableValue").trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				MemberConsumeImmediatePrintUtil.memberCardNumber = "";
			}
			MemberConsumeImmediatePrintUtil.billNumber = billNumber;
			MemberConsumeImmediatePrintUtil.billFooter = Global.getBillFooter();

			MemberConsumeImmediatePrintUtil.otherNameOnConsume = Global.getOtherNameOnConsume();

		}
		final Intent intent = new Intent();
		intent.putExtra("Index", "7");
		intent.putExtra("Title", "消费收银");
		intent.putExtra("Action", "MemberConsume/ConsumePrintByBillNumberAndroidPos");
		intent.putExtra("Params", new String[] { billNumber });
		intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.CommonModule.MemberConsumeImmediatePrintUtil");

		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
		}
		intent.putExtra("CancelBackAct", "draderel.AndroidClient.AndroidClient.MainAct");
		this.UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, true);
			}
		});

	}

	/**
	 * Joins all row Ids into one comma list, so "a,b,c," becomes "a,b,c", and asks the server for
	 * the current member's rates; an empty cart sends nothing.
	 */
	private void RefreshAllDataGrid() {
		try {
			StringBuilder goodsItemGuids = new StringBuilder();
			for (Map<String, Object> row : list) {
				goodsItemGuids.append(row.get("Id") + ",");
				SplashScreen.myLog("刷新的商品的Guid是------>" + row.get("Id"));
			}
			if (goodsItemGuids.length() > 0) {
				SplashScreen.myLog("刷新的商品的Guid的长度------>" + goodsItemGuids);
				String action = "MemberConsume/GetGoodsItemNotes_Guid";
				NetworkService.getRemoteClient().CallAsync(action,
						new Object[] { goodsItemGuids.substring(0, goodsItemGuids.length() - 1), memberGuid }, new RPCCallBack() {
							public void CallBack(Object obj, Object[] results) {
								ModifyDiscountRate(obj, results);
							}
						}, null);
			}
		} catch (Exception ex) {
			this.ThrowException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Applies fetched rates on the main thread to every cart row whose Id matches. Package rows
	 * take the server's discount and points only when their package enables them, and otherwise
	 * get factor 1 and point rate 0; all rows are then recomputed.
	 */
	private void ModifyDiscountRate(final Object obj, final Object[] tResults) {

		final Object[] results = tResults;

		UpdateView(new ViewUpdate() {
			public void OnUpdate() {
				if (results.length > 0) {
					if (results[0].toString().length() > 0) {
						DataRecord data = DataRecord.Parse(results[0].toString());
						for (Map<String, String> row : data.getRows()) {
							for (Map<String, Object> datarow : list) {
								String id = datarow.get("Id").toString();
								String GoodsItemGuid = row.get("GoodsItemGuid").toString();
								if (id.equals(GoodsItemGuid)) {

									if (datarow.get("GoodsPackageId").toString().equals("")) {
										if (Boolean.valueOf(datarow.get("IsBargain").toString())) {
											if (!Boolean.valueOf(datarow.get("AllowBargainDiscount").toString())) {
												datarow.put("TotalDicount", 1);
											}
											if (Boolean.valueOf(datarow.get("AllowBargainPoint").toString())) {
												datarow.put("PointRate", 0);
											}
										}
										// Standalone rows end up with the server's TotalDicount
										// and PointRate.
										datarow.put("TotalDicount", row.get("TotalDicount"));
										datarow.put("PointRate", row.get("PointRate"));
									} else {
										if (Boolean.valueOf(datarow.get("EnablePackageDiscount").toString())) {
											datarow.put("TotalDicount", row.get("TotalDicount"));
										} else {
											datarow.put("TotalDicount", 1);
										}
										if (Boolean.valueOf(datarow.get("EnablePackagePoint").toString())) {
											datarow.put("PointRate", row.get("PointRate"));
										} else {
											datarow.put("PointRate", 0);
										}
									}
								}
							}
						}
						RefreshDataGrid(null);
					}
				}
			}
		});
	}

	/**
	 * Template for a cart row: every key that pricing, serialization and the adapter read starts
	 * with a default. It is a Hashtable, so null values cannot be stored and callers put ""
	 * instead.
	 */
	public static Map<String, Object> GetInitRow() {
		Map<String, Object> row = new Hashtable<String, Object>();
		row.put("Id", "");
		row.put("Barcode", "");
		row.put("IsLessAlarmValue", false);
		row.put("Name", "");
		row.put("NameAndBarcode", "");
		row.put("OldPrice", 0);
		row.put("IsBargain", false);
		row.put("Price", 0);
		row.put("TotalNum", 0.0);
		row.put("TotalPoint", 0);
		row.put("PointRate", 0);
		row.put("TotalDicount", 0);
		row.put("TotalMoney", 0);
		row.put("AllowBargainDiscount", false);
		row.put("AllowBargainPoint", false);

		row.put("Meno", "");
		row.put("TotalAllPoint", 0);

		row.put("DeductStaffIds", "");
		row.put("IsAssignItems", "");
		row.put("IsDeduct", false);
		row.put("GoodsPackageId", "");
		row.put("EnablePackageDiscount", false);
		row.put("EnablePackagePoint", false);

		row.put("BatchNumber", "");
		row.put("UniqueNumbers", "");
		row.put("HasUnique", false);

		row.put("IsAllowWithoutInventory", false);
		return row;
	}

	/**
	 * Adapter for the more-actions dialog; each item is a map with "text" and an "icon" drawable
	 * id, and views are reused through an ItemValues holder kept in the view tag.
	 */
	class MyAdapter extends BaseAdapter {
		public LayoutInflater listContainer;
		public Context context;
		public List<Map<String, Object>> listItems;

		public MyAdapter(Context context, List<Map<String, Object>> listItems) {
			super();
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemValues itemValues;
			// A new view is inflated only when none can be reused; otherwise the holder saved in
			// its tag gives the text and image views without another lookup.
			if (convertView == null) {
				itemValues = new ItemValues();
				convertView = listContainer.inflate(R.layout.androidclient_jump, null);
				itemValues.name = (TextView) convertView.findViewById(R.id.textview);
				itemValues.image = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(itemValues);
			} else {
				itemValues = (ItemValues) convertView.getTag();
			}
			itemValues.name.setText((String) listItems.get(position).get("text"));
			itemValues.image.setImageResource(Integer.valueOf(listItems.get(position).get("icon").toString()));

			return convertView;
		}
	}

	class ItemValues {
		public TextView name;
		public ImageView image;
	}

	/**
	 * Serializes the cart the same way as getGoodsItems and saves it with AddHangNote in a
	 * blocking call. isHangSaved is set only after the call returns, and HangMeno clears the cart
	 * only in that case.
	 */
	private void hangForm_CongfirmHangEvent() {
		isHangSaved = false;
		try {
			DataRecord goodItems = new DataRecord();
			for (String col : list.get(0).keySet()) {
				goodItems.AddColumns(col);
			}
			for (Map<String, Object> row : list) {
				List<String> rowList = new ArrayList<String>();
				for (String col : list.get(0).keySet()) {
					rowList.add(row.get(col).toString());
				}
				goodItems.AddRow(rowList);
			}

			final Object[] objResult = NetworkService.getRemoteClient().Call("MemberConsume/AddHangNote",
					new Object[] { memberGuid, menuHangMenoExplain, goodItems.toString() });
			isHangSaved = true;
			if (objResult.length > 0) {
				this.UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						ShowToast(objResult[0].toString());
					}
				});
			}
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	private void AsyncConsumeHangForm(Object obj, Object[] results) {

		// With no result, the toast reports that there are no held orders; otherwise
		// MemberHangForm opens with request code 4, and the chosen order returns through
		// onActivityResult.
		if (results.length <= 0) {
			ShowToast("没有挂单记录");
		} else {
			final Intent myIntent = new Intent();
			myIntent.putExtra("Results", results[0].toString());
			myIntent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
			myIntent.putExtra("RequestCode", 4);
			UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					((NewBaseActivityGroup) getParent()).startSubActivity(MemberHangForm.class, myIntent, true);
				}
			});
		}
	}

	/**
	 * Prepares checkout on a worker thread from the displayed totals. With bill rules on, a rule
	 * whose StartMoney to EndMoney range holds the total lowers money by its DiscountRate and
	 * raises points by its PointRate: 200 in a 100 to 300 rule with 0.1 and 0.2 gives money 180
	 * and points 50 to 60. NewCheckOutAct then opens with request code 2.
	 */
	private void localCheckBill() {
		ShowProDlg("准备结账中，请稍候...");
		new Thread(new Runnable() {
			public void run() {
				try {
					final Intent intent = new Intent();
					Bundle data = new Bundle();

					Double TotalMoney = Double.valueOf(txtTotalMoney.getText().toString());
					Double TotalPoint = Double.valueOf(txtTotalPoint.getText().toString());

					// For a member, the available points and stored value from memberInfo go
					// along, so the checkout screen can offer them as payment.
					if (memberGuid.length() > 0) {
						data.putString("memberGuid", memberGuid);
						data.putDouble("EnablePoint", Double.valueOf(((String) memberInfo.getRow(0).get("EnablePoint"))));
						data.putDouble("EnableValue", Double.valueOf(((String) memberInfo.getRow(0).get("EnableValue"))));
					}

					Boolean isEnableBillRules = Boolean.valueOf(storeinfoMap.get("EnableBillRules").toString());
					data.putBoolean("isEnableBillRules", isEnableBillRules);

					if (isEnableBillRules) {

						DataRecord completeRegula = Global.getCompleteRegula();
						for (int i = 0; i < completeRegula.getRows().size(); i++) {
							for (String s : completeRegula.getRow(i).keySet()) {
								double StartMoney = Double.valueOf(completeRegula.getRow(i).get("StartMoney"));
								double EndMoney = Double.valueOf(completeRegula.getRow(i).get("EndMoney"));
								if (StartMoney <= TotalMoney && TotalMoney <= EndMoney) {
									double oldMoney = TotalMoney;

									// 计算优惠后的消费金额 = 消费金额 * (1 - 优惠率)
									TotalMoney = oldMoney * (1 - Double.valueOf(completeRegula.getRow(i).get("DiscountRate")));
									double oldPoint = TotalPoint;

									// 计算增加后的积分 = 获得积分 * (1 + 增加积分比率)
									TotalPoint = oldPoint * (1 + Double.valueOf(completeRegula.getRow(i).get("PointRate")));
									break;
								}
							}
						}

					}

					// OldTotalMoney keeps the displayed total before rules; TotalMoney and
					// TotalPaid carry the ruled amount at two decimals.
					data.putDouble("OldTotalMoney", Double.valueOf(txtTotalMoney.getText().toString()));
					data.putDouble("TotalMoney", Double.valueOf(String.format("%.2f", TotalMoney)));
					data.putDouble("TotalPaid", Double.valueOf(String.format("%.2f", TotalMoney)));

					data.putString("Param", param.toString());
					data.putBoolean("IsView", true);
					data.putBoolean("IsEnabledMeno", true);

					intent.putExtras(data);
					intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
					intent.putExtra("RequestCode", 2);
					intent.putExtra("showCoupon", true);
					intent.putExtra("showThirdPay", true);
					intent.putExtra("title", "消费收银");
					intent.putExtra("phoneNumber", phoneNumber);

					StringBuffer names = new StringBuffer();
					StringBuffer goodsItemGuids = new StringBuffer();
					for (int i = 0; i < list.size(); i++) {
						names.append(list.get(i).get("Name")).append(",");
						goodsItemGuids.append(list.get(i).get("Id")).append(",");
					}
					// Names and guids are joined and their trailing comma removed, which needs at
					// least one row; the confirm handler makes sure of that before calling here.
					intent.putExtra("goodsNames", "消费收银[微pos]" + names.toString().substring(0, names.toString().length() - 1));
					intent.putExtra("goodsItemGuids", (goodsItemGuids.substring(0, goodsItemGuids.length() - 1)));
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							DismissProDlg();
							((NewBaseActivityGroup) getParent()).startSubActivity(NewCheckOutAct.class, intent, true);
						}
					});
				} catch (Exception e) {
					// the confirm button is re-enabled below
					ThrowException(e);
					e.printStackTrace();
				} finally {
					// The confirm button is re-enabled whether preparation succeeded or failed.
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
							menuConfirm.setClickable(true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Checkout variant that asks the server for the real total of the displayed money and opens
	 * CheckOutAct with request code 2; an empty server value counts as 0, and the confirm button
	 * is re-enabled in finally.
	 */
	private void CheckBill() {
		new Thread(new Runnable() {
			public void run() {
				try {
					SetProDlgCancelable(false);
					ShowProDlg("准备结账中,请稍候...");
					String action = "MemberConsume/GetRealTotalMoney";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { txtTotalMoney.getText().toString() });
					DismissProDlg();
					if (results.length > 0) {
						DataRecord.Parse(results[0].toString());
						final Intent intent = new Intent();
						Bundle data = new Bundle();
						if (memberGuid.length() > 0) {
							data.putString("memberGuid", memberGuid);
							data.putDouble("EnablePoint", Double.valueOf(((String) memberInfo.getRow(0).get("EnablePoint"))));
							data.putDouble("EnableValue", Double.valueOf(((String) memberInfo.getRow(0).get("EnableValue"))));
						}

						data.putDouble("OldTotalMoney", Double.valueOf(txtTotalMoney.getText().toString()));
						data.putDouble("TotalMoney", Double.valueOf(results[0].toString().equals("") ? "0" : results[0].toString()));
						data.putDouble("TotalPaid", Double.valueOf(results[0].toString().equals("") ? "0" : results[0].toString()));

						data.putString("Param", param.toString());
						data.putBoolean("IsView", true);
						data.putBoolean("IsEnabledMeno", true);

						intent.putExtras(data);
						intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
						intent.putExtra("RequestCode", 2);
						intent.putExtra("showCoupon", true);
						intent.putExtra("showThirdPay", true);
						intent.putExtra("title", "消费收银");

						StringBuffer names = new StringBuffer();
						for (int i = 0; i < list.size(); i++) {
							names.append(list.get(i).get("Name")).append(",");
						}
						intent.putExtra("goodsNames", "消费收银[微pos]" + names.toString().substring(0, names.toString().length() - 1));

						UpdateView(new ViewUpdate() {
							public void OnUpdate() {
								((NewBaseActivityGroup) getParent()).startSubActivity(CheckOutAct.class, intent, true);
							}
						});
					}
				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				} finally {
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}

}
