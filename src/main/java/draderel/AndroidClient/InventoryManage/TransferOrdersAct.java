/*
 * Lists transfer orders page by page from the remote "Inventory/GetTransferPaged" call and lets
 * the user change a row's status, delete rows, search, or open the detail screen. Each network
 * call runs on a new background thread, and changes to the shared transferList are posted back
 * through UpdateView before the adapter is refreshed. The menu buttons and row clicks open
 * sub-activities in the parent activity group with request codes 1, 2 or 3. When one of those
 * returns RESULT_OK, onActivityResult clears the list and reloads it from row offset 0.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.TransferAdapter;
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

public class TransferOrdersAct extends BaseActivityChild {
	
	/**
	 * Rows per request; it is sent to the server and to the list view, so page n starts at row n ×
	 * 10.
	 */
	private static final int pageSize = 10;
	
	private List<Map<String, String>> transferList;
	private TransferAdapter transferAdp;
	private ListViewExt lv;	
	private MenuItem menuSearch;
	private MenuItem menuTransferIn;
	private MenuItem menuTransferOut;
	
	/**
	 * Filter text sent with every page request; it stays empty until the search screen returns a
	 * "Where" extra under request code 1, and is then reused for later pages.
	 */
	private String where = "";
	/**
	 * Set by the row operate handler on the UI thread and read later by its background thread.
	 */
	private String statusStr = "";
	private String transferId;
	/**
	 * Row index taken from the last item click or long click; the context menu and the delete path
	 * both read it.
	 */
	private int currentPos;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout_title_listviewext_fourmenu);
		initComponents();
		
		// The network call must not run on the UI thread; loadTransferOrders posts its list
		// changes back itself.
		Thread thd = new Thread(new Runnable(){
			@Override
			public void run() {
				loadTransferOrders(0);
			}			
		});
		thd.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("调拨单");
	}
	
	private void initComponents(){
		transferList = new ArrayList<Map<String,String>>();
		transferAdp = new TransferAdapter(this, transferList);
		transferAdp.addItemOperateListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset first so a row with neither flag sends an empty status; IsOut is tested
				// before IsIn, so a row with both set to "1" sends "1".
				statusStr = "";
				// The button tag holds the row index as text, for example tag "4" selects the
				// fifth row.
				transferId= (String) transferList.get(Integer.valueOf(v.getTag().toString())).get("Id");
				if (transferList.get(Integer.valueOf(v.getTag().toString())).get("IsOut").equals("1")){
					statusStr="1";
				}else if (transferList.get(Integer.valueOf(v.getTag().toString())).get("IsIn").equals("1")){
					statusStr="2";
				}
				
				Thread thd=new Thread(new Runnable() {
					@Override
					public void run() {
						// On success editStatus posts a clear of the list, so the reload below
						// appends page one to an emptied list.
						ShowProDlg("处理中...");
						editStatus(transferId, statusStr);
						DismissProDlg();
						ShowProDlg("加载中...");
						loadTransferOrders(0);
						DismissProDlg();
					}
				});
				thd.start();
				
			}
		});
		lv = (ListViewExt)findViewById(R.id.common_lvext);
		lv.setAdapter(transferAdp);
		lv.setPageSize(pageSize);
		lv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender,
					PageChangedEventArg eventArg) {
				// Converts the page to a row offset, for example page 2 of size 10 gives 20, which
				// loadTransferOrders sends as its first argument.
				loadTransferOrders(eventArg.getPageIndex() * eventArg.getPageSize());				
			}
		});
		
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Delete is offered only for editable rows whose status shows the text
				// loadTransferOrders gives to code "0"; item id 0 matches case 0 in
				// onContextItemSelected.
				if(transferList.get(currentPos).get("IsEdit").equals("1")){
					if(transferList.get(currentPos).get("Status").toString().equals("等待发货")){
						menu.setHeaderTitle("菜单");
						menu.add(0, 0, 0, "删除");
					}
				}

			}
		});
		
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Returning false lets the long press go on to build the context menu, which reads
				// the position stored here.
				currentPos = arg2;
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {				
				currentPos = pos;
				final Intent intent = new Intent();
				// Maps the display text back to a code: 等待发货 gives "0", 已发货 gives "1" and 完成 gives
				// "3"; any other text leaves the status null.
				String temp=transferList.get(pos).get("Status").toString();
				String status=null;
				if(temp.equals("等待发货")){
					status="0";
				}else if(temp.equals("已发货")){
					status="1";
				}else if(temp.equals("完成")){
					status="3";
				}
				intent.putExtra("BillNumber",transferList.get(pos).get("BillNumber"));
				intent.putExtra("InChainStoreName",transferList.get(pos).get("InChainStoreName"));
				intent.putExtra("InChainStoreId",transferList.get(pos).get("InChainStoreId"));
				intent.putExtra("OutChainStoreName",transferList.get(pos).get("OutChainStoreName"));
				intent.putExtra("OutChainStoreId",transferList.get(pos).get("OutChainStoreId"));
				intent.putExtra("Status",status);
				intent.putExtra("IsIn",transferList.get(pos).get("IsIn"));
				intent.putExtra("IsOut",transferList.get(pos).get("IsOut"));
				intent.putExtra("IsEdit",transferList.get(pos).get("IsEdit"));
				intent.putExtra("TransferId", transferList.get(pos).get("Id"));
				// Uses request code 3, the same code as the transfer-out button, so case 3 of
				// onActivityResult handles a return from either path.
				intent.putExtra("Type", "3");
				intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.TransferOrdersAct");
				intent.putExtra("RequestCode", 3);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								TransferOrdersDetailAct.class, intent, true);
					}
				});
			}
		});
		
		this.menuSearch = ((MenuItem) findViewById(R.id.common_menu_one));
		this.menuTransferIn = ((MenuItem) findViewById(R.id.common_menu_two));
		this.menuTransferOut = ((MenuItem) findViewById(R.id.common_menu_three));
		
		this.menuSearch.setTextViewText("查询");
		this.menuSearch.setImageResource(R.drawable.search);
		this.menuTransferIn.setTextViewText("调入");
		this.menuTransferIn.setImageResource(R.drawable.transferin);
		this.menuTransferOut.setTextViewText("调出");
		this.menuTransferOut.setImageResource(R.drawable.transferout);
		
		this.menuSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.InventoryManage.TransferOrdersAct");
				// Request code 1 sends the result to case 1, the only case that reads the "Where"
				// extra.
				intent.putExtra("RequestCode", 1);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								TransferSearchAct.class, intent, true);
					}
				});
			}
		});
		
		this.menuTransferIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				// Type "1" with request code 2 marks this entry into the detail screen, and case 2
				// handles its result.
				intent.putExtra("Type", "1");
				intent.putExtra("SourceActivity",
					"draderel.AndroidClient.InventoryManage.TransferOrdersAct");
				intent.putExtra("RequestCode", 2);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								TransferOrdersDetailAct.class, intent, true);
					}
				});
			}
		});
		
		this.menuTransferOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.putExtra("Type", "2");
				intent.putExtra("SourceActivity",
					"draderel.AndroidClient.InventoryManage.TransferOrdersAct");
				intent.putExtra("RequestCode", 3);
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								TransferOrdersDetailAct.class, intent, true);
					}
				});
			}
		});
	}
	
	/**
	 * Fetches the rows starting at the given row offset; res[0] is parsed as a DataRecord and
	 * res[1] holds the total count. Rows are appended, never replaced, so a fresh load needs the
	 * list cleared first. An empty result changes nothing, and any exception goes to
	 * ThrowException.
	 */
	private void loadTransferOrders(int pageIndex){
		try {
			/** 获取调拨单数据并加入进List */
			String action = "Inventory/GetTransferPaged";			
			final Object[] res = NetworkService.getRemoteClient().Call(action, new Object[]{pageIndex,pageSize,where});			
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				// The adapter's list changes on the UI thread only, after any clear posted before.
				final List<Map<String,String>> loaded = new ArrayList<Map<String,String>>();
				for (Map<String,String> rows : dr.getRows()) {
					// Replaces the numeric status in place with display text; any code other than
					// 0, 1 or 2 is kept as it is.
					if(rows.get("Status").equals("0")){
						rows.put("Status", "等待发货");
					}else if(rows.get("Status").equals("1")){
						rows.put("Status", "已发货");
					}else if(rows.get("Status").equals("2")){
						rows.put("Status", "完成");
					}
					loaded.add(rows);
				}				
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						transferList.addAll(loaded);
						// The list can only be empty here when nothing was loaded at all, so the
						// toast means no data.
						if(transferList.size() == 0)
							ShowToast("暂无相关数据!");
						// Gives the list view the server's total so it can work out how many pages
						// there are.
						lv.setTotalCount(Integer.valueOf(res[1].toString()));
						transferAdp.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}	
	}

	/**
	 * res[0] is read as a boolean: "true" shows a success toast and posts a clear of the list; any
	 * other text shows res[1] as the message.
	 */
	private void editStatus(String transferId,String status) {
		SplashScreen.myLog(transferId+"  ---调拨参数 ---  "+statusStr);
		String action = "Inventory/EditStatus_Batch";
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[]{transferId, status});
			for(int i=0;i<res.length;i++){
				SplashScreen.myLog(i+" ---  "+res[i]);
			}		
			if (res.length > 0 && Boolean.valueOf(res[0].toString())) {
				ShowToast("操作成功！");
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						transferList.clear();
					}
				});
			}
			else if(res.length > 0 && !Boolean.valueOf(res[0].toString())){
				ShowToast(res[1].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}
	/**
	 * An index past the end is skipped, and the adapter is refreshed either way.
	 */
	private void DeleteItem(final int rowIndex) {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				if (rowIndex < transferList.size())
					transferList.remove(rowIndex);
				transferAdp.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// Runs deleteTransfer off the UI thread because it reloads the list over the network.
			Thread thd=new Thread(new Runnable() {
				@Override
				public void run() {

					deleteTransfer(transferList.get(currentPos).get("Id"));

				}
			});
			thd.start();
			break;
		}
		
		// Returns false in every case.
		return false;
	}
	
	/**
	 * Order matters here: the clear is posted before the reload appends page one, and the removal
	 * of the row at currentPos is posted after that reload.
	 */
	private void deleteTransfer(final String transferId){
		ShowToast("删除成功");
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				transferList.clear();
			}
		});
		loadTransferOrders(0);
		DeleteItem(currentPos);
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	  // Each case needs RESULT_OK; any other result code leaves the list as it is.
	  switch (requestCode) {
		case 1:
			 if (requestCode == 1&&resultCode == RESULT_OK) {
				    where=data.getStringExtra("Where");
				    // onActivityResult runs on the UI thread, so cases 1 and 3 clear the list
				    // directly, while case 2 posts its clear through UpdateView.
				    transferList.clear();
				    transferAdp.notifyDataSetChanged();
					Thread thd=new Thread(new Runnable() {
						@Override
						public void run() {
							ShowProDlg("加载中...");
							loadTransferOrders(0);
							DismissProDlg();
						}
					});
					thd.start();
		        }
			break;
		case 2:
			if (requestCode == 2&&resultCode == RESULT_OK) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						transferList.clear();
					}
				});
				Thread thd=new Thread(new Runnable() {
					@Override
					public void run() {
						ShowProDlg("加载中...");
						loadTransferOrders(0);
						DismissProDlg();
					}
				});
				thd.start();
	        }
			break;
		case 3:
			if (requestCode == 3&&resultCode == RESULT_OK) {
				transferList.clear();
				transferAdp.notifyDataSetChanged();
				Thread thd=new Thread(new Runnable() {
					@Override
					public void run() {
						ShowProDlg("加载中...");
						loadTransferOrders(0);
						DismissProDlg();
					}
				});
				thd.start();
	        }
			break;
		}	   
	}
}
