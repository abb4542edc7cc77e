package draderel.AndroidClient.BusinessCenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.Lamp_TextView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.adpter.CalendarNongLiFuntion;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Shows one member's record for viewing and editing: fixed fields from the member row, plus extra
 * fields whose inputs are built at runtime from their DataType.
 */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {

    private String[] mItems;
    private String[] sItems;
    /**
     * Shared by every runtime input and by their listeners. It holds whichever input was created
     * or clicked last, so each click handler reassigns it from the clicked view before using it.
     */
    private EditText etcommon;
    private EditText edtBirthday;
    private EditText edtTrueName;
    private EditText edtMobile;
    private EditText edtIdCard;
    private EditText edtFixPhone;
    private EditText edtAddress;
    private EditText edtMeno;
    private DataRecord memberInfo;
    private DataRecord memberEx;
    private DataRecord memberExpInfo;
    private DataRecord operaPermition;
    private TextView regShopTv;
    private TextView txtDurationTime;
    private Lamp_TextView txtCardId;
    private Lamp_TextView txtMemberGroup;
    private Lamp_TextView txtValue;
    private Lamp_TextView txtPoint;
    private ImageView memberImg;
    private String photoPath;
    private int provinceId;
    private int cityId;
    private int countyId;
    private CheckBox chxIsLunar;
    private Spinner spnSex;
    private Spinner spnLevel;
    //data of the level spinner
    public List<Map<String, String>> groupList;
    private String levelValue;
    //edit text of information is editable
    private boolean isEditMemberInfo;
    private CalendarView builder;
    private LinearLayout expInfo;
    private View view_01;
    private EditText id;
    private Spinner date;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Option lists of the ListBox fields. Each ListBox input keeps its slot index in its tag.
     */
    private String[][] myItems;
    /**
     * Checked state of the multi-choice dialog currently open. It is rebuilt from the input's text
     * each time the dialog opens.
     */
    private boolean[] isFalse;
    /**
     * True while a date or multi-choice dialog is open. Every dismissal path clears it, so a
     * second tap cannot stack another dialog.
     */
    private boolean isShowing;
    private RelativeLayout relative;

    /**
     * Load callback: results[0] is the member row, results[1] the edit flag, results[2] the extra
     * fields and results[3], when present, the operation permissions. All view work runs inside
     * the ViewUpdate passed to UpdateView.
     */
    private void AsyncLoadMemberInfo(Object tag, final Object[] results) {
        // This parse sits outside the try below, so a failure here never reaches ThrowException.
        memberEx = DataRecord.Parse(results[2].toString());
        UpdateView(new ViewUpdate() {
            public void OnUpdate() {
                try {
                    // Dismissed first so the progress dialog closes even when a later step throws.
                    DismissProDlg();

                    memberInfo = DataRecord.Parse(results[0].toString());

                    // Ids fall back to 1 when empty or below 1. A non-numeric value throws
                    // NumberFormatException, which the outer catch handles.
                    provinceId = (!memberInfo.getRow(0).get("ProvinceId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("ProvinceId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("ProvinceId")) : 1;
                    cityId = (!memberInfo.getRow(0).get("CityId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("CityId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("CityId")) : 1;
                    countyId = (!memberInfo.getRow(0).get("CountyId").equals("")) && (Integer.parseInt(memberInfo.getRow(0).get("CountyId")) >= 1) ? Integer.parseInt(memberInfo.getRow(0).get("CountyId")) : 1;

                    getXml();

                    // Same payload as memberEx. This copy drives the extra-field rows below.
                    memberExpInfo = DataRecord.Parse(results[2].toString());

                    // Only "true", in any case, turns editing on. Anything else gives false.
                    isEditMemberInfo = Boolean.valueOf(results[1].toString());

                    if (results.length > 3) {
                        //get the operation permition on the member information
                        operaPermition = DataRecord.Parse(results[3].toString());
                        for (int i = 0; i < operaPermition.getRows().size(); i++) {
                            Map<String, String> item = operaPermition.getRow(i);
                            for (String key : item.keySet()) {
                                // Logs every permission key and value of every row.
                                SplashScreen.myLog(i + " --会员信息操作权限---> " + key + " === " + item.get(key));
                            }
                        }
                    }

                    //use the default image by sex, otherwise the member's own photo
                    String photoName = memberInfo.getRow(0).get("ImagePath");
                    String imagePath = memberInfo.getRow(0).get("ImagePath");
                    // These three exact paths count as "no photo". Sex "2" gets the female picture
                    // and any other value gets the male one.
                    if (photoName.equals("/Images/Male.png") || photoName.equals("/Images/Female.png") || photoName.equals("/Images/Sex.png")) {
                        if ("2".equals(memberInfo.getRow(0).get("Sex")))
                            memberImg.setImageDrawable(getResources().getDrawable(R.drawable.female));
                        else
                            memberImg.setImageDrawable(getResources().getDrawable(R.drawable.male));
                    } else {
                        // Only the part after the last slash is kept. With no slash, lastIndexOf
                        // gives -1, so the whole string is kept.
                        photoName = photoName.substring(photoName.lastIndexOf("/") + 1);
                        // This local hides the field of the same name. The field is not changed
                        // here.
                        String photoPath = Utility.GetPhotoDir() + Mglobal.getBusinessAccount() + "/" + photoName;
                        File f = new File(photoPath);
                        if (f.exists()) {
                            // A cached file is used as the background drawable, while the default
                            // pictures above are set as the image drawable.
                            Bitmap bm = BitmapFactoryInstrumentation.decodeFile(photoPath);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                            memberImg.setBackgroundDrawable(bitmapDrawable);
                        } else {
                            String action = "BusinessCenter/GetMemberImage";
                            // The server is asked with the full ImagePath. The local cache path
                            // goes along as the last argument for CallBackPhoto.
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
                    // The Sex value is used directly as the spinner position, so it must lie
                    // within the spinner's item count. Empty selects position 0.
                    spnSex.setSelection(Integer.valueOf("".equals(sexiIndex) ? "0" : sexiIndex));

                    levelValue = memberInfo.getRow(0).get("MemberGroupGuid").trim();
                    int levelIndex = 0;
                    // There is no break, so the last matching Guid wins. With no match the first
                    // group is selected. groupList must be filled before this runs.
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).get("Guid").equals(levelValue)) {
                            levelIndex = i;
                        }
                    }
                    spnLevel.setSelection(levelIndex);
                    // Only "true", in any case, keeps the level spinner clickable.
                    if (!Boolean.parseBoolean(operaPermition.getRow(0).get("ModMemberGroup").toLowerCase()))
                        spnLevel.setClickable(false);

                    txtCardId.setText(memberInfo.getRow(0).get("CardId"));

                    edtTrueName.setText(memberInfo.getRow(0).get("TrueName"));
                    edtTrueName.setFocusable(true);

                    // The record may lack a Mobile column entirely. In that case the field is left
                    // empty.
                    edtMobile.setText(memberInfo.getColumns().contains("Mobile") ? memberInfo.getRow(0).get("Mobile") : "");

                    edtFixPhone.setText(memberInfo.getRow(0).get("Tel"));
                    // This is an exact match on "True", unlike the case-insensitive check for the
                    // checkbox below. Birthday must split into three parts on "-", or indexing
                    // data[2] throws.
                    if (memberInfo.getRow(0).get("IsLunar").equals("True")) {
                        String[] data = memberInfo.getRow(0).get("Birthday").split("-");
                        int lean = CalendarNongLiFuntion.leapMonth(Integer.parseInt(data[0]));
                        if (lean > 0) {
                            // The stored month counts the leap month as its own slot. With a leap
                            // month of 4: stored 4 shows "4月", stored 5 shows "闰4月" and stored 6
                            // shows "5月".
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
                    // The lunar box is only ever enabled here, and only when a birthday was shown.
                    // It is never disabled here.
                    if (edtBirthday.getText().length() > 0) {
                        chxIsLunar.setEnabled(true);
                    }

                    txtValue.setText(memberInfo.getRow(0).get("EnableValue"));
                    regShopTv.setText(memberInfo.getRow(0).get("StoreName"));


                    expInfo = (LinearLayout) view_01.findViewById(R.id.linearLayout11);
                    // Cleared so that reloading does not stack a second set of extra-field rows.
                    expInfo.removeAllViews();

                    int idI = 0;
                    int ItemIndex = 0;

                    if (!memberExpInfo.getRows().isEmpty()) {

                        // One slot per extra row. ItemIndex grows at most once per row, so ListBox
                        // slots always fit.
                        myItems = new String[memberExpInfo.getRows().size()][];

                        for (final Map<String, String> row : memberExpInfo.getRows()) {
                            TextView textField = new TextView(MainAct.this);
                            textField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                            // 100 dp converted to pixels, giving every caption the same width.
                            textField.setWidth(Utility.dip2px(MainAct.this, (float) 100.0f));
                            textField.setPadding(0, 15, 0, 0);
                            // Caption ids are idI+5000 and input ids idI+1000. Both are taken
                            // before idI advances, so the RIGHT_OF rule below pairs each input
                            // with its own caption.
                            textField.setId(idI + 5000);
                            textField.setTextColor(Color.WHITE);
                            textField.setText(row.get("Caption") + "：");
                            textField.setSingleLine(true);

                            relative = new RelativeLayout(MainAct.this);
                            //the input is placed right of its caption
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            // Refers to the caption id set above. The caption must be added to the
                            // same RelativeLayout for the rule to resolve.
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, idI + 5000);
                            // DataType must be numeric, or this throws. A type with no case adds
                            // no row, because the caption and layout are never attached.
                            switch (Integer.valueOf(row.get("DataType"))) {
                                case 1://Text
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setId((idI++) + 1000);
                                    etcommon.setSingleLine(true);
                                    etcommon.setSelectAllOnFocus(true);
                                    etcommon.setInputType(InputType.TYPE_CLASS_TEXT);
                                    // The literal text "null" is shown as empty.
                                    if (row.get("Value").equals("null"))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    relative.addView(textField);
                                    relative.addView(etcommon, layoutParams);
                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case 2: //number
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
                                case 3: //Yes or No
                                    spinner = new Spinner(MainAct.this);
                                    adapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, new String[]{"是", "否"});
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinner.setAdapter(adapter);
                                    spinner.setId(idI++ + 1000);
                                    // "1" selects 是 (position 0). Any other value, including
                                    // empty, selects 否.
                                    if (row.get("Value").equals("1"))
                                        spinner.setSelection(0);
                                    else
                                        spinner.setSelection(1);
                                    relative.addView(textField);
                                    relative.addView(spinner, layoutParams);

                                    expInfo.addView(relative, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT));
                                    break;
                                case 4: //float
                                    etcommon = new EditText(MainAct.this);
                                    // Number input that also accepts a decimal point.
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
                                case 5: //datatime
                                case 8: //datatime month-day
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setSelectAllOnFocus(true);
                                    // Any time part after "T" is cut off, so only the date is
                                    // shown and parsed.
                                    String date = row.get("Value");
                                    if (date.contains("T"))
                                        date = date.substring(0, date.indexOf("T"));

                                    // Split from the loaded value once. The picker below always
                                    // opens at this value, not at the text currently in the input.
                                    // An empty value gives one empty part.
                                    final String[] dateStr = date.split("-");

                                    if (("".equals(date)) || (date.equals("null")))
                                        etcommon.setText("");
                                    else {
                                        // For month-day fields a full date shows only "MM-dd".
                                        // Other shapes are shown unchanged.
                                        if (Integer.valueOf(row.get("DataType")) == 8) {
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
                                                // Rebound to the clicked view because later rows
                                                // overwrote the shared field.
                                                etcommon = (EditText) v;

                                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                                        MainAct.this);
                                                final DatePicker datePicker = UtilTool
                                                        .getDatePicker(MainAct.this);

                                                // Relies on the picker's inner layout: the first two
                                                // children must be ViewGroups. Month-day fields hide
                                                // the first child of the inner group. Other types
                                                // set it visible again.
                                                if (Integer.valueOf(row.get("DataType")) == 8) {
                                                    ViewGroup bottomBar = ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                                                            .getChildAt(0));
                                                    bottomBar.getChildAt(0).setVisibility(View.GONE);
                                                } else {
                                                    ViewGroup bottomBar = ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                                                            .getChildAt(0));
                                                    bottomBar.getChildAt(0).setVisibility(View.VISIBLE);

                                                }
                                                // Month is zero-based in DatePicker, so a stored
                                                // month 3 opens at index 2. An empty loaded value
                                                // falls through to the current date.
                                                if ((dateStr.length > 0) && dateStr[0].toString().length() > 0)
                                                    datePicker.init(Integer.valueOf(dateStr[0]),
                                                            Integer.valueOf(dateStr[1]) - 1,
                                                            Integer.valueOf(dateStr[2]), null);
                                                else {
                                                    Calendar calendar = Calendar.getInstance();
                                                    // Adding a year and then subtracting it from the
                                                    // result leaves the current date.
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

                                                                // Month-day fields get "M-d" without padding: month
                                                                // index 2 and day 5 give "3-5". Other types get
                                                                // "year-M-d".
                                                                if (Integer.valueOf(row.get("DataType")) == 8)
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
                                                // Set after show(). Until OK, Cancel or a
                                                // back-press, further taps are ignored.
                                                isShowing = true;
                                                etcommon.clearFocus();
                                            }
                                        }
                                    });
                                    // Not focusable, so no keyboard appears. The value can only
                                    // come from the dialog.
                                    etcommon.setFocusable(false);
                                    break;
                                case 6: //radio
                                    spinner = new Spinner(MainAct.this);
                                    String[] radioString;

                                    // Without options the spinner gets no adapter and no id, and
                                    // idI does not advance. The touch listener consumes every
                                    // touch and shows a hint instead.
                                    if (row.get("ProOptions") == null) {

                                        final String str = row.get("Caption");
                                        spinner.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View v, MotionEvent event) {
                                                ShowToast(str + "没有可选项，如需填写请到电脑端设置");
                                                return true;
                                            }
                                        });
                                    } else {
                                        // The options are split on commas. An empty ProOptions
                                        // gives one empty option.
                                        radioString = row.get("ProOptions").split(",");
                                        adapter = new ArrayAdapter<String>(MainAct.this, android.R.layout.simple_spinner_item, radioString);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinner.setAdapter(adapter);
                                        spinner.setId((idI++) + 1000);
                                        // A value is selected only if it equals an option exactly.
                                        // Otherwise the spinner stays on its first item.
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
                                case 7: //ListBox
                                    etcommon = new EditText(MainAct.this);
                                    etcommon.setSelectAllOnFocus(true);
                                    etcommon.setId((idI++) + 1000);
                                    etcommon.setSingleLine(true);
                                    // Only the literal text "null" is blanked. Any other value,
                                    // including empty, is shown as is.
                                    if ((row.get("Value")).length() > 0 && row.get("Value").equals("null"))
                                        etcommon.setText("");
                                    else
                                        etcommon.setText(row.get("Value"));
                                    // With no options the input gets no tag and no slot in
                                    // myItems, so the multi-choice dialog never opens for it.
                                    if (row.get("ProOptions") == null) {
                                        etcommon.setHint("没有可用选项");
                                        final String temp = row.get("Caption");
                                        etcommon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                ShowToast(temp + " 没有可选项，如需填写请到电脑端设置");
                                            }
                                        });
                                    } else {
                                        mItems = row.get("ProOptions").split(",");

                                        myItems[ItemIndex] = new String[mItems.length];

                                        myItems[ItemIndex] = mItems;

                                        // The tag carries the slot index, because mItems and
                                        // etcommon are overwritten by later rows before any click
                                        // happens.
                                        etcommon.setTag(ItemIndex);

                                        ItemIndex++;

                                        isFalse = new boolean[mItems.length];
                                        etcommon.setHint("点击进行多选");
                                        etcommon.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if (!isShowing) {
                                                    etcommon = (EditText) v;
                                                    // Options are fetched again through the tag for the
                                                    // same reason.
                                                    mItems = new String[myItems[Integer.valueOf(etcommon.getTag().toString())].length];

                                                    mItems = myItems[Integer.valueOf(etcommon.getTag().toString())];

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainAct.this);
                                                    isFalse = new boolean[mItems.length];
                                                    // The checked state is rebuilt from the current
                                                    // comma-separated text by exact match. Options A,B,C
                                                    // with text "C,A" give [true, false, true]. Text
                                                    // that matches no option is dropped.
                                                    if (etcommon.getText().length() > 0) {
                                                        sItems = etcommon.getText().toString().split(",");
                                                        for (int x = 0; x < mItems.length; x++) {
                                                            boolean isExist = false;
                                                            for (int y = 0; y < sItems.length; y++) {
                                                                if (sItems[y].equals(mItems[x])) {
                                                                    isExist = true;
                                                                }
                                                            }
                                                            isFalse[x] = isExist;
                                                        }
                                                    }

                                                    final boolean[] sel = isFalse.clone();
                                                    builder.setTitle("请选择");
                                                    // AlertDialog writes each toggle into the array
                                                    // passed here. That is how the OK handler below sees
                                                    // the user's choices in isFalse.
                                                    builder.setMultiChoiceItems(mItems, isFalse,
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
                                                                    StringBuilder mstr = new StringBuilder();
                                                                    int count = 0;
                                                                    // Output follows option order, not click order.
                                                                    // Checking C and then A gives "A,C" once the
                                                                    // trailing comma is removed.
                                                                    for (int i = 0; i < isFalse.length; i++)
                                                                        if (isFalse[i]) {
                                                                            mstr.append(mItems[i]);
                                                                            mstr.append(",");
                                                                            count++;
                                                                        }
                                                                    isShowing = false;
                                                                    // With nothing checked the field is cleared.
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
                                                    // Set before show(), so a fast second tap finds the
                                                    // guard already up.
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

                    // Editability of the inputs and visibility of the Save menu both follow
                    // results[1].
                    SetInfoEditable(isEditMemberInfo);
                    MenuItem menuSave = (MenuItem) findViewById(R.id.menuSave);
                    menuSave.setVisibility((isEditMemberInfo ? View.VISIBLE : View.GONE));
                } catch (Exception ex) {
                    // Any parse or lookup failure above ends here. Views filled before the failure
                    // keep their new values.
                    ThrowException(ex);
                }
            }
        });
    }


}
