package draderel.AndroidClient.BusinessCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.BusinessCenterAddCountAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterConsumeNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointExchangeAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterStoredValueNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterSurplusCountAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.MemberRegister.REG;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;
import draderel.AndroidClient.xmlparser.bean.City;
import draderel.AndroidClient.xmlparser.bean.County;
import draderel.AndroidClient.xmlparser.bean.Province;

/**
 * Member detail screen of the business center. A radio button row and a ViewPager switch between
 * member info, follow-up records and the history lists of the current member.
 */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener{
	public List<Map<String,String>> groupList;	//定义等级列表的list
	
	private RadioGroup mRadioGroup;		//选择按钮组的对象
	private RadioButton mRadioButton1,mRadioButton1_1,mRadioButton2,mRadioButton3,mRadioButton4,
				mRadioButton5,mRadioButton6,mRadioButton7;			//note详细页面选择按钮	
	private ArrayList<View> mViews;					//切换的页面视图数组
	private HorizontalScrollView mHorizontalScrollView;									//水平滚动条
	private ViewPager mViewPager;													//滚动视图对象
	private ImageView mImageView;													//水平滚动条下的移动图片
	private ArrayList<RadioButton> mRadioButton;
	private View view_00;		//初始页面
	private View view_01;		//信息页面
	private View view_02;		//跟进记录页面
	private View view_03;		//消费记录页面
	private View view_04;		//积分记录页面
	private View view_05;		//积分兑换记录页面
	private View view_06;		//储值记录页面
	private View view_07;		//剩余计次页面
	private View view_08;		//新增计次页面
	private DataRecord memberInfo;
	private DataRecord extMemberInfo;
	
	private String memberGuid=null;	//当前会员Guid
	private int tabSelection;		//当前页面
	
	private int type;
	private List<Map<String, String>> dsConsume;
	private BusinessCenterConsumeNoteAdapter consumeAdapter;
	private List<Map<String, String>> dsPoint;
	private BusinessCenterPointNoteAdapter adpPoint;
	private List<Map<String, String>> dsExchange;
	private BusinessCenterPointExchangeAdapter adpExchange;
	private List<Map<String, String>> dsValue;	
	private BusinessCenterStoredValueNoteAdapter adpValue;
	private List<Map<String, String>> dsCount;
	private BusinessCenterSurplusCountAdapter adpCount;
	private List<Map<String, String>> dsAddCount;
	private BusinessCenterAddCountAdapter adpAddCount;
	private List<Map<String, String>> followRecordList;	//跟进记录list
	private SimpleAdapter adpFollowRecord;
	private List<Boolean> isFirstLoad;	//记录历史记录是否需要加载的list
	private List<Integer> lvTotalCount;		//列表的总数量记录
	private RelativeLayout loadingRl;
	private TextView listLoadingTv;
	private TextView listTotalTv;
	
	private DataRecord operaPermition;
	private List<String> packages;
	private CalendarView builder;

	private boolean isEditMemberInfo;

	private EditText edtTrueName;
	private EditText edtMobile;
	private EditText edtFixPhone;	
	private EditText edtIdCard;
	private Spinner spnSex;
	private EditText edtBirthday;
	private Spinner spnLevel;
	private EditText edtMeno;
	private EditText edtAddress;
	private EditText etcommon;
	private Spinner spinner;
	private EditText checkETT;
	
	//注册信息用地区选择的全局变量
		private Province p;
		private City city;
		private County county;
		
		
		//向服务器传递的照片
		private String fileStream;
		private String ImagePath;
		private DataRecord memberEx;
		
		private DataRecord memberExpInfo;
		private EditText id;
		
		private List<Map<String, Object>> listItems;//菜单选项
		private MyAdapter myAdapter;
		
		private int birthDayType;//阳历还是阴历

	/**
	 * Reads the intent extras, inflates the pages and builds the list adapters. Also wires the
	 * save, read-card, operate and jump menus. Pages for count consumption are dropped when the
	 * menu permission lacks "CountConsume".
	 */
	private void InitComponents(){		
		type=getIntent().getIntExtra("type", 0);
		
		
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
		
		// btn1_1 (follow-up records) is added last, after btn7, so the button list keeps the same
		// relative order as mViews.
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
		view_00=getLayoutInflater().inflate(R.layout.businesscenter_main_null, null);
		view_01=getLayoutInflater().inflate(R.layout.businesscenter_main_info, null);
		view_02=getLayoutInflater().inflate(R.layout.business_center_follow_record, null);
		view_03=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_04=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_05=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_06=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_07=getLayoutInflater().inflate(R.layout.common_listviewext, null);
		view_08=getLayoutInflater().inflate(R.layout.common_listviewext, null);		
		
		
		
		// view_00 comes first and has no button. view_02 (follow-up records) goes last, matching
		// btn1_1 at the end of mRadioButton.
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
			// Buttons 6 and 7 and views 07 and 08 are removed together, so the remaining buttons
			// and pages keep the same relative order.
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
		
		
		memberGuid=getIntent().getStringExtra("memberGuid");
		
		isFirstLoad=new ArrayList<Boolean>();
		lvTotalCount=new ArrayList<Integer>();
		// Always nine flags, one per inflated page. The count stays nine even when the two count
		// pages were removed above.
		for(int i=0;i<9;i++){
			isFirstLoad.add(true);
		}
		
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
		adpFollowRecord=new SimpleAdapter(this, followRecordList, 
				R.layout.businesscenter_follow_record_item, 
				new String[]{"UserAccount","OperateTime","Content"}, 
				new int[]{R.id.business_centen_follow_record_item_user_tv,R.id.business_centen_follow_record_item_time_tv,
				R.id.business_centen_follow_record_item_content_tv});
		
		
		
		//保存使用
		MenuItem menuSave=(MenuItem)findViewById(R.id.menuSave);
		menuSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {							
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							// Saving only happens in edit mode on tab 0. Anywhere else the click
							// starts a thread that does nothing.
							if (isEditMemberInfo&&tabSelection==0) {
								// The detailed address may hold at most 50 characters.
								if (!UtilTool.cheakStringLength(edtAddress.getText().toString(), 50)) {
									ShowToast("详细地址长度不能大于50！");
									return ;
								}
								
								// 判断手机号码是否是11位
								if (edtMobile.getText().toString().trim().length() > 0) {
									// An optional leading 0, then 13 to 19, then nine more digits.
									// "13812345678" (11 digits) and "013812345678" (12 digits)
									// both pass. An empty field skips the check.
									if (! (Utility.IsMatch("^0{0,1}(13|14|15|16|17|18|19)[0-9]{9}$", edtMobile.getText().toString().trim()))) {
										ShowToast("手机号码格式不正确!");
										return;
									}
								}
								if (edtIdCard.getText().toString().trim().length() > 0) {
									if (!REG.IDCard(edtIdCard.getText().toString().trim())) {
										ShowToast("身份证格式不正确!");
										return;
									}
								}
								if (edtFixPhone.getText().toString().trim().length() > 0) {
									// An optional "(0755)", "010-" or whitespace prefix, followed
									// by 7 or 8 digits, e.g. "010-12345678".
									if (! Utility.IsMatch("(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,8}", edtFixPhone.getText().toString().trim())) {
										ShowToast("固定电话格式不正确!");
										return;
									}
								}
								// 扩展字段控件的id为1000加上字段序号
								int checkIndex = 0;
								// Every row advances checkIndex, whatever its type. So the control
								// with id 1000+n belongs to the nth extension row.
								for (Map<String, String> myRow : memberEx.getRows()) {
									switch (Integer.valueOf(myRow.get("DataType"))) {
									case 1:
									case 7:
									case 8:
									case 2:
									case 4:
									case 5:
										// Nullable "False" marks a required field. Only the
										// text-entry types 1, 2, 4, 5, 7 and 8 are checked for
										// emptiness.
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

								
								ShowProDlg("正在保存，请稍候...");
								// Each getColumns().add is followed by exactly one rows.add. This
								// keeps the nth value under the nth column, so new fields must be
								// added as a pair.
								DataRecord member=new DataRecord();
								List<String> rows=new ArrayList<String>();
								
								member.getColumns().add("Guid");
								rows.add(memberGuid);
								
								member.getColumns().add("TrueName");
								rows.add(edtTrueName.getText().toString());

								member.getColumns().add("Sex");
								rows.add(String.valueOf(spnSex.getSelectedItemPosition()));
								
								member.getColumns().add("MemberGroupGuid");
								List<String> list0=new ArrayList<String>();
								for(int i=0;i<groupList.size();i++){
									String value = groupList.get(i).get("Guid");
		    						list0.add(value);
								}
								// The spinner position indexes groupList, so the level spinner
								// must list levels in groupList order. A position outside the list
								// throws and ends in ThrowException.
								rows.add(list0.get(spnLevel.getSelectedItemPosition()));
								
							
								
								member.getColumns().add("Mobile");
								rows.add(edtMobile.getText().toString().trim());
								
								member.getColumns().add("Tel");
								rows.add(edtFixPhone.getText().toString());
								
								member.getColumns().add("IsLunar");
								// Without a CalendarView the stored IsLunar of the loaded member
								// is sent back unchanged. Otherwise birthDayType 0 sends "False"
								// and any other value sends "True".
								if(builder == null){
									rows.add((String)memberInfo.getRow(0).get("IsLunar"));
								}else {
									rows.add(birthDayType==0?"False":"True");
								}
								
								member.getColumns().add("Birthday");
								// A cleared birthday field is sent as an empty string, whatever
								// the calendar holds.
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
								// p, city and county must all be set before saving. A null one
								// throws here and the save is aborted.
								rows.add(String.valueOf(p.getID()));

								member.getColumns().add("CityId");
								rows.add(String.valueOf(city.getID()));
								
								member.getColumns().add("CountyId");
								rows.add(String.valueOf(county.getID()));
								

								SplashScreen.myLog("图片啊--------------------> "+(!("".equals(fileStream))));
								// The photo is uploaded before the member record is sent, and only
								// when fileStream is not the empty string.
								if(!("".equals(fileStream))){
									try{
										String methodName1="GoodsItemList/AddGoodsItemPhoto";
										Object[] results=NetworkService.getRemoteClient().Call(methodName1,new Object[]{fileStream});										
										for(int i=0;i<results.length;i++){
											SplashScreen.myLog("上传图片结果：---> "+results[i]);
										}
										// The upload call answers "true" in results[0] and the
										// stored path in results[1]. Only then is the ImagePath
										// column added, still before AddRow, so the column and its
										// value stay paired.
										if("true".equals(results[0].toString())){
											ImagePath=results[1].toString();
											
											member.getColumns().add("ImagePath");
											rows.add(ImagePath);
										}
									}catch(Exception e){
										// A failed upload is only logged. The member is still
										// saved, just without the ImagePath column.
										e.printStackTrace();
									}
								}
								
								member.AddRow(rows);
								extMemberInfo=null;
								if(memberExpInfo!=null){//说明有扩展字段
								extMemberInfo=new DataRecord();
								try{
									List<String> list=new ArrayList<String>();
									int i=0;
									// Same id scheme as the check above: every row takes the next
									// 1000+i id, whether it is an EditText or a Spinner.
									for (Map<String, String> myRow:memberExpInfo.getRows()) {
											extMemberInfo.AddColumns(myRow.get("Name"));
											if(Integer.valueOf(myRow.get("DataType"))==1||Integer.valueOf(myRow.get("DataType"))==2||Integer.valueOf(myRow.get("DataType"))==4||Integer.valueOf(myRow.get("DataType"))==5||Integer.valueOf(myRow.get("DataType"))==8){			
												etcommon=(EditText)findViewById(1000+i);
												i++;
											}else if(Integer.valueOf(myRow.get("DataType"))==3||Integer.valueOf(myRow.get("DataType"))==6){
												spinner=(Spinner)findViewById(1000+i);
												i++;
											}else{
												etcommon=(EditText)findViewById(1000+i);
												i++;
											}
											switch(Integer.valueOf(myRow.get("DataType"))){
											case 1:
											case 2:
											case 4:
											case 5:
											case 7:
											case 8:
												list.add(etcommon.getText().toString());
												
												break;
											case 3:
												// Type 3 is a yes/no spinner, sent as "1" for "是"
												// and "0" for anything else.
												if(spinner.getSelectedItem().toString().equals("是")){
													list.add("1");
												}else{
													list.add("0");
												}												
												break;
											case 6:
												// Type 6 adds no value when there is no spinner or
												// no selected item.
												if(spinner!=null&&spinner.getSelectedItem()!=null) list.add(spinner.getSelectedItem().toString());
												break;
											}
									}
									extMemberInfo.AddRow(list);
								
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								String methodName19="BusinessCenter/EditMemberInfo";
								// The member record and the extension record go as two strings.
								// With no extension fields the second one is "".
								Object[] objResults=NetworkService.getRemoteClient().Call(methodName19, new Object[]{member.toString(),extMemberInfo==null?"":extMemberInfo.toString()});
								DismissProDlg();
								
								// objResults[1] carries the server's message, which is shown
								// whatever the outcome. An empty result array shows "保存失败"
								// instead.
								if(objResults.length>0){
									ShowMsgBox(objResults[1].toString(),"提示","确定",null);
								}else{
									ShowMsgBox("保存失败","提示","确定",null);
								}
							}
						}catch(Exception ex){
							// Any exception in the save path, including failed lookups above, is
							// handed to ThrowException.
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
				ReadCard();
			}
		});
		//操作菜单
		MenuItem menuOperate=(MenuItem)findViewById(R.id.menuOperate);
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
				menu.setHeaderTitle("操作");
				// Until operaPermition is loaded the menu shows only its header. Once loaded,
				// "重打印" (id 7) is always present. The item ids 1 to 7 and 11 to 14 are what the
				// selection handler receives.
				if (operaPermition != null) {
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ResetPassword"))){
						SubMenu modifyPassword = menu.addSubMenu("修改密码");
						modifyPassword.add(0, 11,0, "修改密码");
						modifyPassword.add(0, 12,1, "短信重置");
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
					// packages must be non-null by the time the menu opens, or this line throws.
					if(packages.contains("GiftPoint")){
						menu.add(0, 4,4, "赠送积分");
					}
					if(Boolean.valueOf((String)operaPermition.getRow(0).get("ValueTransfer"))||Boolean.valueOf((String)operaPermition.getRow(0).get("PointTransfer"))){
						SubMenu modifyPassword = menu.addSubMenu("转账");
						if(Boolean.valueOf((String)operaPermition.getRow(0).get("ValueTransfer"))) modifyPassword.add(0, 14,0, "储值转账");
						if(Boolean.valueOf((String)operaPermition.getRow(0).get("PointTransfer"))) modifyPassword.add(0, 13,1, "积分转账");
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
		// setOnClickListener keeps only the latest listener, so a click on menuJump opens this
		// dialog.
		menuJump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
				builder.setIcon(R.drawable.menu);
				listItems = new ArrayList<Map<String, Object>>();
				builder.setTitle("跳转到");
				for(int i=0; i < Global.getModules().size(); i++){
					IModule module=(IModule)Global.getModules().get(i);
					//添加要显示的menu
					if(module.getCatalog().equals("业务中心") && !module.getText().equals("会员登记") && !module.getText().equals("单据管理")){
						Map<String, Object> map = new HashMap<String, Object>();
				        map.put("text", module.getText());
				        map.put("icon", module.getImageId());
				        listItems.add(map);
					}
				}	
				myAdapter = new MyAdapter(MainAct.this,listItems);
				builder.setAdapter(myAdapter, new DialogInterface.OnClickListener() {		
				@Override				
				public void onClick(DialogInterface dialog, int which) { // which是你选择的哪个子项的index					
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("fromBusinessCenter", true);
					// The target is picked by display text. An entry whose text matches none of
					// these branches opens nothing, and `which` indexes listItems in insertion
					// order.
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
						// Unlike the other targets, the rule-count page gets its own class name as
						// SourceActivity.
						intent.putExtra("SourceActivity", "draderel.AndroidClient.AddRuleCount.MainAct");
						intent.putExtra("memberGuid", memberGuid);
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(draderel.AndroidClient.AddRuleCount.MainAct.class, intent, true);
					}
					
					// Closes any progress dialog still open once a jump target has been chosen.
					DismissProDlg();
				}				
				});			
				builder.create().show();		
				}//end 	menujump OnClick	
			});
	}//end init
}
