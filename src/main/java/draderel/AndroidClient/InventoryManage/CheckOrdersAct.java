/*
 * Shows a paged list of stocktaking orders and opens an order's detail screen when it is tapped.
 * Pages are fetched from the server with an offset, the page size and the current where filter.
 * Fetched rows are appended to checkOrdersList, which the list adapter wraps. The search menu
 * opens a search screen with request code 1, and its RESULT_OK reply supplies a new filter. The
 * list is then cleared and reloaded from offset 0 on a new thread.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class CheckOrdersAct extends BaseActivityChild {

	/**
	 * This value is both the list view's page size and the second argument of each page request.
	 */
	private static final int pageSize = 10;

	private ListViewExt lv;
	private MenuItem searchMenu;

	private SimpleAdapter checkOrdersAdp;
	private List<Map<String, String>> checkOrdersList;
	/**
	 * This filter is sent as the third request argument; it stays empty until a search returns
	 * one.
	 */
	private String where = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonlayout_title_listviewext_twomenu);

		initComponents();

		// The first page is requested on a separate thread, and the list is filled later through
		// UpdateView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCheckOrders(0);
			}
		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("盘点单");
	}

	private void initComponents() {

		checkOrdersList = new ArrayList<Map<String, String>>();
		checkOrdersAdp =
			new SimpleAdapter(this, checkOrdersList,
				R.layout.inventorymanage_checkorders_item, new String[] {
					"BillNumber", "ChainStoreName", "UserAccount",
					"CreateTime" }, new int[] { R.id.billNumber_tv,
					R.id.chainStoreName_tv, R.id.userAccount_tv,
					R.id.checkTime_tv });

		lv = (ListViewExt) findViewById(R.id.common_lvext);
		searchMenu = (MenuItem) findViewById(R.id.common_menu_one);
		searchMenu.setTextViewText("查询");
		searchMenu.setImageResource(R.drawable.search);

		lv.setAdapter(checkOrdersAdp);
		lv.setPageSize(pageSize);
		lv
			.addOnPageChangedListener(new PageChangedListener() {
				@Override
				public void onPageChanged(Object sender,
						PageChangedEventArg arg) {
					// The first argument is page size times page index, e.g. 10 × 2 = 20 for page
					// 2.
					loadCheckOrders(arg.getPageSize() * arg.getPageIndex());
				}
			});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				final Intent intent = new Intent();
				intent.putExtra("BillNumber",
					checkOrdersList.get(arg2).get("BillNumber"));
				intent.putExtra("Id", checkOrdersList.get(arg2).get("Id"));
				// The detail screen receives this fully qualified class name as SourceActivity,
				// along with the order's bill number and Id.
				intent.putExtra("SourceActivity",
					"draderel.AndroidClient.InventoryManage.CheckOrdersAct");
				UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent())
							.startSubActivity(CheckOrdersDetailAct.class,
								intent, true);
					}
				});
			}
		});
		/**
		 * 转到查询页面
		 */
		searchMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity",
					"draderel.AndroidClient.InventoryManage.CheckOrdersAct");
				// Request code 1 matches the only case handled in onActivityResult.
				intent.putExtra("RequestCode", 1);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
							CheckOrdersSearchAct.class,
							intent, true);
					}
				});
			}
		});
	}

	private void loadCheckOrders(int pageIndex) {
		String action = "Inventory/GetInventoryCheckPaged";
		try {
			final Object[] res =
				NetworkService.getRemoteClient().Call(
					action,
					new Object[] { pageIndex, pageSize, where });
			// An empty result changes nothing; otherwise res[0] holds the rows and res[1] the
			// total count that the list view uses for paging.
			if (res.length>0)
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					DataRecord dr = DataRecord.Parse(res[0].toString());
					lv.setTotalCount(Integer.valueOf(res[1].toString()));
					for (Map<String, String> rows : dr.getRows()) {
						// Rows are appended, not replaced, so loaded pages build up in one list
						// until a new search clears it.
						checkOrdersList.add(rows);
					}
					checkOrdersAdp.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with RESULT_OK is handled; other request or result codes are ignored.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				where = data.getStringExtra("Where");
				// The old rows are cleared and the adapter notified first, so the list empties
				// before the filtered results arrive.
				checkOrdersList.clear();
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						checkOrdersAdp.notifyDataSetChanged();
					}
				});
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadCheckOrders(0);
					}
				}).start();
				break;
			}
			break;
		}
	}
}
