/*
 * Runs an inventory-count screen: the user picks a store, adds goods by typed or scanned barcode
 * or by choosing them from a goods picker, edits counts, and submits the list to the server as one
 * count order. Remote calls run on worker threads started here, and list and adapter changes are
 * posted back through UpdateView. The store list, goodsItemList and batchNumers are shared state,
 * filled by the load methods and emptied by deletion, store switching and a successful submit.
 * Submitting first copies goodsItemList into checkOperateDR with getData, then sends it with
 * addCheckOrders, then returns to the activity named in the SourceActivity extra.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.GoodsItemAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 库存盘点
 */
public class CheckOperateAct extends BaseActivityChild 
{
    private EditText search_et;
    private Button add_btn;
    /**
     * Opens the barcode scanner with request code 2; onActivityResult puts the scanned value into
     * search_et and re-runs the add button's logic.
     */
    private ImageButton ibtn; //扫码按钮

    private Spinner chainStoreName_sp; //连锁店名称列表
    /**
     * Display texts shown by the spinner, appended in the same order as the rows in
     * tempChainStroeList, so a spinner position and a row index point to the same store.
     */
    private List<String> chainStroeList; //连锁店列表的数据源
    /**
     * Raw store rows from the server, each holding at least "Text" and "Id"; getChainStoreId looks
     * up the Id here by matching the selected text.
     */
    private List<Map<String, String>> tempChainStroeList;
    private ArrayAdapter<String> chainStroeAdp; //连锁店列表的适配器
    /**
     * Stays empty until loadChainStore takes the Id of the first store row; it is sent as the
     * first argument of every inventory call.
     */
    private String chainStoreId = "";

    private LinearLayout lLyout;
    private ListView lv;
    private List<Map<String, String>> goodsItemList;
    /**
     * Batch strings added as items load; the item click reads the entry at the clicked row's
     * position and passes it on as "BatchNumberList", and deletions remove entries at the same
     * positions as rows.
     */
    private List<String> batchNumers;
    private SimpleAdapter goodsItemAdp;

    /**
     * Set by both item click and long click; the context menu's delete and the request-code-1
     * result both act on this row.
     */
    private int currentPos; //当前位置
    /**
     * Written by the confirmation dialog's OK handler before it wakes the thread waiting on
     * lockObjStatus in DeleteAllItem; it stays false on cancel.
     */
    private boolean isContinue;
    private Object lockObjStatus = new Object();

    /**
     * Submission payload whose five columns are set in initComponents; getData refills it in the
     * same column order before each submit.
     */
    private DataRecord checkOperateDR;
    /**
     * Lets the spinner's selection listener ignore its first callback, so the initial selection
     * does not clear the list or reset the store.
     */
    private boolean isFirstLoading = true;

	/** 当Activity第一次启动时执行该方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 加载主界面布局
		setContentView(R.layout.commonlayout_title_search_listview_fourmenu);
		initComponents();

        // Loading the store list runs off the main thread because it makes a network call; until
        // it finishes, the add button stays disabled.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ShowProDlg("加载中...");
                loadChainStore();
                DismissProDlg();
            }
        }).start();
	}
	
	/** 当Activity可见时执行该方法 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		this.setTitle("库存盘点");
		
        // The menu callback opens the scanner with request code 2, the same path as the camera
        // button; onDestroy sets it back to null.
        this.setMenuListener(new CallbackMethods() {
            @Override
            public void Callback() 
            {
            	Intent intent = new Intent(); 
    			intent.setClass(CheckOperateAct.this, BarcodeScannerActivity.class); 
    			startActivityForResult(intent, 2); 
            }
        });	 
	}
	
	@Override
	protected void onDestroy() 
	{
	    super.onDestroy();
	    this.setMenuListener(null);
	}
	
	/** 初始化界面组件 */
	private void initComponents() 
	{
	    checkOperateDR = new DataRecord();
	    // Column order here must match the argument order of AddRow in getData.
	    checkOperateDR.AddColumns("Id", "BatchNumber", "CheckNumber", "InventoryNumber", "Meno");
	    
		// 实例化组件
	    search_et = (EditText) findViewById(R.id.search_et);
        add_btn = (Button) findViewById(R.id.search_btn);
        add_btn.setText("添加");
        add_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String tempSearchBarcode = search_et.getText().toString().trim();
                // An empty or all-blank input shows a prompt and selects the text instead of
                // querying.
                if (tempSearchBarcode.length() > 0)
                {
                    // If the barcode is already in the list, the first matching row's count goes
                    // up by one (for example "3" becomes "4") and no server call is made.
                    if (goodsItemList.size() > 0)
                    {
                        for (int i = 0; i < goodsItemList.size(); i ++)
                        {
                            if (goodsItemList.get(i).get("Barcode").equals(tempSearchBarcode))
                            {
                                goodsItemList.get(i).put("CheckNumber", 
                                        new BigDecimal(goodsItemList.get(i).get("CheckNumber")).add(BigDecimal.ONE).toPlainString());
                                refreshListView();
                                return;
                            }
                        }
                    }

                    // Only an unseen barcode reaches the server: loadBatchList fetches its batches
                    // and then its count rows.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShowProDlg("加载中...");
                            loadBatchList(tempSearchBarcode);
                            DismissProDlg();
                        }
                    }).start();
                }
                else
                {
                    ShowToast("请输入项目编号!");
                    search_et.selectAll();
                }
            }
        });
        
        ibtn = (ImageButton) findViewById(R.id.camera_ibtn);
        ibtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) 
            {
            	Intent intent = new Intent(); 
                intent.setClass(CheckOperateAct.this, BarcodeScannerActivity.class); 
                startActivityForResult(intent, 2); 
            }
        });
        
        // Enabled again by loadChainStore only when at least one store was returned, so adding
        // cannot start without a store.
        add_btn.setEnabled(false);
	    
        lv = (ListView) findViewById(R.id.common_lv);
        lLyout = (LinearLayout) findViewById(R.id.linearLayout);
		lLyout.setVisibility(View.VISIBLE);
		
		batchNumers = new ArrayList<String>();
		
		// The store spinner is built in code and placed in the layout's linearLayout container
		// rather than declared in the layout file.
		chainStoreName_sp = new Spinner(this);
		chainStoreName_sp.setPrompt("请选择店面");
        chainStroeList = new ArrayList<String>();
        tempChainStroeList = new ArrayList<Map<String, String>>();
        chainStroeAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, chainStroeList);
		chainStroeAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chainStoreName_sp.setAdapter(chainStroeAdp);
        
        LinearLayout.LayoutParams lls = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lls.weight = 50;
        
        lLyout.addView(chainStoreName_sp, lls);
        
        goodsItemList = new ArrayList<Map<String, String>>();
        // Each row shows five keys of its map; other keys such as "Barcode" and "Id" stay in the
        // map and are used for matching and submission.
        goodsItemAdp = new SimpleAdapter(this, 
                                          goodsItemList, 
                                          R.layout.inventorymanage_checkoperate_lv_item, 
                                          new String[]{"GoodsItemName", 
                                                        "BatchNumber", 
                                                        "InventoryNumber",
                                                        "CheckNumber", 
                                                        "Meno"}, 
                                          new int[]{R.id.goodsName_tv, 
                                                    R.id.batchNumber_tv, 
                                                    R.id.inventory_number_tv, 
                                                    R.id.checkNumber_tv, 
                                                    R.id.meno_tv});
        lv.setAdapter(goodsItemAdp);
        lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, 
                                            ContextMenu.ContextMenuInfo info) 
            {
                menu.setHeaderTitle("菜单");
                // Item ids 0 and 1 are the cases handled in onContextItemSelected.
                menu.add(0, 0, 0, "删除");
                menu.add(0, 1, 1, "全部删除");
            }
        });
        
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) 
            {
                // Returning false leaves the long press unconsumed, so the context menu still
                // opens, and currentPos already points at the pressed row when it does.
                currentPos = arg2;
                return false;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) 
            {
                currentPos = arg2;
                
                final Intent intent = new Intent();
                intent.putExtra("BatchNumber", goodsItemList.get(arg2).get("BatchNumber"));
                intent.putExtra("InventoryNumber", goodsItemList.get(arg2).get("InventoryNumber"));
                intent.putExtra("GoodsItemName", goodsItemList.get(arg2).get("GoodsItemName"));
                intent.putExtra("CheckNumber", goodsItemList.get(arg2).get("CheckNumber"));
                intent.putExtra("Barcode", goodsItemList.get(arg2).get("Barcode"));
                intent.putExtra("ChainStoreId", chainStoreId);
                for (int i = 0; i < batchNumers.size(); i ++)
                {
                	SplashScreen.myLog(i + " ---盘点batchNumers--> "  + batchNumers.get(i));
                }
                // Reads batchNumers at the clicked position, so this lookup depends on batchNumers
                // having an entry at that index.
                intent.putExtra("BatchNumberList", batchNumers.get(arg2));
                intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.CheckOperateAct");
                // Request code 1 is the key under which onActivityResult writes the edited values
                // back into the row at currentPos.
                intent.putExtra("RequestCode", 1);

                UpdateView(new ViewUpdate() 
                {
                    @Override
                    public void OnUpdate() 
                    {
                        ((NewBaseActivityGroup) CheckOperateAct.this.getParent()).
                        startSubActivity(CheckOperateAlterGoodsItemAct.class, 
                                            intent, true);
                    }
                });
            }
        });

        chainStoreName_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Later selections look up the new store's Id and empty both lists, because rows
                // loaded for one store do not belong to another.
                if (!isFirstLoading)
                {
                    getChainStoreId();
                    // 切换店面后清空已选项目
                    if (goodsItemList.size() > 0)
                    {
                        batchNumers.clear();
                        goodsItemList.clear();
                    }
                    refreshListView();
                }
                isFirstLoading = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
            
        });
	
        MenuItem goodsMenu = (MenuItem) findViewById(R.id.common_menu_one);
        goodsMenu.setTextViewText("商品");
        goodsMenu.setImageResource(R.drawable.select);
        goodsMenu.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                final Intent intent = new Intent();
                // Allows choosing several goods; the request-code-0 branch of onActivityResult
                // loads each returned guid unless the same Id is already listed.
                intent.putExtra("IsSingle", false);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.CheckOperateAct");
                intent.putExtra("RequestCode", 0);

                UpdateView(new ViewUpdate() 
                {
                    @Override
                    public void OnUpdate() 
                    {
                        ((NewBaseActivityGroup) CheckOperateAct.this.getParent()).
                        startSubActivity(GoodsItemAct.class, 
                                            intent, true);
                    }
                });
            }
        });

        MenuItem checkPointMenu = (MenuItem) findViewById(R.id.common_menu_two);
        checkPointMenu.setImageResource(R.drawable.checkorder);
        checkPointMenu.setTextViewText("盘点单");
        checkPointMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent intent = new Intent();
                intent.putExtra("SourceActivity", "draderel.AndroidClient.InventoryManage.CheckOperateAct");
                
                UpdateView(new ViewUpdate() 
                {
                    @Override
                    public void OnUpdate() 
                    {
                        ((NewBaseActivityGroup) CheckOperateAct.this.getParent()).
                        startSubActivity(CheckOrdersAct.class, 
                                         intent, true);
                    }
                });
            }
        });
        
        MenuItem commitMenu = (MenuItem) findViewById(R.id.common_menu_three);
        commitMenu.setTextViewText("提交");
        commitMenu.setImageResource(R.drawable.submit);
        commitMenu.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // An empty list only shows a prompt; otherwise every row's CheckNumber is parsed
                // as a double and any negative value, such as "-1", stops the submit before
                // anything is sent.
                if (goodsItemList.size() > 0)
                {
                    for (int i = 0; i < goodsItemList.size(); i ++)
                    {
                        if (Double.valueOf(goodsItemList.get(i).get("CheckNumber")) < 0)
                        {
                            ShowToast(goodsItemList.get(i).get("GoodsItemName") + "盘点数小于0！");
                            return;
                        }
                    }
                    
                    // Builds checkOperateDR on the current thread before the worker thread starts,
                    // so the payload reflects the list as it is at the moment of the tap.
                    getData();
                    
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShowProDlg("处理中...");
                            addCheckOrders();
                            DismissProDlg();
                            
                            // Navigation back to the source activity follows whether or not
                            // addCheckOrders reported success; RequestCode is copied from the
                            // intent that opened this screen, with -1 if it was missing.
                            final Intent intent = new Intent();
                            intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
                            intent.putExtra("ResultCode", RESULT_OK);
                            
                            try
                            {
                                // Resolves the caller from the SourceActivity extra; if that name
                                // cannot be loaded, the exception is printed and the screen does
                                // not navigate.
                                final
                                Class<?> clazz = Class.forName(getIntent().getStringExtra("SourceActivity"));
                                
                                UpdateView(new ViewUpdate() 
                                { 
                                    @Override 
                                    public void OnUpdate() 
                                    {            
                                    	((NewBaseActivityGroup) CheckOperateAct.this.getParent()).
                                    	startSubActivity(clazz, 
                                        		 intent, false, true);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                {
                    ShowToast("请选择盘点项目！");
                    return;
                }
            }
        });
    }

	/**
	 * Fetches the store list with no arguments, then parses and appends the rows inside UpdateView
	 * together with the adapter refresh and enabling the add button; a failed call is printed and
	 * the list stays empty.
	 */
	private void loadChainStore()
    {
        String action = "Inventory/GetChainStore"; 
        
        try
        {
            Object[] res = NetworkService.getRemoteClient().Call(action, new Object[] {});
            
            if (res.length > 0)
            {
                UpdateView(new ViewUpdate()
                {
                    @Override
                    public void OnUpdate()
                    {
                        DataRecord dr = DataRecord.Parse(res[0].toString());
                        
                        for(Map<String, String> rows : dr.getRows())
                        {
                            chainStroeList.add(rows.get("Text"));
                            tempChainStroeList.add(rows);
                        }
                        if (tempChainStroeList.size() > 0)
                        {
                            // The first row becomes the default store, matching the spinner's
                            // initial position 0.
                            chainStoreId = tempChainStroeList.get(0).get("Id");
                        }
                        
                        chainStroeAdp.notifyDataSetChanged();
                        add_btn.setEnabled(tempChainStroeList.size() > 0);
                    }
                });
            }
        }
        catch (Exception e)
        { 
            e.printStackTrace();
        }
    }
	
	/**
	 * 根据店面名称选择连锁店Id
	 */
	private void getChainStoreId()
	{
	    for (int i = 0; i < tempChainStroeList.size(); i ++)
	    {
	        if (chainStoreName_sp.getSelectedItem().toString().equals(tempChainStroeList.get(i).get("Text")))
	        {
	            chainStoreId = tempChainStroeList.get(i).get("Id");
	            break;
	        }
	    }
	}
	
	/**
	 * Fetches the batches for a barcode in the current store, adds them to batchNumers, then loads
	 * the count rows through loadGoodsItem. Runs on a worker thread.
	 */
	private void loadBatchList(String barcode)
	{
	    // Remembers the size before this call so the catch block can remove exactly the entries
	    // this call added.
	    int batchCount = batchNumers.size();
	    try
        {
	        String action = "Inventory/GetBatchListByBarcode";

	        // When no store Id is set yet, a lookup from the spinner is posted through UpdateView;
	        // the remote call below does not wait for it.
	        if (chainStoreId == null || chainStoreId.equals(""))
	        {
	            UpdateView(new ViewUpdate()
	            {
	                @Override
	                public void OnUpdate()
	                {
	                    getChainStoreId();
	                }
	            });
	        }
	        
	        Object[] res = NetworkService.getRemoteClient().Call(action, 
	                                                new Object[] {chainStoreId, barcode});
	        
	        if (res.length > 0)
	        {
	            DataRecord dr = DataRecord.Parse(res[0].toString());
	            // No batch rows still adds one entry, the literal "无,", so the batch list gains an
	            // entry even for goods without batches.
	            if (dr.getRows().size() == 0)
	            {
	                batchNumers.add("无,");
	            }
	            else
	            {
	                // Adds one entry per batch row: a non-blank Value is stored as is, a blank or
	                // missing one as "无"; the comma appended to the buffer is cut off again by
	                // subSequence, so "B01" is stored as "B01".
	                for(Map<String, String> rows : dr.getRows())
	                {
	                    StringBuffer sf = new StringBuffer();
	                    if (rows.get("Value") != null && rows.get("Value").trim().length() > 0)
	                    {
	                        sf.append(rows.get("Value"));
	                        sf.append(",");
	                    }
	                    else
	                    {
	                        sf.append("无");
	                        sf.append(",");
	                    }
	                    
	                    batchNumers.add(sf.subSequence(0, sf.length()-1).toString());
	                }
	            }

                // The empty third argument is passed to the server unchanged; any failure in
                // loadGoodsItem arrives as a RuntimeException and is caught below.
                loadGoodsItem(barcode, "");
	        }
	        else
	        {
	            ShowToast("消费项目不存在！");
	        }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            // Rolls batchNumers back to its earlier size, for example from 5 to 2 if this call had
            // added three entries, before the error is reported.
            while (batchNumers.size() > batchCount)
            {
                batchNumers.remove(batchNumers.size() - 1);
            }
            ThrowException(e);
        }
	}
	
	/**
	 * Loads the count rows for a goods guid chosen in the picker, then its batches. Unlike
	 * loadBatchList, it adds exactly one batchNumers entry per call, joined from all batch rows.
	 */
	private void loadByGoodsItemGuid(String goodsItemGuid)
	{
	    try
	    {
    	    String action = "Inventory/GetInventoryCheckByGuid_Batch";
    	    
    	    if (chainStoreId == null || chainStoreId.equals(""))
            {
                UpdateView(new ViewUpdate()
                {
                    @Override
                    public void OnUpdate()
                    {
                        getChainStoreId();
                    }
                });
            }
    	    
    	    // The third argument is an empty string here too; the rows come back in res[0] and are
    	    // appended through addGoodsItems.
    	    Object[] res = NetworkService.getRemoteClient().Call(action, 
                                                           new Object[] {chainStoreId, 
    	                                                                 goodsItemGuid, 
    	                                                                 ""});
    	    
    	    if (res.length > 0)
            {
                addGoodsItems(DataRecord.Parse(res[0].toString()));
            }
    	    
    	    String action1 = "Inventory/GetBatchListByGoodsItemGuid";
            
            Object[] res1 = NetworkService.getRemoteClient().Call(action1, 
                                                    new Object[] {chainStoreId, goodsItemGuid});
            
            if (res1.length > 0)
            {
                DataRecord dr = DataRecord.Parse(res1[0].toString());

                StringBuffer sf = new StringBuffer();
                // Joins all batch values with commas, using "无" for blank ones; rows "A", "", "C"
                // give "A,无,C" after the trailing comma is cut.
                for(Map<String, String> rows : dr.getRows())
                {
                    if (rows.get("Value") != null && rows.get("Value").trim().length() > 0)
                    {
                        sf.append(rows.get("Value"));
                        sf.append(",");
                    }
                    else
                    {
                        sf.append("无");
                        sf.append(",");
                    }
                }
                // When the server returned no batch rows, the buffer is empty and "无" is used so
                // the entry is never empty.
                if (sf.toString().equals("") || sf.toString() == null)
                {
                    sf.append("无");
                    sf.append(",");
                }
                batchNumers.add(sf.subSequence(0, sf.length()-1).toString());
            }

            refreshListView();
	    }
	    catch (Exception e)
	    {
            // Unlike loadBatchList, a failure here does not undo entries already added to
            // goodsItemList or batchNumers.
            ThrowException(e);
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Adds the fetched rows to the list on the UI thread, after any change posted before.
	 */
	private void addGoodsItems(final DataRecord dr)
	{
	    UpdateView(new ViewUpdate()
	    {
	        @Override
	        public void OnUpdate()
	        {
	            for(Map<String, String> rows : dr.getRows())
	            {
	                // The row maps themselves are stored, so later changes to "CheckNumber" or
	                // edits from the detail screen act on these maps.
	                goodsItemList.add(rows);
	            }
	            goodsItemAdp.notifyDataSetChanged();
	        }
	    });
	}
	
	/**
	 * Fetches count rows by barcode for the current store and appends them through addGoodsItems.
	 */
	private void loadGoodsItem(String barcode, String list)
	{
	    try
        {
    	    String action = "Inventory/GetInventoryCheckByBarcode_Batch";
    	    
    	    if (chainStoreId == null || chainStoreId.equals(""))
            {
                UpdateView(new ViewUpdate()
                {
                    @Override
                    public void OnUpdate()
                    {
                        getChainStoreId();
                    }
                });
            }
    	    
    	    Object[] res = NetworkService.getRemoteClient().Call(action, 
                                                new Object[] {chainStoreId, barcode, list});
    	    
    	    if (res.length > 0)
            {
                addGoodsItems(DataRecord.Parse(res[0].toString()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Rethrows unchecked so that loadBatchList's catch block rolls back the batch entries
            // it added for this barcode.
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Copies every row of goodsItemList into checkOperateDR, using an empty string for any missing
	 * field.
	 */
	private void getData()
	{
	    // Clearing first keeps an earlier submit attempt from leaving duplicate rows in the
	    // payload.
	    if (checkOperateDR.getRows().size() > 0)
	    {
	        checkOperateDR.clear();
	    }
	    
	    for (int i = 0; i < goodsItemList.size(); i ++)
	    {
	        try
            {
                String idStr = "";
                String batchNumber = "";
                String checkNumberStr = "";
                String inventoryNumberStr = "";
                String menoStr = "";
                
                if (goodsItemList.get(i).get("Id") != null)
                {
                    idStr = goodsItemList.get(i).get("Id");
                }
                
                if (goodsItemList.get(i).get("BatchNumber") != null)
                {
                    batchNumber = goodsItemList.get(i).get("BatchNumber");
                }
                
                if (goodsItemList.get(i).get("CheckNumber") != null)
                {
                    checkNumberStr = goodsItemList.get(i).get("CheckNumber");
                }
                
                if (goodsItemList.get(i).get("InventoryNumber") != null)
                {
                    inventoryNumberStr = goodsItemList.get(i).get("InventoryNumber");
                }
                
                if (goodsItemList.get(i).get("Meno") != null)
                {
                    menoStr = goodsItemList.get(i).get("Meno");
                }
                
                // A batch shown as "无" is sent as an empty string, so rows without a batch reach
                // the server with a blank BatchNumber.
                if (goodsItemList.get(i).get("BatchNumber") != null && goodsItemList.get(i).get("BatchNumber").equals("无"))
                {
                	batchNumber = "";
                }
                
                checkOperateDR.AddRow(idStr,
                                      batchNumber,
                                      checkNumberStr, 
                                      inventoryNumberStr, 
                                      menoStr);
            }
            catch (Exception e)
            {
                // A row that fails here is printed and left out of the payload, and the loop goes
                // on with the next row.
                e.printStackTrace();
            }
	    }
	}
	
	private void addCheckOrders()
	{
	    // Sends the store Id and the whole payload in one call; the first result element parsed as
	    // true means success.
	    String action = "Inventory/AddInventoryCheck";

	    try
        {
	        Object[] res = NetworkService.getRemoteClient().Call(action, 
	                                            new Object[] {chainStoreId, checkOperateDR});
	        
	        if (res.length > 0 && Boolean.valueOf(res[0].toString()))
	        {
	            ShowToast("操作成功!");
	            
	            // On success the payload, the rows and the batch entries are all emptied, and the
	            // adapter is refreshed inside the same posted update.
	            UpdateView(new ViewUpdate()
                {
                    @Override
                    public void OnUpdate()
                    {
                        checkOperateDR.clear();
                        goodsItemList.clear();
                        batchNumers.clear();
                        goodsItemAdp.notifyDataSetChanged();
                    }
                });
	        }
	        else
	        {
	            // On failure the second result element is shown as the server's message.
	            ShowToast(res[1].toString());
	        }
        } 
        catch (Exception e) 
        {
            ShowToast(e.getMessage());
            e.printStackTrace();
        }
	}
	
	/**
	 * Same test as the add button: raises the count of the first row whose "Barcode" matches by
	 * one and returns true, or returns false when no row matches or the list is empty.
	 */
	public boolean checkExistence(String barcode)
	{
	    boolean isExiste = false;
	    
	    int size = goodsItemList.size();
	    if (size > 0) 
        {
	        for (int i = 0; i < size; i ++)
            {
                if (goodsItemList.get(i).get("Barcode").toString().equals(barcode))
                {
                    BigDecimal number = new BigDecimal(goodsItemList.get(i).get("CheckNumber"));
                    
                    goodsItemList.get(i).put("CheckNumber", number.add(BigDecimal.ONE).toPlainString());
                    isExiste = true;
                    refreshListView();
                    break;
                }
                else
                {
                    continue;
                }
            }
        }
        else
        {
            isExiste = false;
        }
	    
        return isExiste;
	}
	
	/**
	 * Matches on the row's "Id" against a guid from the goods picker; on a match it raises that
	 * row's count by one and returns true, so the caller skips reloading it. Called from a worker
	 * thread, so the map is changed there and only the adapter refresh is posted.
	 */
	private boolean checkExistenceByGoodsItemGuid(String goodsItemGuid)
	{
	    boolean isExist = false;
	    
	    int size = goodsItemList.size();
        if (size > 0) 
        {
            for (int i = 0; i < size; i ++)
            {
                if (goodsItemList.get(i).get("Id").toString().equals(goodsItemGuid))
                {
                    BigDecimal number = new BigDecimal(goodsItemList.get(i).get("CheckNumber"));
                    
                    goodsItemList.get(i).put("CheckNumber", number.add(BigDecimal.ONE).toPlainString());
                    
                    isExist = true;
                    refreshListView();
                    break;
                }
                else
                {
                    continue;
                }
            }
        }
        else
        {
            isExist = false;
        }
        return isExist;
	}
	
	private void refreshListView() 
    {
        UpdateView(new ViewUpdate() 
        {
            @Override
            public void OnUpdate() 
            {
                goodsItemAdp.notifyDataSetChanged();
            }
        });
    }
	
	/** 删除 */
    private void DeleteItem(final int rowIndex) 
    {
        isContinue = false;
        UpdateView(new ViewUpdate()
        {
            @Override
            public void OnUpdate()
            {
                goodsItemList.remove(rowIndex);
                goodsItemAdp.notifyDataSetChanged();
            }
        });
        
        batchNumers.remove(rowIndex);

        refreshListView();
    }
	
	/** 确认后清空列表 */
    private void DeleteAllItem() 
    {
        isContinue = false;

        ShowMsgBox("删除全部消费项目?", 
                   "提示", 
                   R.string.string_ok,
                   new DialogInterface.OnClickListener() 
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which) 
                       {
                           // OK sets the flag before notifying, so the woken thread sees true;
                           // cancel and dismiss only notify, leaving it false.
                           synchronized (lockObjStatus) 
                           {
                               isContinue = true;
                               lockObjStatus.notify();
                           }
                       }
                   }, 
                   R.string.string_cancel,
                   new DialogInterface.OnClickListener() 
                   {
                       @Override
                       public void onClick(DialogInterface dialog, int which) 
                       {
                           synchronized (lockObjStatus) 
                           {
                               lockObjStatus.notify();
                           }
                       }
                  }, 
                  new DialogInterface.OnCancelListener() 
                  {
                       @Override
                       public void onCancel(DialogInterface dialog) 
                       {
                           synchronized (lockObjStatus) 
                           {
                               lockObjStatus.notify();
                           }
                       }
                  });

        synchronized (lockObjStatus) 
        {
            try 
            {
                // Waits for one of the three dialog handlers to call notify; if interrupted, the
                // flag stays false and nothing is cleared.
                lockObjStatus.wait();
            }
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
        }

        if (isContinue) 
        {
            UpdateView(new ViewUpdate()
            {
                @Override
                public void OnUpdate()
                {
                    goodsItemList.clear();
                    goodsItemAdp.notifyDataSetChanged();
                }
            });
            
            batchNumers.clear();

            refreshListView();
        }
    }
    
    /** 上下文菜单 */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
        // Both cases start a new thread because DeleteAllItem blocks while its dialog is open;
        // delete uses the row last recorded in currentPos.
        switch (item.getItemId())
        {
            case 0:
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() 
                    {
                        DeleteItem(currentPos);
                    }
                }).start();
                break;
                
            case 1:
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() 
                    {
                        DeleteAllItem();
                    }
                }).start();
                break;
                
            default:
                break;
        }
        
        return false;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
	                                Intent data) 
	{
	    // Request 0 is the goods picker: package selections are ignored, and for each other guid
	    // an existing row's count is raised or the item is fetched, all on one worker thread under
	    // a progress dialog.
	    if (requestCode == 0)
        {
	        switch (resultCode)
            {
                case RESULT_OK:
                    Bundle bResult = data.getExtras();

                    if (!bResult.getBoolean("IsPackage"))
                    {
                        final ArrayList<String> goodsItemGuids = bResult.getStringArrayList("GoodsItemGuids");
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ShowProDlg("加载中...");
                                for (String goodsItemGuid : goodsItemGuids)
                                {
                                    boolean isExist = checkExistenceByGoodsItemGuid(goodsItemGuid);
                                    if (isExist) 
                                    {
                                        continue;
                                    }
                                    else
                                    {
                                        loadByGoodsItemGuid(goodsItemGuid);
                                    }
                                }
                                DismissProDlg();
                            }
                        }).start();
                    }
                    
                    break;
    
                default:
                    break;
            }
        }
	    
	    // Request 1 is the edit screen: the row at currentPos is replaced by a copy that keeps its
	    // other keys (such as Barcode and Id) and takes the four edited values from the result.
	    if (requestCode == 1)
        {
	        switch (resultCode)
            {
                case RESULT_OK:
                    
                    Map<String, String> tempMap = new HashMap<String, String>();
                    tempMap.putAll(goodsItemList.get(currentPos));
                    
                    tempMap.put("BatchNumber", data.getStringExtra("BatchNumber"));
                    tempMap.put("InventoryNumber", data.getStringExtra("InventoryNumber"));
                    tempMap.put("CheckNumber", data.getStringExtra("CheckNumber"));
                    tempMap.put("Meno", data.getStringExtra("Meno"));
                    
                    // Removing and reinserting at the same index keeps the row's position in the
                    // list while swapping in the new map.
                    goodsItemList.remove(currentPos);
                    goodsItemList.add(currentPos, tempMap);
                    
                    refreshListView();
                    break;
    
                default:
                    break;
            }
        }
	    
	    // Request 2 is the barcode scanner: the scanned "cardId" is put into the search box and
	    // the add button's click logic runs as if tapped.
	    if (requestCode == 2 && resultCode == RESULT_OK) 
        {
            search_et.setText(data.getStringExtra("cardId"));
            add_btn.performClick();
        }
    }
}
