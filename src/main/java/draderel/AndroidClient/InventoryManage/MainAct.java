/*
 * Inventory home screen: a paged list of stock rows filtered by store and by a barcode or
 * goods-name term, plus a serial-number lookup and menu entries to the procurement, transfer and
 * inventory-check screens. onCreate wires the views, then one worker thread loads the store names
 * through InitForm and afterwards the first page with an empty filter. Changing the store or
 * pressing select rebuilds the where string and reloads from offset 0, while paging appends
 * further rows. Every page comes from Inventory/GetInventoryList with offset, page size and where,
 * and list changes are posted through UpdateView. Menu items are disabled when the matching
 * sub-permission is missing.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.InventoryAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/*
 * 库存管理
 */
public class MainAct extends BaseActivityChild {

	/**
	 * Rows per request; also given to the list, so its page events carry the same size.
	 */
	private static int pageSize = 10;
	private ListViewExt lv;
	private DataRecord chainStore;
	private Button search_btn, select_btn;
	private EditText goodsItem_et, unique_et;
	private InventoryAdapter inventoryAdp;
	/**
	 * Backing list of inventoryAdp; cleared for a new filter and appended to by each loaded page.
	 */
	private List<Map<String, String>> inventoryList;
	private Spinner spinner;
	private ArrayAdapter<String> chainStoreAdapter;
	private List<String> chainStoreList;
	/**
	 * Sub-permission names under InventoryManage, checked at the end of InitComponents to disable
	 * menu items.
	 */
	private List<String> permitions;
	/**
	 * Filter sent to the server, built by selectInventory; empty means all stores and no search
	 * term.
	 */
	private String where = "";
	/**
	 * Once InitForm succeeds, holds a single map from store name to Id, with 所有店面 mapped to "0".
	 */
	private List<Map<String, String>> tempList;
	/**
	 * Lets the spinner's first selection callback pass without a reload, since initData already
	 * loads the first page.
	 */
	private boolean isFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inventorymanage_main);
		InitComponents();
		new Thread(new Runnable() {
			public void run() {
				initData();
			}
		}).start();
	}

	/**
	 * Runs on the worker thread from onCreate; InitForm finishes its network call before the first
	 * page is requested.
	 */
	public void initData() {
		InitForm();
		loadInventoryList(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("库存");
		setButtonContent("返回");
	}

	private void InitComponents() {
		unique_et = (EditText) findViewById(R.id.unique_et);
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				UtilTool.getFocus(unique_et);
			}
		});
		goodsItem_et = (EditText) findViewById(R.id.goodsItem_et);
		search_btn = (Button) findViewById(R.id.search_btn);
		select_btn = (Button) findViewById(R.id.select_btn);
		inventoryList = new ArrayList<Map<String, String>>();
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setPrompt("请选择店面");
		permitions = Utility.GetSubPermition(Global.getMenus(),
				"InventoryManage");
		// InitForm adds to this list from the worker thread; a Vector synchronizes each add.
		chainStoreList = new Vector<String>();
		tempList = new ArrayList<Map<String, String>>();// 获取id和名字的集合
		chainStoreAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, chainStoreList);
		chainStoreAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(chainStoreAdapter);
		// Stays disabled until InitForm has filled it, so any selection has a name that can be
		// looked up.
		spinner.setEnabled(false);

		search_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String uniques = unique_et.getText().toString().trim();
				// The check is a network call and runs on a new thread; an empty field only shows
				// a toast.
				if (uniques.length() > 0) {
					new Thread(new Runnable() {
						public void run() {
							CheckUnique(uniques);
						}
					}).start();
				} else {
					ShowToast("请输入序列码！");
				}
			}
		});

		select_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectInventory();
			}
		});

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isFirstLoad)
					selectInventory();
				isFirstLoad = false;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		lv = (ListViewExt) findViewById(R.id.inventory_lv);
		inventoryAdp = new InventoryAdapter(this, inventoryList);
		lv.setPageSize(pageSize);
		lv.setAdapter(inventoryAdp);
		lv.addOnPageChangedListener(new PageChangedListener() {
			public void onPageChanged(Object sender,
					PageChangedEventArg eventArg) {
				// The page event's index becomes a row offset: index 2 with size 10 asks for rows
				// starting at 20.
				loadInventoryList(eventArg.getPageIndex()
						* eventArg.getPageSize());
			}
		});

		// ListView列表点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The tapped row's Barcode identifies the item for MainActDetail.
				intent.putExtra("Barcode",
						inventoryList.get(position).get("Barcode")).toString();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						MainActDetail.class, intent, true);
			}
		});

		// 采购订单
		MenuItem menu_inventoryOrder = (MenuItem) findViewById(R.id.menu_inventoryOrder);
		menu_inventoryOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						ProOrdersAct.class, intent, true);
			}
		});
		// 调拨订单
		MenuItem menu_transferOrder = (MenuItem) findViewById(R.id.menu_transferOrder);
		menu_transferOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.MainAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						TransferOrdersAct.class, intent, true);
			}
		});
		// 盘点
		MenuItem menuinventoryCheck = (MenuItem) findViewById(R.id.menuinventoryCheck);
		menuinventoryCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.MainAct");
				// Matches case 3 in onActivityResult, which reloads the list when this flow
				// returns.
				intent.putExtra("RequestCode", 3);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						CheckOperateAct.class, intent, true);
			}
		});

		// 权限判断
		if (!permitions.contains("Procurement")) // 采构权限
			menu_inventoryOrder.setEnabled(false);
		if (!permitions.contains("Transfer")) // 调拨权限
			menu_transferOrder.setEnabled(false);
		if (!permitions.contains("InventoryCheck")) // 盘点权限
			menuinventoryCheck.setEnabled(false);
	}

	// 初始化店面数据
	private void InitForm() {
		try {
			String action = "Inventory/GetChainStore";
			Object[] res = NetworkService.getRemoteClient().Call(action);
			// An empty response leaves the spinner disabled and the list of names empty.
			if (res.length > 0) {
				// 将返回的数据转化成对象。
				chainStore = DataRecord.Parse(res[0].toString());
				Map<String, String> items = new HashMap<String, String>();
				// Names are keys and Ids are values; a later store with a repeated name overwrites
				// the earlier Id.
				items.put("所有店面", "0");
				chainStoreList.add("所有店面");
				for (Map<String, String> rows : chainStore.getRows()) {
					items.put(rows.get("Text").toString(), rows.get("Id")
							.toString());
					chainStoreList.add(rows.get("Text").toString());
				}
				// tempList ends up with exactly this one map, which selectInventory reads as
				// tempList.get(0).
				tempList.add(items);// 所有的店面信息

				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						chainStoreAdapter.notifyDataSetChanged();
						spinner.setEnabled(true);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	// 序列码校验
	private void CheckUnique(final String uniqueNumber) {
		String action = "Inventory/CheckUnique";
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action,
					uniqueNumber);
			if (res.length > 0) {
				// res[0] is the check result as text, and Boolean.valueOf treats only "true" (any
				// case) as true; res[1] is the goods name on success or the message shown on
				// failure.
				if (Boolean.valueOf(res[0].toString())) {
					final Intent intent = new Intent();
					intent.putExtra("UniqueNumber", uniqueNumber);
					intent.putExtra("GoodsName", res[1].toString());
					intent.putExtra("SourceActivity",
							"draderel.AndroidClient.InventoryManage.MainAct");
					// Navigation is posted through UpdateView because this method runs on the
					// search thread.
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent()).startSubActivity(
									UniqueNoteAct.class, intent, true);
						}
					});

				} else {
					ShowToast(res[1].toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	// 点击查询，查询该店面中库存中的商品
	private void selectInventory() {
		// With no selection, as while the spinner is still empty, nothing is reloaded.
		if (spinner.getSelectedItem() != null) {
			String chainStoreName = spinner.getSelectedItem().toString();
			String barcodes = goodsItem_et.getText().toString().trim().replace("'", "''");
			// 所有店面 clears the store clause; any other name is mapped to its Id, so a store whose
			// Id is 7 gives " AND ChainStoreId = '7'".
			if (chainStoreName.equals("所有店面")) {
				// 并没有选择店面
				where = "";
			} else {
				// 选择了店面，拿到店面的id
				where = String.format(" AND ChainStoreId = '%s'", tempList.get(0)
						.get(chainStoreName).toString());
			}

			// One term searches both columns; the term ab gives " AND (Barcode LIKE '%ab%' or
			// GoodsItemName LIKE '%ab%')".
			if (barcodes.length() > 0)
				where += String.format(
						" AND (Barcode LIKE '%%%s%%' or GoodsItemName LIKE '%%%s%%')",
						barcodes, barcodes);

			// Clearing first and starting again at offset 0 keeps rows of the previous filter out
			// of the new results.
			inventoryList.clear();
			UpdateView(new ViewUpdate() {
				public void OnUpdate() {
					inventoryAdp.notifyDataSetChanged();
				}
			});
			loadInventoryList(0);
		}
	}

	// 加载库存列表
	private void loadInventoryList(int pageIndex) {
		try {
			String action = "Inventory/GetInventoryList";
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					pageIndex, pageSize, where);
			// res[0] holds this page's rows and res[1] the total row count over all pages, which
			// is passed to the list through setTotalCount.
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						int totalCount = Integer.valueOf(res[1].toString());
						lv.setTotalCount(totalCount);
					}
				});
				DataRecord dr = DataRecord.Parse(res[0].toString());
				// The adapter's list changes on the UI thread only, after any clear posted before.
				final List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
				for (Map<String, String> rows : dr.getRows()) {
					loaded.add(rows);
				}
				UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						inventoryList.addAll(loaded);
						SplashScreen.myLog(res[1].toString() + " --- 库存数据为："
								+ "----> " + inventoryList.size());
						// Checked after appending, so the toast appears only when no rows have
						// been loaded at all, not when a later page is empty.
						if (inventoryList.size() == 0) {
							ShowToast("暂无相关数据！");
						}
						inventoryAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 3 comes from the inventory-check menu; on return the list is cleared and
		// reloaded from offset 0 with the current where, with the network call made on a new
		// thread.
		case 3:
			inventoryList.clear();
			inventoryAdp.notifyDataSetChanged();
			new Thread(new Runnable() {
				public void run() {
					loadInventoryList(0);
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
