/*
 * Shows a paged, searchable list of gifts and sends the checked gift back to the activity named in
 * the "SourceActivity" extra. Creation loads the first rows. Later loads come from the list view's
 * page changes or from a search, and each goes through AddGiftInfo, an async remote call whose
 * reply AsyncAddGiftInfo appends to tempList. tempList holds every row loaded since the last
 * search. giftList is the adapter's list and is refilled from tempList on each view update.
 */
package draderel.AndroidClient.BillManagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.GiftsItemAdapter;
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

public class GiftsItemAct extends BaseActivityChild
{
	/**
	 * Kept after a search so later page loads reuse the same filter.
	 */
	private String searchName = "";
	
	private ListViewExt lv;
	private EditText giftSearch_ed;
	private Button giftSearch_btn;
	
	private List<Map<String, Object>> giftList;   
	/**
	 * Each row carries an IsChecked flag, starting as false.
	 */
	private List<Map<String, Object>> tempList;
	private GiftsItemAdapter listAdapter;
	private Class<?> targetActivityClass;
	/**
	 * Used both as the list view's page size and as the row count asked of the service.
	 */
	private final int PageSize = 10;
	private int totalCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.commonmodule_giftsitem);
        InitComponents();
        AddGiftInfo(0);
    }
    // init values
    private void InitComponents() 
    {
    	setTitle("礼品列表");
        Intent intent = getIntent();
        // Resolves the activity class that the result is sent to.
        targetActivityClass = getClass(intent.getStringExtra("SourceActivity"));
      
        giftSearch_ed = (EditText)findViewById(R.id.giftSearch_ed);
        giftSearch_btn = (Button)findViewById(R.id.giftSearch_btn);
        giftSearch_ed.setHint("输入查询礼品名称");
       
        
        lv =(ListViewExt)findViewById(R.id.giftSearch_lv);
        lv.setPageSize(PageSize);                   
        lv.addOnPageChangedListener(new PageChangedListener() {
			
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Passes a row offset rather than a page number; for example, page 2 with size 10
				// asks for rows from 20.
				AddGiftInfo(arg.getPageIndex() * arg.getPageSize());
			}

		});
        giftList = new ArrayList<Map<String,Object>>();
        tempList = new ArrayList<Map<String,Object>>();
        listAdapter = new GiftsItemAdapter(this, giftList);
        
       
        
        giftSearch_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
					 searchName = giftSearch_ed.getText().toString();
				    // Both lists are emptied so the new search's results are not appended to the
				    // old ones.
				    giftList.clear();
				    tempList.clear();
					giftSearch_ed.setText("");
					
					AddGiftInfo(0);
			}
		});
        lv.setAdapter(listAdapter);
        MenuItem menuOk = (MenuItem)findViewById(R.id.menuOk);
        menuOk.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				String name = "";
				String id = "";
                // If several rows are checked, the last one wins; if none is checked, empty
                // strings are sent.
                for(Map<String, Object> item : tempList)
                {
               		if(Boolean.valueOf(item.get("IsChecked").toString()))
               		{
               			name = item.get("GiftName").toString();
               			id = item.get("GiftId").toString();
               		}
                }
               
                Intent intent = new Intent();
			    intent.putExtra("Name", name);
			    intent.putExtra("GiftId", id);			   
			    // Echoes the caller's request code, or -1 if none was given.
			    intent.putExtra("RequestCode",  getIntent().getIntExtra("RequestCode", -1));
			    intent.putExtra("RsultCode", Activity.RESULT_OK);
				((NewBaseActivityGroup)getParent()).startSubActivity(targetActivityClass, intent, false, true);				
			}
		});
        
    }
   // request a page of gifts from the service
    @SuppressWarnings("unchecked")
	protected void AddGiftInfo(final int pageIndex)
	{
	    try 
	    {
	        final String action = "BillManagement/GetGiftPaged";
			// The arguments are the filter, the row offset and the page size, in that order.
			NetworkService.getRemoteClient().CallAsync(action, new Object[]{ searchName,pageIndex,PageSize }, new RPCCallBack()                        
			{                
				@Override
				public void CallBack(Object obj, Object[] results)                
				{                    
					AsyncAddGiftInfo(obj, results);                
				}            
			}, null,null);
		} 
		catch (Exception e)
		{
			 // Failures reach the base class handler and are printed; no rows are added.
			 ThrowException(e);
			 e.printStackTrace();
		}
	}    
	
    private void AsyncAddGiftInfo(Object obj, Object[] results)
    {
    	if(results.length>0){            		
			// results[0] holds the rows and results[1] the total count on the server.
			DataRecord dr = DataRecord.Parse(results[0].toString());                
			for (Map row : dr.getRows())
			{              
				row.put("IsChecked", false);
					tempList.add(row);                
				}                
			totalCount = Integer.valueOf(results[1].toString()); 		
			UpdateView(new ViewUpdate()
			{         			    
				@Override        		
				public void OnUpdate()            		
				{                		
					// A zero or negative count leaves the list view's total unchanged.
					if (totalCount > 0) {                    			
						lv.setTotalCount(totalCount);                		
					}              

					// The same map objects sit in both lists, so a change to an item's IsChecked
					// value is seen when the OK handler scans tempList.
					for (Map<String, Object> map : tempList)
					{                    			
						giftList.add(map);              	
					}                  
			     
					listAdapter.notifyDataSetChanged();                
					giftList.clear();           		
				}       		
			});            		
		} 
    }
}
