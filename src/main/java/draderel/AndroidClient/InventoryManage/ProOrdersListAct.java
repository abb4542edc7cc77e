/*
 * Lets the user pick one of their own purchase orders from a paged, highlighted list and sends its
 * Id back to the screen named by the SourceActivity extra. Pages load on background threads and
 * are appended on the UI side. Tapping a row only records and highlights it. The confirm button
 * builds the result intent and switches the parent NewBaseActivityGroup back to the caller.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import draderel.AndroidClient.Components.Adapter.HighlightsAdapter;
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
 * 采购单列表
 * 
 */
public class ProOrdersListAct extends BaseActivityChild {
	private ListViewExt lv;
	private List<Map<String, String>> orderList;
	private HighlightsAdapter orderListAdp;
	private final static int pageSize = 10;
	/**
	 * Selected row position; it stays 0 until a row is tapped, so confirming without a tap returns
	 * the first order.
	 */
	private int index;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_proorders_list);
		initComponents();
		new Thread(new Runnable() {
			public void run() {
				loadOrderList(0);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("采购单列表");
	}

	/****
	 * 初始化组件
	 */
	private void initComponents() {
		orderList = new Vector<Map<String, String>>();
		orderListAdp = new HighlightsAdapter(this, orderList,
				R.layout.inventorymanage_proorders_list_item, new String[] {
						"BillNumber", "Type", "CreateTime" }, new int[] {
						R.id.barcode_tv, R.id.documentTypes_tv,
						R.id.creationTime });
		lv = (ListViewExt) findViewById(R.id.proOrdersList_lv);
		lv.setPageSize(pageSize);
		lv.setAdapter(orderListAdp);
		lv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Page index times page size gives the row offset, e.g. page 3 with size 10 starts
				// at row 30.
				loadOrderList(arg.getPageIndex() * arg.getPageSize());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						index = position;
						// The index update and the highlight both happen inside UpdateView, so
						// they change together.
						orderListAdp.setPoit(position);
						orderListAdp.notifyDataSetChanged();
					}
				});
			}
		});
		MenuItem menuSure = (MenuItem) findViewById(R.id.menuSure);
		menuSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// With no rows the Id extra is left out entirely, but the result is still sent.
				if (orderList.size() > 0) {
					intent.putExtra("Id", orderList.get(index).get("Id"));
				}
				// 请求标识
				intent.putExtra("RequestCode",
						getIntent().getIntExtra("RequestCode", -1));
				// 返回标识
				intent.putExtra("ResultCode", Activity.RESULT_OK);
				// 父Activity的Class路径
				final String name = getIntent().getStringExtra("SourceActivity");
				// The request code is copied back from the incoming intent (-1 if absent) so the
				// caller can match the answer to its request; without a SourceActivity nothing is
				// sent.
				if (name != null) {
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							NewBaseActivityGroup parent = (NewBaseActivityGroup) ProOrdersListAct.this
									.getParent();
							// Resolves the caller's class from its stored name and starts it in
							// the group with this intent as its data.
							parent.startSubActivity(ProOrdersListAct.this.getClass(name), intent,
									false, true);
						}
					});
				}
			}
		});
	}

	/****
	 * 查询采购单数据
	 */
	private void loadOrderList(int pageIndex) {
		String action = "Inventory/GetProcurementPaged";
		// Each page is filtered by the logged-in account, rebuilt on every call from
		// Global.getUserAccount.
		String where = String.format(" AND UserAccount = '%s'", Global
				.getUserAccount());
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				final DataRecord dr = DataRecord.Parse(res[0].toString());
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						for (Map<String, String> rows : dr.getRows()) {
							orderList.add(rows);
						}
						lv.setTotalCount(Integer.valueOf(res[1].toString()));
						orderListAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			// Errors are only printed; unlike the other loaders nothing is passed to
			// ThrowException, so a failed load leaves the list unchanged.
			e.printStackTrace();
		}
	}
}
