/*
 * Shows and edits one member's record on a tabbed screen: a ViewPager driven by a RadioGroup,
 * holding an info page and paged history lists fetched from remote BusinessCenter actions.
 * onCreate builds every page and starts the member-group fetch. OnAnimationCompleted finishes
 * setup once, and the async reply from LoadMemberInfo feeds AsyncLoadMemberInfo, which fills the
 * info widgets and builds extension-field controls whose ids (1000 plus position) the save handler
 * reads back in the same order. Remote calls block, so they run on worker threads and reach the UI
 * through UpdateView or myHandler. Operate-menu dialogs call further actions and, on success,
 * reload the member through LoadMemberInfo.
 */
package draderel.AndroidClient.BusinessCenter;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import draderel.AndroidClient.Components.Adapter.AreaCityAdpater;
import draderel.AndroidClient.Components.Adapter.AreaCountyAdpater;
import draderel.AndroidClient.Components.Adapter.AreaProvinceAdpater;
import draderel.AndroidClient.Components.Adapter.BusinessCenterAddCountAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterConsumeNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointExchangeAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterStoredValueNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterSurplusCountAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.Lamp_TextView;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.xmlparser.bean.City;
import draderel.AndroidClient.xmlparser.bean.County;
import draderel.AndroidClient.xmlparser.bean.Province;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.SubMenu;
import java.util.HashMap;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.MemberRegister.REG;
import draderel.AndroidClient.tools.UtilTool;
import android.widget.AdapterView;
import java.io.InputStream;
import draderel.AndroidClient.xmlparser.PullBookParser;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import hdx.msr.ReadCardTools;
import java.text.SimpleDateFormat;
import java.util.Date;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.MemberRegister.MemberRegisterPrintUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import java.io.File;
import java.util.Calendar;
import draderel.AndroidClient.Components.UI.adpter.CalendarNongLiFuntion;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import java.io.FileOutputStream;
import draderel.AndroidClient.Components.Base64Utility;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import java.io.BufferedOutputStream;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.tools.SerializableMap;
import android.content.Context;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import java.io.FileInputStream;
import java.io.IOException;
import draderel.AndroidClient.Components.UI.DateTimeView;

/**
 * Activity hosted inside a NewBaseActivityGroup parent, whose startSubActivity and
 * backToPreviousAct it uses for all navigation. As the RadioGroup listener it turns each tab press
 * into a pager page and, on a tab's first visit, a first-page load.
 */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener{
	
	/**
	 * Codes for the DataType column of extension-field rows. They choose the widget built for each
	 * row in AsyncLoadMemberInfo and how the save handler reads that widget back: Boolean and
	 * Dropdown rows become Spinners, and the other listed codes become EditTexts.
	 */
	private static final int DataTypes_String = 1;
	private static final int DataTypes_Int = 2;
	private static final int DataTypes_Boolean = 3;
	private static final int DataTypes_Decimal = 4;
	private static final int DataTypes_DateTime = 5;
	private static final int DataTypes_Dropdown = 6;
	private static final int DataTypes_Picklist = 7;
	private static final int DataTypes_FixedDate = 8;
	private ListViewExt consumeLv;
	private BusinessCenterConsumeNoteAdapter consumeAdapter;
	/**
	 * Rows behind the consumption list. LoadConsume appends one page at a time and ClearData
	 * empties it when a card read switches to another member.
	 */
	private List<Map<String,String>> dsConsume;
	private LinearLayout expInfo;
	/**
	 * Extension-field definitions with their current values, parsed from results[2] of
	 * GetMemberInfo. When it is non-null, the save builds extMemberInfo with one column per row.
	 */
	private DataRecord memberExpInfo;
	/**
	 * Operation permissions parsed from results[3] of GetMemberInfo. Row 0 holds string flags that
	 * decide which operate-menu items appear. It is null until the first member load, so the menu
	 * stays empty before then.
	 */
	private DataRecord operaPermition;
	/**
	 * Extension record sent with the save. It is rebuilt on every save and stays null when the
	 * member has no extension fields.
	 */
	private DataRecord extMemberInfo;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	/**
	 * Pager pages in display order. The index of a view in this list, not the number in its field
	 * name, is what setCurrentItem uses.
	 */
	private ArrayList<View> mViews;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView;
	private ArrayList<RadioButton> mRadioButton;
	/**
	 * view_00 is an empty page at index 0 and view_01 is the info page. view_02 is the trace-note
	 * page, and view_03 to view_08 are the six history lists.
	 */
	private View view_00,view_01,view_02,view_03,view_04,view_05,view_06,view_07,view_08;

	private EditText addTime,endTime;
	private ListViewExt countConsumeLv;
	private ImageView memberImg;
	private EditText checkETT,oldCardId,newCardId,returnCardMoney,old,newTime,password,confirm;
	private EditText edtTrueName,edtMobile,edtFixPhone,edtIdCard,edtBirthday,edtAddress,edtMeno,memberPassword,cardIdEd;
	/**
	 * Birthday picker dialog. Null means the birthday was not re-picked in this session, including
	 * after the clear button or ClearData. In that case the save sends the stored IsLunar and
	 * Birthday instead of the picker's values.
	 */
	private CalendarView builder;
	private Spinner durationUnitSp;		
	private ArrayAdapter dateAdapter;
	private CheckBox chxIsLunar;//农历
	private Button bithdayClearBtn;	
	/**
	 * 0 for a solar birthday and 1 for lunar. It is read from IsLunar ("False" gives 0) or from
	 * the picker's type on OK, and saved as "False" for 0 and "True" otherwise.
	 */
	private int birthDayType;
	private Dialog addDialog;
	private EditText oldPassWordEd,transferNumber,transferPassword,transferId,transferName,transferOther;
	/**
	 * Current text of a picklist field split at commas. It is used to pre-tick the multi-choice
	 * dialog.
	 */
	private String[]sItems;
	private Spinner spinner;
	private ListViewExt followRecordLv;
	private List<Map<String,String>> followRecordList;
	private SimpleAdapter adpFollowRecord;
	private ArrayAdapter<String> adapter;
	private EditText etcommon;
	private TextView provinceTv,cityTv,countyTv; //省 市 区
	private ListView lvDialogP,lvDialogCounty,lvDialogCity;
	/**
	 * Member groups from MemberGroup/GetMemberGroupList. Their Guid values and the names in
	 * levelList share one index order.
	 */
	public List<Map<String,String>> groupList;// 会员等级
	private TextView changeText;

	private ArrayAdapter<String> termSpAdapter;
	private List<String> termSpinnerStr;
	private ListViewExt addPointLv,addValueLv,addCountLv;
	/**
	 * County id from the member record, clamped to at least 1 by AsyncLoadMemberInfo and matched
	 * against County.xml entries by getXml.
	 */
	private int countyId;
	
	private List<Map<String,String>> dsExchange;
	private BusinessCenterPointExchangeAdapter adpExchange;
	private ListViewExt giftExchangeLv;
	/**
	 * Tick states shown by the picklist multi-choice dialog. The dialog writes toggles into this
	 * array and the OK handler reads them back from it.
	 */
	private boolean[]checkedOptions;
	private List<Integer> lvTotalCount;
	private DataRecord memberInfo;
	private DataRecord memberEx;
	private TextView listTotalTv,listLoadingTv;
	private RelativeLayout loadingRl;
	private List<Map<String,String>> dsAddCount;
	private BusinessCenterAddCountAdapter adpAddCount;
	private List<Map<String,String>> dsValue;
	private BusinessCenterStoredValueNoteAdapter adpValue;
	private List<Map<String,String>> dsPoint;
	private BusinessCenterPointNoteAdapter adpPoint;
	private List<Map<String,String>> dsCount;
	private BusinessCenterSurplusCountAdapter adpCount;
	private boolean isForever;
	private boolean isNewForever;
	/**
	 * Set while a birthday, extension-date or picklist dialog is open, so a second tap does not
	 * open another dialog. Every OK, cancel and dismiss path resets it to false.
	 */
	private boolean isShowing = false;
	/**
	 * Same guard as isShowing, but for the new-end-date picker in the postpone dialog.
	 */
	private boolean isTimeShowing = false;
	private String toName = null;

	private Lamp_TextView txtCardId, txtMemberGroup, txtPoint, txtValue;
	private TextView txtLabelValue, txtDurationTime;
	private List<Map<String,Object>> listItems;
	private List<String> packages;
	/**
	 * Sender and results of the last GetMemberInfo reply. InitInfoLayout replays them through
	 * AsyncLoadMemberInfo when isFirst is already false, so no network call is needed.
	 */
	private Object notFirstObj;
	private Object[] notFirstRes;
	private MyAdapter myAdapter;
	private List<Integer>hideTab;
	/**
	 * Index of the panel last picked through SetPanel, which is 1 to 7 for the list tabs. It
	 * starts at 0, and the save handler only proceeds while it is 0.
	 */
	private int tabSelection=0;
	private boolean isEditMemberInfo;
	/**
	 * Option arrays for picklist fields, indexed by the ItemIndex stored as each EditText's tag,
	 * so each picklist's click handler finds its own options.
	 */
	private String[][] myItems;
	private String[] mItems;
	private float mCurrentCheckedRadioLeft;
	private RadioButton mRadioButton1,mRadioButton1_1,mRadioButton2,mRadioButton3,mRadioButton4,mRadioButton5,mRadioButton6,mRadioButton7;
	
	
	/**
	 * Ids for the password and transfer submenu items. They are kept above the plain item ids 1 to
	 * 7 so one switch in onContextItemSelected can tell all of them apart.
	 */
	final int MENU_ModifyPassword=11;
	final int MENU_ResetPassword=12;
	final int MENU_Point=13;
	final int MENU_Value=14;
	/**
	 * One flag per pager slot, nine in all. True means the list behind SetPanel index i has not
	 * loaded its first page yet; ClearData sets every flag back to true.
	 */
	private List<Boolean> isFirstLoad;

	private Spinner spnLevel, spnSex;

	private ArrayAdapter<String> levelAdapter;
	/**
	 * Group names shown in spnLevel, appended in groupList order so a spinner position is also a
	 * groupList index.
	 */
	private List<String> levelList=new ArrayList<String>();
	/**
	 * MemberGroupGuid of the loaded member. AsyncLoadMemberInfo and getMemberLevel both use it to
	 * choose the spnLevel position.
	 */
	private String levelValue;
	
	/**
	 * Full area lists parsed from the asset XML files by getXml. The *Show lists hold only the
	 * cities of the chosen province and the counties of the chosen city.
	 */
	private List<Province> ProvinciesList=new ArrayList<Province>();
	private List<City> citiesList=new ArrayList<City>();
	private List<County> countiesList=new ArrayList<County>();
	private List<City> citiesListShow=new ArrayList<City>();
	private List<County> countiesListShow=new ArrayList<County>();
	private AreaProvinceAdpater areaProvinceAdpater;
	private AreaCityAdpater areaCityAdpater;
	private AreaCountyAdpater areaCountyAdpater;
	/**
	 * The province, city and county currently chosen. Their IDs are what the save sends as
	 * ProvinceId, CityId and CountyId.
	 */
	private Province p=new Province();
	private City city=new City();
	private County county=new County();
	/**
	 * Area ids from the member record. AsyncLoadMemberInfo turns empty values or values below 1
	 * into 1, and getXml searches the parsed lists for them.
	 */
	private int provinceId,cityId;
	private TextView regShopTv;
	/**
	 * Created on the main thread, so handleMessage runs there. what 0 comes from getXml once the
	 * asset lists are parsed. what 1 carries the loaded and total counts in arg1 and arg2, sent by
	 * the loaders and by tab switches.
	 */
	private Handler myHandler =new Handler(){
    	 public void handleMessage(Message msg) { 
       
    		   switch (msg.what) { 
       case 0: 
            	   
    			   // Applies the area selection found by getXml. This must run on the main thread
    			   // because it writes to the TextViews.
    			   initAreaIndex();          	       
               break; 
           case 1:             	  
        	   // arg1 is the number of rows loaded so far and arg2 is the server's total for the
        	   // current list. For example, after one full page of 20 out of 45 rows the labels
        	   // show 20 and 45.
        	   listLoadingTv.setText(String.valueOf(msg.arg1)); 
        	   listTotalTv.setText(String.valueOf(msg.arg2));
        	   
        	                 	   
               break; 
       default: 
            	   
            	   
           break; 
              } 
          } 
	} ;
	/**
	 * 1 selects a stored-value transfer and 2 a point transfer. TransferAccount sets it, and
	 * TransferPass picks the remote action from it.
	 */
	private int accountType = 2;
	/**
	 * True makes InitInfoLayout fetch the member over the network. A card read that switches
	 * member sets it back to true.
	 */
	private boolean isFirst = true;
	/**
	 * Lets OnAnimationCompleted run its setup on the first call only.
	 */
	private boolean isFirstOpen = true;
	private RelativeLayout  relative = null;
	
	/**
	 * Intent extra. A value of 1 makes the member photo tappable for replacement, provided the
	 * MemberPhoto package is granted.
	 */
	private int type = 0;
	private boolean isFirstLoadStoreTel = true;
	
	/**
	 * Guid of the member shown. Every remote call on this screen is keyed by it, and it is
	 * replaced when a card read returns another member.
	 */
	private String memberGuid = null;//会员id
    
    /**
     * Copy of the transfer password field, refreshed on each edit.
     */
    private String Transferpassword="";
    /**
     * Rows per page for every history list. Each loader sends it together with the start offset.
     */
    private static final int pageSize=20;
	
    /**
     * Per-list pairs of [rows loaded, server total]: row 0 consumption, 1 points, 2 exchanges, 3
     * stored value, 4 count balances, 5 add-count notes, 6 trace notes. Tab switches resend a row
     * to myHandler to refresh the counter labels.
     */
    private int[][] loadingData=new int[7][2];
    
    /**
     * Base64 text of a newly chosen photo. When it is non-empty, the save uploads it first and
     * sends the returned ImagePath.
     */
    private String fileStream="";
	/**
	 * Photo file built by newFilePath under the business photo directory. The camera writes into
	 * this file, and the crop result is saved over it.
	 */
	private String photoPath;
	private String ImagePath="";
	/**
	 * Trace-note search filters kept between pages, so getMemberTracePaged applies the same search
	 * to every page it loads.
	 */
	private String recordContent="";
	private String recordUseAccount="";
	private String recordStartTime="";
	private String recordEndTime="";
	
	public MainAct() {
	}
    /**
     * The layout must be set before InitComponents looks up views. The group fetch starts here so
     * levelList can fill while the entry animation runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.businesscenter_main_one);

    	InitComponents(); // 初始化控件
    	getMemberLevel();//会员等级
    }
    /**
	 * 获取会员等级
	 */
	private void getMemberLevel() {
		// 获取分组列表
		groupList	= new ArrayList<Map<String,String>>();
		groupList.clear();
		// Fetches the member groups on a worker thread, because the remote call blocks.
		new Thread(){
			public void run() {
				try {
					String action = "MemberGroup/GetMemberGroupList";
					Object[] results = NetworkService.getRemoteClient().Call(action);
					// results[0] is the group count as text and results[1] the serialized rows. An
					// empty or zero count leaves groupList empty and the level spinner without
					// entries; a non-numeric count throws into the catch below.
					if(results[0].toString().length()>0 && Integer.parseInt(results[0].toString())>0) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for(int i=0;i<data.getRows().size();i++) {
							groupList.add(data.getRow(i));
						}
					}
					// Group names are appended in groupList order, so index i in levelList and row
					// i in groupList describe the same group. The selection loop below depends on
					// this.
					// The adapter refresh and spinner selection go through UpdateView instead of
					// running directly on this worker thread.
					UpdateView(new ViewUpdate(){
						@Override
						public void OnUpdate() {
							for (int k = 0; k < groupList.size(); k++) {
								levelList.add(groupList.get(k).get("GroupName"));
							}
							// If InitInfoLayout has not created levelAdapter yet, the names stay
							// in levelList and that adapter shows them once it is built;
							// AsyncLoadMemberInfo then sets the position.
							if (levelAdapter == null) return;
							levelAdapter.notifyDataSetChanged();
							// Selects the member's group only if AsyncLoadMemberInfo has already
							// set levelValue. Before that, no Guid matches and the spinner stays
							// at position 0.
							for(int i=0;i<groupList.size();i++) {
								if(groupList.get(i).get("Guid").equals(levelValue))
									spnLevel.setSelection(i);
							}
						}});
				} catch (Exception e) {
					e.printStackTrace();
					// Reported through the base activity. groupList keeps any rows that were added
					// before the failure.
					ThrowException(e);
				}
			};
		}.start();
	}
    /**
     * Runs the rest of the setup after the entry animation, and on the first call only: listeners,
     * adapters, the info page, permission packages, and finally the info layout, which starts the
     * member load. Later calls return at once.
     */
    @Override
    public void OnAnimationCompleted() {
        	if(isFirstOpen) {
        		isFirstOpen = false;
        	}else {
        		return;
        	}
        	iniListener(); // 初始化监听
    		iniVariable(); // 初始化变量	
    		// Page 1 is the info page; page 0 is the empty placeholder.
    		mViewPager.setCurrentItem(1);
        	// packages must be set before the operate menu is opened, because building that menu
        	// reads it.
        	GetPackages();
    		InitInfoLayout();
    }
    @Override
    protected void onResume() {
    	// Title and back-button text are set again on every resume, before the base class runs.
    	setTitle("会员信息");
    	setButtonContent("返回");
    	super.onResume();
    }

	private void InitComponents(){		
		// A value of 1 lets InitInfoLayout enable photo replacement later.
		type=getIntent().getIntExtra("type", 0);
		
		
		// Counter bar for the list tabs. onCheckedChanged hides it while the info tab is selected.
		loadingRl=(RelativeLayout)findViewById(R.id.business_center_main_loading_rl);			
		listLoadingTv=(TextView)findViewById(R.id.business_center_main_list_pages_loading_tv);
		listTotalTv=(TextView)findViewById(R.id.business_center_main_list_pages_total_textview);		
		
		
		mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		mRadioButton1= (RadioButton)findViewById(R.id.btn1);	
		mRadioButton1_1= (RadioButton)findViewById(R.id.btn1_1);	
		mRadioButton2= (RadioButton)findViewById(R.id.btn2);	
		mRadioButton3= (RadioButton)findViewById(R.id.btn3);	
		mRadioButton4= (RadioButton)findViewById(R.id.btn4);	
		mRadioButton5= (RadioButton)findViewById(R.id.btn5);	
		mRadioButton6= (RadioButton)findViewById(R.id.btn6);	
		mRadioButton7= (RadioButton)findViewById(R.id.btn7);
		
		// Tab buttons in the order handed to MyPagerOnPageChangeListener together with the pager.
		// btn1_1, the trace tab, goes last, as its page does.
		mRadioButton=new ArrayList<RadioButton>();
		mRadioButton.add(mRadioButton1);
		mRadioButton.add(mRadioButton2);
		mRadioButton.add(mRadioButton3);
		mRadioButton.add(mRadioButton4);
		mRadioButton.add(mRadioButton5);
		mRadioButton.add(mRadioButton6);
		mRadioButton.add(mRadioButton7);
		mRadioButton.add(mRadioButton1_1);
		
		//将九个view页面增加到集合中
		mViews=new ArrayList<View>();
		// Every page is inflated up front so later setup can find views on pages that have not
		// been shown yet.
		view_00=getLayoutInflater().inflate(R.layout.businesscenter_main_null, null);
		view_01=getLayoutInflater().inflate(R.layout.businesscenter_main_info, null);
		view_02=getLayoutInflater().inflate(R.layout.business_center_follow_record, null);
		view_03=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_04=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_05=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_06=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_07=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_08=getLayoutInflater().inflate(R.layout.common_listviewext, null);		
		
		
		
		// onCheckedChanged depends on this page order: 0 empty, 1 info, 2 to 7 the six lists from
		// view_03 to view_08, and the trace page view_02 last, reached through mViews.size()-1.
		mViews.add(view_00);
		mViews.add(view_01);
		mViews.add(view_03);
		mViews.add(view_04);
		mViews.add(view_05);
		mViews.add(view_06);
		mViews.add(view_07);
		mViews.add(view_08);
		mViews.add(view_02);
		
		
		//根据菜单权限，隐藏“计次消费”相关页面
		if(!(Utility.GetSubPermition(Global.getMenus(), "CountConsume").contains("CountConsume"))){
			mRadioButton.remove(mRadioButton6);
			mRadioButton.remove(mRadioButton7);
			mRadioButton6.setVisibility(View.GONE);
			mRadioButton7.setVisibility(View.GONE);
			mViews.remove(view_07);
			mViews.remove(view_08);
		}
		
		mImageView=(ImageView)findViewById(R.id.img1);
		
		mHorizontalScrollView=(HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		
		mViewPager=(ViewPager)findViewById(R.id.pager);
		
		
		// Member to show. A card read replaces it with the member it returns.
		memberGuid=getIntent().getStringExtra("memberGuid");
		
		// Nine flags, one per pager slot; SetPanel uses indexes 1 to 7.
		isFirstLoad=new ArrayList<Boolean>();
		lvTotalCount=new ArrayList<Integer>();
		for(int i=0;i<9;i++){
			isFirstLoad.add(true);
		}
		
		// Each list's data and adapter are created once here. The loaders append to these lists,
		// and ClearData empties them when the member changes.
		dsConsume=new ArrayList<Map<String,String>>();
		consumeAdapter=new BusinessCenterConsumeNoteAdapter(this,dsConsume);		
		
		dsPoint=new ArrayList<Map<String,String>>();
		adpPoint=new BusinessCenterPointNoteAdapter(this,dsPoint);
		
		dsExchange=new ArrayList<Map<String,String>>();
		adpExchange=new BusinessCenterPointExchangeAdapter(this,dsExchange);
		
		dsValue=new ArrayList<Map<String,String>>();
		adpValue=new BusinessCenterStoredValueNoteAdapter(this,dsValue);
		
		dsCount=new ArrayList<Map<String,String>>();
		adpCount=new BusinessCenterSurplusCountAdapter(this,dsCount);
		
		dsAddCount=new ArrayList<Map<String,String>>();
		adpAddCount=new BusinessCenterAddCountAdapter(this, dsAddCount);
		
		followRecordList=new ArrayList<Map<String,String>>();
		// Trace rows show UserAccount, OperateTime and Content, which are the keys in the rows
		// returned by GetMemberTracePaged.
		adpFollowRecord=new SimpleAdapter(this, followRecordList, 
				R.layout.businesscenter_follow_record_item, 
				new String[]{"UserAccount","OperateTime","Content"}, 
				new int[]{R.id.business_centen_follow_record_item_user_tv,R.id.business_centen_follow_record_item_time_tv,
				R.id.business_centen_follow_record_item_content_tv});
		
		
		
		//保存使用
		MenuItem menuSave=(MenuItem)findViewById(R.id.menuSave);
		// Save checks the info page, then sends the member record and the extension record in one
		// EditMemberInfo call. It runs on a worker thread because the calls block.
		menuSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {							
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							// isEditMemberInfo comes from results[1] of the member load. The click
							// does nothing when editing is not allowed or when a list tab has been
							// opened through SetPanel.
							if (isEditMemberInfo&&tabSelection==0) {
								// The address may be at most 50 long by cheakStringLength. Each
								// failed check shows a toast and returns before the progress
								// dialog opens.
								if (!UtilTool.cheakStringLength(edtAddress.getText().toString(), 50)) {
									ShowToast("详细地址长度不能大于50！");
									return ;
								}
								
								// 判断手机号码是否是11位
								if (edtMobile.getText().toString().trim().length() > 0) {
									// The pattern allows an optional leading 0, then a 1, a second
									// digit from 3 to 9, and nine more digits, so eleven digits
									// after any leading 0. Empty input skips the check.
									if (! (Utility.IsMatch("^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$", edtMobile.getText().toString().trim()))) {
										ShowToast("手机号码格式不正确!");
										return;
									}
								}
								// Empty fields skip validation and are saved empty.
								if (edtIdCard.getText().toString().trim().length() > 0) {
									if (!REG.IDCard(edtIdCard.getText().toString().trim())) {
										ShowToast("身份证格式不正确!");
										return;
									}
								}
								if (edtFixPhone.getText().toString().trim().length() > 0) {
									// The pattern allows an optional area prefix in brackets,
									// followed by a dash, or a space, and then 7 or 8 digits.
									if (! Utility.IsMatch("(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,8}", edtFixPhone.getText().toString().trim())) {
										ShowToast("固定电话格式不正确!");
										return;
									}
								}
								// 扩展字段控件的id为1000加上字段序号
								int checkIndex = 0;
								// The index counts every row, including the Boolean and Dropdown
								// rows it does not check, so it stays in step with the id order
								// used by AsyncLoadMemberInfo. memberEx is parsed from the same
								// results[2] as memberExpInfo.
								for (Map<String, String> myRow : memberEx.getRows()) {
									switch (Integer.valueOf(myRow.get("DataType"))) {
									case DataTypes_String:
									case DataTypes_Picklist:
									case DataTypes_FixedDate:
									case DataTypes_Int:
									case DataTypes_Decimal:
									case DataTypes_DateTime:
										// Nullable "False" marks a required field. The first empty
										// required field stops the save with its caption in the
										// toast.
										if (myRow.get("Nullable").toString().equals("False")) {
											checkETT = (EditText) findViewById(1000 + checkIndex);
											if (checkETT.getText().length() == 0) {
												checkETT.findFocus();
												ShowToast(myRow.get("Caption") + "不能为空");
												return;
											}
										}
										checkIndex++;
										break;
									default:
										checkIndex++;
										break;
									}

								}

								
								// From this point the progress dialog is open. DismissProDlg runs
								// only after EditMemberInfo returns.
								ShowProDlg("正在保存，请稍候...");
								// One-row record. Each column name is added next to its value so
								// the row list lines up with getColumns.
								DataRecord member=new DataRecord();
								List<String> rows=new ArrayList<String>();
								
								member.getColumns().add("Guid");
								rows.add(memberGuid);
								
								member.getColumns().add("TrueName");
								rows.add(edtTrueName.getText().toString());

								member.getColumns().add("Sex");
								// Sex is sent as the spinner position in R.array.sex, the same
								// code AsyncLoadMemberInfo selects on load.
								rows.add(String.valueOf(spnSex.getSelectedItemPosition()));
								
								member.getColumns().add("MemberGroupGuid");
								// The selected level position indexes these Guids, which are in
								// groupList order, the same order levelList was built in.
								List<String> groupGuids=new ArrayList<String>();
								for(int i=0;i<groupList.size();i++){
		    						groupGuids.add(groupList.get(i).get("Guid"));
								}
								rows.add(groupGuids.get(spnLevel.getSelectedItemPosition()));
								
							
								
								member.getColumns().add("Mobile");
								rows.add(edtMobile.getText().toString().trim());
								
								member.getColumns().add("Tel");
								rows.add(edtFixPhone.getText().toString());
								
								member.getColumns().add("IsLunar");
								// builder is null when the birthday was not re-picked, so the
								// stored IsLunar is sent back unchanged.
								if(builder == null){
									rows.add((String)memberInfo.getRow(0).get("IsLunar"));
								}else {
									rows.add(birthDayType==0?"False":"True");
								}
								
								member.getColumns().add("Birthday");
								// An emptied birthday is sent as an empty string. Otherwise the
								// picker's value is sent, or the stored value when no picker was
								// used.
								if(edtBirthday.getText().toString().equals("")){
									rows.add("");
								}else {
									if(builder == null){
										rows.add((String)memberInfo.getRow(0).get("Birthday"));
									}else {
										rows.add(builder.getCalendarData());
									}	
								}
								
								
								
								member.getColumns().add("Address");
								rows.add(edtAddress.getText().toString());

								member.getColumns().add("Meno");
								rows.add(edtMeno.getText().toString());
								
								member.getColumns().add("IdCard");
								rows.add(edtIdCard.getText().toString());
								
								member.getColumns().add("ProvinceId");
								rows.add(String.valueOf(p.getID()));

								member.getColumns().add("CityId");
								rows.add(String.valueOf(city.getID()));
								
								member.getColumns().add("CountyId");
								rows.add(String.valueOf(county.getID()));
								

								SplashScreen.myLog("图片啊--------------------> "+(!("".equals(fileStream))));
								// The photo is uploaded before the member save. ImagePath becomes
								// a column only when the upload answers "true", using the returned
								// path; any upload failure is printed and the save goes on without
								// an image.
								if(!("".equals(fileStream))){
									try{
										String uploadPhotoAction="GoodsItemList/AddGoodsItemPhoto";
										Object[] results=NetworkService.getRemoteClient().Call(uploadPhotoAction,new Object[]{fileStream});										
										for(int i=0;i<results.length;i++){
											SplashScreen.myLog("上传图片结果：---> "+results[i]);
										}
										if("true".equals(results[0].toString())){
											ImagePath=results[1].toString();
											
											member.getColumns().add("ImagePath");
											rows.add(ImagePath);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								
								// The row is added after the optional ImagePath column, so the row
								// length matches the columns.
								member.AddRow(rows);
								// Reset on every save. It stays null, and is then sent as an empty
								// string, when the member has no extension fields.
								extMemberInfo=null;
								if(memberExpInfo!=null){//说明有扩展字段
								extMemberInfo=new DataRecord();
								try{
									List<String> list=new ArrayList<String>();
									int i=0;
									// i advances once per row, as in the build loop, so 1000+i
									// finds this row's widget.
									for (Map<String, String> myRow:memberExpInfo.getRows()) {
											extMemberInfo.AddColumns(myRow.get("Name"));
											if(Integer.valueOf(myRow.get("DataType"))==DataTypes_String||Integer.valueOf(myRow.get("DataType"))==DataTypes_Int||Integer.valueOf(myRow.get("DataType"))==DataTypes_Decimal||Integer.valueOf(myRow.get("DataType"))==DataTypes_DateTime||Integer.valueOf(myRow.get("DataType"))==DataTypes_FixedDate){			
												etcommon=(EditText)findViewById(1000+i);
												i++;
											}else if(Integer.valueOf(myRow.get("DataType"))==DataTypes_Boolean||Integer.valueOf(myRow.get("DataType"))==DataTypes_Dropdown){
												spinner=(Spinner)findViewById(1000+i);
												i++;
											}else{
												etcommon=(EditText)findViewById(1000+i);
												i++;
											}
											// Text-like fields send their text. Boolean sends "1"
											// for "是" and "0" otherwise. Dropdown sends the
											// selected option text and adds no value when the
											// spinner has no selection.
											switch(Integer.valueOf(myRow.get("DataType"))){
											case DataTypes_String:
											case DataTypes_Int:
											case DataTypes_Decimal:
											case DataTypes_DateTime:
											case DataTypes_Picklist:
											case DataTypes_FixedDate:
												list.add(etcommon.getText().toString());
												
												break;
											case DataTypes_Boolean:
												if(spinner.getSelectedItem().toString().equals("是")){
													list.add("1");
												}else{
													list.add("0");
												}												
												break;
											case DataTypes_Dropdown:
												if(spinner!=null&&spinner.getSelectedItem()!=null) list.add(spinner.getSelectedItem().toString());
												break;
											}
									}
									extMemberInfo.AddRow(list);
								
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								String editMemberAction="BusinessCenter/EditMemberInfo";
								// Both records are sent as serialized strings, with an empty
								// string in place of the extension record when there is none.
								Object[] objResults=NetworkService.getRemoteClient().Call(editMemberAction, new Object[]{member.toString(),extMemberInfo==null?"":extMemberInfo.toString()});
								DismissProDlg();
								
								// objResults[1] holds the server's message. An empty reply shows a
								// generic failure message instead.
								if(objResults.length>0){
									ShowMsgBox(objResults[1].toString(),"提示","确定",null);
								}else{
									ShowMsgBox("保存失败","提示","确定",null);
								}
							}
						}catch(Exception ex){
							ThrowException(ex);
						}
					}
				}).start();
				
			}
		});
		//读卡操作
		MenuItem menuReadCard=(MenuItem)findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {						
				// ReadCard opens the card-reading screen with request code 2. Its result switches
				// to the returned member in onActivityResult.
				ReadCard();
			}
		});
		//操作菜单
		MenuItem menuOperate=(MenuItem)findViewById(R.id.menuOperate);
		// Registered so that a plain tap can open the operate menu as a context menu.
		registerForContextMenu(menuOperate);
		menuOperate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				openContextMenu(v);
			}
		});
		menuOperate.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Nothing is added until operaPermition has loaded. After that, each item appears
				// only when its row-0 flag is true, gift points depend on packages instead, and
				// reprint is always offered. Group-0 ids 1 to 7 and the submenu ids are dispatched
				// in onContextItemSelected.
				menu.setHeaderTitle("操作");
				if (operaPermition != null) {
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ResetPassword"))){
						SubMenu modifyPassword = menu.addSubMenu("修改密码");
						modifyPassword.add(0, MENU_ModifyPassword,0, "修改密码");
						modifyPassword.add(0, MENU_ResetPassword,1, "短信重置");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ChangeMemberCard"))){
						menu.add(0, 1, 1, "换卡");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ChangeMemberGroup"))){
						menu.add(0, 2, 2, "升级");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ProlongCardDuration"))){
						menu.add(0, 3,3, "延期");
					}
					// packages holds the permission package names gathered by GetPackages.
					if(packages.contains("GiftPoint")){
						menu.add(0, 4,4, "赠送积分");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ValueTransfer"))||Boolean.valueOf((String)operaPermition.getRow(0).get("PointTransfer"))){
						SubMenu transferMenu = menu.addSubMenu("转账");
						if(Boolean.valueOf((String)operaPermition.getRow(0).get("ValueTransfer"))) transferMenu.add(0, MENU_Value,0, "储值转账");
						if(Boolean.valueOf((String)operaPermition.getRow(0).get("PointTransfer"))) transferMenu.add(0, MENU_Point,1, "积分转账");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("FreezeStoreValue"))){
						menu.add(0, 5,5, "冻结储值");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ReturnCard"))){
						menu.add(0, 6,6, "退卡");
					}
					menu.add(0, 7, 7, "重打印");
				}		
			}
		});
		
		//跳转菜单
		MenuItem menuJump=(MenuItem)findViewById(R.id.menuJump);
		menuJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				openContextMenu(v);
			}
		});
		// Jump dialog: lists the business-centre modules and opens the chosen one for this member.
		menuJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
				builder.setIcon(R.drawable.menu);
				listItems = new ArrayList<Map<String, Object>>();
				builder.setTitle("跳转到");
				// Modules in the "业务中心" catalog are offered, except "会员登记" and "单据管理".
				for(int i=0; i < Global.getModules().size(); i++){
					IModule module=Global.getModules().get(i);
					//添加要显示的menu
					if(module.getCatalog().equals("业务中心") && !module.getText().equals("会员登记") && !module.getText().equals("单据管理")){
						Map<String, Object> map = new HashMap<String, Object>();
				        map.put("text", module.getText());
				        map.put("icon", module.getImageId());
				        listItems.add(map);
					}
				}	
				// listItems keeps the dialog's row order, so which indexes it directly.
				myAdapter = new MyAdapter(MainAct.this,listItems);
				builder.setAdapter(myAdapter, new DialogInterface.OnClickListener() {		
				@Override				
				public void onClick(DialogInterface dialog, int which) { // which是你选择的哪个子项的index					
				// Every target gets the member Guid and the fromBusinessCenter flag. The branch is
				// chosen by the item's text, so a module whose text matches no branch opens
				// nothing.
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("fromBusinessCenter", true);
					if(listItems.get(which).get("text").equals("储值扣费")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.ValueConsume.MainAct.class, intent,true);						
					}else if(listItems.get(which).get("text").equals("会员充值")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.AddValue.MainAct.class, intent,true);						
					}else if(listItems.get(which).get("text").equals("消费收银")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.MemberConsume.MainAct.class, intent, true);
						
					}else if(listItems.get(which).get("text").equals("计次消费")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.CountConsume.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("积分兑换")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.GiftExchange.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("顾客退货")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.ReturnConsume.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("快速消费")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.ManualPoint.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("增加计次")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.AddCount.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("积分扣除")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.PointDeduct.MainAct.class, intent, true);
					}else if(listItems.get(which).get("text").equals("规则充次")){
						intent.putExtra("SourceActivity", "draderel.AndroidClient.AddRuleCount.MainAct");
						intent.putExtra("memberGuid", memberGuid);
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.AddRuleCount.MainAct.class, intent, true);
					}
					
					DismissProDlg();
				}				
				});			
				builder.create().show();		
				}//end 	menujump OnClick	
			});
	}//end init


	/**
	 * 界面加载
	 */
	private void InitInfoLayout() {
		// 初始化性別
		spnSex = (Spinner) view_01
				.findViewById(R.id.businessCenter_info_sex_spinner);

		// Builds the info page's widgets and handlers, then fills them: from the network the first
		// time, and from the saved reply afterwards.
		ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(
				this, R.array.sex, android.R.layout.simple_spinner_item);

		sexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnSex.setAdapter(sexAdapter);

		// 初始化會員級別
		spnLevel = (Spinner) view_01
				.findViewById(R.id.businessCenter_info_level_spinner);
		// levelList may already hold names from getMemberLevel. This adapter shows them, and later
		// notifications refresh it.
		levelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, levelList);
		levelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnLevel.setAdapter(levelAdapter);
		memberImg = (ImageView) view_01
				.findViewById(R.id.businessCenter_info_memberImg_img);
		txtCardId = (Lamp_TextView) view_01
				.findViewById(R.id.businessCenter_info_cardId_txt);
		edtTrueName = (EditText) view_01
				.findViewById(R.id.businessCenter_info_name_edt);

		// UtilTool limits the name field to 30.
		UtilTool.checkEditTextInput("姓名", this, edtTrueName, 30);
		txtMemberGroup = (Lamp_TextView) view_01
				.findViewById(R.id.businessCenter_info_memberGroup_txt);
		// The group-name text is hidden because the level spinner shows the group.
		txtMemberGroup.setVisibility(View.GONE);
		txtPoint = (Lamp_TextView) view_01
				.findViewById(R.id.businessCenter_info_point_txt);
		txtLabelValue = (TextView) view_01
				.findViewById(R.id.businessCenter_info_labelValue_txt);
		txtValue = (Lamp_TextView) view_01
				.findViewById(R.id.businessCenter_info_value_txt);
		txtDurationTime = (TextView) view_01
				.findViewById(R.id.businessCenter_info_durationTime_txt);
		edtMobile = (EditText) view_01
				.findViewById(R.id.businessCenter_info_mobile_edt);
		edtFixPhone = (EditText) view_01
				.findViewById(R.id.businessCenter_info_fixPhone_edt);
		edtBirthday = (EditText) view_01
				.findViewById(R.id.businessCenter_info_birthday_edt);
		chxIsLunar = (CheckBox) view_01
				.findViewById(R.id.businessCenter_info_isLunar_chx);
		regShopTv = (TextView) view_01
				.findViewById(R.id.businessCenter_info_reg_shop_tv);
		if (edtBirthday.getText().length() > 0) {
			chxIsLunar.setEnabled(true);
		}
		edtIdCard = (EditText) view_01
				.findViewById(R.id.businessCenter_info_idCard_edt);
		edtAddress = (EditText) view_01
				.findViewById(R.id.businessCenter_info_address_edt);
		edtMeno = (EditText) view_01
				.findViewById(R.id.businessCenter_info_meno_edt);
		/**
		 * 生日清空按钮
		 */
		bithdayClearBtn = (Button) view_01
				.findViewById(R.id.businessCenter_info_birthday_btn_clear);
		// Clearing empties the text and drops the picker, so the save then sends an empty birthday
		// and the stored IsLunar.
		bithdayClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtBirthday.setText("");
				builder = null;
				birthDayType = 0;
			}
		});

		// camera
		if (type == 1) {
			List<String> pcakages = Utility
					.GetPackages(
							Global.getMenus(),
							"MemberAdd",
							new draderel.AndroidClient.MemberRegister.Module()
									.getKeyName());
			if (pcakages.contains("MemberPhoto")) {
				memberImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// newFilePath prepares the target file before the gallery or camera choice
						// is offered.
						newFilePath();
						tipChooseMemberPhoto();
					}
				});
			}

		}
		// birthday
		edtBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeds the picker with the current birthday: the previous picker's value if there
				// is one, otherwise the stored value and its lunar flag. An empty field opens the
				// picker without a date.
				if (!isShowing) {
					String birth = "";
					if (!edtBirthday.getText().toString().equals("")) {
						if (builder != null) {
							birth = builder.getCalendarData();
						} else if (memberInfo != null) {
							birth = (String) memberInfo.getRow(0).get(
									"Birthday");
							String lunar = (String) memberInfo.getRow(0).get(
									"IsLunar");
							birthDayType = (lunar.equals("False") == true ? 0
									: 1);
						}
					}
					// A new picker is created on each tap and replaces builder, which the save
					// reads later.
					builder = new CalendarView(MainAct.this, birthDayType, birth);
					builder.setTitle("更改生日");
					builder.setPositiveButton(R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// On OK, both the displayed text and the solar or lunar type
									// are taken from the picker.
									edtBirthday.setText(builder
											.getCalendarStrShow());
									isShowing = false;
									birthDayType = builder.getTypeID();
								}

							});
					builder.setNegativeButton(R.string.string_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									isShowing = false;
									builder.setLastData();
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							isShowing = false;
							builder.setLastData();
						}
					});
					builder.create().show();
					isShowing = true;
					edtBirthday.clearFocus();
				}
			}
		});
		// Not focusable, so a tap opens the picker instead of the keyboard.
		edtBirthday.setFocusable(false);
		// The first show loads from the server. Later calls replay the saved reply without a
		// network call.
		if (isFirst) {
			try {
				LoadMemberInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isFirst = false;
		} else {
			AsyncLoadMemberInfo(notFirstObj, notFirstRes);
		}
		provinceTv = (TextView) view_01
				.findViewById(R.id.business_center_main_province_sp);
		cityTv = (TextView) view_01
				.findViewById(R.id.business_center_main_city_sp);
		countyTv = (TextView) view_01
				.findViewById(R.id.business_center_main_county_sp);
		// Each area field opens a list dialog, and a choice cascades downward: a province fills
		// its cities and the first city's counties, and a city fills its counties.
		provinceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = LinearLayout.inflate(MainAct.this,
						R.layout.member_areainfo_layout, null);
				lvDialogP = (ListView) view
						.findViewById(R.id.member_areainfo_layout_listview);
				areaProvinceAdpater = new AreaProvinceAdpater(MainAct.this,
						ProvinciesList);
				lvDialogP.setAdapter(areaProvinceAdpater);
				areaProvinceAdpater.notifyDataSetChanged();

				final Dialog builder = new Dialog(MainAct.this);
				builder.setTitle("省份选择");
				builder.setContentView(view);
				builder.show();

				// The dialog width is forced to the screen width from Global, keeping the default
				// height.
				builder.getWindow().setLayout(Global.getWidth(),
						builder.getWindow().getAttributes().height);

				lvDialogP
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								p = null;
								p = ProvinciesList.get(position);
								// setCitySp also selects the province's first city and lists that
								// city's counties.
								setCitySp(p);
								builder.cancel();
							}
						});
			}
		});
		cityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewC = LinearLayout.inflate(MainAct.this,
						R.layout.member_areainfo_layout, null);
				lvDialogCity = (ListView) viewC
						.findViewById(R.id.member_areainfo_layout_listview);
				areaCityAdpater = new AreaCityAdpater(MainAct.this,
						citiesListShow);
				lvDialogCity.setAdapter(areaCityAdpater);
				areaCityAdpater.notifyDataSetChanged();

				final Dialog builder_city = new Dialog(MainAct.this);
				builder_city.setTitle("城市选择");
				builder_city.setContentView(viewC);
				builder_city.show();

				builder_city.getWindow().setLayout(Global.getWidth(),
						builder_city.getWindow().getAttributes().height);

				lvDialogCity
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								city = null;
								city = citiesListShow.get(position);
								// setCountySp shows the first county's name, but the county field
								// itself changes only when a county is picked from its own dialog.
								setCountySp(city);
								builder_city.cancel();
							}
						});
			}
		});
		countyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view_county = LinearLayout.inflate(MainAct.this,
						R.layout.member_areainfo_layout, null);

				lvDialogCounty = (ListView) view_county
						.findViewById(R.id.member_areainfo_layout_listview);
				areaCountyAdpater = new AreaCountyAdpater(MainAct.this,
						countiesListShow);
				lvDialogCounty.setAdapter(areaCountyAdpater);
				areaCountyAdpater.notifyDataSetChanged();

				final Dialog builder_county = new Dialog(MainAct.this);
				builder_county.setTitle("区域选择");
				builder_county.setContentView(view_county);
				builder_county.show();

				builder_county.getWindow().setLayout(Global.getWidth(),
						builder_county.getWindow().getAttributes().height);

				lvDialogCounty
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								county = null;
								county = countiesListShow.get(position);
								countyTv.setText(county.getName());
								builder_county.cancel();
							}
						});
			}
		});
	}


	/**
	 * Parses the three area asset files on a worker thread. For each level it picks the entry
	 * whose ID matches the member's stored id, or the list's first entry when none matches, then
	 * posts what 0 so initAreaIndex applies the choice on the main thread.
	 */
	public void getXml() {
		new Thread() {
			@Override
			public void run() {
				try {
					PullBookParser parser = new PullBookParser();
					InputStream isProvince = getAssets().open("Province.xml");
					ProvinciesList = parser.parseProvince(isProvince);
					boolean isHaveP = false;
					for (Province province : ProvinciesList) {
						if (province.getID() == provinceId) {
							p = null;
							p = province;
							isHaveP = true;
							break;
						}
					}
					if (!isHaveP) {
						p = ProvinciesList.get(0);
					}


					// City and county lookups go by ID alone, independent of the province found
					// above.
					InputStream isCity = getAssets().open("City.xml");
					boolean isHaveCity = false;
					citiesList = parser.parseCity(isCity);
					for (City c : citiesList) {
						if (c.getID() == cityId) {
							city = null;
							city = c;
							isHaveCity = true;
							break;
						}
					}
					if (!isHaveCity) {
						city = citiesList.get(0);
					}

					InputStream isCounty = getAssets().open("County.xml");
					boolean isHaveCounty = false;
					countiesList = parser.parseCounty(isCounty);
					for (County c : countiesList) {
						if (c.getID() == countyId) {
							county = null;
							county = c;
							isHaveCounty = true;
							break;
						}
					}
					if (!isHaveCounty) {
						county = countiesList.get(0);
					}
					// Sent only after all three lists are parsed. An exception anywhere skips it,
					// and the area fields stay unset.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Shows the province, filters citiesList to its cities and cascades to the first of them.
	 * get(0) needs the province to have at least one city.
	 */
	public void setCitySp(Province province) {
		SplashScreen.myLog("省份的id---> " + province.getID() + " == " + province.getName());
		provinceTv.setText(province.getName());

		citiesListShow.clear();
		for (City city : citiesList) {
			if (city.getProvinceID() == province.getID()) {
				citiesListShow.add(city);
			}
		}
		City city1 = citiesListShow.get(0); // 取出當前省下的第一個市
		setCountySp(city1);
	}

	/**
	 * Filters the counties to the given city and shows the first one's name. With no counties,
	 * countyTv keeps its old text.
	 */
	public void setCountySp(City city) {
		SplashScreen.myLog(" 城市的id---> " + city.getID() + " == " + city.getName());
		cityTv.setText(city.getName());

		countiesListShow.clear();
		for (County county : countiesList) {
			if (county.getCityID() == city.getID()) {
				countiesListShow.add(county);
			}
		}
		if (countiesListShow.size() > 0) {
			County county1 = countiesListShow.get(0);
			countyTv.setText(county1.getName());
		}
	}

	/**
	 * setCitySp first cascades to the province's first city. setCountySp then resets the lists to
	 * the stored city, and the last line shows the stored county, so the final display is the
	 * member's own area.
	 */
	public void initAreaIndex() {
		setCitySp(p);
		setCountySp(city);
		countyTv.setText(county.getName());
	}

	/**
	 * 获取权限包
	 */
	private void GetPackages() {
		// Collects the permission packages of seven modules into one list, keeping duplicates. The
		// operate menu checks this list for "GiftPoint".
		List<String> list = new ArrayList<String>();
		List<String> returnConsumePackages = Utility.GetSubPermition(
				Global.getMenus(), "ReturnConsume");
		List<String> countConsumePackages = Utility.GetSubPermition(
				Global.getMenus(), "CountConsume");
		List<String> valueConsumePackages = Utility.GetSubPermition(
				Global.getMenus(), "ValueConsume");
		List<String> manuelPointPackages = Utility.GetSubPermition(
				Global.getMenus(), "ManuelPoint");
		List<String> giftExchangePackages = Utility.GetSubPermition(
				Global.getMenus(), "GiftExchange");	
		
		List<String> memberConsumePackages = Utility.GetSubPermition(
				Global.getMenus(), "MemberConsume");	
		
		List<String> giftPointePackages = Utility.GetSubPermition(
				Global.getMenus(), "GiftPoint");	
		
		for (int i = 0; i < giftPointePackages.size(); i++) {
			SplashScreen.myLog("giftPointePackages ------->" + giftPointePackages.get(i));
		}

		for (String name : returnConsumePackages)
			list.add(name);
		for (String name : countConsumePackages)
			list.add(name);
		for (String name : valueConsumePackages)
			list.add(name);
		for (String name : manuelPointPackages)
			list.add(name);
		for (String name : giftExchangePackages)
			list.add(name);
		for (String name : memberConsumePackages)
			list.add(name);
		for (String name : giftPointePackages)
			list.add(name);
		packages = list;
	}

	/**
	 * 上下文菜单选择
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Group 0 holds this screen's operations, keyed by the ids set when the menu was built.
		// Group 1 runs a module found by index in Global's module list.
		if (item.getGroupId() == 0) {
			switch (item.getItemId()) {
			case 1:
				changeCard();
				break;
			case 2:
				MemberUpdate();
				break;
			case 3:
				Postpone();
				break;
			case 4:
				addIntegralDialog();
				break;
			case 5:
				// Freezing opens FreezingValueAct with the current balances from memberInfo,
				// passing request code 10 as an extra.
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("cardId", txtCardId.getText().toString());
				intent.putExtra("value",
						(String) memberInfo.getRow(0).get("EnableValue"));
				intent.putExtra("FreezedValue",
						(String) memberInfo.getRow(0).get("FreezedValue"));
				intent.putExtra("TotalFreezedValue", (String) memberInfo.getRow(0).get("TotalFreezedValue"));
				intent.putExtra("RequestCode", 10);
				((NewBaseActivityGroup) getParent()).startSubActivity(FreezingValueAct.class, intent, true);
				break;
			case 6:
				returnCardDialog();
				break;
			case 7:
				// rePrint makes a blocking call, so it runs on its own thread.
				new Thread(new Runnable() {
					public void run() {
						rePrint();
					}
				}).start();
				break;

			case MENU_ModifyPassword:
				ModifyPassword();
				break;
			case MENU_ResetPassword:
				ResetPassword();
				break;
			case MENU_Point:
				TransferAccount("EnablePoint");
				break;
			case MENU_Value:
				TransferAccount("EnableValue");
				break;
			default:
				break;
			}
		} else if (item.getGroupId() == 1) {
			Global.getModules().get(item.getItemId()).Run(this,
					memberGuid);
		}
		return true;
	}

    /**
     * 退卡
     */
    private void returnCardDialog() {
        // Return-card dialog pre-filled from the loaded member: the card number, a selling fee
        // shown as 0.00, and the available stored value.
        View view = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.businesscenter_operator_return_card_dlg, null);

        final EditText cardNumber = (EditText) view
                .findViewById(R.id.businesscenter_member_card_number);
        EditText sailCardMoney = (EditText) view
                .findViewById(R.id.businesscenter_sail_card_money);
        EditText residueStoredValue = (EditText) view
                .findViewById(R.id.businesscenter_residue_stored_value);
        returnCardMoney = (EditText) view
                .findViewById(R.id.businesscenter_return_card_money);
        memberPassword = (EditText) view
                .findViewById(R.id.businesscenter_member_password);
        Button okBtn = (Button) view
                .findViewById(R.id.businesscenter_return_card_menuConfirm_ok);
        Button cancelBtn = (Button) view
                .findViewById(R.id.businesscenter_change_card_menuConfirm_cancel);
        cardNumber.setText((CharSequence) memberInfo.getRow(0).get("CardId"));
        sailCardMoney.setText("0.00");
        residueStoredValue.setText((CharSequence) memberInfo.getRow(0).get("EnableValue"));

        // Leaving the refund field reformats it to two decimals, so 12.5 becomes 12.50.
        returnCardMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!"".equals(returnCardMoney.getText().toString().trim())) {
                        String formatted = String.format("%.2f",
                                Float.parseFloat(returnCardMoney.getText().toString()));
                        returnCardMoney.setText(formatted);
                    }
                }
            }
        });
        final Dialog builder = new Dialog(MainAct.this,
                R.style.dialog_background);
        builder.setTitle("退卡");
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setContentView(view);
        builder.show();// 显示对话框

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund must be a positive number and the password non-empty before the
                // request goes out; either failure keeps the dialog open.
                if ("".equals(returnCardMoney.getText().toString().trim()) ||
                        Float.parseFloat(returnCardMoney.getText().toString().trim()) <= 0) {
                    ShowMsgBox("输入的退卡金额只能是正数，请重新输入!", "提示", "确定",
                            null);
                } else {
                    if ("".equals(memberPassword.getText().toString().trim())) {
                        ShowMsgBox("输入的密码不能为空，请重新输入!", "提示", "确定",
                                null);
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                // The dialog closes and a non-cancelable progress dialog shows
                                // before the blocking ReturnCard call.
                                builder.cancel();
                                ShowProDlg("正在退卡，请稍候....");// 显示进度条
                                SetProDlgCancelable(false);
                                String action = "BusinessCenter/ReturnCard";
                                try {
                                    Object[] oParams = {memberGuid,
                                            returnCardMoney.getText().toString()
                                                    .trim(),
                                            memberPassword.getText().toString()
                                                    .trim()};
                                    Object[] result = NetworkService
                                            .getRemoteClient().Call(action,
                                            oParams);
                                    DismissProDlg();// 取消进度条
                                    // On success, OK returns to the previous screen. Otherwise the
                                    // server's message in result[1] is shown and the member stays
                                    // loaded.
                                    if (Boolean.parseBoolean(result[0].toString()) == true) {
                                        ShowMsgBox("退卡成功!", "提示",
                                                "确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        ((NewBaseActivityGroup) getParent())
                                                                .backToPreviousAct();
                                                    }
                                                });
                                    } else {
                                        ShowMsgBox(result[1].toString(), "提示",
                                                "确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ThrowException(e);
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
    }

    /**
     * 增加积分
     */
    public void addIntegralDialog() {
        // Gift-points dialog. The member-number label is hidden because the member is already
        // known.
        LayoutInflater inflater = LayoutInflater.from(this);
        final View textEntryView = inflater.inflate(
                R.layout.businesscenter_add_integral, null);
        TextView addPointMemberNum = (TextView) textEntryView
                .findViewById(R.id.businesscenter_add_point_member_num_tv);
        addPointMemberNum.setVisibility(View.GONE);
        final EditText editIntegral = (EditText) textEntryView
                .findViewById(R.id.businesscenter_add_integral_integral);
        final EditText editRemark = (EditText) textEntryView
                .findViewById(R.id.businesscenter_add_integral_remark);
        final CheckBox checkBosForMsg = (CheckBox) textEntryView
                .findViewById(R.id.businesscenter_add_integral_msg_choose);

        Button okBtn = (Button) textEntryView
                .findViewById(R.id.memberlist_sendintergral_menuConfirm_ok);
        Button cancelBtn = (Button) textEntryView
                .findViewById(R.id.memberlist_sendintergral_menuConfirm_cancel);

        // Remark limited to 200 characters.
        isAddIntegralStandard(editRemark, 200);
        final Dialog builder = new Dialog(MainAct.this,
                R.style.dialog_background);
        builder.setTitle("赠送积分");
        builder.setContentView(textEntryView);
        builder.show();// 显示对话框

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String integral = editIntegral.getText().toString();
                // Only emptiness is checked here; the points value is sent to the server as
                // entered.
                if (integral == null || integral.length() <= 0) {
                    ShowMsgBox("请输入赠送积分值", "赠送积分");
                    return;
                }
                String remark = editRemark.getText().toString();
                boolean isSendMsg = checkBosForMsg.isChecked();
                // GivePoint expects this parameter order: member Guid, points, the notify flag as
                // "true" or "false", then the remark.
                addIntegralFunction(new Object[]{memberGuid, integral,
                        String.valueOf(isSendMsg), remark});
                builder.cancel();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
    }

    /**
     * 赠送积分输入的备注控制输入长度
     *
     * @param editRemark
     */
    public void isAddIntegralStandard(final EditText editRemark, final int length) {
        // After each edit, text longer than length loses the characters from just before the caret
        // up to the selection end, and the result is written back. For example, with a limit of
        // 200, typing a 201st character at the end removes that one character.
        editRemark.addTextChangedListener(new TextWatcher() {
            // 记录光标的位置
            private int selectionEnd;
            private int selectionStart;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editRemark.getSelectionStart();
                selectionEnd = editRemark.getSelectionEnd();
                // setText triggers this watcher again, but the text is within the limit by then,
                // so the second pass changes nothing.
                if (editRemark.getText().toString().length() > length) {
                    ShowToast("输入字符过长！");
                    // 删除多余输入的字
                    s.delete(selectionStart - 1, selectionEnd);
                    // 重新 set 一下，避免索引越界。
                    editRemark.setText(s);
                }
            }
        });
    }

    /**
     * 功能:赠送积分 参数:params[0]=memberGuid,params[1]=赠送积分数量,params[2]=true
     * or false(是否短信通知),params[3]=备注
     */
    public void addIntegralFunction(Object[] params) {
        // Runs GivePoint on a worker thread. result[0] "true" shows success; otherwise result[1]
        // holds the server's reason. Member info is not reloaded afterwards.
        final Object[] ob = params;
        new Thread(new Runnable() {
            public void run() {
                ShowProDlg("正在赠送积分，请稍等....");// 显示进度条
                String action = "BusinessCenter/GivePoint";
                try {
                    Object[] result = NetworkService.getRemoteClient().Call(action, ob);
                    DismissProDlg();// 取消进度条
                    if (Boolean.parseBoolean(result[0].toString()) == true) {
                        ShowMsgBox("操作成功！", "提示");
                    } else {
                        ShowMsgBox(result[1].toString(), "提示");
                    }
                } catch (Exception e) {
                    ThrowException(e);
                }
            }
        }).start();
    }

    /**
     * 重置密码
     */
    private void ResetPassword() {
        // SMS password reset. On success, the message's OK button reloads member info.
        new Thread(new Runnable() {
            public void run() {
                ShowProDlg("正在重置密码，请稍等....");// 显示进度条
                String action = "BusinessCenter/SmsResetPassword";
                try {
                    Object[] result = NetworkService.getRemoteClient().Call(action,
                            new Object[]{memberGuid});
                    DismissProDlg();// 取消进度条
                    if (Boolean.parseBoolean(result[0].toString()) == true) {
                        ShowMsgBox("操作成功！", "提示", R.string.string_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            LoadMemberInfo();
                                        } catch (Exception e) {// 刷新会员信息
                                            ThrowException(e);
                                        }
                                    }
                                });
                    } else {
                        ShowMsgBox(result[1].toString(), "提示");
                    }
                } catch (Exception e) {
                    ThrowException(e);
                }
            }
        }).start();
    }

    /**
     * 会员转账
     */
    private void TransferAccount(String what) {
        // Transfer dialog for stored value ("EnableValue") or points; any other argument is
        // treated as points. The amount field starts at the member's full available balance of
        // that kind.
        final Dialog builder;
        LayoutInflater inflater = LayoutInflater.from(MainAct.this);
        View fromView = inflater.inflate(
                R.layout.businesscenter_operator_transforaccount_dlg, null);
        transferId = (EditText) fromView.findViewById(R.id.other_id);// 对方ID
        transferName = (EditText) fromView.findViewById(R.id.other_name);// 对方姓名
        transferNumber = (EditText) fromView.findViewById(R.id.other_money);// 存值数量
        changeText = (TextView) fromView.findViewById(R.id.changeText);
        transferOther = (EditText) fromView.findViewById(R.id.other_other);// 备注
        transferPassword = (EditText) fromView
                .findViewById(R.id.passwordEdit);// 密码
        Button okBtn = (Button) fromView
                .findViewById(R.id.business_center_transforaccount_menuConfirm_ok);
        Button cancelBtn = (Button) fromView
                .findViewById(R.id.business_center_transforaccount_menuConfirm_cancel);
        if (what.equals("EnableValue"))// 可用储值
            accountType = 1;
        else
            accountType = 2;

        // The label and the dialog title both follow accountType.
        changeText.setText(accountType == 1 ? "储值转账：" : "积分转账：");
        transferNumber.setText(accountType == 1 ? (String) memberInfo.getRow(0)
                .get("EnableValue") : (String) memberInfo.getRow(0)
                .get("EnablePoint"));
        transferPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Transferpassword = transferPassword.getText().toString();

            }
        });

        // On card-reader machines (whichMachine non-zero) the reader writes into the target card
        // field. Both buttons call destroyRead to stop it.
        if (Mglobal.whichMachine != 0) {// 读卡机
            ReadCardTools.startRead(transferId, this);
        }
        ImageButton scanBtn = (ImageButton) fromView
                .findViewById(R.id.common_ReadCard_Camera_btn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainAct.this,
                        BarcodeScannerActivity.class);
                // Request code 5, which onActivityResult matches to put the scanned card into
                // transferId.
                startActivityForResult(intent, 5);
            }
        });

        // Each edit of the target card starts an asynchronous lookup of the holder's name, and the
        // name field shows a placeholder until AsyncGetMemberName answers.
        transferId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    transferName.setText("正在获取姓名");
                    GetMemberName(transferId.getText().toString());
                } catch (Exception e) {
                    ThrowException(e);
                }
            }
        });

        builder = new Dialog(MainAct.this, R.style.dialog_background);
        builder.setTitle(accountType == 1 ? "储值转账" : "积分转账");
        builder.setContentView(fromView);
        // On machine type 1, the Menu key starts the scanner with the same request code 5.
        setBuilderScanner(builder, 5);
        builder.setCancelable(false);
        builder.show();// 显示对话框
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCardTools.destroyRead();
                // An empty password keeps the dialog open. Otherwise TransferPass runs off the
                // main thread, and the dialog closes only when it returns true.
                if (transferPassword.getText().toString().equals("")) {// 密码为空
                    ShowMsgBox("请输入密码", "提示", "确定", null);
                    transferPassword.setText("");
                } else {// 密码不为空
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (TransferPass(accountType)) {
                                    builder.cancel();
                                }
                            } catch (Exception e) {
                                ThrowException(e);
                            }
                        }
                    }).start();

                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCardTools.destroyRead();
                builder.cancel();
            }
        });
    }


    /**
     * 根据卡号异步获取对方会员姓名
     *
     * @throws Exception
     */
    private void GetMemberName(String id) throws Exception {
        // Asynchronous call; the callback hands the reply to AsyncGetMemberName.
        String action = "BusinessCenter/GetMemberName";
        NetworkService.getRemoteClient().CallAsync(action, new Object[]{id}, new RPCCallBack() {
            public void CallBack(Object sender, Object[] results)
            {
                AsyncGetMemberName(sender, results);
            }
        }, null);
    }

    /**
     * Replies with fewer than two entries are ignored. Otherwise result[0] "true" shows the name
     * from result[1], and any other value clears the field. Each keystroke sends its own lookup,
     * so the field shows the last reply to arrive.
     */
    protected void AsyncGetMemberName(Object obj, Object[] results) {
        final Object[] fResults = results;
        if (results.length > 1)// 形式正确
        {
            UpdateView(new ViewUpdate() {
                public void OnUpdate() {
                    if (Boolean.parseBoolean(fResults[0].toString()) == true) {
                        toName = fResults[1].toString();
                    } else {
                        toName = new String("");
                    }
                    transferName.setText(toName);
                }
            });
        }
    }

    /**
     * 储值转账(accountType==1)/积分转账(accountType==2)
     *
     * @throws Exception
     */
    private boolean TransferPass(int accountType) throws Exception {

        // Sends the source card, target card, amount, password and remark, in that order, to the
        // value or point transfer action. Returns result[0] as a boolean. The message box shows
        // result[1], and its OK reloads member info only on success.
        String action = "";
        if (accountType == 1) {
            // 储值转账
            action = "BusinessCenter/ValueTransfer_New";
        } else {
            action = "BusinessCenter/PointTransfer_New";
        }
        Object[] oParams = {memberInfo.getRow(0).get("CardId"),
                transferId.getText().toString(),
                transferNumber.getText().toString(),
                transferPassword.getText().toString(),
                transferOther.getText().toString()};

        final Object[] result = NetworkService.getRemoteClient().Call(action, oParams);

        if (result.length > 0) {
            ShowMsgBox(result[1].toString(), "提示", R.string.string_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (Boolean.parseBoolean(result[0].toString())) {// 转账成功后刷新会员信息
                                try {
                                    LoadMemberInfo();// 刷新会员信息
                                } catch (Exception e) {
                                    ThrowException(e);
                                }
                            }
                        }
                    });

            return Boolean.parseBoolean(result[0].toString());
        } else {
            return false;
        }
    }

    /**
     * 刷新会员信息
     *
     * @throws Exception
     */
    private void LoadMemberInfo() throws Exception {
        // Opens a non-cancelable progress dialog and requests the member asynchronously;
        // AsyncLoadMemberInfo dismisses the dialog. The reply is also kept in notFirstObj and
        // notFirstRes for later replay.
        ShowProDlg("正在加载...");// 显示进度条
        SetProDlgCancelable(false);
        String action = "BusinessCenter/GetMemberInfo";// 获取会员信息

        NetworkService.getRemoteClient().CallAsync(action, new Object[]{memberGuid},
                new RPCCallBack() {
                    public void CallBack(Object sender, Object[] results)
                    {// 异步调用返回
                        AsyncLoadMemberInfo(sender, results);
                        // Stored after AsyncLoadMemberInfo has queued its UI update.
                        notFirstObj = sender;
                        notFirstRes = results;
                    }
                }, null);
    }

    /**
     * Runs on a worker thread. It looks up the member's store telephone, fills the static fields
     * of MemberRegisterPrintUtil from the loaded member and the info page, then opens PrintViewAct
     * on the main thread.
     */
    private void rePrint() {
        final Intent intent = new Intent();
        intent.putExtra("mmeberRegisterRePrint", true);
        intent.putExtra("Index", "14");
        intent.putExtra("SourceActivity", "draderel.Android.BusinessCenter.MainAct");
        intent.putExtra("Title", "会员登记重打印");
        try {
            Object[] result = NetworkService.getRemoteClient().Call(
                    "SetLogic/GetEndChainStoreList",
                    new Object[]{Global.getUserAccount()});

            // The store is matched by StoreName. If nothing matches or the lookup fails, telephone
            // keeps its previous value.
            DataRecord dr = DataRecord.Parse(result[1].toString());
            for (int i = 0; i < dr.getRows().size(); i++) {
                if (memberInfo.getRow(0).get("StoreName")
                        .equals(dr.getRow(i).get("StoreName"))) {// 当前门店的电话
                    if(dr.getRow(i).get("Telephone")!=null) {
                        MemberRegisterPrintUtil.telephone = (String) dr.getRow(i)
                                .get("Telephone");
                    }else {
                        MemberRegisterPrintUtil.telephone ="";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MemberRegisterPrintUtil.businessName = Global.getBusinessName();
        MemberRegisterPrintUtil.storeName = (String) memberInfo.getRow(0)
                .get("StoreName");
        MemberRegisterPrintUtil.memberCardNumber = (String) memberInfo.getRow(0)
                .get("CardId");
        MemberRegisterPrintUtil.memberName = edtTrueName.getText().toString();

        // The level name is taken from the spinner position only when names exist; otherwise
        // memberLevel keeps its previous value.
        if (levelList.size() > 0) {// 从层级里面得到当前会员的层级

            MemberRegisterPrintUtil.memberLevel = levelList.get(spnLevel.getSelectedItemPosition());
        }
        MemberRegisterPrintUtil.availablePoint = (String) memberInfo.getRow(0)
                .get("EnablePoint");
        MemberRegisterPrintUtil.availableValue = (String) memberInfo.getRow(0)
                .get("EnableValue");
        // Dashes become slashes to match the print-time format below.
        MemberRegisterPrintUtil.registerTime = ((String) memberInfo.getRow(0)
                .get("RegisterTime")).replace("-", "/");
        MemberRegisterPrintUtil.billFooter = Global.getBillFooter();// 商户打印尾单配置
        MemberRegisterPrintUtil.printTime = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss").format(new Date());
        intent.putExtra("PrintUtilClassName",
                "draderel.AndroidClient.MemberRegister.MemberRegisterPrintUtil");
        UpdateView(new ViewUpdate() {
            public void OnUpdate() {
                ((NewBaseActivityGroup) getParent()).startSubActivity(
                        PrintViewAct.class, intent, true);
            }
        });
    }

    /**
     * Reply layout: results[0] is the member row, results[1] the edit flag, results[2] the
     * extension fields, and the optional results[3] the operation permissions. Parsing and widget
     * filling run on the main thread through UpdateView.
     */
    private void AsyncLoadMemberInfo(Object tag, final Object[] results) {
        memberEx = DataRecord.Parse(results[2].toString());
        UpdateView(new ViewUpdate() {
            public void OnUpdate() {
                try {
                    DismissProDlg();

                    memberInfo = DataRecord.Parse(results[0].toString());

                    // Empty ids and ids below 1 become 1. For example, "" or "0" gives 1 and "12"
                    // stays 12. getXml then looks these ids up.
                    provinceId = (!memberInfo.getRow(0).get("ProvinceId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("ProvinceId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("ProvinceId")) : 1;
                    cityId = (!memberInfo.getRow(0).get("CityId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("CityId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("CityId")) : 1;
                    countyId = (!memberInfo.getRow(0).get("CountyId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("CountyId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("CountyId")) : 1;

                    // getXml runs on its own thread and reports back through myHandler.
                    getXml();

                    memberExpInfo = DataRecord.Parse(results[2].toString());

                    isEditMemberInfo = Boolean.valueOf(results[1].toString());

                    // Without results[3], the earlier permissions remain, and the ModMemberGroup
                    // check below reads them.
                    if (results.length > 3) {
                        //get the operation permition on the member information
                        operaPermition = DataRecord.Parse(results[3].toString());
                        for (int i = 0; i < operaPermition.getRows().size(); i++) {
                            Map<String, String> item = operaPermition.getRow(i);
                            for (String key : item.keySet()) {
                                SplashScreen.myLog(i + " --会员信息操作权限---> " + key + " === " + item.get(key));
                            }
                        }
                    }

                    //use the default image by sex, otherwise the member's own photo
                    String photoName = memberInfo.getRow(0).get("ImagePath");
                    String imagePath = memberInfo.getRow(0).get("ImagePath");
                    // The three default image paths get a bundled drawable chosen by Sex ("2"
                    // female, anything else male). Other paths are read from the local photo cache
                    // or, when missing, fetched with GetMemberImage, with the cache path passed as
                    // the call's tag.
                    if (photoName.equals("/Images/Male.png") || photoName.equals("/Images/Female.png") || photoName.equals("/Images/Sex.png")) {
                        if ("2".equals(memberInfo.getRow(0).get("Sex")))
                            memberImg.setImageDrawable(getResources().getDrawable(R.drawable.female));
                        else
                            memberImg.setImageDrawable(getResources().getDrawable(R.drawable.male));
                    } else {
                        // The cache file name is the last path segment of ImagePath, placed under
                        // the business account's photo directory.
                        photoName = photoName.substring(photoName.lastIndexOf("/") + 1);
                        String photoPath = Utility.GetPhotoDir() + Mglobal.getBusinessAccount() + "/" + photoName;
                        File f = new File(photoPath);
                        if (f.exists()) {
                            Bitmap bm = BitmapFactoryInstrumentation.decodeFile(photoPath);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                            memberImg.setBackgroundDrawable(bitmapDrawable);
                        } else {
                            String action = "BusinessCenter/GetMemberImage";
                            NetworkService.getRemoteClient().CallAsync(action, new Object[]{imagePath}, new RPCCallBack() {
                                public void CallBack(Object result, Object[] results) {
                                    CallBackPhoto(result, results);
                                }
                            }, photoPath);
                        }
                    }

                    /**
                     * init the value of sex, group, card number, true name,
                     * mobile, fix phone, lunar, birthday,id number, group name,
                     *  point, duration time, address, specail information, registered shop
                     */
                    String sexiIndex = memberInfo.getRow(0).get("Sex").trim();
                    // The Sex code is the spinner position; an empty code selects position 0.
                    spnSex.setSelection(Integer.valueOf("".equals(sexiIndex) ? "0" : sexiIndex));

                    // While groupList is still empty, position 0 is used, and getMemberLevel's
                    // update selects the right group later.
                    levelValue = memberInfo.getRow(0).get("MemberGroupGuid").trim();
                    int levelIndex = 0;
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).get("Guid").equals(levelValue)) {
                            levelIndex = i;
                        }
                    }
                    spnLevel.setSelection(levelIndex);
                    // When ModMemberGroup is false, the level spinner stays visible but cannot be
                    // clicked. SetInfoEditable below may also disable it.
                    if (!Boolean.parseBoolean(operaPermition.getRow(0).get("ModMemberGroup").toLowerCase()))
                        spnLevel.setClickable(false);

                    txtCardId.setText(memberInfo.getRow(0).get("CardId"));

                    edtTrueName.setText(memberInfo.getRow(0).get("TrueName"));
                    edtTrueName.setFocusable(true);

                    edtMobile.setText(memberInfo.getColumns().contains("Mobile") ? memberInfo.getRow(0).get("Mobile") : "");

                    edtFixPhone.setText(memberInfo.getRow(0).get("Tel"));
                    // Lunar birthdays are stored as year-month-day, where, in a year with a leap
                    // month, months after the leap month are stored one higher. With leap month 4,
                    // stored month 3 shows 3, stored 5 shows leap 4, and stored 6 shows 5. Without
                    // a leap month the stored month is shown as is.
                    if (memberInfo.getRow(0).get("IsLunar").equals("True")) {
                        String[] data = memberInfo.getRow(0).get("Birthday").split("-");
                        int lean = CalendarNongLiFuntion.leapMonth(Integer.parseInt(data[0]));
                        if (lean > 0) {
                            if (Integer.parseInt(data[1]) - 1 < lean)
                                edtBirthday.setText("农历" + data[0] + "年" + (Integer.parseInt(data[1])) + "月 " + data[2] + "日");
                            else if (lean == Integer.parseInt(data[1]) - 1)
                                edtBirthday.setText("农历" + data[0] + "年 闰" + (Integer.parseInt(data[1]) - 1) + "月" + data[2] + "日");
                            else
                                edtBirthday.setText("农历" + data[0] + "年" + (Integer.parseInt(data[1]) - 1) + "月 " + data[2] + "日");
                        } else
                            edtBirthday.setText("农历 " + data[0] + "年" + data[1] + "月" + data[2] + "日");


                    } else
                        edtBirthday.setText(memberInfo.getRow(0).get("Birthday"));

                    txtMemberGroup.setText(memberInfo.getRow(0).get("MemberGroupName"));
                    edtIdCard.setText(memberInfo.getRow(0).get("IdCard"));
                    // An empty IsLunar reads as false.
                    chxIsLunar.setChecked(Boolean.valueOf(memberInfo.getRow(0).get("IsLunar").length() <= 0 ? "false" : memberInfo.getRow(0).get("IsLunar")));
                    txtDurationTime.setText(memberInfo.getRow(0).get("DurationTime"));
                    txtPoint.setText(memberInfo.getRow(0).get("EnablePoint"));
                    edtAddress.setText(memberInfo.getRow(0).get("AddressInfo"));
                    edtMeno.setText(memberInfo.getRow(0).get("Meno"));
                    if (edtBirthday.getText().length() > 0) {
                        chxIsLunar.setEnabled(true);
                    }

                    txtValue.setText(memberInfo.getRow(0).get("EnableValue"));
                    regShopTv.setText(memberInfo.getRow(0).get("StoreName"));


                    // Extension fields are rebuilt from scratch on every load.
                    expInfo = (LinearLayout) view_01.findViewById(R.id.linearLayout11);
                    expInfo.removeAllViews();

                    // idI numbers the input widgets in row order, giving ids 1000+idI and caption
                    // ids 5000+idI. ItemIndex numbers only the picklists that have options.
                    int idI = 0;
                    int ItemIndex = 0;

                    if (!memberExpInfo.getRows().isEmpty()) {

                        myItems = new String[memberExpInfo.getRows().size()][];

                        for (final Map<String, String> row : memberExpInfo.getRows()) {
                            TextView textField = new TextView(MainAct.this);
                            textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            textField.setWidth(Utility.dip2px(MainAct.this, 100.0f));
                            textField.setPadding(0, 15, 0, 0);
                            textField.setId(idI + 5000);
                            textField.setTextColor(Color.WHITE);
                            textField.setText(row.get("Caption") + "：");
                            textField.setSingleLine(true);

                            relative = new RelativeLayout(MainAct.this);
                            //the input is placed right of its caption
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Anchored to the right of this row's caption, found by its 5000+idI
                            // id within the row layout.
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, idI + 5000);
                            switch (Integer.valueOf(row.get("DataType"))) {
                                case DataTypes_String://Text
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setId((idI++) + 1000);
                                    etcommon.setSingleLine(true);
                                    etcommon.setSelectAllOnFocus(true);
                                    etcommon.setInputType(InputType.TYPE_CLASS_TEXT);
                                    // The server sends the text "null" for a missing value.
                                    if (row.get("Value").equals("null"))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case DataTypes_Int: //number
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setId(idI++ + 1000);
                                    etcommon.setSingleLine(true);
                                    etcommon.setSelectAllOnFocus(true);
                                    etcommon.setInputType(InputType.TYPE_CLASS_NUMBER);

                                    if (row.get("Value").equals("null") || row.get("Value").equals(""))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case DataTypes_Boolean: //Yes or No
                                    spinner = new Spinner(MainAct.this);
                                    adapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, new String[]{"是", "否"});
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    spinner.setId(idI++ + 1000);
                                    // "1" selects "是" at position 0; any other value selects "否".
                                    if (row.get("Value").equals("1"))
                                        spinner.setSelection(0);
                                    else
                                        spinner.setSelection(1);
                                    relative.addView(textField);
                                    relative.addView(spinner, layoutParams);

                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case DataTypes_Decimal: //float
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                    if (row.get("Value").equals("null"))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    etcommon.setId((idI++) + 1000);
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));

                                    break;
                                case DataTypes_DateTime: //datatime
                                case DataTypes_FixedDate: //datatime month-day
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setSelectAllOnFocus(true);
                                    String date = row.get("Value");
                                    // For values with a time part, only the date before "T" is
                                    // kept.
                                    if (date.contains("T"))
                                        date = date.substring(0, date.indexOf("T"));

                                    final String[] dateStr = date.split("-");

                                    if (("".equals(date)) || (date.equals("null")))
                                        etcommon.setText("");
                                    else {
                                        // FixedDate shows only month and day, dropping the year
                                        // when the value has three parts.
                                        if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
                                            if (dateStr.length == 3)
                                                etcommon.setText(dateStr[1] + "-" + dateStr[2]);
                                            else
                                                etcommon.setText(date);
                                        } else
                                            etcommon.setText(date);
                                    }
                                    etcommon.setId((idI++) + 1000);
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    etcommon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!isShowing) {
                                                // etcommon is reassigned to the tapped field, so the
                                                // OK handler writes into the field that opened the
                                                // dialog.
                                                etcommon = (EditText) v;

                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        MainAct.this);
                                                final DatePicker datePicker = UtilTool
                                                        .getDatePicker(MainAct.this);

                                                // For FixedDate, the first child of the picker's
                                                // inner row is hidden, and the OK handler below then
                                                // writes only month and day.
                                                if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
                                                    ViewGroup bottomBar = ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                                                            .getChildAt(0));
                                                    bottomBar.getChildAt(0).setVisibility(View.GONE);
                                                } else {
                                                    ViewGroup bottomBar = ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                                                            .getChildAt(0));
                                                    bottomBar.getChildAt(0).setVisibility(View.VISIBLE);

                                                }
                                                // The starting date is year-month-day for three
                                                // parts, month-day in the current year for two
                                                // parts, and today otherwise, since adding a year
                                                // and then subtracting it from the year field leaves
                                                // today's date.
                                                if ((dateStr.length > 2) && dateStr[0].toString().length() > 0)
                                                    datePicker.init(Integer.valueOf(dateStr[0]),
                                                            Integer.valueOf(dateStr[1]) - 1,
                                                            Integer.valueOf(dateStr[2]), null);
                                                else if ((dateStr.length == 2) && dateStr[0].toString().length() > 0)
                                                    datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                                                            Integer.valueOf(dateStr[0]) - 1,
                                                            Integer.valueOf(dateStr[1]), null);
                                                else {
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.add(Calendar.YEAR, 1);
                                                    datePicker.init(calendar.get(Calendar.YEAR) - 1,
                                                            calendar.get(Calendar.MONTH),
                                                            calendar.get(Calendar.DAY_OF_MONTH), null);
                                                }

                                                builder.setView(datePicker);
                                                builder.setTitle("选择日期");

                                                builder.setPositiveButton(R.string.string_ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                datePicker.clearFocus();

                                                                // DatePicker months are 0-based, hence the +1. Month
                                                                // index 2 and day 7 is written as 3-7, or with the
                                                                // year in front for DateTime.
                                                                if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate)
                                                                    etcommon.setText(String.format(
                                                                            "%s-%s", datePicker.getMonth() + 1,
                                                                            datePicker.getDayOfMonth()));
                                                                else
                                                                    etcommon.setText(String.format(
                                                                            "%s-%s-%s", datePicker.getYear(),
                                                                            datePicker.getMonth() + 1,
                                                                            datePicker.getDayOfMonth()));

                                                                isShowing = false;
                                                            }

                                                        });
                                                builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        isShowing = false;
                                                    }
                                                });
                                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                                    public void onCancel(DialogInterface dialog) {
                                                        isShowing = false;
                                                    }
                                                });
                                                builder.create().show();
                                                isShowing = true;
                                                etcommon.clearFocus();
                                            }
                                        }
                                    });
                                    // Not focusable, so a tap opens the picker instead of the
                                    // keyboard.
                                    etcommon.setFocusable(false);
                                    break;
                                case DataTypes_Dropdown: //radio
                                    spinner = new Spinner(MainAct.this);
                                    String[] radioString;

                                    // Without options the spinner gets no adapter but still takes
                                    // the next id. The touch listener consumes every
                                    // touch and shows a hint instead.
                                    if (row.get("ProOptions") == null) {
                                        spinner.setId((idI++) + 1000);

                                        final String str = row.get("Caption");
                                        spinner.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                ShowToast(str + "没有可选项，如需填写请到电脑端设置");
                                                return true;
                                            }
                                        });
                                    } else {
                                        radioString = row.get("ProOptions").split(",");
                                        adapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, radioString);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(adapter);
                                        spinner.setId((idI++) + 1000);
                                        // Preselects the option whose text equals the stored
                                        // value; a value that matches no option leaves position 0.
                                        if ((row.get("Value")).length() > 0 && !row.get("Value").equals("null"))
                                            for (int j = 0; j < spinner.getCount(); j++)
                                                if (spinner.getItemAtPosition(j).equals(row.get("Value"))) {
                                                    spinner.setSelection(j);
                                                    break;
                                                }
                                    }
                                    relative.addView(textField);
                                    relative.addView(spinner, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case DataTypes_Picklist: //ListBox
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setSelectAllOnFocus(true);
                                    etcommon.setId((idI++) + 1000);
                                    etcommon.setSingleLine(true);
                                    if ((row.get("Value")).length() > 0 && row.get("Value").equals("null"))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    if (row.get("ProOptions") == null) {
                                        etcommon.setHint("没有可用选项");
                                        final String temp = row.get("Caption");
                                        etcommon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                ShowToast(temp + " 没有可选项，如需填写请到电脑端设置");
                                            }
                                        });
                                    } else {
                                        // Options are stored per picklist, and the tag keeps the
                                        // slot, so each field's handler reloads its own options
                                        // rather than the last row's mItems.
                                        mItems = row.get("ProOptions").split(",");

                                        myItems[ItemIndex] = new String[mItems.length];

                                        myItems[ItemIndex] = mItems;

                                        etcommon.setTag(ItemIndex);

                                        ItemIndex++;

                                        checkedOptions = new boolean[mItems.length];
                                        etcommon.setHint("点击进行多选");
                                        etcommon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if (!isShowing) {
                                                    etcommon = (EditText) v;
                                                    mItems = new String[myItems[Integer.valueOf(etcommon.getTag().toString())].length];

                                                    mItems = myItems[Integer.valueOf(etcommon.getTag().toString())];

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
                                                    checkedOptions = new boolean[mItems.length];
                                                    // Pre-ticks the options found in the comma-separated
                                                    // field text. For example, the text "A,C" against
                                                    // options A, B, C ticks the first and third.
                                                    if (etcommon.getText().length() > 0) {
                                                        sItems = etcommon.getText().toString().split(",");
                                                        for (int x = 0; x < mItems.length; x++) {
                                                            boolean isExist = false;
                                                            for (int y = 0; y < sItems.length; y++) {
                                                                if (sItems[y].equals(mItems[x])) {
                                                                    isExist = true;
                                                                }
                                                            }
                                                            checkedOptions[x] = isExist;
                                                        }
                                                    }

                                                    final boolean[] sel = checkedOptions.clone();
                                                    builder.setTitle("请选择");
                                                    // AlertDialog writes each toggle into the array
                                                    // passed here. That is how the OK handler below sees
                                                    // the user's choices in checkedOptions.
                                                    builder.setMultiChoiceItems(mItems, checkedOptions,
                                                            new DialogInterface.OnMultiChoiceClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int whichButton,
                                                                        boolean isChecked) {
                                                                    if (isChecked) {
                                                                        sel[whichButton] = true;
                                                                    } else {
                                                                        sel[whichButton] = false;
                                                                    }
                                                                }
                                                            });

                                                    builder.setPositiveButton(R.string.string_ok,
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog,
                                                                                    int whichButton) {
                                                                    // Ticked options are joined with commas in option
                                                                    // order, and the trailing comma is dropped. With
                                                                    // nothing ticked, the field is cleared.
                                                                    StringBuilder mstr = new StringBuilder();
                                                                    int count = 0;
                                                                    for (int i = 0; i < checkedOptions.length; i++)
                                                                        if (checkedOptions[i]) {
                                                                            mstr.append(mItems[i]);
                                                                            mstr.append(",");
                                                                            count++;
                                                                        }
                                                                    isShowing = false;
                                                                    if (mstr.length() > 0) {
                                                                        etcommon.setText(mstr.substring(0, mstr
                                                                                .length() - 1));
                                                                    } else
                                                                        etcommon.setText("");
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.string_cancel,
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int whichButton) {
                                                                            isShowing = false;
                                                                        }
                                                                    });

                                                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        public void onCancel(DialogInterface dialog) {
                                                            isShowing = false;
                                                        }
                                                    });
                                                    AlertDialog dlg = builder.create();
                                                    isShowing = true;
                                                    etcommon.clearFocus();
                                                    dlg.show();
                                                }
                                            }
                                        });
                                    }
                                    etcommon.setFocusable(false);
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                            }
                        }
                    }

                    // Both the editing state and the save button's visibility follow results[1].
                    SetInfoEditable(isEditMemberInfo);
                    MenuItem menuSave = (MenuItem) findViewById(R.id.menuSave);
                    menuSave.setVisibility((isEditMemberInfo ? View.VISIBLE : View.GONE));
                } catch (Exception ex) {
                    ThrowException(ex);
                }
            }
        });
    }
	
	
	/**
	 * Change-card dialog. The old card comes from the member, and the new card is typed, read by
	 * the card reader, or scanned with request code 1. The new card and the member's password go
	 * to ExchangeCardIdModify off the main thread.
	 */
	private void changeCard(){
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_change_card_dlg,null);  
        oldCardId = (EditText) reView.findViewById(R.id.old_card);
        oldCardId.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
        newCardId = (EditText) reView.findViewById(R.id.new_card);
        Button okBtn = (Button) reView.findViewById(R.id.change_card_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.change_card_menuConfirm_cancel);
        // On non-zero machine types, the card reader writes into the new-card field; both buttons
        // stop it.
        if(Mglobal.whichMachine !=0)ReadCardTools.startRead(newCardId,MainAct.this);
        oldCardId.setInputType(InputType.TYPE_CLASS_NUMBER);
        oldPassWordEd = (EditText) reView.findViewById(R.id.old_password_edit_tv);
        ImageButton scanBtn = (ImageButton) reView.findViewById(R.id.common_ReadCard_Camera_btn);
        scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this,BarcodeScannerActivity.class);
	    		startActivityForResult(intent, 1);
			}
		});
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("换卡");
        builder.setContentView(reView);
        setBuilderScanner(builder,1);
        builder.setCancelable(false);
        builder.show();  
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {
            	ReadCardTools.destroyRead();
            	final String oldPassWord = oldPassWordEd.getText().toString();
            	final String newCardIdStr = newCardId.getText().toString().trim();
            	// An empty password or an empty new card keeps the dialog open and shows a
            	// message.
            	if("".equals(oldPassWord)){
            		ShowMsgBox("密码不能为空!","提示","确定",null);
            	}else if ("".equals(newCardIdStr)) {
					ShowMsgBox("新卡号不能为空!","提示","确定",null);
				}else {
					new Thread(new Runnable() {
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							// CheckIdInput re-checks both card fields; if it fails, no request is
							// sent.
							if(CheckIdInput()){
								 String action = "BusinessCenter/ExchangeCardIdModify";
								try{
									final Object[] result = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid,newCardIdStr,oldPassWord});
									if (result.length > 0){
										ShowMsgBox(result[1].toString(), "提示",
											R.string.string_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (Boolean.parseBoolean(result[0].toString())) {
														try { 
															LoadMemberInfo();
														} catch (Exception e) {
															ThrowException(e);
														}
													}
												}
											});
									}
								}catch(Exception ex){ 
									ThrowException(ex);
								}finally{
									// The dialog closes whether the call returns or throws. On
									// success, the message's OK reloads member info.
									builder.cancel();
								}
							}
						}
					}).start();
				}
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	ReadCardTools.destroyRead();
                builder.cancel();  
            }   
        });  
	}

	/**
	 * While the dialog shows, the Menu key starts the barcode scanner with the dialog's request
	 * code, but only on machine type 1. Returning false leaves the key to normal handling.
	 */
	public void setBuilderScanner(Dialog targetDialog,final int requestCode){
		targetDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                 if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                         && event.getAction() == KeyEvent.ACTION_DOWN) {
                	 if(Mglobal.whichMachine == 1){
                		 SplashScreen.myLog("菜单键.........");
	                	 Intent intent = new Intent();
		     				intent.setClass(MainAct.this,BarcodeScannerActivity.class);
		    	    		startActivityForResult(intent, requestCode);
                	 }
                 }
                 return false;
             }
         });
	}
	
	/**
	 * Password-change dialog. Validation and ChangePassword run on a worker thread. The dialog
	 * closes after the call whatever its outcome, but stays open when validation fails.
	 */
	private void ModifyPassword(){
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_modify_password_dlg,null);  
        old=(EditText)reView.findViewById(R.id.dlg_old);
        password=(EditText)reView.findViewById(R.id.dlg_new);
        confirm=(EditText)reView.findViewById(R.id.dlg_dup);
        Button okBtn = (Button) reView.findViewById(R.id.business_center_reset_password_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.business_center_reset_password_menuConfirm_cancel);
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("修改密码");
        builder.setContentView(reView);  
        builder.show();  
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	new Thread(new Runnable() {
					
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						if (checkPasswordInput()) {
							ShowProDlg("正在修改密码，请稍等...");
							String action = "BusinessCenter/ChangePassword";	
							try{
								Object[] results = NetworkService.getRemoteClient().Call(action,new Object[]{memberGuid,old.getText().toString(),
										password.getText().toString()});
								DismissProDlg();
							    if(results.length > 0){
								    ShowMsgBox(results[1].toString(), "提示");
							    }
							} catch (Exception ex) {
								ThrowException(ex);
							} finally{
								builder.cancel();
							}
						}
					}
				}).start();
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                builder.cancel();  
            }   
        });  
	}
	
	/**
	 * Returns true only when the old and new passwords are non-blank, the new one and its
	 * confirmation are 6 to 16 characters long, and the two match after trimming. The first
	 * failure in this order shows its message. Lengths are counted untrimmed, so "12345" fails and
	 * "123456" passes.
	 */
	private boolean checkPasswordInput(){
		boolean checked=false;
		if(old.getText()==null||old.getText().toString().trim().length()<=0)
		{
			ShowMsgBox("原密码输入不能为空","提示");
		}else if(password.getText()==null||password.getText().toString().trim().length()<=0)
		{
			ShowMsgBox("新密码输入不能为空","提示");
		}else if (password.getText().toString().length() <= 5 || password.getText().toString().length() >= 17 || 
				confirm.getText().toString().length() <= 5 || confirm.getText().toString().length() >= 17) {
			ShowMsgBox("新密码长度必须在6~16位之间！","提示");
		}else if(!password.getText().toString().trim().equals(confirm.getText().toString().trim()))
		{
			ShowMsgBox("两次输入的密码不一致","提示");
		}
		else
		{
			checked=true;
		}
		return checked;
	}
	
	/**
	 * Both card fields must be non-blank after trimming. The first empty one shows its message and
	 * the method returns false.
	 */
	private boolean CheckIdInput() {
		boolean checked = false;
		if (oldCardId.getText() == null
				|| oldCardId.getText().toString().trim().length() <= 0) {
			ShowMsgBox("原来卡号输入不能为空", "提示");
		} else if (newCardId.getText() == null
				|| newCardId.getText().toString().trim().length() <= 0) {
			ShowMsgBox("新卡号输入不能为空", "提示");
		} else {
			checked = true;
		}
		return checked;
	}
	
	/**
	 * The group upgrade runs in MemberLevelUpdate. RequestCode 3 is passed as an extra, matching
	 * the onActivityResult branch that reloads the member.
	 */
	private void MemberUpdate() {
		Intent intent = new Intent();
		intent.putExtra("memberGuid", memberGuid);
		intent.putExtra("SourceActivity","draderel.AndroidClient.BusinessCenter.MainAct");
		intent.putExtra("RequestCode", 3);
		((NewBaseActivityGroup)getParent()).startSubActivity(MemberLevelUpdate.class, intent, true);
	}

	/**
	 * Extension dialog. The current end date, an amount and a unit spinner produce a proposed new
	 * end date, which the user can also pick directly.
	 */
	private void Postpone() {		
		LayoutInflater inflater = LayoutInflater.from(this);  
        View reView =   
                inflater.inflate(R.layout.businesscenter_operator_postpone_dlg,null); 
        durationUnitSp=(Spinner)reView.findViewById(R.id.spinner_date);
        durationUnitSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Changing the unit recomputes the proposed date.
				changeAreas();
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        });
        // These four fields are shared with changeAreas and InitFrom, so they must be assigned
        // before either runs.
        cardIdEd=(EditText)reView.findViewById(R.id.editText1);
        cardIdEd.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
        endTime=(EditText)reView.findViewById(R.id.editText2);
        endTime.setText((CharSequence)memberInfo.getRow(0).get("DurationTime"));
        addTime=(EditText)reView.findViewById(R.id.editText_3);
        addTime.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 	
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit of the amount recomputes the date; an empty amount leaves the date as
				// it is.
				changeAreas();
			}
			
		});
        newTime=(EditText)reView.findViewById(R.id.editText_4);
        newTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isTimeShowing){
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
				final DatePicker datePicker  = UtilTool.getDatePicker(MainAct.this);
				String []birthStr = newTime.getText().toString().split("-");
				// Starts the picker at the field's date, which must be year-month-day when the
				// field is not empty.
				if(birthStr.length>0 && birthStr[0].toString().length()>0){
					datePicker.init(Integer.valueOf(birthStr[0]), Integer.valueOf(birthStr[1])-1, Integer.valueOf(birthStr[2]), null);
				}
				builder.setView(datePicker);
				builder.setTitle("更改日期");
				builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						datePicker.clearFocus();
						// The picker month is 0-based, hence the +1. This text has no zero
						// padding, unlike the yyyy-MM-dd text from changeAreas.
						newTime.setText(String.format("%s-%s-%s", datePicker.getYear(),datePicker.getMonth()+1,datePicker.getDayOfMonth()));	
						isTimeShowing = false;
					}
				});	
				builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						isTimeShowing = false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isTimeShowing = false;
					}
				});
				builder.create().show();
				isTimeShowing = true;
				newTime.clearFocus();
				}
			}
		});
        newTime.setFocusable(false);
        // Must run after cardIdEd, endTime, newTime and durationUnitSp are assigned above, because it writes to
        // all of them.
        InitFrom();
		Button okBtn = (Button) reView.findViewById(R.id.business_center_postpone_menuConfirm_ok);  
        Button cancelBtn = (Button) reView.findViewById(R.id.business_center_postpone_menuConfirm_cancel);
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("会员延期");
        builder.setContentView(reView);  
        builder.show();  
        // PostponeClick blocks, so it runs off the main thread, and the dialog closes whatever the
        // outcome.
        okBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	new Thread(new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {						
						try {
							PostponeClick();
						} catch (Exception e) {
							ThrowException(e);
						}finally{
							builder.cancel();
						}
					}
				}).start();
            }  
        });  
        cancelBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                builder.cancel();  
            }   
        });   	
	}
	
	/**
	 * Computes the proposed end date from the current end date (today when that reads "永久有效"), the
	 * amount and the unit. It writes the result as yyyy-MM-dd, or leaves the field empty when the
	 * unit is "永久".
	 */
	protected void changeAreas() {		
		if (TextUtils.isEmpty(addTime.getText())) {
			return ;
		}
		String[] spiltTime;
		Integer year,month,day;
		if (endTime.getText().toString().equals("永久有效")) {			
	       	Calendar cc = Calendar.getInstance();
	        year = cc.get(Calendar.YEAR);
	        // months are handled 1-based below, as parsed from the end date
	        month = cc.get(Calendar.MONTH) + 1;
	        day = cc.get(Calendar.DAY_OF_MONTH);
	       
		}else{
			spiltTime = endTime.getText().toString().trim().split("-");  
			year= Integer.parseInt(spiltTime[0]);
			month = Integer.parseInt(spiltTime[1]);
			day = Integer.parseInt(spiltTime[2]);
		}
       	Calendar c = Calendar.getInstance();
       	// year, month and day are 1-based here, while Calendar months are 0-based, so c starts one
       	// month late. Each unit branch below corrects the month. For end month 5 and day 10, c
       	// starts at month index 5, the sixth month.
       	c.set(year, month, day);
       	int number=Integer.parseInt(addTime.getText().toString().trim()); 
       	// A non-numeric amount makes parseInt above throw before any branch runs.
       	if(durationUnitSp.getSelectedItem().equals("永久")){
       		isNewForever = true;
       	}else if(durationUnitSp.getSelectedItem().equals("年")){
       		// Years: end month 5, day 10, plus 2 years gives the same month and day two years
       		// later.
       		c.set(Calendar.YEAR,year+number);  
       		c.set(Calendar.MONTH, month-1);
       	    isNewForever = false;
       	}else if(durationUnitSp.getSelectedItem().equals("季度")){
       		// Quarters: month 5 plus 1 quarter gives index 7, the eighth month, keeping day 10.
       		month = month+number*3-1;
       		c.set(Calendar.MONTH,month);
       		isNewForever = false;
       	}else if(durationUnitSp.getSelectedItem().equals("月")){
       		// Months: month 5 plus 1 gives index 5, the sixth month.
       		month = month+number-1;
       		c.set(Calendar.MONTH,month);
       		isNewForever = false;
       	}else if(durationUnitSp.getSelectedItem().equals("周")){
       		// Weeks are added while c is still one month late, and then the month is pulled back.
       		// Month 5, day 10, plus 1 week gives month 5, day 17.
       		c.set(Calendar.DAY_OF_MONTH,day+7*number);
       		c.set(Calendar.MONTH,c.get(Calendar.MONTH)-1); 
       		isNewForever = false;
       	}else if(durationUnitSp.getSelectedItem().equals("天")){
       		// Days work the same way: month 5, day 10, plus 3 days gives month 5, day 13.
       		c.set(Calendar.DAY_OF_MONTH,day+number);
       		c.set(Calendar.MONTH,c.get(Calendar.MONTH)-1); 
       		isNewForever = false;
       	}
       	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
       	String date =formatter.format(c.getTime());
       	// isNewForever also decides what PostponeClick sends.
       	if(!isNewForever){
       		newTime.setText(date);
       	}else{
       		newTime.setText("");
       	}		
	}
	
	@Override  
	protected void onDestroy() {  
	    super.onDestroy();
	}
	/**
	 * Fills the postpone dialog with the card, the current end date, and a new date equal to the
	 * current end date, or today when it is permanent. Selecting unit position 1 fires the spinner
	 * listener, but changeAreas returns at once while the amount is empty.
	 */
	private void InitFrom(){
    	cardIdEd.setText((CharSequence)memberInfo.getRow(0).get("CardId"));
    	isForever = ((String)memberInfo.getRow(0).get("DurationTime")).equals("永久有效");
    	endTime.setText((CharSequence)memberInfo.getRow(0).get("DurationTime"));
    	String[] spiltT = endTime.getText().toString().trim().split("-");
    	Calendar cdar  = Calendar.getInstance();
    	if(isForever)
    	    cdar.set(Calendar.YEAR,cdar.get(Calendar.YEAR));  
    	else{
    		cdar.set(Calendar.YEAR,Integer.parseInt(spiltT[0]));  
    		cdar.set(Calendar.MONTH,Integer.parseInt(spiltT[1])-1); 
    		cdar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(spiltT[2]));
    	}    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    	newTime.setText(formatter.format(cdar.getTime()));
    	// Unit names come from R.array.time and must match the strings compared in changeAreas.
    	dateAdapter = ArrayAdapter.createFromResource(this,R.array.time,android.R.layout.simple_spinner_item);
    	dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		durationUnitSp.setAdapter(dateAdapter);
		durationUnitSp.setSelection(1);
    }
	
	/**
	 * Handles the GetMemberImage reply. photoPath is the tag passed to CallAsync, which is this
	 * member's cache file. An empty reply shows the default image by Sex ("1" male, anything else
	 * female); otherwise the decoded image is shown and written to the cache so the next load
	 * reads it locally.
	 */
	private void CallBackPhoto(Object photoPath,final Object[] results) {
		try {
			if (results.length == 0 || results[0].toString().length() <= 0) {
				if(((String)memberInfo.getRow(0).get("Sex")).equals("1")){
					UpdateView(new ViewUpdate() {
					public void OnUpdate() {
						 memberImg.setImageDrawable(getResources().getDrawable(R.drawable.male));
					}
				});
				}else{
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							 memberImg.setImageDrawable(getResources().getDrawable(R.drawable.female));
						}
					});
				}
			} else {
				byte[] buffer = Base64Utility.decode(results[0].toString());
            	if(buffer != null) {
					final Bitmap bitmap = BitmapFactoryInstrumentation.decodeByteArray(buffer, 0, buffer.length);
					UpdateView(new ViewUpdate() {
						public void OnUpdate() {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							memberImg.setBackgroundDrawable(bd);
						}
					});

					// 保存到本地
					File file = new File(Utility.GetPhotoDir()+ Mglobal.getBusinessAccount());
					// The directory is created when missing. If creation fails, the image stays
					// shown but is not cached.
					if (!file.exists() && !file.mkdirs()) {
						ShowToast("保存照片到本地失败!");
						return;
					}
					File myCaptureFile = new File(photoPath.toString());
					if (!myCaptureFile.exists())
						myCaptureFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(myCaptureFile);
					try {
                    	fos.write(buffer);
						fos.flush();
					} finally {
						fos.close();
					}
				}
			}
		} catch (Exception ex) {
			// 显示错误信息并记录
			ShowToast("保存照片到本地失败!");
			ThrowException(ex);
		}
	}

	/**
	 * Enables or disables every info widget and extension control together. The lunar checkbox
	 * instead follows the birthday field and is enabled whenever a birthday is shown.
	 */
	private void SetInfoEditable(boolean enabled)
	{
		edtTrueName.setEnabled(enabled);
		spnSex.setEnabled(enabled);
		spnLevel.setEnabled(enabled);
		edtMobile.setEnabled(enabled);
		edtFixPhone.setEnabled(enabled);
		edtBirthday.setEnabled(enabled);
		// 农历选项只在已填写生日时可用
		if (edtBirthday.getText().length() > 0)
		{
			chxIsLunar.setEnabled(true);
		}
		else
		{
			chxIsLunar.setEnabled(false);
		}
		edtIdCard.setEnabled(enabled);
		edtAddress.setEnabled(enabled);
		edtMeno.setEnabled(enabled);
		provinceTv.setEnabled(enabled);
		cityTv.setEnabled(enabled);
		countyTv.setEnabled(enabled);
		bithdayClearBtn.setEnabled(enabled);
		UtilTool.disableSubControls(expInfo, enabled);
		// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Sends the Guid together with either "永久有效" or the new date text. Both OK and cancelling the
	 * message box reload member info when result[0] is true.
	 */
	protected void PostponeClick() throws Exception
	{
		final String action = "BusinessCenter/AddDurationTime";
		final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, (isNewForever ? new String("永久有效") : newTime.getText().toString()) });
		if (results.length > 0)
		{
			ShowMsgBox(results[1].toString(), "提示", R.string.string_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (Boolean.parseBoolean(results[0].toString()))
					{
						try
						{
							LoadMemberInfo();
						}
						catch (Exception e)
						{
							ThrowException(e);
						}
					}
				}
			}, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface arg0)
				{
					if (Boolean.parseBoolean(results[0].toString()))
					{
						try
						{
							LoadMemberInfo();
						}
						catch (Exception e)
						{
							ThrowException(e);
						}
					}
				}
			});
		}
	}

	/**
	 * 加载消费记录
	 * 
	 * @param currentPage
	 */
	private void LoadConsume(final int currentPage)
	{
		// Loads one page of consumption records synchronously, so callers run it off the main
		// thread. The value passed is a row offset, page index times page size, for example 40 for
		// the third page of 20.
		try
		{
			String action = "BusinessCenter/GetConsumeRecordForAndroid";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						// The total in results[1] goes to the list view for paging, and
						// loadingData[0] accumulates loaded rows for the counter. For example,
						// pages of 20 and then 5 rows give 25.
						consumeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[0][0] += dataRecord.getRows().size();
						loadingData[0][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[0][0], loadingData[0][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							// Money is reformatted to two decimals for display, so 3.5 becomes
							// 3.50.
							values.put("Money", String.format("%.2f", Double.valueOf(values.get("Money"))));
							dsConsume.add(values);
						}
						consumeAdapter.notifyDataSetChanged();
						consumeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			// Errors are reported only while Mglobal's HTTP-module flag is off.
			if (!Mglobal.getHttpModule())
			{
				ThrowException(e);
			}
		}
	}

	/**
	 * 加载记录
	 * 
	 * @param currentPage
	 */
	private void LoadManual(final int currentPage)
	{
		// Same scheme as LoadConsume, for point notes counted in loadingData[1], with Point shown
		// to two decimals.
		try
		{
			String action = "BusinessCenter/GetMemberPointNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addPointLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[1][0] += dataRecord.getRows().size();
						loadingData[1][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[1][0], loadingData[1][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsPoint.add(values);
						}
						adpPoint.notifyDataSetChanged();
						addPointLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载兑换
	 * 
	 * @param currentPage
	 */
	private void LoadExchange(final int currentPage)
	{
		// Gift-exchange notes, counted in loadingData[2], with Point formatted to two decimals.
		try
		{
			String action = "BusinessCenter/GetMemberExchangeNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						giftExchangeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[2][0] += dataRecord.getRows().size();
						loadingData[2][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[2][0], loadingData[2][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsExchange.add(values);
						}
						adpExchange.notifyDataSetChanged();
						giftExchangeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载储值
	 * 
	 * @param currentPage
	 */
	private void LoadValue(final int currentPage)
	{
		// Stored-value notes, counted in loadingData[3]. Both PaidMoney and RealMoney get two
		// decimals.
		try
		{
			String action = "BusinessCenter/GetMemberValueNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addValueLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[3][0] += dataRecord.getRows().size();
						loadingData[3][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[3][0], loadingData[3][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("PaidMoney", String.format("%.2f", Double.valueOf(values.get("PaidMoney"))));
							values.put("RealMoney", String.format("%.2f", Double.valueOf(values.get("RealMoney"))));
							dsValue.add(values);
						}
						adpValue.notifyDataSetChanged();
						addValueLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * 加载次卡记录
	 * 
	 * @param currentPage
	 */
	private void loadCount(final int currentPage)
	{
		// Count balances, counted in loadingData[4]. Only four fields are copied into new maps,
		// and an empty DurationTime is shown as "永久有效".
		try
		{
			String action = "BusinessCenter/GetMemberCountLastNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						countConsumeLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[4][0] += dataRecord.getRows().size();
						loadingData[4][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[4][0], loadingData[4][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							Map<String, String> tmp = new HashMap<String, String>();
							tmp.put("IsUndo", values.get("IsUndo"));
							tmp.put("GoodsItemName", values.get("GoodsItemName"));
							tmp.put("Count", values.get("Count"));
							tmp.put("DurationTime", (TextUtils.isEmpty(values.get("DurationTime")) ? "永久有效" : values.get("DurationTime")));
							dsCount.add(tmp);
						}
						adpCount.notifyDataSetChanged();
						countConsumeLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * Add-count notes, counted in loadingData[5], with TotalPaid, TotalMoney and Point formatted
	 * to two decimals. Rows keep their Id, which ListView_ItemClick passes to AddCountRecord.
	 */
	private void loadAddCountRecord(final int currentPage)
	{
		try
		{
			String action = "BusinessCenter/GetMemberAddCountNote";
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, currentPage, pageSize, "" });
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						addCountLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[5][0] += dataRecord.getRows().size();
						loadingData[5][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[5][0], loadingData[5][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							values.put("TotalPaid", String.format("%.2f", Double.valueOf(values.get("TotalPaid"))));
							values.put("TotalMoney", String.format("%.2f", Double.valueOf(values.get("TotalMoney"))));
							values.put("Point", String.format("%.2f", Double.valueOf(values.get("Point"))));
							dsAddCount.add(values);
						}
						adpAddCount.notifyDataSetChanged();
						addCountLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * Unlike the other loaders, it clears followRecordList first, so the list holds only the
	 * requested page instead of appending. The filter record is built from the saved search
	 * fields.
	 */
	public void getMemberTracePaged(final int currentPage)
	{
		try
		{
			followRecordList.clear();

			DataRecord drNote = new DataRecord();
			// Filter columns and values are added in the same order: member, content, start, end,
			// operator.
			drNote.AddColumns("MemberGuid", "Content", "OperateTimeStart", "OperateTimeEnd", "UserAccount");
			List<String> item = new ArrayList<String>();
			item.add(memberGuid);
			item.add(recordContent);
			item.add(recordStartTime);
			item.add(recordEndTime);
			item.add(recordUseAccount);
			drNote.AddRow(item);

			String action = "BusinessCenter/GetMemberTracePaged";
			// Arguments are the serialized filter, an empty string, the row offset and pageSize.
			final Object[] results = NetworkService.getRemoteClient().Call(action, new Object[] { drNote.toString(), "", currentPage, pageSize });
			for (int i = 0; i < results.length; i++)
			{
				SplashScreen.myLog(i + " ---获取跟踪记录---> " + results[i]);
			}
			if (results.length > 1)
			{
				UpdateView(new ViewUpdate()
				{

					@Override
					public void OnUpdate()
					{
						followRecordLv.setTotalCount(Integer.valueOf(results[1].toString()));
						DataRecord dataRecord = DataRecord.Parse(results[0].toString());
						loadingData[6][0] += dataRecord.getRows().size();
						loadingData[6][1] = Integer.valueOf(results[1].toString());
						myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[6][0], loadingData[6][1]));
						for (Map<String, String> values : dataRecord.getRows())
						{
							followRecordList.add(values);
						}
						adpFollowRecord.notifyDataSetChanged();
						followRecordLv.setScroll(true);
					}
				});
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * Opens ReadCardAct in this activity group. RequestCode 2 is what onActivityResult matches to
	 * switch to the returned member.
	 */
	private void ReadCard()
	{
		final Intent intent = new Intent();
		intent.putExtra("targetActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
		intent.putExtra("SourceActivity", "draderel.AndroidClient.BusinessCenter.MainAct");
		intent.putExtra("RequestCode", 2);
		intent.putExtra("IsDestroy", false);
		intent.putExtra("startNewActivity", false);
		UpdateView(new ViewUpdate()
		{

			@Override
			public void OnUpdate()
			{
				((NewBaseActivityGroup) getParent()).startSubActivity(ReadCardAct.class, intent, true);

			}
		});
	}

	/**
	 * Request codes: 10, 3 and -1 with RESULT_OK reload the member. 1 and 5 fill the change-card
	 * and transfer fields from a scan. 2 switches to another member. 98, 99 and 100 are the
	 * gallery, camera and crop steps of a photo change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			SplashScreen.myLog("返回值-----> " + requestCode + " ---resultCode---> " + resultCode);
			// 返回会员基本信息
			if (requestCode == 10)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			// 如果是会员资料
			if (requestCode == -1)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			if (requestCode == 1)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						newCardId.setText(data.getStringExtra("cardId"));
						// Focus is moved on the main thread after the scanned card is written into
						// the field.
						UpdateView(new ViewUpdate()
						{

							@Override
							public void OnUpdate()
							{
								UtilTool.getFocus(newCardId);
							}
						});
						break;
					}
				}
			}
			if (requestCode == 5)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						transferId.setText(data.getStringExtra("cardId"));
						UpdateView(new ViewUpdate()
						{

							@Override
							public void OnUpdate()
							{
								UtilTool.getFocus(transferId);
							}
						});
						break;
					}
				}
			}
			if (requestCode == 2)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						// Switching member: isFirst and ClearData make every tab reload, and the
						// pager returns to the info page before the new member loads.
						memberGuid = data.getStringExtra("memberGuid");
						isFirst = true;
						mViewPager.setCurrentItem(1);
						ClearData();
						LoadMemberInfo();
						break;
					}
				}
			}
			else if (requestCode == 3)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						LoadMemberInfo();
						break;
					}
				}
			}
			if (requestCode == 98)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						// A gallery pick goes straight to cropping.
						this.startPhotoZoom(data.getData());
						break;
					}
				}
			}
			else if (requestCode == 99)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						/** 调用了系统的照相之后返回 */
						File picture = new File(this.photoPath);
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// 如果我们把inJustDecodeBounds设为true，那么BitmapFactory.decodeFile(String path,
						// Options opts)
						// 并不会真的返回一个Bitmap给你，它仅仅会把它的宽，高取回来给你
						opts.inJustDecodeBounds = true;
						BitmapFactoryInstrumentation.decodeFile(this.photoPath, opts);
						// The original size is read first; it decides whether to rotate below.
						int oldH = opts.outHeight;
						int oldW = opts.outWidth;
						// 这里一定要将其设置回false，因为之前我们将其设置成了true
						opts.inJustDecodeBounds = false;
						opts.inPurgeable = true;
						opts.inInputShareable = true;
						// 按固定的inSampleSize缩小图片
						opts.inSampleSize = 3;
						Bitmap cameraBitmap = BitmapFactoryInstrumentation.decodeFile(this.photoPath, opts);
						// 將圖片被旋轉了90°的處理
						if (oldW > oldH)
						{
							int s = 0;
							Matrix m = new Matrix();
							m.reset();
							m.setRotate(90);
							Bitmap bmp = Bitmap.createBitmap(cameraBitmap, s, s, cameraBitmap.getWidth(), cameraBitmap.getHeight(), m, true);
							cameraBitmap.recycle();
							cameraBitmap = bmp;
						}
						// The scaled, possibly rotated image overwrites the camera file as a
						// quality-90 JPEG before cropping.
						BufferedOutputStream bos = new java.io.BufferedOutputStream(new FileOutputStream(picture));
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
						bos.flush();
						bos.close();
						cameraBitmap.recycle();
						startPhotoZoom(Uri.fromFile(picture));
						break;
					}
				}
			}
			else if (requestCode == 100)
			{
				switch (resultCode)
				{
					case RESULT_OK:
					{
						/** 调用了系统的提取照片之后返回 */
						Bundle extras = data.getExtras();
						if (extras != null)
						{
							// The cropped bitmap comes back in the "data" extra because
							// startPhotoZoom asks for return-data.
							final Bitmap photo = (Bitmap) extras.getParcelable("data");
							// 显示图片给用户看
							UpdateView(new ViewUpdate()
							{

								@Override
								public void OnUpdate()
								{
									memberImg.setImageBitmap(photo);
								}
							});

							File saveFile = new File(photoPath);
							if (!saveFile.exists())
							{
								saveFile.createNewFile();
							}
							FileOutputStream fos = new FileOutputStream(saveFile);
							photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
							fos.close();
							// Encodes the saved file into fileStream, which the next save uploads.
							getPicfileStreamString();
						}
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			ThrowException(e);
		}
	}

	/**
	 * Resets state for a new member: every tab reloads on its next visit, and the birthday picker
	 * is dropped. The trace list is not emptied here, because getMemberTracePaged clears it
	 * itself.
	 */
	private void ClearData() {
		for (int i = 0; i < isFirstLoad.size(); i++) {
			isFirstLoad.set(i, true);
		}
		builder = null;
		dsConsume.clear();
		dsValue.clear();
		dsPoint.clear();
		dsExchange.clear();
		dsCount.clear();
		dsAddCount.clear();// 每日记次--次数消费
	}

	/**
	 * Attaches the pages to the pager, finds each list view, and wires handlers, page sizes,
	 * adapters, paging and clicks. OnAnimationCompleted calls it once.
	 */
	private void iniVariable() {
		mViewPager.setAdapter(new MyPagerAdapter(mViews));

		consumeLv = (ListViewExt) view_03.findViewById(R.id.common_listViewext);

		addPointLv = (ListViewExt) view_04
				.findViewById(R.id.common_listViewext);

		giftExchangeLv = (ListViewExt) view_05
				.findViewById(R.id.common_listViewext);

		addValueLv = (ListViewExt) view_06
				.findViewById(R.id.common_listViewext);

		countConsumeLv = (ListViewExt) view_07
				.findViewById(R.id.common_listViewext);

		addCountLv = (ListViewExt) view_08
				.findViewById(R.id.common_listViewext);

		// 顾客反馈
		followRecordLv = (ListViewExt) view_02
				.findViewById(R.id.businsess_center_follow_record_lv);
		// Tapping the search label does the same as the search button.
		final Button followRecordSearchBtn = (Button) view_02
				.findViewById(R.id.businsess_center_follow_record_search_btn);
		final TextView followRecordSearchTv = (TextView) view_02
				.findViewById(R.id.businsess_center_follow_record_search_tv);
		final Button followRecordAddBtn = (Button) view_02
				.findViewById(R.id.businsess_center_follow_record_add_btn);
		followRecordSearchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followRecordSearchBtn.performClick();
			}
		});

		followRecordSearchBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchFollowRecordDialog();
					}
				});
		followRecordAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFollowRecordDialog();
			}
		});

		consumeLv.setHandle(myHandler);

		addPointLv.setHandle(myHandler);

		giftExchangeLv.setHandle(myHandler);

		addValueLv.setHandle(myHandler);

		countConsumeLv.setHandle(myHandler);

		addCountLv.setHandle(myHandler);

		followRecordLv.setHandle(myHandler);

		consumeLv.setPageSize(pageSize);
		addPointLv.setPageSize(pageSize);
		giftExchangeLv.setPageSize(pageSize);
		addValueLv.setPageSize(pageSize);
		addCountLv.setPageSize(pageSize);
		followRecordLv.setPageSize(pageSize);

		consumeLv.setAdapter(consumeAdapter);
		addPointLv.setAdapter(adpPoint);
		giftExchangeLv.setAdapter(adpExchange);
		addValueLv.setAdapter(adpValue);
		countConsumeLv.setAdapter(adpCount);
		addCountLv.setAdapter(adpAddCount);
		followRecordLv.setAdapter(adpFollowRecord);

		// Page listeners call the loaders with a row offset, page index times page size.
		consumeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadConsume(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		addPointLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadManual(arg.getPageIndex() * arg.getPageSize());
					}
				});

		giftExchangeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadExchange(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		addValueLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadValue(arg.getPageIndex() * arg.getPageSize());
					}
				});

		countConsumeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						loadCount(arg.getPageIndex() * arg.getPageSize());
					}
				});

		addCountLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						loadAddCountRecord(arg.getPageIndex()
								* arg.getPageSize());
					}
				});
		consumeLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// Taps on positions beyond the loaded rows are ignored.
						if (dsConsume.size() > position)
							ListView_ItemClick(position, 1);
					}
				});

		addCountLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						if (dsAddCount.size() > position)
							ListView_ItemClick(position, 6);
					}
				});

		followRecordLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						getMemberTracePaged(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		followRecordLv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View arg1, final int arg2, long arg3) {

						// A long press offers to delete that note by its Id. Returning false lets
						// normal long-click handling continue.
						ShowMsgBox("是否删除？", "提示", "确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										ShowProDlg("正在删除...");
										deleteFollowRecord(followRecordList
												.get(arg2).get("Id"));
									}
								},
								"取消", null
						);

						return false;
					}
				});
	}

	/**
	 * 各视图初始化加载处理--第一页不做处理
	 *
	 * @param index
	 */
	private void SetPanel(final int index) {
		// Records the tab and, on the tab's first visit, resets its counters and loads page 0 on a
		// worker thread, then marks the tab loaded. Index n uses loadingData row n-1; index 0 and
		// unknown indexes load nothing.
		tabSelection = index;
		switch (index) {
			case 1:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[0][0] = loadingData[0][1] = 0;
								LoadConsume(0);
								if (index < isFirstLoad.size())
									isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 2:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[1][0] = loadingData[1][1] = 0;
								LoadManual(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 3:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[2][0] = loadingData[2][1] = 0;
								LoadExchange(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 4:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[3][0] = loadingData[3][1] = 0;
								LoadValue(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 5:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[4][0] = loadingData[4][1] = 0;
								loadCount(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 6:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[5][0] = loadingData[5][1] = 0;
								loadAddCountRecord(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 7:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[6][0] = loadingData[6][1] = 0;
								getMemberTracePaged(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Tab 1 opens ConsumeDetailAct with the whole consumption row, passed as a SerializableMap,
	 * plus the bill number, memo and way. Tab 6 opens AddCountRecord with the note Id. The
	 * progress dialog closes after the switch whichever branch ran.
	 */
	private void ListView_ItemClick(final int position, final int tab) {
		final int pos = position;
		new Thread(new Runnable() {
			public void run() {
				switch (tab) {
					case 1:
						ShowProDlg("正在加载...");
						// "消费记录"->"消费详情"
						final Intent intent = new Intent();
						SerializableMap tmpMap = new SerializableMap();
						Bundle bundle = new Bundle();

						tmpMap.setMap(dsConsume.get(pos));
						bundle.putSerializable("item", tmpMap);
						intent.putExtras(bundle);
						intent.putExtra("index", 1);
						intent.putExtra("billNumber",
								dsConsume.get(pos).get("BillNumber"));
						intent.putExtra("Meno", dsConsume.get(pos).get("Meno"));
						intent.putExtra("Way", dsConsume.get(pos).get("Way"));
						intent.putExtra("SourceActivity",
								"draderel.AndroidClient.BusinessCenter.MainAct");
						UpdateView(new ViewUpdate() {
							public void OnUpdate() {
								((NewBaseActivityGroup) getParent())
										.startSubActivity(
												ConsumeDetailAct.class, intent,
												true);
							}
						});
						break;
					case 6:
						ShowProDlg("正在加载...");
						// "加次记录"->加次详情
						final Intent intent5 = new Intent();
						intent5.putExtra("CountNoteId",
								dsAddCount.get(pos).get("Id"));
						intent5.putExtra("SourceActivity",
								"draderel.AndroidClient.BusinessCenter.MainAct");
						UpdateView(new ViewUpdate() {
							public void OnUpdate() {
								((NewBaseActivityGroup) getParent())
										.startSubActivity(
												AddCountRecord.class, intent5,
												true);
							}
						});
						break;
					default:
						break;
				}
				DismissProDlg();
			}
		}).start();
	}






	/**
	 * Tab presses go to onCheckedChanged, and page swipes go to MyPagerOnPageChangeListener along
	 * with the tab list.
	 */
	private void iniListener() {

		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener(mViewPager,mRadioButton));
	}


	/**
	 * Moves the highlight bar to the pressed tab, scrolls the tab strip, refreshes the counters
	 * from loadingData and shows the matching page, loading it on the first visit. Unknown ids
	 * return before any animation.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AnimationSet _AnimationSet = new AnimationSet(true);

		// The info tab has no counters to show.
		if (checkedId == R.id.btn1) {
			loadingRl.setVisibility(View.GONE);
		}else{
			loadingRl.setVisibility(View.VISIBLE);
		}

		if (checkedId == R.id.btn1) {
			TranslateAnimation _TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo1), 0f, 0f);
			mViewPager.setCurrentItem(1);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			_AnimationSet.setDuration(100);
			mImageView.startAnimation(_AnimationSet);// 开始上面蓝色横条图片的动画切换
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 获得当前的位移值

			// The scroll target is the new tab's left offset minus the rdo2 dimension.
			mHorizontalScrollView.smoothScrollTo(
					((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2)), 0);

			}
		// btn1 was fully handled above and exits through the final else without reaching the
		// shared animation code.
		TranslateAnimation _TranslateAnimation;
		if (checkedId == R.id.btn1_1) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo8), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(
					1, loadingData[6][0], loadingData[6][1]));
			SetPanel(7);
			// The trace page is last in mViews whether or not the count pages were removed.
			mViewPager.setCurrentItem(mViews.size()-1);

		}else if (checkedId == R.id.btn2) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo2), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[0][0], loadingData[0][1]));
			SetPanel(1);
			mViewPager.setCurrentItem(2);

		}else if(checkedId==R.id.btn3){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo3), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[1][0], loadingData[1][1]));
			SetPanel(2);
			mViewPager.setCurrentItem(3);

		}else if(checkedId==R.id.btn4){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo4), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[2][0], loadingData[2][1]));
			SetPanel(3);
			mViewPager.setCurrentItem(4);

		}else if(checkedId==R.id.btn5){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo5), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[3][0], loadingData[3][1]));
			SetPanel(4);
			mViewPager.setCurrentItem(5);

		}else if(checkedId==R.id.btn6){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo6), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(
					1, loadingData[4][0], loadingData[4][1]));
			SetPanel(5);
			mViewPager.setCurrentItem(6);

		}else if(checkedId==R.id.btn7){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo7), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[5][0], loadingData[5][1]));
			SetPanel(6);
			// The add-count page is second to last when the count pages exist; btn7 is hidden when
			// they do not.
			mViewPager.setCurrentItem(mViews.size()-2);

		}else{
			return ;
		}

		_AnimationSet.addAnimation(_TranslateAnimation);
		_AnimationSet.setFillBefore(false);
		_AnimationSet.setFillAfter(true);
		_AnimationSet.setDuration(100);
		mImageView.startAnimation(_AnimationSet);// 开始上面蓝色横条图片的动画切换
		// The offset is saved as the start point of the next animation.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 获得当前的位移值
		mHorizontalScrollView.smoothScrollTo(
				(	(int) mCurrentCheckedRadioLeft - (int) getResources()
						.getDimension(R.dimen.rdo2)), 0);


	}

	/**
	 * Returns the checked tab's left offset from its dimension resource and restyles the tabs so
	 * that only that tab has the pressed colour. Returns 0 when no tab is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (mRadioButton1.isChecked()) {
			SetDisplayStyle(mRadioButton1, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6,
					mRadioButton7);
			return getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton1_1.isChecked()) {
			SetDisplayStyle(mRadioButton1_1, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton5, mRadioButton6, mRadioButton7,
					mRadioButton1);
			return getResources().getDimension(R.dimen.rdo8);
		} else if (mRadioButton2.isChecked()) {
			SetDisplayStyle(mRadioButton2, mRadioButton1, mRadioButton1_1,
					mRadioButton3, mRadioButton4, mRadioButton5, mRadioButton6,
					mRadioButton7);
			return getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			SetDisplayStyle(mRadioButton3, mRadioButton2, mRadioButton1,
					mRadioButton1_1, mRadioButton4, mRadioButton5,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			SetDisplayStyle(mRadioButton4, mRadioButton2, mRadioButton3,
					mRadioButton1, mRadioButton1_1, mRadioButton5,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			SetDisplayStyle(mRadioButton5, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton1, mRadioButton1_1,
					mRadioButton6, mRadioButton7);
			return getResources().getDimension(R.dimen.rdo5);
		} else if (mRadioButton6.isChecked()) {
			SetDisplayStyle(mRadioButton6, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5,
					mRadioButton7, mRadioButton1);
			return getResources().getDimension(R.dimen.rdo6);
		} else if (mRadioButton7.isChecked()) {
			SetDisplayStyle(mRadioButton7, mRadioButton1_1, mRadioButton2,
					mRadioButton3, mRadioButton4, mRadioButton5,
					mRadioButton6, mRadioButton1);
			return getResources().getDimension(R.dimen.rdo7);
		}
		return 0f;
	}

	// 修改当前按钮的背景颜色
	private void SetDisplayStyle(RadioButton btn1, RadioButton btn1_1,
			RadioButton btn2, RadioButton btn3, RadioButton btn4,
			RadioButton btn5, RadioButton btn6, RadioButton btn7) {
		// The first argument gets the pressed colour and the other seven the normal one; callers
		// pass all eight tabs with the checked one first.
		btn1.setBackgroundResource(R.color.radiobg_press);
		btn1_1.setBackgroundResource(R.color.radiobg_normal);
		btn2.setBackgroundResource(R.color.radiobg_normal);
		btn3.setBackgroundResource(R.color.radiobg_normal);
		btn4.setBackgroundResource(R.color.radiobg_normal);
		btn5.setBackgroundResource(R.color.radiobg_normal);
		btn6.setBackgroundResource(R.color.radiobg_normal);
		btn7.setBackgroundResource(R.color.radiobg_normal);
	}

	/**
	 * Adapter for the jump dialog. Each item is a map with "text" and "icon", where icon is a
	 * drawable resource id.
	 */
	class MyAdapter extends BaseAdapter {

		public LayoutInflater listContainer;
		public List<Map<String, Object>> listItems; // data source;
		public Context context;

		public MyAdapter(Context context, List<Map<String, Object>> listItems) {
			this.context = context;
			this.listContainer = LayoutInflater.from(context);
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemValues itemValues = null;
			// Rows are recycled, and the holder kept in the tag avoids repeating the view lookups.
			if (convertView == null) {
				itemValues = new ItemValues();
				convertView = listContainer.inflate(R.layout.androidclient_jump, null);
				itemValues.name = (TextView) convertView.findViewById(R.id.textview);
				itemValues.image = (ImageView) convertView.findViewById(R.id.imageview);
				convertView.setTag(itemValues);

			} else {
				itemValues = (ItemValues) convertView.getTag();
			}
			itemValues.name.setText(((String) listItems.get(position).get("text")));
			itemValues.image.setImageResource(Integer.valueOf(listItems.get(position).get("icon").toString()));
			return convertView;
		}
	}

	/**
	 * Holder for one jump-dialog row's views.
	 */
	class ItemValues {
		public TextView name;
		public ImageView image;
	} 
	/**
	 * Builds photoPath as goodsItem.jpg in the business photo directory, deleting an existing file
	 * and creating a missing one. If the directory cannot be created, photoPath stays the bare
	 * directory path.
	 */
	public void newFilePath() {
		photoPath = Utility.GetPhotoDir() + Mglobal.getBusinessAccount();
		File dirFile = new File(photoPath);
		if (!dirFile.exists() && !dirFile.mkdirs()) {
			ShowToast("无法创建文件夹！");
		} else {
			photoPath += "/goodsItem.jpg";
			File myCaptureFile = new File(photoPath);
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					ThrowException(e);
				}
			} else {
				myCaptureFile.delete();
			}
		}
	}

	// 更换会员照片
	public void tipChooseMemberPhoto() {
		// Offers the gallery (request 98) or the camera (request 99, writing to photoPath). Both
		// paths end in startPhotoZoom.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] photoOptions = { getResources().getString(R.string.pick_photo),
				getResources().getString(R.string.take_photo) };

		builder.setItems(photoOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 系统图库
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent2.setType("image/*");
					startActivityForResult(intent2, 98);
					break;
				case 1:
					// 拍照，指定调用相机拍照后照片的储存路径
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
					startActivityForResult(i, 99);
					break;
				}
			}
		});
		builder.setTitle("更换会员照片");
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 130 by 130 and returned inline as
	 * data. The result arrives under request code 100.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 130);
		intent.putExtra("outputFormat", "jpg");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 100);
	}

	/**
	 * 将照片文件读出并转为Base64字符串
	 */
	public String getPicfileStreamString() {
		// Reads the photo file into a buffer sized from its length and stores the Base64 form in
		// fileStream, also returning it.
		byte[] data = null;
		try {
			File file = new File(photoPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
		} catch (Exception e) {
			ThrowException(e);
		}
		fileStream = Base64Utility.encode(data, 0, data.length);
		return fileStream;

	}

	// 添加跟踪记录弹出框
	public void addFollowRecordDialog() {
		// New trace-note dialog. Empty content keeps it open with a message; otherwise the dialog
		// closes and addFollowRecord runs while the progress dialog shows.
		View view = LayoutInflater.from(this).inflate(R.layout.buiness_centen_folllowrecord_add_content_layout, null);
		final EditText contentEd = (EditText) view
				.findViewById(R.id.buiness_centen_folllowrecord_add_content_layout_content_ed); // 内容
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		addDialog = new Dialog(this);
		addDialog.setTitle("新建跟踪记录");
		addDialog.setContentView(view);
		addDialog.show();

		addDialog.getWindow().setLayout(Global.getWidth() - 30, addDialog.getWindow().getAttributes().height - 50);

		// 确定按钮
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果内容栏为空，提示不能为空
				if ("".equals(contentEd.getText().toString())) {
					ShowMsgBox("内容不能为", "提示", "确定", null);
				} else {
					ShowProDlg("正在添加...");
					addDialog.cancel();
					String content = contentEd.getText().toString();
					addFollowRecord(memberGuid, content);
				}
			}
		});

		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.cancel();
			}
		});
	}

	// 跟踪记录搜索弹出框
	public void searchFollowRecordDialog() {
		// Search dialog for trace notes by date range, operator and content. The operator list is
		// fetched again each time the dialog opens.
		View view = LayoutInflater.from(this).inflate(R.layout.buiness_centen_folllowrecord_search_layout, null);
		final TextView startTimeTv = (TextView) view.findViewById(R.id.search_time_start_tv); // 开始时间
		final TextView endTimeTv = (TextView) view.findViewById(R.id.search_time_end_tv);
		Button startTimeBtn = (Button) view.findViewById(R.id.search_time_start_btn);
		Button endTimeBtn = (Button) view.findViewById(R.id.search_time_end_btn);

		final Spinner userAccountSp = (Spinner) view
				.findViewById(R.id.buiness_centen_folllowrecord_search_layout_user_ed);
		final EditText contentEd = (EditText) view
				.findViewById(R.id.buiness_centen_folllowrecord_search_layout_content_ed); // 内容
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

		termSpinnerStr = new ArrayList<String>();
		termSpAdapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, termSpinnerStr);
		termSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置Spinner的适配器
		userAccountSp.setAdapter(termSpAdapter);

		// 从服务器获取操作员帐号集合
		getUserList();

		// 创建对话框对象
		final Dialog builder = new Dialog(this);
		// 设置标题
		builder.setTitle("搜索条件");
		// 设置内容
		builder.setContentView(view);
		builder.show();

		builder.getWindow().setLayout(Global.getWidth() - 30, builder.getWindow().getAttributes().height - 50);

		// 开始时间按钮
		startTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DateTimeView dateView = new DateTimeView(MainAct.this);
				dateView.showDateOnly();
				dateView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startTimeTv.setText(dateView.getDateTimeToStr());
					}
				});
				dateView.setNegativeButton("清除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startTimeTv.setText("");
					}
				});
				dateView.show();
			}
		});

		// 结束时间按钮
		endTimeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DateTimeView dateView = new DateTimeView(MainAct.this);
				dateView.showDateOnly();
				dateView.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endTimeTv.setText(dateView.getDateTimeToStr());
					}
				});
				dateView.setNegativeButton("清除", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						endTimeTv.setText("");
					}
				});
				dateView.show();
			}
		});

		// 确定按钮
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将搜索条件保存下来
				ShowProDlg("正在查找...");
				recordStartTime = startTimeTv.getText().toString();
				recordEndTime = endTimeTv.getText().toString();

				// Start and end are compared as strings. A start after the end shows a message and
				// keeps the dialog open.
				if ((!"".equals(recordStartTime) && !"".equals(recordEndTime))
						&& recordStartTime.compareTo(recordEndTime) > 0) {
					ShowMsgBox("开始时间不能大于截止时间!", "提示", "确定", null);
				} else {
					// Position 0 is "不限" and means no operator filter; any other position indexes
					// termSpinnerStr.
					if ((int) userAccountSp.getSelectedItemId() == 0)
						recordUseAccount = "";
					else
						recordUseAccount = termSpinnerStr.get((int) userAccountSp.getSelectedItemId());

					recordContent = contentEd.getText().toString();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 查找跟踪记录
							loadingData[6][0] = 0;
							loadingData[6][1] = 0;
							getMemberTracePaged(0);
							UpdateView(new ViewUpdate() {

								@Override
								public void OnUpdate() {
									adpFollowRecord.notifyDataSetChanged();
									DismissProDlg();
									builder.cancel();
								}
							});
						}
					}).start();
				}
			}
		});

		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	// 获取操作员集合
	public void getUserList() {
		// "不限" is always added first, so spinner position 0 is the no-filter choice, and operator
		// names from the Text column follow it. The list is filled on this worker thread, and the
		// adapter is notified on the main thread.
		new Thread() {
			@Override
			public void run() {
				String action;
				Object[] result;
				action = "ShiftLogin/GetUserList";
				try {
					result = NetworkService.getRemoteClient().Call(action,
							new Object[] {});
					DataRecord dr;

					termSpinnerStr.add("不限");
					if (result.length >= 1) {
						dr = DataRecord.Parse(result[0].toString());

						for (int i = 0; i < dr.getRows().size(); i++) {
							termSpinnerStr.add((String) dr.getRow(i).get("Text"));
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							termSpAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	// 添加跟踪记录
	public void addFollowRecord(final String memberGuid, final String content) {
		// On success, resets the trace counters and reloads page 0. When the call returns, the
		// progress dialog closes whether or not result[0] is true.
		new Thread() {
			public void run() { // run()在新线程中运行
				String action;
				Object[] result;
				action = "BusinessCenter/AddTraceNote";
				try {
					result = NetworkService.getRemoteClient().Call(action, new Object[] { memberGuid, content });
					for (int i = 0; i < result.length; i++) {
						SplashScreen.myLog(i + "添加跟踪记录----> " + result[i]);
					}
					if (Boolean.parseBoolean(result[0].toString())) {
						loadingData[6][0] = 0;
						loadingData[6][1] = 0;
						getMemberTracePaged(0);
					} // 刷新
					UpdateView(new ViewUpdate() {
						public void OnUpdate() { // OnUpdate()在主线程中运行
							adpFollowRecord.notifyDataSetChanged();
							DismissProDlg();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();

	}

	// 删除跟踪记录
	public void deleteFollowRecord(final String recordGuid) {
		// Deletes a note by its Id, using the same reload pattern as addFollowRecord.
		new Thread() {
			public void run() { // run()在新线程中运行
				String action;
				Object[] result;
				action = "BusinessCenter/DeleteTraceNote";
				try {
					result = NetworkService.getRemoteClient().Call(action, new Object[] { recordGuid });
					for (int i = 0; i < result.length; i++) {
						SplashScreen.myLog(i + "删除跟踪记录----> " + result[i]);
					}
					if (Boolean.parseBoolean(result[0].toString())) {
						loadingData[6][0] = 0;
						loadingData[6][1] = 0;
						getMemberTracePaged(0);
					} // 刷新
					UpdateView(new ViewUpdate() {
						public void OnUpdate() { // OnUpdate()在主线程中运行
							adpFollowRecord.notifyDataSetChanged();
							DismissProDlg();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}
}
