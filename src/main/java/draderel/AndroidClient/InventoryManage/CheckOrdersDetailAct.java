/*
 * Shows the goods lines of one stocktaking order, loaded by the order Id passed in the intent. The
 * load is an asynchronous server call; a progress dialog stays up until the callback has queued
 * the rows onto the view. Each row's stock and check quantities are reformatted by
 * Utility.GetActualDecimal before the row is added to the list that the adapter wraps. The print
 * menu opens PrintViewAct with the print action, the key name and this order's bill number.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class CheckOrdersDetailAct extends BaseActivityChild {

	private MenuItem printBtn;
	private SimpleAdapter checkOrdersAdp;
	private List<Map<String, String>> checkOrdersList;
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.commonlayout_title_listview_onemenu);

		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("盘点单明细");
	}

	private void initComponents() {

		checkOrdersList = new ArrayList<Map<String, String>>();
		// Each row map key is bound to a text view of the detail row layout, in the same order.
		checkOrdersAdp =
			new SimpleAdapter(this, checkOrdersList,
				R.layout.inventorymanage_checkorders_detail_item, new String[] {
					"GoodsItemName", "BatchNumber", "Barcode",
					"InventoryNumber", "CheckNumber" }, new int[] {
					R.id.goodsItemName_tv, R.id.batchNumber_tv,
					R.id.barcode_tv, R.id.inventoryNumber_tv,
					R.id.checkNumber_tv });

		lv = (ListView) findViewById(R.id.common_lv);

		// The request is sent before the adapter is attached; rows added later reach the list
		// because the adapter wraps checkOrdersList.
		loadCheckOrders(getIntent().getStringExtra("Id"));

		lv.setAdapter(checkOrdersAdp);

		printBtn = (MenuItem) findViewById(R.id.common_print_btn);
		printBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 打印功能
				intent.putExtra("Action",
					"Inventory/PrinByBillNumberForAndroid");
				intent.putExtra("Name", "盘点单明细");
				intent.putExtra("Index", "12");
				intent.putExtra("keyName", "Print_StockTaking");
				intent.putExtra("BillNumber",
					getIntent().getStringExtra("BillNumber"));
				// Params pairs the print key name with the order's bill number, the same values
				// given separately as keyName and BillNumber.
				intent.putExtra("Params", new String[] { "Print_StockTaking",
					getIntent().getStringExtra("BillNumber") });
				intent.putExtra("PrintUtilClassName", "NETWORK");
				// SourceActivity names this class so the print screen can return to it.
				intent.putExtra("SourceActivity",
					"draderel.AndroidClient.InventoryManage.CheckOrdersDetailAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
					PrintViewAct.class, intent, true);
			}
		});
	}

	private void loadCheckOrders(String id) {
		// The dialog is dismissed in the callback after the result has been handled.
		ShowProDlg("加载中...");
		String action = "Inventory/GetInventoryByCheckId";
		try {

			NetworkService.getRemoteClient().CallAsync(action,
				new Object[] { id }, new RPCCallBack() {
					@Override
					public void CallBack(Object obj, Object[] results) {
						// Rows are handled before the dialog is dismissed, but the list itself is
						// filled inside UpdateView.
						asyncLoadCheckOrders(obj, results);
						DismissProDlg();
					}
				}, new Object());
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	private void asyncLoadCheckOrders(Object obj, Object[] res) {
		// An empty result leaves the list empty.
		if (res.length > 0) {
			final DataRecord dr = DataRecord.Parse(res[0].toString());
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					for (Map<String, String> rows : dr.getRows()) {
						// Both quantities are replaced in the row map before it is added, so the
						// list shows the converted text and not the raw server value.
						rows.put("InventoryNumber", Utility
							.GetActualDecimal(rows.get("InventoryNumber")));
						rows.put("CheckNumber", Utility.GetActualDecimal(rows
							.get("CheckNumber")));
						checkOrdersList.add(rows);
					}
					checkOrdersAdp.notifyDataSetChanged();
				}
			});
		}
	}
}
