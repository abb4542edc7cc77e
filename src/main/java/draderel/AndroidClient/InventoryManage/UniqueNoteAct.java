/*
 * Shows the circulation history of one unique item number. The number and goods name come from the
 * launching intent's "UniqueNumber" and "GoodsName" extras and fill the header views.
 * loadUniqueNote then sends the number to the remote "Inventory/GetUniqueNote" action inside
 * onCreate, adds each returned row to the list backing the adapter, and refreshes the view through
 * UpdateView.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 流通记录界面
 */
public class UniqueNoteAct extends BaseActivityChild{

	private String uniqueNumber;
	private TextView goosName,unique;
	private SimpleAdapter uniqueNoteAdp;
	private ListView lv;
	private List<Map<String, String>> uniqueNoteList;
	private Intent dataIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_main_uniquenote);
		initComponents();
		loadUniqueNote();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("流通记录");
	}
	
	private void initComponents() 
	{
		dataIntent = getIntent();
		uniqueNumber = dataIntent.getStringExtra("UniqueNumber");
		goosName = (TextView)findViewById(R.id.goodsName_tv);
		unique = (TextView)findViewById(R.id.unique_tv);
		lv = (ListView)findViewById(R.id.uniqueNote_lv);
		
		unique.setText(uniqueNumber);
		goosName.setText(dataIntent.getStringExtra("GoodsName"));
		uniqueNoteList = new ArrayList<Map<String, String>>();
		// Each row map must use these exact keys (including "meno") to fill the matching item
		// views; unknown keys are ignored and missing ones show nothing.
		uniqueNoteAdp = new SimpleAdapter(this,uniqueNoteList, R.layout.inventorymanage_main_uniquenote_item,
				new String[] {
				"billNumber",
				"type",
				"chainStoreName",
				"operateAccount",
				"operateTime",
				"meno" }, new int[] {
				R.id.billNumber_tv,
				R.id.type_tv,
				R.id.chainStoreName_tv,
				R.id.operator_tv,
				R.id.operateTime_tv,
				R.id.meno_tv
				});
		lv.setAdapter(uniqueNoteAdp);
	}

	private void loadUniqueNote()
	{
		try
		{
			final String action = "Inventory/GetUniqueNote";
			// The item number is the only argument; if it is null, null is what gets sent.
			Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] {uniqueNumber});
			
			if(res.length > 0)
			{
				final DataRecord dr = DataRecord.Parse(res[0].toString());
				
				for (Map<String, String> rows:dr.getRows())
				{
					// Rows are added to the adapter's own backing list, so a single
					// notifyDataSetChanged shows all of them.
					uniqueNoteList.add(rows);
				}
				
				UpdateView(new ViewUpdate()
				{
					@Override
					public void OnUpdate()
					{		
						uniqueNoteAdp.notifyDataSetChanged();
					}
				});
			}
		}
		catch (Exception e) {
			// On failure the list stays as it was and the error goes to ThrowException.
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
}
