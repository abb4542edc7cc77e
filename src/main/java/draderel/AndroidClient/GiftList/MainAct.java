/*
 * Shows a paged gift list loaded from the remote service, with search, add, type, sync, edit and
 * delete actions that depend on the "GiftList" sub-permissions. getGiftList calls
 * "GiftList/GetGiftListPaged" on a background thread with the current filter and page offset. On
 * the UI thread it then appends the rows to listItems, mirrors them into GiftUtil.allList and
 * refreshes the adapter and counters. A fresh load must be preceded by resetList, which clears
 * paging state and bumps loadSeq so results from an earlier request are dropped. Deleting calls
 * the server, removes the local "Gift" row and reloads after confirmation.
 */
package draderel.AndroidClient.GiftList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.GiftManagerSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.GiftSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.GiftUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;
import draderel.AndroidClient.tools.SerializableMap;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	/**
	 * Serves as both the server's page length and the offset multiplier, so zero-based page 2
	 * starts at row offset 40.
	 */
	public static final int pageSize = 20;// 查询列表每页显示数量
	private GiftSwipeMenuListView listview;
	// 滑动侧边栏的listview的适配器
	private GiftManagerSwipeMenuAdapter giftListAdpter;
	
	/**
	 * Rows in load order; list positions index into it, and after each load it is copied whole
	 * into GiftUtil.allList.
	 */
	private List<Map<String, String>> listItems;
	private EditText searchEd;
	private Button searchBtn;
	/**
	 * Total row count reported by the server; it keeps its old value when a response carries no
	 * results.
	 */
	private int total = 0;
	/**
	 * Zero-based index of the last requested page.
	 */
	private int currentPage = 0;
	/**
	 * Number of rows loaded so far, shown in loadingNumTv.
	 */
	private int currentNum = 0;
	// 列表重置次数，用于丢弃过期的加载结果
	private int loadSeq = 0;
	/**
	 * Filter clause built by the search dialog and sent to the server unchanged; it stays null
	 * until a search is made.
	 */
	private String whereSql;
	private TextView totalNumTv;
	private TextView loadingNumTv;
	// 从修改页面返回时是否刷新列表
	public static boolean isRef = true;
	private MenuItem addBtn, typeBtn, syncBtn;
	/**
	 * Sub-permission names under "GiftList", checked each time an action is attempted.
	 */
	private List<String> permitions;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist);
		// 初始化组件
		initView();
		// 设置点击事件
		setOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle("礼品管理");
		this.setButtonContent("返回");
		// 如果页面有数据更新，则重新加载数据
		if (isRef) {
			// Resetting first makes the reload start at page 0 with an empty list, not append to
			// old rows.
			resetList();
			getGiftList(whereSql);
			isRef = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // 清空列表
        GiftUtil.allList.clear();
	}

	public void initView() {
		// Read first because the buttons below are enabled or disabled based on these names.
		permitions = Utility.GetSubPermition(Global.getMenus(), "GiftList");
		// Forces the first onResume to load data.
		isRef = true;
		// 初始化组件
		searchEd = (EditText) findViewById(R.id.giftlist_search_ed);
		searchBtn = (Button) findViewById(R.id.giftlist_search_btn);
		totalNumTv = (TextView) findViewById(R.id.memberlist_main_list_pages_total_textview);
		loadingNumTv = (TextView) findViewById(R.id.memberlist_main_list_pages_loading_tv);
		addBtn = (MenuItem) findViewById(R.id.giftlist_add_btn);
		typeBtn = (MenuItem) findViewById(R.id.giftlist_type_btn);
		syncBtn = (MenuItem) findViewById(R.id.giftlist_sync_btn);
		// swipeListView
		listview = (GiftSwipeMenuListView) findViewById(R.id.giftlist_listview);
		listItems = new ArrayList<Map<String, String>>();

		giftListAdpter = new GiftManagerSwipeMenuAdapter(this);
		listview.setAdapter(giftListAdpter);

		listview.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// 添加删除按钮
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// The 90dp width goes through dp2px so the button is the same physical size on
				// every density.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		listview.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Advancing the page before loading moves the request offset forward by pageSize
				// rows.
				currentPage++;
				getGiftList(whereSql);
			}
		});
		listview.setPageSize(pageSize);
		// Add and type buttons are disabled without their permissions; the sync button has no such
		// check.
		if (!permitions.contains("AddGift")) {
			addBtn.setEnabled(false);
		}
		if (!permitions.contains("GiftType")) {
			typeBtn.setEnabled(false);
		}
	}

	/**
	 * dp转为px
	 * **/
	protected int dp2px(int dp) {
		// Multiplies dp by the display density and truncates: 90dp at density 2.0 gives 180px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setOnClick() {
		searchEd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the field opens the search dialog instead of editing it directly.
				searchBtn.performClick();
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchDialog();
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MainAct.this.ShowProDlg("正在加载...");
				Intent intent = new Intent();
				// Type 0 opens the item screen for adding; the edit path below sends type 1 plus
				// the row.
				intent.putExtra("type", 0);
				intent.putExtra("SourceActivity", "draderel.AndroidClient.GiftList.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(GiftListItemAct.class, intent, true);
			}
		});

		typeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.GiftList.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(GiftTypeListAct.class, intent, true);
			}
		});

		syncBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MainAct.this.ShowProDlg("正在同步...");
				// Reloads from page 0 with the current filter kept.
				resetList();
				getGiftList(whereSql);
			}
		});

		//listview的子项点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				if (permitions.contains("EditGift")) {
					SplashScreen.myLog("点击选择位置是：" + arg2);
					MainAct.this.ShowProDlg("正在加载...");
					// The thread only posts back through UpdateView, so the intent is built on the
					// UI thread with arg2 as an index into listItems.
					new Thread(new Runnable() {
						@Override
						public void run() {
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									Intent intent = new Intent();
									intent.putExtra("type", 1);
									intent.putExtra("SourceActivity", "draderel.AndroidClient.GiftList.MainAct");
									Bundle b = new Bundle();
									Map<String, String> item = listItems.get(arg2);
									SerializableMap serializableMap = new SerializableMap();
									serializableMap.setMap(item);
									b.putSerializable("item", serializableMap);
									intent.putExtras(b);
									((NewBaseActivityGroup) getParent()).startSubActivity(GiftListItemAct.class, intent, true);
								}
							});
						}
					}).start();
				}
			}
		});

		listview.setOnGiftSwipeMenuItemClickListener(new GiftSwipeMenuListView.OnGiftSwipeMenuItemClickListener() {

			@Override
			public void onGiftSwipeMenuItemClick(int position, SwipeMenu menu, int index) {
				if (permitions.contains("DeleteGift")) {
					// The row is taken from the static GiftSwipeMenuListView.touchPosition, not
					// the position argument, and is read again when the user confirms.
					ShowMsgBox("是否删除礼品【" + listItems.get(GiftSwipeMenuListView.touchPosition).get("Name") + "】?", "提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除数据
							delGift(listItems.get(GiftSwipeMenuListView.touchPosition).get("Id").toString(), listItems.get(GiftSwipeMenuListView.touchPosition).get("Barcode").toString());
						}
					}, "取消", null);
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				if (permitions.contains("DeleteGift")) {
					ShowMsgBox("是否删除礼品【" + listItems.get(arg2).get("Name") + "】?", "提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 删除数据
							delGift(listItems.get(arg2).get("Id").toString(), listItems.get(arg2).get("Barcode").toString());
						}
					}, "取消", null);
				}
				// Returning true only with DeleteGift consumes the long press; otherwise normal
				// handling continues.
				return permitions.contains("DeleteGift");
			}
		});
	}

	public void resetList() {
		// Bumping the sequence makes any load already in flight discard its results.
		loadSeq++;
		listItems.clear();
		total = 0;
		currentPage = 0;
		currentNum = 0;
	}

	// 根据查询条件获取详细的礼品列表信息
	public void getGiftList(final String whereSql) {
		UtilTool.HideSoftInputFromWindow(MainAct.this);
		// The sequence is captured at request time and compared when the results reach the UI
		// thread.
		final int seq = loadSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String action = "GiftList/GetGiftListPaged";
					// Arguments are filter, sort order, row offset (currentPage × pageSize, e.g.
					// page 1 → 20) and page length.
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { whereSql, " Id desc ", currentPage * pageSize, pageSize });
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					Integer count = null;
					// results[0] holds the total count and results[1] the row data; with no
					// results, rows stay empty and count stays null.
					if (results != null && results.length > 0) {
						// 记录总数
						count = Integer.parseInt(results[0].toString());

						DataRecord dr = DataRecord.Parse(results[1].toString());

						for (int i = 0; i < dr.getRows().size(); i++) {
							Map<String, String> item = dr.getRow(i);
							rows.add(item);
						}
					}
					final Integer newTotal = count;
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// A reset happened since this request began, so these rows belong to
							// an old list.
							if (seq != loadSeq) {
								return;
							}
							if (newTotal != null) {
								total = newTotal;
							}
							currentNum += rows.size();
							listItems.addAll(rows);
							// The list's rows change on the main thread, where the list reads them.
							if (GiftUtil.allList.size() > 0) {
								GiftUtil.allList.clear();
							}
							// 加载礼品至列表
							GiftUtil.addList(listItems);
							// While only the first page is loaded, the view is scrolled to the
							// top.
							if (listItems.size() <= pageSize) {
								listview.setSelection(0);
							}
							giftListAdpter.notifyDataSetChanged();
							listview.setAdapter(giftListAdpter);
							listview.setTotalCount(total);
							loadingNumTv.setText(currentNum + "");
							totalNumTv.setText(total + "");
							// Scrolls to the first row of the page just loaded: page 1 → position
							// 20.
							listview.setSelection(currentPage * pageSize);
                            MainAct.this.DismissProDlg();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					MainAct.this.ThrowException(e);
				}
			}
		}).start();
	}

	public void showSearchDialog() {
		final View view = LayoutInflater.from(this).inflate(R.layout.giftlist_search_layout, null);
		final EditText searchNameTv = (EditText) view.findViewById(R.id.giftlist_search_name_tv);
		final EditText searchPointTv = (EditText) view.findViewById(R.id.giftlist_search_point_tv);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle("礼品查询");
		builder.setPositiveButton("搜索", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 隐藏软键盘
				UtilTool.hideDialogInput(view);
				MainAct.this.ShowProDlg("正在查找...");
				// 单引号转义，防止拼接条件被篡改
				String nameStr = searchNameTv.getText().toString().trim().replace("'", "''");
				String pointStr = searchPointTv.getText().toString().trim().replace("'", "''");
				// Empty point gives a name-only LIKE (an empty name matches '%%'); only a point
				// gives an equality test; both give the combined clause. Name "pen" with empty
				// point yields " (Name like '%pen%') ".
				if ("".equals(pointStr)) {
					whereSql = " (Name like '%" + nameStr + "%') ";
				} else if ("".equals(nameStr) && !"".equals(pointStr)) {
					whereSql = "(Point = '" + pointStr + "')";
				} else {
					whereSql = " (Name like '%" + nameStr + "%' and Point = '" + pointStr + "') ";
				}
				resetList();
				getGiftList(whereSql);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	// 根据guid删除对应的礼品
	public void delGift(final String guid, final String barcode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = "GiftList/delGiftById";
                    Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{guid});
                    // Logs every returned value; the loop condition also covers a null result.
                    for (int i = 0 ; results != null && i < results.length ; i++) {
                        SplashScreen.myLog(i + "   ---礼品删除---> " + results[i]);
                    }
                    // Success means the first result equals the string "true".
                    if (results != null && results[0].equals("true")) {
                        // 同时删除本地数据礼品
                        getDB().delete("Gift", "GiftId=? and BusinessAccount=?", new String [] {barcode, Mglobal.getBusinessAccount()});
						// 刷新页面
                        ShowMsgBox("删除成功", "提示", "确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The list reloads only after the user acknowledges the
										// success message.
										resetList();
										getGiftList(whereSql);
									}
								});
                    } else {
                        ShowMsgBox("删除失败", "提示", "确认",null);
                    }

                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            DismissProDlg();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ThrowException(e);
                }
            }
        }).start();
	}
}
