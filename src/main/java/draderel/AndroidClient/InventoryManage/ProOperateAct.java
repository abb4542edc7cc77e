/*
 * Runs a purchase stock-in or purchase-return screen where goods are collected into a list and
 * sent to the server as one order. Rows come from four routes: a typed or scanned barcode, goods
 * chosen in a picker, an existing purchase order imported by id, and in-place edits from a detail
 * screen. Each route does its blocking remote call on a worker thread, then adds rows on the UI
 * thread through UpdateView. The displayed rows live in proOperateList and a parallel dataRecord
 * holds one row per index for duplicate lookup. addOrder rebuilds dataRecord from the list and
 * submits it together with the type code.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class ProOperateAct extends BaseActivityChild {
	/**
	 * Set by the delete-all dialog's OK button and read by the worker thread once the dialog wakes
	 * it; every other dialog outcome leaves it false.
	 */
	private boolean isContinue;
	/**
	 * Monitor used by DeleteAllItem's worker thread to wait, and by the dialog callbacks to wake
	 * it.
	 */
	private Object lockObjStatus = new Object();
	private Button add_btn;
	private ImageButton ibtn;
	/**
	 * Rows shown by the list view. Each map is keyed by the adapter's field names plus Id,
	 * Barcode, ChainStoreId and UniqueCount.
	 */
	private List<Map<String, String>> proOperateList;
	private ListViewExt lv;
	private SimpleAdapter proOperateAdp;
	private EditText barcode_et;
	/**
	 * Type code sent with the order and passed to the item editor: 1 when the Type extra is "0",
	 * otherwise 2.
	 */
	private int type;
	/**
	 * Also used for duplicate lookup. Its row i is expected to describe the same goods as
	 * proOperateList row i, because the duplicate checks read one list and update the other at the
	 * same index.
	 */
	private DataRecord dataRecord;//供API提交数据
	/**
	 * Row last tapped or long-pressed; the editor result and the single-row delete both act on
	 * this index.
	 */
	private int currentPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inventorymanage_prooperates);

		initComponents();
		initDataRecord();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 设置标题
		if (this.getIntent().getStringExtra("Type").equals("0")) {
			this.setTitle("采购进货");
			this.type = 1;
		} else {
			this.setTitle("采购退货");
			this.type = 2;
		}

		// The menu callback opens the scanner with request code 0, the same path as the camera
		// button.
		setMenuListener(new CallbackMethods() {
			@Override
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(ProOperateAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 0);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setMenuListener(null);
	}

	/**
	 * 初始化组件
	 */
	private void initComponents() {
		lv = (ListViewExt) this.findViewById(R.id.prooperate_lv);

		proOperateList = new ArrayList<Map<String, String>>();
		// Keys and view ids pair up by position, so GoodsItemName fills goods_tv, and so on
		// through Meno filling meno_tv.
		proOperateAdp = new SimpleAdapter(this,
											proOperateList,
											R.layout.inventorymanage_prooperates_item,
											new String[] { "GoodsItemName", "ChainStoreName", "Number", "BatchNumber", "UniqueNumbers", "Meno" },
											new int[] { R.id.goods_tv, R.id.chainStoreName_tv, R.id.number_tv, R.id.batchNumber_tv, R.id.uniqueNumbers_tv, R.id.meno_tv });

		barcode_et = (EditText) findViewById(R.id.proOperate_code_et);
		// Focus is given through UpdateView so the call runs as a view update rather than directly
		// in creation.
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				UtilTool.getFocus(barcode_et);
			}
		});

		add_btn = (Button) this.findViewById(R.id.proOperate_add_btn);
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String barcode = barcode_et.getText().toString().trim();

				// Blank input only shows a toast. Otherwise the lookup runs on a worker thread,
				// because loadGoodsItem blocks on the network, and the progress dialog spans that
				// whole call.
				if (barcode.length() > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ShowProDlg("加载中...");
							loadGoodsItem(barcode);
							DismissProDlg();
						}

					}).start();
				} else
					ShowToast("请输入编码！");
			}
		});

		ibtn = (ImageButton) this.findViewById(R.id.proOperate_Camera_ibtn);
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProOperateAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		lv.setPageSize(10);
		lv.setAdapter(proOperateAdp);
		lv.setTotalCount(0);
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("菜单");
				menu.add(0, 0, 0, "删除");
				menu.add(0, 1, 1, "全部删除");
			}
		});
		// Opens the row editor with every field of the tapped row. Its answer comes back as
		// request code 1 and replaces the row at currentPos.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentPos = position;
				final Intent intent = new Intent();
				intent.putExtra("Type", type+"");
				intent.putExtra("Id", proOperateList.get(position).get("Id"));
				intent.putExtra("GoodsName", proOperateList.get(position).get("GoodsItemName"));
				intent.putExtra("ChainStoreName", proOperateList.get(position).get("ChainStoreName"));
				intent.putExtra("ChainStoreId", proOperateList.get(position).get("ChainStoreId"));
				intent.putExtra("Number", proOperateList.get(position).get("Number"));
				intent.putExtra("BatchNumber", proOperateList.get(position).get("BatchNumber"));
				intent.putExtra("UniqueNumbers", proOperateList.get(position).get("UniqueNumbers"));
				intent.putExtra("Meno", proOperateList.get(position).get("Meno"));
				// RequestCode 1 lets onActivityResult treat the reply as a row edit.
				intent.putExtra("RequestCode", 1);
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.ProOperateAct");

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(ProOperateAlterGoodsItemAct.class, intent, true);	
					}
				});
			}
		});
		// Returning false leaves the long press unconsumed, so the context menu still opens, with
		// currentPos already pointing at the pressed row.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				currentPos = position;
				return false;
			}
		});

		MenuItem menuGoods = (MenuItem) this.findViewById(R.id.menuGoods);
		menuGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// RequestCode 2 marks the goods-picker reply, which carries a list of goods GUIDs.
				intent.putExtra("RequestCode", 2);
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.ProOperateAct");

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(GoodsItemAct.class, intent, true);
					}
				});
			}
		});

		MenuItem menuLeadingIn = (MenuItem) this.findViewById(R.id.menuLeadingIn);
		menuLeadingIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// RequestCode 3 marks an order import, whose reply carries the order Id.
				intent.putExtra("RequestCode", 3);
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.ProOperateAct");

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(ProOrdersListAct.class, intent, true);	
					}
				});
			}
		});

		MenuItem menuSubmit = (MenuItem) this.findViewById(R.id.menuSubmit);
		menuSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting needs at least one row. addOrder then runs on a worker thread, since
				// it makes a blocking remote call.
				if (proOperateList.size() <= 0)
					ShowToast("请选择消费项目！");
				else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							addOrder();
						}

					}).start();
				}
			}
		});
	}

	private void initDataRecord() {
		dataRecord = new DataRecord();
		// Column order matters: every AddRow call in this class passes its seven values in exactly
		// this sequence.
		dataRecord.AddColumns("Id", "Barcode", "ChainStoreId", "Number", "BatchNumber", "UniqueNumbers", "Meno");
	}

	private void refreshListView() {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				proOperateAdp.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sets the total to number + 1. loadGoodsItem passes the current total, so 3 becomes 4;
	 * getBarcodes passes count - 1, so 5 imported rows give a total of 5.
	 */
	private void refreshListView(final int number) {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				lv.setTotalCount(number + 1);
				proOperateAdp.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 根据条形码查消费项目（判断是否已经添加过）
	 * 
	 * @param barcode
	 *            条形码
	 * @return 是否已经添加过
	 */
	private boolean checkExistence(String barcode) {
		boolean isExiste = false;

		// Scans dataRecord by barcode and stops at the first match. Worked case: a match at index
		// 2 whose Number is "2" becomes "3" in both proOperateList and dataRecord, and the list
		// redraws.
		int size = dataRecord.getRows().size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (dataRecord.getRows().get(i).get("Barcode").toString().equals(barcode)) {
					// Integer.valueOf throws if Number is not an integer string; callers catch the
					// exception and report it.
					int number = Integer.valueOf(proOperateList.get(i).get("Number"));
					proOperateList.get(i).put("Number", (number + 1) + "");
					dataRecord.getRows().get(i).put("Number", (number + 1) + "");

					isExiste = true;
					refreshListView();
					return isExiste;
				}
			}
		}
		return isExiste;
	}

	/**
	 * 根据消费项目GUID查消费项目（判断是否已经添加过）
	 * 
	 * @param goodsItemGuid
	 *            消费项目GUID
	 * @return 是否已经添加过
	 */
	private boolean checkExistByGoodsItemGuid(String goodsItemGuid) {
		boolean isExist = false;

		// Same increment-on-match as checkExistence, but the match is on the Id column instead of
		// Barcode.
		int size = dataRecord.getRows().size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (dataRecord.getRows().get(i).get("Id").toString().equals(goodsItemGuid)) {
					int number = Integer.valueOf(proOperateList.get(i).get("Number"));
					proOperateList.get(i).put("Number", (number + 1) + "");
					dataRecord.getRows().get(i).put("Number", (number + 1) + "");

					isExist = true;
					refreshListView();
					return isExist;
				}
			}
		}
		return isExist;
	}

	/**
	 * Called from a worker thread. The remote lookup by barcode runs before any duplicate check,
	 * so a repeat scan still makes the network call and then only bumps the existing row's Number.
	 */
	private void loadGoodsItem(final String barcode) {

		try {
			String action = "Inventory/GetProcurementByBarcode";
			final Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { barcode });
			// The rows join the list on the UI thread, which the list view draws from.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					try {
						if (res.length > 0) {
							// The duplicate check runs on the UI thread, alongside the list
							// mutations it reads.
							if (checkExistence(barcode) == false) {
								DataRecord dr = DataRecord.Parse(res[0].toString());
								// Rows from the server get empty batch, unique-number and memo
								// fields and a UniqueCount of "0", so the adapter and the editor
								// find every key they read.
								dr.AddColumns("BatchNumber", "UniqueNumbers", "UniqueCount", "Meno");

								for (Map<String, String> rows : dr.getRows()) {
									rows.put("BatchNumber", "");
									rows.put("UniqueNumbers", "");
									rows.put("UniqueCount", "0");
									rows.put("InventoryNumber", "");
									rows.put("Meno", "");

									proOperateList.add(rows);
									dataRecord.AddRow(rows.get("Id"), 
														rows.get("Barcode"), 
														rows.get("ChainStoreId"), 
														rows.get("Number"), 
														rows.get("BatchNumber"), 
														rows.get("UniqueNumbers"), 
														rows.get("Meno"));
								}
								refreshListView(lv.getTotalCount());
							}
						} else {
							ShowToast("消费项目不存在！");
						}
					} catch (Exception e) {
						ThrowException(e);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Called once per GUID from the picker's worker thread. Unlike loadGoodsItem, it checks for a
	 * duplicate before the remote call, so goods already in the list only get their Number raised.
	 */
	private void addByGuid(final String goodsItemGuid) {
		try {
			String action = "Inventory/GetProcurementByGoodsItemsGuid";
			if (checkExistByGoodsItemGuid(goodsItemGuid) == false) {
				final Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { goodsItemGuid });
				// The rows join the list on the UI thread, which the list view draws from.
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						try {
							if (res.length > 0) {
								DataRecord dr = DataRecord.Parse(res[0].toString());
								dr.AddColumns("BatchNumber", "UniqueNumbers", "UniqueCount", "Meno");

								for (Map<String, String> rows : dr.getRows()) {
									rows.put("BatchNumber", "");
									rows.put("UniqueNumbers", "");
									rows.put("UniqueCount", "0");
									rows.put("InventoryNumber", "");
									rows.put("Meno", "");

									proOperateList.add(rows);
									dataRecord.AddRow(rows.get("Id"), 
														rows.get("Barcode"), 
														rows.get("ChainStoreId"), 
														rows.get("Number"), 
														rows.get("BatchNumber"), 
														rows.get("UniqueNumbers"), 
														rows.get("Meno"));
								}
								refreshListView(lv.getTotalCount());
							} else {
								ShowToast("消费项目不存在！");
							}
						} catch (Exception e) {
							ThrowException(e);
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Code 0 is the barcode scanner; codes 1 to 3 match the RequestCode extras this class sets
		// for the editor, the goods picker and the order import.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// The scanned value goes into the barcode box, and the click reuses the add
				// button's validation and lookup.
				barcode_et.setText(data.getStringExtra("cardId"));
				add_btn.performClick();
			}
			break;

		case 1:
			if (resultCode == RESULT_OK) {
				Map<String, String> proOperateData = new HashMap<String, String>();
				// Copying the row keeps Id and Barcode, which the editor does not return, while
				// the edited fields overwrite the copy. Only proOperateList changes here; addOrder
				// later rebuilds dataRecord from it.
				proOperateData.putAll(proOperateList.get(currentPos));

				proOperateData.put("Number", data.getStringExtra("Number"));
				proOperateData.put("ChainStoreName", data.getStringExtra("ChainStoreName"));
				proOperateData.put("ChainStoreId", data.getStringExtra("ChainStoreId"));
				proOperateData.put("BatchNumber", data.getStringExtra("BatchNumber"));
				proOperateData.put("UniqueNumbers", data.getStringExtra("UniqueNumbers"));
				proOperateData.put("UniqueCount", data.getStringExtra("UniqueCount"));
				proOperateData.put("Meno", data.getStringExtra("Meno"));

				proOperateList.remove(currentPos);
				proOperateList.add(currentPos, proOperateData);

				refreshListView();
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				final Bundle bResult = data.getExtras();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Package selections are ignored. A null GUID list adds nothing but still
						// shows and dismisses the progress dialog.
						if (bResult.getBoolean("IsPackage") == false) {
							ArrayList<String> goodsItemGuids = bResult.getStringArrayList("GoodsItemGuids");

							ShowProDlg("加载中...");
							if (goodsItemGuids != null)
								for (String goodsItemGuid : goodsItemGuids)
									addByGuid(goodsItemGuid);
							DismissProDlg();
						}
					}

				}).start();
			}
			break;

		case 3:
			if (resultCode == RESULT_OK) {
				// Importing an order replaces the current contents, so both lists are emptied
				// before the order's lines are fetched.
				dataRecord.clear();
				proOperateList.clear();//清空item

				new Thread(new Runnable() {
					@Override
					public void run() {
						ShowProDlg("加载中...");
						getBarcodes(data.getStringExtra("Id"));
						DismissProDlg();
					}

				}).start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the lines of an existing purchase order into both lists. Rows are taken as parsed with
	 * no blank fields added; only a missing Meno defaults to an empty string.
	 */
	private void getBarcodes(String procureId) {
		try {
			String action = "Inventory/GetProcurementInfoByProcureId_Batch";
			final Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { procureId });
			// The rows join the list on the UI thread, which the list view draws from.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					try {
						// A blank or missing first result leaves the cleared lists empty and shows
						// no message.
						if (res.length > 0 && res[0].toString().trim().length() > 0) {
							DataRecord dr = DataRecord.Parse(res[0].toString());
							int count = 0;
							for (Map<String, String> rows : dr.getRows()) {
								count++;
								proOperateList.add(rows);
								dataRecord.AddRow(rows.get("Id"), 
													rows.get("Barcode"), 
													rows.get("ChainStoreId"), 
													rows.get("Number"), 
													rows.get("BatchNumber"), 
													rows.get("UniqueNumbers"), 
													rows.containsKey("Meno") ? rows.get("Meno") : "");
							}
							// count - 1 makes refreshListView set the total to exactly count,
							// matching the freshly cleared list.
							refreshListView(count - 1);
						}
					} catch (Exception e) {
						ThrowException(e);
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	private void addOrder() {
		// The payload is rebuilt from proOperateList at submit time. Edits made in the item
		// screen are sent even though they never reached dataRecord earlier.
		if (dataRecord.getRows().size() > 0) {
			dataRecord.clear();
		}

		this.ShowProDlg("处理中...");

		// A row that fails to copy is reported and skipped, and the loop goes on with the rest.
		for (int i = 0; i < proOperateList.size(); i++) {
			try {
				if (proOperateList.get(i).containsKey("Meno"))
					dataRecord.AddRow(proOperateList.get(i).get("Id"), 
										proOperateList.get(i).get("Barcode"), 
										proOperateList.get(i).get("ChainStoreId"),
										proOperateList.get(i).get("Number"),
										proOperateList.get(i).get("BatchNumber"),
										proOperateList.get(i).get("UniqueNumbers"),
										proOperateList.get(i).get("Meno"));
				else
					dataRecord.AddRow(proOperateList.get(i).get("Id"), 
										proOperateList.get(i).get("Barcode"), 
										proOperateList.get(i).get("ChainStoreId"),
										proOperateList.get(i).get("Number"),
										proOperateList.get(i).get("BatchNumber"),
										proOperateList.get(i).get("UniqueNumbers"),
										"");
			} catch (Exception e) {
				this.ThrowException(e);
				e.printStackTrace();
			}
		}

		try {
			String action = "Inventory/AddProcurement";
			// The server receives the type code (1 or 2) and the rebuilt table.
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] { type, dataRecord });
			if (res.length > 0) {
				// The reply is read as res[0] = "True" or "False" with a message in res[1]. Any
				// other first value, or an empty reply, only closes the progress dialog.
				if (res[0].toString().equals("True")) {
					ShowToast(res[1].toString());
					DismissProDlg();

					final Intent intent = new Intent();
					// Returns to the screen named by the SourceActivity extra, passing back the
					// RequestCode this screen was opened with (-1 if absent) and RESULT_OK.
					intent.putExtra("RequestCode", this.getIntent().getIntExtra("RequestCode", -1));
					intent.putExtra("ResultCode", RESULT_OK);

					final Class<?> sourceClass = this.getClass(this.getIntent().getStringExtra("SourceActivity"));

					((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((MainGroupAct) getParent()).startSubActivity(sourceClass, intent, false, true);
						}
					});
				} else if (res[0].toString().equals("False")) {
					this.ShowMsgBox(res[1].toString(), "提示");
					DismissProDlg();
				} else
					DismissProDlg();
			} else
				DismissProDlg();
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread from the context menu. The dataRecord removal is guarded because
	 * that record can hold fewer rows than the list.
	 */
	private void DeleteItem(int rowIndex) {
		isContinue = false;

		proOperateList.remove(rowIndex);
		// 保持查重用的记录与列表同步
		if (rowIndex < dataRecord.getRows().size())
			dataRecord.getRows().remove(rowIndex);
		refreshListView();
	}

	/**
	 * Must run off the UI thread: the dialog's callbacks are delivered on the UI thread, and
	 * waiting there would stop them from ever firing to end the wait.
	 */
	private void DeleteAllItem() {
		isContinue = false;
		// OK sets isContinue and wakes the waiter, while Cancel and dismissal only wake it, so
		// only OK clears the rows.
		ShowMsgBox("删除全部消费项目?", "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (lockObjStatus) {
					isContinue = true;

					lockObjStatus.notify();
				}
			}
		}, R.string.string_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (lockObjStatus) {
					lockObjStatus.notify();
				}
			}

		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				synchronized (lockObjStatus) {
					lockObjStatus.notify();
				}
			}

		});

		// 等待对话框选择结果
		synchronized (lockObjStatus) {
			try {
				// Blocks until one of the three dialog callbacks calls notify. If interrupted, it
				// falls through with isContinue false.
				lockObjStatus.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (isContinue) {
			dataRecord.clear();
			proOperateList.clear();
			refreshListView();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids 0 and 1 are the single delete and delete-all entries added by the context menu
		// listener.
		switch (item.getItemId()) {
		case 0:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads currentPos at the time this line runs, which holds the row set by the
					// long-press listener.
					DeleteItem(currentPos);
				}

			}).start();
			break;

		case 1:
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeleteAllItem();
				}

			}).start();
			break;

		default:
			break;
		}

		return false;
	}
}
