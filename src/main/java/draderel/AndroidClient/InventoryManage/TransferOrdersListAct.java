/*
 * Shows the transfer orders for the current user account as a pick list, loaded asynchronously
 * with the row offset, the page size and a filter built from that account. Tapping a row stores
 * its index and highlights it. The menu button then sends the chosen row's fields, the launching
 * intent's request code and RESULT_OK back to the activity named in the "SourceActivity" extra.
 * That activity is opened through the parent activity group.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.HighlightsAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class TransferOrdersListAct extends BaseActivityChild {

private static final int pageSize = 10;
	
	private List<Map<String, String>> transferList;
	private HighlightsAdapter transferAdp;
	private ListViewExt lv;
	private MenuItem menuSearch;
	private String where = "";
	/**
	 * -1 means no row has been picked; only a row click changes it.
	 */
	private int index=-1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonlayout_title_listviewext_twomenu);
		initComponents();
		// CallAsync returns at once, so this load can start on the UI thread.
		loadTransferOrders(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("调拨单列表");
	}
	private void initComponents(){
		transferList = new ArrayList<Map<String,String>>();
		transferAdp = new HighlightsAdapter(this, transferList, R.layout.inventorymanage_transferorders_list_item,
				new String[] { "BillNumber", "InChainStoreName","OutChainStoreName"},
				new int[] { R.id.billNumber_tv, R.id.inChainStoreName_tv,R.id.outChainStoreName_tv});
		lv = (ListViewExt)findViewById(R.id.common_lvext);
		lv.setAdapter(transferAdp);
		lv.setPageSize(pageSize);
		lv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender,
					PageChangedEventArg eventArg) {				
				loadTransferOrders(eventArg.getPageIndex() * eventArg.getPageSize());				
			}
		});		
	       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) {
					index=pos;
					// Marks the row for the adapter's highlight, and the refresh that follows
					// redraws it.
					transferAdp.setPoit(pos);
					transferAdp.notifyDataSetChanged();
				}
			});
	       this.menuSearch = ((MenuItem) this.findViewById(R.id.common_menu_one));		
			this.menuSearch.setTextViewText("查询");
			this.menuSearch.setImageResource(R.drawable.select);
			this.menuSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing happens when the list is empty; with rows loaded but none picked, a
					// toast asks for a choice.
					if(transferList.size()>0){
						if(index!=-1){
							final Intent intent = new Intent();
							intent.putExtra("Status",transferList.get(index).get("Status"));
							intent.putExtra("BillNumber",transferList.get(index).get("BillNumber"));
							intent.putExtra("IsOut",transferList.get(index).get("IsOut"));
							intent.putExtra("InChainStoreName",transferList.get(index).get("InChainStoreName"));
							intent.putExtra("IsIn",transferList.get(index).get("IsIn"));
							intent.putExtra("IsEdit",transferList.get(index).get("IsEdit"));
							intent.putExtra("OutChainStoreId",transferList.get(index).get("OutChainStoreId"));
							intent.putExtra("Id",transferList.get(index).get("Id"));
							intent.putExtra("InChainStoreId",transferList.get(index).get("InChainStoreId"));
							intent.putExtra("OutChainStoreName",transferList.get(index).get("OutChainStoreName"));
							// Forwards the launching request code, or -1 if it was absent,
							// together with RESULT_OK.
							intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
							intent.putExtra("ResultCode", RESULT_OK);
							final String name = getIntent().getStringExtra("SourceActivity");
							// Without a "SourceActivity" extra there is nowhere to return to, so
							// no navigation happens.
							if (name != null) {
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent()).startSubActivity(
												TransferOrdersListAct.this.getClass(name), intent, false, true);
									}
								});
							}
						}else{
							ShowToast("请选择调拨单！");
						}						
					}
				}
			});
	}
	/**
	 * Every call rebuilds the filter from the account, so an account text such as a'b produces "
	 * AND UserAccount = 'a''b'". Any failure to start the call goes to ThrowException.
	 */
	private void loadTransferOrders(int pageIndex) {		
			String action = "Inventory/GetTransferPaged";	
			// Quotes in the account are doubled so the value stays inside the SQL literal
			where=String.format(" AND UserAccount = '%s'",String.valueOf(Global.getUserAccount()).replace("'", "''")) ;
		try {
			NetworkService.getRemoteClient().CallAsync(action, new Object[] {pageIndex,pageSize,where},new RPCCallBack() {
					@Override
					public void CallBack(Object sender, Object[] results) {
						asyncLoadTransferOrders(sender,results);
					}
				}, new Object[0]);			
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		
	}
	/**
	 * res[0] holds the rows and res[1] the total count. The rows are appended to the list, and an
	 * empty result is ignored.
	 */
	private void asyncLoadTransferOrders(Object sender, final Object[] res) {
		if (res.length > 0) {
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					DataRecord dr = DataRecord.Parse(res[0].toString());				
					lv.setTotalCount(Integer.valueOf(res[1].toString()));
					for (Map<String,String> rows : dr.getRows()) {
						transferList.add(rows);
					}
					// The adapter refresh is posted as a separate update after the rows have been
					// added.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
						transferAdp.notifyDataSetChanged();
						}
					});
				}
			});
		}
	}
}
