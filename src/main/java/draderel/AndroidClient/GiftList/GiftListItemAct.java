/*
 * Builds a form for creating or editing a gift: type 0 starts blank, and type 1 fills the fields
 * from the map passed in the intent's item extra. On creation, worker threads load the gift types,
 * the member groups, the stored picture and the server-defined extension fields, and each hands
 * its result to the UI thread through UpdateView. The save button stays disabled until the
 * extension-field request has finished. The selected gift-type position picks one of three extra
 * sections (goods count, stored value or coupon), and their pickers are filled from a cache in
 * Global and then reloaded from the server. A picture from the gallery or the camera goes through
 * a crop activity and is kept as base64 in fileStream. Saving checks the form, builds a one-row
 * DataRecord of gift fields plus one of extension values, uploads any new picture first, sends
 * both records, and on success mirrors the gift into the local Gift table.
 */
package draderel.AndroidClient.GiftList;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.MemberGroupAllCouponAdapter;
import draderel.AndroidClient.Components.Adapter.MemberGroupGoodsAdpater;
import draderel.AndroidClient.Components.Base64Utility;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.SerializableMap;
import draderel.AndroidClient.tools.UtilTool;

public class GiftListItemAct extends BaseActivityChild {

	/**
	 * Every background loader and saveGiftInfo read this, so getIntentData must set it before any
	 * of them starts.
	 */
	private int type = 0;		// 0：新建礼品  1：编辑

	/**
	 * Scratch reference: AddField leaves it on the last boolean or dropdown spinner it built, and
	 * saveGiftInfo reassigns it by id for each such row before reading it.
	 */
	private Spinner spinner;
	
	private ScrollView scrollView;
    private LinearLayout linear;// 中间的主要布局
	/**
	 * Scratch reference reassigned by AddField for each text-like field, by the date and picklist
	 * click handlers to the tapped view, and by saveGiftInfo when it reads values by id; dialog
	 * callbacks write into whatever it points at when they fire.
	 */
	private EditText etcommon;		// new edittext
	private EditText describeEd;	// 描述
	private EditText barcodeEd, nameEd, needPointEd, menoEd;
	private Spinner typeSp, weiXinSp;	// 下拉框
	private NumericBox numBox;
	private ImageView picImg;
	private TextView timeTv;
	/**
	 * Shows the comma-joined names of the chosen member groups; it is enabled only while
	 * memberCheck is checked.
	 */
	private TextView memberGroupEd;
	private CheckBox memberCheck;
	
	private Button timeBtn;
	private MenuItem okBtn, cancelBtn;
	
	/**
	 * setTypeLayout shows this section for type positions 1 to 3, with tpyeItemView01 for the
	 * stored-value case and tpyeItemView02 for the goods and coupon cases.
	 */
	private View tpyeItemView;
	private View tpyeItemView01;
	private View tpyeItemView02;
	private TextView typeNameTv;
	private TextView itemNameTv;
	private Spinner typeItemSp;
	private NumericBox typeCountBox;
	private EditText typeValueEd;
	private CheckBox extrCheck;

	/**
	 * Stays empty for new gifts, so lookups such as GoodsItemGuid return null there and the
	 * selection loops never match.
	 */
	private Map<String, String> item = new HashMap<String, String>();   // 详细信息
	/**
	 * Backing list of mAdpater; it is cleared and refilled in place rather than replaced, so the
	 * adapter keeps showing the same list object.
	 */
	private List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
	private MemberGroupGoodsAdpater mAdpater;
	
	/**
	 * Backing list of allCouponAdapter, refilled in place in the same way as goodsList.
	 */
	private List<Map<String, String>> allCouponList = new ArrayList<Map<String, String>>();
	private MemberGroupAllCouponAdapter allCouponAdapter;
	
	private ArrayAdapter<String> typeAdapter;
	/**
	 * Stays empty unless a crop result was saved and encoded; when it is non-empty, saving uploads
	 * it before sending the gift.
	 */
	private String fileStream = "";		// 图片的base64编码
	/**
	 * Path sent with the gift: empty for new gifts, the stored path for edits, with the server URL
	 * prefix turned into a leading slash.
	 */
	private String ImagePath = "";		// 图片路径
	/**
	 * Set by newFilePath to gift_item_pic.jpg in the account's photo folder; the camera writes
	 * there, and the reduced image, the crop result and the base64 encoding all reuse that file.
	 */
	private String photoPath;    		// 拍照的图片路径
	
	/**
	 * groupList01 holds the groups not chosen and groupList02 the chosen ones; the dialog adapters
	 * wrap these same lists, so moves in the dialog change them directly.
	 */
	private List<Map<String, String>> groupList01 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> groupList02 = new ArrayList<Map<String, String>>();
	private GroupLvAdapter groupAdp01;
	private GroupLvAdapter groupAdp02;
	private ProgressBar picPor;
	
	/**
	 * Holds only the names shown by typeSp, in the same order as giftTypeList, so one spinner
	 * position indexes both lists.
	 */
	private List<String> giftTypeShowList;
	private List<Map<String, String>> giftTypeList;
	private ArrayAdapter<String> weiXinAdapter;

	/**
	 * Current text of a picklist field split on commas, used to pre-tick the matching options.
	 */
	private String []sItems;
	private String [] mItems;         	// 多选的选项
	private DataRecord giftExpInfo;    // 礼品拓展信息
	/**
	 * Row k holds the options of the k-th picklist that AddField built with options; that
	 * picklist's EditText stores k as its tag.
	 */
	private String [][]myItems;    // 二维数组（ 多选的选项）
	/**
	 * Checked state per option of the open picklist dialog; the dialog writes each toggle into it
	 * and the OK handler reads it.
	 */
	private boolean [] checkedOptions;          // 中间过渡变量
	/**
	 * Running row index in AddField: each extension row's label gets id i+5000 and its input gets
	 * id i+1000.
	 */
	private int i ;
	/**
	 * Next free slot in myItems; it advances only for picklists that have options.
	 */
	private int j ;
	/**
	 * True while a date or picklist dialog is open, so a second tap does not open another one;
	 * every button and cancel path sets it back to false.
	 */
	private boolean isShowing = false;
	// 数据类型 ：1文本，2数字，3布尔，4小数 ，5日期时间(yyyy-MM-DD) , 6下拉列表(单选） ，7选项列表(多选)，8日期(年不显示，固定这一天）
	private static final int DataTypes_String = 1;
	/**
	 * Each extension row's DataType value is one of these codes; it selects the input AddField
	 * builds and how saveGiftInfo reads the value back.
	 */
	private static final int DataTypes_Int = 2;
	private static final int DataTypes_Boolean = 3;
	private static final int DataTypes_Decimal = 4;
	private static final int DataTypes_DateTime = 5;
	private static final int DataTypes_Dropdown = 6;
	private static final int DataTypes_Picklist = 7;
	private static final int DataTypes_FixedDate = 8;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before setOnClick and getIntentData, which use the views;
		// getIntentData then sets type and item, which getImgShow, getGroupListData and
		// getGiftTypeList read from their threads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist_item_act);
		initView();		
		setOnClick();
		
		getIntentData();
		getImgShow();
		getGroupListData();
		getGiftTypeList();
		
		/*
		 * 打开软键盘
		 */
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				UtilTool.getFocus(barcodeEd);
			}
		});

	}

	@SuppressWarnings("unchecked")
	public void getIntentData() {
		// A missing extra gives 0, which is handled as a new gift.
		type = getIntent().getIntExtra("type", 0);
		if(type ==1) {
			okBtn.setTextViewText("保存");
			// For edits the extras must carry the gift as a SerializableMap under item; when it is
			// null, item stays empty and the fields stay blank.
			SerializableMap map = (SerializableMap)getIntent().getExtras().getSerializable("item");
			if(map!=null) {
				item = (Map<String, String>)map.getMap();
				
				for(String key : item.keySet()) {
					SplashScreen.myLog("礼品详细信息---> "+key + " === " + item.get(key));
				}
				setView();
			}
		}else {
			// The description box is made visible here only for new gifts; for edits setView just
			// fills it.
			describeEd.setVisibility(View.VISIBLE);
			okBtn.setTextViewText("确定");
		}
		// Called in both modes, because its completion is what enables the save button.
		getGiftExtensionsInfo();
	}
	
	public void initView() {
		scrollView = (ScrollView)findViewById(R.id.gift_ScrollView);
		barcodeEd = (EditText) findViewById(R.id.giftlist_item_act_barcode_ed);
		nameEd = (EditText) findViewById(R.id.giftlist_item_act_name_ed);
		needPointEd = (EditText) findViewById(R.id.giftlist_item_act_point_ed);
		timeTv = (TextView) findViewById(R.id.search_time_tv);
		menoEd = (EditText) findViewById(R.id.giftlist_item_act_meno_ed);
		describeEd = (EditText)findViewById(R.id.giftlist_item_act_describe_ed);
		typeSp = (Spinner) findViewById(R.id.giftlist_item_act_type_sp);
		weiXinSp = (Spinner)findViewById(R.id.giftlist_item_act_weixin_sp);
		numBox = (NumericBox) findViewById(R.id.giftlist_item_act_num);
		picImg = (ImageView) findViewById(R.id.giftlist_item_act_img);
		picPor = (ProgressBar)findViewById(R.id.gift_pic_progressBar);
		
		memberGroupEd = (TextView)findViewById(R.id.giftlist_item_act_membergroup_textview);
		memberCheck = (CheckBox)findViewById(R.id.giftlist_item_act_membergroup_checkbox);
		
		timeBtn = (Button) findViewById(R.id.search_time_btn);
		okBtn = (MenuItem) findViewById(R.id.giftlist_item_act_ok_btn);
		// Save stays disabled until loadingEnd runs after the extension request, so no save is
		// built before giftExpInfo is known.
		okBtn.setEnabled(false);
		cancelBtn = (MenuItem) findViewById(R.id.giftlist_item_act_cancel_btn);
		tpyeItemView = findViewById(R.id.giftlist_item_type_layout);
		tpyeItemView01 = findViewById(R.id.giftlist_item_type_layout_01);
		tpyeItemView02 = findViewById(R.id.giftlist_item_type_layout_02);
		
		typeNameTv = (TextView)findViewById(R.id.giftlist_item_type_layout_name01_tv);
		itemNameTv = (TextView)findViewById(R.id.giftlist_item_type_layout_name02_tv);
		typeItemSp = (Spinner)findViewById(R.id.giftlist_item_type_layout_sp_tv);
		typeCountBox = (NumericBox)findViewById(R.id.giftlist_item_type_layout_count_box);
		typeValueEd = (EditText)findViewById(R.id.giftlist_item_type_layout_ed_tv);
		extrCheck = (CheckBox)findViewById(R.id.extr_check);
		linear = (LinearLayout)findViewById(R.id.addlinearlayout);

		timeTv.setHint("不填为永久有效");
		menoEd.setHint("最多可输入200字");
		
		giftTypeList = new ArrayList<Map<String, String>>();
		giftTypeShowList = new ArrayList<String>();
		// The adapter wraps giftTypeShowList itself, so getGiftTypeList adds names to that list
		// and then calls notifyDataSetChanged.
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				giftTypeShowList);
		typeSp.setPrompt("请选择类别");
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSp.setAdapter(typeAdapter);
		
		// Position 0 maps to IsHide False in both setView and saveGiftInfo, and position 1 maps to
		// True.
		weiXinAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{"微信端显示", "微信端隐藏"});
		weiXinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weiXinSp.setAdapter(weiXinAdapter);
	}
	
	public void setOnClick() {
		// Opens a date-only picker whose formatted result goes into timeTv, which is sent as
		// EndTime; when left blank, an empty EndTime is sent.
		timeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final DateTimeView timeView = new DateTimeView(GiftListItemAct.this);
				timeView.showDateOnly();
				timeView.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						timeTv.setText(timeView.getDateTimeToStr());
					}
				});
				timeView.setNegativeButton("取消",null);
				timeView.show();
			}
		});
		
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveGiftInfo();
			}
		});
		
		// The cast assumes this activity is hosted inside a NewBaseActivityGroup.
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((NewBaseActivityGroup)getParent()).backToPreviousAct();
			}
		});
		
		picImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// newFilePath runs first so photoPath is ready as the camera's output target
				// before the chooser appears.
				newFilePath();
				tipChooseMemberPhoto();
			}
		});
		
		typeSp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The spinner position, not the type's id, picks the layout, so the meaning of
				// positions 1 to 3 depends on the order of the types from the server or the cache.
				setTypeLayout(arg2);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		memberGroupEd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMemberGroupDialog();
			}
		});
		memberCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking greys out the group field and makes saveGiftInfo send no group ids,
				// although groupList02 keeps its rows.
				memberGroupEd.setEnabled(isChecked);
				if(!isChecked) {
					memberGroupEd.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}else {
					memberGroupEd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector));
				}
			}
		});
	}

	public void setView() {
		barcodeEd.setText(item.get("Barcode"));
		nameEd.setText(item.get("Name"));
		// An empty Point is treated as 0 before formatting; any other text must parse as a double.
		needPointEd.setText(UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("Point").equals("")?"0":item.get("Point"))));
		menoEd.setText(item.get("Meno"));
		describeEd.setText(item.get("Description"));
		// Only the text before the first space is shown, which drops a time part if the server
		// sends one.
		if(!item.get("EndTime").equals("")) {
			timeTv.setText(item.get("EndTime").split(" ")[0]);
		}
		numBox.setText(item.get("Number"));
		// IsHide False selects position 0 and any other value selects position 1; this local i
		// shadows the field of the same name.
		int i = item.get("IsHide").equals("False")?0:1;
		weiXinSp.setSelection(i);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setTitle(type == 0 ? "新建礼品":"礼品编辑");
	}

	public void getGiftTypeList() {
		// The cached list is used when it has rows; otherwise the list is fetched and then stored
		// in Global for later use.
		if(Global.getGiftTypeList().size() > 0) {
			SplashScreen.myLog("获取本地类别-----");
			giftTypeList = Global.getGiftTypeList();
			for(int i = 0; i < giftTypeList.size(); i++) {
				giftTypeShowList.add(giftTypeList.get(i).get("Name"));
			}
			typeAdapter.notifyDataSetChanged();
			if(type == 1) {
				for(int j = 0; j < giftTypeList.size(); j++) {
					// For edits, the type whose id equals the gift's GiftTypeGuid is selected;
					// with no match the spinner stays on its first entry.
					if(item.get("GiftTypeGuid").equals(giftTypeList.get(j).get("id"))) {
						typeSp.setSelection(j);
						break;
					}
				}
			}
			// ArrayAdapter item ids equal positions, so this passes the selected position to
			// setTypeLayout.
			setTypeLayout((int)typeSp.getSelectedItemId());
		}
		else {		
			new Thread(new Runnable() {				
				@Override
				public void run() {
					try {
						String action = "GiftList/GetGiftTypeList";
						// Rows are parsed from results[1]; a null result leaves the list empty and
						// skips the UI update.
						Object []results = NetworkService.getRemoteClient().Call(action, new Object[0]);
						if(results != null) {                		
							DataRecord dr = DataRecord.Parse(results[1].toString());
							for(int i = 0; i < dr.getRows().size(); i++) {          	
								Map<String, String> item = dr.getRow(i);
								// Rows are appended to giftTypeList on this worker thread, while
								// the display list, the cache and the spinner are only touched
								// inside the UI update.
								giftTypeList.add(item);
							}
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									Global.setGiftTypeList(giftTypeList);
									for(int i = 0; i < giftTypeList.size(); i++) {
										giftTypeShowList.add(giftTypeList.get(i).get("Name"));
									}
									typeAdapter.notifyDataSetChanged();
									if(type == 1) {
										for(int j = 0; j < giftTypeList.size(); j++) {
											if(item.get("GiftTypeGuid").equals(giftTypeList.get(j).get("id"))) {
												typeSp.setSelection(j);
												break;
											}
										}
									}
									setTypeLayout((int)typeSp.getSelectedItemId());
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
	
	public void setTypeLayout(int typeIndex) {
		// Position 1 shows the goods picker and count, 2 the value box, and 3 the coupon picker
		// and count; any other position hides the section. Each visit to 1 or 3 builds a fresh
		// adapter and starts a new load.
		switch (typeIndex) {
		case 1: //积分转计次
			tpyeItemView.setVisibility(View.VISIBLE);
			tpyeItemView01.setVisibility(View.GONE);
			tpyeItemView02.setVisibility(View.VISIBLE);
		
			typeNameTv.setText("积分转计次");
			itemNameTv.setText("计次项目：");
			
			// Edits show the gift's stored Count; new gifts start at 0.
			typeCountBox.setText(type == 0 ? "0" : item.get("Count"));
			
			mAdpater = new MemberGroupGoodsAdpater(this, goodsList, 1);
			typeItemSp.setPrompt("消费项目");
			typeItemSp.setAdapter(mAdpater);
			getAllGoodsItem();
			break;
		case 2: //积分转储值金
			tpyeItemView.setVisibility(View.VISIBLE);
			tpyeItemView01.setVisibility(View.VISIBLE);
			tpyeItemView02.setVisibility(View.GONE);
			
			typeNameTv.setText("积分转储值");
			
			// Edits format the gift's lower-case value key to the form UtilTool.chanageNumEndTwo
			// gives; new gifts start at 0.
			typeValueEd.setText(type == 0 ? "0" : UtilTool.chanageNumEndTwo(Double.parseDouble(item.get("value"))));
			break;
		case 3: //积分兑换券
			tpyeItemView.setVisibility(View.VISIBLE);
			tpyeItemView01.setVisibility(View.GONE);
			tpyeItemView02.setVisibility(View.VISIBLE);
		
			typeNameTv.setText("积分兑换券");
			itemNameTv.setText("电子券：");
			
			typeCountBox.setText(type == 0 ? "0" : item.get("Count"));
			
			allCouponAdapter = new MemberGroupAllCouponAdapter(this, allCouponList);
			typeItemSp.setPrompt("电子券");
			typeItemSp.setAdapter(allCouponAdapter);
			getAllCouponList();
			break;
		default:
			tpyeItemView.setVisibility(View.GONE);
			break;
		}
	}

	public void getAllGoodsItem() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The cached goods list is shown at once, copied into the adapter's list. Then
					// the full list is fetched again (page 0, Integer.MAX_VALUE rows) into a list of
					// its own, which replaces the shown rows on the UI thread, and the selection is
					// reapplied.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							if(Global.getGoodsList().size() != 0) {
								goodsList.clear();
								goodsList.addAll(Global.getGoodsList());
								mAdpater.notifyDataSetChanged();
								for(int i = 0; i < goodsList.size(); i++) {
									// Goods rows carry GoodsItemId, while the gift stores the
									// linked id as GoodsItemGuid; for a new gift that value is
									// null, so no row is selected.
									if(goodsList.get(i).get("GoodsItemId").equals(item.get("GoodsItemGuid"))) {
										
										typeItemSp.setSelection(i);
										break;
									}
								}
							}
						}
					});
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					String action = "MemberConsume/GetGoodsItemPaged";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{0,Integer.MAX_VALUE});
					// The list is accepted only when results[0] is a positive count and exactly
					// two results came back; otherwise rows stays empty, and the update below
					// clears both the shown list and the cache.
					if(Integer.parseInt(results[0].toString()) > 0 && results.length == 2) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for (int j = 0; j < data.getRows().size(); j++) {
							Map<String, String> item = data.getRow(j);
							rows.add(item);
						}
					}  
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							goodsList.clear();
							goodsList.addAll(rows);
							// The fresh rows also replace the cache, so the next visit shows them
							// at once.
							Global.setGoodsList(rows);
							mAdpater.notifyDataSetChanged();
							for(int i = 0; i < goodsList.size(); i++) {
								if(goodsList.get(i).get("GoodsItemId").equals(item.get("GoodsItemGuid"))) {
									typeItemSp.setSelection(i);
									break;
								}
							}
						}
					});      
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void getAllCouponList() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The cached coupons are copied into the adapter's list; the reload fills a list
					// of its own, which replaces them on the UI thread.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							if(Global.getCouponList().size() != 0) {
								allCouponList.clear();
								allCouponList.addAll(Global.getCouponList());
								allCouponAdapter.notifyDataSetChanged();
								for(int j = 0; j < allCouponList.size(); j++) {
									// Coupons match their Id against the gift's GoodsItemGuid, the
									// same field that holds the goods id in the goods case.
									if(allCouponList.get(j).get("Id").equals(item.get("GoodsItemGuid"))) {
										typeItemSp.setSelection(j);
										break;
									}
								}
							}
						}
					});
					final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					String action =   "MemberGroup/GetCanSendCouponSendPaged";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[]{0,Integer.MAX_VALUE});  
					// Here only a positive count in results[0] is required before results[1] is
					// parsed.
					if(Integer.parseInt(results[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for (int j = 0; j < data.getRows().size(); j++) {
							Map<String, String> item = new HashMap<String, String>();  

							// Each value is copied with toString into a new HashMap, so the rows
							// kept here are maps built by this loop.
							for(String key:data.getRow(j).keySet()) {
								item.put(key, data.getRow(j).get(key).toString());
							}
							rows.add(item);
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							allCouponList.clear();
							allCouponList.addAll(rows);
							Global.setCouponList(rows);
							allCouponAdapter.notifyDataSetChanged();
							for(int j = 0; j < allCouponList.size(); j++) {
								if(allCouponList.get(j).get("Id").equals(item.get("GoodsItemGuid"))) {
									typeItemSp.setSelection(j);
									break;
								}
							}
						}
					});
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void getImgShow() {
		new Thread() {
			@Override
			public void run() {
				// Only edits have a stored picture; for new gifts the thread just hides the
				// progress bar.
				if(type == 1) {
					SplashScreen.myLog("获取图片的路径------>" + item.get("ImagePath").toString());
					
					// The server URL prefix is replaced by a slash, so the request sends a
					// relative path.
					String ImagePath = item.get("ImagePath").toString().replace(SplashScreen.imgUrl, "/");
					if(ImagePath != null && !"".equals(ImagePath)) {
						String action = "GoodsItemList/GetPicByFilePath";
						try {
							Object []results = NetworkService.getRemoteClient().Call(action, new Object[]{ImagePath});
							// On success results[0] is the text true and results[1] holds the
							// image data, which MainAct.SaveImage writes as gift_item_pic.jpg in
							// the account's photo folder.
							if(results[0].toString().equals("true")) {
								String photoName = "gift_item_pic.jpg";
								String photoPath = Utility.GetPhotoDir() +Mglobal.getBusinessAccount()+ "/"+photoName;
								draderel.AndroidClient.AndroidClient.MainAct.SaveImage(results[1].toString(), photoName, Utility.GetPhotoDir()+Mglobal.getBusinessAccount(), false);
								File photoFile = new File(photoPath);
								// The picture is decoded and shown only if that file now exists.
								if(photoFile.exists()) {
									Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(photoPath);
									final BitmapDrawable  bitmapDrawable = new BitmapDrawable(bitmap);  
									UpdateView(new ViewUpdate() {
										@Override
										public void OnUpdate() {
											picImg.setBackgroundDrawable(bitmapDrawable);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ThrowException(e);
						}
					}
				}
				// Reached after the request whether it succeeded or threw, because exceptions from
				// the request are caught above.
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						picPor.setVisibility(ProgressBar.GONE);
					}
				});
			}
		}.start();
	}
	
	// 新建拍照(相机)图片的路径
	public void newFilePath() {
		// This is the same file name that getImgShow downloads into, so a new photo replaces the
		// downloaded one.
		photoPath = Utility.GetPhotoDir() +Mglobal.getBusinessAccount();
		File fp = new File(photoPath);
		// If the folder is missing and cannot be created, a toast is shown and the file name is
		// not appended.
		if (!fp.exists() && !fp.mkdirs()) {
			ShowToast("无法创建文件夹！");
		} else {
			photoPath += "/gift_item_pic.jpg";   // 保存的图片路径
			File myCaptureFile = new File(photoPath);
			// An existing file is deleted so the camera writes a fresh one; a missing file is
			// created empty.
			if (!myCaptureFile.exists()) {
				try {
					myCaptureFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}else {
				myCaptureFile.delete();
			}
		}	
	}
	
	// 图片选择-- Dialog
	public void tipChooseMemberPhoto() {
		Builder  builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the gallery with request code 0; item 1 opens the camera with
				// request code 1 and has it write to photoPath.
				switch (which) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setType("image/*");
					startActivityForResult(intent, 0);
					break;
				case 1:
					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(photoPath)));
					startActivityForResult(i, 1);
					break;
				default:
					break;
				}
				
			}
		};
		builder.setItems(
				new String[] { getResources().getString(R.string.pick_photo),
						getResources().getString(R.string.take_photo) }, listener);
		builder.setTitle("礼品拍照");
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	
	//拍照本地图片---照完之后回调此方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes form a chain: 0 (gallery) and 1 (camera) both lead to the crop
		// activity, which returns with code 2. Any result other than RESULT_OK is ignored.
		if (requestCode == 0) {// 本地相册返回图片
			switch (resultCode) {
			case RESULT_OK:
				startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		} else if (requestCode == 1) {// 拍照返回图片
			// 将保存在本地的图片取出并缩小后重新保存，再进行裁剪
			switch (resultCode) {
			case RESULT_OK:
				File picture = new File(photoPath);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the bounds, so width and height are known without
				// loading pixels.
				options.inJustDecodeBounds = true;
				BitmapFactoryInstrumentation.decodeFile(photoPath, options);
				int height = options.outHeight;
				int width = options.outWidth;
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// The second decode loads a reduced bitmap, which is what gets rotated and saved.
				options.inSampleSize = 3;// 图片缩放比例
				Bitmap cameraBitmap = BitmapFactoryInstrumentation.decodeFile(photoPath, options);
				// 角度

				if (width > height) {
					// A capture wider than it is tall is turned 90 degrees, so a bitmap 400 wide
					// and 300 high comes out 300 wide and 400 high.
					Matrix matrix = new Matrix();
					matrix.reset();
					matrix.setRotate(90);
					Bitmap newCameraBitmap = Bitmap.createBitmap(cameraBitmap, 0, 0,
							cameraBitmap.getWidth(), cameraBitmap.getHeight(),
							matrix, true);
					// The unrotated bitmap is recycled once the rotated copy exists, and the
					// variable then points at the copy.
					cameraBitmap.recycle();
					cameraBitmap = newCameraBitmap;
				}
				OutputStream os;
				try {
					// The reduced image overwrites the camera file at JPEG quality 90, and that
					// file is then passed to the crop step.
					os = new BufferedOutputStream(new FileOutputStream(picture));
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
					os.flush();
					os.close();
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
				cameraBitmap.recycle();
				startPhotoZoom(Uri.fromFile(picture));
				break;
			default:
				break;
			}
		} else if (requestCode == 2) {// 裁减返回
			
			switch (resultCode) {
			case RESULT_OK:
				try {
					// With return-data set, the crop activity puts the bitmap in the data extra; a
					// null bundle leaves the picture and fileStream unchanged.
					final Bundle extras = data.getExtras();
					if (extras != null) {
						final Bitmap photo = extras.getParcelable("data");
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								picImg.setImageBitmap(photo);
							}
						});
						// The cropped bitmap overwrites photoPath, and that file is what gets
						// base64 encoded for upload.
						File saveFile = new File(photoPath);
						if(!saveFile.exists()){
							saveFile.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(saveFile);
						photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();		
						getPicfileStreamString();
					}
				} catch (Exception e) {
					// Errors here are only logged, so a failed write leaves fileStream as it was.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}
	
	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// Asks for a 13:8 crop box and a 130 by 90 output that comes back inline as data rather
		// than in a file; the result arrives with request code 2.
		intent.putExtra("aspectX", 13); // 裁剪框比例
		intent.putExtra("aspectY", 8);
		intent.putExtra("outputX", 130); // 输出图片大小
		intent.putExtra("outputY", 90);
		intent.putExtra("outputFormat", "jpg"); // 返回格式
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);		
	}
	
	// 将图片转为base64编码数据
	public String getPicfileStreamString() {
		// Reads the whole file at photoPath in a single read sized by its length, encodes the
		// bytes as base64 and stores the text in fileStream, which saveGiftInfo uploads.
		byte[] data = null;
		try {
			File file = new File(photoPath);
			if(!file.exists()){
				file.createNewFile();
			}
			FileInputStream fis = new FileInputStream(file);
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ThrowException(e);
		} catch (IOException e) {
			e.printStackTrace();
			ThrowException(e);
		}
		fileStream = Base64Utility.encode(data, 0, data.length);
		return fileStream;
	}
	
	// 保存礼品信息
	public void saveGiftInfo() {
		// Barcode, name and points are checked in that order, and the first empty one stops the
		// save with a message box.
		if(barcodeEd.getText().toString().equals("")) {
			ShowMsgBox("编码不能为空", "提示", "确定", null);
		}else if(nameEd.getText().toString().equals("")) {
			ShowMsgBox("名称不能为空", "提示", "确定", null);
		}else if("".equals(needPointEd.getText().toString())) {
			ShowMsgBox("所需积分不能为空", "提示", "确定", null);
		}else {
			ShowProDlg("加载中...");
			// The gift keeps its picture unless a new one (non-empty base64 in fileStream) is
			// uploaded: the save thread does that first and sends the returned path instead.
			if (type == 0){
				ImagePath = "";
			}else{
				ImagePath = item.get("ImagePath");
			}
			
			// Columns and values are added in matching order: for edits Id comes first, followed
			// by the 14 listed columns, so a new gift sends 14 values and an edit sends 15.
			final DataRecord goodsInfo = new DataRecord();  
			if(type == 1) {
				goodsInfo.getColumns().add("Id");
			}
			goodsInfo.AddColumns("Barcode","Name","GiftTypeGuid","ImagePath","Point","Number","EndTime","Description","Meno",
					        "MemberGroupGuids","GoodsItemGuid","Count","Value","IsHide");
			List <String> goodsInfoList = new ArrayList<String>();
			if(type == 1) {
				goodsInfoList.add(item.get("Id"));
			}
			goodsInfoList.add(barcodeEd.getText().toString());
			goodsInfoList.add(nameEd.getText().toString());
			// The selected type position indexes giftTypeList, so the type list must already be
			// loaded.
			goodsInfoList.add(giftTypeList.get((int)typeSp.getSelectedItemId()).get("id"));
			
			// A path that contains the server URL prefix is cut back to a slash-led relative path,
			// the same form getImgShow sends.
			if(ImagePath.contains(SplashScreen.imgUrl)) {
				ImagePath = ImagePath.replace(SplashScreen.imgUrl, "/");
			}
			SplashScreen.myLog("编辑上传图片ImagePath------------->"+ImagePath);
			goodsInfoList.add(ImagePath);
			
			goodsInfoList.add(needPointEd.getText().toString().equals("") ? "" : needPointEd.getText().toString());
			goodsInfoList.add(numBox.getText().toString().equals("")?"":numBox.getText().toString());
			goodsInfoList.add(timeTv.getText().toString());
		
			goodsInfoList.add(describeEd.getText().toString());
			goodsInfoList.add(menoEd.getText().toString());
			// MemberGroupGuids   待选
			if(memberCheck.isChecked() && groupList02.size() > 0) {
				// Guids are joined with commas and the trailing comma is removed, so groups g1 and
				// g2 give g1,g2.
				String MemberGroupGuids = "";
				for(int i = 0; i < groupList02.size(); i++) {
					MemberGroupGuids+=groupList02.get(i).get("Guid")+",";
				}
				goodsInfoList.add(MemberGroupGuids.substring(0, MemberGroupGuids.length()-1));
			}else {
				goodsInfoList.add("");
			}
		
			// 根据礼品类别添加关联的项目
			if(typeSp.getSelectedItemId() == 1){
				// GoodsItemGuid carries the goods id for type position 1 and the coupon id for
				// position 3; other positions, or no coupons, send an empty string.
				goodsInfoList.add(goodsList.get((int)typeItemSp.getSelectedItemId()).get("GoodsItemId"));
			}else if(typeSp.getSelectedItemId() == 3 && allCouponList.size()!=0) {
				goodsInfoList.add(allCouponList.get((int)typeItemSp.getSelectedItemId()).get("Id"));
			}else {
				goodsInfoList.add("");
			}
			
			// An empty count is sent as 0.
			goodsInfoList.add(typeCountBox.getText().toString().equals("")?"0":typeCountBox.getText().toString());
			goodsInfoList.add(typeValueEd.getText().toString());
			// Spinner position 0 is sent as IsHide False and any other position as True.
			goodsInfoList.add(weiXinSp.getSelectedItemId()==0L?"False":"True");
			
			try {
				goodsInfo.AddRow(goodsInfoList);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// checkIndex advances for every extension row, so checkIndex+1000 is the id AddField
			// gave that row's input; only text-style rows with Nullable False are checked.
			int checkIndex = 0;
			if(giftExpInfo != null) {
				for(Map<String, String> myRow : giftExpInfo.getRows()) {
					switch (Integer.valueOf(myRow.get("DataType"))) {
					case DataTypes_String:
					case DataTypes_Int:
					case DataTypes_Decimal:
					case DataTypes_DateTime:
					case DataTypes_Picklist:
					case DataTypes_FixedDate:
						if(myRow.get("Nullable").toString().equals("False")) {
							EditText checkETT = (EditText)findViewById(checkIndex+1000);
							if(checkETT.getText().length() == 0) {
								checkETT.findFocus();  //获取焦点
								DismissProDlg();
								// The first empty required field stops the save, closes the
								// progress dialog and names the field by its Caption.
								ShowMsgBox((String)myRow.get("Caption")+"不能为空", "提示", "确定", null);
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
			}
			// 礼品选中的拓展选项
			final DataRecord giftExtInfo = new DataRecord();
			// giftExtInfo gets one column per extension row, named by its Name, and a single row
			// of values in the same order.
			if(giftExpInfo != null) {    
				List <String> list = new ArrayList<String>();
				int i = 0;
				for(Map<String, String> row : giftExpInfo.getRows()) {
					giftExtInfo.AddColumns(row.get("Name"));
					
					if(Integer.valueOf(row.get("DataType")) == DataTypes_String
							|| Integer.valueOf(row.get("DataType")) == DataTypes_Int
							|| Integer.valueOf(row.get("DataType")) == DataTypes_Decimal
							|| Integer.valueOf(row.get("DataType")) == DataTypes_DateTime
							|| Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
						// Inputs are found with the same i+1000 ids AddField assigned; boolean and
						// dropdown rows are spinners, and all other types are EditTexts.
						etcommon = (EditText)findViewById(i+1000);
						i+=1;
					}else if(Integer.valueOf(row.get("DataType")) == DataTypes_Boolean 
							 || Integer.valueOf(row.get("DataType")) == DataTypes_Dropdown) {  	
						spinner = (Spinner)findViewById(i+1000);
						i+=1;
					}else {
						etcommon = (EditText)findViewById(i+1000);
						i+=1;
					}
					switch (Integer.valueOf(row.get("DataType"))) {
					case DataTypes_Boolean:
						// A boolean is sent as 1 when its first option is selected and as 0
						// otherwise, matching how AddField treats DefaultValue 1.
						if(spinner.getSelectedItem().toString().equals("是")) {
							list.add("1");
						}else {
							list.add("0");
						}
						break;
					case DataTypes_String:
					case DataTypes_Int:
					case DataTypes_Decimal:
					case DataTypes_DateTime:
					case DataTypes_Picklist:
					case DataTypes_FixedDate:
						// Date fields send their text as shown, so a fixed date goes as month-day
						// with no year.
						list.add(etcommon.getText().toString());
						break;
					case DataTypes_Dropdown:
						// A dropdown with no options has no adapter and sends an empty string.
						if(spinner!=null && spinner.getSelectedItem()!=null) {
							list.add(spinner.getSelectedItem().toString());
						}else {
							list.add("");
						}
						break;
					}
				}

				try {
					giftExtInfo.AddRow(list);
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String action;
						// type picks EditGift for edits and addGift for new gifts.
						if(type == 1) {
							action = "GiftList/EditGift";
						}else {
							action = "GiftList/addGift";						
						}   
						// A failed upload throws, which stops the save before the gift is sent.
						if(fileStream !=null && !"".equals(fileStream)) {
							// When the upload reports true, the path the server returns is put
							// under ImagePath in row 0 before the gift is sent.
							Object []photo = NetworkService.getRemoteClient().Call("GoodsItemList/AddGoodsItemPhoto", new Object[]{fileStream});
							for(int i = 0; i < photo.length; i++) {
								SplashScreen.myLog("上传图片结果：---> "+photo[i]);
							}
							if("true".equals(photo[0].toString())) {
								goodsInfo.getRow(0).put("ImagePath", photo[1].toString());
							}
						}
						// Both records go in one call; a null result counts as a failure.
						Object [] results = NetworkService.getRemoteClient().Call(action, new Object[]{goodsInfo,giftExtInfo});

						SplashScreen.myLog("goodsInfo--->" + goodsInfo.toString());
						SplashScreen.myLog("extMemberInfo--->" + giftExtInfo.toString());
						for(int i = 0; results!=null && i < results.length; i++) {
							SplashScreen.myLog("礼品：---> "+results[i]);
						}    
						// Success requires results[0] to be the text true, and results[1] is then
						// shown as the message.
						if(results!=null && results[0].equals("true")) {	
							if(type == 0) {
								// The local Gift table mirrors barcode, name, points and number
								// for the business account; new gifts are inserted.
								DatabaseHelper helper = getDB();
								// 输入内容中的单引号需转义
								String s = String.format("INSERT INTO Gift(GiftId,GiftName,Point,GiftNumber,BusinessAccount) VALUES('%s','%s','%s','%s','%s')",
										barcodeEd.getText().toString().replace("'", "''"), nameEd.getText().toString().replace("'", "''"), needPointEd.getText().toString().replace("'", "''"),numBox.getText().toString().replace("'", "''"),Mglobal.getBusinessAccount());
								// A helper that is an SQLiteDatabase runs the statement through
								// SQLiteInstrumentation; any other helper runs execSQL directly.
								if(!((Object) helper instanceof SQLiteDatabase)) {
					            	helper.execSQL(s);
					            }else {
					            	SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) helper, s);
					            }
							}else if(type == 1){ // 编辑的时候
								// For edits the row is found by the old barcode from item, because
								// the form may have changed the barcode.
								ContentValues values=new ContentValues();
								values.put("GiftId", barcodeEd.getText().toString());
								values.put("GiftName",nameEd.getText().toString());
								values.put("Point",needPointEd.getText().toString());
								values.put("GiftNumber",numBox.getText().toString());
								String where="GiftId=? and BusinessAccount=?";
								getDB().update("Gift", values, where, new String[] { item.get("Barcode"),Mglobal.getBusinessAccount() });
							}
							ShowMsgBox(results[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// isRef is set only on success, just before returning to the
									// previous activity.
									MainAct.isRef = true;
									((NewBaseActivityGroup)getParent()).backToPreviousAct();
								}
							});
						}else {
							ShowMsgBox("编辑失败", "提示", "确定", null);
						}
						// The progress dialog is closed on the UI thread after either outcome; an
						// exception thrown above skips this.
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								DismissProDlg();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						ThrowException(e);
					}
				}
			}).start();
		}		
	}
	
	public void showMemberGroupDialog() {
		
		View groupView = LinearLayout.inflate(this, R.layout.gift_membergroup_dialog, null);
		ListView groupLv01 = (ListView)groupView.findViewById(R.id.gift_membergroup_dialog_lv01);
		ListView groupLv02 = (ListView)groupView.findViewById(R.id.gift_membergroup_dialog_lv02);
		
		// Both adapters wrap groupList01 and groupList02 themselves, so moving rows changes the
		// lists that saveGiftInfo reads.
		groupAdp01 = new GroupLvAdapter(groupList01, this);
		groupAdp02 = new GroupLvAdapter(groupList02, this);
		groupLv01.setAdapter(groupAdp01);
		groupLv02.setAdapter(groupAdp02);
		
		groupLv01.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Tapping a row in either list removes it there and appends it to the other list.
				if(groupAdp01.getList().size() != 0) {
					Map<String, String> row = groupAdp01.getList().get(arg2);
					groupAdp02.addRow(row);
					groupAdp02.notifyDataSetChanged();
					groupAdp01.getList().remove(arg2);
					groupAdp01.notifyDataSetChanged();
				}
			}
		});
		groupLv02.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(groupAdp02.getList().size() != 0) {
					Map<String, String> row = groupAdp02.getList().get(arg2);
					groupAdp01.addRow(row);
					groupAdp01.notifyDataSetChanged();
					groupAdp02.getList().remove(arg2);
					groupAdp02.notifyDataSetChanged();
				}
			}
		});
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("级别选择");
		builder.setView(groupView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK rebuilds the text from groupList02 names joined by commas; cancel keeps the
				// moved rows but leaves the text as it was.
				if(groupList02.size() > 0) {
					String groupName = "";
					for(int i = 0; i < groupList02.size(); i++) {
						groupName += groupList02.get(i).get("GroupName")+",";
					}
					memberGroupEd.setText(groupName.substring(0, groupName.length()-1));
				}else {
					memberGroupEd.setText("");
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	
	public void getGroupListData() {
		// Both lists are cleared on the UI thread and then filled on the worker thread.
		groupList01.clear();
		groupList02.clear();
		new Thread() {
			@Override
			public void run() {
				try {
					String action = "MemberGroup/GetMemberGroupList";
					Object[] results = NetworkService.getRemoteClient().Call(action, new Object[0]);
					// results[0] must be a non-empty positive count before results[1] is parsed.
					if(results[0].toString().length() > 0 && Integer.parseInt(results[0].toString()) > 0) {
						DataRecord data = DataRecord.Parse(results[1].toString());
						for (int i = 0; i < data.getRows().size(); i ++) {
							groupList01.add(data.getRow(i));
						}
					}
					if(type == 1) {
						// For edits, groups whose Guid appears in the gift's comma-separated
						// MemberGroupGuids are moved from the available list to the chosen list.
						String []MemberGroupGuids = item.get("MemberGroupGuids").split(",");
						for(int i = 0; i < MemberGroupGuids.length; i++) {
							for(int j = 0; j < groupList01.size(); j++) {
								if(MemberGroupGuids[i].equals(groupList01.get(j).get("Guid"))) {
									groupList02.add(groupList01.get(j));
									groupList01.remove(j);
								}
							}
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							if(groupList02.size() > 0) {
								String groupName = "";
								for(int i = 0; i < groupList02.size(); i++) {
									groupName += groupList02.get(i).get("GroupName")+",";
								}
								memberGroupEd.setText(groupName.substring(0, groupName.length()-1));
								// Checking the box fires its listener when the state changes,
								// which also restores the selector background.
								memberCheck.setChecked(true);
								memberGroupEd.setEnabled(true);
							}else {
								// 未选中
								memberGroupEd.setText("");
								// Disabled and grey, matching the unchecked state the checkbox
								// listener would set.
								memberGroupEd.setEnabled(false);
								memberGroupEd.setBackgroundColor(getResources().getColor(R.color.light_gray));
								memberCheck.setChecked(false);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	/**
	 * Shows member groups by name and discount; it holds the list it was given, so addRow and
	 * removals through getList change that list.
	 */
	class GroupLvAdapter extends BaseAdapter {
		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		private Context context;
		public GroupLvAdapter(List<Map<String, String>> list, Context context) {
			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so click handlers index the list directly by position.
			return position;
		}
		public List<Map<String, String>>getList(){
			return list;
		}
		public void addRow(Map<String, String> row) {
			list.add(row);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// A new row view is inflated only when none is recycled; its holder is stored as the
			// tag and reused afterwards.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(context).inflate(R.layout.goods_type_item,null);
				listItemView.goodsTypeName = (TextView) convertView
						.findViewById(R.id.goodsTypeName_txt);
				listItemView.goodsTypeMeno = (TextView) convertView
						.findViewById(R.id.goodsTypeMeno_txt);
				// Only the name line is used here, so the memo line is hidden.
				listItemView.goodsTypeMeno.setVisibility(View.GONE); 
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			if(list.size() != 0) {
				// DiscountRate is multiplied by 10 for display, so 0.85 becomes 8.5; an empty rate
				// counts as 0.
				String disCount = UtilTool.chanageNumEndTwo(Double.parseDouble(list.get(position).get("DiscountRate").equals("")?"0":list.get(position).get("DiscountRate"))*10);
				// A formatted value that contains 10.0, as from a rate of 1, is replaced by the
				// no-discount label.
				if(disCount.contains("10.0")) {
					disCount = "不打";
				}
				listItemView.goodsTypeName.setText(list.get(position).get("GroupName")+"("+disCount+"折)");
			}
			return convertView;
		}
		public final class ListItemView { // 控件
			public TextView goodsTypeName;
			public TextView goodsTypeMeno;
		}
	}
	
    public void getGiftExtensionsInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String action;
                    Object[] results;
                    // Edits fetch this gift's extension rows by its Id, and new gifts fetch the
                    // field definitions with their defaults; both replies are parsed from
                    // results[0].
                    if (type == 1) {
                        // 编辑的时候
                        action = "GiftList/GetGiftInfoByGuid";
                        results = NetworkService.getRemoteClient().Call(action, new Object[]{item.get("Id")});
                    } else {
                        action = "GiftList/GetGiftExtensionsInfo";
                        results = NetworkService.getRemoteClient().Call(action, new Object[0]);
                    }

                    for (int i = 0; i < results.length; i++) {
                        SplashScreen.myLog(i + "   ---礼品拓展信息---> " + results[i]);
                    }
                    final DataRecord dr = DataRecord.Parse(results[0].toString());

                    for (int i = 0; i < dr.getRows().size(); i++) {
                        for (String key : dr.getRow(i).keySet()) {
                            SplashScreen.myLog(i + " ---> " + key + " === " + dr.getRow(i).get(key));
                        }
                    }
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// With no rows, the checkbox is hidden and loadingEnd enables save at
							// once; otherwise AddField builds the inputs and calls loadingEnd
							// itself.
							if (dr.getRows().isEmpty()) {
								extrCheck.setVisibility(View.GONE);
								loadingEnd();
							} else {
								extrCheck.setVisibility(View.VISIBLE);
								extrCheck.setChecked(true);
								AddField(dr);

								// The listener is attached after setChecked(true), so that first
								// check does not trigger the scroll.
								extrCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

										if (isChecked) {
											linear.setVisibility(View.VISIBLE);

											// The scroll is posted so that it runs after the newly
											// shown fields are laid out.
											scrollView.post(new Runnable() {
												@Override
												public void run() {
													scrollView.fullScroll(ScrollView.FOCUS_DOWN);
												}
											});
										} else {
											linear.setVisibility(View.GONE);
										}
									}
								});
							}
						}
					});
                } catch (Exception e) {
                    e.printStackTrace();
                    ThrowException(e);
                }
            }
        }).start();
    }

	// 添加自定义字段
    private void AddField(DataRecord dataRecord) {
        // Keeps the record for saveGiftInfo, which reads each input back by the ids assigned here.
        giftExpInfo = dataRecord;
        int listSize = 0;
        // Picklists are counted first so that myItems has one slot for each of them.
        for (int i = 0; i < giftExpInfo.getRows().size(); i++) {
            Map<String, String> map = giftExpInfo.getRow(i);
            if (Integer.parseInt(map.get("DataType")) == DataTypes_Picklist) {
                listSize += 1;
            }
        }
        if (!giftExpInfo.getRows().isEmpty()) {
            // i and j restart at 0; every handled type increments i exactly once, so row k gets
            // label id k+5000 and input id k+1000.
            i = 0;
            j = 0;
            myItems = new String[listSize][];
            for (final Map<String, String> row : giftExpInfo.getRows()) {
                final TextView textView = new TextView(GiftListItemAct.this);
                textView.setId(i + 5000);
                textView.setWidth(Utility.dip2px(this, 100));
                textView.setSingleLine(true);
                textView.setTextSize(16);
                textView.setPadding(0, 15, 0, 0);
                textView.setTextColor(Color.WHITE);

                final RelativeLayout relative = new RelativeLayout(GiftListItemAct.this);
                relative.setPadding(Utility.dip2px(this, 10), 0, Utility.dip2px(this, 10), 0);
                relative.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));

                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                textView.setText(row.get("Caption") + "：");
                // The rule uses i before it is incremented, so the input sits to the right of this
                // row's own label.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, i + 5000); // 用户信息框位置
                switch (Integer.valueOf(row.get("DataType"))) {
                    case DataTypes_String:      // 字符串类型
                        etcommon = new EditText(this);
                        etcommon.setId(i++ + 1000);
                        etcommon.setSingleLine(true);  
                        etcommon.setSelectAllOnFocus(true);
                        etcommon.setInputType(InputType.TYPE_CLASS_TEXT);
                        etcommon.setText(row.get("DefaultValue"));
                        relative.addView(textView);
                        relative.addView(etcommon, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                    case DataTypes_Int:         // 数字类型
                        etcommon = new EditText(this);
                        etcommon.setId(i++ + 1000);
                        etcommon.setSelectAllOnFocus(true);  
                        etcommon.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etcommon.setText(row.get("DefaultValue"));
                        relative.addView(textView);
                        relative.addView(etcommon, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                    case DataTypes_Boolean: {   // 布尔类型
                        spinner = new Spinner(GiftListItemAct.this);
                        String[] isOrNot = {"是", "否"};
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(GiftListItemAct.this, android.R.layout.simple_spinner_item, isOrNot);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(dataAdapter);
                        spinner.setId(i++ + 1000);
                        // DefaultValue 1 selects the first option; anything else selects the
                        // second.
                        if (row.get("DefaultValue").equals("1")) {
                            spinner.setSelection(0);
                        } else {
                            spinner.setSelection(1);
                        }
                        relative.addView(textView);
                        relative.addView(spinner, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                    }
                    case DataTypes_Decimal:     // 小数类型
                        etcommon = new EditText(this);
                        etcommon.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                        etcommon.setText(row.get("DefaultValue"));
                        etcommon.setId(i++ + 1000);
                        relative.addView(textView);
                        relative.addView(etcommon, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                    case DataTypes_DateTime:    // 日期类型
                    case DataTypes_FixedDate:
                        etcommon = new EditText(this);
                        etcommon.setSelectAllOnFocus(true);
                        final String date = row.get("DefaultValue");
                        // The default is split on dashes; a fixed date with three parts shows only
                        // the last two, so Y-M-D shows as M-D.
                        final String[] dateStr = date.split("-");
                        if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
                            if (dateStr.length == 3) {
                                etcommon.setText(dateStr[1] + "-" + dateStr[2]);
                            } else {
                                etcommon.setText(date);
                            }
                        } else {
                            etcommon.setText(date);
                        }
                        etcommon.setId(i++ + 1000);
                        relative.addView(textView);
                        relative.addView(etcommon, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                        // 设置监听器
                        etcommon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // etcommon is pointed at the tapped view so the OK handler writes
                                // to this field even though later fields reassigned it.
                                if (!isShowing) {
                                    etcommon = (EditText) v;
                                    Builder builder = new Builder(GiftListItemAct.this);
                                    final DatePicker datePicker = UtilTool.getDatePicker(GiftListItemAct.this);
                                    // For fixed dates the picker's first inner child is hidden, in
                                    // line with the year-less value that gets stored.
                                    if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
                                        ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                                    } else {
                                        ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
                                    }
                                    // The picker starts from the field's DefaultValue, not its
                                    // current text, with the month reduced by one because picker
                                    // months count from zero; with no default it starts at today,
                                    // since adding a year and then subtracting it leaves the
                                    // current year.
                                    if (dateStr.length > 0 && dateStr[0].toString().length() > 0) {
                                        datePicker.init(Integer.valueOf(dateStr[0]), Integer.valueOf(dateStr[1])-1, Integer.valueOf(dateStr[2]), null);
                                    } else {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.YEAR, 1);
                                        datePicker.init(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
                                    }
                                    builder.setView(datePicker);
                                    builder.setTitle("选择日期");
                                    builder.setPositiveButton(R.string.string_ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    datePicker.clearFocus();
                                                    if (Integer.valueOf(row.get("DataType")) == DataTypes_FixedDate) {
                                                        // The month is shown plus one and is not
                                                        // zero-padded, so month index 2 and day 5 give 3-5.
                                                        etcommon.setText(String.format("%s-%s", datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                                    } else {
                                                        etcommon.setText(String.format("%s-%s-%s", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
                                                    }
                                                    isShowing = false;
                                                }
                                            });
                                    builder.setNegativeButton(R.string.string_cancel, 
                                    		new DialogInterface.OnClickListener() {                                				
												@Override
												public void onClick(DialogInterface dialog, int which) {												
												  isShowing = false;	
												}
											});
                                    builder.setOnCancelListener(new OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											isShowing = false;							
										}
									});
                                    builder.create().show();
                                    // The flag is set once the dialog is shown, and the OK, cancel
                                    // and cancel-listener paths clear it.
                                    isShowing = true;
                                    etcommon.clearFocus();
                                }
                            }
                        });

                        // Not focusable, so a tap opens the picker instead of the keyboard.
                        etcommon.setFocusable(false);
                        break;
                    case DataTypes_Dropdown:    // 下拉列表
                        spinner = new Spinner(GiftListItemAct.this);
                        spinner.setId(i++ + 1000);
                        // Without ProOptions the spinner gets no adapter, and its touch listener
                        // consumes every touch and shows a toast instead.
                        if (row.get("ProOptions") == null) {
                            final String caption = row.get("Caption");
                            spinner.setOnTouchListener(new OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    ShowToast(caption + "没有可选项，如需填写请到电脑端设置");
                                    return true;
                                }
                            });
                        } else {
                            // Options are split on commas, and the default is selected only on an
                            // exact text match.
                            String[] radioString = row.get("ProOptions").split(",");
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(GiftListItemAct.this, android.R.layout.simple_spinner_item, radioString);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner.setAdapter(dataAdapter);
                            if (!row.get("DefaultValue").equals("")) {
                                for (int j = 0; j < spinner.getCount(); j++) {
                                    if (spinner.getItemAtPosition(j).equals(row.get("DefaultValue"))) {
                                        spinner.setSelection(j);
                                        break;
                                    }
                                }
                            }
                        }
                        relative.addView(textView);
                        relative.addView(spinner, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                    case DataTypes_Picklist:    // 选项列表 , 多选
                        etcommon = new EditText(this);
                        etcommon.setSelectAllOnFocus(true);
                        etcommon.setId(i++ + 1000);
                        etcommon.setSingleLine(true);   

                        // A default that is the literal text null is shown as empty.
                        if ((row.get("DefaultValue")).length() > 0 && row.get("DefaultValue").equals("null")) {
                            etcommon.setText("");
                        } else {
                            etcommon.setText(row.get("DefaultValue"));
                        }
                        if (row.get("ProOptions") == null) {
                            etcommon.setHint("没有可用选项");
                            final String caption = row.get("Caption");
                            etcommon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShowToast(caption + " 没有可选项，如需填写请到电脑端设置");
                                }
                            });
                        } else {
                            mItems = row.get("ProOptions").split(",");
                            // This picklist's options go into myItems[j], and j is stored as the
                            // view's tag so the click handler can find them.
                            myItems[j] = new String[mItems.length + 1];
                            myItems[j] = mItems;
                            etcommon.setTag(j);
                            j++;
                            checkedOptions = new boolean[mItems.length];
                            etcommon.setHint("点击进行多选");
                            etcommon.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isShowing) {
                                        etcommon = (EditText) v;
                                        mItems = new String[myItems[Integer.valueOf(etcommon.getTag().toString())].length];
                                        mItems = myItems[Integer.valueOf(etcommon.getTag().toString())];
                                        checkedOptions = new boolean[mItems.length];
                                        // Options whose text appears in the field's current
                                        // comma-separated value start ticked; a value a,c over
                                        // options a,b,c ticks the first and third.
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
                                        Builder builder = new Builder(GiftListItemAct.this);
                                        builder.setTitle("请选择");
                                        // The dialog writes each toggle into checkedOptions, which
                                        // the OK handler reads to build the value.
                                        builder.setMultiChoiceItems(mItems, checkedOptions,
                                                new DialogInterface.OnMultiChoiceClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                                        if (isChecked) {
                                                            sel[whichButton] = true;
                                                        } else {
                                                            sel[whichButton] = false;
                                                        }
                                                    }
                                                });
                                        builder.setPositiveButton(R.string.string_ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        StringBuilder mstr = new StringBuilder();
                                                        int count = 0;
                                                        // Ticked options are joined in option order with
                                                        // commas and the trailing comma is dropped; when
                                                        // none is ticked the field is emptied.
                                                        for (int i = 0; i < checkedOptions.length; i++) {
                                                            if (checkedOptions[i]) {
                                                                mstr.append(mItems[i]);
                                                                mstr.append(",");
                                                                count++;
                                                            }
                                                        }
                                                        isShowing = false;
                                                        if (mstr.length() > 0) {
                                                            etcommon.setText(mstr.substring(0, mstr.length() - 1));
                                                        } else {
                                                            etcommon.setText("");
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(R.string.string_cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                isShowing = false;
                                                            }
                                                        });
                                        builder.setOnCancelListener(new OnCancelListener() {
											@Override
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
                        relative.addView(textView);
                        relative.addView(etcommon, layoutParams);
                        linear.addView(relative, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        break;
                }
            }
        }
        // Reached whatever the number of rows, so save is enabled once the inputs exist.
        loadingEnd();
    }
    
    public void loadingEnd() {
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				// Runs as a UI update because it is reached both from getGiftExtensionsInfo's
				// update and from AddField.
				okBtn.setEnabled(true);
				DismissProDlg();  
			}
		});
    }
}
