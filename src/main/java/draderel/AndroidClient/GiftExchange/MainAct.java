/*
 * Runs a points-for-gifts exchange screen. After the entry animation it fetches exchange
 * parameters and the member record from the remote service, then fills a gift spinner from the
 * local Gift table, or from the server when that table has no rows for the business account. The
 * user adds the selected gift to exchangeList, which is mirrored in IntegrationExchangeUtil's
 * list, and can edit quantity and memo in a dialog; TotalPoint recomputes the sum shown on screen.
 * Confirming runs a repeat-submit check, then a password sub-activity or a confirm box, and
 * DoExchange posts the bill, fills GiftExchangePrintUtil statics and may open printing.
 * Sub-activity results return through onActivityResult, keyed by request codes 0 to 3.
 */
package draderel.AndroidClient.GiftExchange;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.CheckTokenActivity;
import draderel.AndroidClient.CommonModule.DynamicPasswordAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.PasswordAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.DatabaseHelper;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.GiftList.GiftListItemAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.IntegrationExchangeSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.IntegrationExchangeUtil;
import draderel.AndroidClient.Swipemenu.IntegrationSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;

public class MainAct extends BaseActivityChild {

    /**
     * Exchange button. The click handler disables it to block a second tap, and it is re-enabled
     * by the cancel handlers, the password handoff in ExchangeGift, the empty-list toast and the
     * finally block of the exchange thread.
     */
    private MenuItem menuConfirm;
    private TextView txtTotalPoint;
    private View mainView;
    private Button addGift;
    /**
     * Memo field of the edit dialog most recently opened; ShowFormatDialog replaces it each time
     * it inflates a new dialog.
     */
    private EditText dialogMenoEd;
    @SuppressWarnings("unused")
    private String memberGroupGuid;
    /**
     * Kept index-aligned with giftList, so spinner position i maps to giftResources.get(i) in
     * AddGiftInfo. The placeholder entry that SyncGift adds goes only into giftList, which leaves
     * this list empty and makes AddGiftInfo do nothing.
     */
    private List<Map<String, Object>> giftResources = new ArrayList<Map<String, Object>>();
    private List<String> giftList;
    private ArrayAdapter<String> giftAdapter;
    private Spinner spGift;
    /**
     * Stays null until GetMemberInfo returns a non-empty record; AddGiftInfo adds nothing while it
     * is null.
     */
    private DataRecord memberInfo;
    private IntegrationSwipeMenuListView listView;
    /**
     * Set to true when the first value of GetParameter parses as true; no shown code sets it back
     * to false.
     */
    private Boolean isNeesPwd = false;
    private Boolean isNeesDynamicPwd = false;
    /**
     * An empty string means no member is chosen yet, and loadMemberInfo and SkipToPrint skip their
     * remote calls in that case.
     */
    private String memberGuid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only inflation and widget wiring happen here; the remote calls wait for
        // OnAnimationCompleted.
        super.onCreate(savedInstanceState);
        mainView = LayoutInflater.from(MainAct.this).inflate(
                R.layout.giftexchange, null);
        this.setContentView(mainView);
        initComponent();
    }

    @Override
    public void OnAnimationCompleted() {
        // getParameter makes its remote call directly on the calling thread. loadMemberInfo
        // replies through a callback, and CheckUserToken runs on its own thread.
        super.OnAnimationCompleted();
        getParameter();
        loadMemberInfo();
        CheckUserToken();
        // loadGiftInfo gets its own thread because it may fall through to SyncGift, which makes a
        // network call and writes the database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGiftInfo();
            }
        }).start();
    }

    /**
     * Acquired by the sync button and released in the sync thread's finally block, so the permit
     * comes back whether SyncGift returns normally or not.
     */
    @SuppressWarnings("unused")
    private Semaphore Syncsemaphore = new Semaphore(1);

    /**
     * Offers to open GiftListItemAct with type 0 and this activity as its source. The cancel
     * button has no listener and simply closes the box.
     */
    private void buildGift() {
        ShowMsgBox("没有查找到任何礼品信息，是否去新建礼品项目？", null,
                R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 0);
                        intent.putExtra("SourceActivity",
                                "draderel.AndroidClient.GiftExchange.MainAct");
                        ((NewBaseActivityGroup) getParent())
                                .startSubActivity(GiftListItemAct.class, intent,
                                        true);

                    }
                }, R.string.string_cancel, null);
    }

    /**
     * Index into exchangeList of the row most recently clicked or long-pressed. ShowFormatDialog
     * and the single-delete context item read it.
     */
    private int currentPos = 0;
    private IntegrationExchangeSwipeMenuAdapter listAdapter;

    /**
     * Guarded by the monitor on the object field inside the sync button handler.
     */
    private Thread synThread = null;
    /**
     * Created only when no wired headset is on at startup, and released and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Asks the server whether operation type operateType (3) needs an authorization token, and
     * stores the answer in isUserToken. DoExchange reads that flag to choose between starting the
     * exchange thread at once or routing through CheckTokenActivity first.
     */
    private void CheckUserToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = "BusinessCenter/IsUserToken";
                    Object[] results = NetworkService.getRemoteClient().Call(
                            action,
                            new Object[] { String.valueOf(operateType) });
                    // An empty reply leaves isUserToken at its current value, false by default;
                    // exceptions go to ThrowException.
                    if (results.length > 0) {
                        isUserToken = Boolean.valueOf(results[0].toString());
                    }
                } catch (Exception e) {
                    ThrowException(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        // Title and back-button text are set on every resume, so they are restored after returning
        // from a sub-activity.
        super.onResume();
        setTitle("积分兑换");
        setButtonContent("返回");
    }

    private void initComponent() {
        // The memberGuid extra is optional. Without it the field stays empty until the card reader
        // returns under request code 2.
        if (getIntent().getStringExtra("memberGuid") != null) {
            memberGuid = getIntent().getStringExtra("memberGuid");
        }
        if (!mAudioManager.isWiredHeadsetOn())
            mediaPlayer = MediaPlayer.create(this, R.raw.cutpoint);
        spGift = (Spinner) findViewById(R.id.spGift);
        giftList = new ArrayList<String>();
        // The adapter is backed by giftList itself, so changing giftList and then calling
        // notifyDataSetChanged refreshes the spinner.
        giftAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, giftList);
        giftAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spGift.setAdapter(giftAdapter);
        addGift = (Button) findViewById(R.id.addGift);
        addGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddGiftInfo();
            }
        });

        listView = (IntegrationSwipeMenuListView) findViewById(R.id.myList);
        // exchangeList is created before the listeners below that read it are registered.
        exchangeList = new ArrayList<Map<String, Object>>();
        listAdapter = new IntegrationExchangeSwipeMenuAdapter(this);
        

        listView.setAdapter(listAdapter);
        // Each swipe row gets one delete action, 90 dp wide, on a red background.
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        });

        listView.setOnIntegrationExchangeSwipeMenuItemClickListener(new IntegrationSwipeMenuListView.OnIntegrationExchangeSwipeMenuItemClickListener() {
            @Override
            public void onIntegrationExchangeSwipeMenuItemClick(int position,
                    SwipeMenu menu, int index) {
                // The row index comes from IntegrationSwipeMenuListView.touchPosition, not from
                // the position parameter. The same index is removed from both exchangeList and
                // IntegrationExchangeUtil, so the two lists stay aligned.
                exchangeList.remove(IntegrationSwipeMenuListView.touchPosition);
                IntegrationExchangeUtil
                        .removeList(IntegrationSwipeMenuListView.touchPosition);
                listAdapter.notifyDataSetChanged();
                TotalPoint();
                listView.setAdapter(listAdapter);
            }
        });

        // Item ids 1 (delete) and 2 (delete all) match the cases handled in onContextItemSelected.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("菜单");
                menu.add(0, 1, 0, "删除");
                menu.add(0, 2, 1, "全部删除");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                currentPos = position;
                ShowFormatDialog();
            }
        });

        // Returning true marks the long press as handled, so the item click listener does not also
        // open the edit dialog.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int postion, long id) {
                currentPos = postion;
                listView.showContextMenu();
                return true;
            }
        });

        MenuItem menuRead = (MenuItem) findViewById(R.id.MIReadCard);
        menuRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                readCard();
            }
        });
        menuConfirm = (MenuItem) findViewById(R.id.MIExchange);
        menuConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setEnabled(false);
                // The repeat check sends memberGuid and the number of rows in exchangeList as a
                // string. A true reply asks for confirmation, and both the cancel button and
                // dismissing the box re-enable the confirm button.
                if (IsRepeatSubmit(String.valueOf(exchangeList.size()))) {
                	ShowMsgBox("半个小时内您已经提交了一笔相同的积分兑换单据，是否继续提交本单据？ ",
                            null, R.string.string_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    ExchangeGift();
                                }
                            }, R.string.string_cancel, new DialogInterface.OnClickListener(){

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    menuConfirm.setEnabled(true);
                                }
                            	
                            },new DialogInterface.OnCancelListener(){

								@Override
								public void onCancel(DialogInterface arg0) {
									menuConfirm.setEnabled(true);
								}
                            	
                            });
                	
                	
                } else {
                    ExchangeGift();
                }              
            }
        });
        MenuItem menuSync = (MenuItem) findViewById(R.id.MISync);
        menuSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The semaphore has one permit, released when the sync thread finishes, so a tap
                // during a running sync does nothing.
                if (Syncsemaphore.tryAcquire()) {
                    // Under the lock, a new thread is created only when none exists or the
                    // previous one is no longer alive.
                    synchronized (object) {
                        if (synThread == null || !synThread.isAlive()) {
                            synThread = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        SyncGift();
                                    } finally {
                                        Syncsemaphore.release();
                                    }
                                }
                            };
                        }
                        synThread.start();
                    }
                }
            }
        });
        // Must be set before TotalPoint runs, since TotalPoint writes its sum into this view.
        txtTotalPoint = (TextView) findViewById(R.id.totalPoint_txt);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; at density 2.0, 90
     * dp gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Id 1 removes the row at currentPos from both exchangeList and IntegrationExchangeUtil, and
     * id 2 empties both. Any other id only refreshes the list and the total.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            exchangeList.remove(currentPos);
            IntegrationExchangeUtil.removeList(currentPos);
            break;
        case 2:
            exchangeList.clear();
            IntegrationExchangeUtil.allList.clear();
            break;
        default:
            break;

        }
        listAdapter.notifyDataSetChanged();
        TotalPoint();
        return true;
    }

    private NumericBox numericBox;

    /**
     * Opens an edit dialog for the row at currentPos, prefilled with its GiftNumber and Meno, with
     * a minimum quantity of 1. OK recomputes TotalPoint as Point × number; for example Point "50"
     * and number 3 give 150.
     */
    private void ShowFormatDialog() {

        View formatView = LayoutInflater.from(MainAct.this).inflate(
                R.layout.giftexchange_modify_dialog, null);
        numericBox = (NumericBox) formatView.findViewById(R.id.numbericBox);
        dialogMenoEd = (EditText) formatView.findViewById(R.id.gift_dialog_meno_ed);
        Button okBtn = (Button) formatView
                .findViewById(R.id.giftexchange_modify_dialog_ok);
        Button cancelBtn = (Button) formatView
                .findViewById(R.id.giftexchange_modify_dialog_cancel);
        numericBox.setMinNumber(1);
        // toString is used because GiftNumber can be an Integer (from AddGift), a String (from the
        // increment path) or a BigDecimal (from an earlier edit).
        numericBox.setText(exchangeList.get(currentPos).get("GiftNumber")
                .toString());
        dialogMenoEd.setText(exchangeList.get(currentPos).get("Meno").toString());
        final Dialog builder = new Dialog(this,R.style.dialog_background);
        builder.setTitle("兑换设置");
        builder.setContentView(formatView);
        builder.show();
        // The dialog is sized to Global.getWidth() minus 30 wide, and to its current height
        // attribute minus 50.
        builder.getWindow().setLayout(Global.getWidth() -30,
                builder.getWindow().getAttributes().height - 50);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is looked up again when OK is clicked and changed in place, so the same
                // map in exchangeList receives the new values.
                Map<String, Object> item = exchangeList.get(currentPos);
                // Text that is not a number makes the BigDecimal constructor throw
                // NumberFormatException.
                BigDecimal number = new BigDecimal(numericBox.getText()
                        .toString());
                BigDecimal point = new BigDecimal(
                        item.get("Point").toString());
                item.put("GiftNumber",
                        number);
                // Stored as a BigDecimal; TotalPoint and parseDataRecard read it back through
                // toString.
                item.put("TotalPoint", point.multiply(number));
                item.put("Meno", dialogMenoEd.getText().toString());
                giftAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                listView.setAdapter(listAdapter);
                TotalPoint();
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
     * Runs on the background thread started in OnAnimationCompleted. It reads cached Gift rows for
     * the current business account and uses columns 1 to 4 for GiftId, GiftName, Point and
     * GiftNumber, in the same order SyncGift inserts them. When the account has no cached rows it
     * falls back to SyncGift.
     */
    private void loadGiftInfo() {
        String sql = String.format(
                "SELECT * FROM Gift WHERE BusinessAccount='%s'",
                escapeSql(Mglobal.getBusinessAccount()));
        Cursor gift = getDB().query(sql);
        if (gift.getCount() > 0) {
            giftList.clear();
            giftResources.clear();
            for (int i = 0; i < gift.getCount(); i++) {
                Map<String, Object> fullMap = new HashMap<String, Object>();
                // The spinner label is the gift name followed by its point value in parentheses
                // with the 分 suffix.
                giftList.add(String.format("%s(%s分)", gift.getString(2),
                        gift.getString(3), gift.getString(4)));
                fullMap.put("GiftId", gift.getString(1));
                fullMap.put("GiftName", gift.getString(2));
                fullMap.put("Point", gift.getString(3));
                fullMap.put("GiftNumber", gift.getString(4));
                // Placeholder total that AddGift overwrites when the gift enters exchangeList.
                fullMap.put("TotalPoint", "0");
                giftResources.add(fullMap);
                // Each pass reads the current cursor row and then advances, so the loop runs
                // getCount times.
                gift.moveToNext();
            }
            // Only the adapter notification goes through UpdateView; giftList is filled before it.
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    giftAdapter.notifyDataSetChanged();
                }
            });
        } else {
            SyncGift();
        }
        // The cursor is closed on both branches; in the else branch that happens after SyncGift
        // returns.
        gift.close();
    }

    // Doubles single quotes so values can be embedded in SQL string literals
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Called from the loadGiftInfo thread, from the sync thread and from a dialog OK in
     * AddGiftInfo. It shows a non-cancelable progress dialog, clears both gift lists and calls
     * GetGiftByAccount with memberGroupGuid. When the reply holds a record, it replaces this
     * account's cached Gift rows and rebuilds giftList and giftResources from the rows it keeps.
     */
    private void SyncGift() {
        SetProDlgCancelable(false);
        ShowProDlg("正在同步礼品项目...");
        giftList.clear();
        giftResources.clear();
        try {
            String action = "GiftExchange/GetGiftByAccount";
            Object[] results = NetworkService.getRemoteClient().Call(action,
                    new Object[] { memberGroupGuid });

            // The reply must have exactly two elements, with a non-empty serialized record first.
            // Otherwise only the placeholder 暂无礼品 goes into giftList and giftResources stays
            // empty.
            if (results.length == 2 && results[0].toString().length() > 0) {

                DataRecord giftRecord = DataRecord.Parse(results[0].toString());
                String sql = String
                        .format("delete from Gift where BusinessAccount = '%s'",
                                escapeSql(Mglobal.getBusinessAccount()));
                DatabaseHelper db = getDB();
                // The DatabaseHelper is cast through Object. If it is a SQLiteDatabase, the
                // statement runs through SQLiteInstrumentation; otherwise it runs through the
                // helper's own execSQL.
                if (!((Object) db instanceof SQLiteDatabase))
                    db.execSQL(sql);
                else
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db, sql);
                for (Map<String, String> row : giftRecord.getRows()) {

                    // When the second reply value is "false", rows with Number at or below zero
                    // are dropped; for example Number "0" is skipped. Any other flag keeps
                    // out-of-stock gifts. A Number that is not an integer throws and ends the sync
                    // in the catch below, after the delete has already run.
                    if (results[1].toString().toLowerCase().equals("false")
                            && Integer.parseInt(row.get("Number")) <= 0) {
                        continue;
                    }
                    // Rows whose IsEnd parses as true are skipped whatever their stock.
                    if (Boolean.parseBoolean(row.get("IsEnd").toLowerCase())) {
                        continue;
                    }
                    DatabaseHelper db_ = getDB();
                    sql = String
                            .format("INSERT INTO Gift(GiftId,GiftName,Point,GiftNumber,BusinessAccount) VALUES('%s','%s','%s','%s','%s')",
                                    escapeSql(row.get("Guid")), escapeSql(row.get("Name")),
                                    escapeSql(row.get("Point")), escapeSql(row.get("Number")),
                                    escapeSql(Mglobal.getBusinessAccount()));
                    if (!((Object) db_ instanceof SQLiteDatabase))
                        db_.execSQL(sql);
                    else
                        SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) db_,
                                sql);
                    // Uses the same keys as loadGiftInfo, so rows from the cache and from the
                    // server have the same shape for AddGiftInfo.
                    Map<String, Object> fullMap = new HashMap<String, Object>();
                    fullMap.put("GiftId", row.get("Guid"));
                    fullMap.put("GiftName", row.get("Name"));
                    fullMap.put("Point", row.get("Point"));
                    fullMap.put("GiftNumber", row.get("Number"));
                    fullMap.put("TotalPoint", "0");
                    SplashScreen.myLog(" ------->>>>>   " + row.get("Name")
                            + " =  " + row.get("Point"));
                    giftList.add(String.format("%s(%s分)", row.get("Name"),
                            row.get("Point")));
                    giftResources.add(fullMap);
                }
            } else {
                giftList.add("暂无礼品");
            }
            // If the placeholder entry is present and the menu permissions list AddGift under
            // GiftList, buildGift offers to create a gift.
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    DismissProDlg();
                    giftAdapter.notifyDataSetChanged();
                    if (giftList.contains("暂无礼品")
                            && Utility
                                    .GetSubPermition(Global.getMenus(),
                                            "GiftList").contains("AddGift")) {
                        buildGift();
                    }
                }
            });
        } catch (Exception e) {
            ThrowException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rows chosen for exchange. Each map holds GiftId, GiftName, Point, GiftNumber, TotalPoint and
     * Meno. Every add, remove and clear in this class applies to IntegrationExchangeUtil's list as
     * well, keeping the two index-aligned.
     */
    private List<Map<String, Object>> exchangeList;

    /**
     * Reads two exchange settings. The first value parsing as true turns on the password
     * requirement, and the second value, trimmed, equal to 动态密码 selects dynamic-password mode. A
     * short reply array throws, and ThrowException handles it.
     */
    private void getParameter() {
        String action = "GiftExchange/GetParameter";
        try {
            Object[] objResult = NetworkService.getRemoteClient().Call(action,
                    new Object[] {});
            if (Boolean.parseBoolean(objResult[0].toString())) {
                isNeesPwd = true;
            }
            if(objResult[1].toString().trim().
                    equals("动态密码")){
                isNeesDynamicPwd = true;
            }else{
                isNeesDynamicPwd = false;
            }
        } catch (Exception e) {
            ThrowException(e);
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private boolean IsRepeatSubmit(String value) {
        boolean result = false;
        String action = "GiftExchange/CheckIsRepeat";
        try {
            Object[] res = NetworkService.getRemoteClient().Call(action,
                    new Object[] { memberGuid, value });
            if (res.length > 0) {
                result = Boolean.valueOf(res[0].toString());
            }
        } catch (Exception e) {
            ThrowException(e);
        }
        return result;
    }

    /**
     * Opens ReadCardAct under request code 2. The result arrives in onActivityResult case 2, which
     * replaces memberGuid, clears the exchange list and reloads the member.
     */
    protected void readCard() {
        Intent intent = new Intent();
        intent.putExtra("targetActivity",
                "draderel.AndroidClient.GiftExchange.MainAct");
        intent.putExtra("startNewActivity", false);
        intent.putExtra("RequestCode", 2);
        intent.putExtra("IsDestroy", false);
        intent.putExtra("SourceActivity",
                "draderel.AndroidClient.GiftExchange.MainAct");
        ((NewBaseActivityGroup) getParent()).startSubActivity(
                ReadCardAct.class, intent, true);
    }

    /**
     * Chooses how the exchange is authorized. If a password is required, dynamic mode is on and
     * the member has a mobile number, it opens DynamicPasswordAct with code 1. If a password is
     * required otherwise, it opens PasswordAct with code 0. With no password it shows a confirm
     * box whose OK calls DoExchange with an empty password.
     */
    protected void ExchangeGift() {
        // The row count of the list view serves as the emptiness test for the exchange.
        if (listView.getCount() > 0) {
            if (isNeesPwd) {
                if(isNeesDynamicPwd
                        && memberInfo.getRow(0).get("Mobile").length() > 0
                            ){
                    final Intent intent = new Intent();
                    intent.putExtra("memberGuid", memberGuid);
                    intent.putExtra("type", 1);
                    intent.putExtra("mobile", memberInfo.getRow(0).get("Mobile"));
                    intent.putExtra("SourceActivity",
                            "draderel.AndroidClient.GiftExchange.MainAct");
                    // RequestCode: 0 为会员密码操作
                    // RequestCode: 1 为动态密码操作
                    intent.putExtra("RequestCode", 1);
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            ((NewBaseActivityGroup) getParent())
                                    .startSubActivity(DynamicPasswordAct.class,
                                            intent, true);
                        }
                    });
                    // The button is re-enabled right after the handoff, because the exchange
                    // continues later from onActivityResult with the returned password.
                    menuConfirm.setEnabled(true);
                }else{
                    final Intent intent = new Intent();
                    intent.putExtra("memberGuid", memberGuid);
                    intent.putExtra("SourceActivity",
                            "draderel.AndroidClient.GiftExchange.MainAct");
                    // RequestCode: 0 为会员密码操作
                    // RequestCode: 1 为动态密码操作
                    intent.putExtra("RequestCode", 0);
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            ((NewBaseActivityGroup) getParent())
                                    .startSubActivity(PasswordAct.class, intent,
                                            true);
                        }
                    });
                    menuConfirm.setEnabled(true);
                }

            } else {
                ShowMsgBox("确认要进行兑换吗？", "提示",
                        R.string.string_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DoExchange("");
                            }
                        }, R.string.string_cancel, new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                menuConfirm.setEnabled(true);
                            }
                            
                        },new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								menuConfirm.setEnabled(true);
							}
						});
            }
        } else {
            ShowToast("请添加要兑换的礼品!");
            menuConfirm.setEnabled(true);
        }
    }

    @SuppressWarnings("unused")
	private void GotoTokenView() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("RequestCode", 3);
        resultIntent.putExtra("SourceActivity",
                "draderel.AndroidClient.GiftExchange.MainAct");
        ((NewBaseActivityGroup) getParent()).startSubActivity(
                CheckTokenActivity.class, resultIntent, true);
    }

    private boolean isUserToken = false;
    /**
     * Built by DoExchange and started either there or from onActivityResult case 3 after the token
     * check.
     */
    private Thread exchangeThread = null;

    /**
     * Builds a thread that captures the password. It converts exchangeList to a DataRecord, fills
     * GiftExchangePrintUtil.list, and calls DoExchange with MemberGuid, the password and the
     * serialized record. The reply's first value is the success flag, the second a message and the
     * third the bill number. On success it fetches bill data of type 7 for memo and time, then
     * either prints or shows the message with a back action.
     */
    protected void DoExchange(final String password) {
        exchangeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SetProDlgCancelable(false);
                    ShowProDlg("兑换中，请稍候...");
                    DataRecord data = parseDataRecard();
                    // The static print list is cleared first, so lines from an earlier exchange
                    // are not printed again.
                    GiftExchangePrintUtil.list.clear();
                    for (int i = 0; i < data.getRows().size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", data.getRow(i).get("Name"));
                        map.put("totalNumber", data.getRow(i).get("GiftNumber"));
                        map.put("totalPoint", data.getRow(i).get("TotalPoint"));
                        GiftExchangePrintUtil.list.add(map);
                    }
                    String action = "GiftExchange/DoExchange";
                    final Object[] objResult = NetworkService.getRemoteClient()
                            .Call(action,
                                    new Object[] {
                                            memberInfo.getRow(0).get(
                                                    "MemberGuid"), password,
                                            data.toString() });

                    DismissProDlg();
                    if (Boolean.parseBoolean(objResult[0].toString())) {
                        // mediaPlayer was created only when no wired headset was on at startup,
                        // so playback here also checks that it exists.
                        if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null)
                            mediaPlayer.start();// 声音提示
                        // The third reply value is the bill number, used both for the bill-data
                        // lookup and for printing.
                        String billNumber = objResult[2].toString();
                        
                        Object[] result = NetworkService.getRemoteClient().Call(
						        "BillManagement/GetBillDataByBillNumber",
						        new Object[] { 7, billNumber });
						if(result.length > 0){
							DataRecord dataRecord = DataRecord.Parse(result[0].toString());
							GiftExchangePrintUtil.meno = dataRecord.getRow(0).get("Meno");
							if(!"".equals(dataRecord.getRow(0).get("OperateTime"))){
								// Dashes become slashes to match the yyyy/MM/dd HH:mm:ss form used
								// when the time comes from the local clock.
								GiftExchangePrintUtil.exchangeTime = dataRecord.getRow(0).get("OperateTime").replace("-", "/").trim();
							}else{
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								GiftExchangePrintUtil.exchangeTime = formatter.format(new Date());
							}
						}else{
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							GiftExchangePrintUtil.exchangeTime = formatter.format(new Date());
						}
                        
                        // Counts Parameters rows with KeyName GiftExchange and Value 1; any match
                        // sends the bill to SkipToPrint.
                        Cursor cursor = getDB()
                                .query("Select count(*) from Parameters where KeyName='GiftExchange' and Value='1'");
                        int count = cursor.getInt(0);
                        cursor.close();
                        if (count > 0) {
                            SkipToPrint(billNumber);
                        } else {

                            ((MainGroupAct) getParent())
                                    .UpdateView(new ViewUpdate() {
                                        @Override
                                        public void OnUpdate() {
                                            // The OK button on the server message returns to the
                                            // previous screen; dismissing the box does nothing.
                                            ShowMsgBox(objResult[1]
                                                    .toString(), "提示",
                                                    R.string.string_ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0,
                                                                int arg1) {
                                                            ((NewBaseActivityGroup) getParent())
                                                            .backToPreviousAct();
                                                        }
                                                    }, new DialogInterface.OnCancelListener() {
														
														@Override
														public void onCancel(
																DialogInterface arg0) {
															
															
														}
                                                    	
													});
                                        }
                                    });
                        }
                    } else {
                        ShowMsgBox(objResult[1].toString(), "提示");
                    }
                } catch (Exception e) {
                    ThrowException(e);
                } finally {
                    // Re-enables the confirm button after success, failure or exception alike.
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            menuConfirm.setEnabled(true);
                        }
                    });
                }
               
            }
        });
        // When a token is required, the prepared thread waits for CheckTokenActivity's result
        // under request code 3.
        if (isUserToken) {
            GotoTokenView();
        } else {
            exchangeThread.start();
        }
    }

    /**
     * Opens OtherPrintViewAct for the bill under request code 7. When local printing is on, it
     * first fills GiftExchangePrintUtil's header and footer statics. A failure while fetching the
     * member's available points is only printed, so the print goes ahead without that value.
     */
    private void SkipToPrint(final String billNumber) {
        if (Global.getLocalPrint()) {
            if (memberGuid.length() > 0) {
                try {
                    Object[] result;
                    result = NetworkService.getRemoteClient().Call(
                            "BusinessCenter/GetMemberAvailableData",
                            new Object[] { memberGuid });
                    if (result.length > 0) {
                        DataRecord record = DataRecord.Parse(result[0]
                                .toString());
                        GiftExchangePrintUtil.availablePoint = record.getRow(0)
                                .get("EnablePoint");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            GiftExchangePrintUtil.billFooter = Global.getBillFooter();
            GiftExchangePrintUtil.businessName = Global.getBusinessName();
            GiftExchangePrintUtil.billNumber = billNumber;
            GiftExchangePrintUtil.storeName = Global.getStoreName();
            GiftExchangePrintUtil.telephone = Global.getChainStoreInfo().getRow(0).
            		get("Tel");
            GiftExchangePrintUtil.opertion = Global.getUserAccount();
        }
        final Intent intent = new Intent();
        intent.putExtra("Index", "2");
        intent.putExtra("Title", "积分兑换");
        intent.putExtra("targetActivity",
                "draderel.AndroidClient.GiftExchange.MainAct");
        intent.putExtra("startNewActivity", false);
        intent.putExtra("Action", "GiftExchange/GiftExchangePrintAndroidPos");
        // Arriving with fromBusinessCenter turns auto-print off. Otherwise printing starts
        // automatically and ReadCardAct is named as the source.
        if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
            intent.putExtra("AutoPrint", false);
        } else {
            intent.putExtra("AutoPrint", true);
            intent.putExtra("SourceActivity",
                    "draderel.AndroidClient.CommonModule.ReadCardAct");
        }
        intent.putExtra("RequestCode", 7);
        intent.putExtra("Params", new String[] { billNumber });
        intent.putExtra("PrintUtilClassName",
                "draderel.AndroidClient.GiftExchange.GiftExchangePrintUtil");
        UpdateView(new ViewUpdate() {
            @Override
            public void OnUpdate() {
                ((NewBaseActivityGroup) getParent()).startSubActivity(
                        OtherPrintViewAct.class, intent, true, false);
            }
        });

    }

    /**
     * Converts exchangeList into a DataRecord whose columns follow the AddColumns order. Number
     * and GiftNumber both take the row's GiftNumber, and EndTime is blank; for example GiftNumber
     * 2, Point "50" and TotalPoint "100" give id, name, "2", "", "2", "50", "100", memo. A missing
     * key throws, goes to ThrowException, and the rows built so far are returned.
     */
    private DataRecord parseDataRecard() {
        DataRecord data = new DataRecord();
        data.AddColumns("GiftId", "Name", "Number", "EndTime", "GiftNumber",
                "Point", "TotalPoint","Meno");
        try {
            for (Map<String, Object> row : exchangeList) {
                List<String> list = new ArrayList<String>();
                list.add(row.get("GiftId").toString());
                list.add(row.get("GiftName").toString());
                list.add(row.get("GiftNumber").toString());
                list.add("");
                list.add(row.get("GiftNumber").toString());
                list.add(row.get("Point").toString());
                System.out.println("Point------------》" + row.get("Point").toString());
                list.add(row.get("TotalPoint").toString());
                System.out.println("TotalPoint----------->" + row.get("TotalPoint").toString());
                list.add(row.get("Meno").toString());
                data.AddRow(list);
            }
        } catch (Exception ex) {
            ThrowException(ex);
        }
        return data;
    }

    /**
     * Adds the spinner's selected gift for the loaded member. Nothing happens without gifts or
     * without a member record holding a CardId. An existing row has its quantity raised by one;
     * otherwise GetExchangeInfo_POS is asked whether the member may take the gift.
     */
    protected void AddGiftInfo() {
        try {
            if (giftResources.size() > 0) {
                final Map<String, Object> selectItem = giftResources
                        .get(spGift.getSelectedItemPosition());
                if (memberInfo != null
                        && memberInfo.getRow(0).containsKey("CardId")) {
                    boolean isExist = false;
                    for (Map<String, Object> row : exchangeList) {
                        if (row.get("GiftId").equals(selectItem.get("GiftId"))) {
                            isExist = true;
                            // Example: GiftNumber "2" and Point "50" give 3 × 50.0, so GiftNumber
                            // becomes "3" and TotalPoint becomes "150.0".
                            BigDecimal number = new BigDecimal(Integer
                                    .parseInt(row.get("GiftNumber").toString()) + 1);
                            BigDecimal point = BigDecimal.valueOf(Double
                                    .parseDouble(row.get("Point").toString()));
                            BigDecimal sum = number.multiply(point);

                            row.put("GiftNumber", String.valueOf(number));
                            row.put("TotalPoint", String.valueOf(sum));
                            row.put("Meno", row.get("Meno").toString());
                            break;
                        }
                    }
                    if (!isExist) {
                        ShowProDlg("添加礼品中...");
                        System.out.println("添加礼品中...");
                        String action = "GiftExchange/GetExchangeInfo_POS";

                        // An empty gift id or card id stops here, before the remote call.
                        if (selectItem.get("GiftId").toString().equals("")
                                || memberInfo.getRow(0).get("CardId").toString()
                                        .equals("")) {
                            DismissProDlg();
                            ShowToast("请选择兑换商品");
                            return;
                        }
                        final Object[] results = NetworkService.getRemoteClient()
                                .Call(action,
                                        new Object[] {
                                                memberInfo.getRow(0).get(
                                                        "CardId").toString(),
                                                selectItem.get("GiftId")
                                                        .toString() });
                        DismissProDlg();
                        // A one-element reply is a message; its OK button resyncs the gift list.
                        if (results.length == 1) {
                            ShowMsgBox(results[0].toString(), "提示",
                                    R.string.string_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            SyncGift();
                                        }
                                    }, R.string.string_cancel, null);
                            return;
                        }
                        if (results.length > 0
                                && results[0].toString().length() > 0) {
                            // A first value of "0" adds the gift at once, and "1" means stock is
                            // zero and asks first. "-1" shows the third value as a toast.
                            if (results[0].toString().equals("0")) {
                                System.out
                                        .println("results[0].toString().equals(0)");
                                AddGift(selectItem,results[1].toString());
                            } else if (results[0].toString().equals("1")) {
                                ShowMsgBox(
                                        "礼品库存为零，是否继续兑换?", "提示",
                                        R.string.string_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface arg0, int arg1) {
                                                // This add happens after the refresh below has
                                                // already run, so the dialog's OK recomputes the
                                                // total and notifies the adapter itself.
                                                AddGift(selectItem,results[1].toString());
                                                TotalPoint();
                                                listAdapter.notifyDataSetChanged();
                                            }
                                        }, R.string.string_cancel, null);
                            } else if (results[0].toString().equals("-1")) {
                                ShowToast(results[2].toString());
                            }
                        } else {
                            ShowToast("获取礼品失败!");
                        }
                    }
                    // Runs after every branch that does not return early, refreshing the total and
                    // rebinding the list.
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            System.out.println("OnUpdate");
                            TotalPoint();
                            listView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        } catch (Exception e) {
            ThrowException(e);
            e.printStackTrace();
        }
    }

    /**
     * Turns the selected giftResources map itself into an exchange row. It sets quantity 1, takes
     * TotalPoint from row 0 of the server's gift record, clears the memo, and appends the map to
     * both exchangeList and IntegrationExchangeUtil.
     */
    private void AddGift(Map<String, Object> selectItem,String giftInfo) {
    	DataRecord data = DataRecord.Parse(giftInfo);
        selectItem.put("GiftNumber", 1);
        selectItem.put("TotalPoint",data.getRow(0).get("Point"));
        System.out.println("AddGift_Point----------->" + data.getRow(0).get("Point"));
        selectItem.put("Meno", "");
        exchangeList.add(selectItem);
    
        IntegrationExchangeUtil.add(selectItem);
            
    }

    /**
     * Sums each row's TotalPoint by parsing its string form as a BigDecimal; for example "150.0"
     * and 30 give 180.0. An empty list shows 0.
     */
    private void TotalPoint() {
        BigDecimal total = new BigDecimal(0);
        for (Map<String, Object> row : exchangeList) {
            BigDecimal totalPoint = new BigDecimal(row.get("TotalPoint").toString());
            total = total.add(totalPoint);
        }
        txtTotalPoint.setText(String.valueOf(total));
    }

    @SuppressWarnings("unchecked")
    private void loadMemberInfo() {
        if (memberGuid.length() > 0) {
            String action = "BusinessCenter/GetMemberInfo";
            try {
                NetworkService.getRemoteClient().CallAsync(action,
                        new Object[] { memberGuid }, new RPCCallBack() {
                            @Override
                            public void CallBack(Object obj, Object[] results) {
                                AsyncLoadMemberInfo(obj, results);
                            }
                        }, null);
            } catch (Exception e) {
                ThrowException(e);
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    protected void AsyncLoadMemberInfo(Object obj, Object[] results) {
        if (results.length > 0 && results[0].toString().length() > 0) {
            memberInfo = DataRecord.Parse(results[0].toString());
        }
        if (memberInfo == null) {
            return;
        }
        UpdateView(new ViewUpdate() {

            @Override
            public void OnUpdate() {
                Map<String, String> map = memberInfo.getRow(0);
                ((TextView) findViewById(R.id.tvName)).setText(map
                        .get("TrueName").toString());
                GiftExchangePrintUtil.memberName = map.get("TrueName")
                        .toString();
                ((TextView) findViewById(R.id.tvTotalScores))
                        .setText(memberInfo.getRow(0).get("EnablePoint"));

                ((TextView) findViewById(R.id.tvLevel))
                        .setText(memberInfo.getRow(0).get("MemberGroupName"));

                ((TextView) findViewById(R.id.tvCardId)).setText(map
                        .get("CardId").toString());
                GiftExchangePrintUtil.memberCardNumber = map.get("CardId")
                        .toString();

                memberGroupGuid = map.get("MemberGroupGuid").toString();

            }
        });



    }

    @Override
    protected void onDestroy() {
        giftList.clear();
        if (memberInfo != null) {
            memberInfo.clear();
        }
        listView.clearChoices();
        exchangeList.clear();
        // Clearing the lock object means the sync handler cannot be used after this point.
        object = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (memberInfo != null) {
            memberInfo.clear();
        }
        super.onDestroy();
        // IntegrationExchangeUtil's list is static and outlives this activity, so it is emptied
        // here as well.
        IntegrationExchangeUtil.allList.clear();
    }

    /**
     * Operation type sent to BusinessCenter/IsUserToken.
     */
    private int operateType = 3;// 积分兑换
    /**
     * Monitor for the sync-thread check in the sync button handler.
     */
    private Object object = new Object();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
        case 2:
            switch (resultCode) {
            case RESULT_OK:
                memberGuid = data.getStringExtra("memberGuid");
                exchangeList.clear();
                IntegrationExchangeUtil.allList.clear();
                listAdapter.notifyDataSetChanged();
                TotalPoint();
                loadMemberInfo();
                break;
            }
            break;
        case 1:
        case 0:
            switch (resultCode) {
            case RESULT_OK:
            	if(IsRepeatSubmit(String.valueOf(exchangeList.size()))){
            		ShowMsgBox("半个小时内您已经提交了一笔相同的积分兑换单据，是否继续提交本单据？ ",
            				null, R.string.string_ok, new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface arg0,
            					int arg1) {
            				DoExchange(data.getStringExtra("password"));
            			}
            		}, R.string.string_cancel, new DialogInterface.OnClickListener(){

            			@Override
            			public void onClick(
            					DialogInterface dialog,
            					int which) {
            				menuConfirm.setEnabled(true);
            			}

            		},new DialogInterface.OnCancelListener(){

						@Override
						public void onCancel(
								DialogInterface arg0) {
							menuConfirm.setEnabled(true);
						}
            			
            		});

            	}else{
            		DoExchange(data.getStringExtra("password"));
            	}
           
                break;
            }
            break;
        case 3:
            SplashScreen.myLog("---积分兑换--------- 授权码验证---------------- ");
            // Only OK with a prepared thread starts the exchange; any other result re-enables the
            // confirm button instead.
            if (resultCode == RESULT_OK && exchangeThread != null) {
                exchangeThread.start();
            } else {
                menuConfirm.setEnabled(true);
            }
            break;
        }

    }

}
