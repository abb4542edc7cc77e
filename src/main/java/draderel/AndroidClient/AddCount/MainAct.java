/*
 * Runs the add-count screen: a member is loaded by GUID or by a card read, and count items are
 * added by typed or scanned barcode, by picked goods items or by whole packages. Each row is a map
 * in the copy-on-write list with keys such as Price, Count, TotalMoney, TotalPoint and
 * GoodsPackageId, and after each change the rows are copied into the static AddCountUtil.allList.
 * Network calls run on worker threads, and view changes are posted back through UpdateView.
 * Confirming checks for a recent duplicate and opens NewCheckOutAct. Its result (request code 3)
 * is submitted as an AddCount note and then routed to a payment notice, a code screen or a print
 * view.
 */
package draderel.AndroidClient.AddCount;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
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
import draderel.AndroidClient.Components.MyApplication;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.NumericChangedListener;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.AddCountSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.AddCountSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.AddCountUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	/**
	 * Static handle to the current instance. It is assigned in InitComponents and passed to
	 * MyApplication.removeInstance in onDestroy, which does not reset it to null.
	 */
	public static MainAct context;
	private Button timeBtn;
	 private TextView timeTv;

	private MenuItem menuConfirm;
	private EditText edtBarcode;
	private EditText edtMoney;
	private AddCountSwipeMenuListView lv;
	private AddCountSwipeMenuAdapter adapter;
	/**
	 * Rows of the order. The list is copy-on-write, so worker threads adding rows and the UI
	 * thread iterating for totals or dialogs do not clash. New rows are Hashtables, which cannot
	 * hold null values, so server nulls are turned into empty strings when rows are built.
	 */
	private CopyOnWriteArrayList<Map<String, Object>> list;
	private DataRecord memberInfo;
	private MediaPlayer mediaPlayer;
	private TextView txtTotalMoney;
	private TextView txtTotalPoint;
	/**
	 * Empty until it is passed in the launching intent or returned by the card reader.
	 * GetMemberInfo makes no request while it is empty.
	 */
	private String memberGuid = "";
	/**
	 * Sent to the checkout screen as OperateType.
	 */
	private int operateType = 2;
	/**
	 * Row index chosen by the last click or long-click. The edit dialog, the context menu and its
	 * item handler all read it, so it must be set before they run.
	 */
	private int currentPos;// 当前的位置
	/**
	 * Answer of the confirmation dialogs in DeleteItem and DeleteAllItem. It is written under
	 * lockObjStatus just before notify, and the waiting thread reads it after waking.
	 */
	private boolean isContinue;
	// 等待确认对话框结果时使用的锁
	private Object lockObjStatus = new Object();
    private NumericBox numeriBox;
	private AlertDialog adlg = null;
	private String cardId="";
    private String payTypeName = "";
	private MultiSelectSpinner employee_sp;
    private CheckBox designation_cb;
	private TextView department_tv;
	private LinearLayout memberconsume_commsion_ly;
	/**
	 * Ids from the last confirmed commission dialog, each followed by a comma, with matching
	 * true/false flags in designationValues. CheckOut_ConsumeCompleted trims the trailing comma
	 * from both and forwards them to thirdPay.
	 */
	private StringBuffer employeeId;
	private StringBuffer designationValues;
    /**
     * Set from the server reply in AsyncGetIsDeductPackage; it stays false when the reply is
     * empty.
     */
    private boolean isDeductPackage;
	/* 从服务器端获取的单个消费参数表 */
	private DataRecord param;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and views must exist before the loaders start, because AsyncGetMemberInfo
		// writes into these views. GetParams, GetMemberInfo and GetIsDeductPackage each complete
		// asynchronously, so their results may arrive in any order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcount_main);
		InitComponents();
		GetParams();
		GetMemberInfo();
		GetIsDeductPackage();
	}

	@Override
	protected void onDestroy() {
		// AddCountUtil.allList is static and would outlive this activity unless cleared here. The
		// sound player is released and set to null, so the lazy creators in addCountCommonMethod
		// and endPayAction can make a new one.
		super.onDestroy();
		MyApplication.Instance.removeInstance(context);
		setMenuListener(null);
		AddCountUtil.allList.clear();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 重新启动时,重新注册扫码监听
	@Override
	protected void onResume() {
		// 设置标题
		this.setTitle("增加计次");
		this.setButtonContent("返回");
		super.onResume();
		// The menu callback opens the barcode scanner under request code 1, the same code the
		// camera button uses, so both scans land in the same onActivityResult branch. It is
		// registered again on every resume and removed in onDestroy.
		setMenuListener(new CallbackMethods() {
			@Override
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Binds the views and wires every listener. It also stores this instance in the static context
	 * and reads memberGuid from the launching intent, which GetMemberInfo needs right after this
	 * returns.
	 */
	private void InitComponents() {
		context = this;

		// The sound player is only created when no wired headset is plugged in; later success
		// paths create it on demand if it is still null.
		if (!mAudioManager.isWiredHeadsetOn())
			mediaPlayer = MediaPlayer.create(this, R.raw.addcount);

		// 传入的会员ID
		if (getIntent().getStringExtra("memberGuid") != null)
			memberGuid = getIntent().getStringExtra("memberGuid");
		Button btnAdd = (Button) findViewById(R.id.AddCount_AddBarcode_btn);
		ImageButton btnScan = (ImageButton) findViewById(R.id.Camera_btn);

		edtBarcode = (EditText) findViewById(R.id.AddCount_Barcode_edt);
		edtBarcode.clearFocus();

		lv = (AddCountSwipeMenuListView) findViewById(R.id.AddCount_lv);

		txtTotalMoney = (TextView) findViewById(R.id.AddCount_TotalMoney_txt);
		txtTotalPoint = (TextView) findViewById(R.id.AddCount_TotalPoint_txt);

		// The adapter is built from the activity alone. After each change, list is copied into
		// AddCountUtil.allList and the adapter is notified.
		list = new CopyOnWriteArrayList<Map<String, Object>>();
		adapter = new AddCountSwipeMenuAdapter(this);

		lv.setAdapter(adapter);
		lv.refreshDrawableState();

		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank codes are ignored. AddCounts may make a blocking network call, so it runs
				// on a new thread, and it closes the progress dialog on both its success path and
				// its not-found path.
				final String barcode = edtBarcode.getText().toString().trim();
				if (barcode.length() > 0) {
					ShowProDlg("加载计次项目中...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							AddCounts(barcode);
							
						}
					}).start();
				}
			}
		});

		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		lv.setMenuCreator(creator);
		// Each row gets one swipe action, a 90 dp red delete button.
		lv.setOnAddCountSwipeMenuItemClickListener(new AddCountSwipeMenuListView.OnAddCountSwipeMenuItemClickListener() {
			@Override
			public void onAddCountSwipeMenuItemClick(final int position,
					SwipeMenu menu, int index) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The position argument is not used; the row comes from the static
						// AddCountSwipeMenuListView.touchPosition. DeleteItem may block while
						// waiting on a dialog, so it runs on its own thread.
						DeleteItem(AddCountSwipeMenuListView.touchPosition);
					}
				}).start();
			}
		});

		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("菜单");
				menu.add(0, 0, 0, "删除");
				menu.add(0, 1, 1, "全部删除");
				// The commission entry (id 2) is added only when the pressed row has isStaff equal
				// to "true". GetDeductList sets that once the server returns positions for the
				// item.
				if(list.get(currentPos).containsKey("isStaff")){
					if(list.get(currentPos).get("isStaff").equals("true")){
						menu.add(0, 2, 2, "提成人设置");
					}
				}
			}

		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the list's context menu
				// still opens, and it then reads the row stored in currentPos.
				currentPos = position;
				return false;
			}

		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				currentPos = position;
				// ShowFormatDialog posts all of its work to the UI thread, so this thread only
				// defers it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ShowFormatDialog();
					}
				}).start();
			}
		});

		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When rows are present, reading a new card first asks to discard them. Confirming
				// clears list and the shared copy, resets the totals to 0.00 and then opens the
				// card reader. With no rows the reader opens directly.
				if (list.size() > 0) {
					ShowMsgBox("继续操作，将清空当前数据", "是否继续", R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									list.clear();
									TotalMoney();

									AddCountUtil.allList.clear();

									UpdateView(new ViewUpdate() {
										@Override
										public void OnUpdate() {
											adapter.notifyDataSetChanged();
										}
									});
									ReadCard();
								}
							}, R.string.string_cancel, null);
				} else {
					ReadCard();
				}
			}
		});

		MenuItem menuItems = (MenuItem) findViewById(R.id.menuItems);
		menuItems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The selection comes back under request code 2 and is handled by
				// SelectGoods_Compeleted.
				intent.putExtra("RequestCode", 2);
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.AddCount.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						GoodsItemAct.class, intent, true);
			}
		});

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The button is disabled at once so a second tap cannot start another submission.
				// It is enabled again when the list is empty, when the duplicate warning is
				// cancelled or dismissed, or in BeginAddCount's finally block.
				v.setEnabled(false);
				
				if (list.size() > 0) {
					
					// CheckIsRepeat makes a blocking call, so the check and what follows run on a
					// worker thread; the item count is sent as a string.
					final String str = String.valueOf(list
						.size());
					new Thread(new Runnable() {
					@Override
					public void run() {
					if (CheckIsRepeat(str)) {

						ShowMsgBox(
								"警告：5分钟内您已提交过一笔相同的增加计次单据。是否继续提交本单据? ",
								null,
								R.string.string_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										// Before checkout, the static AddCountPrintUtil.list is
										// refilled with one name/totalNumber/totalMoney entry per
										// row, which gives the print utility the lines of this
										// order.
										AddCountPrintUtil.list.clear();
										for (int i = 0; i < list.size(); i++) {
											Map<String, String> map = new HashMap<String, String>();
											map.put(
													"name",
													list.get(i)
															.get("GoodsItemName")
															.toString());
											map.put(
													"totalNumber",
													list.get(i).get("Count")
															.toString());
											map.put(
													"totalMoney",
													list.get(i)
															.get("TotalMoney")
															.toString());
											AddCountPrintUtil.list.add(map);
										}
										BeginAddCount();
									}
								},
								R.string.string_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										menuConfirm
												.setEnabled(true);
									}
								},
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										menuConfirm
												.setEnabled(true);
									}
								});
					} else {
						// Same print-line fill as the confirmed-duplicate branch, used when the
						// server reports no recent duplicate.
						AddCountPrintUtil.list.clear();
						for (int i = 0; i < list.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", list.get(i).get("GoodsItemName")
									.toString());
							map.put("totalNumber", list.get(i).get("Count")
									.toString());
							map.put("totalMoney", list.get(i)
									.get("TotalMoney").toString());
							AddCountPrintUtil.list.add(map);
						}
						BeginAddCount();
					}
					}
					}).start();
				} else {
					ShowToast("没有选择计次商品");
					v.setEnabled(true);
				}
			}
		});
	}

	// 规则 dp 用 dp2px()
	protected int dp2px(int dp) {
		// Converts using the screen density, and the cast truncates. For example, 90 dp at density
		// 1.5 gives 135 px, and at density 1.33 gives 119 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	private void BeginAddCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the displayed total rather than summing the rows, so it uses the
					// figure after TotalMoney's rounding rule; any 元 suffix is stripped before
					// parsing.
					double money = Double
							.parseDouble(((TextView) findViewById(R.id.AddCount_TotalMoney_txt))
									.getText().toString().replace("元", ""));
					SetProDlgCancelable(false);
					ShowProDlg("准备结账中，请稍候...");
					// Consume parameters are fetched again for the checkout screen, and
					// IsModifyTotalMoney is forced to false before they are passed on.
					String action = "MemberConsume/GetConsumeParaMeter";
					Object[] paramResults = NetworkService.getRemoteClient()
							.Call(action, new Object[] {});
					DismissProDlg();
					DataRecord consumeParam = DataRecord.Parse(paramResults[0]
							.toString());
					consumeParam.getRow(0).put("IsModifyTotalMoney", "false");
					// 积分消费参数使用之前存储的参数值
					consumeParam.getRow(0).put("IsPointConsume",(String) Mglobal.getParaMeter().getRow(0).get("IsPointConsume") );

					Intent intent = new Intent();

					Bundle bundle = new Bundle();

					// memberInfo must already be loaded. EnablePoint and EnableValue arrive as
					// strings and are parsed to doubles. If no member is loaded, the exception is
					// caught below and reported through ThrowException.
					bundle.putString("phoneNumber",
							(String) memberInfo.getRow(0).get("Mobile"));

					bundle.putString("memberGuid", memberGuid);
					bundle.putBoolean("IsSingleSelection", false);
					bundle.putBoolean("IsEnabledMeno", false);
					bundle.putDouble("EnablePoint", Double.parseDouble((String) memberInfo
							.getRow(0).get("EnablePoint")));
					bundle.putDouble("EnableValue", Double.parseDouble((String) memberInfo
							.getRow(0).get("EnableValue")));
					bundle.putDouble("OldTotalMoney", money);
					bundle.putDouble("TotalMoney", money);

					bundle.putDouble("TotalPaid", money);
					bundle.putString("Param", consumeParam.toString());
					bundle.putInt("OperateType", operateType);
					bundle.putBoolean("IsView", false);
					intent.putExtras(bundle);
					intent.putExtra("RequestCode", 3);
					intent.putExtra("SourceActivity",
							"draderel.AndroidClient.AddCount.MainAct");
					intent.putExtra("title", "增加计次");
					intent.putExtra("showCoupon", true);
					intent.putExtra("showThirdPay", true);
					intent.putExtra("goodsNames", "增加计次[微pos]");
					// Item GUIDs are joined with commas and the last comma is cut off, so two rows
					// give "g1,g2". The confirm handler only calls this method with a non-empty
					// list, which the substring needs.
					StringBuffer goodsItemGuids = new StringBuffer();
					for (Map<String, Object> items : list) {
						goodsItemGuids.append(items.get("GoodsItemGuid")).append(",");
					}
					intent.putExtra("goodsItemGuids", goodsItemGuids.substring(0,goodsItemGuids.length() - 1));
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent()).startSubActivity(
									NewCheckOutAct.class, intent, true);
						}
					});

				} catch (Exception e) {
					ThrowException(e);
				}finally{
					// The button is re-enabled whether the checkout screen opened or an error was
					// reported.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids match those added in onCreateContextMenu. 0 deletes the row, 1 clears all rows,
		// and 2 opens commission settings for the row at currentPos. Each runs on a thread because
		// it may block on a dialog or the network.
		switch (item.getItemId()) {
		case 0:
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeleteItem(currentPos);
				}
			}).start();
			break;
		case 1:
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeleteAllItem();
				}
			}).start();
			break;
		
		case 2:
			// The row is captured here, before the thread starts, and handed to the network call
			// in GetDeductList.
			final Map<String, Object> row = list.get(currentPos);
			new Thread(new Runnable() {
				@Override
				public void run() {
					GetDeductList(row);
				}
			}).start();
			break;
		}
		return false;
	}

	/**
	 * Must run off the UI thread. For a package row it shows a dialog and then waits on
	 * lockObjStatus until one of the three dialog handlers notifies, and those handlers need the
	 * UI thread to be free. A non-package row is removed without asking.
	 */
	private void DeleteItem(int rowIndex) {
		isContinue = false;
		// A GoodsPackageId of "0" marks a single item; any other value ties the row to a package.
		// Confirming removes every row with that id, so deleting one of three rows of package 7
		// removes all three.
		if (!list.get(rowIndex).get("GoodsPackageId").toString().equals("0")) {
			ShowMsgBox("该消费项目属于套餐,删除整个套餐?", "套餐删除",
					R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							synchronized (lockObjStatus) {
								isContinue = true;
								lockObjStatus.notify();
							}
						}
					}, R.string.string_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							synchronized (lockObjStatus) {
								lockObjStatus.notify();
							}
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							synchronized (lockObjStatus) {
								lockObjStatus.notify();
							}
						}
					});
			synchronized (lockObjStatus) {
				try {
					lockObjStatus.wait();
				} catch (InterruptedException e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}

			if (!isContinue) {
				return;
			}

			String goodsPackageId = list.get(rowIndex).get("GoodsPackageId")
					.toString();
			// Walking backwards keeps the remaining indexes valid while rows are removed.
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).get("GoodsPackageId").toString()
						.equals(goodsPackageId)) {
					list.remove(i);
				}
			}
		} else {
			list.remove(rowIndex);
		}
		// On the UI thread the shared copy is rebuilt, the list view is re-bound and the totals
		// are recomputed.
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				AddCountUtil.allList.clear();

				for (int i = 0; i < list.size(); i++) {
					Map<String, Object> map = list.get(i);
					AddCountUtil.allList.add(map);
				}

				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				TotalMoney();
			}
		});

	}

	private void DeleteAllItem() {
		// Uses the same dialog-and-wait pattern as DeleteItem, so it must also be called from a
		// worker thread. Only the OK button sets isContinue before notify, so cancel, dismiss or
		// an interrupt leave the rows in place.
		isContinue = false;
		ShowMsgBox("删除全部消费项目?", "提示", R.string.string_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						synchronized (lockObjStatus) {
							isContinue = true;
							lockObjStatus.notify();
						}
					}
				}, R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						synchronized (lockObjStatus) {
							lockObjStatus.notify();
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						synchronized (lockObjStatus) {
							lockObjStatus.notify();
						}
					}
				});
		synchronized (lockObjStatus) {
			try {
				lockObjStatus.wait();
			} catch (InterruptedException e) {
				ThrowException(e);
				e.printStackTrace();
			}
		}

		if (!isContinue) {
			return;
		}
		list.clear();

		AddCountUtil.allList.clear();

		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				adapter.notifyDataSetChanged();
				TotalMoney();
			}
		});
	}

	private void ShowFormatDialog() {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {

				View formatView = LayoutInflater.from(MainAct.this).inflate(
						R.layout.addcount_modify_dialog, null);
				numeriBox = (NumericBox) formatView
						.findViewById(R.id.numbericBox);
				// The dialog is built entirely on the UI thread for the row at currentPos. The
				// count cannot go below 1, and the money field starts from the row's TotalMoney.
				numeriBox.setMinNumber(1);
				
				TextView lbName = (TextView) formatView
						.findViewById(R.id.count_itemName);
				lbName.setText(list.get(currentPos).get("GoodsItemName")
						.toString());
				edtMoney = (EditText) formatView
						.findViewById(R.id.money_edt);

				edtMoney.setText(list.get(currentPos).get("TotalMoney")
						.toString());
				numeriBox.setText(list.get(currentPos).get("Count")
						.toString());
				
                // 数量变化时按单价重新计算金额
				numeriBox.setOnNumericChangedListener(new NumericChangedListener() {
                    @Override
                    public void onNumericChanged(Editable e) {
                        if (e.length() > 0) {
                        	// Money follows count times unit price, so a count of 3 at price 12.5
                        	// shows 37.50. A hand-typed amount is kept until the count changes
                        	// again.
                        	double num = Double.valueOf(e.toString());
                        	double price = Double.valueOf(list.get(currentPos).get("Price").toString());
                        	edtMoney.setText(String.format("%.2f",(num*price)));
                        }
                    }
                });

				Button okBtn = (Button) formatView
						.findViewById(R.id.addcount_modify_dialog_ok);
				Button cancelBtn = (Button) formatView
						.findViewById(R.id.addcount_modify_dialog_cancel);

				timeTv = (TextView) formatView.findViewById(R.id.addcount_time_tv);
				timeBtn = (Button) formatView.findViewById(R.id.addcount_time_btn);
				timeBtn.setHeight(50);
				// The picked expiry date is compared with today as yyyy-MM-dd strings, which
				// orders correctly only while both use that zero-padded form. A date before today
				// shows a warning and leaves the field unchanged. The negative button means no
				// expiry.
				timeBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final DateTimeView dateView = new DateTimeView(MainAct.this);
						dateView.showDateOnly();
						dateView.setPositiveButton("确定",new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
										String reTime = sdf.format(new Date());
										if(reTime.compareTo(dateView.getDateTimeToStr()) > 0){
											ShowMsgBox("有效期不能小于当前时间", "提示", "确定", null);
										}else{
											timeTv.setText(dateView.getDateTimeToStr());
										}
									}

								});
						dateView.setNegativeButton("永久有效",new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										timeTv.setText("永久有效");
									}
						});
						dateView.show();
					}
				});
				
                // 创建自定义对话框对象   
                final Dialog builder = new Dialog( MainAct.this,R.style.dialog_background );   
                builder.setTitle( "编辑" );   
                // 设置对话框的内容为一个View   
                builder.setContentView( formatView );   
                builder.show();
                builder.getWindow().setLayout(Global.getWidth(), builder.getWindow().getAttributes().height);
                
                // add listener   
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The count is read as a double and rounded half up to a whole number by
						// the %.0f format, so "2.6" becomes 3. An empty money field or a lone "."
						// counts as 0.
						int count = Integer.valueOf(String.format("%.0f", Double.valueOf(numeriBox.getText().toString())));
						double money = 0.00;
						if (edtMoney.getText().toString().length() > 0
								&& !edtMoney.getText().toString().equals("."))
							money = Double.valueOf(edtMoney.getText()
									.toString());
						SplashScreen.myLog("修改金额为：--------> " + money);
						list.get(currentPos)
								.put("Count", count);
						list.get(currentPos).put("TotalMoney",String.format("%.2f",Double.valueOf(money)));
						// Points are recomputed as PointRate times the edited money, so a rate of
						// 0.5 and money of 40 give 20.0. The row needs a PointRate, which
						// addByGoodsId and AddCountsPackage set explicitly.
						list.get(currentPos)
								.put("TotalPoint",
										Double.parseDouble(list.get(currentPos).get("PointRate").toString())* money);
						// The no-expiry label is stored as an empty durationTime, the same value
						// every new row starts with.
						list.get(currentPos).put("durationTime", timeTv.getText().toString().equals("永久有效") ? "" : timeTv.getText().toString());
						AddCountUtil.allList.clear();
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> map = list.get(i);
							AddCountUtil.allList.add(map);
						}
						adapter.notifyDataSetChanged();
						lv.setAdapter(adapter);
						TotalMoney();
						builder.cancel();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						builder.cancel();
					}
				});
				
				// Closes any progress dialog still open from the caller.
				DismissProDlg();

			}
		});

	}

	/**
	 * 获取消费参数，用于合计金额和积分的进位规则
	 */
	private void GetParams() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// param stays null until this call returns, and a failed call leaves it null.
				// TotalMoney reads param, so totals depend on this call having finished.
				try {
					String action = "MemberConsume/GetConsumeParaMeter";
					Object[] results = NetworkService.getRemoteClient().Call(
							action, new Object[] {});
					if (results.length > 0) {
						param = DataRecord.Parse(results[0].toString());
					}
				} catch (Exception e) {
					ThrowException(e);
				}
			}
		}).start();
	}

	private void GetMemberInfo() {
		// The reply arrives in AsyncGetMemberInfo, which closes the progress dialog opened here.
		if (memberGuid.length() > 0) {
			ShowProDlg("正在加载...");
			String action = "BusinessCenter/GetMemberInfo";
			try {
				NetworkService.getRemoteClient().CallAsync(action,
						new Object[] { memberGuid }, new RPCCallBack() {
							@Override
							public void CallBack(Object obj, Object[] results) {
								AsyncGetMemberInfo(obj, results);
							}
						}, null);
			} catch (Exception e) {
				ThrowException(e);
				e.printStackTrace();
			}
		}
	}

	private void AsyncGetMemberInfo(Object obj, Object[] results) {
		// An empty reply only closes the progress dialog. Otherwise the record is parsed, and its
		// card id and name are also copied into AddCountPrintUtil for the receipt. cardId is kept
		// for the later payment notice, and the dialog closes once the views are filled.
		if (results.length == 0 || results[0].toString().length() == 0)
			DismissProDlg();
		if (results.length > 0
				&& results[0].toString().length() > 0) {
			memberInfo = DataRecord.Parse(results[0].toString());
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					((TextView) findViewById(R.id.ManualPoint_CardID_txt))
							.setText((CharSequence) memberInfo.getRow(0).get(
									"CardId"));
					cardId = (String) memberInfo.getRow(0).get(
					"CardId");
					AddCountPrintUtil.memberCardNumber = ((String) memberInfo.getRow(0).get(
					"CardId")).trim();
					((TextView) findViewById(R.id.ManualPoint_Name_txt))
							.setText((CharSequence) memberInfo.getRow(0).get(
									"TrueName"));
					AddCountPrintUtil.memberName = (String) memberInfo.getRow(0).get(
					"TrueName");
					((TextView) findViewById(R.id.ManualPoint_GroupName_txt))
							.setText((CharSequence) memberInfo.getRow(0).get(
									"MemberGroupName"));
					((TextView) findViewById(R.id.ManualPoint_AvailablePoint_txt))
							.setText((CharSequence) memberInfo.getRow(0).get(
									"EnablePoint"));
					DismissProDlg();
				}
			});

		}
	}
	
	private void GetIsDeductPackage(){
		String action = "AddValue/GetIsDeductPackage";
		// The reply is handled by AsyncGetIsDeductPackage; a failure to start the call is reported
		// through ThrowException.
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[]{},
					new RPCCallBack() {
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
	
	private void AsyncGetIsDeductPackage(Object obj, Object[] res){
		// Expects at least one result. A non-empty first value goes through Boolean.valueOf, so
		// anything other than "true" (in any case) gives false.
		if(res[0].toString().length() > 0){
			isDeductPackage = Boolean.valueOf(res[0].toString());
		}
	}
	
	
	/**
	 * Builds one row per position: a label, a multi-select spinner listing the staff whose
	 * PositionId matches that position's Id, and a designation check box. The spinner and box get
	 * ids j+30000 and j+20000, so the OK handler can find them again by position index. Nothing is
	 * shown when either list is null.
	 */
	private void ShowDeductDialog(final Map<String, Object> row, final DataRecord postitionList, final DataRecord staffList) {
		SplashScreen.myLog("提成人对话框---> " + row.get("GoodsItemName").toString()+" === "+row.get("Barcode").toString());
		final View formatView = LayoutInflater.from(MainAct.this).inflate(
				R.layout.memberconsume_commission_dialog, null);

		if(postitionList == null || staffList == null) return;
		
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
			
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
                    builder.setTitle("提成人设置");
			        builder.setPositiveButton(R.string.string_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int which) {
                        			
                        			// Both buffers are rebuilt from scratch on each confirm. For
                        			// each position, the spinner's comma-separated selection is
                        			// matched by name against staffList. Every match appends the
                        			// staff Id and that position's check-box state, each followed
                        			// by a comma.
                        			employeeId = new StringBuffer();
                        			designationValues = new StringBuffer();
                        			
                        			for (int i = 0; i < postitionList.getRows().size(); i++) {
                        				
                        				// Views are looked up by the ids given when the rows were
                        				// built; a position without a spinner, as when no rows
                        				// were built, is skipped.
                        				employee_sp = (MultiSelectSpinner) formatView.findViewById(i+30000);
                        				designation_cb = (CheckBox) formatView.findViewById(i+20000);
                        				if (employee_sp == null) continue;
                        				
                        				SplashScreen.myLog(" employee_sp.select ---- >  " + employee_sp.getSelectedItemPosition());
                        				
                        				// -1 is the spinner's no-selection position, so positions
                        				// left empty add nothing.
                        				if(employee_sp.getSelectedItemPosition() !=-1){
                        				
                        					String deductStaffId =  employee_sp.getSelectedItem().toString();
                        					SplashScreen.myLog("------------------->>> employee_sp deductStaffId= "
                            						+ deductStaffId);
                        					// For example, the selection "S1, S2" with both names
                        					// found and the box checked appends "id1,id2," and
                        					// "true,true,". Names are trimmed before matching, and
                        					// an unknown name adds nothing.
                        					String[] deductS = deductStaffId.split(",");
                        					int deductL = deductS.length;
                        					SplashScreen.myLog("------------------->>> employee_sp deductL" + deductL);

                        					int staffListL = staffList.getRows().size();
                        					if(deductL > 0){
                            					for (int j = 0; j < deductL;j++) {
                            						for(int k = 0;k<staffListL;k++){
                            							if(deductS[j].trim().equals(staffList.getRow(k).get("Name"))){
                            								employeeId.append((String) staffList.getRow(k).get("Id")).append(",");
                            								SplashScreen.myLog(" -------->>>   employeeId "+String.valueOf(employeeId));
                            								
                            								if (designation_cb.isChecked()) {
                            									designationValues.append("true");
                            								} else {
                            									designationValues.append("false");
                            								}
                            								designationValues.append(",");
                            								break;
                            							}
                            						}
                            						
                            					}
                        					}
                        				}
                        			}
                        			
                        			// The trailing comma is cut before storing, giving
                        			// DeductStaffIds "id1,id2" and IsAssignItems "true,true". If
                        			// nothing matched, the row keeps its earlier values.
                        			if(employeeId.length()>0){
                        				String empId = employeeId.subSequence(0, employeeId.length() - 1).toString();
                        				row.put("DeductStaffIds", empId);
                        			}
                        			if(designationValues.length() > 0){
                        				String desValues = designationValues.subSequence(0, designationValues.length() - 1).toString();
                        				row.put("IsAssignItems", desValues);
                        			}
                        			
                        			TotalMoney();
									AddCountUtil.allList.clear();
									for (int j = 0; j < list.size(); j++) {
										Map<String, Object> map = list.get(j);
										AddCountUtil.allList.add(map);
									}
									adapter.notifyDataSetChanged();
									lv.setAdapter(adapter);
                                }
                            }).setNegativeButton(R.string.string_cancel, null);   
		                    
			        // 设置对话框的内容为一个View   
			        builder.setView(formatView);   
			        builder.show();
					TextView goodsName = (TextView) formatView.findViewById(R.id.department_goods_name);
					
					goodsName.setText(row.get("GoodsItemName").toString());
					
					memberconsume_commsion_ly = (LinearLayout) formatView.findViewById(R.id.memberconsume_commission_linearlayout);
					// Rows are built only when at least one staff member exists. The spinner's
					// weight of 50, against 0.005 for the label and the box, gives it nearly all
					// of the free width.
					if(staffList.getRows().size() > 0){
						for(int j = 0;j < postitionList.getRows().size();j++){
						
							department_tv = new TextView(MainAct.this);
							department_tv.setText(((String) postitionList.getRow(j).get("Name")).toString() + ":");
							department_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
							department_tv.setTextColor(Color.WHITE);
							department_tv.setPadding(5, 0, 0, 0);

							employee_sp=new MultiSelectSpinner(MainAct.this);
							List<String> myList=new ArrayList<String>();
							for(int i=0;i<staffList.getRows().size();i++)
							{
								// A staff member appears under a position only when their
								// PositionId equals that position's Id, so one name may appear
								// under several positions only if the server lists it more than
								// once.
								if(((String) postitionList.getRow(j).get("Id")).equals(staffList.getRow(i).get("PositionId"))){
									myList.add((String)staffList.getRows().get(i).get("Name"));
								}
							}
							employee_sp.setItems(myList);
							employee_sp.setId(j+30000);
							
							designation_cb = new CheckBox(MainAct.this);
							designation_cb.setText("指定");
							designation_cb.setId(j+20000);
							designation_cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
							
							LinearLayout linearLayout = new LinearLayout(MainAct.this);
							linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams textviewLP = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							textviewLP.weight = 0.005f;
							checkBoxLP.weight = 0.005f;
							layoutParams.weight = 50f;
							linearLayout.addView(department_tv, textviewLP);
							linearLayout.addView(employee_sp, layoutParams);
							linearLayout.addView(designation_cb, checkBoxLP);
							memberconsume_commsion_ly.addView(linearLayout , new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					}
			}
		});
	}

	/**
	 * CheckIsRepeat:查找时间段内是否存在提交相同的单据。
	 * 
	 * @param count
	 *            项目数量
	 */
	private boolean CheckIsRepeat(String count) {
		// Asks the server whether this member recently submitted an add-count with the same item
		// count. The call blocks, so callers use worker threads. An empty reply or any exception
		// yields false, so a failed check lets the submission go ahead.
		String action = "AddCount/CheckIsRepeat";
		boolean isRepeat = false;
		try {
			Object[] res = NetworkService.getRemoteClient()
					.Call(action, new Object[] { memberGuid, count });
			if (res.length > 0) {
				isRepeat = Boolean.valueOf(res[0].toString());
			}
		} catch (Exception e) {
			ThrowException(e);
		}

		return isRepeat;
	}

	/**
	 * 读卡
	 */
	private void ReadCard() {
		// The RequestCode extra 0 matches the member branch of onActivityResult, which takes the
		// new memberGuid and reloads the member.
		Intent intent = new Intent();
		intent.putExtra("RequestCode", 0);
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.AddCount.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("SourceActivity",
				"draderel.AndroidClient.AddCount.MainAct");
		intent.putExtra("IsDestroy", false);
		((NewBaseActivityGroup) getParent()).startSubActivity(
				ReadCardAct.class, intent, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is a card read, 1 a barcode scan, 2 a goods or package selection, and 3
		// a checkout result. Result codes other than RESULT_OK are ignored in every branch.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				GetMemberInfo();
				break;
			default:
				break;
			}
		} else if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_OK:
				// The scanner returns the code under the cardId extra. It is shown in the barcode
				// field and then looked up like a typed code.
				final String barcode = data.getStringExtra("cardId");
				EditText edtBar = (EditText) findViewById(R.id.AddCount_Barcode_edt);
				edtBar.setText(barcode);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AddCounts(barcode);
					}
				}).start();
				break;
			default:
				// 什么都没获取到
				break;
			}
		} else if (requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				// SelectGoods_Compeleted makes one blocking call per item or package, so it runs
				// off the UI thread, and the progress dialog is closed only after all of them.
				ShowProDlg("加载计次项目中...");
				final Bundle bResult = data.getExtras();
				new Thread(new Runnable() {
					@Override
					public void run() {
						SelectGoods_Compeleted(bResult);
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								DismissProDlg();
							}
						});
					}
				}).start();
				break;
			default:
				break;
			}
		} else if (requestCode == 3) {
			switch (resultCode) {
			case RESULT_OK:
				// The duplicate check runs again before the note is submitted. Cancelling or
				// dismissing the warning re-enables the confirm button and submits nothing.
				final CashierEventArgs e = (CashierEventArgs) data
						.getSerializableExtra("args");
				new Thread(new Runnable() {
				@Override
				public void run() {
				if (CheckIsRepeat(String.valueOf(list.size()))) {
					ShowMsgBox("警告：半小时内您已提交过一笔相同的增加计次单据。是否继续提交本单据? ", null,
							R.string.string_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									CheckOut_ConsumeCompleted(e);
								}

							}, R.string.string_cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									menuConfirm.setEnabled(true);
								}
							}, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {
									menuConfirm.setEnabled(true);
								}
							});
				} else {
					CheckOut_ConsumeCompleted(e);
				}
				}
				}).start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Submits the rows and the payment to AddCount/AddCountNoteForCoupon on a new thread. Needs a
	 * non-empty list, because the columns come from the first row.
	 */
	public void CheckOut_ConsumeCompleted( final CashierEventArgs e) {
		new Thread(){
			@Override
			public void run() {
				try {
					DataRecord dr = new DataRecord();
					// Column names and every row's values are read in the key order of the first
					// row's map, so values line up with columns. Each row must hold every key of
					// the first row.
					for (String columnName : list.get(0).keySet())
						dr.AddColumns(columnName);
					for (Map<String, Object> row : list) {
						List<String> rowList = new ArrayList<String>();
						for (String col : list.get(0).keySet()) {
							SplashScreen.myLog(" 增加计次数据---> " + col + " === "
									+ row.get(col).toString());
							rowList.add(row.get(col).toString());
						}
						dr.AddRow(rowList);
					}

					DataRecord paidNote = new DataRecord();
					// The payment note has 16 columns, filled in the same order from the checkout
					// arguments. TotalPoint receives the paid points, cardMeno and otherMeno are
					// blank, and DynamicId carries the third-party pay number.
					paidNote.AddColumns("OldTotalMoney", "totalPrice",
							"TotalPaid", "paidMoney", "paidValue", "paidPoint",
							"cardMoney", "TotalPoint", "meno", "otherMoney",
							"cardMeno", "otherMeno", "DynamicId",
							"thirdPaid", "thirdPayType", "paidCoupon");

					paidNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e
							.getTotalPaid(), e.getPaidMoney(), e.getPaidValue(),
							e.getPaidPoint(), e.getBankCardMoney(), e
									.getPaidPoint(), e.getMeno(), e
									.getPaidOther(), "", "", e.getThirdPayNumber(), e
									.getPaidThirdpay(),e.getThirdPayType(),e.getCouponPaid());
					
					SetProDlgCancelable(false);
					String emId = "";
					String desValues = "";
					// Staff ids and designation flags from the last commission dialog lose their
					// trailing comma here; both stay empty when no dialog was confirmed.
					if(employeeId!=null&&employeeId.length()>0){
						emId = employeeId.toString().substring(0, employeeId.length()-1);
					}
					if(designationValues!=null&&designationValues.length()>0){
						desValues = designationValues.toString().substring(0,designationValues.length()-1);
					}
					String action = "AddCount/AddCountNoteForCoupon";
					Object[] results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { memberGuid, dr.toString(),
									paidNote.toString(), e.getTotalPaid(),e.getUsedCoupon().toString()});
					SplashScreen.myLog("------------------- >>> e.getUsedCoupon() = "+e.getUsedCoupon().toString());
							
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(String.valueOf(i)+" --增加计次结果---> " + results[i]);
					}
					// The reply is read as: [0] success flag, [1] message, [2] bill number, [6]
					// order time. A false flag only shows the message. Success with a third-party
					// pay name goes to thirdPay; otherwise PayNoticeAct opens with the bill
					// details.
					if (results.length > 0) {
						if(!Boolean.parseBoolean(results[0].toString().toLowerCase())){
							ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, null);
						}else {
							if(!TextUtils.isEmpty(e.getThirdPayName())){
								thirdPay(e, results,emId,desValues,dr);
							}else{
							
								Intent intent = new Intent();
								intent.setClass(MainAct.this.getApplicationContext(), PayNoticeAct.class);
								intent.putExtra("orderNo", results[2].toString());
								intent.putExtra("memberGuid", memberGuid);
								intent.putExtra("MemberId", cardId);
								intent.putExtra("payType", " 普通支付");
								intent.putExtra("totalPay", String.valueOf(e.getTotalPaid()));
								intent.putExtra("AddCount", true);
								intent.putExtra("orderTime", results[6].toString());
								intent.putExtra("status",
										Boolean.valueOf(results[0].toString())); 
								intent.putExtra("message", results[1].toString());
								intent.putExtra("commonPay", true);
								intent.putExtra("billNumber", results[2].toString());
								intent.putExtra("fromBusinessCenter", getIntent().getBooleanExtra("fromBusinessCenter", false));
								MainAct.this.startActivity(intent);
							}
						}
						
						
					}
				} catch (Exception ex) {
					ThrowException(ex);
				}
			}
		}.start();
	}
	
	
	/**
	 * Turns the note reply into the next payment step, choosing a label from the third-party type
	 * code. Type "1" hands the reply to the current NewCheckOutAct instance and stops. Otherwise,
	 * on success, NewCodeAct opens with order number results[4], code URL results[5] and the staff
	 * data. PayNoticeAct also opens when a pay code is present.
	 */
	public void thirdPay(final CashierEventArgs e,final Object[] results,String emId,String desValues,DataRecord dr) {
		final boolean isSuc = Boolean.parseBoolean(results[0].toString());
		if(e.getThirdPayType().equals("0")){
            payTypeName = "支付宝支付";
        }else if(e.getThirdPayType().equals("1")){
            payTypeName = "银行卡支付";
            NewCheckOutAct.context.payByLakala(results);
            return;
        }else if(e.getThirdPayType().equals("2")){
            payTypeName = "微信支付";
        }else if(e.getThirdPayType().equals("3")){
            payTypeName = "百度钱包";
        }
		// On failure the message offers to apply for the payment method. OK opens NewApplyAct with
		// the payment label, posted through the MainGroupAct parent.
		if (!isSuc) {
			SplashScreen.myLog("dev --- >>  支付111 ");
			ShowMsgBox(results[1].toString()+"，无法完成支付\n点击【确认】申请开通！","提示", "确定",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
            	((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
    				@Override
    				public void OnUpdate() {
               		 Intent intent = new Intent();
                        intent.putExtra("thirdpayType", payTypeName);
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewApplyAct.class,intent,true);
    				}
               });
                }
            }, "取消", null);
			return;
		} else {
			if (!e.getPaycode().equals("")) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						Intent intent = new Intent();
						intent.setClass(MainAct.this.getApplicationContext(),
								PayNoticeAct.class);
						intent.putExtra("status", isSuc);
						intent.putExtra("msg", isSuc ? "" : results[1].toString());
						intent.putExtra("totalPay",(e.getPaidThirdpay()) + "");	
						intent.putExtra("orderNo", isSuc ? results[4].toString() : "");
						intent.putExtra("orderTime",  results[6].toString());
						MainAct.this.startActivity(intent);
					}
				});
			}

			final Intent intent = new Intent();
			intent.putExtra("thirdPay", e.getPaidThirdpay() + "");
			intent.putExtra("title", payTypeName);
			// Scan instructions exist only for type codes 0, 2 and 3, so any other code leaves
			// meno and descriptionMeno unset.
			if(e.getThirdPayType().equals("0")){
				intent.putExtra("meno", "请使用【支付宝钱包】-【扫一扫】扫描该二维码");
                intent.putExtra("descriptionMeno", "请扫描【支付宝钱包】-【付款码】的二维码");
			}else if(e.getThirdPayType().equals("2")){
				intent.putExtra("meno", "请使用【微信】-【扫一扫】扫描该二维码");
                intent.putExtra("descriptionMeno", "请扫描【微信】-【我-钱包-刷卡】的二维码");
			}else if(e.getThirdPayType().equals("3")){
				intent.putExtra("meno", "请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
                intent.putExtra("descriptionMeno", "请扫描【百度钱包-码上买】的二维码");
			}
			
			intent.putExtra("goodsItemDr", dr);
			intent.putExtra("orderNo", results[4].toString());
			intent.putExtra("cashierEventArgs", e);
			intent.putExtra("memberGuid", memberGuid);
			intent.putExtra("codeUrl", isSuc ? results[5].toString() : "");
			intent.putExtra("type", e.getThirdPayType());
			intent.putExtra("totalPay", e.getPaidThirdpay() + "");
			intent.putExtra("AddCount", true);
			intent.putExtra("memberGuid",memberGuid);
			intent.putExtra("MemberId",cardId);
			intent.putExtra("emId", emId);
			intent.putExtra("desValues", desValues);
			intent.putExtra("fromBusinessCenter", getIntent().getBooleanExtra("fromBusinessCenter", false));
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					((NewBaseActivityGroup)getParent()).startSubActivity(NewCodeAct.class, intent, true);
				}
			});
		}
	}
	
	/**
	 * Success means a true flag or a message containing the success text. The sound plays unless a
	 * wired headset is on. With local printing, the bill is fetched with type 4, which makes a
	 * blocking network call, for its memo and time. Failure only shows the message as a toast.
	 */
	public void addCountCommonMethod(boolean isSuc,String billNumber, String message) {
		if (message.contains("操作成功") || isSuc) {
			if (!mAudioManager.isWiredHeadsetOn()) {
				if (mediaPlayer == null)
					mediaPlayer = MediaPlayer.create(this, R.raw.addcount);
				mediaPlayer.start();
			}
			if (Global.getLocalPrint()) {
				try {
					Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber",new Object[]{4,billNumber});
					if(result.length>0){
						DataRecord dataRecord = DataRecord.Parse(result[0].toString());
						AddCountPrintUtil.meno = (String) dataRecord.getRow(0).get("Meno");
						// The server's OperateTime is used only when the returned bill number
						// matches. Its dashes become slashes to fit the yyyy/MM/dd HH:mm:ss form
						// that the current-time fallback uses.
						if(billNumber.equals(((String)dataRecord.getRow(0).get("BillNumber")).trim())){
							AddCountPrintUtil.addCountTime =  ((String)dataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
						}else{
							SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							AddCountPrintUtil.addCountTime = format.format(new Date());
						}
					}else{
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						AddCountPrintUtil.addCountTime = format.format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

            // Counts Parameters rows with KeyName CountAdd and Value 1; a positive count turns on
            // printing after each add-count.
            Cursor cursor = getDB().query("Select count(*) from Parameters where KeyName='CountAdd' and Value='1'");
            int count = cursor.getInt(0);
            cursor.close();
            if (count > 0) {
                // 跳转到打印页面
                SkipToPrint(billNumber);
            }
        } else {
            ShowToast(message);
        }
	}
	
	/**
	 * Uses the same 16 columns in the same order as the payment note in CheckOut_ConsumeCompleted,
	 * except that DynamicId carries the pay code. Errors while building are printed, and the
	 * possibly partial record is still returned.
	 */
	public static DataRecord getGoodNote_l(CashierEventArgs e){
		DataRecord goodNote = new DataRecord();
		try {
			goodNote.AddColumns("OldTotalMoney", "totalPrice",
					"TotalPaid", "paidMoney", "paidValue", "paidPoint",
					"cardMoney", "TotalPoint", "meno", "otherMoney",
					"cardMeno", "otherMeno", "DynamicId",
					"thirdPaid", "thirdPayType", "paidCoupon");
			SplashScreen.myLog("组装消费实体获取的条码是------>"+e.getPaycode()); 
			goodNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e
					.getTotalPaid(), e.getPaidMoney(), e.getPaidValue(),
					e.getPaidPoint(), e.getBankCardMoney(), e
							.getPaidPoint(), e.getMeno(), e
							.getPaidOther(), "", "", e.getPaycode(), e
							.getPaidThirdpay(),e.getThirdPayType(),e.getCouponPaid());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return goodNote;
	}
	
	/**
	 * Submits the note with the given item record and the note from getGoodNote_l. It then opens
	 * sweepNoticeAct with the status, order number results[4], time results[6] and the pay name.
	 * Errors are printed and passed to ThrowException.
	 */
	public void addCountCheckOutCallBack(final CashierEventArgs e,final String emId,final String desValues,final DataRecord goodsIitemDr) {
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "AddCount/AddCountNoteForCoupon";
					Object[] results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { memberGuid, goodsIitemDr.toString(),
									getGoodNote_l(e), e.getTotalPaid(),e.getUsedCoupon().toString() });

					if (results.length > 0) {
						boolean isSuc = Boolean.parseBoolean(results[0].toString()); 
						Intent intent = new Intent();
						intent.setClass(MainAct.this.getApplicationContext(),
								sweepNoticeAct.class);
						intent.putExtra("status", isSuc);
						intent.putExtra("msg", isSuc ? "" : results[1].toString());
						intent.putExtra("totalPay", e.getPaidThirdpay() + "");
						intent.putExtra("orderNo", results[4].toString());
						SplashScreen.myLog("返回的订单号是------>"+results[4].toString());
						intent.putExtra("orderTime", results[6].toString());
						intent.putExtra("payType", e.getThirdPayName());
						intent.putExtra("AddCount", true);
						intent.putExtra("issuccess", Boolean.valueOf(results[0].toString()));
						MainAct.this.startActivity(intent);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
		  
	}
	
	/**
	 * Here results[0] is a success flag or success text, and results[1] is the bill number. After
	 * the optional local bill lookup, OK on the success dialog opens the print view when
	 * CountAdd=1, or otherwise returns to the previous screen.
	 */
	public void endPayAction(Object[] results){
		if (results[0].toString().contains("成功")
				|| Boolean.parseBoolean(results[0].toString())) {
			if (!mAudioManager.isWiredHeadsetOn()) {
				if (mediaPlayer == null)
					mediaPlayer = MediaPlayer.create(this, R.raw.addcount);
				mediaPlayer.start();
			}
			// The bill number is trimmed before the lookup and before the comparison with the
			// returned bill.
			final String billNumber = results[1].toString().trim();
			if (Global.getLocalPrint()) {
				try {
					Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber",new Object[]{4,billNumber});
					if(result.length>0){
						DataRecord dataRecord = DataRecord.Parse(result[0].toString());
						AddCountPrintUtil.meno = (String) dataRecord.getRow(0).get("Meno");
						if(billNumber.equals(((String)dataRecord.getRow(0).get("BillNumber")).trim())){
							AddCountPrintUtil.addCountTime =  ((String)dataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
						}else{
							SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							AddCountPrintUtil.addCountTime = format.format(new Date());
						}
					}else{
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						AddCountPrintUtil.addCountTime = format.format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			ShowMsgBox("增加计次成功", "提示", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Cursor cursor = getDB().query(
							"Select count(*) from Parameters where KeyName='CountAdd' and Value='1'");
					int count = cursor.getInt(0);
					cursor.close();
					if (count > 0) {
						// 点击确定跳转到打印页面
						SkipToPrint(billNumber);
					} else {
						((NewBaseActivityGroup) getParent()).backToPreviousAct();
					}
				}
			});

		} else {
			ShowToast(results[0].toString());
		}   	
	}
	
	/**
	 * Opens NewPrintViewAct with the bill number as its only print parameter. When coming from the
	 * business center, auto print is off; otherwise it prints automatically and names ReadCardAct
	 * as the source. With local printing, the static AddCountPrintUtil header fields are filled
	 * first, including the phone number from the first chain-store row.
	 */
	private void SkipToPrint(String billNumber) {
		final Intent intent = new Intent();
		intent.putExtra("Title", "增加计次");
		intent.putExtra("Action", "AddCount/AddCountPrintAndroidPos");
		if(getIntent().getBooleanExtra("fromBusinessCenter", false)){
			intent.putExtra("AutoPrint", false);
		}else{
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
		}
		intent.putExtra("targetActivity", "draderel.AndroidClient.AddCount.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("Index", "3");
		intent.putExtra("RequestCode", 7);
		intent.putExtra("Params", new String[] { billNumber });
		intent.putExtra("PrintUtilClassName",
				"draderel.AndroidClient.AddCount.AddCountPrintUtil");
		if (Global.getLocalPrint()) {
			AddCountPrintUtil.billFooter = Global.getBillFooter();
			AddCountPrintUtil.businessName = Global.getBusinessName();
			AddCountPrintUtil.billNumber = billNumber;
			AddCountPrintUtil.storeName = Global.getStoreName();
			AddCountPrintUtil.telephone = (String) Global
					.getChainStoreInfo().getRow(0).get("Tel");
			AddCountPrintUtil.opertion = Global.getUserAccount();
		}
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						NewPrintViewAct.class, intent, true, true);
			}
		});

	}

	/**
	 * 从其他界面选择项目的完成后执行
	 * 
	 * @param bResult
	 */
	private void SelectGoods_Compeleted(Bundle bResult) {
		// Adds each returned package or goods item in turn, and a missing GoodsItemGuids list adds
		// nothing. Runs on a worker thread because every item costs a network call.
		if (bResult.getBoolean("IsPackage")) {
			ArrayList<String> packageIds = bResult
					.getStringArrayList("PackageIds");
			for (String packageId : packageIds) {
				AddCountsPackage(packageId);
			}
		} else {
			final ArrayList<String> goodsItemGuids = bResult
					.getStringArrayList("GoodsItemGuids");
			if (goodsItemGuids != null) {
				for (int i = 0; i < goodsItemGuids.size(); i++) {
					SplashScreen.myLog("addByGoodsId  == " + i +
							" get(i) = " + goodsItemGuids.get(i));
					addByGoodsId(goodsItemGuids.get(i));
				}
			}
		}
	}

	/**
	 * 在后台线程执行
	 * 
	 * @param barcodes
	 */
	private void AddCounts(String barcodes) {
		// Must run on a worker thread. A barcode already present as a single item (GoodsPackageId
		// "0") adds one unit instead of a new row. For example, Price 10, Point 2, Count 2 and
		// TotalMoney 20 become Count 3, TotalMoney 30.0, with TotalPoint up by 2. Package rows
		// with the same barcode are never merged.
		try {
			Map<String, Object> row;
			boolean isExist = false;
			for (Iterator<Map<String, Object>> iterator = list.iterator(); iterator
					.hasNext();) {
				row = iterator.next();
				if (row.get("Barcode").toString().equals(barcodes)
						&& row.get("GoodsPackageId").toString().equals("0")) {
					// 更新数量和金额
					row.put("TotalMoney",
							Double.parseDouble(row.get("TotalMoney").toString())
									+ Double.parseDouble(row.get("Price")
											.toString()));
					row.put("TotalPoint",
							Double.parseDouble(row.get("TotalPoint").toString())
									+ Double.parseDouble(row.get("Point")
											.toString()));
					row.put("Count", Integer.parseInt(row.get("Count")
							.toString()) + 1);
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				String action = "AddCount/GetGoodsItemPrice_New";
				Object[] results = NetworkService.getRemoteClient().Call(action,
						new Object[] { barcodes, memberGuid });
				// An empty reply means the code is unknown: a toast is shown, the progress dialog
				// is closed and nothing is added.
				if (results.length <= 0 || results[0].toString().trim().equals("")) {
					ShowToast("编码" + barcodes + "不存在");
					DismissProDlg();
					return;
				}
				
				DataRecord data = DataRecord.Parse(results[0].toString());

				// New rows copy every column of the first record, with nulls turned into empty
				// strings, and start with totals equal to one unit's price and points. This method
				// sets no isStaff or staff fields and runs no commission lookup.
				row = new Hashtable<String, Object>();
				for (String col : data.getColumns()) {
					row.put(col,data.getRow(0).get(col) == null ? "": (String) data.getRow(0).get(col));
				}
				row.put("TotalMoney", row.get("Price"));
				row.put("TotalPoint", row.get("Point"));
				row.put("GoodsPackageId", 0);
				row.put("GoodsItemGuid", row.get("Id"));
				row.put("durationTime", "");
				list.add(row);
			}
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					TotalMoney();
					
					AddCountUtil.allList.clear();
					
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						AddCountUtil.allList.add(map);
					}
					
					adapter.notifyDataSetChanged();
					lv.setAdapter(adapter);
					DismissProDlg();
				}
			});

		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	/**
	 * 根据GoodsItemGuid添加项目
	 * 
	 * @param goodsItemGuid 商品Id
	 */
	private void addByGoodsId(String goodsItemGuid) {
		// Same merge rule as AddCounts, but keyed by GoodsItemGuid. A new row gets default staff
		// fields and then goes through GetDeductList, which may open the commission dialog. An
		// empty reply adds nothing and shows no message.
		try {
			Map<String, Object> row;
			boolean isExist = false;
			for (Iterator<Map<String, Object>> iterator = list.iterator(); iterator
					.hasNext();) {
				row = iterator.next();
				if (row.get("GoodsPackageId").toString().equals("0")
						&& row.get("GoodsItemGuid").toString()
								.equals(goodsItemGuid)) {
					// 更新数量和金额
					row.put("TotalMoney",
							Double.parseDouble(row.get("TotalMoney").toString())
									+ Double.parseDouble(row.get("Price")
											.toString()));
					row.put("TotalPoint",
							Double.parseDouble(row.get("TotalPoint").toString())
									+ Double.parseDouble(row.get("Point")
											.toString()));
					row.put("Count", Integer.parseInt(row.get("Count")
							.toString()) + 1);
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				String action = "AddCount/GetGoodsItemPrice_New_Guid";
				Object[] results = NetworkService.getRemoteClient()
						.Call(action, new Object[] { goodsItemGuid, memberGuid });
				if (results.length > 0 && !results[0].toString().trim().equals("")) {
					DataRecord data = DataRecord.Parse(results[0].toString());
					SplashScreen.myLog(" --- 获取商品信息-----> " + data.toString());
					row = new Hashtable<String, Object>();
					for (String col : data.getColumns()) {
						row.put(col,
								data.getRow(0).get(col) == null ? ""
										: (String) data.getRow(0).get(col));
					}
					row.put("TotalMoney", row.get("Price"));
					row.put("TotalPoint", row.get("Point"));
					row.put("GoodsPackageId", 0);
					row.put("GoodsItemGuid", row.get("Id"));
					row.put("PointRate", row.get("PointRate"));
					row.put("durationTime", "");
					row.put("GoodsItemName", row.get("GoodsItemName").toString());
					row.put("Barcode", row.get("Barcode").toString());
					row.put("isStaff", "false");
					row.put("DeductStaffIds", "");
					row.put("IsAssignItems", "");
					list.add(row);
					GetDeductList(row);
				}
			}
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					TotalMoney();
					AddCountUtil.allList.clear();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						AddCountUtil.allList.add(map);
					}
					adapter.notifyDataSetChanged();
					lv.setAdapter(adapter);
				}
			});

		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches positions and staff for the row's barcode; the reply needs at least two parts, with
	 * positions first. Only when positions exist is the row marked isStaff "true", which enables
	 * the context-menu entry, and the commission dialog shown. The call blocks, so callers use
	 * worker threads.
	 */
	private void GetDeductList(Map<String, Object> row) {
		DataRecord postitionList = null, staffList = null;
		try {
			String action = "AddCount/GetPositionsAndStaffs";
			Object[] obj = NetworkService.getRemoteClient().Call(action, new Object[]{row.get("Barcode").toString()});
			SplashScreen.myLog(" ------------>>> DeductList =   " + obj.length);
			if(obj.length >= 2){
				postitionList = DataRecord.Parse(obj[0]
						.toString());
				staffList = DataRecord.Parse(obj[1]
								.toString());
			}
			
			if (staffList != null && postitionList != null && postitionList.getRows().size() > 0) {
				row.put("isStaff", "true");
				ShowDeductDialog(row, postitionList,staffList);
			}

		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		} 

	}
	
	/**
	 * 根据PackageId获取套餐项目
	 * 
	 * @param packageId 套餐Id
	 */
	private void AddCountsPackage(String packageId) {
		// Adds one row per package item, taking count, totals and GoodsPackageId as the server
		// gives them, so rows of one package share an id and DeleteItem removes them together.
		// Adding the same package twice adds its rows twice. Each row goes through GetDeductList,
		// so one package can open several commission dialogs.
		try {
			String action = "AddCount/GetGoodsPackageItem_New";
			Object[] results = NetworkService.getRemoteClient().Call(action,
					new Object[] { packageId, memberGuid });
			if (results.length <= 0 || results[0].toString().trim().equals("")) {
				ShowToast("套餐" + packageId + "不存在");
				return;
			}

			DataRecord packageItems = DataRecord.Parse(results[0].toString());

			Map<String, Object> row;
			for (Map<String, String> packageItem : packageItems.getRows()) {
				row = new Hashtable<String, Object>();
				row.put("Id", packageItem.get("GoodsItemId"));
				row.put("GoodsItemName", packageItem.get("GoodsItemName"));
				row.put("Barcode", packageItem.get("Barcode"));
				row.put("Price", packageItem.get("Price"));
				row.put("Point", packageItem.get("Point"));
				row.put("Count", packageItem.get("Number"));
				row.put("TotalMoney", packageItem.get("TotalMoney"));
				row.put("TotalPoint", packageItem.get("TotalPoint"));
				row.put("Meno",
						packageItem.get("Meno") == null ? "" : (String) packageItem
								.get("Meno"));
				row.put("GoodsPackageId", packageItem.get("GoodsPackageId"));
				row.put("PointRate", packageItem.get("PointRate"));
				SplashScreen.myLog("套餐折扣系数----> "  + row.get("PointRate"));
				row.put("durationTime", "");
				row.put("isStaff", "false");
				row.put("DeductStaffIds", "");
				row.put("IsAssignItems", "");
				
				list.add(row);
				GetDeductList(row);
			}

			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					TotalMoney();
					AddCountUtil.allList.clear();
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> map = list.get(i);
						AddCountUtil.allList.add(map);
					}
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});

		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Sums row money and points, then applies the rounding rules named in param, which GetParams
	 * must have loaded. Each row's TotalMoney is rewritten as a Double along the way. An empty
	 * list just shows 0.00.
	 */
	private void TotalMoney() {
		double totalMoney = 0.00d, totalPoint = 0.00d;
		if (list != null && list.size() >= 1)
			for (Map<String, Object> row : list) {
				SplashScreen.myLog("获取的金额为：--------> "+Double.parseDouble(row.get("TotalMoney").toString()));
				row.put("TotalMoney",Double.parseDouble(row.get("TotalMoney").toString()));
				totalPoint += Double.parseDouble(row.get("TotalPoint").toString());
				totalMoney += Double.parseDouble(row.get("TotalMoney").toString());
			}
		else {
			txtTotalMoney.setText("0.00");
			txtTotalPoint.setText("0.00");
			return;
		}
		
		// Money rules: round to the whole unit, to tenths or to hundredths, or cut down to the
		// whole unit or to tenths; any other value goes through UtilTool.chanageNumEndTwo. For
		// example, 12.37 gives 12 rounded to the unit, 12.4 rounded to tenths, and 12.3 cut to
		// tenths.
		System.out.println("ConsumeMoneyIndexChoice参数------>"+(String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString());
		// Point rules: keep two decimals, cut to a whole number, or round to a whole number. The
		// two-decimal rule and unknown rules both use UtilTool.chanageNumEndTwo. For example, 7.6
		// points become 7 when cut and 8 when rounded.
		System.out.println("ConsumePointIndexChoice参数------>"+(String) param.getRow(0).get("ConsumePointIndexChoice").toString());
		//设置金额的进位规则
		if (((String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString()).equals("四舍五入到元")) {
			totalMoney = Math.round(totalMoney);
		} else if (((String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString()).equals("四舍五入到角")) {
			totalMoney = Math.round(totalMoney * 10) / 10.0;
		} else if (((String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString()).equals("四舍五入到分")) {
			totalMoney = Math.round(totalMoney * 100) / 100.0;
		} else if (((String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString()).equals("抹零到元")) {
			totalMoney = Math.floor(totalMoney);
		} else if (((String) param.getRow(0).get("ConsumeMoneyIndexChoice").toString()).equals("抹零到角")) {
			totalMoney = Math.floor(totalMoney * 10) / 10.0;
		} else {
			String s = UtilTool.chanageNumEndTwo(totalMoney);
			totalMoney = Double.parseDouble(s);
		}
		
		//设置积分的进位规则
		if (((String) param.getRow(0).get("ConsumePointIndexChoice").toString()).equals("保留两位小数")) {
			String s = UtilTool.chanageNumEndTwo(totalPoint);
			totalPoint = Double.parseDouble(s);
		} else if (((String) param.getRow(0).get("ConsumePointIndexChoice").toString()).equals("抹零取整")) {
			totalPoint = Math.floor(totalPoint);
		} else if (((String) param.getRow(0).get("ConsumePointIndexChoice").toString()).equals("四舍五入取整")) {
			totalPoint = Math.round(totalPoint);
		}  else {
			String s = UtilTool.chanageNumEndTwo(totalPoint);
			totalPoint = Double.parseDouble(s);
		}
		
		// The rounded values are copied into finals for the posted view update, and both are shown
		// with two decimals.
		final double totalM = totalMoney;
		final double totalP = totalPoint;
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				txtTotalMoney.setText(String.format("%.2f", totalM));
				txtTotalPoint.setText(String.format("%.2f", totalP));
			}
		});
	}
	
	
}
