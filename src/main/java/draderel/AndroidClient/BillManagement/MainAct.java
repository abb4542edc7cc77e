/*
 * Shows bill records as eight paged lists, one per bill type, behind a strip of radio tabs and a
 * ViewPager whose page 0 is a blank view. The user can open, print, search, view the history of,
 * or undo the selected bill. onCreate wires the views, drops tabs the user has no permission for,
 * and builds one adapter per list. Each loader fetches a page over RPC into a per-tab temp list
 * and updates that tab's counters in loadingData; the handler then copies the temp list into the
 * list the adapter shows. The selected row is kept in adpMap per fixed tab number, and
 * getChickedData turns it into billType, title, Id and BillNumber.
 */
package draderel.AndroidClient.BillManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Adapter.HighlightsAdapter;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.SerializableMap;

/*
 * 单据管理
 * */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {
    // 加载时用到的操作码
    private String operateType = "5";
    /**
     * Starts false and is only set by the reply to the IsUserToken request sent from onCreate.
     * Until that reply arrives, or if it is empty, confirming an undo calls Undo directly without
     * asking for a code. The value is also passed to the detail screen.
     */
    private boolean isUserToken = false;
    /**
     * Looked up again from the dialog each time ShowUserTokenDialog runs, so it refers only to the
     * most recently shown code dialog.
     */
    private EditText userToken_et;// 撤销授权码输入框
    private MyPagerAdapter pagerAdapter;
    /**
     * One adapter per tab number 0 to 7, kept in the same order as lExt01..lExt08, list01..list08
     * and typeId. onDestroy sets them to null, and the handler checks for null before touching a
     * list.
     */
    private HighlightsAdapter adp01, adp02, adp03, adp04, adp05, adp06, adp07,
            adp08;// 适配器
    private LinearLayout.LayoutParams params;
    /**
     * Added over the whole layout by addContentView. SetPanel, onActivityResult and undoAction
     * show it when the current tab has no rows and hide it otherwise.
     */
    private TextView noDataTv;// 无数据显示文字
    
    /**
     * Every loader posts to this one action and tells the bill types apart by the typeId value it
     * sends as the first argument.
     */
    final String ACTION = "BillManagement/GetBillManagementList";// 事务请求地址
    /**
     * Empty unless a search has returned. Request code 1 in onActivityResult stores the returned
     * DataRecord string here, while SetPanel and request code 2 reset it. Every list request sends
     * it as the second argument.
     */
    private String searchParam = "";// 搜索条件
    /**
     * Serves both as the row count each request asks for and as the page size given to every
     * ListViewExt. For example, a page change to page index 3 asks for rows from offset 60.
     */
    private final int pageSize = 20;// 页面列表每页加载条数
    /**
     * Shows arg1 of the last list message the handler processed, which is the number of rows
     * loaded so far for that tab.
     */
    private TextView listLoadingTv;// 页面列表加载页数
    /**
     * Shows arg2 of the last list message, which is the total the server reported for that tab.
     */
    private TextView listTotalTv;// 页面列表共计加载条数
    

 	private RadioGroup mRadioGroup;
 	private RadioButton rButton1;
 	private RadioButton rButton2;
 	private RadioButton rButton3;
 	private RadioButton rButton4;
 	private RadioButton rButton5;
 	private RadioButton rButton6;
 	private RadioButton rButton7;
 	private RadioButton rButton8;
 	/**
 	 * Holds the eight tab buttons in tab order. iniVariable removes the buttons the user lacks
 	 * permission for, and the same list is passed to the pager's page-change listener.
 	 */
 	private ArrayList<RadioButton> mRadioButton;
 	private ImageView mImageView;
 	/**
 	 * Start x of the tab indicator animation. It holds the end point of the previous tab change,
 	 * is refreshed by handler message 9, and is 0 before any tab has been checked.
 	 */
 	private float mCurrentCheckedRadioLeft;
 	private HorizontalScrollView mHorizontalScrollView;
 	/**
 	 * Pager pages: index 0 is a blank view, and indices 1 to 8 hold the list pages for tabs 0 to 7
 	 * until permission checks remove some of them.
 	 */
 	private ArrayList<View> mViews;
 	private View view00, view01, view02, view03, view04, view05, view06, view07, view08;
 	private AnimationSet animationSet;
 	private MyPagerOnPageChangeListener myPagerOnPageChangeListener;
 	private ViewPager mViewPager;
 	/**
 	 * Fixed tab number from 0 to 7. It indexes typeId, adpMap, isFirstLoad and the first dimension
 	 * of loadingData, and it does not shift when some tabs are hidden.
 	 */
 	private int tabSelection=0 ;// 记录当前选择项 默认是0索引
 	

    
    // =====单据、单号相关变量=====start
    private int billType = 0;// 单据类型
    /**
     * Maps each tab number to the bill type sent to the server and to later screens. For example,
     * tab 4 sends 2 and tab 7 sends 14.
     */
    public static final int[] typeId = {6, 1, 3, 5, 2, 4, 7, 14};// 类型id
    /**
     * Filled by getChickedData from the selected row's BillNumber field. Undo, the print menu and
     * the detail intent read it afterwards.
     */
    private String BillNumber;// 选中单号
    /**
     * Filled by getChickedData from the row's Id field. It stays set after the selection is
     * cleared, until another row is chosen.
     */
    private String Id;// 选中id号
    /**
     * Button text of the current tab, set by SetPanel and getChickedData. It is used in the names
     * and titles passed to the detail, print and history screens.
     */
    private String title;
    /**
     * Static, so it outlives this activity instance. When onResume finds it true, the current tab
     * is reloaded and the flag is cleared; onDestroy also clears it.
     */
    public static boolean isCheXiao=false ;// 控制是否撤销保存
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billmanagement_main_one);
      
		
		// Returns at once; isUserToken is only filled in later when the async reply arrives.
		CheckUserToken();// 是否有撤销授权
		
		// Order matters here. iniController must fill the button, group and pager fields before
		// iniVariable uses them, and iniVariable must find lExt01..lExt08 before InitComponents
		// attaches adapters and listeners to them.
		iniController(); // 控件初始化
		
		iniVariable();// 变量初始化
		
		iniListener(); // 加载事件监听
		
		InitComponents();// 组件初始化
		
		// Skips the blank page 0 and starts on the first list page.
		mViewPager.setCurrentItem(1);// 从指定位置启动页面
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("单据管理");
		setButtonContent("返回");
		//===== 撤销选择后页面刷新
		if (isCheXiao) {
			undoAction();
			isCheXiao = false;
			}
		}
    
    /**
     * 组件初始化
     * */
    private void  InitComponents() {
    	

        // Built in code rather than taken from the layout; it is placed on top of the content and
        // starts hidden.
        noDataTv = new TextView(this);// 无数据显示时
        noDataTv.setText("暂无数据");
        noDataTv.setTextSize(20);
        noDataTv.setTextColor(this.getResources().getColor(R.color.white));
        noDataTv.setGravity(Gravity.CENTER);
        // FILL_PARENT in both directions with centered gravity keeps the text in the middle of the
        // screen over the lists.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        this.addContentView(noDataTv, params);
        noDataTv.setVisibility(View.GONE);
        
        listLoadingTv = (TextView) findViewById(R.id.business_center_main_list_pages_loading_tv);
        listTotalTv = (TextView) findViewById(R.id.business_center_main_list_pages_total_textview);
       
        // lvList is filled below in tab order, so lvList.get(i) is tab i's list.
        lvList = new ArrayList<ListViewExt>();
        isFirstLoad = new ArrayList<Boolean>();
        adpMap = new HashMap<Integer, Integer>();
        // One first-load flag and one selection slot per tab. A value of -1 in adpMap means no row
        // is selected, which the print, undo and search menus check before reading a row.
        for (int i = 0; i < 8; i++) {// 8个列表各自的首次加载标识和选中项
        	isFirstLoad.add(true);
            adpMap.put(i, -1);
        }
       
       /**
        * 消费明细============Start
        * list01中是显示的数据  加载的时候 新加载的数据放在了tempList01中
        * 然后将数据追加到 list01中
        * 原因是 避免数据加载到一半 刷新界面
        * */
        list01 = new ArrayList<Map<String, String>>();
        tempList01 = new ArrayList<Map<String, String>>();
        // Keys pair with view ids by position, so BillNumber fills billNumber_tv, Way fills
        // type_tv and TotalPaid fills realMoney_tv. The adapter is bound to list01, never to
        // tempList01.
        adp01 = new HighlightsAdapter(this, list01, R.layout.billmanagement_main_consume_item, 
        		new String[]{"BillNumber", "Way", "TotalMoney", "TotalPaid", "Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.type_tv, R.id.totalMoney_tv, R.id.realMoney_tv, R.id.getPoint_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        /**
         *快速消费 
         */
        list02 = new ArrayList<Map<String, String>>();
        tempList02 = new ArrayList<Map<String, String>>();
        adp02 = new HighlightsAdapter(this, list02, R.layout.billmanagement_main_consume_item, 
        		new String[]{"BillNumber", "Way", "TotalMoney", "TotalPaid", "Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.type_tv, R.id.totalMoney_tv, R.id.realMoney_tv, R.id.getPoint_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        /**
         *储值消费 
         */
        list03 = new ArrayList<Map<String, String>>();
        tempList03 = new ArrayList<Map<String, String>>();
        adp03 = new HighlightsAdapter(this, list03, R.layout.billmanagement_main_consume_item, 
        		new String[]{"BillNumber", "Way", "TotalMoney", "TotalPaid", "Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.type_tv, R.id.totalMoney_tv, R.id.realMoney_tv, R.id.getPoint_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        
        /**
         *次数消费 
         */
        list04 = new ArrayList<Map<String, String>>();
        tempList04 = new ArrayList<Map<String, String>>();
        adp04 = new HighlightsAdapter(this, list04, R.layout.billmanagement_main_consume_item, 
        		new String[]{"BillNumber", "Way", "TotalMoney", "TotalPaid","Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.type_tv, R.id.totalMoney_tv, R.id.realMoney_tv, R.id.getPoint_tv,R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        
        /**
         *会员储值 
         */
        list05 = new ArrayList<Map<String, String>>();
        tempList05 = new ArrayList<Map<String, String>>();
        
        // In this layout TotalPaid goes to totalPay_tv. Unlike the four consumption tabs, there is
        // no Way or Point column.
        adp05 = new HighlightsAdapter(this, list05, R.layout.billmanagement_main_addvalue_item, 
        		new String[]{"BillNumber", "TotalMoney", "TotalPaid", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.totalMoney_tv, R.id.totalPay_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        
        /**
         *会员增次 
         */
        list06 = new ArrayList<Map<String, String>>();
        tempList06 = new ArrayList<Map<String, String>>();
        
        adp06 = new HighlightsAdapter(this, list06, R.layout.billmanagement_main_addcount_item, 
        		new String[]{"BillNumber", "TotalMoney", "TotalPaid", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.totalMoney_tv, R.id.totalPay_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        
        /**
         *礼品兑换 
         */
        list07 = new ArrayList<Map<String, String>>();
        tempList07 = new ArrayList<Map<String, String>>();
        
        // Gift exchange rows show only the bill number, Point, time, memo and user account.
        adp07 = new HighlightsAdapter(this, list07, R.layout.billmanagement_main_exchange_item, 
        		new String[]{"BillNumber", "Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.point_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
        
        /**
         *积分扣减 
         */
        list08 = new ArrayList<Map<String, String>>();
        tempList08 = new ArrayList<Map<String, String>>();
        
        // Point deduction uses the same five keys as gift exchange but a different item layout.
        adp08 = new HighlightsAdapter(this, list08, R.layout.billmanagement_main_piontcut_item,
        		new String[]{"BillNumber", "Point", "OperateTime", "Meno", "UserAccount"}, 
        		new int[]{R.id.billNumber_tv, R.id.point_tv, R.id.time_tv, R.id.meno_tv, R.id.user_account_tv});
      
        // ====装载适配器====
        lExt01.setAdapter(adp01);
        lExt02.setAdapter(adp02);
        lExt03.setAdapter(adp03);
        lExt04.setAdapter(adp04);
        lExt05.setAdapter(adp05);
        lExt06.setAdapter(adp06);
        lExt07.setAdapter(adp07);
        lExt08.setAdapter(adp08);

        // The same size is sent with every list request, so the lists and the server agree on how
        // many rows make one page.
        lExt01.setPageSize(pageSize);
        lExt02.setPageSize(pageSize);
        lExt03.setPageSize(pageSize);
        lExt04.setPageSize(pageSize);
        lExt05.setPageSize(pageSize);
        lExt06.setPageSize(pageSize);
        lExt07.setPageSize(pageSize);
        lExt08.setPageSize(pageSize);
        
        lvList.add(lExt01);
        lvList.add(lExt02);
        lvList.add(lExt03);
        lvList.add(lExt04);
        lvList.add(lExt05);
        lvList.add(lExt06);
        lvList.add(lExt07);
        lvList.add(lExt08);
        
        //= pageIndex给出 页码
        for (int i = 0; i < lvList.size(); i++) {
        	 // Fires when a list moves to another page. The value passed on is page index times
        	 // page size; for example, page 2 with 20 rows gives offset 40. LoadMethod then loads
        	 // for the tab in tabSelection.
        	 lvList.get(i).addOnPageChangedListener(new PageChangedListener() {

                 public void onPageChanged(Object sender, PageChangedEventArg eventArg) {
                     System.out.println("pageIndex-----》" + eventArg.getPageIndex() * eventArg.getPageSize());
                     // 加载列表
                     LoadMethod(eventArg.getPageIndex() * eventArg.getPageSize());
                 }});

            
            lvList.get(i).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                	System.out.println("点击tabSelection-------》"+position);
                    // Stores the tapped position for the current tab first, because getChickedData
                    // reads it back as an index into that tab's temp list.
                    adpMap.put(tabSelection, position);
                    // 以下跳转选中明细
                    Map<String,String> map = getChickedData();
                    Intent intent ;
                    // Tabs 4 and 7 open no detail screen, but the tap has already recorded the
                    // selection for the menus.
                    if(tabSelection==4||tabSelection==7){//====储值  积分 
                    	//该项暂无相关明细
                    }else{
                    	 intent = new Intent();
                         intent.putExtra("title", "["+title+"]明细");
                         // Consumption tabs 0 to 3 send Index "1", the row's memo and the whole
                         // row wrapped in a SerializableMap inside a Bundle. Tab 5 sends "3" and
                         // tab 6 sends "2".
                         if(tabSelection==0||tabSelection==1||tabSelection==2||tabSelection==3){//消费
                        	 intent.putExtra("Index", "1");
                        	   intent.putExtra("Meno", map.get("Meno"));
                        	// 带ListView  数据用Bundle走
                              
                               SerializableMap tmpMap =new SerializableMap();
                      		   Bundle bundle = new Bundle(); 
                      		   tmpMap.setMap(map);
                      		   bundle.putSerializable("item", tmpMap); 
                      		   intent.putExtras(bundle);
                      		   
						}else if(tabSelection==5){//次卡增值
							intent.putExtra("Index", "3");
						}else if(tabSelection==6){
							intent.putExtra("Index", "2");
						}
                         
                         // The shared extras come from fields that getChickedData has just set.
                         // RequestCode 2 is the value onActivityResult treats as a return that
                         // clears the selection and reloads the tab.
                         intent.putExtra("BillTypeId", billType+"");
                         intent.putExtra("IsUserToken", isUserToken);
                         intent.putExtra("Id", Id);// 明细/撤销 需要
                         intent.putExtra("Name", title);
                         intent.putExtra("BillNumber", map.get("BillNumber").toString());
                         intent.putExtra("RequestCode", 2);
                         intent.putExtra("SourceActivity", "draderel.AndroidClient.BillManagement.MainAct");
                         ((NewBaseActivityGroup) getParent()).startSubActivity(GoodsDetailsAct.class, intent, true);
                        
                    }

                }});  
		}
     
        
        /**
         * 该页面菜单功能
         */
        // =====打印=====start
        MenuItem menuPrint = (MenuItem) findViewById(R.id.menuPrint);
        menuPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A value of -1 means no row is selected on this tab, so the user is asked to pick
                // one first.
                if (adpMap.get(tabSelection) == -1) {
                    ShowToast("请选择打印的项目！");
                } else {
                        // Called only for its side effects: it sets billType, BillNumber, Id and
                        // title, which are read below. Once set, billType holds a typeId value.
                        getChickedData();
                        if (billType != 0) {
                            Intent intent = new Intent();
                            intent.putExtra("Index", "0");
                            intent.putExtra("Action", "BillManagement/GetPrintAndroidPos");
                            intent.putExtra("Name", "单据管理-"+title);
                            // Params are sent as strings in the order bill type, bill number, id.
                            intent.putExtra("Params", new String[]{String.valueOf(billType), BillNumber, String.valueOf(Id)});
                            intent.putExtra("PrintUtilClassName", "NETWORK");
                            intent.putExtra("SourceActivity", "draderel.AndroidClient.AndroidClient.MainAct");
                            ((NewBaseActivityGroup) getParent()).startSubActivity(PrintViewAct.class, intent, true);
                        }
                    }
            }
        });
        // =====打印=====end

        // =====撤销
        
        menuRepeal = (MenuItem) findViewById(R.id.menuRepeal);
        menuRepeal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same no-selection guard as printing; without it, getChickedData would be
                // asked for row -1.
                if (adpMap.get(tabSelection) == -1) {
                    ShowToast("请选择撤销项目");
                } else {
                	Map<String,String> item=getChickedData();
                	 // Only a BillMark of exactly "1" blocks the undo with a notice. A missing
                	 // BillMark or any other value goes on to the confirmation dialog.
                	 if(item.containsKey("BillMark")&&item.get("BillMark").equals("1")){//已交班的单据只能退货
                		 ShowMsgBox("已交班，只能退货", "提示", "确定", null);
                	 }else{
                    // The bill number in the text was set by getChickedData one line earlier.
                    ShowMsgBox("确定撤销？\n单据号:" + BillNumber, "撤销选项", "确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the server said a code is needed, the code dialog runs
                                    // first and calls Undo only after the server accepts the code.
                                    if (isUserToken) {
                                        ShowUserTokenDialog();
                                    } else {
                                        Undo();
                                    }

                                }
                            }, "取消", null);
                	 }
                }
            }});
        
        
        
        // =====查询=====start
        MenuItem menuSearch = (MenuItem) findViewById(R.id.menuSearch);
        menuSearch.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // The search screen's Index depends on the tab: tabs 0 to 3 give 0, tab 4
                        // gives 1, tab 5 gives 2 and tab 6 gives 3. Tab 7 sends no Index, and
                        // these values are ints while other intents send strings.
                        if(tabSelection==0||tabSelection==1||tabSelection==2||tabSelection==3){
                        	  intent.putExtra("Index", 0);
                        }else if(tabSelection==4){
                        	intent.putExtra("Index", 1);
						}else if(tabSelection==5){
							intent.putExtra("Index", 2);
						}else if(tabSelection==6){
							intent.putExtra("Index", 3);
						}
                      
                        intent.putExtra("SourceActivity", "draderel.AndroidClient.BillManagement.MainAct");
                        // RequestCode 1 is the value onActivityResult reads as a search result
                        // carrying a DataRecord extra.
                        intent.putExtra("RequestCode", 1);
                        ((NewBaseActivityGroup) getParent()).startSubActivity(SearchAct.class, intent, true);
                        // Clears the highlight and the stored selection, so a row picked before
                        // the search cannot be acted on once the filtered list replaces it.
                        if (adpMap.get(tabSelection) != -1) {
                            setOrCancelHighlights(-1);
                            adpMap.put(tabSelection, -1);
                        }
                    }
                }
        );
        // =====查询=====end

        // =====历史
        menuHistory = (MenuItem) findViewById(R.id.menuHistory);
        menuHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// History is opened for the current tab's bill type whether or not a row is
            	// selected.
            	showHistroy();
            }});
     
    }

    /**
     * 检查撤销授权码
     */
    private void CheckUserToken() {
        // Only operateType is sent. The callback hands the reply to AsyncCheckUserToken, and no
        // progress dialog is shown for this request.
        String action = "BusinessCenter/IsUserToken";
        try {
            NetworkService.getRemoteClient().CallAsync(action, new Object[]{operateType},
                    new RPCCallBack() {
                        public void CallBack(Object obj, Object result[]) {
                            AsyncCheckUserToken(obj, result);
                        }
                    }, null, null);
        } catch (Exception e) {
            // If the call cannot be started, isUserToken keeps its default of false.
            ThrowException(e);
            e.printStackTrace();
        }
    }
    
    /**
     * 校验用户授权码
     * */
    private void AsyncCheckUserToken(Object obj, Object[] result) {
        // result[0] goes through Boolean.valueOf, so only the text "true" in any letter case turns
        // on the code prompt; any other text sets false.
        if (result.length > 0) {
            isUserToken = Boolean.valueOf(result[0].toString());
        }
    }

    /**
     * 用户授权码弹出框
     */
    private void ShowUserTokenDialog() {
        // The positive button checks the code, and the negative button just closes the dialog with
        // no undo.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Input is trimmed, so a code made only of spaces counts as empty and just shows a
                // toast.
                String userTokenStr = userToken_et.getText().toString().trim();
                if (userTokenStr.length() > 0) {
                    // The blocking Call runs on a new thread so the click handler does not wait on
                    // the network. The progress dialog is made non-cancelable before it is shown.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                SetProDlgCancelable(false);
                                ShowProDlg("验证中...");
                                String action = "BusinessCenter/CheckUserToken";
                                Object[] result;
                                // Sends the trimmed code and operateType. The reply needs at least
                                // two entries: result[0] says whether the code passed, and
                                // result[1] holds the message shown when it did not.
                                result = NetworkService.getRemoteClient()
                                        .Call(action, new Object[]{userToken_et.getText().toString().trim(),
                                                String.valueOf(operateType)});

                                DismissProDlg();

                                // A null reply or one with fewer than two entries is reported as a
                                // server timeout.
                                if (result != null && result.length > 1) {
                                    if (Boolean.valueOf(result[0].toString())) {
                                        // Here Undo runs on this background thread, and it sends
                                        // its list refresh through UpdateView.
                                        Undo();
                                    } else {
                                        ShowToast(result[1].toString());
                                    }
                                } else {
                                    ShowToast("服务器连接超时，请重试!");
                                }
                            } catch (Exception e) {
                                ThrowException(e);
                            }
                        }}).start();
                } else {
                    ShowToast("请输入授权码!");
                }
            }}).setNegativeButton(R.string.string_cancel, null);

        // The layout is inflated without a parent, and setView adds 10 px spacing on each side.
        View formatView = LayoutInflater.from(this).inflate(
                R.layout.billmanagement_repeal_usertoken_dialog, null);

        AlertDialog dlg = builder.create();
        dlg.setView(formatView, 10, 10, 10, 10);
        dlg.show();
        // The field is looked up on the dialog after show, once the dialog holds the inflated
        // view; the click handler reads it later.
        userToken_et = (EditText) dlg
                .findViewById(R.id.billmanagement_userToken_edt);
        
    }

    /** 撤销成功后添加 重刷获取数据 并且处理当前项为空设置提醒语 */
    public void undoAction(){
    	 // Resets the current tab's counters and rows, then reloads it. The empty-state text is
    	 // chosen from the rows loaded right after the load.
    	 clearListData();
         // Offset 0 restarts the tab at its first page. LoadMethod also posts the handler message
         // that copies the new rows into the shown list.
         LoadMethod(0);
         if (loadingData[tabSelection][0] < 1) {
             noDataTv.setVisibility(View.VISIBLE);
         } else {
             noDataTv.setVisibility(View.GONE);
         }
    	
    }
    
    /** 撤销操作 */
    private void Undo() {
        // Reloads billType, BillNumber and Id from the current selection, so the request targets
        // the row that is selected now.
        getChickedData();
        String action = "BillManagement/UnDo";
        // Sends bill type, bill number and id. The call blocks, so the caller's thread waits for
        // the reply.
        try {
        	//参数分别是  类型 单号 Id号
            Object[] res = NetworkService.getRemoteClient().Call(action,
                    new Object[]{billType, BillNumber, Id});
            // An empty reply does nothing. If the first entry reads as true, the undo succeeded;
            // any other value shows the toast that the bill is already in use.
            if (res.length > 0) {
                if (Boolean.valueOf(res[0].toString())) {
                	// 撤销给出提示，同时 刷新界面 (the list is refreshed on the main thread, which owns its views)
                	UpdateView(new ViewUpdate() {
                		@Override
                		public void OnUpdate() {
                			undoAction();
                		}
                	});
                    // The refresh is queued before the message box. Pressing OK then opens the
                    // undo receipt print screen.
                    ShowMsgBox("撤销成功", "提示", R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    final Intent intent = new Intent();
                                    intent.putExtra("Index", "11");
                                    intent.putExtra("Action", "BillManagement/UnDoPrintAndroidPos");
                                    // Params are bill number then bill type, which is the reverse
                                    // of the print menu's order.
                                    intent.putExtra("Params", new String[]{BillNumber, String.valueOf(billType)});
                                    intent.putExtra("PrintUtilClassName", "NETWORK");
                                    intent.putExtra("Name", title + "撤销");
                                    // RequestCode 2 with RESULT_OK leads onActivityResult down the
                                    // path that clears the selection and reloads the tab.
                                    intent.putExtra("RequestCode", 2);
                                    intent.putExtra("ResultCode", Activity.RESULT_OK);
                                    UpdateView(new ViewUpdate() {
                                        public void OnUpdate() {
                                            ((NewBaseActivityGroup) getParent()).startSubActivity(PrintViewAct.class, intent, true);
                                        }
                                    });
                                    
                                }});
                      
                } else {
                    ShowToast("此单据已被使用，无法撤销!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ThrowException(e);
        }
    }

    /**
     * 根据被选项 更新highlights
     *
     * @param postion HighlightsAdapter
     */
    private void setOrCancelHighlights(int postion) {
        // Sets the adapter's marked position, where -1 clears the mark. It then rebuilds the shown
        // list from the temp list on the UI thread and notifies the adapter so the new mark is
        // drawn.
        switch (tabSelection) {
            case 0:
                adp01.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list01.clear();
                        for (Map<String, String> map : tempList01) {
                            list01.add(map);
                        }
                        adp01.notifyDataSetChanged();
                    }});
                break;
            case 1:
                adp02.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list02.clear();
                        for (Map<String, String> map : tempList02) {
                            list02.add(map);
                        }
                        adp02.notifyDataSetChanged();
                    }});
                break;
            case 2:
                adp03.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list03.clear();
                        for (Map<String, String> map : tempList03) {
                            list03.add(map);
                        }
                        adp03.notifyDataSetChanged();
                    }});
                break;
            case 3:
                adp04.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list04.clear();
                        for (Map<String, String> map : tempList04) {
                            list04.add(map);
                        }
                        adp04.notifyDataSetChanged();
                    }});
                break;
            case 4:
                adp05.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list05.clear();
                        for (Map<String, String> map : tempList05) {
                            list05.add(map);
                        }
                        adp05.notifyDataSetChanged();
                    }});
                break;
            case 5:
                adp06.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list06.clear();
                        for (Map<String, String> map : tempList06) {
                            list06.add(map);
                        }
                        adp06.notifyDataSetChanged();
                    }});
                break;
            case 6:
                adp07.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list07.clear();
                        for (Map<String, String> map : tempList07) {
                            list07.add(map);
                        }
                        adp07.notifyDataSetChanged();
                    }});
                break;
            case 7:
                adp08.setPoit(postion);
                UpdateView(new ViewUpdate() {
                    public void OnUpdate() {
                        list08.clear();
                        for (Map<String, String> map : tempList08) {
                            list08.add(map);
                        }
                        adp08.notifyDataSetChanged();
                    }});
                break;
        }
    }

    /**
     * 返回正确ListView数据
     *
     * @return 根据选项tabSelection返回正确ListView数据
     */
    private Map<String, String> getChickedData() {
        // Requires adpMap to hold a valid row index for the current tab; -1 or a stale index would
        // make get throw. The print and undo menus check for -1 before calling.
        Map<String, String> data = null;
        int postion = adpMap.get(tabSelection);
        // billType is set before the row is looked up.
        billType = typeId[tabSelection];
        // 选中项Map更新
        switch (tabSelection) {
            case 0:
                data = tempList01.get(postion);
                title=rButton1.getText().toString();
                break;
            case 1:
                data = tempList02.get(postion);
                title=rButton2.getText().toString();
                break;
            case 2:
                data = tempList03.get(postion);
                title=rButton3.getText().toString();
                break;
            case 3:
                data = tempList04.get(postion);
                title=rButton4.getText().toString();
                break;
            case 4:
                data = tempList05.get(postion);
                title=rButton5.getText().toString();
                break;
            case 5:
                data = tempList06.get(postion);
                title=rButton6.getText().toString();
                break;
            case 6:
                data = tempList07.get(postion);
                title=rButton7.getText().toString();
                break;
            case 7:
                data = tempList08.get(postion);
                title=rButton8.getText().toString();
                break;
        }
        // 记录索引
        Id = data.get("Id").toString();
        // Id is read above as text from the row's Id field; both values are the ones later sent to
        // the server.
        BillNumber = data.get("BillNumber");
        return data;
    }

    // 消费历史
    private void showHistroy() {
        Intent intent = new Intent();
        // Uses the typeId value directly and the title last set by SetPanel or getChickedData.
        intent.putExtra("BillType", typeId[tabSelection]);
        intent.putExtra("Name",title );
        intent.putExtra("SourceActivity", "draderel.AndroidClient.BillManagement.MainAct");
        ((NewBaseActivityGroup) getParent()).startSubActivity(HistoryAct.class, intent, true);
    
    }

    /**
     * Zeros the current tab's counters and empties its temp list, then posts the tab number with
     * both args at 0. The handler copies the empty temp list into the shown list and sets the
     * total and both counters to 0.
     */
    private void clearListData() {
    	SplashScreen.myLog("清除数据----------> " + tabSelection);
        // Two slots: rows loaded so far and the server total.
        for (int i = 0; i < 2; i++) {
            loadingData[tabSelection][i] = 0;
        }
        switch (tabSelection) {
            case 0:
                tempList01.clear();
                break;
            case 1:
            	 tempList02.clear();
                break;
            case 2:
            	tempList03.clear();
                break;
            case 3:
            	tempList04.clear();
                break;
            case 4:
            	tempList05.clear();
                break;
            case 5:
            	tempList06.clear();
                break;
            case 6:
            	tempList07.clear();
                break;
            case 7:
            	tempList08.clear();
                break;
        }
        // Posted rather than done inline, so the shown list is only rebuilt on the handler's
        // thread.
        handler.sendEmptyMessage(tabSelection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 1 and 2 are acted on, and each only with RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The DataRecord extra becomes the filter for this and later page loads until
                    // SetPanel or request code 2 resets it.
                    searchParam = data.getStringExtra("DataRecord");
                    // Clears before loading, so the filtered rows replace the old ones instead of
                    // being appended after them.
                    clearListData();
                    LoadMethod(0);
                    if (loadingData[tabSelection][0] < 1) {
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The selection is dropped and the highlight cleared before the data is
                    // cleared, so no stored position points into rows that are about to disappear.
                    adpMap.put(tabSelection, -1);// 选中无效
                    setOrCancelHighlights(-1);// 去除颜色
                    clearListData();
                    // The filter is cleared, so the reload shows the unfiltered list.
                    searchParam = "";
                    LoadMethod(0);// 撤销后处理
                    if (loadingData[tabSelection][0] < 1) {
                        noDataTv.setVisibility(View.VISIBLE);
                    } else {
                        noDataTv.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /* 消费管理 */
    private List<ListViewExt> lvList;
    /**
     * True until SetPanel loads the tab's first page; after that, returning to the tab reuses rows
     * already in its temp list.
     */
    private List<Boolean> isFirstLoad;
    /**
     * Tab number mapped to the selected row position, or to -1 when nothing is selected.
     */
    private Map<Integer, Integer> adpMap;
    /**
     * Loaders append each page to tempListNN, while listNN is what the adapter shows and is
     * rebuilt from tempListNN. getChickedData also reads rows from the temp lists.
     */
    private List<Map<String, String>> list01, tempList01, list02, tempList02,
            list03, tempList03, list04, tempList04, list05, tempList05, list06,
            tempList06, list07, tempList07, list08, tempList08;

    /**
     * Written only by LoadAddValue, LoadAddCount and LoadGiftExchange, which send this field; the
     * other loaders send their parameter directly.
     */
    private int pageIndex;// 列表加载页面索引
    private ListViewExt lExt01, lExt02, lExt03, lExt04, lExt05, lExt06, lExt07,
            lExt08;

    // 消费
    private void LoadConsume(int pageIndex) {
        try {
            // Sends bill type typeId[0], the search filter, the row offset and the page size.
            // Reply entry 0 is DataRecord text, and entry 1 is the total row count.
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[0], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    // Money fields become two-decimal strings, so 12.5 becomes 12.50. A missing or
                    // non-numeric value throws into the catch, leaving earlier rows of the page
                    // appended and the counters unchanged.
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    // On the four consumption tabs, Point goes through Utility.GetActualDecimal
                    // instead of two-decimal formatting.
                    row.put("Point",  Utility.GetActualDecimal(row.get("Point")));
                    tempList01.add(row);
                }
                // The loaded count adds up across pages, so two full pages make 40. The total is
                // replaced by the server's latest figure each time.
                loadingData[0][0] += dr.getRows().size();
                loadingData[0][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            // Errors are printed, shown in a message box, and passed to ThrowException.
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    public void fastConsume(int pageIndex) {
        try {
            // Same steps as LoadConsume, but for tab 1: typeId[1], tempList02 and loadingData[1].
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[1], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    row.put("Point",  Utility.GetActualDecimal(row.get("Point")));
                    tempList02.add(row);
                }
                loadingData[1][0] += dr.getRows().size();
                loadingData[1][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    public void valueCut(int pageIndex) {
        try {
            // Same steps as LoadConsume, but for tab 2: typeId[2], tempList03 and loadingData[2].
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[2], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    row.put("Point",  Utility.GetActualDecimal(row.get("Point")));
                    tempList03.add(row);
                }
                loadingData[2][0] += dr.getRows().size();
                loadingData[2][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    public void countConsume(int pageIndex) {
        try {
            // Same steps as LoadConsume, but for tab 3: typeId[3], tempList04 and loadingData[3].
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[3], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    row.put("Point",  Utility.GetActualDecimal(row.get("Point")));
                    tempList04.add(row);
                }
                loadingData[3][0] += dr.getRows().size();
                loadingData[3][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    /* 普通存储 */
    // 会员增值
    private void LoadAddValue(final int index) {
        // The index is copied into the pageIndex field, and that field is what gets sent.
        pageIndex = index;
        try {
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[4], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    // Only the two money fields are formatted here; Point is left as the server
                    // sent it.
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    tempList05.add(row);
                }
                loadingData[4][0] += dr.getRows().size();
                loadingData[4][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    // 会员增次
    private void LoadAddCount(final int index) {
        pageIndex = index;
        try {
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[5], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    row.put("TotalPaid", String.format("%.2f", Double.valueOf(row.get("TotalPaid"))));
                    row.put("TotalMoney", String.format("%.2f", Double.valueOf(row.get("TotalMoney"))));
                    // Here Point uses two-decimal formatting rather than Utility.GetActualDecimal.
                    row.put("Point", String.format("%.2f", Double.valueOf(row.get("Point"))));
                    tempList06.add(row);
                }
                loadingData[5][0] += dr.getRows().size();
                loadingData[5][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    // 礼品兑换
    private void LoadGiftExchange(final int index) {
        pageIndex = index;
        try {
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[6], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    // Gift exchange rows only have Point reformatted.
                    row.put("Point", String.format("%.2f", Double.valueOf(row.get("Point"))));
                    tempList07.add(row);
                }
                loadingData[6][0] += dr.getRows().size();
                loadingData[6][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    // 积分扣减
    public void pointCut(int pageIndex) {
        try {
            Object[] res = NetworkService.getRemoteClient().Call(ACTION,
                    new Object[]{typeId[7], searchParam, pageIndex, pageSize});
            if (res.length > 0) {
                DataRecord dr = DataRecord.Parse(res[0].toString());
                for (Map<String, String> row : dr.getRows()) {
                    // Point deduction rows only have Point reformatted; tab 7's counters live in
                    // loadingData[7].
                    row.put("Point", String.format("%.2f", Double.valueOf(row.get("Point"))));
                    tempList08.add(row);
                }
                loadingData[7][0] += dr.getRows().size();
                loadingData[7][1] = Integer.valueOf(res[1].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowMsgBox(e.getMessage(), "提示");
            ThrowException(e);
        }
    }

    /*
    加载数据列表
     */
    private void LoadMethod(int pageIndex) {
    	     // Dispatches to the current tab's loader, which blocks on the RPC, and then posts the
    	     // updated counts.
    	     SplashScreen.myLog(tabSelection + "  ----- 加载页面 LoadMethod ------------> " + pageIndex);
        switch (tabSelection) {
            case 0:
                LoadConsume(pageIndex);
                break;
            case 1:
                fastConsume(pageIndex);
                break;
            case 2:
                valueCut(pageIndex);
                break;
            case 3:
                countConsume(pageIndex);
                break;
            case 4:
                LoadAddValue(pageIndex);
                break;
            case 5:
                LoadAddCount(pageIndex);
                break;
            case 6:
                LoadGiftExchange(pageIndex);
                break;
            case 7:
                pointCut(pageIndex);
                break;
        }
        // what is the tab number, matching handler cases 0 to 7; arg1 is rows loaded and arg2 is
        // the server total.
        handler.sendMessage(handler.obtainMessage(tabSelection, loadingData[tabSelection][0], loadingData[tabSelection][1]));
    }

    /**
     * 根据选择的tab展示不同的列表
     *
     * @param index
     */
    private void SetPanel(int index) {
    	    SplashScreen.myLog("  SetPanel  ------------------------> " + index);
        // Clears the selection of the tab being left before tabSelection changes, so each tab
        // starts with no selected row when revisited.
        adpMap.put(tabSelection, -1);// 改变选中页面时将选中项标识改为无效
        tabSelection = index;// 与当前选择项保持一致
        // The filter is cleared on every switch, but rows already loaded under an earlier filter
        // stay in the temp lists.
        searchParam = "";
        switch (index) {// 按索引进行区划
            case 0:
            	title=rButton1.getText().toString();
                // Only the first visit loads page 0. No handler message is posted here;
                // onCheckedChanged sends one right after SetPanel returns.
                if (isFirstLoad.get(index)) {// 如果是首次加载则通知列表显示第一页的内容
                    LoadConsume(0);
                    isFirstLoad.set(index, false);
                }
                // The no-data text follows the temp list size, because the shown list is only
                // refilled later by the handler.
                if (tempList01.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 1:
            	title=rButton2.getText().toString();
                if (isFirstLoad.get(index)) {
                    fastConsume(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList02.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 2:
            	title=rButton3.getText().toString();
                if (isFirstLoad.get(index)) {
                    valueCut(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList03.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 3:
            	title=rButton4.getText().toString();
                if (isFirstLoad.get(index)) {
                    countConsume(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList04.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 4:
            	title=rButton5.getText().toString();
                if (isFirstLoad.get(index)) {
                    LoadAddValue(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList05.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 5:
            	title=rButton6.getText().toString();
                if (isFirstLoad.get(index)) {
                    LoadAddCount(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList06.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 6:
            	title=rButton7.getText().toString();
                if (isFirstLoad.get(index)) {
                    LoadGiftExchange(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList07.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
            case 7:
            	title=rButton8.getText().toString();
                if (isFirstLoad.get(index)) {
                    pointCut(0);
                    isFirstLoad.set(index, false);
                }
                if (tempList08.size() < 1) {
                    noDataTv.setVisibility(View.VISIBLE);
                } else {
                    noDataTv.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * loadingData[tab][0] counts rows loaded so far, and loadingData[tab][1] holds the server
     * total. clearListData resets both.
     */
    private int[][] loadingData = new int[8][2];//标识记录数据加载的情况
    /**
     * Created as a field when the activity is constructed, so its messages run on the main thread,
     * which owns the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases 0 to 7 refresh one tab's list and counters, and case 9 plays the tab indicator
            // animation and scrolls the tab strip.
            switch (msg.what) {
                // 第一个pager
                case 0:
                    if (adp01 != null) {
                        list01.clear();
                        // The total goes to the list first. Then the shown list is rebuilt from
                        // the temp list and the adapter is notified.
                        lExt01.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList01) {
                            list01.add(map);
                        }
                        adp01.notifyDataSetChanged();
                        // Called after every refresh, including the one for an empty list.
                        lExt01.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第二个pager
                case 1:
                    if (adp02 != null) {
                        list02.clear();
                        lExt02.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList02) {
                            list02.add(map);
                        }
                        adp02.notifyDataSetChanged();
                        lExt02.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第三个pager
                case 2:
                    if (adp03 != null) {
                        list03.clear();
                        lExt03.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList03) {
                            list03.add(map);
                        }
                        adp03.notifyDataSetChanged();
                        lExt03.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第四个pager
                case 3:
                    if (adp04 != null) {
                        list04.clear();
                        lExt04.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList04) {
                            list04.add(map);
                        }
                        adp04.notifyDataSetChanged();
                        lExt04.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第五个pager
                case 4:
                    if (adp05 != null) {
                        list05.clear();
                        lExt05.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList05) {
                            list05.add(map);
                        }
                        adp05.notifyDataSetChanged();
                        lExt05.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第六个pager
                case 5:
                    if (adp06 != null) {
                        list06.clear();
                        lExt06.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList06) {
                            list06.add(map);
                        }
                        adp06.notifyDataSetChanged();
                        lExt06.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
              // 第七个pager
                case 6:
                    if (adp07 != null) {
                        list07.clear();
                        lExt07.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList07) {
                            list07.add(map);
                        }
                        adp07.notifyDataSetChanged();
                        lExt07.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                // 第八个pager
                case 7:
                    if (adp08 != null) {
                        list08.clear();
                        lExt08.setTotalCount(msg.arg2);
                        for (Map<String, String> map : tempList08) {
                            list08.add(map);
                        }
                        adp08.notifyDataSetChanged();
                        lExt08.setScroll(true);
                        listLoadingTv.setText(msg.arg1 + "");
                        listTotalTv.setText(msg.arg2 + "");
                    }
                    break;
                case 9:
    		    	  
	    			    // Plays the animation set that onCheckedChanged configured just before
	    			    // posting this message.
	    			    mImageView.startAnimation(animationSet);
	
	    			 // 取得当前的RadioButton距离左边的距离
	    			    mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();	    			 
	    			    // Stores the checked tab's left position as the start of the next
	    			    // animation. It scrolls to that position minus the rdo2 dimension.
	    			    mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft-(int)getResources().getDimension(R.dimen.rdo2), 0);
	    			 
    			 break;
            }
            // Dismissed after every message, including case 9 and refreshes for tabs whose adapter
            // is null.
            DismissProDlg();
            super.handleMessage(msg);
        }
    };




    @Override
    protected void onDestroy() {
    	// Once the counters are null, any later list message would fail on loadingData.
    	loadingData = null;
    	lvList.clear();lvList = null;
    	 isFirstLoad.clear();
 		isFirstLoad = null;
 		mViews.clear();
 		
 		mRadioButton.clear();
 		
 		mViewPager.removeAllViews();
        	
    	   
    	
    	mViewPager = null;
        adpMap.clear();
        mHorizontalScrollView.removeAllViews();
        
        list01 = null;
        list02 = null;
        list03 = null;
        list04 = null;
        list05 = null;
        list06 = null;
        list07 = null;
        list08 = null;
        
        adp01 = null;
        adp02 = null;
        adp03 = null;
        adp04 = null;
        adp05 = null;
        adp06 = null;
        adp07 = null;
        adp08 = null;
        
        // The static flag is reset so a later instance of this screen does not reload on its first
        // resume.
        isCheXiao = false;
    	
       
    	
        
        super.onDestroy();
    }

    // -----------------------SETING------------------------

    // 变量初始化
    private  MenuItem menuHistory,menuRepeal;
    /**
     * Inflates one blank page and eight list pages, hands them to the pager, finds each list, and
     * then removes the tabs the user may not see.
     */
    private void iniVariable()
    {
    	mViews = new ArrayList<View>();
		// Page 0 is the blank page, which is why onCheckedChanged adds one to a button's position
		// when picking the pager item.
		view00 = getLayoutInflater().inflate(R.layout.businesscenter_main_null,null);
		view01 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view02 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view03 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view04 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view05 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view06 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view07 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view08 = getLayoutInflater().inflate(R.layout.common_listviewext, null);
		mViews.add(view00);
		mViews.add(view01);
		mViews.add(view02);
		mViews.add(view03);
		mViews.add(view04);
		mViews.add(view05);
		mViews.add(view06);
		mViews.add(view07);
		mViews.add(view08);

		// The adapter is built on mViews before the permission checks remove pages;
		// notifyDataSetChanged at the end tells the pager about those removals.
		pagerAdapter = new MyPagerAdapter(mViews);
		mViewPager.setAdapter(pagerAdapter);
		
		
		// 初始化ListView组件
		lExt01 = (ListViewExt) mViews.get(1).findViewById(R.id.common_listViewext);
		// Every list is found before any page is removed, so hidden tabs still get lists and
		// adapters in InitComponents.
		lExt02 = (ListViewExt) mViews.get(2).findViewById(R.id.common_listViewext);
		lExt03 = (ListViewExt) mViews.get(3).findViewById(R.id.common_listViewext);
		lExt04 = (ListViewExt) mViews.get(4).findViewById(R.id.common_listViewext);
		lExt05 = (ListViewExt) mViews.get(5).findViewById(R.id.common_listViewext);
		lExt06 = (ListViewExt) mViews.get(6).findViewById(R.id.common_listViewext);
		lExt07 = (ListViewExt) mViews.get(7).findViewById(R.id.common_listViewext);
		lExt08 = (ListViewExt) mViews.get(8).findViewById(R.id.common_listViewext);
		
		// 没有权限的单据类型隐藏对应的按钮和页面
		 if (!Utility.GetSubPermition(Global.getMenus(), "MemberConsume").contains("MemberConsume")) {
				// Each missing permission removes the button from mRadioButton and the group, and
				// its page from mViews. The remaining buttons keep their fixed tab numbers, while
				// pager positions follow the group's remaining order.
				mRadioButton.remove(rButton1);
				mRadioGroup.removeView(rButton1);
				rButton1.setVisibility(View.GONE);
				mViews.remove(view01);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "ManuelPoint").contains("ManuelPoint")) {
				mRadioButton.remove(rButton2);
				mRadioGroup.removeView(rButton2);
				rButton2.setVisibility(View.GONE);
				mViews.remove(view02);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "ValueConsume").contains("ValueConsume")) {
				mRadioButton.remove(rButton3);
				mRadioGroup.removeView(rButton3);
				rButton3.setVisibility(View.GONE);
				mViews.remove(view03);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "CountConsume").contains("CountConsume")) {
				mRadioButton.remove(rButton4);
				mRadioGroup.removeView(rButton4);
				rButton4.setVisibility(View.GONE);
				mViews.remove(view04);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "AddValue").contains("AddValue")) {
				mRadioButton.remove(rButton5);
				mRadioGroup.removeView(rButton5);
				rButton5.setVisibility(View.GONE);
				mViews.remove(view05);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "CountAdd").contains("CountAdd")) {
				mRadioButton.remove(rButton6);
				mRadioGroup.removeView(rButton6);
				rButton6.setVisibility(View.GONE);
				mViews.remove(view06);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "GiftExchange").contains("GiftExchange")) {
				mRadioButton.remove(rButton7);
				mRadioGroup.removeView(rButton7);
				rButton7.setVisibility(View.GONE);
				mViews.remove(view07);
			}
			if (!Utility.GetSubPermition(Global.getMenus(), "PointDeduct").contains("PointDeduct")) {
				mRadioButton.remove(rButton8);
				mRadioGroup.removeView(rButton8);
				rButton8.setVisibility(View.GONE);
				mViews.remove(view08);
			}
		// Tells the pager how many pages remain after the removals.
		pagerAdapter.notifyDataSetChanged();
    
		
    	
    }
    
    
    //控件初始化
    private void iniController()
    	{
    	
    	// Only looks up views; mRadioButton is filled in tab order 0 to 7.
    	mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rButton1 = (RadioButton) findViewById(R.id.bill_btn1);
		rButton2 = (RadioButton) findViewById(R.id.bill_btn2);
		rButton3 = (RadioButton) findViewById(R.id.bill_btn3);
		rButton4 = (RadioButton) findViewById(R.id.bill_btn4);
		rButton5 = (RadioButton) findViewById(R.id.bill_btn5);
		rButton6 = (RadioButton) findViewById(R.id.bill_btn6);
		rButton7 = (RadioButton) findViewById(R.id.bill_btn7);
		rButton8 = (RadioButton) findViewById(R.id.bill_btn8);
		// mRadioButton is created before the buttons are added, and iniVariable may later remove
		// some of them.
		mRadioButton = new ArrayList<RadioButton>();
		mImageView = (ImageView) findViewById(R.id.img1);
		mRadioButton.add(rButton1);
		mRadioButton.add(rButton2);
		mRadioButton.add(rButton3);
		mRadioButton.add(rButton4);
		mRadioButton.add(rButton5);
		mRadioButton.add(rButton6);
		mRadioButton.add(rButton7);
		mRadioButton.add(rButton8);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		// The pager has no adapter yet; iniVariable sets it.
		mViewPager = (ViewPager) findViewById(R.id.pager);

    	}
    
    /** 加载监听器
     * 主要的是如何做渐变的矩形渐变
     * */
    private void iniListener()
    {
    	mRadioGroup.setOnCheckedChangeListener(this);
		//========= //ViewPager 页面切换 事件监听
		myPagerOnPageChangeListener= new MyPagerOnPageChangeListener(mViewPager,mRadioButton);
		// The page-change listener receives the pager and the button list.
		mViewPager.setOnPageChangeListener(myPagerOnPageChangeListener);
    }
	
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
    	// Each tab check builds a new animation from the current indicator position to that tab's
    	// dimension. It calls SetPanel with the fixed tab number, posts the tab's counts, moves
    	// the pager, and then posts message 9.
    	SplashScreen.myLog(group.indexOfChild(findViewById(checkedId))+" ===checkedId ------------------> " + checkedId);
    	  
        // A new set is built every time, so animations from earlier tab checks do not pile up.
        animationSet = null;
		animationSet = new AnimationSet(true);
		 
		TranslateAnimation translateAnimation = null;
		// 设置动画选中的RadioButton的矩形条位置--未选中向右，向左晃动

		if (checkedId == R.id.bill_btn1) {
			// The animation moves only along x, from the last recorded left position to this tab's
			// rdo dimension.
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo1), 0f, 0f);
			// 切换pagerView
		
		SetPanel(0);
        // This message makes the handler copy the tab's temp rows into its shown list and display
        // its counters. It covers SetPanel's first load, which posts no message of its own.
        handler.sendMessage(handler.obtainMessage(0, loadingData[0][0], loadingData[0][1]));
        
		} else if (checkedId == R.id.bill_btn2) {
			
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo2),
					0f, 0f);
			
			SetPanel(1);
	        handler.sendMessage(handler.obtainMessage(1, loadingData[1][0], loadingData[1][1]));
			
		} else if (checkedId == R.id.bill_btn3) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo3), 0f, 0f);
			
			SetPanel(2);
	        handler.sendMessage(handler.obtainMessage(2, loadingData[2][0], loadingData[2][1]));
			
		}
		else if (checkedId == R.id.bill_btn4) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo4), 0f, 0f);
	
			SetPanel(3);
	        handler.sendMessage(handler.obtainMessage(3, loadingData[3][0], loadingData[3][1]));

	}
		else if (checkedId == R.id.bill_btn5) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo5), 0f, 0f);
					
			SetPanel(4);
	        handler.sendMessage(handler.obtainMessage(4, loadingData[4][0], loadingData[4][1]));
	}
	
		else if (checkedId == R.id.bill_btn6) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo6), 0f, 0f);
			
			SetPanel(5);
	        handler.sendMessage(handler.obtainMessage(5, loadingData[5][0], loadingData[5][1]));
	}
	

		else if (checkedId == R.id.bill_btn7) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo7), 0f, 0f);
			SetPanel(6);
	        handler.sendMessage(handler.obtainMessage(6, loadingData[6][0], loadingData[6][1]));
			
	}
	
		else if (checkedId == R.id.bill_btn8) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft,
					getResources().getDimension(R.dimen.rdo8), 0f, 0f);
			SetPanel(7);

	        handler.sendMessage(handler.obtainMessage(7, loadingData[7][0], loadingData[7][1]));
			
	}
		else {
			// An id that matches none of the eight buttons returns before the pager or the
			// animation is touched.
			return;
		}

		// 第0页是空白页，列表页从1开始
		mViewPager.setCurrentItem(group.indexOfChild(findViewById(checkedId))+1);

		// This runs after the pager has been moved to the button's group position plus one for the
		// blank page.
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		// Lasts 100 ms. fillAfter keeps the indicator at its end position, and fillBefore is off.
		animationSet.setDuration(100);

		// Queued after the tab's list message, so the list refresh is handled before the animation
		// starts.
		handler.sendEmptyMessage(9);
      
		
	}
    /**
	 * 获得当前选中项的居左位置
	 * 
	 * 并给予对应的颜色
	 * 
	 * @return 按钮距离
	 */
	private float getCurrentCheckedRadioLeft() {
		// The first checked button in tab order wins. It gets the pressed background, and its
		// dimension is returned.
		if (rButton1.isChecked()) {
			
			// The checked button goes first, followed by the other seven in wrap-around order.
			SetDisplayStyle(rButton1,rButton2,rButton3,rButton4,rButton5,rButton6,rButton7,rButton8);
			return getResources().getDimension(R.dimen.rdo1);
		} else if (rButton2.isChecked()) {
			
			SetDisplayStyle(rButton2,rButton3,rButton4,rButton5,rButton6,rButton7,rButton8,rButton1);
			
			return getResources().getDimension(
					R.dimen.rdo2);
		} else if (rButton3.isChecked()) {
			SetDisplayStyle(rButton3,rButton4,rButton5,rButton6,rButton7,rButton8,rButton1,rButton2);
			return getResources().getDimension(
					R.dimen.rdo3);
		} 
		else if (rButton4.isChecked()) {
			SetDisplayStyle(rButton4,rButton5,rButton6,rButton7,rButton8,rButton1,rButton2,rButton3);
			return getResources().getDimension(
					R.dimen.rdo4);
		}
		else if (rButton5.isChecked()) {
			SetDisplayStyle(rButton5,rButton6,rButton7,rButton8,rButton1,rButton2,rButton3,rButton4);
			return getResources().getDimension(
					R.dimen.rdo5);
		}
		else if (rButton6.isChecked()) {
			SetDisplayStyle(rButton6,rButton7,rButton8,rButton1,rButton2,rButton3,rButton4,rButton5);
			return getResources().getDimension(
					R.dimen.rdo6);
		}
		else if (rButton7.isChecked()) {
			SetDisplayStyle(rButton7,rButton8,rButton1,rButton2,rButton3,rButton4,rButton5,rButton6);
			return getResources().getDimension(
					R.dimen.rdo7);
		}
		else if (rButton8.isChecked()) {
			SetDisplayStyle(rButton8,rButton1,rButton2,rButton3,rButton4,rButton5,rButton6,rButton7);
			return getResources().getDimension(
					R.dimen.rdo8);
		}
	
		// Returned when no button is checked; the indicator then starts from the left edge next
		// time.
		return 0f;

	}

	/**
	 * 设置radio背景颜色，第一个为选中项
	 */
	private void SetDisplayStyle(RadioButton rdo_pre, RadioButton rdo1,
			RadioButton rdo2,RadioButton rdo3,RadioButton rdo4,RadioButton rdo5,RadioButton rdo6,RadioButton rdo7) {


		// The first argument gets the pressed colour and the other seven get the normal colour, so
		// callers must pass the checked button first.
		rdo_pre.setBackgroundResource(R.color.radiobg_press);
		rdo1.setBackgroundResource(R.color.radiobg_normal);
		rdo2.setBackgroundResource(R.color.radiobg_normal);
		rdo3.setBackgroundResource(R.color.radiobg_normal);
		rdo4.setBackgroundResource(R.color.radiobg_normal);
		rdo5.setBackgroundResource(R.color.radiobg_normal);
		rdo6.setBackgroundResource(R.color.radiobg_normal);
		rdo7.setBackgroundResource(R.color.radiobg_normal);

	}


	 
	    
}
