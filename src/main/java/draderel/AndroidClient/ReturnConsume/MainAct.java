/*
 * Lists a member's consumption bills page by page and lets the operator return a chosen bill in
 * full or, when the server refuses a return, revoke it instead. onCreate wires the widgets, then
 * starts background loads of the member details, the two authorisation-code switches and the first
 * page of bills. The confirm menu leads to returnOrUndo, which asks the server whether the bill
 * can be returned and then goes either to returnGoods (optionally behind the code screen from
 * GotoTokenView) or to undo, ShowUserTokenDialog and DoRevoke. Network calls run on worker
 * threads, and view changes are handed to UpdateView. The menu is disabled while a request is
 * pending and re-enabled on the cancel, failure and completion paths.
 */
package draderel.AndroidClient.ReturnConsume;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.Adapter.ReturnConsumeAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Child screen of a MainGroupAct; it navigates by asking the parent group to start sub-activities
 * and to apply UI updates.
 */
public class MainAct extends BaseActivityChild {

    private DataRecord paidInfo;
    /**
     * Empty means no member is chosen, and LoadMemberInfo then skips its server call. It is filled
     * from the launching intent or from a card read, and it is sent with the list query and with
     * the return call.
     */
    private String memberGuid = "";
    /**
     * Filter text sent to the server with every list query. It starts as "1=1" so that search
     * terms can always be appended with " AND ...".
     */
    private String where = "1=1";
    /**
     * Rows fetched per request and the page size given to the list view; a page number times this
     * value gives the row offset sent to the server.
     */
    private int pageSize = 20;
    /**
     * Used in this class only as a result code in onActivityResult, where that code just
     * re-enables the confirm menu.
     */
    protected final int defaultPort = 9096;
    /**
     * The same list instance that the adapter displays. It is cleared and refilled from tempList
     * after each load rather than reassigned, so notifyDataSetChanged shows the new rows.
     */
    private List<Map<String, Object>> returnList;
    private ListViewExt lv;
    private View mainView;
    private EditText edtBillNumber;
    private DataRecord memberInfo;
    private Button btnSearch;
    /**
     * Every row loaded since the last reload from offset zero; later pages are appended to it.
     */
    private List<Map<String, Object>> tempList;
    private TextView noDataTv;
    // 總数提示
    private TextView totalTv;
    // 当前页号
    private int currentPageIndex = 0;

    private ReturnConsumeAdapter adapter;

    /**
     * Operation code sent with the authorisation-code queries for a return; revocation uses 5
     * instead.
     */
    private int operateType = 4;
    /**
     * Stays false until the server answers in CheckUserToken; while it is true, returnGoods shows
     * the code screen before starting the return thread.
     */
    private boolean isUserToken = false;
    /**
     * While this is true, undo asks for an authorisation code through ShowUserTokenDialog before
     * revoking.
     */
    private boolean isUserRevokeToken = false;
    private EditText userToken_et;
    private View userTokenView;

    /**
     * Created by returnGoods but started either at once or only after GotoTokenView verifies the
     * code. The code screen's cancel button sets it to null so nothing starts.
     */
    private Thread returnThread = null;
    // 退货方式（1：整单退货）
    private int returnType = 1;

    /**
     * Position of the last tapped row, read by onActivityResult to find the bill to return.
     */
    private int index;

    /**
     * Disabled when tapped and re-enabled by the cancel, failure and completion paths, so a second
     * request is not started while one is pending.
     */
    private MenuItem menuConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // InitComponents must run before the loads: it reads memberGuid from the intent and
        // creates the lists and adapter that LoadConsumeRecord fills. CheckUserToken runs
        // alongside them, so the authorisation flags stay false until the server answers.
        super.onCreate(savedInstanceState);
        mainView = LayoutInflater.from(this).inflate(R.layout.returnconsume_main, null);
        setContentView(mainView);
        InitComponents();
        LoadMemberInfo();
        CheckUserToken();
        LoadConsumeRecord(memberGuid, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and button text are applied again on every resume, not only at creation.
        setTitle("顾客退货");
        setButtonContent("返回");
    }

    /**
     * Queries the server on one background thread, first for the return operation code, then for
     * code 5, and sets isUserToken and isUserRevokeToken from the first element of each answer. An
     * exception after the first call leaves the second flag at its previous value.
     */
    private void CheckUserToken() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String action = "BusinessCenter/IsUserToken";
                    Object[] results = NetworkService.getRemoteClient().Call(
                            action,
                            new Object[]{
                                    String.valueOf(operateType)
                            });
                    if (results.length > 0) {
                        // Boolean.valueOf yields true only for "true", ignoring case; any other
                        // text yields false.
                        isUserToken = Boolean.valueOf(results[0].toString());
                    }
                    //获取是否开启撤销授权码
                    Object[] results1 = NetworkService.getRemoteClient().Call(
                            action,
                            new Object[]{
                                    String.valueOf(5)
                            });
                    if (results1.length > 0) {
                        isUserRevokeToken = Boolean.valueOf(results1[0].toString());
                    }
                } catch (Exception ex) {
                    ThrowException(ex);
                }
            }
        }).start();
    }

    private void InitComponents() {
        noDataTv = (TextView) findViewById(R.id.no_data_tv);
        totalTv = (TextView) findViewById(R.id.return_consume_total_tv);
        // When the extra is absent, memberGuid stays empty and the list is loaded without a
        // member.
        if (getIntent().getStringExtra("memberGuid") != null) {
            memberGuid = getIntent().getStringExtra("memberGuid");
        }
        paidInfo = new DataRecord();
        paidInfo.AddColumns("TotalMoney", "rPaidMoney", "rPaidValue",
                "rPaidPoint", "rTotalCutPoint");
        // 单据号碼搜索文本框
        edtBillNumber = (EditText) findViewById(R.id.ReturnConsume_billNumber_edt);
        // 单据号碼搜索按钮
        btnSearch = (Button) findViewById(R.id.ReturnConsume_search_btn);
        // A search rebuilds the filter and reloads from offset zero, so previously loaded pages
        // are dropped and not merged.
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ShowProDlg("正在搜索...");
                // 单引号转义，防止拼接条件被篡改
                String billSearch = edtBillNumber.getText().toString().trim().replace("'", "''");
                where = "1=1";
                if (billSearch.length() > 0) {
                    where = where + " AND BillNumber like '%" + billSearch + "%'";
                }
                LoadConsumeRecord(memberGuid, 0);
            }
        });
        returnList = new ArrayList<>();
        tempList = new ArrayList<>();
        // The adapter keeps this list reference, which is why later loads clear and refill
        // returnList rather than replacing it.
        adapter = new ReturnConsumeAdapter(this, returnList);
        lv = (ListViewExt) findViewById(R.id.ReturnConsume_lv);
        lv.setAdapter(adapter);
        // 设置每页显示项数
        lv.setPageSize(pageSize);
        lv.refreshDrawableState();
        lv.addOnPageChangedListener(new PageChangedListener() {

            @Override
            public void onPageChanged(Object sender, PageChangedEventArg arg) {
                // Converts the page number into a row offset; page 2 with 20 rows per page loads
                // from offset 40. Any offset other than zero appends to the rows already shown.
                currentPageIndex = arg.getPageIndex() * pageSize;
                LoadConsumeRecord(memberGuid, currentPageIndex);

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                // Kept for onActivityResult, which takes the bill to return from this row after
                // the detail screen closes.
                index = position;
                if (adapter.getCount() > 0) {
                    final String billNumber = returnList.get(position)
                            .get("BillNumber").toString();
                    String goodsNoteGuid = returnList.get(position).get("Guid")
                            .toString();
                    final Intent intent = new Intent();
                    // Logs every field of every loaded row, not only the tapped one.
                    for (int i = 0; i < returnList.size(); i++) {
                        for (String string : returnList.get(i).keySet()) {
                            SplashScreen.myLog(" i = " + i + "string = " + string + "  "
                                    + returnList.get(i).get(string));
                        }
                    }
                    intent.putExtra("BillNumber", billNumber);
                    intent.putExtra("GoodsNoteGuid", goodsNoteGuid);
                    intent.putExtra("MemberGuid", memberGuid);
                    intent.putExtra("SourceActivity",
                            "draderel.AndroidClient.ReturnConsume.MainAct");
                    // RequestCode 1 is the value whose branch in onActivityResult offers the
                    // whole-bill return.
                    intent.putExtra("RequestCode", 1);
                    ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {

                        @Override
                        public void OnUpdate() {
                            ((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(ReturnDetailAct.class,
                                    intent, true);
                        }
                    });
                }
            }
        });

        // The card-reader menu opens ReadCardAct; its result changes the member and reloads both
        // panels.
        MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
        menuReadCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReadCard();
            }
        });
        menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
        menuConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Disabled first, so repeated taps do nothing until one of the dialog or finish
                // paths enables it again.
                v.setEnabled(false);
                if (adapter.getCheckedItem() != null) {
                    returnType = 1;
                    // Rows are built as Hashtable instances in LoadConsumeRecord, and this cast
                    // relies on that.
                    final String billNumber = ((Hashtable<?, ?>) adapter.getCheckedItem())
                            .get("BillNumber").toString();
                    ShowMsgBox("对单据[" + billNumber + "]整单退货?", null,
                            R.string.string_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    // Confirming hands the bill to returnOrUndo, which decides
                                    // between a return and a revocation.
                                    returnOrUndo(billNumber);
                                }
                            }, R.string.string_cancel,
                            new DialogInterface.OnClickListener() {

                                // Both the cancel button and backing out of the dialog restore the
                                // confirm menu through the parent's UpdateView.
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ((MainGroupAct) getParent())
                                            .UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    v.setEnabled(true);
                                                }
                                            });
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ((MainGroupAct) getParent())
                                            .UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    v.setEnabled(true);
                                                }
                                            });
                                }
                            });
                } else {
                    ShowToast("没有选择退货单据!");
                    // Enabled directly here because this branch runs inside the click handler.
                    v.setEnabled(true);
                }

            }
        });
    }

    /**
     * The thread only issues CallAsync; the reply arrives in AsyncLoadMemberInfo. When memberGuid
     * is empty, nothing happens and the member panel keeps its current text.
     */
    private void LoadMemberInfo() {
        // 加載顧客信息
        if (!"".equals(memberGuid)) {
            new Thread() {
                @Override
                public void run() {
                    String action = "BusinessCenter/GetMemberInfo";
                    try {
                        NetworkService.getRemoteClient().CallAsync(action, new Object[]{memberGuid},
                                new RPCCallBack() {

                                    @Override
                                    public void CallBack(Object asyncState, Object[] results) {
                                        AsyncLoadMemberInfo(asyncState, results);
                                    }
                                }, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }
    }

    /**
     * Parses the reply only when its first element is non-empty; otherwise memberInfo keeps its
     * earlier value, which is null at first, and then nothing is shown. The card number, name,
     * group and available points come from row 0.
     */
    private void AsyncLoadMemberInfo(Object asyncState, Object[] results) {
        if (results.length > 0 && results[0].toString().length() > 0) {
            memberInfo = DataRecord.Parse(results[0].toString());
        }
        if (memberInfo == null) {
            return;
        }

        UpdateView(new ViewUpdate() {

            @Override
            public void OnUpdate() {
                ((TextView) findViewById(R.id.CardID_txt)).setText((CharSequence) memberInfo
                        .getRow(0).get("CardId"));
                ((TextView) findViewById(R.id.Name_txt)).setText((CharSequence) memberInfo
                        .getRow(0).get("TrueName"));
                ((TextView) findViewById(R.id.GroupName_txt)).setText((CharSequence) memberInfo
                        .getRow(0).get("MemberGroupName"));
                ((TextView) findViewById(R.id.AvailablePoint_txt)).setText((CharSequence) memberInfo
                        .getRow(0).get("EnablePoint"));
            }

        });

    }

    /**
     * pageIndex is a row offset, not a page number. The call returns the rows as results[0] and
     * the total count as results[1]; with fewer than two elements the dialog is closed and the
     * list is left as it was.
     */
    private void LoadConsumeRecord(final String memberguid, final int pageIndex) {
        ShowProDlg("正在加载...");
        new Thread() {

            @Override
            public void run() {
                try {
                    final List<Map<String, Object>> pageRows = new ArrayList<>();
                    // 调用远程方法开始查询
                    String action = "ReturnConsume/GetReturnGoodsNoteByGuid";
                    final Object[] results = NetworkService.getRemoteClient().Call(action,
                            new Object[]{memberguid, where, pageIndex, pageSize});
                    if (results.length < 2) {
                        DismissProDlg();
                        return;
                    }
                    DataRecord dataRecord = DataRecord.Parse(results[0]
                            .toString());
                    // Each server row is copied into a Hashtable. Hashtable rejects null values,
                    // so a null field makes put throw, and the exception reaches ThrowException.
                    for (Map<String, String> map : dataRecord.getRows()) {

                        Map<String, Object> records = new Hashtable<>();
                        for (String string : map.keySet()) {
                            if (string.equals("Money")) {
                                // Money is reformatted to two decimals; a value that
                                // GetActualDecimal yields as 12.5 is shown as "12.50".
                                records.put(string, String.format("%.2f", Double.valueOf(Utility.GetActualDecimal(map.get(string).toString()))));
                            } else {
                                records.put(string, map.get(string));
                            }
                        }
                        // Every row starts unchecked; the confirm menu later takes the adapter's
                        // checked item.
                        records.put("IsChecked", false);

                        pageRows.add(records);
                    }
                    // Views, tempList and returnList are touched only inside UpdateView; the
                    // worker thread fills pageRows alone.
                    UpdateView(new ViewUpdate() {

                        @Override
                        public void OnUpdate() {
                            // Offset zero (first load, a search or a new member) starts over;
                            // other offsets add the new page after the rows already loaded.
                            if (pageIndex == 0) {
                                tempList.clear();
                            }
                            tempList.addAll(pageRows);
                            int totalCount = Integer
                                    .valueOf(results[1].toString());
                            totalTv.setText("总记录:" + totalCount);
                            // The total lets the list view know how many pages exist beyond the
                            // rows loaded so far.
                            lv.setTotalCount(totalCount);
                            if (tempList.size() == 0) {
                                noDataTv.setVisibility(View.VISIBLE);
                            } else {
                                noDataTv.setVisibility(View.GONE);
                            }
                            UtilTool.getFocus(edtBillNumber);
                            // Copies into the adapter's own list instead of assigning tempList, so
                            // the adapter keeps seeing the data it was given.
                            returnList.clear();
                            for (Map<String, Object> map : tempList) {
                                returnList.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            lv.setScroll(true);
                            DismissProDlg();
                        }
                    });
                } catch (Exception ex) {
                    ThrowException(ex);
                }

            }
        }.start();
    }

    /**
     * Builds the return thread without starting it. If an authorisation code is required, the code
     * screen starts it after verification; otherwise it starts at once.
     */
    private void returnGoods(final String billNumber) {
        returnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The progress dialog cannot be cancelled while the server processes the
                    // return.
                    SetProDlgCancelable(false);
                    ShowProDlg("退货请求处理中，请稍候...");
                    // The bill is checked again inside the thread; if the server now refuses a
                    // return, the revoke prompt is shown instead.
                    if (!checkReturnConsume(billNumber)) {
                        undo(billNumber);
                    } else {
                        // Expected reply: results[0] is a success flag, results[1] a message and
                        // results[2], when present, the number of the new bill created by the
                        // return.
                        Object[] results = returnProcess(billNumber);
                        Object[] detailData = getReturnGoodsDetail(billNumber);
                        DataRecord detailRecord = DataRecord.Parse(detailData[0]
                                .toString());

                        // 退货後的新单据号
                        final String new_billnumber = results.length > 2 ? results[2].toString() : "";
                        // With fewer than two elements there is no message to show, so a generic
                        // failure toast is used.
                        if (results.length > 1) {
                            // Both return types need results[0] to be true before the success
                            // box is shown.
                            if ((returnType == 1
                                    || returnType == 2)
                                    && Boolean.valueOf(results[0].toString())) {
                                ShowMsgBox(results[1].toString(), "提示", "确定",
                                        null);
                                // Printing happens only when the local Parameters table holds at
                                // least one ReturnConsume row with Value '1'.
                                Cursor cursor = getDB()
                                        .query("Select count(*) from Parameters where KeyName='ReturnConsume' and Value='1'");
                                int returnConsumeValue = cursor.getInt(0);
                                cursor.close();
                                if (returnConsumeValue > 0) {
                                    // Passes the new bill number, which is empty when the server
                                    // sent fewer than three elements.
                                    SkipToPrint(new_billnumber);
                                }
                            } else {
                                ShowMsgBox(results[1].toString(), "提示");
                            }
                        } else {
                            ShowToast("操作失败!");
                        }

                    }
                    DismissProDlg();
                } catch (Exception ex) {
                    // After this, the finally block re-enables the confirm menu through the
                    // parent's UpdateView on every exit from the thread, including exceptions.
                    ThrowException(ex);
                } finally {
                    ((MainGroupAct) getParent())
                            .UpdateView(new ViewUpdate() {
                                @Override
                                public void OnUpdate() {
                                    menuConfirm.setEnabled(true);
                                }
                            });
                }
            }
        });

        // isUserToken is read when the bill is confirmed, not when the thread runs.
        if (isUserToken) {
            GotoTokenView();
        } else {
            returnThread.start();
        }
    }

    /**
     * Makes a blocking call, so it must be used off the UI thread. It returns null for a null or
     * empty bill number, without calling the server.
     */
    private Object[] getReturnGoodsDetail(String billNumber) throws Exception {
        String action = "BusinessCenter/GetConsumeDetail_Batch";
        if (billNumber != null && billNumber.length() > 0)
            return NetworkService.getRemoteClient().Call(
                    action,
                    new Object[]{billNumber}
            );
        else
            return null;
    }

    // 进入打印页面
    private void SkipToPrint(String billNumber) {
        // Opens the print screen for a return. The bill number goes in the Params array, together
        // with the server action and the class name of the print helper.
        final Intent intent = new Intent();
        intent.putExtra("Index", "4");
        intent.putExtra("Action", "ReturnConsume/ReturnConsumePrintAndroidPos");
        intent.putExtra("Title", "顾客退货");
        intent.putExtra("Params", new String[]{billNumber});
        intent.putExtra("PrintUtilClassName",
                "draderel.AndroidClient.ReturnConsume.ReturnConsumePrintUtil");
        // 跳转打印
        UpdateView(new ViewUpdate() {

            @Override
            public void OnUpdate() {
                ((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(OtherPrintViewAct.class,
                        intent, true, false);
            }
        });
    }

    // 进入打印页面
    private void SkipToPrint(String billNumber, String billType) {
        // Used after a revocation and runs on the DoRevoke thread, because the member lookup
        // blocks. A failed lookup is only logged, and printing continues with whatever values the
        // static fields already hold.
        if (memberGuid.length() > 0) {
            // 获得会员信息
            try {
                String action = "BusinessCenter/GetMemberInfo";
                Object[] objects = NetworkService.getRemoteClient().Call(action, new Object[]{memberGuid});
                DataRecord info = DataRecord.Parse(objects[0]
                        .toString().trim());
                // These static fields persist between calls, so values from an earlier bill remain
                // unless overwritten here or in the local-print block below.
                ReturnConsumePrintUtil.memberCardNumber = ((String) info.getRow(0)
                        .get("CardId")).trim();
                ReturnConsumePrintUtil.memberName = ((String) info.getRow(0)
                        .get("TrueName")).trim();
                ReturnConsumePrintUtil.availablePoint = ((String) info.getRow(0)
                        .get("EnablePoint")).trim();
                ReturnConsumePrintUtil.availableValue = ((String) info.getRow(0)
                        .get("EnableValue")).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Intent intent = new Intent();
        intent.putExtra("Index", "11");
        intent.putExtra("Title", "顾客撤销");
        intent.putExtra("Action", "BillManagement/UnDoPrintAndroidPos");
        intent.putExtra("BillUndoLocalPrint", true);
        intent.putExtra("Params", new String[]{billNumber});
        intent.putExtra("PrintUtilClassName",
                "draderel.AndroidClient.ReturnConsume.ReturnConsumePrintUtil");
        // Store, business, operator and undo-bill details are copied into the print helper only
        // when local printing is enabled.
        if (Global.getLocalPrint()) {

            ReturnConsumePrintUtil.billFooter = Global.getBillFooter();
            ReturnConsumePrintUtil.businessName = Global.getBusinessName();
            ReturnConsumePrintUtil.undoBillNumber = billNumber;
            ReturnConsumePrintUtil.storeName = Global.getStoreName();
            ReturnConsumePrintUtil.telephone = (String) Global
                    .getChainStoreInfo().getRow(0).get("Tel");
            ReturnConsumePrintUtil.opertion = Global.getUserAccount();

        }
        UpdateView(new ViewUpdate() {
            @Override
            public void OnUpdate() {
                ((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(OtherPrintViewAct.class,
                        intent, true, false);
            }
        });

    }

    /**
     * Swaps the whole content view to the code-entry layout, reusing it once inflated. The
     * listeners are reassigned on each visit, replacing the previous ones. Cancel and a successful
     * check both restore mainView.
     */
    private void GotoTokenView() {
        if (userTokenView == null){
            userTokenView = LayoutInflater.from(this)
                    .inflate(
                            R.layout.commonmodule_usertoken, null);
        }
        setContentView(userTokenView);
        userTokenView.requestFocus();
        final EditText edtToken = (EditText) findViewById(R.id.userToken_edt);
        // Showing the soft keyboard when the field gains focus saves the operator a tap.
        edtToken.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(v, 0);
                }
            }

        });
        Button btnCancel = (Button) findViewById(R.id.cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Dropping the pending thread means a later successful check cannot start this
                // return.
                returnThread = null;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                setContentView(mainView);
                menuConfirm.setEnabled(true);
            }
        });

        Button btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // An empty code is rejected on the spot; the code screen stays open.
                if (edtToken.getText().toString().trim().length() <= 0) {
                    ShowToast("请输入授权码!");
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                SetProDlgCancelable(false);
                                ShowProDlg("验证中...");
                                String action = "BusinessCenter/CheckUserToken";
                                // Verifies the typed code against the return operation code. The
                                // reply needs at least two elements: results[0] for success and
                                // results[1] for the failure message.
                                Object[] results = NetworkService.getRemoteClient()
                                        .Call(action,
                                                new Object[]{
                                                        edtToken.getText().toString().trim(),
                                                        String.valueOf(operateType)
                                                });
                                if (results != null && results.length > 1) {
                                    if (Boolean.valueOf(results[0].toString())) {
                                        UpdateView(new ViewUpdate() {
                                            @Override
                                            public void OnUpdate() {
                                                setContentView(mainView);
                                            }
                                        });
                                        // The thread is null if the operator cancelled on the code
                                        // screen.
                                        if (returnThread != null)
                                            returnThread.start();
                                    } else {
                                        ShowToast(results[1].toString());
                                    }
                                } else {
                                    // A null or short reply is reported as a timeout.
                                    ShowToast("服务器连接超时，请重试!");
                                }
                                DismissProDlg();
                            } catch (Exception ex) {
                                ThrowException(ex);
                            }
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * RequestCode 0 sends the card-reader result to the first branch of onActivityResult.
     * IsDestroy false and startNewActivity false go with the request.
     */
    private void ReadCard() {
        final Intent intent = new Intent();
        intent.putExtra("targetActivity", "draderel.AndroidClient.ReturnConsume.MainAct");
        intent.putExtra("startNewActivity", false);
        intent.putExtra("RequestCode", 0);
        intent.putExtra("IsDestroy", false);
        intent.putExtra("SourceActivity", "draderel.AndroidClient.ReturnConsume.MainAct");
        UpdateView(new ViewUpdate() {
            @Override
            public void OnUpdate() {
                ((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(ReadCardAct.class,
                        intent, true);
            }
        });
    }

    /**
     * Dispatches on the request code: 0 is a card read, 1 is the bill detail screen, 3 carries a
     * bill number to return or revoke. Result code defaultPort only restores the confirm menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 读卡返回
        if (requestCode == 0) {
            switch (resultCode) {
                case RESULT_OK:
                    // 获得会员信息
                    memberGuid = data.getStringExtra("memberGuid");
                    edtBillNumber.setText("");
                    LoadMemberInfo();
                    LoadConsumeRecord(memberGuid, 0);
                    break;
            }
        }

        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    // Uses the row saved at tap time, so it depends on returnList not having been
                    // reloaded since.
                    final String billNumber = returnList.get(index).get("BillNumber").toString();
                    ShowMsgBox("对单据[" + billNumber + "]整单退货?", null, R.string.string_ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    returnOrUndo(billNumber);
                                }
                            }, R.string.string_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ((MainGroupAct) getParent())
                                            .UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    menuConfirm.setEnabled(true);
                                                }
                                            });
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ((MainGroupAct) getParent())
                                            .UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    menuConfirm.setEnabled(true);
                                                }
                                            });
                                }
                            });
                    break;
                case defaultPort:
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            menuConfirm.setEnabled(true);
                        }
                    });
                    break;
            }
        }
        if (requestCode == 3) {
            switch (resultCode) {
                case RESULT_OK:
                    // Here the bill number comes from the result and goes straight to
                    // returnOrUndo, without a confirmation dialog.
                    returnOrUndo(data.getStringExtra("BillNumber"));

                    break;
                case defaultPort:
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            menuConfirm.setEnabled(true);
                        }
                    });
                    break;
            }
        }

    }

    /**
     * 线上退货
     */
    private Object[] returnProcess(String billNumber) throws Exception {
        // Blocking call made from the return thread. It sends the current member and the bill, so
        // a return is tied to whichever member is loaded.
        String action = "ReturnConsume/ReturnGoodNote_New";
        return NetworkService.getRemoteClient().Call(
                action,
                new Object[]{memberGuid, billNumber});
    }

    /**
     * Asks the server off the UI thread whether the bill can be returned, then returns it or
     * offers to revoke it.
     */
    private void returnOrUndo(final String billNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking check runs on this worker thread; the choice, and any dialog it
                // leads to, runs through UpdateView.
                final boolean canReturn = checkReturnConsume(billNumber);
                UpdateView(new ViewUpdate() {
                    @Override
                    public void OnUpdate() {
                        if (!canReturn) {
                            undo(billNumber);
                        } else {
                            returnGoods(billNumber);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns false when the call throws or returns null; otherwise it parses results[0] with
     * parseBoolean, so only "true" (any case) counts as returnable.
     */
    private boolean checkReturnConsume(String oldBillNumber) {
        String action = "ReturnConsume/CheckReturnConsume";

        Object[] res = null;
        try {
            res = NetworkService.getRemoteClient().Call(
                    action,
                    new Object[]{oldBillNumber});

        } catch (Exception e) {
            ThrowException(e);
            e.printStackTrace();
        }
        return res != null && Boolean.parseBoolean(res[0].toString());

    }

    /**
     * 做执行撤销操作
     */
    private void DoRevoke(final String billNumber) {
        // Runs on its own thread. A successful UnDo fills the print helper's static fields from
        // the bill details and the server message, then shows the message and either prints or
        // goes back to the previous screen. A failed UnDo shows the server message and re-enables
        // the menu.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = "BillManagement/UnDo";
                    Object[] res = NetworkService.getRemoteClient().Call(action,
                            new Object[]{6, billNumber, 0});
                    if (res.length > 0) {
                        if (Boolean.valueOf(res[0].toString())) {

                            // One map per detail line, keyed code, name and returnNumber, is
                            // appended to the helper's static list; the list is not cleared here.
                            String detailAction = "BusinessCenter/GetConsumeDetail_Batch";
                            Object[] detailResult = NetworkService.getRemoteClient().Call(detailAction,
                                    new Object[]{billNumber});

                            DataRecord dataRecord = DataRecord
                                    .Parse(detailResult[0].toString());
                            for (int i = 0; i < dataRecord.getRows().size(); i++) {
                                Map<String, String> map = new Hashtable<>();
                                map.put("code", (String) dataRecord.getRow(i)
                                        .get("Barcode"));
                                map.put("name", (String) dataRecord.getRow(i)
                                        .get("GoodItem"));
                                map.put("returnNumber", (String) dataRecord.getRow(i)
                                        .get("Number"));
                                ReturnConsumePrintUtil.revocationDetailList
                                        .add(map);
                            }

                            String total = res[1].toString();
                            // Parses the server message. For example,
                            // "撤销(现金10.00元,储值5.00元)返还积分:20分" splits the bracketed part into two
                            // entries, and dropping each entry's two-character prefix and last
                            // character gives paidMoney "10.00" and paidValue "5.00".
                            if (total.charAt(total.length() - 1) != ')') {
                                // When the message goes on after the bracket, the tail without its
                                // final character has its first five characters removed; with the
                                // example above, "返还积分:20" becomes "20".
                                String getPoint = total.substring(total.indexOf(")") + 1,
                                        total.length() - 1);
                                ReturnConsumePrintUtil.getPoint = getPoint
                                        .substring(5);
                            }
                            String[] arr = total.substring(total.indexOf("(") + 1,
                                    total.indexOf(")")).split(",");
                            for (int i = 0; i < arr.length; i++) {
                                if (arr[i].startsWith("现金")) {
                                    ReturnConsumePrintUtil.paidMoney = arr[i].substring(2,
                                            arr[i].length() - 1);
                                }
                                if (arr[i].startsWith("储值")) {
                                    ReturnConsumePrintUtil.paidValue = arr[i].substring(2,
                                            arr[i].length() - 1);
                                }
                            }
                            ShowMsgBox(res[1].toString(), "提示", "确定", null);
                            // For local printing, Meno and DetailContent come from the undo
                            // record. The undo time uses OperateTime, or the current time as
                            // yyyy/MM/dd HH:mm:ss when that field is blank or the lookup returned
                            // nothing.
                            if (Global.getLocalPrint()) {
                                String actionCheck = "BillManagement/GetUndoBillDataByBillNumber";
                                Object[] resultCheck = NetworkService.getRemoteClient().Call(actionCheck,
                                        new Object[]{6, billNumber});
                                if (resultCheck.length > 0) {
                                    DataRecord undoRecord = DataRecord
                                            .Parse(resultCheck[0].toString().trim());
                                    ReturnConsumePrintUtil.meno = (String) undoRecord.getRow(0)
                                            .get("Meno");
                                    ReturnConsumePrintUtil.detailContent = ((String) undoRecord
                                            .getRow(0).get("DetailContent")).trim();
                                    if (undoRecord.getRow(0).get("OperateTime") == null
                                            || "".equals(((String) undoRecord.getRow(0)
                                            .get("OperateTime")).trim())) {
                                        ReturnConsumePrintUtil.undoTime = new SimpleDateFormat(
                                                "yyyy/MM/dd HH:mm:ss").format(new Date());
                                    } else {
                                        ReturnConsumePrintUtil.undoTime = ((String) undoRecord.getRow(0)
                                                .get("OperateTime")).trim();
                                    }
                                } else {
                                    ReturnConsumePrintUtil.undoTime = new SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss").format(new Date());
                                }

                            }
                            // Uses the same Parameters check as a return; without that setting,
                            // the screen goes back to the previous activity instead of printing.
                            Cursor cursor = getDB()
                                    .query("Select count(*) from Parameters where KeyName='ReturnConsume' and Value='1'");
                            int returnConsumeValue = cursor.getInt(0);
                            cursor.close();
                            if (returnConsumeValue > 0) {
                                SkipToPrint(billNumber, "6");
                            } else {
                                ((MainGroupAct) getParent())
                                        .UpdateView(new ViewUpdate() {
                                            @Override
                                            public void OnUpdate() {
                                                ((NewBaseActivityGroup) MainAct.this.getParent()).backToPreviousAct();
                                            }
                                        });

                            }
                        } else {
                            ShowToast(res[1].toString());
                            ((MainGroupAct) getParent())
                                    .UpdateView(new ViewUpdate() {
                                        @Override
                                        public void OnUpdate() {
                                            menuConfirm.setEnabled(true);
                                        }
                                    });
                        }
                    }
                } catch (Exception ex) {
                    ThrowException(ex);
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks for the revocation code in a dialog. userToken_et is looked up only after show(), once
     * the dialog's view exists. AlertDialog buttons dismiss the dialog, so an empty entry closes
     * it and the flow must be started again.
     */
    private void ShowUserTokenDialog(final String billNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.string_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        String userTokenStr = userToken_et.getText().toString().trim();
                        if (userTokenStr.length() > 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SetProDlgCancelable(false);
                                        ShowProDlg("验证中...");
                                        String action = "BusinessCenter/CheckUserToken";
                                        // Verifies the code against operation 5, passed as an
                                        // integer here; a confirmed code goes to DoRevoke, which
                                        // starts its own thread.
                                        Object[] results = NetworkService.getRemoteClient()
                                                .Call(action, new Object[]{
                                                        userToken_et.getText().toString().trim(),
                                                        5
                                                });
                                        DismissProDlg();
                                        // A rejected code or a short reply ends the flow with a
                                        // toast and re-enables the confirm menu.
                                        if (results != null && results.length > 1) {
                                            if (Boolean.valueOf(results[0].toString())) {
                                                DoRevoke(billNumber);

                                            } else {
                                                ShowToast(results[1].toString());
                                                UpdateView(new ViewUpdate() {
                                                    @Override
                                                    public void OnUpdate() {
                                                        menuConfirm.setEnabled(true);
                                                    }
                                                });
                                            }
                                        } else {
                                            ShowToast("服务器连接超时，请重试!");
                                            UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    menuConfirm.setEnabled(true);
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ThrowException(ex);
                                    }
                                }
                            }).start();
                        } else {
                            ShowToast("请输入授权码!");
                            menuConfirm.setEnabled(true);
                        }
                    }
                }).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuConfirm.setEnabled(true);
            }
        });
        View formatView = LayoutInflater.from(this).inflate(
                R.layout.billmanagement_repeal_usertoken_dialog, null);
        AlertDialog dlg = builder.create();
        dlg.setView(formatView, 10, 10, 10, 10);
        dlg.show();
        userToken_et = (EditText) dlg.findViewById(R.id.billmanagement_userToken_edt);
    }

    // 提示是否做撤销操作
    private void undo(final String billNumber) {
        // Shown when the server refuses a return; confirming revokes the bill, first asking for a
        // code when isUserRevokeToken is set.
        ShowMsgBox("该单据未交班结算，只能做撤销，是否撤销该单据？", null, R.string.string_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (isUserRevokeToken) {
                            ShowUserTokenDialog(billNumber);
                        } else {
                            DoRevoke(billNumber);
                        }
                    }
                }, R.string.string_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                menuConfirm.setEnabled(true);
                            }
                        });
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                menuConfirm.setEnabled(true);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Empties the list before dropping the references; lv is recycled before it is set to
        // null.
        returnList.clear();
        adapter = null;
        returnList = null;
        lv.recycle();
        lv = null;
        returnThread = null;
        mainView = null;
        userTokenView = null;
        super.onDestroy();
    }
}
