/*
 * Shows one goods item of a stocktaking and lets the user choose its batch, correct the check
 * quantity and add a note. The batch choices come from a comma-separated intent extra. Choosing a
 * different batch reloads that batch's stock and check quantities from the server on a worker
 * thread. The isFirstLoad flag skips the spinner's first selection callback, so the values passed
 * in the intent are shown until the user picks a batch. Confirm packs the edited values into an
 * Intent and opens the activity named by the SourceActivity extra inside the parent activity
 * group.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 盘点作业
 * 商品项修改作业
 */

public class CheckOperateAlterGoodsItemAct extends BaseActivityChild {

	private TextView goodsName_tv;
	private Spinner batchNumber_sp;
	private TextView inventoryNumber_tv;
	private EditText checkNumber_et;
	private EditText meno_et;

	private MenuItem menuConfirm;

	private ArrayAdapter<String> batchNumberAdp;
	private ArrayList<String> batchNumberList;
	private Intent dataIntent;

	private String chainStoreId;
	private String barcode;
	/**
	 * Pieces of the BatchNumberList extra split on commas, e.g. "A1,B2" gives ["A1", "B2"]; it is
	 * assigned only when that extra has non-blank text.
	 */
	private String[] tempArray;
	private String tempBatchNumber;

	/**
	 * Cleared after the spinner's first onItemSelected call, so only selections after that one
	 * trigger a server reload.
	 */
	private boolean isFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_checkoperate_goodsitem_detail);

		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle("盘点");
	}

	/**
	 * 初始化应用组件
	 */
	private void initComponents() {

		dataIntent = getIntent();
		tempBatchNumber =
			dataIntent.getStringExtra("BatchNumberList");
		chainStoreId =
			dataIntent.getStringExtra("ChainStoreId");
		barcode =
			dataIntent.getStringExtra("Barcode");
		// The split is done only when the extra holds more than whitespace.
		if (tempBatchNumber.trim().length() > 0) {
			tempArray = tempBatchNumber.split(",");
		}
		batchNumberList = new ArrayList<String>();
		// The adapter wraps batchNumberList itself, so entries added to the list later become the
		// spinner's items.
		batchNumberAdp = new ArrayAdapter<String>(this,
			android.R.layout.simple_spinner_item,
			batchNumberList);
		batchNumberAdp
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		goodsName_tv = (TextView) findViewById(R.id.goodsItemName_tv);
		checkNumber_et = (EditText) findViewById(R.id.checkNumber_et);
		meno_et = (EditText) findViewById(R.id.meno_et);
		batchNumber_sp = (Spinner) findViewById(R.id.batchNumber_sp);
		batchNumber_sp.setPrompt("请选择批次码");
		inventoryNumber_tv = (TextView) findViewById(R.id.inventoryNumber_tv);

		// Name, check quantity and stock quantity start from the intent, and the first spinner
		// callback does not overwrite them.
		goodsName_tv.setText(dataIntent.getStringExtra("GoodsItemName"));
		checkNumber_et.setText(dataIntent.getStringExtra("CheckNumber"));
		inventoryNumber_tv.setText(dataIntent.getStringExtra("InventoryNumber"));

		for (int i = 0; i < tempArray.length; i++) {
			batchNumberList.add(tempArray[i]);
		}

		batchNumber_sp.setAdapter(batchNumberAdp);
		batchNumber_sp
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The first callback is skipped; each later selection reloads the quantities
					// for the chosen batch.
					if (!isFirstLoad) {
						// The "无" entry is sent to the server as an empty batch number, and every
						// other entry is sent as it is.
						if (batchNumberList.get(arg2).equals("无")) {
							loadGoodsItem("");
						} else {
							loadGoodsItem(batchNumberList.get(arg2));
						}
					}
					isFirstLoad = false;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		// Preselects the spinner entry that equals the BatchNumber extra; if none matches, the
		// spinner stays at its default position.
		if (dataIntent.getStringExtra("BatchNumber") != null
				&& dataIntent.getStringExtra("BatchNumber").trim().length() > 0) {
			for (int i = 0; i < batchNumberList.size(); i++) {
				if (dataIntent.getStringExtra("BatchNumber").equals(
					batchNumberList.get(i))) {
					batchNumber_sp.setSelection(i);
					break;
				}
			}
		}

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);

		menuConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The result carries the shown quantities, the barcode, the selected batch text,
				// the note and the store id, together with the caller's RequestCode, or -1 when
				// absent, and RESULT_OK.
				final Intent intent = new Intent();
				intent.putExtra("InventoryNumber",
					inventoryNumber_tv.getText().toString());
				intent.putExtra("CheckNumber", checkNumber_et.getText()
					.toString());
				intent.putExtra("Barcode", barcode);
				intent.putExtra("BatchNumber", batchNumber_sp.getSelectedItem()
					.toString());
				intent.putExtra("Meno", meno_et.getText().toString());
				intent.putExtra("ChainStoreId", chainStoreId);
				intent.putExtra("RequestCode", getIntent().getIntExtra(
					"RequestCode", -1));
				intent.putExtra("ResultCode", RESULT_OK);

				final String name =
					getIntent().getStringExtra("SourceActivity");
				// Without a SourceActivity extra, pressing confirm builds the intent but opens
				// nothing.
				if (name != null) {
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent())
								.startSubActivity(CheckOperateAlterGoodsItemAct.this.getClass(name), intent,
									false, true);

						}
					});
				}
			}
		});

	}

	/**
	 * 加载商品项
	 * 
	 * @param batchNumber 批次码
	 */
	private void loadGoodsItem(final String batchNumber) {
		// The request runs on a worker thread; the views are set on the UI thread.
		new Thread() {
			public void run() {
				try {
					String action =
						"Inventory/GetInventoryCheckByBarcode_Batch";
					// The server arguments are ordered store id, barcode and batch number.
					Object[] res =
						NetworkService.getRemoteClient().Call(action,
							new Object[] { chainStoreId, barcode, batchNumber });
					// An empty result leaves the current quantities in place.
					if (res.length > 0) {
						final DataRecord dr = DataRecord.Parse(res[0].toString());
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								// Each row overwrites the two views, so when several rows come
								// back the last one is shown.
								for (Map<String, String> rows : dr.getRows()) {
									checkNumber_et.setText(rows.get("CheckNumber"));
									inventoryNumber_tv.setText(rows.get("InventoryNumber"));
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Errors are printed and then passed to ThrowException.
					ThrowException(e);
				}
			}
		}.start();
	}
}
