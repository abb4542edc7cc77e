/*
 * Builds and submits a stock transfer between two chain stores. The Type extra picks the mode: "1"
 * inbound, "2" outbound, "3" viewing or editing an existing transfer. onCreate wires the views,
 * then a background thread fetches the store list, fills both spinners with a trailing placeholder
 * entry and, for type 3, loads the saved transfer's header and rows. Rows in transferOrderList
 * back the list adapter and come from picked goods, serial lookups against the selected outbound
 * store, or an imported transfer; sub-screens return through onActivityResult under request codes
 * 0, 1 and 2. submit validates the two stores, packs a header record and one item record per row,
 * and posts them on a worker thread.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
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
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child of a NewBaseActivityGroup: sub-screens are opened and closed through
 * getParent(), and worker threads change the UI only through UpdateView.
 */
public class TransferOrdersDetailAct extends BaseActivityChild{
	private TextView tv1,tv2;
	private EditText uniqueNumber_et,time_et,meno_et;
	private MenuItem goodsItemMenu,inputMenu,submitMenu,printBtn;
	/**
	 * Rows of the transfer, keyed GoodsItemName, GoodsItemId, Number, Barcode, BatchNumber,
	 * UniqueNumbers and Meno. Network callbacks and worker threads append to it, and the adapter
	 * reads it directly, so every change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> transferOrderList;
	private SimpleAdapter transferOrderAdp;
	private Button add_btn;
	/**
	 * type is "1", "2" or "3" from the Type extra; transferId is the id sent with an edit when
	 * type is "3".
	 */
	private String type,transferId;
	private ListView lv;
	/**
	 * Position of the last clicked or long-pressed row; the row editor result (request 0) and
	 * single-row delete both act on it.
	 */
	private int currentPos;
	private Intent dataIntent;
	private Class classes;
	private Spinner outChainStoreName_sp,inChainStoreName_sp;
	private List<String> outChainStore,inChainStore;
	private ArrayAdapter<String> outChainStoreAdp,inChainStoreAdp;
	/**
	 * Maps a store's display name to its id; the spinners hold names only, so every id lookup goes
	 * through this map.
	 */
	private Map<String, String> chainStoreMap;
	/**
	 * Set by the confirmation dialog in DeleteAllItem and read after the waiting thread wakes.
	 */
	private boolean isContinue;
	private SlidingDrawer sd;
	private ImageView iv;
	private String chainStoreId;
	private SimpleDateFormat formatter;
	private Date curDate;
	private String todayDate;
	/**
	 * Guards against opening a second date dialog, since one touch gesture delivers several touch
	 * events.
	 */
	private boolean isTimeShowing=false;
	/**
	 * For type 3, status "0" together with isEdit "1" is what makes the transfer editable.
	 */
	private String isIn,isOut,status;
	/**
	 * 0 until a transfer is imported through request code 2; loadTransferInfo restores the date,
	 * stores and memo only while it is 0, so an import adds rows without overwriting the header.
	 */
	private int channel=0;
	/**
	 * Last applied outbound spinner position, -1 before any; the selection listener compares
	 * against it.
	 */
	private int outSelPos = -1;
	private String isEdit,batchNumers;
	/**
	 * Header rows returned by loadTransferInfo; only the first is read.
	 */
	private List<Map<String, String>> searchList;
	/**
	 * Monitor for the handshake between the DeleteAllItem dialog buttons and the worker thread
	 * waiting on them.
	 */
	private Object lockObjStatus = new Object();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_transferorders_details);
		// initComponents must finish first because it creates the lists, map and adapters that
		// loadChainStore fills.
		initComponents();
		new Thread(new Runnable() {
			public void run() {
				// loadChainStore uses a blocking remote Call, so it runs off the UI thread.
				loadChainStore();
			};
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title follows Type; any other value leaves the title unchanged.
		if (dataIntent.getStringExtra("Type").equals("1")) {
			setTitle("库存调入");
		}else if (dataIntent.getStringExtra("Type").equals("2")) {
			setTitle("库存调出");
		}else if (dataIntent.getStringExtra("Type").equals("3")) {
			setTitle("库存调拨");
		}
		((MainGroupAct) getParent()).setLButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!type.equals("3")) {
					if (transferOrderList.size() > 0) {
						ShowMsgBox("确定放弃当前操作?", null, R.string.string_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								transferOrderList.clear();
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						},R.string.string_cancel,null);
					}else {
						((NewBaseActivityGroup) getParent()).backToPreviousAct();
					}
				}else {
					((NewBaseActivityGroup) getParent()).backToPreviousAct();
				}	
			}
		});
	}
	
	private void initComponents() {
		printBtn=(MenuItem) findViewById(R.id.menu_print_btn);
		printBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Action", "Inventory/PrinByBillNumberForAndroid");
				intent.putExtra("Name", "库存调拨明细");
				intent.putExtra("Index", "12");
				// The print screen receives the report key and this screen's BillNumber extra as
				// its parameters.
				intent.putExtra("Params", new String[] { "Print_Transfer",
						getIntent().getStringExtra("BillNumber") });
				intent.putExtra("PrintUtilClassName", "NETWORK");
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.TransferOrdersDetailAct");
				((NewBaseActivityGroup) getParent()).startSubActivity(
						PrintViewAct.class, intent, true);
			}
		});
		// Date text uses zero-padded year-month-day; types 1 and 2 put today's date into the time
		// field.
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		curDate = new Date (System.currentTimeMillis());
		todayDate = formatter.format(curDate);
		dataIntent = getIntent();
		if (dataIntent.hasExtra("Status")) {
			status = dataIntent.getStringExtra("Status");
		}
		if (dataIntent.hasExtra("TransferId")) {
			transferId = dataIntent.getStringExtra("TransferId");
		}
		add_btn = (Button) findViewById(R.id.add_btn);
		uniqueNumber_et = (EditText) findViewById(R.id.uniqueNumber_et);
		isIn=dataIntent.getStringExtra("IsIn");
		isOut=dataIntent.getStringExtra("IsOut");
		isEdit=dataIntent.getStringExtra("IsEdit");
		meno_et=(EditText) findViewById(R.id.meno_et);
		type = dataIntent.getStringExtra("Type");
		transferOrderList = new ArrayList<Map<String,String>>();
		searchList = new ArrayList<Map<String,String>>();
		// Maps five row keys to five TextViews of the item layout; Barcode and GoodsItemId stay in
		// the maps without being shown.
		transferOrderAdp = new SimpleAdapter(this,
				transferOrderList, R.layout.inventorymanage_transferorders_details_item,
				new String[] { "GoodsItemName", "Number","BatchNumber","UniqueNumbers","Meno" }, new int[] {
						R.id.goodsName_tv, R.id.number_tv,R.id.batchNumber_tv,R.id.uniqueNumbers_tv,R.id.meno_tv });
		inChainStoreName_sp = (Spinner) findViewById(R.id.inChainStoreName_sp);
		outChainStoreName_sp = (Spinner) findViewById(R.id.outChainStoreName_sp);
		inChainStore = new ArrayList<String>();
		outChainStore = new ArrayList<String>();
		chainStoreMap = new HashMap<String, String>();
		inChainStoreAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, inChainStore);
		outChainStoreAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outChainStore);
		inChainStoreName_sp.setPrompt("请选择店面");
		outChainStoreName_sp.setPrompt("请选择店面");
		inChainStoreAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		outChainStoreAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		inChainStoreName_sp.setAdapter(inChainStoreAdp);
		outChainStoreName_sp.setAdapter(outChainStoreAdp);
		sd = (SlidingDrawer) findViewById(R.id.slidingdrawer_sd);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		iv = (ImageView) findViewById(R.id.imageView);
		lv = (ListView) findViewById(R.id.transferOders_lv);
		lv.setAdapter(transferOrderAdp);
		// Looks up a serial in the selected outbound store; it needs a non-blank trimmed serial
		// and a real store rather than the placeholder entry.
		add_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (uniqueNumber_et.getText().toString().trim().length() > 0) {
					if (!outChainStoreName_sp.getSelectedItem().toString().equals("暂不确定")) {
						chainStoreId = chainStoreMap.get(outChainStoreName_sp.getSelectedItem().toString());
						loadUnique(chainStoreId, uniqueNumber_et.getText().toString().trim());
					} else {
						ShowToast("请选择调出店面!");
					}
				}else {
					ShowToast("请填写序列码!");
				}
			}
		});
		// Opens the row editor with the row's fields and the outbound store id under request code
		// 0. Type 3 allows it only when isEdit is "1" and status is "0"; the other types need an
		// outbound store first, because batch and serial choices depend on it.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				currentPos=arg2;
				if (type.equals("3")) {
					if (!isEdit.equals("1")||!status.equals("0")) {
						return;
					}
				}else {
					if (outChainStoreName_sp.getSelectedItem().toString().equals("暂不确定")) {
							ShowToast("请选择调出店面!");
							return;
					}
				}
				chainStoreId = chainStoreMap.get(outChainStoreName_sp.getSelectedItem().toString());
				 final Intent intent = new Intent();
				 intent.putExtra("GoodsItemName", transferOrderList.get(arg2).get("GoodsItemName"));
				 intent.putExtra("GoodsItemId", transferOrderList.get(arg2).get("GoodsItemId"));
				 intent.putExtra("Number", transferOrderList.get(arg2).get("Number"));
				 intent.putExtra("Barcode", transferOrderList.get(arg2).get("Barcode"));
				 intent.putExtra("SBatchNumber", transferOrderList.get(arg2).get("BatchNumber"));
				 intent.putExtra("SUniqueNumbers", transferOrderList.get(arg2).get("UniqueNumbers"));
				 intent.putExtra("Meno", transferOrderList.get(arg2).get("Meno"));
				 intent.putExtra("ChainStoreId", chainStoreId);
				 intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.TransferOrdersDetailAct");
				 intent.putExtra("RequestCode", 0);
				 UpdateView(new ViewUpdate() {
						
					
						@Override
						public void OnUpdate() {
							  ((NewBaseActivityGroup) getParent()).startSubActivity(TransferAlterGoodsItemAct.class, intent,
										true);
						}
					});
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				currentPos = arg2;
				// Returning false lets the long press go on to open the context menu, which acts
				// on the position stored here.
				return false;
			}
		});
		// Item ids 0 and 1 are handled in onContextItemSelected; for type 3 the menu is filled
		// only when the Status extra exists and the transfer is editable.
		lv.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {		
				if (type.equals("3")) {
					if (dataIntent.hasExtra("Status")&&(isEdit.equals("1"))&&(status.equals("0"))) {
						menu.setHeaderTitle("菜单");
						menu.add(0, 0, 0, "删除");
						menu.add(0, 1, 1, "全部删除");
					}
				}else {
					menu.setHeaderTitle("菜单");
					menu.add(0, 0, 0, "删除");
					menu.add(0, 1, 1, "全部删除");
				}
		
			}
		});
		sd.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				iv.setImageResource(R.drawable.right);
				tv1.setText("收");tv2.setText("起");
			}
		});
		sd.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				iv.setImageResource(R.drawable.left);
				tv1.setText("展");tv2.setText("开");
			}
		});
		time_et = (EditText) findViewById(R.id.time_et);
		// Attaches the date-picker dialog to the time field instead of typing.
		showTimeDailog(time_et);
		outChainStoreName_sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Batch numbers and serials depend on the outbound store, so changing it blanks
				// them on every row. The first selection, made when the stores are filled, and a
				// position already applied, including one set in code, are skipped.
				int applied = outSelPos;
				outSelPos = arg2;
				// Example: the store fill selects position 5 while outSelPos is -1, so 5 is
				// recorded and nothing is cleared; a later pick of position 2 blanks every row.
				if (applied == -1 || arg2 == applied) {
					return;
				}
				if (transferOrderList.size() > 0) {
					for (int i = 0; i < transferOrderList.size(); i++) {
						transferOrderList.get(i).put("BatchNumber", "");
						transferOrderList.get(i).put("UniqueNumbers", "");
					}
					UpdateView(new ViewUpdate() {
						
						@Override
						public void OnUpdate() {
							transferOrderAdp.notifyDataSetChanged();
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		goodsItemMenu = (MenuItem) findViewById(R.id.menuGoodsItem);
		inputMenu = (MenuItem) findViewById(R.id.menuInput);
		submitMenu = (MenuItem) findViewById(R.id.menuSubmit);
		// Picks goods under request code 1; onActivityResult loads each returned goods guid not
		// already listed.
		goodsItemMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.TransferOrdersDetailAct");
				intent.putExtra("RequestCode", 1);
				UpdateView(new ViewUpdate() {
					
					@Override
					public void OnUpdate() {
						 ((NewBaseActivityGroup) getParent()).startSubActivity(GoodsItemAct.class, intent, true);
					}
				});
				
			}
		});
		// Chooses another transfer under request code 2, whose rows replace the current ones.
		inputMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.TransferOrdersDetailAct");
				intent.putExtra("RequestCode", 2);
				UpdateView(new ViewUpdate() {
					
					@Override
					public void OnUpdate() {
						 ((NewBaseActivityGroup) getParent()).startSubActivity(TransferOrdersListAct.class, intent, true);
					}
				});
			}
		});
		submitMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// A read-only type 3 transfer has its inputs and menus disabled here; loadTransferInfo
		// also disables the time and memo fields once the data arrives.
		if (type.equals("3")) {
			if (dataIntent.hasExtra("Status")) {
				if (!(status.equals("0"))||!(isEdit.equals("1"))) {
					submitMenu.setEnabled(false);
					inputMenu.setEnabled(false);
					goodsItemMenu.setEnabled(false);
					uniqueNumber_et.setEnabled(false);
					add_btn.setEnabled(false);
					inChainStoreName_sp.setEnabled(false);
					outChainStoreName_sp.setEnabled(false);
				}	
			}	
		}
			
	}
	
	/**
	 * Blocking fetch of the store list, run on the worker thread started in onCreate. Each row's
	 * Text is the shown name and its Id goes into chainStoreMap; a repeated Text keeps both
	 * spinner entries but only the later id.
	 */
	private void loadChainStore() {
		try {
			String action = "Inventory/GetChainStore";
			Object[] res = NetworkService.getRemoteClient().Call(action, null);
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				for (Map<String, String> rows : dr.getRows()) {
					inChainStore.add(rows.get("Text"));
					outChainStore.add(rows.get("Text"));
					chainStoreMap.put(rows.get("Text"), rows.get("Id"));
				}
				// The placeholder is appended last, so size()-1 always selects it.
				inChainStore.add("暂不确定");
				outChainStore.add("暂不确定");
				// 子线程不能直接刷新界面，故采用UpdateView方法
				UpdateView(new ViewUpdate() {		
					@Override
					public void OnUpdate() {
						// Type 2 leaves the inbound store undecided and type 1 the outbound store;
						// both start with today's date.
						if (type.equals("2")) {
							time_et.setText(todayDate);
							inChainStoreName_sp.setSelection(inChainStore.size()-1);
						}else if (type.equals("1")) {
							time_et.setText(todayDate);
							outChainStoreName_sp.setSelection(outChainStore.size()-1);
						}else if (type.equals("3")) {
							// Type 3 loads the saved transfer only after the stores exist, so its
							// store names can be matched against them.
							loadTransferInfo(dataIntent.getStringExtra("TransferId"));
						}
						inChainStoreAdp.notifyDataSetChanged();
						outChainStoreAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Asynchronous barcode lookup; the callback appends the returned rows and closes the progress
	 * dialog.
	 */
	public void loadGoodsItem(String barcode) {
		ShowProDlg("加载中...");
		String action = "Inventory/GetTransferByBarcode";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] { barcode }, 
					new RPCCallBack() {
						public void CallBack(Object obj, Object[] results) {
							asyncLoadGoodsItem(obj, results);
							DismissProDlg();
						}
					}, new Object[0]);
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as loadGoodsItem but keyed by goods guid; onActivityResult calls it once per guid not
	 * already listed.
	 */
	private void loadGoodsItemByGoodsItemGuid(String goodsItemGuid) {
		ShowProDlg("加载中...");
		String action = "Inventory/GetTransferByGoodsItemGuid";
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] { goodsItemGuid }, 
					new RPCCallBack() {
						public void CallBack(Object obj, Object[] results) {
							asyncLoadGoodsItem(obj, results);
							DismissProDlg();
						}
					}, new Object[0]);
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Each returned row gets empty UniqueNumbers, BatchNumber and Meno, so the adapter and submit
	 * find every key; rows are appended without a duplicate check here.
	 */
	private void asyncLoadGoodsItem(Object obj, Object[] res) {
		if (res.length > 0) {
			DataRecord dr = DataRecord.Parse(res[0].toString());
			for (Map<String, String> rows : dr.getRows()) {
				rows.put("UniqueNumbers", "");
				rows.put("BatchNumber", "");
				rows.put("Meno", "");
				transferOrderList.add(rows);
			}
			UpdateView(new ViewUpdate() {
				
				@Override
				public void OnUpdate() {
					transferOrderAdp.notifyDataSetChanged();
				}
			});
		}
	}
	/**
	 * Worker-thread load of a transfer by id: res[0] holds header rows and res[1] item rows. Items
	 * are copied into new maps, Number is normalised through Utility.GetActualDecimal, and missing
	 * Meno and UniqueNumbers keys are set to empty.
	 */
	private void loadTransferInfo(final String id) {
		new Thread(new Runnable() {
			public void run() {
				ShowProDlg("加载中...");
				try {
					String action="Inventory/GetTransferItemByTransferId_Batch";
					Object[] res=NetworkService.getRemoteClient().Call(action, new Object[]{id,0});
					if (res.length>0) {
						DataRecord dr=DataRecord.Parse(res[0].toString());
						DataRecord drItem=DataRecord.Parse(res[1].toString());
						for (Map<String, String> row : dr.getRows()) {
							searchList.add(row);
						}
						for (Map<String, String> rows : drItem.getRows()) {
								Map<String, String> newMap = new HashMap<String, String>();
								for(Iterator<String> it = rows.keySet().iterator(); it.hasNext();) 
								{ 
									String key = it.next(); 
									newMap.put(key, rows.get(key)); 
								}
								newMap.put("Number", Utility.GetActualDecimal(newMap.get("Number")));
								if (!newMap.containsKey("Meno")) {
									newMap.put("Meno", "");
								}
								if (!newMap.containsKey("UniqueNumbers")) {
									newMap.put("UniqueNumbers", "");
								}
								transferOrderList.add(newMap);
							}
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									transferOrderAdp.notifyDataSetChanged();
									// Inputs are re-enabled first, then disabled again below if
									// the transfer turns out read-only.
									time_et.setEnabled(true); outChainStoreName_sp.setEnabled(true); inChainStoreName_sp.setEnabled(true);
									meno_et.setEnabled(true); uniqueNumber_et.setEnabled(true); add_btn.setEnabled(true); 
									// Only the first load restores the header; an import (channel
									// 1) just adds rows.
									if (channel == 0) {
										// Keeps the text before the first space, so a "date time"
										// value leaves only its date part.
										time_et.setText(searchList.get(0).get("TransfeTime").substring(0,searchList.get(0).get("TransfeTime").indexOf(" ")));
										boolean isOutExistence=false;
										boolean isInExistence = false;
										if (chainStoreMap.containsKey(dataIntent.getStringExtra("OutChainStoreName"))) {
											isOutExistence = true;
										}
										if (chainStoreMap.containsKey(dataIntent.getStringExtra("InChainStoreName"))) {
											isInExistence = true;
										}
										// A store name missing from the fetched list is appended
										// after the placeholder, with its id taken from the
										// intent, so the spinner can still show it.
										if (!isOutExistence) {
											outChainStore.add(dataIntent.getStringExtra("OutChainStoreName"));
											chainStoreMap.put(dataIntent.getStringExtra("OutChainStoreName"), dataIntent.getStringExtra("OutChainStoreId"));
										}
										for (int i = 0; i < outChainStore.size(); i++) {
											if (dataIntent.getStringExtra("OutChainStoreName").equals(outChainStore.get(i))) {
												// outSelPos is set before setSelection so the
												// selection listener sees an unchanged position and
												// leaves the loaded batch and serial values in
												// place.
												outSelPos = i;
												outChainStoreName_sp.setSelection(i);
												break;
											}
								        }
										outChainStoreAdp.notifyDataSetChanged();
										if (!isInExistence) {
											inChainStore.add(dataIntent.getStringExtra("InChainStoreName"));
											chainStoreMap.put(dataIntent.getStringExtra("InChainStoreName"), dataIntent.getStringExtra("InChainStoreId"));
										}
										for (int i = 0; i < inChainStore.size(); i++) {
											if (dataIntent.getStringExtra("InChainStoreName").equals(inChainStore.get(i))) {
												inChainStoreName_sp.setSelection(i);
												break;
											}
								        }
										inChainStoreAdp.notifyDataSetChanged();
										meno_et.setText(searchList.get(0).get("Meno")); 
										// Editable transfers keep everything enabled; otherwise
										// every input and menu is disabled.
										if (status.equals("0") && isEdit.equals("1")) {
											return;
										}else {
											time_et.setEnabled(false); outChainStoreName_sp.setEnabled(false); inChainStoreName_sp.setEnabled(false);
											meno_et.setEnabled(false); uniqueNumber_et.setEnabled(false); add_btn.setEnabled(false);
											submitMenu.setEnabled(false); inputMenu.setEnabled(false); 
											goodsItemMenu.setEnabled(false);
										}
										
									}
								}
							});
						}
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
				DismissProDlg();
			}
		}).start();
	}
	
	/**
	 * Touching the field opens a DatePicker dialog; the touch is consumed, so the field never
	 * takes typed input.
	 */
	private void showTimeDailog(final EditText view) {
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (!isTimeShowing) {
					AlertDialog.Builder builder = new Builder(TransferOrdersDetailAct.this);
                    final DatePicker datePicker = UtilTool.getDatePicker(TransferOrdersDetailAct.this);
                    // Existing text is split on "-" into year, month and day; the month is 1-based
                    // in the text and 0-based in DatePicker, so month 3 becomes index 2.
                    String[] dateStr = view.getText().toString().split("-");
                    if (dateStr.length > 0 && dateStr[0].toString().length() > 0) {
             			datePicker.init(Integer.valueOf(dateStr[0]),
             					Integer.valueOf(dateStr[1]) - 1,
             					Integer.valueOf(dateStr[2]), null);
             		} else {
             			Calendar calendar = Calendar.getInstance();
             			// Adding a year and then subtracting one yields the current year, so an
             			// empty field starts at today.
             			calendar.add(Calendar.YEAR, 1);
             			datePicker.init(calendar.get(Calendar.YEAR) - 1,
             					calendar.get(Calendar.MONTH),
             					calendar.get(Calendar.DATE), null);
             		}
                    builder.setView(datePicker);
                    builder.setTitle("选择时间");
                    builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            datePicker.clearFocus();
                            // Written without zero padding, and submit sends this text as it
                            // stands.
                            view.setText(String.format("%s-%s-%s", datePicker.getYear(), datePicker.getMonth()+1, datePicker.getDayOfMonth()));
                            isTimeShowing=false;
                        }
                    });
                    builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isTimeShowing=false;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isTimeShowing=false;
                        }
                    });
                    builder.create().show();
                    // Any of the three listeners resets the flag, so the next touch can open the
                    // dialog again.
                    isTimeShowing=true;
                    view.clearFocus();
				}
				return true;
			}
		});
	}
	
	/**
	 * Asynchronous serial lookup in the given store; asyncLoadUniuqe handles the reply.
	 */
	private void loadUnique(String chainStoreId,String uniqueNumber) {
		ShowProDlg("加载中...");
		String action = "Inventory/GetTransferItemByUnique";
		try {
			NetworkService.getRemoteClient().CallAsync(action,
					new Object[] { chainStoreId, uniqueNumber },
					new RPCCallBack() {

						@Override
						public void CallBack(Object obj, Object[] results) {
							asyncLoadUniuqe(obj,results);
							DismissProDlg();
						}
					}, null);
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * results[0] is a success flag; on success results[1] is a record of rows, otherwise a message
	 * to show.
	 */
	private void asyncLoadUniuqe(Object obj, Object[] results) {
		if (results.length > 0) {
			if (Boolean.valueOf(results[0].toString())) {
				DataRecord dr = DataRecord.Parse(results[1].toString());
				for (Map<String, String> rows : dr.getRows()) {
					if (transferOrderList.size() > 0) {
						for (int i = 0; i < transferOrderList.size(); i++) {
							// A row's UniqueNumbers may list several serials separated by commas;
							// a row holding "A1,A2" counts an incoming "A2" as already added.
							String[] unique = transferOrderList.get(i).get("UniqueNumbers").split(",");
							for (int j = 0; j < unique.length; j++) {
								if (unique[j].equals(rows.get("UniqueNumbers"))) {
									ShowToast("序列码["+rows.get("UniqueNumbers")+"]已添加了!");
									// Stops at the first duplicate and refreshes the list.
									// Rows from this response that were added before it stay in
									// transferOrderList.
									UpdateView(new ViewUpdate() {
										@Override
										public void OnUpdate() {
											transferOrderAdp.notifyDataSetChanged();
										}
									});
									return;
								}
							}
						}
					}
					// Rows from this lookup keep the BatchNumber and UniqueNumbers returned by the
					// server; only Meno is blanked.
					rows.put("Meno", "");
					transferOrderList.add(rows);
				}
				UpdateView(new ViewUpdate() {
					
					@Override
					public void OnUpdate() {
						transferOrderAdp.notifyDataSetChanged();
					}
				});
			}else {
				ShowToast(results[1].toString());
			}		
		}		
	}
	
	private void submit() {
		String action;
		String id;
		
		// Checks run in order: empty list, inbound placeholder, outbound placeholder, then
		// identical stores; the first failure shows a toast and stops.
		if (transferOrderList.size() <= 0) {
			ShowToast("没有调拨项目！");
			return;
		}
		if (inChainStoreName_sp.getSelectedItem().toString().equals("暂不确定")) {
			ShowToast("请选择调入店面!");
			return;
		}else if (outChainStoreName_sp.getSelectedItem().toString().equals("暂不确定")) {
			ShowToast("请选择调出店面!");
			return;
		} else if (inChainStoreName_sp.getSelectedItem().toString().equals(outChainStoreName_sp.getSelectedItem().toString())) {
			ShowToast("调出店面和调入店面不能相同！");
			return;
		}

			
		// Type 3 edits the transfer under transferId; types 1 and 2 add a new one with id "0".
		if (type.equals("3")) {
			action="Inventory/EditTransferInfoByProcureId";
			id=transferId;
		}else if (type.equals("1")) {
			action = "Inventory/AddTransfer";
			id="0";
		}else {
			action = "Inventory/AddTransfer";
			id="0";
		}
		 // A single header row of date, inbound store id, outbound store id and memo; the date and
		 // memo are passed as the fields' current text.
		 final DataRecord transfers = new DataRecord();
		 transfers.AddColumns("TransfeTime", "InChainStoreId", "OutChainStoreId",
				"Meno");
		String inChainStoreId = chainStoreMap.get(inChainStoreName_sp.getSelectedItem().toString());
		String outChainStoreId = chainStoreMap.get(outChainStoreName_sp.getSelectedItem().toString());
		try {
			transfers.AddRow(time_et.getText(),inChainStoreId,
					outChainStoreId , meno_et.getText());
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		
		 final DataRecord transfersItem = new DataRecord();
		 transfersItem.AddColumns("GoodsItemId", "Number",
				"BatchNumber","UniqueNumbers","Meno");
		// One item row per list row, in list order; a null or 无 batch is sent as empty, and null
		// serials or memo as empty strings.
		for (int i=0;i<transferOrderList.size();i++) {
			try {
				String batchStr = "";
				if (transferOrderList.get(i).get("BatchNumber") != null && !transferOrderList.get(i).get("BatchNumber").equals("无") 
						&& !transferOrderList.get(i).get("BatchNumber").equals("无")) {
					batchStr = transferOrderList.get(i).get("BatchNumber").toString();
					
				}
				String goodsItemId = transferOrderList.get(i).get("GoodsItemId");
				String number = transferOrderList.get(i).get("Number");
				String uniqueNumbers = "";
				if (transferOrderList.get(i).get("UniqueNumbers") != null) {
					uniqueNumbers = transferOrderList.get(i).get("UniqueNumbers");
				}
				String meno = "";
				if (transferOrderList.get(i).get("Meno") != null) {
					meno = transferOrderList.get(i).get("Meno");
				}
				transfersItem.AddRow(goodsItemId, number,
						batchStr,uniqueNumbers,meno);
			} catch (Exception e) {
				ThrowException(e);
				e.printStackTrace();
			}			
		}
		final String callAction = action;
		final String callId = id;
		// The blocking submit call runs on a new thread; its captured action and id are fixed
		// before the thread starts.
		new Thread(new Runnable() {
			public void run() {
		try {
			Object[] res = NetworkService.getRemoteClient().Call(callAction, new Object[] { 
					callId,transfers,transfersItem });

			if (res.length > 0) {
				if (Boolean.parseBoolean(res[0].toString())) {
					ShowMsgBox("操作成功", "提示",
							R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									// After success the SourceActivity extra is resolved to a
									// class; when it resolves the source screen is restarted,
									// otherwise the group just goes back.
									if (getIntent().getStringExtra("SourceActivity") != null)
										classes = TransferOrdersDetailAct.this.getClass(getIntent()
												.getStringExtra("SourceActivity"));
									if (classes == null)
										((NewBaseActivityGroup) getParent())
												.backToPreviousAct();
									else {
										Intent intent1 = new Intent();
										// The source screen gets its request code back, so it
										// reloads its list.
										intent1.putExtra(
												"RequestCode",
												getIntent()
														.getIntExtra("RequestCode",
																-1));
										intent1.putExtra("ResultCode", RESULT_OK);
										
										((NewBaseActivityGroup) getParent())
												.startSubActivity(
														classes,
														intent1, false, true);
									}
								}
							},
							new OnCancelListener() {
								// Dismissing the success dialog without the button also goes back.
								@Override
								public void onCancel(
										DialogInterface dialog) {
									 ((NewBaseActivityGroup) getParent()).backToPreviousAct();
								}
							});
				} else {
					// On failure res[1] carries the message shown.
					ShowMsgBox(res[1].toString(), "提示");
				}
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
			}
		}).start();
	}

	/**
	 * Scans rows in order and returns true at the first row whose Barcode equals the given value;
	 * an empty list gives false.
	 */
	public boolean checkExistence(String barcode) {
		boolean isExiste=false;
		int size = transferOrderList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (transferOrderList.get(i).get("Barcode").toString().equals(barcode))
				{
					isExiste = true;
					return isExiste;
				}
			}
		}
		return isExiste;
	}
	
	/**
	 * Scans rows for a matching GoodsItemId; request 1 uses it to skip goods already in the list.
	 */
	private boolean checkExistByGoodsItemGuid(String goodsItemGuid) {
		boolean isExist = false;
		int size = transferOrderList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (transferOrderList.get(i).get("GoodsItemId").toString().equals(goodsItemGuid)) {
					isExist = true;
					return isExist;
				}
			}
		}
		return isExist;
	}

	/**
	 * Removal and refresh are posted together to the UI thread so the adapter never sees the list
	 * change without a refresh.
	 */
	private void DeleteItem(final int rowIndex) {
		UpdateView(new ViewUpdate() {
			
			@Override
			public void OnUpdate() {
				transferOrderList.remove(rowIndex);
				transferOrderAdp.notifyDataSetChanged();
			}
		});
	 }
	
	/**
	 * Must run off the UI thread: it shows a confirmation and blocks on lockObjStatus until OK,
	 * Cancel or dismissal notifies it. isContinue is reset first so an earlier OK cannot carry
	 * over.
	 */
	private void DeleteAllItem() {
		isContinue = false;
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
		}, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				synchronized (lockObjStatus) {
					lockObjStatus.notify();
				}
			}
		});
		synchronized (lockObjStatus) {
			try {
				// Each dialog outcome notifies once, and only OK sets isContinue before notifying.
				lockObjStatus.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (isContinue) {
			transferOrderList.clear();
			UpdateView(new ViewUpdate() {				
				@Override
				public void OnUpdate() {
					transferOrderAdp.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Both deletions run off the UI thread because DeleteAllItem waits on lockObjStatus.
			// Single-row removal and every adapter refresh are posted back through UpdateView.
			new Thread(new Runnable() {
				public void run() {
					DeleteItem(currentPos);
				};
			}).start();
			break;
		case 1:
			new Thread(new Runnable() {
				public void run() {
					DeleteAllItem();
				};
			}).start();
			break;
		default:
			break;
		}
		// Returning false lets other menu handlers still receive the selection.
		return false;
	}
	
	/**
	 * Request codes match the RequestCode extras sent out: 0 from the row editor, 1 from the goods
	 * picker, 2 from the transfer list.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode,
	  final Intent data) {
	 switch (requestCode) {
	 case 0:
	  if (resultCode == RESULT_OK) {
	   Map<String, String> tempMap = new HashMap<String, String>();
	   // The row is copied, updated with the editor's batch, quantity, serials and memo, and put
	   // back at the same position so the list order stays unchanged.
	   tempMap.putAll(transferOrderList.get(currentPos));
	   tempMap.put("BatchNumber", data.getStringExtra("BatchNumber"));
	   tempMap.put("Number", data.getStringExtra("Number"));
	   tempMap.put("UniqueNumbers", data.getStringExtra("UniqueNumbers"));
	   tempMap.put("Meno", data.getStringExtra("Meno"));
	   transferOrderList.remove(currentPos);
	   transferOrderList.add(currentPos, tempMap);
	   UpdateView(new ViewUpdate() {
		
	    @Override
	    public void OnUpdate() {
	     transferOrderAdp.notifyDataSetChanged();
	    }
	   });
	  }
	  break;
	 case 1:
	  if (resultCode == RESULT_OK) {
	   Bundle bResult = data.getExtras();
	   boolean isPackage = bResult.getBoolean("IsPackage");
	   List<String> goodsItemGuids;
	   // Only non-package selections are handled; each guid not yet listed starts its own
	   // asynchronous lookup, and the rows append as the replies arrive.
	   if (isPackage == false) {
	    bResult.getStringArrayList("Barcodes");
	    goodsItemGuids = bResult.getStringArrayList("GoodsItemGuids");
	    for (String goodsItemGuid : goodsItemGuids) {
					if (!checkExistByGoodsItemGuid(goodsItemGuid)) {
						loadGoodsItemByGoodsItemGuid(goodsItemGuid);
					}
	    }
	   } 
	  }
	  break;
	 case 2:
		 // channel becomes 1 whatever the result code, so later loads never restore the header
		 // again.
		 channel = 1;
		if (resultCode == RESULT_OK) {
			// Current rows are dropped and the chosen transfer's items loaded in their place; the
			// date, stores and memo stay as they are.
			transferOrderList.clear();
			new Thread(new Runnable() {
				public void run() {
					ShowProDlg("加载中...");
					loadTransferInfo(data.getStringExtra("Id"));
					DismissProDlg();
				};
			}).start();	
		}
		break;
	 default:
		break;
	 }
	}
}
