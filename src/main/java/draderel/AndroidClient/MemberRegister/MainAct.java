/*
 * Registers a new member. onCreate binds the form, fills in a card or phone number from the
 * intent, fills the area spinners from three bundled XML assets, and fetches member levels and
 * extension fields from the backend on a worker thread. Extension inputs are built at runtime with
 * ids 1000+n, so check and save find them by walking extFields in the same row order. save
 * validates through check, packs the member and the extension values into two DataRecords and
 * posts them on another thread. On success it sets MemberRegisterPrintUtil's static fields and
 * opens PrintViewAct through the parent activity group.
 */
package draderel.AndroidClient.MemberRegister;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.xmlparser.PullBookParser;
import draderel.AndroidClient.xmlparser.bean.City;
import draderel.AndroidClient.xmlparser.bean.County;
import draderel.AndroidClient.xmlparser.bean.Province;

/**
 * 会员登记界面. Shows the registration form. A card number read by ReadCardAct ("readCarID") or
 * the number of a call ("Phone") is filled in; the card number can also be scanned, and the
 * birthday is picked with CalendarView.
 */
public class MainAct extends BaseActivityChild {
	private EditText etCardId;
	private ImageButton ibtnCamera;
	private Spinner spLever;
	private EditText etName;
	private Spinner spSex;
	private EditText etTelephone;
	private EditText etPassword;
	private EditText etConfirm;
	private EditText etBirthday;
	private Button btnBirthdayClear;
	private CheckBox chxIsLunar;
	private EditText etIdCard;
	private EditText etRecommandCardId;
	private EditText etRecommandName;
	private EditText etPhone;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spCounty;
	private EditText etAddress;
	private EditText etPostCode;
	private EditText etMail;
	private EditText etRemark;
	private MenuItem menuGo;

	/**
	 * The calendar dialog opened last. It is kept after closing so its date both reopens the next
	 * calendar and becomes the Birthday sent by save; it is null until first opened or after the
	 * clear button.
	 */
	private CalendarView builder;
	/**
	 * 0 solar, 1 lunar: the type of the birthday last picked.
	 */
	private int birthDayType = 0;
	/**
	 * Set true right after show() and reset by each of the dialog's three ways of closing: OK,
	 * Cancel and back.
	 */
	private boolean isShowing = false;

	/**
	 * The member levels (Guid, GroupName) in the order of the level spinner.
	 */
	private List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
	/**
	 * The extension fields (Name, Caption, DataType, Nullable, ProOptions); the input of the nth
	 * field has the id 1000+n.
	 */
	private DataRecord extFields;
	/**
	 * The full parsed lists. cities and counties hold only the entries under the selected province
	 * and city, in spinner order, so a spinner position indexes them directly in save.
	 */
	private List<Province> provinces = new ArrayList<Province>();
	private List<City> allCities = new ArrayList<City>();
	private List<County> allCounties = new ArrayList<County>();
	private List<City> cities = new ArrayList<City>();
	private List<County> counties = new ArrayList<County>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberregister_main);
		// Must run before the intent prefill and loadArea, because every view field stays null
		// until this call binds it.
		InitComponents();
		Intent intent = getIntent();
		// getIntent() is the intent passed through the activity group, null when started otherwise.
		if (intent != null) {
			if (intent.getStringExtra("readCarID") != null) {
				etCardId.setText(intent.getStringExtra("readCarID"));
			}
			String phone = intent.getStringExtra("Phone");
			if (phone != null) {
				// A mobile number goes to the mobile field, any other number to the phone field.
				if (phone.matches(REG.TELEPHONE)) {
					etTelephone.setText(phone);
				} else {
					etPhone.setText(phone);
				}
			}
		}
		// loadArea parses its assets synchronously on the UI thread. loadLevelsAndFields returns
		// at once, so the level spinner and extension rows appear later.
		loadArea();
		loadLevelsAndFields();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("会员登记");
		setButtonContent("返回");
	}

	private void InitComponents() {
		etCardId = (EditText) findViewById(R.id.etCardId);
		ibtnCamera = (ImageButton) findViewById(R.id.common_ReadCard_Camera_bt);
		spLever = (Spinner) findViewById(R.id.spLever);
		etName = (EditText) findViewById(R.id.etName);
		spSex = (Spinner) findViewById(R.id.spSex);
		etTelephone = (EditText) findViewById(R.id.etTelephone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirm = (EditText) findViewById(R.id.etConfirm);
		etBirthday = (EditText) findViewById(R.id.etBirthay);
		btnBirthdayClear = (Button) findViewById(R.id.birthday_btn_clear);
		chxIsLunar = (CheckBox) findViewById(R.id.nongLi);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		etRecommandCardId = (EditText) findViewById(R.id.etRecommandCardId);
		etRecommandName = (EditText) findViewById(R.id.etRecommandName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		spProvince = (Spinner) findViewById(R.id.member_register_main_province_sp);
		spCity = (Spinner) findViewById(R.id.member_register_main_city_sp);
		spCounty = (Spinner) findViewById(R.id.member_register_main_county_sp);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPostCode = (EditText) findViewById(R.id.etPostCode);
		etMail = (EditText) findViewById(R.id.etMail);
		etRemark = (EditText) findViewById(R.id.etRemark);
		menuGo = (MenuItem) findViewById(R.id.menuGo);

		// 性别
		ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(
				this, R.array.sex, android.R.layout.simple_spinner_item);
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// save sends the selected entry's text as Sex, so the strings of R.array.sex are exactly
		// what the backend receives.
		spSex.setAdapter(sexAdapter);

		menuGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// 扫描卡号
		ibtnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
				// Request code 1 is the one onActivityResult checks before taking the scanned card
				// number.
				startActivityForResult(intent, 1);
			}
		});

		// 生日: the field only opens the calendar, so it takes no keyboard input.
		etBirthday.setFocusable(false);
		etBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShowing blocks a second calendar while one is open.
				if (!isShowing) {
					// The calendar reopens at the date picked last, if any.
					String birth = "";
					// Once the clear button has nulled builder or emptied the field, the calendar
					// opens with an empty date.
					if (builder != null && etBirthday.getText().length() > 0) {
						birth = builder.getCalendarData();
					}
					// A fresh dialog is built on each opening, seeded with the last picked type (0
					// solar, 1 lunar) and date.
					builder = new CalendarView(MainAct.this, birthDayType, birth);
					builder.setTitle("选择生日");
					builder.setPositiveButton(R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The field shows the display string, while save later reads
									// getCalendarData from the same builder, so the two forms stay
									// paired.
									etBirthday.setText(builder.getCalendarStrShow());
									birthDayType = builder.getTypeID();
									chxIsLunar.setChecked(birthDayType == 1);
									isShowing = false;
								}
							});
					// The negative button and a back-key cancel both reset isShowing; otherwise
					// the guard above would never let the calendar open again.
					builder.setNegativeButton(R.string.string_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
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
				}
			}
		});
		btnBirthdayClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing nulls builder and resets the type to 0, so save sends an empty Birthday
				// with IsLunar "False".
				etBirthday.setText("");
				builder = null;
				birthDayType = 0;
				chxIsLunar.setChecked(false);
			}
		});
	}

	/**
	 * 省市区: the counties follow the city, the cities follow the province.
	 */
	private void loadArea() {
		try {
			PullBookParser parser = new PullBookParser();
			provinces = parser.parseProvince(getAssets().open("Province.xml"));
			allCities = parser.parseCity(getAssets().open("City.xml"));
			allCounties = parser.parseCounty(getAssets().open("County.xml"));
		} catch (Exception e) {
			// If any of the three assets fails, no area spinner gets an adapter. Their selected
			// positions are then -1, and save's guards send empty area ids.
			ThrowException(e);
			return;
		}
		List<String> names = new ArrayList<String>();
		for (Province p : provinces) {
			names.add(p.getName());
		}
		// Setting the adapter selects position 0, and the spinner reports it on its next layout.
		// That fills the cities and counties for the first province without a tap.
		spProvince.setAdapter(spinnerAdapter(names));
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// cities is rebuilt in the same order as the names given to the adapter, which
				// keeps position i of spCity equal to cities.get(i).
				cities.clear();
				List<String> names = new ArrayList<String>();
				for (City c : allCities) {
					if (c.getProvinceID() == provinces.get(position).getID()) {
						cities.add(c);
						names.add(c.getName());
					}
				}
				spCity.setAdapter(spinnerAdapter(names));
				// Counties are refreshed here for the first city of the new list rather than left
				// to the city spinner's own selection callback.
				showCounties(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCounties(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void showCounties(int cityPosition) {
		counties.clear();
		List<String> names = new ArrayList<String>();
		// A province with no cities leaves cities empty; position 0 then fails this test, and the
		// county spinner gets an empty list.
		if (cityPosition < cities.size()) {
			for (County c : allCounties) {
				if (c.getCityID() == cities.get(cityPosition).getID()) {
					counties.add(c);
					names.add(c.getName());
				}
			}
		}
		spCounty.setAdapter(spinnerAdapter(names));
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 会员级别 and 扩展字段, asked off the UI thread; the views follow through UpdateView.
	 */
	private void loadLevelsAndFields() {
		new Thread() {
			public void run() {
				try {
					Object[] levels = NetworkService.getRemoteClient().Call("MemberGroup/GetMemberGroupList");
					final List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
					// levels[0] is the count as text. An empty or non-positive count leaves groups
					// empty, and check then refuses saving with 请先设置会员级别.
					if (levels[0].toString().length() > 0 && Integer.parseInt(levels[0].toString()) > 0) {
						groups.addAll(DataRecord.Parse(levels[1].toString()).getRows());
					}
					Object[] fields = NetworkService.getRemoteClient().Call("MemberRegister/GetMemberExtensionField");
					// fields[1] is parsed whatever fields[0] says, so the extension rows depend
					// only on that second element.
					final DataRecord ext = DataRecord.Parse(fields[1].toString());
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// groupList is swapped inside OnUpdate, on the UI thread, so check and
							// save, which also run there, never see a half-filled list.
							groupList = groups;
							List<String> names = new ArrayList<String>();
							for (Map<String, String> group : groups) {
								names.add(group.get("GroupName"));
							}
							spLever.setAdapter(spinnerAdapter(names));
							showExtFields(ext);
						}
					});
				} catch (Exception e) {
					// One catch covers both calls. A failure in either leaves the level spinner
					// empty and adds no extension rows.
					ThrowException(e);
				}
			}
		}.start();
	}

	/**
	 * One row per extension field below the form: a spinner for yes/no (是/否) and the options of
	 * a dropdown (ProOptions, comma separated), a text input for the other types.
	 */
	private void showExtFields(DataRecord ext) {
		extFields = ext;
		TableLayout table = (TableLayout) findViewById(R.id.tablelayout);
		int i = 0;
		for (Map<String, String> row : ext.getRows()) {
			int type = Integer.valueOf(row.get("DataType"));
			LinearLayout line;
			if (type == ExtensionDataTypes.Boolean || type == ExtensionDataTypes.Dropdown) {
				line = (LinearLayout) getLayoutInflater().inflate(R.layout.memberregister_extendfield_spinner, table, false);
				// This looks up spSex inside the inflated row only, so it finds the row's own
				// spinner, not the form's sex spinner.
				Spinner spinner = (Spinner) line.findViewById(R.id.spSex);
				String[] options = type == ExtensionDataTypes.Boolean ? new String[]{"是", "否"}
						: row.get("ProOptions").split(",");
				spinner.setAdapter(spinnerAdapter(java.util.Arrays.asList(options)));
				// The id is replaced so the activity can find the input by index. i counts every
				// row, so the third field gets 1002 whatever its type.
				spinner.setId(1000 + i);
			} else {
				line = (LinearLayout) getLayoutInflater().inflate(R.layout.memberregister_extendfield_edittext, table, false);
				EditText edit = (EditText) line.findViewById(R.id.edittext);
				// Int allows digits only and Decimal adds a decimal point; any other non-choice
				// type keeps the layout's default input.
				if (type == ExtensionDataTypes.Int) {
					edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
				} else if (type == ExtensionDataTypes.Decimal) {
					edit.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
				}
				edit.setId(1000 + i);
			}
			((TextView) line.findViewById(R.id.name)).setText(row.get("Caption") + "：");
			table.addView(line);
			i++;
		}
	}

	/**
	 * The message that refuses the form, or null when it may be saved.
	 */
	private String check() {
		// Rules are checked in order and the first failure wins. An empty card number reports
		// 会员卡号不能为空 even when later fields are also wrong.
		if (etCardId.getText().toString().trim().length() == 0) {
			return "会员卡号不能为空";
		}
		if (groupList.isEmpty()) {
			return "请先设置会员级别";
		}
		// The passwords are compared untrimmed, so two empty fields pass, and a trailing space on
		// one side fails.
		if (!etPassword.getText().toString().equals(etConfirm.getText().toString())) {
			return "两次输入的密码不一致";
		}
		String mobile = etTelephone.getText().toString().trim();
		// Each optional field is checked against its REG rule only when it is non-empty after
		// trimming.
		if (mobile.length() > 0 && !mobile.matches(REG.TELEPHONE)) {
			return "手机号码格式不正确!";
		}
		String phone = etPhone.getText().toString().trim();
		if (phone.length() > 0 && !phone.matches(REG.PHONE)) {
			return "固定电话格式不正确!";
		}
		String idCard = etIdCard.getText().toString().trim();
		if (idCard.length() > 0 && !REG.IDCard(idCard)) {
			return "身份证号格式不正确!";
		}
		String post = etPostCode.getText().toString().trim();
		if (post.length() > 0 && !post.matches(REG.POST)) {
			return "邮政编码格式不正确!";
		}
		String mail = etMail.getText().toString().trim();
		if (mail.length() > 0 && !mail.matches(REG.EMAIL)) {
			return "电子邮箱格式不正确!";
		}
		if (extFields != null) {
			int i = 0;
			for (Map<String, String> row : extFields.getRows()) {
				// The index advances for every row, spinners included, so it stays in step with
				// the ids from showExtFields. Only text inputs whose Nullable is exactly "False"
				// can be refused.
				View input = findViewById(1000 + i++);
				if (input instanceof EditText && "False".equals(row.get("Nullable"))
						&& ((EditText) input).getText().toString().trim().length() == 0) {
					return row.get("Caption") + "不能为空";
				}
			}
		}
		return null;
	}

	/**
	 * 保存: the member and its extension values go to MemberRegister/AddMember as two records;
	 * on success the receipt is printed.
	 */
	private void save() {
		String refused = check();
		if (refused != null) {
			ShowToast(refused);
			return;
		}
		try {
			final DataRecord member = new DataRecord();
			member.AddColumns("CardId", "TrueName", "Sex", "MemberGroupGuid", "Mobile", "Password",
					"IsLunar", "Birthday", "IdCard", "Tel", "ProvinceId", "CityId", "CountyId",
					"Address", "PostCode", "Email", "Meno", "RecommendCardId", "RecommendName");
			// The Birthday value comes from getCalendarData, not the shown text, and is empty once
			// the field was cleared.
			String birthday = builder != null && etBirthday.getText().length() > 0 ? builder.getCalendarData() : "";
			int province = spProvince.getSelectedItemPosition();
			int city = spCity.getSelectedItemPosition();
			int county = spCounty.getSelectedItemPosition();
			// Values follow the 19 columns above one for one: etTelephone fills Mobile and etPhone
			// fills Tel. The password and remark go untrimmed. groupList.get is reached only after
			// check has proved the list non-empty.
			member.AddRow(etCardId.getText().toString().trim(), etName.getText().toString().trim(),
					spSex.getSelectedItem().toString(),
					groupList.get(spLever.getSelectedItemPosition()).get("Guid"),
					etTelephone.getText().toString().trim(), etPassword.getText().toString(),
					birthDayType == 0 ? "False" : "True", birthday, etIdCard.getText().toString().trim(),
					etPhone.getText().toString().trim(),
					province >= 0 ? String.valueOf(provinces.get(province).getID()) : "",
					city >= 0 && city < cities.size() ? String.valueOf(cities.get(city).getID()) : "",
					county >= 0 && county < counties.size() ? String.valueOf(counties.get(county).getID()) : "",
					etAddress.getText().toString().trim(), etPostCode.getText().toString().trim(),
					etMail.getText().toString().trim(), etRemark.getText().toString(),
					etRecommandCardId.getText().toString().trim(), etRecommandName.getText().toString().trim());
			// One row, with a column named by each field's Name in extFields order; it stays empty
			// when there are no extension fields.
			final DataRecord ext = new DataRecord();
			if (extFields != null && extFields.getRows().size() > 0) {
				List<String> values = new ArrayList<String>();
				int i = 0;
				for (Map<String, String> row : extFields.getRows()) {
					ext.AddColumns(row.get("Name"));
					View input = findViewById(1000 + i++);
					if (input instanceof Spinner) {
						Object item = ((Spinner) input).getSelectedItem();
						String value = item == null ? "" : item.toString();
						if (Integer.valueOf(row.get("DataType")) == ExtensionDataTypes.Boolean) {
							// For example, 是 is sent as "1" and 否 as "0". Dropdowns keep the
							// option text.
							value = "是".equals(value) ? "1" : "0";
						}
						values.add(value);
					} else {
						values.add(((EditText) input).getText().toString().trim());
					}
				}
				ext.AddRow(values);
			}
			ShowProDlg("正在保存，请稍候...");
			new Thread() {
				public void run() {
					try {
						final Object[] results = NetworkService.getRemoteClient().Call("MemberRegister/AddMember",
								new Object[]{member.toString(), ext.getRows().size() > 0 ? ext.toString() : ""});
						// The progress dialog is dismissed on both the success and the exception
						// path before any message or print screen appears.
						DismissProDlg();
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								// "true" in results[0] means results[2] holds the registered
								// member, whose first row is printed; otherwise results[1] is the
								// message shown.
								if ("true".equals(results[0].toString())) {
									try {
										print(DataRecord.Parse(results[2].toString()).getRow(0));
									} catch (Exception e) {
										ThrowException(e);
									}
								} else {
									ShowMsgBox(results[1].toString(), "提示", "确定", null);
								}
							}
						});
					} catch (Exception e) {
						DismissProDlg();
						ThrowException(e);
					}
				}
			}.start();
		} catch (Exception e) {
			ThrowException(e);
		}
	}

	/**
	 * 会员登记小票, from the member the backend registered.
	 */
	private void print(Map<String, String> member) {
		// PrintViewAct receives only the print class name as text, so these static fields must all
		// be set before startSubActivity below.
		MemberRegisterPrintUtil.businessName = Global.getBusinessName();
		MemberRegisterPrintUtil.storeName = Global.getStoreName();
		MemberRegisterPrintUtil.telephone = Global.getBusinessTel();
		MemberRegisterPrintUtil.operation = Global.getUserAccount();
		MemberRegisterPrintUtil.memberCardNumber = member.get("CardId");
		MemberRegisterPrintUtil.memberName = member.get("TrueName");
		MemberRegisterPrintUtil.memberLevel = member.get("GroupName");
		MemberRegisterPrintUtil.availablePoint = member.get("EnablePoint");
		MemberRegisterPrintUtil.availableValue = member.get("EnableValue");
		// The backend's dashes become slashes, matching the yyyy/MM/dd form used for printTime.
		MemberRegisterPrintUtil.registerTime = member.get("RegisterTime").replace("-", "/");
		MemberRegisterPrintUtil.billFooter = Global.getBillFooter();
		MemberRegisterPrintUtil.printTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		Intent intent = new Intent();
		intent.putExtra("Index", "14");
		intent.putExtra("SourceActivity", "draderel.Android.MemberRegister.MainAct");
		intent.putExtra("Title", "会员登记");
		intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.MemberRegister.MemberRegisterPrintUtil");
		((NewBaseActivityGroup) getParent()).startSubActivity(PrintViewAct.class, intent, true);
	}

	// 接收扫码返回的卡号
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful scan started with request code 1 fills the card field; a cancelled
		// scan leaves it unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			etCardId.setText(data.getStringExtra("cardId"));
		}
	}
}
