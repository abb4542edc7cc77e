package draderel.AndroidClient.BusinessCenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.AreaCityAdpater;
import draderel.AndroidClient.Components.Adapter.AreaCountyAdpater;
import draderel.AndroidClient.Components.Adapter.AreaProvinceAdpater;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.Lamp_TextView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.UtilTool;
import draderel.AndroidClient.xmlparser.PullBookParser;
import draderel.AndroidClient.xmlparser.bean.City;
import draderel.AndroidClient.xmlparser.bean.County;
import draderel.AndroidClient.xmlparser.bean.Province;

public class MainAct extends BaseActivityChild implements
		RadioGroup.OnCheckedChangeListener {
	private Spinner spnSex;
	private Spinner spnLevel;
	private EditText id;
	private ArrayAdapter<String> levelAdapter;

	private EditText edtMobile;
	private EditText edtFixPhone;
	private EditText edtIdCard;
	private EditText edtAddress;

	private EditText edtMeno;

	private TextView regShopTv;

	private View view_01;

	private Lamp_TextView txtCardId;
	private Lamp_TextView txtMemberGroup;
	private Lamp_TextView txtPoint;
	private Lamp_TextView txtValue;

	private TextView txtDurationTime;
	private ImageView memberImg;
	private TextView txtLabelValue;
	private EditText edtTrueName;
	private EditText edtBirthday;
	private CheckBox chxIsLunar;
	private String memberGuid = null;
	private DataRecord memberInfo;

	// 生日日历
	private CalendarView builder;
	private boolean isShowing;
	private Button bithdayClearBtn;
	private int birthDayType;

	private List<String> packages;
	private Object notFirstObj;
	private Object[] notFirstRes;
	private int type;

	private boolean isFirst;
	private List<String> levelList;
	private TextView provinceTv, cityTv, countyTv;
	private List<Province> ProvinciesList;
	private List<City> citiesList;
	private List<County> countiesList;
	private List<City> citiesListShow;
	private List<County> countiesListShow;
	private Province p;
	private City city;
	private County county;
	private Handler myHandler;
	private ListView lvDialogP, lvDialogCity, lvDialogCounty;
	private AreaProvinceAdpater areaProvinceAdpater;
	private AreaCityAdpater areaCityAdpater;
	private AreaCountyAdpater areaCountyAdpater;
	private int provinceId, cityId, countyId;


	/**
	 * 界面加载
	 */
	private void InitInfoLayout() {
		// 初始化性別
		spnSex = (Spinner) view_01
				.findViewById(R.id.businessCenter_info_sex_spinner);

		ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(
				this, R.array.sex, android.R.layout.simple_spinner_item);

		sexAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spnSex.setAdapter(sexAdapter);

		// 初始化會員級別
		spnLevel = (Spinner) view_01
				.findViewById(R.id.businessCenter_info_level_spinner);
		// levelList must be filled before this method runs. The adapter is built on that list.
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

		UtilTool.checkEditTextInput("姓名", this, edtTrueName, 30);
		txtMemberGroup = (Lamp_TextView) view_01
				.findViewById(R.id.businessCenter_info_memberGroup_txt);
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
		// Runs before member info is loaded below, so it only sees text already present in the
		// field.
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
		bithdayClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtBirthday.setText("");
				// Dropping the calendar and resetting the type means the next open starts from an
				// empty date instead of the old one.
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
			// The photo picker is wired only in mode 1, and only when the MemberAdd menu grants
			// the MemberPhoto package.
			if (pcakages.contains("MemberPhoto")) {
				memberImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The file path is prepared before the photo choice is offered.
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
				// isShowing blocks a second calendar while one is open. Every close path (OK,
				// Cancel, back) resets it.
				if (!isShowing) {
					String birth = "";
					// With empty text the calendar opens with an empty date and the current
					// birthDayType. After a clear that type is 0.
					if (!edtBirthday.getText().toString().equals("")) {
						// A calendar already used this session takes priority over the loaded
						// member data, so edits survive reopening.
						if (builder != null) {
							birth = builder.getCalendarData();
						} else if (memberInfo != null) {
							birth = (String) memberInfo.getRow(0).get(
									"Birthday");
							String lunar = (String) memberInfo.getRow(0).get(
									"IsLunar");
							// Only the exact string "False" gives type 0. Any other IsLunar value
							// gives 1.
							birthDayType = (lunar.equals("False") == true ? 0
									: 1);
						}
					}
					builder = new CalendarView(MainAct.this, birthDayType, birth);
					builder.setTitle("更改生日");
					builder.setPositiveButton(R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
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
									// Puts the calendar back to its previous selection so a
									// cancelled edit is not read by the next open.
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
		// Not focusable, so a tap runs the click handler and opens the calendar instead of the
		// keyboard.
		edtBirthday.setFocusable(false);
		// The first build loads member info synchronously. Later builds reuse the stored result
		// objects. isFirst is cleared even if loading throws.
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

				// Set after show() so the shown window takes the full Global width and keeps its
				// current height.
				builder.getWindow().setLayout(Global.getWidth(),
						builder.getWindow().getAttributes().height);

				lvDialogP
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								p = null;
								// Choosing a province also resets the city and county labels to
								// that province's first city and its first county.
								p = ProvinciesList.get(position);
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
				// Lists only the cities of the last chosen province. It stays empty until
				// setCitySp has run once.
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


	public void getXml() {
		// Runs on a worker thread. The list and selection fields it assigns are read by the area
		// click handlers and initAreaIndex, so they hold partial data until the message is sent.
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
					// An unmatched or unset provinceId falls back to the first province in the
					// file. The same applies to city and county below. An empty file makes get(0)
					// throw.
					if (!isHaveP) {
						p = ProvinciesList.get(0);
					}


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
					// Posts message 0 only after all three lists parsed and p, city and county
					// chosen. An exception on any step skips the message and is only printed.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	public void setCitySp(Province province) {
		SplashScreen.myLog("省份的id---> " + province.getID() + " == " + province.getName());
		provinceTv.setText(province.getName());

		// The filtered list is cleared and refilled in place, so the city dialog's adapter sees
		// the current province's cities. It must already be non-null.
		citiesListShow.clear();
		for (City city : citiesList) {
			if (city.getProvinceID() == province.getID()) {
				citiesListShow.add(city);
			}
		}
		// Throws if the province has no city in citiesList. The county step then never runs.
		City city1 = citiesListShow.get(0); // 取出當前省下的第一個市
		setCountySp(city1);
	}

	public void setCountySp(City city) {
		SplashScreen.myLog(" 城市的id---> " + city.getID() + " == " + city.getName());
		cityTv.setText(city.getName());

		// Same in-place refill for the county dialog. countiesListShow must already be non-null.
		countiesListShow.clear();
		for (County county : countiesList) {
			if (county.getCityID() == city.getID()) {
				countiesListShow.add(county);
			}
		}
		// When the city has no counties, countyTv keeps whatever name it showed before.
		if (countiesListShow.size() > 0) {
			County county1 = countiesListShow.get(0);
			countyTv.setText(county1.getName());
		}
	}

	public void initAreaIndex() {
		// Order matters. setCitySp shows the province's first city and county, then
		// setCountySp(city) puts back the stored city, and the last line puts back the stored
		// county's name.
		setCitySp(p);
		setCountySp(city);
		countyTv.setText(county.getName());
	}

	/**
	 * 获取权限包
	 */
	private void GetPackages() {
		// Merges sub-permissions of seven menus in a fixed order into a new list that replaces
		// packages. Duplicates across menus are kept.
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
		// Group 0 items run fixed member actions by item id. Ids without a case are ignored.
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
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("cardId", txtCardId.getText().toString());
				// Reads row 0 of memberInfo, so member info must be loaded before this menu item
				// can be used.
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
				rePrint();
				break;

			case 11:
				ModifyPassword();
				break;
			case 12:
				ResetPassword();
				break;
			case 13:
				TransferAccount("EnablePoint");
				break;
			case 14:
				TransferAccount("EnableValue");
				break;
			default:
				break;
			}
		} else if (item.getGroupId() == 1) {
			((IModule) Global.getModules().get(item.getItemId())).Run(this,
					memberGuid);
		}
		// Always reports the item as handled, including unmatched ids.
		return true;
	}
}
