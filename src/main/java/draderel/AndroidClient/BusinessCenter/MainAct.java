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

public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener{
	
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
	private List<Map<String,String>> dsConsume;
	private LinearLayout expInfo;
	private DataRecord memberExpInfo;
	private DataRecord operaPermition;
	private DataRecord extMemberInfo;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView;
	private ArrayList<RadioButton> mRadioButton;
	private View view_00,view_01,view_02,view_03,view_04,view_05,view_06,view_07,view_08;

	private EditText addTime,endTime;
	private ListViewExt countConsumeLv;
	private ImageView memberImg;
	private EditText checkETT,oldCardId,newCardId,returnCardMoney,old,newTime,password,confirm;
	private EditText edtTrueName,edtMobile,edtFixPhone,edtIdCard,edtBirthday,edtAddress,edtMeno,memberPassword,id;
	private CalendarView builder;
	private Spinner date;		
	private ArrayAdapter dateAdapter;
	private CheckBox chxIsLunar;//农历
	private Button bithdayClearBtn;	
	private int birthDayType;
	private Dialog addDialog;
	private EditText oldPassWordEd,transferNumber,transferPassword,transferId,transferName,transferOther;
	private String[]sItems;
	private Spinner spinner;
	private ListViewExt followRecordLv;
	private List<Map<String,String>> followRecordList;
	private SimpleAdapter adpFollowRecord;
	private ArrayAdapter<String> adapter;
	private EditText etcommon;
	private TextView provinceTv,cityTv,countyTv; //省 市 区
	private ListView lvDialogP,lvDialogCounty,lvDialogCity;
	public List<Map<String,String>> groupList;// 会员等级
	private TextView changeText;

	private ArrayAdapter<String> termSpAdapter;
	private List<String> termSpinnerStr;
	private ListViewExt addPointLv,addValueLv,addCountLv;
	private int countyId;
	
	private List<Map<String,String>> dsExchange;
	private BusinessCenterPointExchangeAdapter adpExchange;
	private ListViewExt giftExchangeLv;
	private boolean[]isFalse;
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
	private boolean isShowing = false;
	private boolean isTimeShowing = false;
	private String toName = null;

	private Lamp_TextView txtCardId, txtMemberGroup, txtPoint, txtValue;
	private TextView txtLabelValue, txtDurationTime;
	private List<Map<String,Object>> listItems;
	private List<String> packages;
	private Object notFirstObj;
	private Object[] notFirstRes;
	private MyAdapter myAdapter;
	private List<Integer>hideTab;
	private int tabSelection=0;
	private boolean isEditMemberInfo;
	private String[][] myItems;
	private String[] mItems;
	private float mCurrentCheckedRadioLeft;
	private RadioButton mRadioButton1,mRadioButton1_1,mRadioButton2,mRadioButton3,mRadioButton4,mRadioButton5,mRadioButton6,mRadioButton7;
	
	
	final int MENU_ModifyPassword=11;
	final int MENU_ResetPassword=12;
	final int MENU_Point=13;
	final int MENU_Value=14;
	private List<Boolean> isFirstLoad;

	private Spinner spnLevel, spnSex;

	private ArrayAdapter<String> levelAdapter;
	private List<String> levelList=new ArrayList<String>();
	private String levelValue;
	
	private List<Province> ProvinciesList=new ArrayList<Province>();
	private List<City> citiesList=new ArrayList<City>();
	private List<County> countiesList=new ArrayList<County>();
	private List<City> citiesListShow=new ArrayList<City>();
	private List<County> countiesListShow=new ArrayList<County>();
	private AreaProvinceAdpater areaProvinceAdpater;
	private AreaCityAdpater areaCityAdpater;
	private AreaCountyAdpater areaCountyAdpater;
	private Province p=new Province();
	private City city=new City();
	private County county=new County();
	private int provinceId,cityId;
	private TextView regShopTv;
	private Handler myHandler =new Handler(){
    	 public void handleMessage(Message msg) { 
       
    		   // Message 0 rebuilds the area index. Message 1 carries the loaded count in arg1 and
    		   // the total in arg2. For example, arg1 20 and arg2 57 show "20" and "57". Other
    		   // codes are ignored.
    		   switch (msg.what) { 
       case 0: 
            	   
    			   initAreaIndex();          	       
               break; 
           case 1:             	  
        	   listLoadingTv.setText(String.valueOf(msg.arg1)); 
        	   listTotalTv.setText(String.valueOf(msg.arg2));
        	   
        	                 	   
               break; 
       default: 
            	   
            	   
           break; 
              } 
          } 
	} ;
	private int accountType = 2;
	private boolean isFirst = true;
	private boolean isFirstOpen = true;
	private RelativeLayout  relative = null;
	
	private int type = 0;
	private boolean isFirstLoadStoreTel = true;
	
	private String memberGuid = null;//会员id
    
    private String Transferpassword="";
    private static final int pageSize=20;
	
    private int[][] loadingData=new int[7][2];
    
    private String fileStream="";
	private String photoPath;
	private String ImagePath="";
	private String recordContent="";
	private String recordUseAccount="";
	private String recordStartTime="";
	private String recordEndTime="";
	
	public MainAct() {
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The content view must be set before InitComponents, so the layout's controls exist when
    	// they are initialized.
    	setContentView(R.layout.businesscenter_main_one);

    	InitComponents(); // 初始化控件
    	// Starts a background request and returns at once. The level spinner fills in later.
    	getMemberLevel();//会员等级
    }
    /**
	 * 获取会员等级
	 */
	private void getMemberLevel() {
		// 获取分组列表
		groupList	= new ArrayList<Map<String,String>>();
		groupList.clear();
		// The network call runs off the main thread, and the results come back through UpdateView.
		new Thread(){
			public void run() {
				try {
					String action = "MemberGroup/GetMemberGroupList";
					Object[] results = NetworkService.getRemoteClient().Call(action);
					// results[0] holds a count as text. Rows in results[1] are parsed only when
					// that text is non-empty and above zero, so a count of "0" or "" leaves
					// groupList empty. Text that is not a number throws NumberFormatException,
					// which the catch below handles.
					if(results[0].toString().length()>0 && Integer.parseInt(results[0].toString())>0) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for(int i=0;i<data.getRows().size();i++) {
							groupList.add(data.getRow(i));
						}
					}
					// Group names are appended in groupList order, so index i in levelList and row
					// i in groupList describe the same group. The selection loop below depends on
					// this.
					int i;
					for (i = 0; i < groupList.size(); i++) {
						String value = groupList.get(i).get("GroupName");
						levelList.add(value);
					}
					// The adapter refresh and spinner selection go through UpdateView instead of
					// running directly on this worker thread.
					UpdateView(new ViewUpdate(){
						@Override
						public void OnUpdate() {
							levelAdapter.notifyDataSetChanged();
							// Selects the last row whose Guid equals levelValue. If no row
							// matches, or levelValue is null, the spinner keeps its current
							// selection.
							for(int i=0;i<groupList.size();i++) {
								if(groupList.get(i).get("Guid").equals(levelValue))
									spnLevel.setSelection(i);
							}
						}});
				} catch (Exception e) {
					// Any failure, including a bad count or record text, is printed and then
					// passed to ThrowException. The request is not retried.
					e.printStackTrace();
					ThrowException(e);
				}
			};
		}.start();
	}
    @Override
    public void OnAnimationCompleted() {
        	// The setup below runs only on the first completed animation. Later calls return at
        	// once, so listeners are never registered twice.
        	if(isFirstOpen) {
        		isFirstOpen = false;
        	}else {
        		return;
        	}
        	// Listeners and variables are set up before the pager is moved to page 1 and before
        	// packages and the info layout are loaded.
        	iniListener(); // 初始化监听
    		iniVariable(); // 初始化变量	
    		mViewPager.setCurrentItem(1);
        	GetPackages();
    		InitInfoLayout();
    }
    @Override
    protected void onResume() {
    	// Title and button text are set on every resume, before the base class resume runs.
    	setTitle("会员信息");
    	setButtonContent("返回");
    	super.onResume();
    }
}
