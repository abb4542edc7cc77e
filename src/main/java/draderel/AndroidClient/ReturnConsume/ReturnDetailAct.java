/*
 * Lists the items of one consumption bill so the user can tick lines and set return quantities,
 * then hands the chosen lines to the screen named by SourceActivity. onCreate reads the intent
 * extras, and a background thread fetches the bill's items by GoodsNoteGuid and posts them into
 * the list given to the adapter. Tapping a row toggles its IsChecked flag. Confirm validates each
 * checked row's quantity box, packs the rows into a DataRecord string and a joined name list, and
 * starts the source screen with them as partReturnGoodsInfo.
 */
package draderel.AndroidClient.ReturnConsume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.Adapter.ReturnDetailAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.CornerListView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class ReturnDetailAct extends BaseActivityChild  {

	private CornerListView lv;
	/**
	 * Handed to the adapter's constructor; it is filled only inside UpdateView and read by row
	 * position on confirm.
	 */
	private List<Map<String, Object>> list;
	private ReturnDetailAdapter adapter;
	/**
	 * billNumber only decides whether a fetch happens; goodsNoteGuid is the value actually sent to
	 * the server.
	 */
	private String billNumber = null;
	private String goodsNoteGuid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.returnconsume_detail_main);
		
		InitComponents();

		// The remote call runs off the UI thread, and the loaded rows reach the list only through
		// UpdateView.
		new Thread(new Runnable() {
			public void run() {
                ShowProDlg("加载中...");
				GetConsumeDetail();
				DismissProDlg();
			}
		}).start();
	}

	protected void onResume()
	{
		super.onResume();
		setTitle("退货明细");
	}
	
	private void InitComponents() {
		billNumber = getIntent().getStringExtra("BillNumber");
		goodsNoteGuid = getIntent().getStringExtra("GoodsNoteGuid");
		
		lv = (CornerListView) findViewById(R.id.ReturnDetail_lv);

		list = new ArrayList<Map<String, Object>>();
		adapter = new ReturnDetailAdapter(this, list);
		lv.setAdapter(adapter);
		MenuItem menuConfirm=(MenuItem)findViewById(R.id.menuConfirm);
		
		menuConfirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Vector<Integer> checkedItems = new Vector<Integer>();
				List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
				// The flag is compared as text, so a Boolean true and the string "true" both count
				// as checked.
				for (int i = 0; i < adapter.getItems().size(); i++) {
					if ("true".equals(String.valueOf(adapter.getItems().get(i).get("IsChecked")))) {
						checkedItems.add(i);
					}
				}

				if (checkedItems.size() >= 1) {
					for (Integer i : checkedItems) {
						// Quantities are read from the row views on screen, so the position is
						// shifted by the first visible position. A checked row scrolled out of
						// view has no view and ends confirmation without a message.
						View view = lv.getChildAt(i - lv.getFirstVisiblePosition());
						if (view != null) {
							NumericBox nb = (NumericBox) view.findViewById(R.id.return_consume_detail_et);
							double number;
							try {
								// An empty or non-numeric quantity box aborts the whole
								// confirmation with a toast.
								number = Double.parseDouble(nb.getText().toString());
							} catch (NumberFormatException e) {
								ShowToast("请输入正确的退货数量！");
								return;
							}
							// ReturnNumber holds the purchased quantity, so entering 3 against a
							// purchase of 2 is rejected.
							double buyNumber = Double.parseDouble(String.valueOf(list.get(i).get("ReturnNumber")));
							if (number > buyNumber) {
								ShowToast("退货数量不能大于购买数量，请重新设定！");
								return;
							}
							Map<String, String> map = new HashMap<String, String>();
							map.put("guid", String.valueOf(list.get(i).get("id")));
							map.put("goodsItemGuid", String.valueOf(list.get(i).get("GoodsItemId")));
							map.put("realReturnNumber", String.valueOf(number));
							map.put("batchNumber", String.valueOf(list.get(i).get("BatchNumber")));
							map.put("uniqueNumbers", String.valueOf(list.get(i).get("UniqueNumbers")));
							map.put("goodsName", String.valueOf(list.get(i).get("Name")));
							list1.add(map);
						} else {
							return; // 该行不在可见区域内
						}
					}

					Intent intent = new Intent();
					// RequestCode is echoed back, or -1 if it is absent, together with RESULT_OK
					// and isAllReturn false to mark a partial return.
					intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
					intent.putExtra("ResultCode", Activity.RESULT_OK);
					intent.putExtra("isAllReturn", false);
					intent.putExtra("partReturnGoodsInfo", getPartReturnGoodsInfo(list1));
					
					((MainGroupAct) getParent()).startSubActivity(ReturnDetailAct.this.getClass(getIntent().getStringExtra("SourceActivity")),
							intent, false, true);
				} else {
					ShowToast("请选择需要退货的商品!");
					return;
				}
			}
			
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {				
				// Only the exact values true and false toggle. Any other value is left as it is,
				// but the list still refreshes.
				if ("true".equals(String.valueOf(adapter.getItems().get(arg2).get("IsChecked")))) {
					adapter.getItems().get(arg2).put("IsChecked", false);
				} else if ("false".equals(String.valueOf(adapter.getItems().get(arg2).get("IsChecked")))) {
					adapter.getItems().get(arg2).put("IsChecked", true);
				}
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						
						adapter.notifyDataSetChanged();
					}

				});
			}

		});
	}

	/**
	 * Returns two strings: the DataRecord text with the columns Guid, GoodsItemGuid, Number,
	 * BatchNumber and UniqueNumbers, and the goods names joined by "、". On any exception it
	 * reports the error and returns null.
	 */
	private String[] getPartReturnGoodsInfo(List<Map<String, String>> list) {
		try {
			DataRecord dr = new DataRecord();
			dr.AddColumns("Guid", "GoodsItemGuid", "Number", "BatchNumber", "UniqueNumbers");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				dr.AddRow(list.get(i).get("guid"), list.get(i).get("goodsItemGuid"),
						list.get(i).get("realReturnNumber"), list.get(i).get("batchNumber"),
						list.get(i).get("uniqueNumbers"));
				sb.append(list.get(i).get("goodsName")).append("、");
			}
			// Cuts at the last separator, so names A and B give "A、B、" and then "A、B". An empty
			// list makes lastIndexOf return -1, substring throws, and the result is null.
			return new String[] { dr.toString(), sb.toString().substring(0, sb.toString().lastIndexOf("、")) };
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		return null;
	}
	
	private void GetConsumeDetail() {
		try {
			String action = "";
			Object[] objResult = null;
			// Without a BillNumber extra nothing is fetched and the list stays empty.
			if (billNumber != null && billNumber.length() > 0) {
				action = "ReturnConsume/GetReturnConsumeItem";
				System.out.println("goodsNoteGuid=="+goodsNoteGuid);
				// The first element of the reply is parsed as DataRecord text; an empty reply
				// shows a message saying the bill does not exist.
				objResult = NetworkService.getRemoteClient().Call(action, new Object[] { goodsNoteGuid });
				if (objResult.length > 0) {
					DataRecord dataRecord = DataRecord.Parse(objResult[0].toString());
					final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					
					for (Map<String, String> row : dataRecord.getRows()) {
						// The normalised quantity is stored as both Number and ReturnNumber, so
						// the purchased amount becomes the ceiling checked on confirm.
						String number = Utility.GetActualDecimal(row.get("Number"));
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("Name", row.get("GoodsItemName"));
						item.put("GoodsItemId", row.get("GoodsItemId"));
						item.put("Number", number);
						item.put("id", row.get("Id"));
						item.put("TotalPaid", row.get("PaidMoney"));
						item.put("ReturnNumber", number);
						item.put("BatchNumber", row.get("BatchNumber"));
						item.put("UniqueNumbers", row.get("UniqueNumbers"));
						item.put("SelectUnique", row.get("UniqueNumbers"));
						// The flag starts as a Boolean false, which the listeners match through
						// its string form.
						item.put("IsChecked", false);
						item.put("Point", row.get("PaidPoint"));
						item.put("OldPrice", row.get("OldPrice"));
						
						// A null remark is stored as an empty string so the adapter never receives
						// null for Meno.
						item.put("Meno", row.get("Meno") == null ? "" : row.get("Meno"));
						item.put("Barcode",row.get("Barcode"));
						items.add(item);
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// Rows are added and the adapter is notified in the same UI update, so
							// the view never sees a half-filled list.
							list.addAll(items);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					ShowMsgBox("单据号[" + billNumber + "]不存在!", "提示");
				}
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
}
