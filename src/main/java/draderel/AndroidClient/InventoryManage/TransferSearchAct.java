/*
 * Lets the user fill in filter fields for transfer orders (bill number, status, creation and
 * transfer date ranges, outgoing and incoming store) and turns them into a query condition string.
 * initComponents wires up the spinners, date fields and search button, while a background thread
 * started in onCreate fetches the store list and posts it to both store spinners through
 * UpdateView. Pressing search runs search() and hands the resulting "Where" string to the activity
 * named by the incoming "SourceActivity" extra, started through the parent NewBaseActivityGroup.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 调拨单查询
 */
public class TransferSearchAct extends BaseActivityChild{
	private EditText billNumber_et;
	private Spinner status_sp;
	private EditText createTime_et1, createTime_et2;
	private EditText transferTime_et1, transferTime_et2;
	private Spinner inChainStoreName_sp;
	private Spinner outChainStoreName_sp;
	
	/**
	 * Both store spinners start empty and are filled only after loadChainStore finishes, so a
	 * search before then sends no store filter.
	 */
	private ArrayAdapter<String> inChainStoreAdp,outChainStoreAdp;
	private List<String> inChainStoreList,outChainStoreList;
	private List<String> statusList;
	private ArrayAdapter<String> statusAdp;
	/**
	 * Maps each store's display text to its Id for search(); if two rows share the same text, the
	 * later row's Id wins.
	 */
	private Map<String,String> chainStoreMap;
	/**
	 * Shared by all four date fields, so only one date dialog can be open at a time across them.
	 */
	private boolean isTimeShowing = false;
	private MenuItem menuSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_transferorders_search);
		initComponents();
		
		// The remote call runs off the UI thread; loadChainStore posts its list changes back
		// through UpdateView.
		new Thread(new Runnable() {
			
			@Override
			public void run() 
			{
				TransferSearchAct.this.ShowProDlg("加载中...");
				loadChainStore();
				TransferSearchAct.this.DismissProDlg();
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setTitle("查询");
	}

	private void initComponents() 
	{
		
		billNumber_et = (EditText)findViewById(R.id.billNumber_et);
		status_sp =(Spinner)findViewById(R.id.type_sp);
		createTime_et1 = (EditText)findViewById(R.id.time_et1);
		createTime_et2 = (EditText)findViewById(R.id.time_et2);
		transferTime_et1 = (EditText)findViewById(R.id.transferTime_et1);
		transferTime_et2 = (EditText)findViewById(R.id.transferTime_et2);
		inChainStoreName_sp= (Spinner)findViewById(R.id.inChainStoreName_sp);
		outChainStoreName_sp = (Spinner)findViewById(R.id.outChainStoreName_sp);
		
		inChainStoreList = new ArrayList<String>();
		inChainStoreAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, inChainStoreList);
		inChainStoreAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		outChainStoreList = new ArrayList<String>();
		outChainStoreAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, outChainStoreList);
		outChainStoreAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		inChainStoreName_sp.setAdapter(inChainStoreAdp);
		inChainStoreName_sp.setPrompt("请选择店面");
		
		outChainStoreName_sp.setAdapter(outChainStoreAdp);
		outChainStoreName_sp.setPrompt("请选择店面");
		
		statusList = new ArrayList<String>();
		statusAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, statusList);
		statusAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status_sp.setAdapter(statusAdp);
		status_sp.setPrompt("请选择状态");
		// The first entry, "请选择", means no status filter; search() skips the status clause when it
		// is selected.
		statusList.add("请选择");
		statusList.add("等待发货");
		statusList.add("已经发货");
		statusList.add("完成");
		UpdateView(new ViewUpdate() {
			
			@Override
			public void OnUpdate() 
			{
				statusAdp.notifyDataSetChanged();
			}
		});
		
		chainStoreMap = new HashMap<String,String>();
		
		// Each date field gets a touch listener that opens a date dialog instead of normal text
		// editing.
		showTimeDailog(createTime_et1);
		showTimeDailog(createTime_et2);
		showTimeDailog(transferTime_et1);
		showTimeDailog(transferTime_et2);
		
		menuSearch = (MenuItem)findViewById(R.id.menuSearch);
		menuSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				final Intent intent = new Intent();
				intent.putExtra("Where", search());
				// The request code is passed back unchanged, or -1 when the caller gave none.
				intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", RESULT_OK);
				
				final String name = getIntent().getStringExtra("SourceActivity");
				// With no "SourceActivity" extra, the click builds the intent but starts nothing.
				if(name != null)
					UpdateView(new ViewUpdate() 
					{
						@Override
						public void OnUpdate()
						{
							((NewBaseActivityGroup)getParent()).startSubActivity(TransferSearchAct.this.getClass(name), intent, false, true);
						}
					});
			}
		});
	}
	
	private  void loadChainStore()
	{
		try
		{
			final String action = "Inventory/GetChainStore";
			// Passes no arguments; only the first element of the result is parsed, and an empty
			// result leaves both spinners empty.
			Object[] res = NetworkService.getRemoteClient().Call(action, null);
			
			if(res.length > 0)
			{
				DataRecord dr = DataRecord.Parse(res[0].toString());
				
				final List<String> names = new ArrayList<String>();
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("Id", "0");
				map.put("Text", "请选择");
				// Registers the placeholder with Id "0" so the map matches the first spinner entry
				// added below.
				chainStoreMap.put("请选择", "0");
				
				for(Map<String, String> rows:dr.getRows())
				{
					names.add(rows.get("Text"));
					chainStoreMap.put(rows.get("Text"), rows.get("Id"));
				}
				
				UpdateView(new ViewUpdate()
				{
					@Override
					public void OnUpdate()
					{		
						// The placeholder goes first in each list so it is the default selection,
						// which search() treats as no store filter.
						inChainStoreList.add("请选择");
						outChainStoreList.add("请选择");
						inChainStoreList.addAll(names);
						outChainStoreList.addAll(names);
						inChainStoreAdp.notifyDataSetChanged();
						outChainStoreAdp.notifyDataSetChanged();
					}
				});
			}
		}
		catch (Exception e) {
			// Any failure, including a parse error, is reported through ThrowException and leaves
			// the store lists unchanged.
			ThrowException(e);
			e.printStackTrace();
		}
	}
	
	private String search() 
	{
		// Each filled-in field appends a clause that begins with " AND ", so the result is either
		// empty or a run of AND clauses for the caller to attach to its own query.
		String condition = "";
		
		// 单引号转义，防止输入破坏查询条件
		if (billNumber_et.getText().toString().trim().length() > 0)
			condition += String.format(" AND BillNumber LIKE '%%%s%%'", billNumber_et.getText().toString().trim().replace("'", "''"));
		// Status labels map to codes: 等待发货 gives '0', 已经发货 gives '1', 完成 gives '2'.
		if (!status_sp.getSelectedItem().equals("请选择")) 
		{
			String tempStatus = status_sp.getSelectedItem().toString();
			if (tempStatus.equals("等待发货")) 
			{
				condition += String.format(" AND Status = '%s'", "0");
			} 
			else if (tempStatus.equals("已经发货"))
			{
				condition += String.format(" AND Status = '%s'", "1");
			} 
			else if (tempStatus.equals("完成"))
			{
				condition += String.format(" AND Status = '%s'", "2");
			}
		}

		// Date fields hold text such as "2024-3-9" written by the date dialog, and are compared as
		// quoted strings.
		if (createTime_et1.getText().toString().length() > 0) 
		{
			condition += String.format(" AND CreateTime >= '%s'", createTime_et1.getText().toString().replace("'", "''"));
		}
		if (createTime_et2.getText().toString().length() > 0)
			condition += String.format(" AND CreateTime <= '%s'", createTime_et2.getText().toString().replace("'", "''"));
		
		if (transferTime_et1.getText().toString().length() > 0)
			condition += String.format(" AND TransfeTime >= '%s'", transferTime_et1.getText().toString().replace("'", "''"));
		
		if (transferTime_et2.getText().toString().length() > 0)
			condition += String.format(" AND TransfeTime <= '%s'", transferTime_et2.getText().toString().replace("'", "''"));
		
		// The null check covers the time before the store list has loaded, when the spinner has no
		// selection.
		if(outChainStoreName_sp.getSelectedItem() != null && !outChainStoreName_sp.getSelectedItem().toString().equals("请选择"))
			condition += String.format(" AND OutChainStoreId = '%s'",chainStoreMap.get(outChainStoreName_sp.getSelectedItem().toString()));
		
		if(inChainStoreName_sp.getSelectedItem() != null && !inChainStoreName_sp.getSelectedItem().toString().equals("请选择"))
			condition += String.format(" AND InChainStoreId = '%s'",chainStoreMap.get(inChainStoreName_sp.getSelectedItem().toString()));
		
		return condition;
	}
	
	private void showTimeDailog(final EditText view)
	{
		view.setOnTouchListener(new View.OnTouchListener() 
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				
				// A single tap fires several touch events (down, up and possibly move), so the
				// flag keeps them from opening more than one dialog.
				if(!isTimeShowing)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(TransferSearchAct.this);  
	        	    final DatePicker datePicker = UtilTool.getDatePicker(TransferSearchAct.this); 
	        	    
	        	    // Existing text is split into year, month and day; empty text splits into one
	        	    // empty element and falls through to today's date.
	        	    String[] dateStr = view.getText().toString().split("-"); 
                    if (dateStr.length > 0 && dateStr[0].toString().length() > 0)
                    {
                        // DatePicker months are zero-based, so "2024-3-9" opens at year 2024,
                        // month index 2, day 9.
                        datePicker.init(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1]) - 1,Integer.valueOf(dateStr[2]), null);
            
                    } 
                    else
                    {
                        //显示今天日期
                        Calendar calendar = Calendar.getInstance(); 
                        // Adding a year and then subtracting one when reading the year leaves the
                        // picker on today's date.
                        calendar.add(Calendar.YEAR, 1);
                        datePicker.init(calendar.get(Calendar.YEAR)-1, calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), null);  
                    }  
	        	    builder.setView(datePicker); 
	        	    
	        	    builder.setTitle("选择时间"); 
	        	    builder.setPositiveButton(R.string.string_ok,new DialogInterface.OnClickListener() {  
	        	    

						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							datePicker.clearFocus();
		            		// Writes the date without zero padding, adding one to the zero-based
		            		// month; for example, year 2024, month index 2, day 9 becomes
		            		// "2024-3-9".
		            		view.setText(String.format("%s-%s-%s", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
		            		isTimeShowing = false;
						}
	        	    });  
	        	    builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener()
					{
						
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							isTimeShowing = false;	
						}
					});
	        	    
	        	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
	        	    {
						
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							isTimeShowing = false;
						}
					});
	        	    
	        	    builder.create().show();  
	        	    // Cleared again by OK, Cancel or dismissing the dialog, so the field can be
	        	    // opened once more.
	        	    isTimeShowing = true;
                    view.clearFocus();
				}
        	    // Returning true consumes every touch, so the EditText's own touch handling, and
        	    // with it keyboard editing, never runs.
        	    return true;
			}
		});
	}
}
