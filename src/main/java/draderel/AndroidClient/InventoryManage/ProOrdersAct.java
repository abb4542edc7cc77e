/*
 * Shows the current user's purchase orders as a paged list and opens the detail, search and
 * stock-in/return screens inside the parent NewBaseActivityGroup. Loads run on background threads
 * through loadProcurementOrders, which calls the remote paged query with a row offset, the page
 * size and the shared where filter, then appends the rows on the UI side via UpdateView. Page
 * changes from the ListViewExt append further pages to the same list. Results arriving in
 * onActivityResult replace the filter (search) or reset it (stock-in and return), clear the list
 * and reload from offset 0.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/****
 * 采购单页面
 * 
 */
public class ProOrdersAct extends BaseActivityChild {
	private ListViewExt lv;
	private List<Map<String, String>> inventoryOrderList;
	private SimpleAdapter inventoryOrderAdp;
	/**
	 * Filter fragment sent with every page request; it starts empty, is set to the user filter in
	 * onCreate, and is later replaced by the search result or cleared.
	 */
	private String where = "";
	private final static int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_proorders);
		initComponents();
		new Thread(new Runnable() {
			public void run() {
				where = String.format(" AND UserAccount = '%s'", Global
						.getUserInfo().getRow(0).get("Account"));
				loadProcurementOrders(0);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("采购单");
	}

	/****
	 * 初始化组件
	 */
	private void initComponents() {
		inventoryOrderList = new Vector<Map<String, String>>();
		inventoryOrderAdp = new SimpleAdapter(this, inventoryOrderList,
				R.layout.inventorymanage_proorders_lv_item, new String[] {
						"BillNumber", "Type", "UserAccount", "CreateTime" },
				new int[] { R.id.barcode_tv, R.id.documentTypes_tv,
						R.id.founder_tv, R.id.creationTime });
		lv = (ListViewExt) findViewById(R.id.proOrders_lv);
		lv.setPageSize(pageSize);
		lv.setAdapter(inventoryOrderAdp);
		lv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Converts the page index to a row offset, e.g. page 2 with size 10 requests rows
				// from 20; rows are appended, so earlier pages stay in the list.
				loadProcurementOrders(arg.getPageIndex() * arg.getPageSize());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final Intent intent = new Intent();
				// Position indexes the same list the adapter shows, so Id and BillNumber belong to
				// the tapped row; ProOrdersDetail reads ProcureId to load the lines and BillNumber
				// to print.
				String procureId = inventoryOrderList.get(position).get("Id")
						.toString();
				intent.putExtra("ProcureId", procureId);
				intent.putExtra("BillNumber", inventoryOrderList.get(position)
						.get("BillNumber").toString());
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.ProOrdersAct");
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						NewBaseActivityGroup parent = (NewBaseActivityGroup) ProOrdersAct.this
								.getParent();
						parent.startSubActivity(ProOrdersDetail.class, intent,
								true);
					}
				});
			}
		});
		// 查询按钮
		MenuItem menuSearch = (MenuItem) findViewById(R.id.menuSearch);
		menuSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.ProOrdersAct");
				// Request code 1 matches the search case in onActivityResult, which takes the
				// returned Where extra as the new filter.
				intent.putExtra("RequestCode", 1);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						NewBaseActivityGroup parent = (NewBaseActivityGroup) ProOrdersAct.this
								.getParent();
						parent.startSubActivity(ProOrdersSearchAct.class,
								intent, true);
					}
				});
			}
		});
		// 存货按钮
		MenuItem menuStock = (MenuItem) findViewById(R.id.menuStock);
		menuStock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// Type 0 with request code 2 and Type 1 with request code 3 open the same
				// ProOperateAct for stock-in and return; both codes lead to a full reload in
				// onActivityResult.
				intent.putExtra("Type", "0");
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.ProOrdersAct");
				intent.putExtra("RequestCode", 2);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						NewBaseActivityGroup parent = (NewBaseActivityGroup) ProOrdersAct.this
								.getParent();
						parent.startSubActivity(ProOperateAct.class, intent,
								true);
					}
				});
			}
		});
		// 退货按钮
		MenuItem menuReturn = (MenuItem) findViewById(R.id.menuReturn);
		menuReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("Type", "1");
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.ProOrdersAct");
				intent.putExtra("RequestCode", 3);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						NewBaseActivityGroup parent = (NewBaseActivityGroup) ProOrdersAct.this
								.getParent();
						parent.startSubActivity(ProOperateAct.class, intent,
								true);
					}
				});
			}
		});
	}

	/****
	 * 获取采购单数据
	 */
	private void loadProcurementOrders(int pageIndex) {
		// The parameter is a row offset, not a page number. The response holds the serialized rows
		// at index 0 and the total row count at index 1, which ListViewExt uses for paging.
		final String action = "Inventory/GetProcurementPaged";
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						lv.setTotalCount(Integer.valueOf(res[1].toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							inventoryOrderList.add(rows);
						}
						inventoryOrderAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			// Failures go to ThrowException, and the list keeps the rows it already had.
			ThrowException(e);
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				where = data.getStringExtra("Where");
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						// Cleared because loads append; without it the reload from offset 0 would
						// add the first page again after the old rows.
						inventoryOrderList.clear();
					}
				});
				new Thread(new Runnable() {
					public void run() {
						ShowProDlg("加载中...");
						loadProcurementOrders(0);
						DismissProDlg();
					}
				}).start();
			}
			break;
		// No break: stock-in and return results share case 3's handling, which empties the filter,
		// so the reload no longer sends the account restriction.
		case 2:
			// 采购
		case 3:
			// 退货
			if (resultCode == Activity.RESULT_OK) {
				where = "";
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						inventoryOrderList.clear();
					}
				});
				new Thread(new Runnable() {
					public void run() {
						ShowProDlg("加载中...");
						loadProcurementOrders(0);
						DismissProDlg();
					}
				}).start();
			}
			break;
		}
	}
}
