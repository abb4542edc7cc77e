package draderel.AndroidClient.BusinessCenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import hdx.msr.ReadCardTools;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.MemberRegister.MemberRegisterPrintUtil;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 会员业务中心主界面。
 */
public class MainAct extends BaseActivityChild implements RadioGroup.OnCheckedChangeListener {

    private TextView changeText;
    private EditText id;

    private EditText memberPassword;// 密码
    private Spinner spnLevel;// 会员层级

    private List<String> levelList;// 会员层级集合
    private String memberGuid = null;
    private EditText returnCardMoney;
    private DataRecord memberInfo;
    private String toName;
    private EditText transferOther;
    private EditText transferPassword;
    private String Transferpassword;
    private Object[] notFirstRes;
    private EditText transferId;
    private EditText transferName;
    private EditText transferNumber;
    /**
     * 1 means stored-value transfer and 2 means points transfer; set each time the transfer dialog
     * opens.
     */
    private int accountType;
    private Object notFirstObj;

    private EditText edtTrueName;

    /**
     * 退卡
     */
    private void returnCardDialog() {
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
        // Needs memberInfo to be loaded with at least one row.
        cardNumber.setText((CharSequence) memberInfo.getRow(0).get("CardId"));
        // Card selling money is always shown as 0.00 here.
        sailCardMoney.setText("0.00");
        residueStoredValue.setText((CharSequence) memberInfo.getRow(0).get("EnableValue"));

        returnCardMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!"".equals(returnCardMoney.getText().toString().trim())) {
                        // Normalises the amount to two decimals when the field loses focus, e.g.
                        // "12.5" becomes "12.50". Blank input is left unchanged.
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
        // The back key cannot close this dialog; only Cancel or a valid OK closes it.
        builder.setCancelable(false);
        builder.setContentView(view);
        builder.show();// 显示对话框

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check comes first so parseFloat is never given an empty string. Zero
                // and negative amounts are rejected.
                if ("".equals(returnCardMoney.getText().toString().trim()) ||
                        Float.parseFloat(returnCardMoney.getText().toString().trim()) <= 0) {
                    ShowMsgBox("输入的退卡金额只能是正数，请重新输入!", "提示", "确定",
                            null);
                } else {
                    if ("".equals(memberPassword.getText().toString().trim())) {
                        ShowMsgBox("输入的密码不能为空，请重新输入!", "提示", "确定",
                                null);
                    } else {
                        // The network call runs off the UI thread because Android forbids network
                        // access on the main thread. The input dialog is closed before the
                        // progress dialog is shown.
                        new Thread(new Runnable() {
                            public void run() {
                                builder.cancel();
                                ShowProDlg("正在退卡，请稍候....");// 显示进度条
                                SetProDlgCancelable(false);
                                String action = "BusinessCenter/ReturnCard";
                                try {
                                    // Parameter order the server expects: member guid, refund
                                    // amount, password.
                                    Object[] oParams = {memberGuid,
                                            returnCardMoney.getText().toString()
                                                    .trim(),
                                            memberPassword.getText().toString()
                                                    .trim()};
                                    Object[] result = NetworkService
                                            .getRemoteClient().Call(action,
                                            oParams);
                                    DismissProDlg();// 取消进度条
                                    // Server replies use result[0] as the success flag and
                                    // result[1] as the message shown on failure.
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

        // Caps the remark at 200 characters.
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
                // Only emptiness is checked here; the value goes to the server as entered.
                if (integral == null || integral.length() <= 0) {
                    ShowMsgBox("请输入赠送积分值", "赠送积分");
                    return;
                }
                String remark = editRemark.getText().toString();
                boolean isSendMsg = checkBosForMsg.isChecked();
                // Order follows addIntegralFunction: guid, points, "true"/"false" for the SMS
                // notice, remark.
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
                // Character limit for the remark: the character before the cursor through the end
                // of the selection is removed. With a limit of 200 and the cursor at 201 after
                // typing at the end, delete(200, 201) drops that last character.
                selectionStart = editRemark.getSelectionStart();
                selectionEnd = editRemark.getSelectionEnd();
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
        final Object[] ob = params;
        new Thread(new Runnable() {
            public void run() {
                ShowProDlg("正在赠送积分，请稍等....");// 显示进度条
                String action = "BusinessCenter/GivePoint";
                try {
                    Object[] result = NetworkService.getRemoteClient().Call(action, ob);
                    DismissProDlg();// 取消进度条
                    // Same reply convention: result[0] is the success flag and result[1] the
                    // failure message.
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
        new Thread(new Runnable() {
            public void run() {
                ShowProDlg("正在重置密码，请稍等....");// 显示进度条
                String action = "BusinessCenter/SmsResetPassword";
                try {
                    Object[] result = NetworkService.getRemoteClient().Call(action,
                            new Object[]{memberGuid});
                    DismissProDlg();// 取消进度条
                    // After a successful SMS password reset, member info is reloaded once the box
                    // is confirmed.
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
        // "EnableValue" selects a stored-value transfer (1). Any other value selects a points
        // transfer (2).
        if (what.equals("EnableValue"))// 可用储值
            accountType = 1;
        else
            accountType = 2;

        changeText.setText(accountType == 1 ? "储值转账：" : "积分转账：");
        // The amount is prefilled with the member's whole available balance of the chosen type.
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
                // Mirrors the password field. TransferPass reads the EditText directly, not this
                // copy.
                Transferpassword = transferPassword.getText().toString();

            }
        });

        // When whichMachine is non-zero, the hardware reader writes the card id into transferId.
        // OK and Cancel both stop it with destroyRead.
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
                // Request code 5 is the same code passed to setBuilderScanner, which links the
                // scan result to this dialog.
                startActivityForResult(intent, 5);
            }
        });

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
        setBuilderScanner(builder, 5);
        builder.setCancelable(false);
        builder.show();// 显示对话框
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the hardware card reader before anything else on OK.
                ReadCardTools.destroyRead();
                // Only a completely empty password is rejected; whitespace is not trimmed.
                if (transferPassword.getText().toString().equals("")) {// 密码为空
                    ShowMsgBox("请输入密码", "提示", "确定", null);
                    transferPassword.setText("");
                } else {// 密码不为空
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The dialog closes only when the server reports success, so after
                                // a failure the operator can correct the input and press OK again.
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
        String action = "BusinessCenter/GetMemberName";
        NetworkService.getRemoteClient().CallAsync(action, new Object[]{id}, new RPCCallBack() {
            public void CallBack(Object sender, Object[] results)
            {
                AsyncGetMemberName(sender, results);
            }
        }, null);
    }

    protected void AsyncGetMemberName(Object obj, Object[] results) {
        final Object[] fResults = results;
        // Replies with fewer than two elements are ignored, so the name field keeps the "fetching"
        // text. UpdateView applies the change on the UI thread.
        if (results.length > 1)// 形式正确
        {
            UpdateView(new ViewUpdate() {
                public void OnUpdate() {
                    if (Boolean.parseBoolean(fResults[0].toString()) == true) {
                        toName = fResults[1].toString();
                    } else {
                        // A failed lookup clears the name field.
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

        String action = "";
        if (accountType == 1) {
            // 储值转账
            action = "BusinessCenter/ValueTransfer_New";
        } else {
            action = "BusinessCenter/PointTransfer_New";
        }
        // Parameter order the server expects: own card id, target card id, amount, password,
        // remark.
        Object[] oParams = {memberInfo.getRow(0).get("CardId"),
                transferId.getText().toString(),
                transferNumber.getText().toString(),
                transferPassword.getText().toString(),
                transferOther.getText().toString()};

        final Object[] result = NetworkService.getRemoteClient().Call(action, oParams);

        // The server message in result[1] is shown whether or not the transfer succeeded. Member
        // info is reloaded only on success, and only after the box is confirmed.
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
        ShowProDlg("正在加载...");// 显示进度条
        SetProDlgCancelable(false);
        String action = "BusinessCenter/GetMemberInfo";// 获取会员信息

        NetworkService.getRemoteClient().CallAsync(action, new Object[]{memberGuid},
                new RPCCallBack() {
                    public void CallBack(Object sender, Object[] results)
                    {// 异步调用返回
                        AsyncLoadMemberInfo(sender, results);
                        // Keeps the latest member-info reply in notFirstObj and notFirstRes.
                        notFirstObj = sender;
                        notFirstRes = results;
                    }
                }, null);
    }

    private void rePrint() {
        Intent intent = new Intent();
        intent.putExtra("mmeberRegisterRePrint", true);
        intent.putExtra("Index", "14");
        intent.putExtra("SourceActivity", "draderel.Android.BusinessCenter.MainAct");
        intent.putExtra("Title", "会员登记重打印");
        try {
            // This call blocks, so rePrint must not run on the UI thread.
            Object[] result = NetworkService.getRemoteClient().Call(
                    "SetLogic/GetEndChainStoreList",
                    new Object[]{Global.getUserAccount()});

            DataRecord dr = DataRecord.Parse(result[1].toString());
            for (int i = 0; i < dr.getRows().size(); i++) {
                // The store phone number comes from the chain-store row whose StoreName matches
                // the member's store. With no match, the static telephone keeps whatever value it
                // had before.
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
            // If the store lookup fails, printing continues without setting the phone number.
            e.printStackTrace();
        }
        MemberRegisterPrintUtil.businessName = Global.getBusinessName();
        MemberRegisterPrintUtil.storeName = (String) memberInfo.getRow(0)
                .get("StoreName");
        MemberRegisterPrintUtil.memberCardNumber = (String) memberInfo.getRow(0)
                .get("CardId");
        MemberRegisterPrintUtil.memberName = edtTrueName.getText().toString();

        // With an empty level list, memberLevel is not set and keeps its earlier static value.
        if (levelList.size() > 0) {// 从层级里面得到当前会员的层级

            // Assumes levelList is in the same order as the spinner items.
            MemberRegisterPrintUtil.memberLevel = levelList.get(spnLevel.getSelectedItemPosition());
        }
        MemberRegisterPrintUtil.availablePoint = (String) memberInfo.getRow(0)
                .get("EnablePoint");
        MemberRegisterPrintUtil.availableValue = (String) memberInfo.getRow(0)
                .get("EnableValue");
        // Dashes become slashes so the date matches the yyyy/MM/dd style of printTime.
        MemberRegisterPrintUtil.registerTime = ((String) memberInfo.getRow(0)
                .get("RegisterTime")).replace("-", "/");
        MemberRegisterPrintUtil.billFooter = Global.getBillFooter();// 商户打印尾单配置
        // Print time uses the device's local clock and time zone.
        MemberRegisterPrintUtil.printTime = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss").format(new Date());
        // The print screen reads the static fields of this class, so all of them must be assigned
        // before it starts.
        intent.putExtra("PrintUtilClassName",
                "draderel.AndroidClient.MemberRegister.MemberRegisterPrintUtil");
        ((NewBaseActivityGroup) getParent()).startSubActivity(
                PrintViewAct.class, intent, true);
    }
}
