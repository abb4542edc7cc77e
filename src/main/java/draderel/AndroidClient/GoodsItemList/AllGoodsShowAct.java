/*
 * Shows either the consumption types or the goods packages, chosen by the Intent's int extra "id"
 * (1, the default, for types; 2 for packages), and lets the user create, edit and delete them
 * through remote calls. onCreate opens a progress dialog, initView picks the adapter and hides the
 * other list, setOnClick wires the controls, and getDataById loads rows on a worker thread. Loaded
 * rows replace the activity's list and the static ConsumeTypeUtil or ConsumePackageUtil list on
 * the UI thread. Uihandler then refreshes the adapter, closes the progress dialog and toggles the
 * no-data text. Every successful change reloads the list, and all except creating a type also run
 * GoodsItemAct.context.StartUpdate on a new thread.
 */
package draderel.AndroidClient.GoodsItemList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.Components.Adapter.GoodsItemAdapter;
import draderel.AndroidClient.Components.Adapter.GoodsPackageItemAdpater;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.ConsumePackageSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.ConsumePackageSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.ConsumePackageUtil;
import draderel.AndroidClient.Swipemenu.ConsumeTypeSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.ConsumeTypeSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.ConsumeTypeUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.UtilTool;

/**
 * The helpers called here without a receiver (ShowProDlg, DismissProDlg, ShowMsgBox, ShowToast,
 * UpdateView, ThrowException, setButtonContent) are inherited through BaseActivityChild.
 */
public class AllGoodsShowAct extends BaseActivityChild {

	/**
	 * Screen mode: 1 lists consumption types and 2 lists packages. initView overwrites it from the
	 * Intent, and getDataById, Uihandler and the click handlers branch on it; only these two
	 * values have branches.
	 */
	private int id = 1;// 默认显示消费类别
	private String title;
	/**
	 * One adapter serves whichever list is visible: a ConsumeTypeSwipeMenuAdapter in mode 1, a
	 * ConsumePackageSwipeMenuAdapter in mode 2. initView attaches it to both list views.
	 */
	private BaseAdapter goodsAdapter;
	private ConsumeTypeSwipeMenuListView goodsListView;
	private ConsumePackageSwipeMenuListView packageListView;// 套餐列表
	/**
	 * Rows of mode 1, replaced as a whole by getAllGoosType; the click handlers index into it by
	 * list position.
	 */
	private ArrayList<Map<String, String>> goodsTypeList;// 消费类别
	/**
	 * Rows of mode 2, replaced as a whole by getPackages and indexed by the package click
	 * handlers.
	 */
	private ArrayList<Map<String, String>> goodsPackageList;// 套餐列表
	private TextView name, noDataTv, menoTv;
	private MenuItem addBtn, updataBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uihandler closes this dialog once the first load has posted its message.
		ShowProDlg("正在加载..");
		setContentView(R.layout.allgoodsshowact);
		initView();
		setOnClick();
		getDataById();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the title from the Intent's "title" extra and the back-button
		// text are set again each time the screen returns to the front.
		this.setTitle(title);
		setButtonContent("返回");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The util lists are static, so they are emptied here so the next instance of this screen
		// does not start with this one's rows.
		ConsumeTypeUtil.allList.clear();
		ConsumePackageUtil.allList.clear();
	}

	/**
	 * Reloads the rows for the current mode. onCreate, the refresh button and the success dialogs
	 * use it. It only starts a worker thread and returns at once.
	 */
	public void getDataById() {
		switch (id) {
		case 1:
			getAllGoosType();
			break;
		case 2:
			getPackages();
			break;
		}
	}

	/**
	 * Loads all consumption types through GoodsItemList/GetAllGoodsItemType on a new thread,
	 * passes the rows to the UI thread, then signals Uihandler with what set to the mode.
	 */
	public void getAllGoosType() {
		new Thread() {
			public void run() {
				// The rows are read into a list of their own. Both the local list and the shared
				// ConsumeTypeUtil list, which the shown list reads, are replaced on the UI thread,
				// so a refresh replaces rows rather than appending to them.
				final ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				try {
					String action = "GoodsItemList/GetAllGoodsItemType";

					Object[] results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { 1, Integer.MAX_VALUE });

					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog("获取消费类别---> " + results[i]);
					}

					// 当返回值不为空或长度不为0

					if (results != null
							&& Integer.parseInt(results[0].toString()) > 0) {
						// results[0] holds a row count as text and must parse as an int, or a
						// NumberFormatException goes to the catch. Only a positive count makes
						// results[1] be parsed as a DataRecord.
						DataRecord data = null;
						data = DataRecord.Parse(results[1].toString());
						for (int i = 0; i < data.getRows().size(); i++) {
							Set<String> keys = data.getRow(i).keySet();
							for (String key : keys) {

								SplashScreen.myLog(i + " 消费类别---> " + key + " " + "== "
										+ data.getRow(i).get(key));

							}
							// Rows whose Name is exactly "计时类别" are left out. Every other row is
							// kept, including one with no Name.
							if (!"计时类别".equals(data.getRow(i).get("Name"))) {
								Map<String, String> row = data.getRow(i);
								rows.add(row);
							}
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							goodsTypeList.clear();
							ConsumeTypeUtil.allList.clear();
							goodsTypeList.addAll(rows);
							// With zero rows the lists end empty, and Global.setGoodsTypeList and
							// ConsumeTypeUtil.addList are not called. Only a non-empty result is
							// passed to them.
							if (rows.size() > 0) {
								Global.setGoodsTypeList(goodsTypeList);
								ConsumeTypeUtil.addList(goodsTypeList);
							}
						}
					});

					// what is the mode at this moment, which picks the list view Uihandler
					// refreshes. If anything above throws, this message is not sent and the
					// exception goes to ThrowException.
					Uihandler.sendEmptyMessage(id);
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}

	/**
	 * Same flow as getAllGoosType, for packages through GoodsItemList/GetAllPackages, with no row
	 * filtering and no per-field logging.
	 */
	public void getPackages() {
		new Thread() {
			public void run() {
				// The rows are read into a list of their own; the package list and the shared
				// ConsumePackageUtil list are replaced on the UI thread, so a refresh replaces rows.
				final ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				try {
					String action = "GoodsItemList/GetAllPackages";
					Object[] results = NetworkService.getRemoteClient().Call(
							action,
							new Object[] { 0, Integer.MAX_VALUE });

					// The reply has the same layout: a positive count in results[0] makes
					// results[1] be parsed as a DataRecord.
					if (results != null
							&& Integer.parseInt(results[0].toString()) > 0) {
						DataRecord data = null;
						data = DataRecord.Parse(results[1].toString());

						for (int i = 0; i < data.getRows().size(); i++) {
							Map<String, String> row = data.getRow(i);
							rows.add(row);
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							goodsPackageList.clear();
							ConsumePackageUtil.allList.clear();
							goodsPackageList.addAll(rows);
							if (rows.size() > 0) {
								Global.setGoodsPackageList(goodsPackageList);
								ConsumePackageUtil.addList(goodsPackageList);
							}
						}
					});
					Uihandler.sendEmptyMessage(id);
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				}
			}
		}.start();
	}

	/**
	 * Created as an activity field on the main thread, so this Handler runs on the main looper. It
	 * can touch views even though the loaders send to it from worker threads.
	 */
	private Handler Uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what selects the list view that gets the adapter again; setting the adapter
			// makes that view rebuild its rows.
			switch (msg.what) {
			case 1:
				goodsAdapter.notifyDataSetChanged();
				goodsListView.setAdapter(goodsAdapter);
				break;
			case 2:
				goodsAdapter.notifyDataSetChanged();
				packageListView.setAdapter(goodsAdapter);
				break;
			}
			// Closes the dialog opened by onCreate or the refresh button. The no-data text then
			// follows the current mode's list; for example, an empty goodsPackageList in mode 2
			// shows it.
			DismissProDlg();
			switch (id) {
			case 1:
				if (goodsTypeList.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noDataTv.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (goodsPackageList.size() == 0) {
					noDataTv.setVisibility(View.VISIBLE);
				} else {
					noDataTv.setVisibility(View.GONE);
				}
				break;
			}

		}

	};

	public void initView() {

		Intent intent = getIntent();
		// The mode defaults to 1 when the Intent has no int extra "id". title is null when there
		// is no "title" extra.
		id = intent.getIntExtra("id", 1);
		title = intent.getStringExtra("title");
		name = (TextView) findViewById(R.id.goods_item_name_tv);
		noDataTv = (TextView) findViewById(R.id.all_goods_nodata_tv);
		menoTv = (TextView) findViewById(R.id.goods_item_name_meno);
		goodsListView = (ConsumeTypeSwipeMenuListView) findViewById(R.id.allgoodsItem_lv);
		packageListView = (ConsumePackageSwipeMenuListView) findViewById(R.id.allgoodsPackage_lv);
		addBtn = (MenuItem) findViewById(R.id.allgoodsItem_add_btn);
		updataBtn = (MenuItem) findViewById(R.id.allgoodsItem_update_btn);
		goodsTypeList = new ArrayList<Map<String, String>>();
		goodsPackageList = new ArrayList<Map<String, String>>();
		// Each mode builds its own adapter, hides the other list and sets the two column headings.
		if (id == 1) {
			goodsAdapter = new ConsumeTypeSwipeMenuAdapter(this);
			packageListView.setVisibility(View.GONE);
			name.setText("类别名称");
			menoTv.setText("类别描述");
		} else if (id == 2) {
			goodsAdapter = new ConsumePackageSwipeMenuAdapter(this);
			goodsListView.setVisibility(View.GONE);
			name.setText("套餐名称");
			menoTv.setText("套餐价格");
		}
		// Both list views get the same adapter and an identical swipe menu, so the mode only
		// changes which one is visible.
		goodsListView.setAdapter(goodsAdapter);
		goodsListView.setClickable(true);
		// Each row's swipe menu holds one delete item, 90 dp wide on a red background with the
		// delete icon. Pressing it reaches the swipe-menu item listener set in setOnClick.
		goodsListView.setMenuCreator(new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		packageListView.setAdapter(goodsAdapter);
		packageListView.setClickable(true);
		packageListView.setMenuCreator(new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
	}

	/**
	 * Multiplies dp by the display density, and the int cast drops the fraction. For example, 90
	 * dp at density 1.5 gives 135 px, and 45 dp at 1.33 gives 59 px.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Wires every control of the screen. Each delete path treats "true" in results[0] as success
	 * and shows results[1]. When that message is confirmed, the list reloads and StartUpdate runs
	 * on a new thread. Any other result shows a fixed message that the entry still has child
	 * items.
	 */
	public void setOnClick() {
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The add button opens the create form (second argument 1) for the current mode.
				if (id == 1) {
					editGoodsTypeWithDialog(null, 1);
				} else if (id == 2) {
					editGoodsPackageWithDialog(null, 1);
				}
			}
		});
		// 更新菜单
		updataBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the progress dialog that Uihandler closes once the reload posts its
				// message.
				ShowProDlg("正在同步...");
				getDataById();
			}
		});

		// 左滑按钮监听
		goodsListView
				.setOnConsumeTypeSwipeMenuItemClickListener(new ConsumeTypeSwipeMenuListView.OnConsumeTypeSwipeMenuItemClickListener() {
					@Override
					public void onConsumeTypeSwipeMenuItemClick(int position,
							SwipeMenu menu, int index) {
						try {

							// The row comes from the list view's static touchPosition, not from
							// the position argument. The swipe list must record the touched row
							// before this callback runs.
							String guid = goodsTypeList.get(
									ConsumeTypeSwipeMenuListView.touchPosition)
									.get("Guid");
							String action = "GoodsItemList/DeleteGoodTypeByIds";
							Object[] results = NetworkService
									.getRemoteClient().Call(action,
											new Object[] { guid });

							if (results[0].toString().equals("true")) {

								ShowMsgBox(results[1].toString(), "提示",
										"确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The reload waits until the user confirms the
												// message box. StartUpdate then runs on a new
												// thread, not on the thread that handles the dialog
												// click.
												getDataById();
												new Thread() {
													@Override
													public void run() {
														GoodsItemAct.context
																.StartUpdate();
													}
												}.start();

											}
										});

							} else {
								ShowMsgBox("子栏目不为空，无法删除", "提示", "确定", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		packageListView
				.setOnConsumePackageSwipeMenuItemClickListener(new ConsumePackageSwipeMenuListView.OnConsumePackageSwipeMenuItemClickListener() {
					@Override
					public void onConsumePackageSwipeMenuItemClick(
							int position, SwipeMenu menu, int index) {
						try {

							// Packages are deleted by their GoodsPackageId, read from the row at
							// the static touchPosition.
							String guid = goodsPackageList.get(
									ConsumePackageSwipeMenuListView.touchPosition)
									.get("GoodsPackageId");
							String action = "GoodsItemList/DeleteGoodsPackage";
							Object[] results = NetworkService
									.getRemoteClient().Call(action,
											new Object[] { guid });

							if (results[0].toString().equals("true")) {
								ShowMsgBox(results[1].toString(), "提示",
										"确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getDataById();
												new Thread() {
													@Override
													public void run() {
														GoodsItemAct.context
																.StartUpdate();
													}
												}.start();

											}
										});
							} else {
								ShowMsgBox("子栏目不为空，无法删除", "提示", "确定", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// 点击查看项目详情信息
		goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping a type row opens the same form in edit mode (2), filled from that row.
				Map<String, String> row = goodsTypeList.get(arg2);
				editGoodsTypeWithDialog(row, 2);
			}
		});
		packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map<String, String> row = goodsPackageList.get(arg2);
				editGoodsPackageWithDialog(row, 2);
			}
		});
		// 长按删除
		goodsListView.setLongClickable(true);
		// A long press asks for confirmation before deleting. Only goodsListView gets this
		// listener, while the dialog text and the delete call still branch on the mode.
		goodsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int arg2, long arg3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								AllGoodsShowAct.this);

						// The confirmation names the row: its Name in mode 1, otherwise its
						// PackageName.
						String typeName = id == 1 ? goodsTypeList.get(arg2)
								.get("Name") : goodsPackageList.get(arg2).get(
								"PackageName");
						builder.setMessage("是否删除[" + typeName + "]？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										String guid = "";
										String action = "";
										try {
											// The key and remote action follow the mode: Guid with
											// DeleteGoodTypeByIds for types, GoodsPackageId with
											// DeleteGoodsPackage for packages. With any other mode
											// both stay empty strings.
											if (id == 1) {
												guid = goodsTypeList
														.get(arg2).get(
																"Guid");
												action = "GoodsItemList/DeleteGoodTypeByIds";
											} else if (id == 2) {
												guid = goodsPackageList
														.get(arg2).get(
																"GoodsPackageId");
												action = "GoodsItemList/DeleteGoodsPackage";
											}
											Object[] results = NetworkService
													.getRemoteClient().Call(
															action,
															new Object[] { guid });
											for (int i = 0; i < results.length; i++) {
												SplashScreen.myLog("删除：---> "
														+ results[i]);
											}
											if (results[0].toString().equals(
													"true")) {

												ShowMsgBox(
														results[1].toString(),
														"提示",
														"确定",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

																getDataById();
																new Thread() {
																	@Override
																	public void run() {
																		GoodsItemAct.context
																				.StartUpdate();
																	}
																}.start();

															}
														});

											} else {
												ShowMsgBox("子栏目不为空，无法删除",
														"提示", "确定", null);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								});

						builder.show();
						// Returning false tells the list view the long press was not consumed.
						return false;
					}
				});

	}

	// 新建或编辑消费类别
	public void editGoodsTypeWithDialog(Map<String, String> row, final int id) {
		// Builds and shows the create (id 1) or edit (id 2) form for a consumption type. Inside
		// this method the parameter id hides the mode field; getDataById, called from its
		// callbacks, still reads the field.
		View view = View.inflate(this,
				R.layout.allgoodsshow_goodstype_edit_dialog, null);

		final EditText nameEd = (EditText) view
				.findViewById(R.id.add_goodtype_name_ed);
		final EditText menoEd = (EditText) view
				.findViewById(R.id.add_goodtype_meno_ed);
		Button okBtn = (Button) view
				.findViewById(R.id.allgood_show_type_menuConfirm_ok);
		Button cancelBtn = (Button) view
				.findViewById(R.id.allgood_show_type_menuConfirm_cancel);
		// A plain Dialog with the dialog_background style holds the inflated form; its title says
		// whether a type is being created or edited.
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle(id == 1 ? "新建消费类别" : "编辑消费类别");
		builder.setContentView(view);
		if (id == 2 && row != null) {
			String name = row.get("Name");
			String meno = row.get("Meno");
			// In edit mode the row's Guid is kept in goodsTypeGuid, which the OK handler sends
			// back with the edit.
			this.goodsTypeGuid = row.get("Guid");
			// An empty string is not copied into its field, so that field keeps its inflated text.
			if (!"".equals(name)) {
				nameEd.setText(name);
			}
			if (!"".equals(meno)) {
				menoEd.setText(meno);
			}
		}

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nameStr = nameEd.getText().toString();
				String menoStr = menoEd.getText().toString();
				// An empty name shows a warning and sends nothing; the memo may be empty.
				if ("".equals(nameStr)) {
					ShowMsgBox("类别名不能为空!", "提示", "确定", null);
				} else {
					try {
						// Create sends the name, memo and business account; edit sends the name,
						// memo and goodsTypeGuid. Both treat "true" in results[0] as success and
						// show results[1] whatever the outcome.
						if (id == 1) {
							String action = "GoodsItemList/AddGoodsItemTypes";
							Object[] results = NetworkService
									.getRemoteClient()
									.Call(action,
											new Object[] {
													nameStr,
													menoStr,
													Mglobal.getBusinessAccount() });
							if (results[0].toString().equals("true")) {

								// After a create only the list reloads.
								// GoodsItemAct.context.StartUpdate runs only after an edit.
								ShowMsgBox(results[1].toString(), "提示", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getDataById();
											}
										});

							} else {
								ShowMsgBox(results[1].toString(), "提示", "确定",
										null);
							}
						} else if (id == 2) {
							String action = "GoodsItemList/EditGoodsItemType";
							Object[] results = NetworkService
									.getRemoteClient().Call(
											action,
											new Object[] { nameStr, menoStr,
													goodsTypeGuid });
							if (results[0].toString().equals("true")) {

								ShowMsgBox(results[1].toString(), "提示", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getDataById();
												new Thread() {
													@Override
													public void run() {
														GoodsItemAct.context
																.StartUpdate();
													}
												}.start();

											}
										});

							} else {
								ShowMsgBox(results[1].toString(), "提示", "确定",
										null);
							}
						}

						// The form closes after either call, whatever it returned. If a call
						// throws, dismiss is skipped and the form stays open.
						builder.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});

		builder.show();
		// The size is set after show(). Width is Global.getWidth() minus 30; height is the
		// window's current height attribute minus 50.
		builder.getWindow().setLayout(Global.getWidth() - 30,
				builder.getWindow().getAttributes().height - 50);
	}

	/**
	 * Guid of the type being edited. Edit mode sets it when the form opens, and the OK handler
	 * reads it.
	 */
	private String goodsTypeGuid;// 消费类别Id

	/**
	 * 新建和编辑套餐
	 * 
	 * @param row
	 *            套餐数据
	 * @param type
	 *            1 新建 2 编辑
	 * 
	 */
	public void editGoodsPackageWithDialog(final Map<String, String> row, final int type) {
		// Builds the package form. The goods chooser, edit-mode loading and item taps all change
		// the rows of goodsPackageItemAdpater, and the price field shows their sum of Price ×
		// Number. The OK button sends the package and its items to the service.
		View view = View.inflate(this,
				R.layout.allgoodsshow_goods_package_edit_dialog, null);
		final EditText packageNameEd = (EditText) view
				.findViewById(R.id.add_good_package_name_ed);
		final EditText packagePriceEd = (EditText) view
				.findViewById(R.id.add_goods_item_package_price_ed);
		final CheckBox isDisCountCh = (CheckBox) view
				.findViewById(R.id.add_good_package_isDiscount_ch);
		final CheckBox isPointsCh = (CheckBox) view
				.findViewById(R.id.add_good_package_isPoints_ch);
		final EditText menoEd = (EditText) view
				.findViewById(R.id.add_good_package_meno_ed);
		TextView tv = (TextView) view.findViewById(R.id.goods_show_title);
		tv.setText(type == 1 ? "新建套餐" : "编辑套餐");
		final ListView packageInfoLv = (ListView) view
				.findViewById(R.id.add_good_package_info_ls);
		// Rows given to goodsPackageItemAdpater; the code reads the current rows back through its
		// getList().
		final List<Map<String, String>> packageIistItems = new ArrayList<Map<String, String>>();
		// Holds only the new rows from one chooser pass. It is cleared at the start of each pass
		// and then given to addList.
		final List<Map<String, String>> packageIistAddItems = new ArrayList<Map<String, String>>();
		
		final Button chooseGoodsBtn = (Button) view.findViewById(R.id.all_goods_package_btn);
		final GoodsPackageItemAdpater goodsPackageItemAdpater = new GoodsPackageItemAdpater(
				this, packageIistItems);
		packageInfoLv.setAdapter(goodsPackageItemAdpater);
		chooseGoodsBtn.setOnClickListener(new View.OnClickListener() {
			// Filled from Global.getGoodsItemList() on each click; each map carries the IsChecked
			// flag read when Add is pressed.
			List<Map<String, Object>> goodsItemListChooese = new ArrayList<Map<String, Object>>();//获取选择的商品
			@Override
			public void onClick(View v) {
				// 防止多次点击
				chooseGoodsBtn.setClickable(false);
				View view = LinearLayout.inflate(AllGoodsShowAct.this,
						R.layout.goods_item_list_dialog_item, null);
				final ListView lv = (ListView) view
						.findViewById(R.id.goods_item_dialog_item_ls);

				// The Add handler sets IsChecked to false in Global.getGoodsItemList() at each
				// index it walks. Cancelling leaves the flags as they are.
				goodsItemListChooese = Global.getGoodsItemList();
				lv.setAdapter(new GoodsItemAdapter(AllGoodsShowAct.this,
						goodsItemListChooese, 0));
				Dialog dialog = new AlertDialog.Builder(AllGoodsShowAct.this)
						.setIcon(android.R.drawable.btn_star).setTitle("操作选项")
						.setView(view)
						.setPositiveButton("添加", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								//清空容器数据
								packageIistAddItems.clear();
								for (int i = 0;i<goodsItemListChooese.size();i++) {
									Map<String,Object> item = goodsItemListChooese.get(i);
									//前台全部选择数据
									SplashScreen.myLog(item.get("GoodsName")+" ---- 遍历 ------goodsItemListChooese-------> "+ item.get("IsChecked"));
									// IsChecked must be present in every item. It is read as text,
									// so "true" in any letter case counts as checked.
									if(Boolean.parseBoolean(item.get("IsChecked").toString())){
										//选择的商品项 遍历显示
										boolean isOld = false;
										// Items are matched by Barcode. On a match the existing
										// row's Number goes up by one and Price stays the unit
										// price, which the totals multiply by Number.
										for(int j=0;j<goodsPackageItemAdpater.getList().size();j++){
											SplashScreen.myLog(j+"  ----对比-----------------> "+goodsPackageItemAdpater.getList().get(j).get("Barcode")+" --- "+item.get("Barcode").toString());
											//重复商品判断 true老商品，false新商品 
											if(goodsPackageItemAdpater.getList().get(j).get("Barcode").toString().equals(item.get("Barcode").toString())){
												// Only rows already in the adapter's list are
												// searched, so two checked items with the same
												// Barcode in one pass become two new rows. On a
												// match, a Number of "2" becomes "3".
												int num = Integer.parseInt(goodsPackageItemAdpater.getList().get(j).get("Number").toString());
												float Price =Float.parseFloat(goodsPackageItemAdpater.getList().get(j).get("Price").toString());
												goodsPackageItemAdpater.getList().get(j).put("Number", (++num)+ "");
												SplashScreen.myLog("重复商品添加---------> "+num+" --- "+(num *Price));
												isOld = true;
												break;
											}
										}
										// A new row copies the goods item's fields under the
										// package-item keys and starts at Number 1. Each source
										// field must be non-null, since toString is called on it.
										if(!isOld){
											//新商品添加
											Map<String, String> row = new HashMap<String, String>();
											row.put("Barcode",item.get("Barcode").toString());
											// GoodsPackageId is filled from the item's
											// GoodsItemTypeGuid; on save this key is sent as the
											// GoodsPackageGuid column.
											row.put("GoodsPackageId",item.get("GoodsItemTypeGuid").toString());
											row.put("EnablePackagePoint",item.get("AllowBargainPoint").toString());
											row.put("EnablePackageDiscount",item.get("AllowBargainDiscount").toString());
											row.put("Meno",item.get("Meno").toString());
											row.put("Number","1");
											row.put("Price",item.get("Price").toString());
											row.put("GoodsItemName",item.get("GoodsName").toString());
											row.put("GoodsItemId",item.get("GoodsItemGuid").toString());
											Set<String> keys = row.keySet();
											for (String key : keys) {
												SplashScreen.myLog(key+" --- "+row.get(key).toString());
											}
											//添加到数据容器
											packageIistAddItems.add(row);
										}
									}
									//数据选择完毕后取消选中
									Global.getGoodsItemList().get(i).put("IsChecked",false);
								}
								//刷新listview 核算价格
								SplashScreen.myLog(" =====================>>   111 ");
								// After the chooser's Add, UpdateView appends the new rows,
								// recalculates the list height and puts the new sum in the price
								// field.
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										goodsPackageItemAdpater.addList(packageIistAddItems);
										UtilTool.setListViewHeightBasedOnChildren(packageInfoLv);
										goodsPackageItemAdpater.notifyDataSetChanged();
										SplashScreen.myLog(" =====================>>  refresh listview  + "+goodsPackageItemAdpater.getList().size());
										//核算总价格
										float tatalPriceShow = 0;
										for(int i=0;i<goodsPackageItemAdpater.getList().size();i++){
											String itemPrice = goodsPackageItemAdpater.getList().get(i).get("Price").toString();
											String itemCount = goodsPackageItemAdpater.getList().get(i).get("Number").toString();
											// Each row adds Number × Price. For example, rows
											// (Price 12.5, Number 2) and (Price 3, Number 1) give
											// 25 + 3 = 28, shown as "28.00".
											tatalPriceShow +=  Float.parseFloat(String.valueOf(Double.parseDouble(itemCount)*Double.parseDouble(itemPrice)));
										}
										packagePriceEd.setText(String.format("%.2f",tatalPriceShow));
									}
								});
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
					
							}
						}).create();
				dialog.show();
				// show() returns at once, so the button is clickable again as soon as the chooser
				// is open.
				chooseGoodsBtn.setClickable(true);
			} 
		});
		

		// 查看套餐详情
		if (type == 2 && row != null) {
			// Edit mode fills the form from the row, then loads the package's items on a worker
			// thread. GoodsPackageId and Price must be present, and Price must parse as a number;
			// "15", for example, shows as "15.00".
			final String packageGuid = row.get("GoodsPackageId").toString();
			String packageNameStr = row.get("PackageName");
			String packagePrice = row.get("Price");

			// These three values are read under lowercase keys. A missing key gives null, which
			// leaves a checkbox unchecked and the memo field blank.
			String isDisCount = row.get("enablePackageDiscount");
			String isPoints = row.get("enablePackagePoint");
			String meno = row.get("meno");

			packageNameEd.setText(packageNameStr);
			packagePriceEd.setText(String.format("%.2f", Double.parseDouble(packagePrice)));
			// A box is checked only for the exact text "True"; "true" or "1" leaves it unchecked.
			isDisCountCh.setChecked("True".equals(isDisCount));
			isPointsCh.setChecked("True".equals(isPoints));
			menoEd.setText(meno);

			new Thread() {
				public void run() {
					try {
						String action = "GoodsItemList/GetOnePackageByGuid";
						Object[] results = NetworkService.getRemoteClient().Call(action,
								new Object[] { packageGuid });

						for (int i = 0; i < results.length; i++) {
							SplashScreen.myLog("获取套餐详情：---> " + results[i]);
						}
						final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						if (results != null && results.length > 0) {
							DataRecord data = null;
							// This reply puts the DataRecord text in results[0], where the list
							// loads put a count.
							data = DataRecord.Parse(results[0].toString());
							for (int i = 0; i < data.getRows().size(); i++) {
								SplashScreen.myLog("套餐详情---> "
										+ data.getRow(i).toString());
								Map<String,String> row = data.getRow(i);
								Set<String> keys = row.keySet();
								for (String key : keys) {
									SplashScreen.myLog(key + " ------> "+ row.get(key));
								}
								// Rows join packageIistItems, the list backing
								// goodsPackageItemAdpater, on the UI thread in UpdateView.
								rows.add(data.getRow(i));
							}
						}
						// The fetched rows are added to the rows already in the list.
						// UtilTool.setListViewHeightBasedOnChildren then recalculates the list
						// height inside the form.
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								packageIistItems.addAll(rows);
								UtilTool.setListViewHeightBasedOnChildren(packageInfoLv);
								goodsPackageItemAdpater.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		// 编辑套餐消费项目
		packageInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,final int arg2, long arg3) {
				// Tapping an item row offers two actions: the negative button edits the row in a
				// second dialog, and the neutral button removes it. arg2 is the row's index in the
				// adapter's list.
				Dialog dialog = new AlertDialog.Builder(AllGoodsShowAct.this)
						.setIcon(android.R.drawable.btn_star).setTitle("操作选项")
						.setNegativeButton("编辑项目", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								View lay = LinearLayout.inflate(
										AllGoodsShowAct.this,
										R.layout.goodspackags_item, null);
								final EditText nameEd = (EditText) lay
										.findViewById(R.id.goods_packages_item_name_tv);
								final EditText numEd = (EditText) lay
										.findViewById(R.id.goods_packages_item_num_tv);
								final EditText priceEd = (EditText) lay
										.findViewById(R.id.goods_packages_item_price_tv);
								Button okBtn = (Button) lay
										.findViewById(R.id.goodspackage_item_dialog_view_ok_btn);
								Button cancelBtn = (Button) lay
										.findViewById(R.id.goodspackage_item_dialog_view_calcel_btn);
								
								UtilTool.getFocus(numEd);
							
								
								nameEd.setText(goodsPackageItemAdpater.getList().get(arg2).get("GoodsItemName").toString());
								final String count = goodsPackageItemAdpater.getList().get(arg2).get("Number").toString();
								// totalPrice holds the row's Price. The amount field starts at
								// Number × Price; for example, Number 3 and Price 4.5 show "13.5".
								final String totalPrice = goodsPackageItemAdpater.getList().get(arg2).get("Price").toString();
								
							
								numEd.setText(count);
								priceEd.setText(String.valueOf(Double.parseDouble(count)*Double.parseDouble(totalPrice)));
								singalPrice = UtilTool.getDivReslut(totalPrice, count);
								
								final Dialog builder = new Dialog(AllGoodsShowAct.this,R.style.dialog_background);
								builder.setTitle("编辑套餐消费项目");
								builder.setContentView(lay);
								builder.show();
								builder.getWindow().setLayout(Global.getWidth() - 30, builder.getWindow().getAttributes().height - 50);
								okBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String num = numEd.getText().toString();
										String price = priceEd.getText().toString();
										// An empty number or amount shows a toast and leaves the
										// row unchanged. Otherwise the row is updated in place and
										// the total recomputed.
										if ("".equals(num)) {
											ShowToast("数量输入有误!");
										} else if ("".equals(price)) {
											ShowToast("价格输入有误!");
										} else {	
											// The edited amount is stored as the unit "Price"
											// (amount / Number, two decimals), from which the
											// total below and the save compute Price × Number.
											goodsPackageItemAdpater.getList().get(arg2).put("Number",num);
											goodsPackageItemAdpater.getList().get(arg2).put("Price",String.valueOf(UtilTool.getDivReslut(price, num)));
											goodsPackageItemAdpater.notifyDataSetChanged();
											
											// Same sum as after the chooser: each row's Price ×
											// Number, formatted to two decimals.
											UpdateView(new ViewUpdate() {
												
												@Override
												public void OnUpdate() {
													//核算总价格
													float tatalPriceShow = 0;
													for(int i=0;i<goodsPackageItemAdpater.getList().size();i++){
														String itemPrice = goodsPackageItemAdpater.getList().get(i).get("Price").toString();
														tatalPriceShow +=  Float.parseFloat(itemPrice)*Double.parseDouble(goodsPackageItemAdpater.getList().get(i).get("Number").toString());
													}
													packagePriceEd.setText(String.format("%.2f",tatalPriceShow));
												}
											});
											
											// The edit dialog closes only after the row and the
											// total have been updated.
											builder.cancel();
										}
									}
								});
								//取消按钮监听
								cancelBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										builder.cancel();
									}
								});
								
							
								// A numeric count sets the amount to the row's Price at opening
								// times the new count; for example, Price 4.5 and count 2 give
								// "9.0". Non-numeric text leaves the amount as it is.
								numEd.addTextChangedListener(new TextWatcher() {
									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {
										
									}
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										
									}
									@Override
									public void afterTextChanged(Editable s) {
										String count = numEd.getText().toString();
										if (UtilTool.isNumeric(count)) {
											priceEd.setText((Double.parseDouble(totalPrice) * Integer.parseInt(count))+ "");
										}
									}
								});
								
								/**
								 * 修改套餐商品
								 * 当修改套餐商品的时候 随时进行单价计算
								 */
								priceEd.addTextChangedListener(new TextWatcher() {
									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {

									}
									@Override
									public void beforeTextChanged(CharSequence s,int start, int count, int after) {

									}
									@Override
									public void afterTextChanged(Editable s) {
										String singalPriceS = priceEd.getText().toString();
										String count = numEd.getText().toString();
										if (UtilTool.isNumeric(singalPriceS)) {
											singalPrice = UtilTool.getDivReslut(singalPriceS, count);
										}
									}
								});
							}
						})
						.setNeutralButton("删除项目", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The row is removed by its index in the adapter's list, then the
								// total and the list height are recomputed.
								goodsPackageItemAdpater.getList().remove(arg2);
						
								goodsPackageItemAdpater.notifyDataSetChanged();
								
								UpdateView(new ViewUpdate() {
									
									@Override
									public void OnUpdate() {
										//核算总价格
										float tatalPriceShow = 0;
										for(int i=0;i<goodsPackageItemAdpater.getList().size();i++){
											String itemPrice = goodsPackageItemAdpater.getList().get(i).get("Price").toString();
											// After a row is removed, the total is the sum of
											// each remaining row's Price × Number, as after an
											// edit.
											tatalPriceShow +=  Float.parseFloat(itemPrice)*Double.parseDouble(goodsPackageItemAdpater.getList().get(i).get("Number").toString());
										}
										packagePriceEd.setText(String.format("%.2f",tatalPriceShow));
										UtilTool.setListViewHeightBasedOnChildren(packageInfoLv);
										goodsPackageItemAdpater.notifyDataSetChanged();
								
									}
								});
							}
						}).create();
				dialog.show();
			}
		});

		// Outer package form: the positive button checks and saves, and the negative button just
		// closes it. The builder's buttons close the dialog after their listener runs, so every
		// branch below ends with the form gone.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Saving needs a non-empty name and at least one item row. The name is
							// checked first, and each failure shows its own message.
							if ("".equals(packageNameEd.getText().toString())) {
								ShowMsgBox("套餐名称不能为空", "提示", "确定", null);
							} else if (packageInfoLv.getAdapter().getCount() != 0) {
								String name = packageNameEd.getText().toString();
								String price = packagePriceEd.getText().toString();
								// The checkbox states are sent as "true" or "false".
								String disCount = String.valueOf(isDisCountCh.isChecked());
								String points = String.valueOf(isPointsCh.isChecked());
								String meno = menoEd.getText().toString();
								
								// One package row is built, with values added in the same order as
								// its columns. In edit mode GoodsPackageId comes from the row; for
								// a new package it is an empty string.
								DataRecord packageData = new DataRecord();;
								packageData.AddColumns("GoodsPackageId", "PackageName", "Price", "EnablePackageDiscount", "EnablePackagePoint", "Meno");
								List<String> packageList = new ArrayList<String>();
								if (type == 2) {
									packageList.add(row.get("GoodsPackageId"));
								} else if (type == 1) {
									packageList.add("");
								}
								packageList.add(name);
								// Price is the price field's text: the last computed or loaded
								// total, or what the user typed there.
								packageList.add(price);
								SplashScreen.myLog("总价格------>"+price);
								packageList.add(disCount);
								packageList.add(points);
								packageList.add(meno);
								packageData.AddRow(packageList);
								
								
								DataRecord packageItem = new DataRecord();
								// One item row per list entry, again in column order. TotalPrice
								// is Price × Number to two decimals; for example, Price "4.5" and
								// Number "2" give "9.00". GoodsItemId, GoodsPackageId, Number,
								// Meno and Price must each be present.
								packageItem.AddColumns("GoodsItemGuid", "GoodsPackageGuid", "Number", "Meno", "TotalPrice");
								for (Map<String, String> row : goodsPackageItemAdpater.getList()) {
									List<String> packageItemList = new ArrayList<String>();
									packageItemList.add(row.get("GoodsItemId").toString());
									packageItemList.add(row.get("GoodsPackageId").toString());
									packageItemList.add(row.get("Number").toString());
									packageItemList.add(row.get("Meno").toString());
									packageItemList.add(String.format("%.2f", 
											Double.parseDouble(row.get("Price").toString().trim())*Double.parseDouble(row.get("Number").toString().trim())));
									packageItem.AddRow(packageItemList);
								}
								
								// Create and edit send the same two records and differ only in the
								// action name. Any other type leaves results null, so nothing is
								// shown.
								Object[] results = null;
								if (type == 1) {
									String action = "GoodsItemList/AddGoodsPackage";
									results = NetworkService.getRemoteClient().Call(action,new Object[] { packageData, packageItem });
								}else if(type == 2){
									String action = "GoodsItemList/EditGoodsPackage";
									results = NetworkService.getRemoteClient().Call(action,new Object[] { packageData, packageItem });
									for (int i = 0; i < results.length; i++) {
										SplashScreen.myLog("编辑消费套餐：---> " + results[i]);
									}
								}
								// On success results[1] is shown, and after confirmation the list
								// reloads and StartUpdate runs on a new thread. On failure
								// results[1] is shown alone.
								if (results != null && results.length != 0) {
									// 返回数组第一位为true时成功，第二位为提示信息
									if (results[0].toString().equals("true")) {
										ShowMsgBox(results[1].toString(), "提示","确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														getDataById();
														new Thread() {
															@Override
															public void run() {
																GoodsItemAct.context.StartUpdate();
															}
														}.start();
													}
												});
									} else {
										ShowMsgBox(results[1].toString(),
												"提示", "确定", null);
									}
								}
							} else {
								ShowMsgBox("请添加套餐数据", "提示", "确定", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Exceptions from parsing or from the remote call are printed and also
							// passed to ThrowException.
							ThrowException(e);
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}
	private float singalPrice;//单件商品的价格
}
