/*
 * Shows the lines of one purchase order, whose id arrives as the ProcureId extra, and lets the
 * user print it by bill number. initComponents has to run first so procureId and the adapter exist
 * before the background load reads them. That load fetches all lines in one remote call behind a
 * progress dialog, fills in empty batch numbers, and then adds the rows on the UI side via
 * UpdateView.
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
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/****
 * 采购单明细
 * 
 */
public class ProOrdersDetail extends BaseActivityChild {
	private Intent dataIntent;
	private String procureId;
	private ListView lv;
	private List<Map<String, String>> proOdersDetailList;
	private SimpleAdapter proOdersDetailAdp;
	private MenuItem printBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_proorders_detail);
		initComponents();
		new Thread(new Runnable() {
			public void run() {
				ShowProDlg("加载中...");
				loadProOrdersDetails();
				DismissProDlg();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("采购单明细");
	}

	/****
	 * 初始化组件
	 */
	private void initComponents() {
		dataIntent = getIntent();
		// Set by ProOrdersAct from the tapped row's Id; loadProOrdersDetails sends it as the only
		// call argument.
		procureId = dataIntent.getStringExtra("ProcureId");
		printBtn = (MenuItem) findViewById(R.id.menu_print_btn);
		lv = (ListView) findViewById(R.id.proOrdersDetail_lv);
		proOdersDetailList = new ArrayList<Map<String, String>>();
		proOdersDetailAdp = new SimpleAdapter(this, proOdersDetailList,
				R.layout.inventorymanage_proorders_detail_item, new String[] {
						"GoodsItemName", "Barcode", "ChainStoreName", "Number",
						"BatchNumber", "UniqueNumbers", "Meno" }, new int[] {
						R.id.goodsName_tv, R.id.barcode_tv,
						R.id.chainStoreName_tv, R.id.number_tv,
						R.id.batchNumber_tv, R.id.uniqueNumbers_tv,
						R.id.meno_tv });
		lv.setAdapter(proOdersDetailAdp);
		printBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("Action", "Inventory/PrinByBillNumberForAndroid");
				intent.putExtra("Name", "采购单明细");
				intent.putExtra("Index", "12");
				// The print parameters are a fixed report key plus the BillNumber extra from
				// ProOrdersAct, so printing is keyed by bill number rather than by procureId.
				intent.putExtra("Params", new String[] { "Print_Purchase",
						getIntent().getStringExtra("BillNumber") });
				intent.putExtra("PrintUtilClassName", "NETWORK");
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.ProOrdersDetail");

				final NewBaseActivityGroup parent = (NewBaseActivityGroup) getParent();
				// The print screen is started directly here, not wrapped in UpdateView as in the
				// list screens.
				parent.startSubActivity(PrintViewAct.class, intent, true);
			}
		});
	}

	/****
	 * 获取数据
	 */
	private void loadProOrdersDetails() {
		try {
			String action = "Inventory/GetProcurementInfoByProcureId_Batch";
			Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { procureId });
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				// Rows are gathered off the UI thread into a separate list and handed to the
				// adapter's list only inside UpdateView, so the bound list changes only on the UI
				// side.
				final List<Map<String, String>> loadedRows = new ArrayList<Map<String, String>>();
				for (Map<String, String> rows : dr.getRows()) {
					// An empty batch number is shown as the placeholder text instead of a blank
					// field.
					if (rows.get("BatchNumber").equals("")) {
						rows.put("BatchNumber", "无");
					}
					loadedRows.add(rows);
				}
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						proOdersDetailList.addAll(loadedRows);
						proOdersDetailAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			// Any failure in the call or in parsing goes to ThrowException, and no rows are added.
			ThrowException(e);
			e.printStackTrace();
		}
	}
}
