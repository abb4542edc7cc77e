/*
 * Edits one goods line of a transfer: quantity, batch number, selected serial ("unique") numbers
 * and a memo. Starting values come from the launching intent. Batch numbers are fetched on a
 * worker thread and can preselect a batch and serials from the "SBatchNumber" and "SUniqueNumbers"
 * extras. Touching the serial field fetches that batch's serials on another thread and shows them
 * in a multi-choice dialog, which writes a comma-joined selection back into the field. Confirm
 * checks the quantity against the number of chosen serials and hands all values back through the
 * parent NewBaseActivityGroup to the SourceActivity.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class TransferAlterGoodsItemAct extends BaseActivityChild {
	private MenuItem menuConfirm;
	private String goodsItemId, chainStoreId,barcode;
	private TextView goodsName_tv;
	private EditText uniqueNumber_et, number_et, meno_et;
	private Spinner batchNumber_sp;
	private ArrayAdapter<String> batchNumberAdp;
	private ArrayList<String> batchNumberList;
	/**
	 * Lets the first selection event leave the serial field alone; later batch changes clear it
	 * because the serials were fetched for the previous batch.
	 */
	private boolean isFirstLoad = true;
	private Intent dataIntent;
	private String uniqueNumber;
	/**
	 * Passed as the page size to the serial query; only page 0 is ever requested here.
	 */
	private static final int pageSize = 100;
	private String[] uniqueNumbers;
	/**
	 * Checked state for the dialog, rebuilt all false on each fetch, so earlier picks in the field
	 * are not shown as ticked.
	 */
	private boolean[] isChoose;
	/**
	 * Indices ticked in the dialog, kept in click order, which is the order they are written to
	 * the field.
	 */
	private List<Integer> chose;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_transfer_detail_alter_goodsitem);
		initComponents();
		// Network call off the UI thread; list and spinner changes happen inside UpdateView.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadBatchList();
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("调拨");
	}
	private void initComponents() {
		dataIntent = getIntent();
		goodsItemId = dataIntent.getStringExtra("GoodsItemId");
		chainStoreId = dataIntent.getStringExtra("ChainStoreId");
		barcode=dataIntent.getStringExtra("Barcode");
		// 初始化list
		batchNumberList = new ArrayList<String>();
		// 初始化adp
		batchNumberAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, batchNumberList);
		batchNumberAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 初始化页面控件
		uniqueNumber_et = (EditText) findViewById(R.id.uniqueNumbers_et);
		goodsName_tv = (TextView) findViewById(R.id.goodsName_tv);
		number_et = (EditText) findViewById(R.id.number_et);
		meno_et = (EditText) findViewById(R.id.meno_et);
		batchNumber_sp = (Spinner) findViewById(R.id.batchNumber_sp);
		batchNumber_sp.setPrompt("请选择批次码");
		goodsName_tv.setText(dataIntent.getStringExtra("GoodsItemName"));
		number_et.setText(dataIntent.getStringExtra("Number"));
		batchNumber_sp.setAdapter(batchNumberAdp);
		batchNumber_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (!isFirstLoad) {
					uniqueNumber_et.setText("");
				}
				isFirstLoad = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 设置软键盘不要弹出来
		uniqueNumber_et.setInputType(InputType.TYPE_NULL);
		// The field takes no keyboard input, so this touch is the only way to fill it. It acts
		// only on ACTION_DOWN, so one tap triggers one fetch.
		uniqueNumber_et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (batchNumber_sp.getSelectedItem() == null) {
						return false;
					}
					// "无" is the placeholder for a batch without serials, so there is nothing to
					// fetch.
					if (!batchNumber_sp.getSelectedItem().toString().equals("无")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadUnique(0);
							}
						}).start();
					} else {
						ShowToast("无序列码！");
					}
				}
				// Returning false lets the EditText's normal touch handling continue.
				return false;
			}
		});

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (batchNumber_sp.getSelectedItem() == null) {
					return;
				}
				// 验证输入信息是否合法
				if (number_et.getText().toString().trim().length() <= 0) {
					ShowToast("请填写数量");
					return;
				}
				// The trimmed-length check above ensures the text is not blank before it is
				// parsed.
				int number = Integer.valueOf(number_et.getText().toString());
				if (number <= 0) {
					ShowToast("数量不能小于0");
					return;
				}
				// "A,B,C" gives 3, so a quantity of 2 is rejected. An empty field still splits
				// into one part, which the quantity ≥ 1 check already allows.
				int count = uniqueNumber_et.getText().toString().split(",").length;
				//判断数量
				if (count > number) {
					ShowToast("数量小于批次码的数量！");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("UniqueNumbers", uniqueNumber_et.getText().toString());
				intent.putExtra("Number", number_et.getText().toString());
				intent.putExtra("Barcode", barcode);
				intent.putExtra("BatchNumber", batchNumber_sp.getSelectedItem().toString());
				intent.putExtra("Meno", meno_et.getText().toString());
				intent.putExtra("ChainStoreId",chainStoreId);
				intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", Activity.RESULT_OK);
				final String name = getIntent().getStringExtra("SourceActivity");
				if (name != null) {
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) TransferAlterGoodsItemAct.this.getParent())
									.startSubActivity(TransferAlterGoodsItemAct.this.getClass(name), intent, false, true);
						}
					});
				}
			}
		});
		meno_et.setText(dataIntent.getStringExtra("Meno"));
	}

	/**
	 * Each non-blank "Value" row is added once. Blank values collapse into one "无" entry, and a
	 * response with no rows gives just "无".
	 */
	private void loadBatchList() {
		final String action = "Inventory/GetBatchList";
		try {
			// 调用对应的webservice
			final Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { chainStoreId, goodsItemId });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						DataRecord dr = DataRecord.Parse(res[0].toString());
						if (dr.getRows().size() > 0) {
							for (Map<String, String> rows : dr.getRows()) {
								if (rows.get("Value") != null && (rows.get("Value").trim().length() > 0)) {
									// 判断是否存在该对象
									if (!check(rows.get("Value"))) {
										batchNumberList.add(rows.get("Value"));
									}
								} else {
									if (!check("无")) {
										batchNumberList.add("无");
									}
								}
							}
						} else {
							batchNumberList.add("无");
						}
						batchNumberAdp.notifyDataSetChanged();
						// The stored batch is reselected and its serials restored only when a
						// non-empty "SBatchNumber" was passed in.
						if (dataIntent.getStringExtra("SBatchNumber") != null
								&& !dataIntent.getStringExtra("SBatchNumber").equals("")) {
							for (int i = 0; i < batchNumberList.size(); i++) {
								if (batchNumberList.get(i).equals(dataIntent.getStringExtra("SBatchNumber"))) {
									batchNumber_sp.setSelection(i);
									break;
								}
							}
							if (dataIntent.getStringExtra("SUniqueNumbers") != null
									&& !dataIntent.getStringExtra("SUniqueNumbers").equals("")) {
								uniqueNumber_et.setText(dataIntent.getStringExtra("SUniqueNumbers"));
							}
						}
					}
				});
			} else {
				// An empty response leaves the batch spinner empty, so touch and confirm return
				// early.
				ShowToast("消费项目不存在！");
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan of the batch list; true if any entry equals name. Used to keep batch entries
	 * unique.
	 */
	private boolean check(String name) {
		boolean isExist = false;
		for (int i = 0; i < batchNumberList.size(); i++) {
			if (batchNumberList.get(i).equals(name)) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * The selected batch text is sent with the page index and size. The returned rows are joined
	 * into a comma list, split into uniqueNumbers, and passed to the dialog.
	 */
	private void loadUnique(final int pageIndex) {
		final String action = "Inventory/GetUniqueByBatch";
		try {
			// 调用对应的webservice
			final Object[] res = NetworkService.getRemoteClient().Call(
					action,
					new Object[] { chainStoreId, goodsItemId, batchNumber_sp.getSelectedItem().toString(), pageIndex,
							pageSize });
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					if (res.length > 0) {
						DataRecord dr = DataRecord.Parse(res[0].toString());
						StringBuffer sb = new StringBuffer();
						for (Map<String, String> map : dr.getRows()) {
							sb.append(map.get("UniqueNumber"));
							sb.append(",");
						}
						// The trailing comma is cut off: rows X and Y build "X,Y," which becomes
						// "X,Y".
						if (sb != null && sb.toString().trim().length() > 0) {
							uniqueNumber = sb.subSequence(0, sb.length() - 1).toString();
						} else {
							uniqueNumber = "";
						}
						if (uniqueNumber.trim().length() > 0) {
							uniqueNumbers = uniqueNumber.split(",");
							if (uniqueNumbers.length > 0) {
								isChoose = new boolean[uniqueNumbers.length];
								for (int i = 0; i < isChoose.length; i++)
									isChoose[i] = false;
								showMultiChoiceItems();
							}
						} else {
							ShowToast("无序列码!");
						}
					}
				}
			});
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 弹出多选框
	 */
	private void showMultiChoiceItems() {
		chose = new ArrayList<Integer>();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("多项选择");
		builder.setMultiChoiceItems(uniqueNumbers, isChoose, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				// The removal goes through Integer.valueOf so that remove(Object) drops the
				// matching index value rather than the element at that position.
				if (isChecked)
					chose.add(whichButton);
				else
					chose.remove(Integer.valueOf(whichButton));
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The chosen serials are joined in click order, and the last comma is dropped.
				// With nothing ticked, the field is cleared.
				String str = "";
				for (int i = 0; i < chose.size(); i++) {
					str += uniqueNumbers[chose.get(i)] + ",";
				}
				if (str.trim().length() > 0) {
					uniqueNumber_et.setText(str.substring(0, str.length() - 1));
				} else {
					uniqueNumber_et.setText("");
				}
			}
		});
		// Cancel leaves the field's previous text unchanged.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
}
