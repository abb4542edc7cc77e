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
import android.widget.Spinner;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.R;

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
	private Spinner spChainStore;
	private EditText etTelephone;
	private EditText etPassword;
	private EditText etConfirm;
	private EditText etBirthday;
	private Button btnBirthdayClear;
	private CheckBox chxIsLunar;
	private EditText etIdCard;
	private Spinner spStaffDeduct;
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

	private CalendarView builder;
	/**
	 * 0 solar, 1 lunar: the type of the birthday last picked.
	 */
	private int birthDayType = 0;
	private boolean isShowing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberregister_main);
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
		spChainStore = (Spinner) findViewById(R.id.chain_store_select_sp);
		etTelephone = (EditText) findViewById(R.id.etTelephone);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirm = (EditText) findViewById(R.id.etConfirm);
		etBirthday = (EditText) findViewById(R.id.etBirthay);
		btnBirthdayClear = (Button) findViewById(R.id.birthday_btn_clear);
		chxIsLunar = (CheckBox) findViewById(R.id.nongLi);
		etIdCard = (EditText) findViewById(R.id.etIdCard);
		spStaffDeduct = (Spinner) findViewById(R.id.staffdeduct_spinner);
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
		spSex.setAdapter(sexAdapter);

		// 扫描卡号
		ibtnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainAct.this, BarcodeScannerActivity.class);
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
					if (builder != null && etBirthday.getText().length() > 0) {
						birth = builder.getCalendarData();
					}
					builder = new CalendarView(MainAct.this, birthDayType, birth);
					builder.setTitle("选择生日");
					builder.setPositiveButton(R.string.string_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									etBirthday.setText(builder.getCalendarStrShow());
									birthDayType = builder.getTypeID();
									chxIsLunar.setChecked(birthDayType == 1);
									isShowing = false;
								}
							});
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
				etBirthday.setText("");
				builder = null;
				birthDayType = 0;
				chxIsLunar.setChecked(false);
			}
		});
	}

	// 接收扫码返回的卡号
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			etCardId.setText(data.getStringExtra("cardId"));
		}
	}
}
