/*
 * Shows a third-party payment QR code for one of several member flows (consumption, quick points,
 * top-up, add count, rule-based count), starts the order-status service for that order, and lets
 * the cashier scan the customer's code instead. initView reads the launching intent, draws the
 * code and starts the service with flow-specific extras. A scan result in onActivityResult stops
 * that service and hands the pay code back to the static context of the flow that opened this
 * screen. The payment outcome arrives through public static fields written by other code (paySuc,
 * isSuccess, payFailure, message, billNumber, couponDr and the from* flags), and onResume runs one
 * matching end action per Isfirst. Each end action fetches the bill on a background thread, fills
 * static fields of a print utility class, then opens the coupon screen or calls checkIsPrint,
 * which checks a local parameter and calls skipToPrint to build the print screen intent.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import draderel.AndroidClient.AddCount.AddCountPrintUtil;
import draderel.AndroidClient.AddRuleCount.AddRuleCountPrintUtil;
import draderel.AndroidClient.AddValue.AddValuePrintUtil;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.MobilePaymentPrintUtil;
import draderel.AndroidClient.Cashier.bean.GetPayReq;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.ManualPoint.ManualPointPrintUtil;
import draderel.AndroidClient.MemberConsume.MainAct;
import draderel.AndroidClient.MemberConsume.SendCoupon;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Runs as a child inside an activity group: getParent() is cast to both MainGroupAct and
 * NewBaseActivityGroup, so the parent must pass both casts or those calls throw
 * ClassCastException.
 */
public class NewCodeAct extends BaseActivityChild {
    /**
     * Member identifier taken from the "memberGuid" extra in initView; it goes into coupon intents
     * and print Params, and skipToPrint only queries member data when its length is above zero.
     */
    private String memberGuid = "";
    /**
     * Bill key shared across flows and written from outside this class; every
     * GetBillDataByBillNumber call here uses it, and checkIsPrint does nothing while it is null or
     * empty.
     */
    public static String billNumber;       //单据号
    /**
     * Points at the live instance from initView on, so other code can reach this screen through a
     * static reference.
     */
    public static NewCodeAct contect = null;
    /**
     * Read from the "title" extra; it is the screen title, the "payType" sent to the status
     * service, and the text searched for the one-cent trial marker after a scan.
     */
    private String title;
    /**
     * Shows the "meno" extra under the code.
     */
    private TextView menoTv;
    /**
     * A Button used as an image holder: its background becomes the QR bitmap, or its text becomes
     * the failure notice when the code URL is empty.
     */
    private Button codeImg;
    /**
     * Displays the thirdPay amount text.
     */
    private TextView pay_notice_money_tv;
    public static String type;
    /**
     * Content encoded into the QR image; an empty value means no image and no status service.
     */
    private String codeUrl;
    /**
     * Card id from the "cardId" extra, forwarded as "MemberId" to the coupon screen.
     */
    private String cardId = "";
    /**
     * Customer pay code read from the scanner result, which returns it under the "cardId" key.
     */
    private String payCode;
    /**
     * Order number forwarded to the status service as "orderNo".
     */
    private String orderNo;
    /**
     * Amount text that is both displayed and sent to the status service as "totalPay".
     */
    private String thirdPay;
    /**
     * Set to true just before the coupon screen is opened in the top-up and quick-points paths.
     */
    private boolean skiptoPrint = false;
    //page 实现是否是第一次进来变量定义
    public static boolean Isfirst = true;
    /**
     * Third-party pay type from the "type" extra; the one-cent path maps "0", "2" and "3" to
     * display names and leaves the name unset for any other value.
     */
    private String thirdpayType;
    /**
      *
     *会员消费成功
     * */
    public static boolean fromMemberConsume = false;

    /**
     *
     *快速积分的消费
     * */
    public static boolean fromManualPoint=false;
    /**
     *
     *会员充值的消费
     * */
    public static boolean fromAddValue=false;

    public static boolean reutrnOne;

    /**
     * Flow flags like this one are read in onResume to choose the end action; onDestroy clears
     * this one together with fromSweepNoticeAct, fromAddValue, fromMemberConsume and
     * fromBusinessCenter.
     */
    public static boolean fromAddCount = false;

    /**
     * Coupons to hand out after payment, set from outside; when it is non-null with at least one
     * row, the consumption, top-up and quick-points success paths open SendCoupon instead of going
     * straight to checkIsPrint.
     */
    public static DataRecord couponDr = null;
    private CashierEventArgs args;

    /**
     * Plays the consume sound; created in initView only when no wired headset is on, so every
     * start call checks for null, and onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;


    /**
     * Whether a payment outcome is ready; initView resets it to false so a value left by an
     * earlier instance cannot trigger onResume, and other code sets it once the result is known.
     */
    public static boolean paySuc;

    /**
     * When true, skipToPrint passes false as the last startSubActivity argument for the
     * consumption, quick-points, top-up and rule-count print screens; onDestroy clears it.
     */
    public static boolean fromSweepNoticeAct = false;

    /**
     * Gates every failure message in the end actions; when false, a failed payment shows nothing.
     */
    public static boolean payFailure = true;

    /**
     * Outcome text set from outside: message is shown on failure and passed to SendCoupon as
     * "Message", and telephone goes to it as "PhoneNum".
     */
    public static String message, operateTime, telephone;

    /**
     * Success or failure of the payment, read by each end action to choose its branch; paySuc
     * decides whether an end action runs at all, this decides what it does.
     */
    public static boolean isSuccess = false;

    /**
     * Set from the launching intent in initView; in the consumption print path it turns AutoPrint
     * off and leaves SourceActivity out.
     */
    public static boolean fromBusinessCenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks up views in this layout, so the content view must be set before it runs.
        setContentView(R.layout.code_act);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title bar and right button are set again on every resume, which also re-registers
        // the scan listener on the parent's right button.
        setTitle(title);
        setButtonContent("返回");
        isShowRImage(true);
        setRImage(0);
        setRText("扫一扫");
        ((MainGroupAct) getParent()).setRButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("descriptionMeno", getIntent().getStringExtra("descriptionMeno"));
                intent.setClass(NewCodeAct.this, BarcodeScannerActivity.class);
                // Request code 1 is the only code onActivityResult handles; the "descriptionMeno"
                // extra is passed through to the scanner unchanged.
                startActivityForResult(intent, 1);
            }
        });
        // Runs at most one end action: paySuc and Isfirst must both be true, and the first set
        // flag in the order member consume, add count, add value, manual point wins. Example:
        // paySuc true, Isfirst true and only fromAddValue true runs endAddValuePayAction and
        // clears Isfirst, so a second resume does nothing. With no flag set, Isfirst is still
        // cleared and nothing runs.
        if (paySuc && Isfirst) {
            // Cleared before dispatch so a later resume, such as one after a coupon or print
            // screen the end action opens, does not run the action again.
            Isfirst = false;
            if (fromMemberConsume) {
                endpayaction();
            } else if (fromAddCount) {
                endAddCountPayAction();
            }else if (fromAddValue){
                endAddValuePayAction();
            }else if (fromManualPoint){
                endManualPointPayAction();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears these static entry flags so the next instance of this screen does not start with
        // values left from this one.
        fromSweepNoticeAct = false;
        fromAddCount = false;
        fromAddValue = false;
        fromMemberConsume = false;
        fromBusinessCenter = false;
        // Frees the player's native resources; it is already null when a headset was on during
        // initView.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 规则充次支付之后处理的动作
     */
    public void endAddRuleCountPayAction() {
        // Success plays the sound, then on a background thread reads the bill (only when local
        // print is on) to set the rule-count memo and time, and finally hands over to
        // checkIsPrint(true) through the parent's UpdateView. Failure shows message as a toast
        // when payFailure is true.
        if (isSuccess) {//支付成功
            // Sound plays only without a wired headset and only when initView created the player.
            if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) mediaPlayer.start();
            //获取小票打印信息
            new Thread() {
                @Override
                public void run() {
                    // 获取小票打印的信息
                    if (Global.getLocalPrint()) {//启用本地打印则获取打印的详细信息
                        // A failure here is only logged; the UpdateView call after this block
                        // still runs, so printing proceeds with whatever print fields were set
                        // before.
                        try {
                            //获取打印的内容
                            Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{4, billNumber});
                            // Query type 4 with billNumber; an empty result falls back to the
                            // current device time.
                            if (result.length > 0) {
                                DataRecord printDataRecord = DataRecord.Parse(result[0].toString());
                                // The memo is copied from the first row before the bill number
                                // check, so it is set even when the time falls back.
                                AddRuleCountPrintUtil.meno = (String) printDataRecord.getRow(0).get("Meno");
                                // The returned row's BillNumber, trimmed, must equal billNumber
                                // for its OperateTime to be used; a row for another bill gives the
                                // current device time instead.
                                if (billNumber.equals(((String) printDataRecord.getRow(0).get("BillNumber")).trim())) {
                                    // Dashes become slashes, so an OperateTime of the form
                                    // yyyy-MM-dd HH:mm:ss ends up in the same yyyy/MM/dd HH:mm:ss
                                    // shape as the fallback.
                                    AddRuleCountPrintUtil.countTime = ((String) printDataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
                                } else {//否则设置当前时间
                                    AddRuleCountPrintUtil.countTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                }
                            } else {//未取到单据则设置当前时间
                                AddRuleCountPrintUtil.countTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            // Every caller in this class passes true, so checkIsPrint takes the
                            // print screen path rather than the direct hardware print.
                            checkIsPrint(true);
                        }
                    });
                }
            }.start();
        } else {//支付失败
            if (payFailure) ShowToast(message);
        }
    }

    /**
     * 加次充值支付之后处理的动作
     */
    public void endAddCountPayAction() {
        // Same sequence as the rule-count action but filling AddCountPrintUtil; it logs isSuccess
        // first.
        SplashScreen.myLog("增加计次广播接收到执行方法------>"+isSuccess);
        if (isSuccess) {//支付成功
            if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) mediaPlayer.start();
            //获取小票打印信息
            new Thread() {
                @Override
                public void run() {
                        // 获取小票打印的信息
                        if (Global.getLocalPrint()) {
                            // Lookup and time rules match the rule-count action: type 4, the
                            // returned BillNumber must match, dashes become slashes, otherwise the
                            // current time is used.
                            try {
                                //获取打印的内容
                                Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{4, billNumber});
                                if (result.length > 0) {
                                    DataRecord printDataRecord = DataRecord.Parse(result[0].toString());
                                    AddCountPrintUtil.meno = (String) printDataRecord.getRow(0).get("Meno");
                                    if (billNumber.equals(((String) printDataRecord.getRow(0).get("BillNumber")).trim())) {
                                        AddCountPrintUtil.addCountTime = ((String) printDataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
                                    } else {//否则设置当前时间
                                        AddCountPrintUtil.addCountTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                    }
                                } else {//未取到单据则设置当前时间
                                    AddCountPrintUtil.addCountTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Unlike the rule-count action, a lookup failure is also passed to
                                // ThrowException after being logged.
                                ThrowException(e);
                            }
                        }
                    ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            checkIsPrint(true);
                        }
                    });
                }
            }.start();
        } else {//支付失败
            if (payFailure) ShowToast(message);
        }
    }

    /**
     * 会员充值支付之后处理的动作
     */
    public void endAddValuePayAction() {
        // Success reads the bill with type 2 whether or not local print is on, then opens
        // SendCoupon or calls checkIsPrint(true); failure shows message in a dialog when
        // payFailure is true.
        if (isSuccess) {//支付成功
            if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) mediaPlayer.start();
            new Thread() {
                @Override
                public void run() {
                    // 获取小票打印的信息
                    try {
                        //获取打印的内容
                        Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{2, billNumber});
                        // An empty result only skips the print fields; the coupon or print step
                        // below still runs.
                        if (result.length > 0) {
                            DataRecord printDataRecord = DataRecord.Parse(result[0].toString());
                            AddValuePrintUtil.meno = (String) printDataRecord.getRow(0).get("Meno");
                            // Only an exactly empty OperateTime uses the current time; any other
                            // value is used with dashes turned into slashes and trimmed.
                            if (!"".equals(printDataRecord.getRow(0).get("OperateTime"))) {
                                AddValuePrintUtil.addValueTime = ((String) printDataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
                            } else {//时间如果直接为空，则设置当前时间
                                AddValuePrintUtil.addValueTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                            }
                        }

                        // Coupons take priority over printing: with coupons the flow goes to
                        // SendCoupon and checkIsPrint is not called from this method.
                        if (couponDr != null && couponDr.getRows().size() > 0) {
                            ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                                @Override
                                public void OnUpdate() {
                                    // Coupon screen extras: member guid and card id, the coupons,
                                    // the phone, the top-up MainAct as source, request code 6, the
                                    // bill as "GoodsNoteId", the message and fromNewCodeAct set to
                                    // true.
                                    Intent intent = new Intent();
                                    intent.putExtra("memberGuid", memberGuid);
                                    intent.putExtra("MemberId", cardId);
                                    intent.putExtra("CouponList", couponDr);
                                    intent.putExtra("PhoneNum", telephone);
                                    intent.putExtra("SourceActivity", "draderel.AndroidClient.AddValue.MainAct");
                                    intent.putExtra("RequestCode", 6);
                                    intent.putExtra("GoodsNoteId", billNumber);
                                    intent.putExtra("Message", message);
                                    intent.putExtra("fromNewCodeAct", true);
                                    SplashScreen.myLog("couponDr  ------->" + couponDr.getRows().size());
                                    skiptoPrint = true;
                                    ((NewBaseActivityGroup) NewCodeAct.this.getParent()).startSubActivity(SendCoupon.class, intent, true, false);
                                }
                            });
                        } else {
                            ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                                @Override
                                public void OnUpdate() {
                                    checkIsPrint(true);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception, including one from the remote call, is only logged, and
                        // then neither the coupon screen nor the print step runs.
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {//支付失败
            if (payFailure) ShowMsgBox(message, "提示", R.string.string_ok, null);
        }
    }

    /**
     * 快速积分支付之后处理的的动作
     */
    public void endManualPointPayAction() {
        // Unlike the other end actions, the whole body runs on the background thread, including
        // the success check, the sound and the failure dialog.
        new Thread() {
            @Override
            public void run() {
                if (isSuccess) {//支付成功
                    if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) mediaPlayer.start();
                    try {
                        //获取打印的内容
                          SplashScreen.myLog("查询的单据号是------>"+billNumber);
                        // Type 1 query; if it returns nothing, no print fields are set and neither
                        // coupons nor printing follow.
                        Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{1, billNumber});
                        if (result.length > 0) {
                            DataRecord printDataRecord = DataRecord.Parse(result[0].toString());
                            // Logs every column of the first row by name, for tracing what the
                            // server returned.
                            for (String key : printDataRecord.getRow(0).keySet()) {
                                 SplashScreen.myLog("获取快速消费单据详情:"+key+"------>"+(String)printDataRecord.getRow(0).get(key));
                            }
                            ManualPointPrintUtil.meno = (String) printDataRecord.getRow(0).get("Meno");
                            // Same empty-time rule as the top-up action: only an exactly empty
                            // OperateTime uses the current time.
                            if (!"".equals(printDataRecord.getRow(0).get("OperateTime"))) {
                                ManualPointPrintUtil.consumeTime = ((String) printDataRecord.getRow(0).get("OperateTime")).replace("-", "/").trim();
                            } else {//时间如果直接为空，则设置当前时间
                                ManualPointPrintUtil.consumeTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                            }
                             SplashScreen.myLog("获取的积分是------>"+((String) printDataRecord.getRow(0).get("Point")).trim());
                            // Point is trimmed; the money columns below are stored as returned, as
                            // strings.
                            ManualPointPrintUtil.getPoint = ((String) printDataRecord.getRow(0).get("Point")).trim();
                            // TotalMoney becomes consumeMoney, and each Paid column fills the
                            // matching paid-money field: PaidValue preferential, PaidMoney cash,
                            // PaidOther, PaidCoupon, PaidThirdpay, PaidCard bank and PaidPoint.
                            ManualPointPrintUtil.consumeMoney = (String) printDataRecord.getRow(0).get("TotalMoney");
                            ManualPointPrintUtil.preferentialPaidMoney = (String) printDataRecord.getRow(0).get("PaidValue");
                            ManualPointPrintUtil.cashPaidMoney = (String) printDataRecord.getRow(0).get("PaidMoney");
                            ManualPointPrintUtil.otherPaidMoney = (String) printDataRecord.getRow(0).get("PaidOther");
                            ManualPointPrintUtil.couponPaidMoney = (String) printDataRecord.getRow(0).get("PaidCoupon");
                            ManualPointPrintUtil.thirdPaidMoney = (String) printDataRecord.getRow(0).get("PaidThirdpay");
                            ManualPointPrintUtil.bankPaidMoney = (String) printDataRecord.getRow(0).get("PaidCard");
                            ManualPointPrintUtil.pointPaidMoney = (String) printDataRecord.getRow(0).get("PaidPoint");
                            // With coupons, a dialog showing message comes first and SendCoupon
                            // opens only when its button is pressed; without coupons, printing
                            // starts right away.
                            if (couponDr != null && couponDr.getRows().size() > 0) {
                                ShowMsgBox(message, "提示", R.string.string_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Extras mirror the top-up coupon path, with the
                                        // quick-points MainAct as source and "ManualPoint" also
                                        // set to true.
                                        Intent intent = new Intent();
                                        intent.putExtra("memberGuid", memberGuid);
                                        intent.putExtra("MemberId", cardId);
                                        intent.putExtra("CouponList", couponDr);
                                        intent.putExtra("PhoneNum", telephone);
                                        intent.putExtra("SourceActivity", "draderel.AndroidClient.ManualPoint.MainAct");
                                        intent.putExtra("RequestCode", 6);
                                        intent.putExtra("GoodsNoteId", billNumber);
                                        intent.putExtra("Message", message);
                                        intent.putExtra("ManualPoint", true);
                                        intent.putExtra("fromNewCodeAct", true);
                                        skiptoPrint = true;
                                            ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
                                                @Override
                                                public void OnUpdate() {
                                                    ((NewBaseActivityGroup) getParent()).startSubActivity(SendCoupon.class, intent, true, false);
                                                }
                                            });
                                    }
                                });
                            } else {
                                ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                                    @Override
                                    public void OnUpdate() {
                                        checkIsPrint(true);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions are logged and passed to ThrowException; no coupon or print
                        // step follows.
                        ThrowException(e);
                    }
                } else {
                    if (payFailure) ShowMsgBox(message, "提示", R.string.string_ok, null);
                }
            }
        }.start();

    }

    /**
     * 会员消费支付之后处理的的动作
     */
    public void endpayaction() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Success plays the sound, queries the bill with type 6, fills print fields
                    // when local print is on and the bill has rows, then opens coupons or calls
                    // checkIsPrint(true); failure posts the dialog through this activity's own
                    // UpdateView.
                    if (isSuccess) {//支付成功
                        if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) mediaPlayer.start();
                        //获取打印的内容
                        Object[] result = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{6, billNumber});
                        SplashScreen.myLog(" billNumber   == " + billNumber);
                        // An empty result becomes null here, so the guard below skips the print
                        // fields instead of reading result[0].
                        DataRecord printDataRecord = result.length > 0 ? DataRecord.Parse(result[0].toString()) : null;
                        SplashScreen.myLog("------->>> 打印小票  result " + result.length);
                        // All three conditions must hold; otherwise
                        // MemberConsumeImmediatePrintUtil keeps the values it held before.
                        if (Global.getLocalPrint() && printDataRecord != null && printDataRecord.getRows().size() > 0) {
                            // TotalMoney becomes shouldPaidMoney and TotalPaid realPaidMoney; each
                            // Paid column fills the matching paid-money field.
                            MemberConsumeImmediatePrintUtil.cashPaidMoney = (String) printDataRecord.getRow(0).get("PaidMoney");
                            MemberConsumeImmediatePrintUtil.preferentialPaidMoney = (String) printDataRecord.getRow(0).get("PaidValue");
                            MemberConsumeImmediatePrintUtil.couponPaidMoney = (String) printDataRecord.getRow(0).get("PaidCoupon");
                            MemberConsumeImmediatePrintUtil.thirdPaidMoney = (String) printDataRecord.getRow(0).get("PaidThirdpay");
                            MemberConsumeImmediatePrintUtil.otherPaidMoney = (String) printDataRecord.getRow(0).get("PaidOther");
                            MemberConsumeImmediatePrintUtil.shouldPaidMoney = (String) printDataRecord.getRow(0).get("TotalMoney");
                            MemberConsumeImmediatePrintUtil.realPaidMoney = (String) printDataRecord.getRow(0).get("TotalPaid");
                            MemberConsumeImmediatePrintUtil.bankPaidMoney = (String) printDataRecord.getRow(0).get("PaidCard");
                            MemberConsumeImmediatePrintUtil.pointPaidMoney = (String) printDataRecord.getRow(0).get("PaidPoint");
                            // OperateTime is stored as returned, without the dash-to-slash rewrite
                            // the other flows apply.
                            MemberConsumeImmediatePrintUtil.consumeTime = (String) printDataRecord.getRow(0).get("OperateTime");
                            MemberConsumeImmediatePrintUtil.thisPoint = (String) printDataRecord.getRow(0).get("Point");
                            MemberConsumeImmediatePrintUtil.meno = (String) printDataRecord.getRow(0).get("Meno");
                        }
                        // Coupon routing does not depend on the bill lookup: coupons go to
                        // SendCoupon even when the bill returned nothing.
                        if (couponDr != null && couponDr.getRows().size() > 0) {
                            ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                                @Override
                                public void OnUpdate() {
                                    Intent intent = new Intent();
                                    intent.putExtra("memberGuid", memberGuid);
                                    intent.putExtra("MemberId", cardId);
                                    intent.putExtra("CouponList", couponDr);
                                    intent.putExtra("PhoneNum", telephone);
                                    intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
                                    intent.putExtra("RequestCode", 6);
                                    // Extras match the other coupon paths, with the consumption
                                    // MainAct as source and "MemberConsume_conupon" set to true.
                                    intent.putExtra("MemberConsume_conupon", true);
                                    intent.putExtra("GoodsNoteId", billNumber);
                                    intent.putExtra("Message", message);
                                    intent.putExtra("fromNewCodeAct", true);
                                    SplashScreen.myLog("couponDr  ------->" + couponDr.getRows().size());
                                    ((NewBaseActivityGroup) NewCodeAct.this.getParent()).startSubActivity(SendCoupon.class, intent, true, false);
                                }
                            });
                        } else {
                            ((MainGroupAct) NewCodeAct.this.getParent()).UpdateView(new ViewUpdate() {
                                @Override
                                public void OnUpdate() {
                                    checkIsPrint(true);
                                }
                            });
                        }
                    } else {
                        NewCodeAct.this.UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                if (payFailure) ShowMsgBox(message, "提示", R.string.string_ok, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including one from the remote call, is logged and ends the
                    // action with no navigation.
                    e.printStackTrace();
                }
            }

        }.start();
    }

    /**
     * 启用打印时跳转到打印界面或直接打印
     */
    public void checkIsPrint(Boolean b) {
        // Returns early when billNumber is null or empty, since every print path is keyed on it.
        if (TextUtils.isEmpty(billNumber) || billNumber.equals("")) {
            return;
        }
        Cursor cursor = null;
        // Counts Parameters rows with KeyName 'MemberConsume' and Value '1'; only a count above
        // zero leads to printing and leaving this screen, and a count of zero does nothing at all.
        cursor = getDB().query("Select count(*) from Parameters where KeyName='MemberConsume' and Value='1'");
        int result = cursor.getInt(0);
        cursor.close();
        if (result > 0) {
            // b true opens the print screen through skipToPrint; b false sends
            // MobilePaymentPrintUtil data straight to the hardware printer. Both are followed by
            // backToPreviousAct on the parent.
            if (b) {
                skipToPrint(billNumber);
            } else {
                HardwareManager.getInstance().TransferPrint(MobilePaymentPrintUtil.getPrintData());
            }
            ((NewBaseActivityGroup) getParent()).backToPreviousAct();
        }
    }

    /**
     * Fills the flow's print utility fields and opens NewPrintViewAct through the parent, choosing
     * the flow from the launching intent's booleans in the order MemberConsume, ManualPoint,
     * AddValue, AddCount, AddRuleCount; the first true one wins, and with none true nothing
     * happens. The parameter shadows the static billNumber, which is what its only caller passes.
     */
    private void skipToPrint(String billNumber) {
        if (getIntent().getBooleanExtra("MemberConsume", false)) {
            if (Global.getLocalPrint()) {
                // Member data is fetched only with a non-empty memberGuid; otherwise only the card
                // number is blanked. If the lookup throws, the other member fields keep their
                // earlier values.
                if (memberGuid.length() > 0) {
                    try {
                        Object[] result = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberAvailableData", new Object[]{memberGuid});
                        // Needs a non-blank first result before parsing; a blank reply leaves the
                        // member fields untouched.
                        if (result.length > 0 && result[0].toString().trim().length() > 0) {
                            DataRecord resultDr = DataRecord.Parse(result[0].toString().trim());
                            MemberConsumeImmediatePrintUtil.memberCardNumber = (String) resultDr.getRow(0).get("CardId");
                            // A null or empty TrueName prints as an empty string.
                            MemberConsumeImmediatePrintUtil.memberName = TextUtils.isEmpty((String) resultDr.getRow(0).get("TrueName")) ? "" : (String) resultDr.getRow(0).get("TrueName");
                            MemberConsumeImmediatePrintUtil.availablePoint = ((String) resultDr.getRow(0).get("EnablePoint")).trim();
                            MemberConsumeImmediatePrintUtil.overValue = ((String) resultDr.getRow(0).get("EnableValue")).trim();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MemberConsumeImmediatePrintUtil.memberCardNumber = "";
                }

                MemberConsumeImmediatePrintUtil.billNumber = billNumber;
                MemberConsumeImmediatePrintUtil.billFooter = Global.getBillFooter();
                MemberConsumeImmediatePrintUtil.otherNameOnConsume = Global.getOtherNameOnConsume();
            }
            // Print screen arguments: Action and Params let it request the bill from the server,
            // and PrintUtilClassName names the class whose static fields were just filled.
            Intent intent = new Intent();
            intent.putExtra("Index", "7"); //会员消费的返回索引
            intent.putExtra("Title", "消费收银");
            intent.putExtra("Action", "MemberConsume/ConsumePrintByBillNumberAndroidPos");
            intent.putExtra("Params", new String[]{billNumber});
            intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.CommonModule.MemberConsumeImmediatePrintUtil");
            // From the business center the screen opens without auto print and without a
            // SourceActivity; otherwise it auto prints with the consumption MainAct as source.
            if (NewCodeAct.fromBusinessCenter) {
                intent.putExtra("AutoPrint", false);
            } else {
                intent.putExtra("AutoPrint", true);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.MemberConsume.MainAct");
            }
            intent.putExtra("CancelBackAct", "draderel.AndroidClient.AndroidClient.MainAct");
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                // Only the last startSubActivity argument differs: false when fromSweepNoticeAct
                // is set, true otherwise.
                if (fromSweepNoticeAct){
                    ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true,false);
                }else {
                    ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, true);
                }

                }
            });
        } else if (getIntent().getBooleanExtra("ManualPoint", false)) {
            if (Global.getLocalPrint()) {
                // Same member lookup as consumption, filling ManualPointPrintUtil's card, name,
                // available points and available value.
                if (memberGuid.length() > 0) {
                    try {
                        Object[] result = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberAvailableData", new Object[]{memberGuid});
                        if (result.length > 0 && result[0].toString().trim().length() > 0) {
                            DataRecord resultDr = DataRecord.Parse(result[0].toString().trim());
                            ManualPointPrintUtil.memberCardNumber = (String) resultDr.getRow(0).get("CardId");
                            ManualPointPrintUtil.memberName = TextUtils.isEmpty((String) resultDr.getRow(0).get("TrueName")) ? "" : (String) resultDr.getRow(0).get("TrueName");
                            ManualPointPrintUtil.availablePoint = ((String) resultDr.getRow(0).get("EnablePoint")).trim();
                            ManualPointPrintUtil.availableValue = ((String) resultDr.getRow(0).get("EnableValue")).trim();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ManualPointPrintUtil.memberCardNumber = "";
                }

                // Store-level fields come from Global and are filled even when there is no member
                // guid.
                ManualPointPrintUtil.otherNameOnConsume = Global.getOtherNameOnConsume();
                ManualPointPrintUtil.billFooter = Global.getBillFooter();
                ManualPointPrintUtil.businessName = Global.getBusinessName();
                ManualPointPrintUtil.billNumber = billNumber;
                ManualPointPrintUtil.storeName = Global.getStoreName();
                ManualPointPrintUtil.telephone = Global.getBusinessTel();
                ManualPointPrintUtil.opertion = Global.getUserAccount();
            }
            Intent intent = new Intent();
            intent.putExtra("Index", "8"); //快速积分的返回索引
            intent.putExtra("Title", "快速积分");
            // Here the business-center case is read from the launching intent rather than the
            // static field, and it passes the caller's SourceActivity on.
            if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
                intent.putExtra("AutoPrint", false);
                intent.putExtra("SourceActivity", getIntent().getStringExtra("SourceActivity"));
            } else {
                intent.putExtra("AutoPrint", true);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
            }
            intent.putExtra("targetActivity", "draderel.AndroidClient.ManualPoint.MainAct");   //目标界面
            intent.putExtra("startNewActivity", false);                                       //是否启动新的Activity
            intent.putExtra("RequestCode", 7); //快速积分的返回索引
            intent.putExtra("Action", "ManualPoint/ManualPointPrintAndroidPos");
            // Params carry both memberGuid and billNumber for the quick-points print action.
            intent.putExtra("Params", new String[]{memberGuid, billNumber});
            intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.ManualPoint.ManualPointPrintUtil");
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    if (fromSweepNoticeAct){
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true,false);
                    }else {
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, true);
                    }
                }
            });
        } else if (getIntent().getBooleanExtra("AddValue", false)) {
            if (Global.getLocalPrint()) {
                // Unlike the other two lookups, this one only requires a non-empty result array
                // before parsing, and it trims every column it reads.
                if (memberGuid.length() > 0) {
                    try {
                        Object[] result = NetworkService.getRemoteClient().Call("BusinessCenter/GetMemberAvailableData", new Object[]{memberGuid});
                        if (result.length > 0) {
                            DataRecord memberDataRecord = DataRecord.Parse(result[0].toString());
                            AddValuePrintUtil.availableValue = ((String) memberDataRecord.getRow(0).get("EnableValue")).trim();
                            AddValuePrintUtil.memberCardNumber = ((String) memberDataRecord.getRow(0).get("CardId")).trim();
                            AddValuePrintUtil.memberName = TextUtils.isEmpty(((String) memberDataRecord.getRow(0).get("TrueName")).trim()) ? "" : ((String) memberDataRecord.getRow(0).get("TrueName")).trim();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AddValuePrintUtil.billFooter = Global.getBillFooter();
                AddValuePrintUtil.businessName = Global.getBusinessName();
                AddValuePrintUtil.billNumber = billNumber;
                AddValuePrintUtil.storeName = Global.getStoreName();
                // Telephone comes from the "Tel" column of the first row of the chain store info.
                AddValuePrintUtil.telephone = (String) Global.getChainStoreInfo().getRow(0).get("Tel");
                AddValuePrintUtil.opertion = Global.getUserAccount();
                // Actually paid and gift amounts come from Global; the log line below records
                // both.
                AddValuePrintUtil.actuallyPaid = Global.getAddActuallyValue();
                AddValuePrintUtil.giftValue = Global.getAddPlusValue();
                SplashScreen.myLog("二维码界面的实际充值额:" + Global.getAddActuallyValue() + "---- " +
                        "  赠送充值额-->" + Global.getAddPlusValue());
            }

            Intent intent = new Intent();
            intent.putExtra("Index", "9"); //会员充值的返回索引
            intent.putExtra("Title", "会员充值");
            intent.putExtra("Action", "AddValue/AddValuePrintAndroidPos");
            intent.putExtra("targetActivity", "draderel.AndroidClient.AddValue.MainAct");   //目标界面
            intent.putExtra("startNewActivity", false);                                       //是否启动新的Activity
            intent.putExtra("RequestCode", 7); //会员充值的返回索引
            // Same business-center rule as quick points, except that no SourceActivity is set in
            // that case.
            if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
                intent.putExtra("AutoPrint", false);
            } else {
                intent.putExtra("AutoPrint", true);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
            }

            intent.putExtra("Params", new String[]{memberGuid, billNumber});
            intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.AddValue.AddValuePrintUtil");
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    if (fromSweepNoticeAct){
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true,false);
                    }else {
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, true);
                    }
                }
            });
        } else if (getIntent().getBooleanExtra("AddCount", false)) {
            // The intent is built first and AddCountPrintUtil filled afterwards; both happen
            // before UpdateView is called.
            Intent intent = new Intent();
            intent.putExtra("Title", "增加计次");
            intent.putExtra("Action", "AddCount/AddCountPrintAndroidPos");
            if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
                intent.putExtra("AutoPrint", false);
            } else {
                intent.putExtra("AutoPrint", true);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
            }
            intent.putExtra("targetActivity", "draderel.AndroidClient.AddCount.MainAct");   //目标界面
            intent.putExtra("startNewActivity", false);                                       //是否启动新的Activity
            intent.putExtra("Index", "3"); //增加计次的返回索引
            intent.putExtra("Params", new String[]{billNumber});
            intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.AddCount.AddCountPrintUtil");
            intent.putExtra("RequestCode", 7);
            if (Global.getLocalPrint()) {
                AddCountPrintUtil.billFooter = Global.getBillFooter();
                AddCountPrintUtil.businessName = Global.getBusinessName();
                AddCountPrintUtil.billNumber = billNumber;
                AddCountPrintUtil.storeName = Global.getStoreName();
                AddCountPrintUtil.telephone = (String) Global.getChainStoreInfo().getRow(0).get("Tel");
                AddCountPrintUtil.opertion = Global.getUserAccount();
            }
            // Add count passes false as the last argument whatever fromSweepNoticeAct holds.
            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, false);
                }
            });
        } else if (getIntent().getBooleanExtra("AddRuleCount", false)) {
            Intent intent = new Intent();
            intent.putExtra("Title", "规则充次");
            // Rule count reuses the add-count print action and return index "3" but names
            // AddRuleCountPrintUtil and its own MainAct as target.
            intent.putExtra("Action", "AddCount/AddCountPrintAndroidPos");
            intent.putExtra("Index", "3"); //增加计次的返回索引
            if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
                intent.putExtra("AutoPrint", false);
            } else {
                intent.putExtra("AutoPrint", true);
                intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
            }
            intent.putExtra("targetActivity", "draderel.AndroidClient.AddRuleCount.MainAct");   //目标界面
            intent.putExtra("startNewActivity", false);                                       //是否启动新的Activity
            intent.putExtra("RequestCode", 7);

            intent.putExtra("Params", new String[]{billNumber});
            intent.putExtra("PrintUtilClassName", "draderel.AndroidClient.AddRuleCount.AddRuleCountPrintUtil");
            if (Global.getLocalPrint()) {
                AddRuleCountPrintUtil.billFooter = Global.getBillFooter();
                AddRuleCountPrintUtil.businessName = Global.getBusinessName();
                AddRuleCountPrintUtil.billNumber = billNumber;
                AddRuleCountPrintUtil.storeName = Global.getStoreName();
                // Tel is trimmed here, unlike in the top-up and add-count branches.
                AddRuleCountPrintUtil.telephone = ((String) Global.getChainStoreInfo().getRow(0).get("Tel")).trim();
                AddRuleCountPrintUtil.opertion = Global.getUserAccount();
            }

            UpdateView(new ViewUpdate() {
                @Override
                public void OnUpdate() {
                    if (fromSweepNoticeAct){
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true,false);
                    }else {
                        ((NewBaseActivityGroup) getParent()).startSubActivity(NewPrintViewAct.class, intent, true, true);
                    }
                }
            });
        }
    }

    /**
     * Reads the launching intent into fields, draws the QR code and starts the order-status
     * service; it also publishes this instance as contect and resets paySuc.
     */
    public void initView() {
        contect = this;
        // Whether a headset is plugged in is checked once here; each later start checks again and
        // also needs the player to exist.
        if (!mAudioManager.isWiredHeadsetOn()) {
        	mediaPlayer = MediaPlayer.create(this, R.raw.consume);
        }
        paySuc = false;
        fromBusinessCenter = getIntent().getBooleanExtra("fromBusinessCenter", false);

        title = getIntent().getStringExtra("title");

        thirdpayType = getIntent().getStringExtra("type");

        codeUrl = getIntent().getStringExtra("codeUrl");

        orderNo = getIntent().getStringExtra("orderNo");

        thirdPay = getIntent().getStringExtra("thirdPay");

        codeImg = (Button) findViewById(R.id.code_img);

        menoTv = (TextView) findViewById(R.id.code_tv);

        pay_notice_money_tv = (TextView) findViewById(R.id.pay_notice_money_tv);

        menoTv.setText(getIntent().getStringExtra("meno"));

        pay_notice_money_tv.setText(thirdPay);

        cardId = getIntent().getStringExtra("cardId");

        memberGuid = getIntent().getStringExtra("memberGuid");

        // A non-empty code URL is drawn as a 250 by 250 bitmap and the status service is started;
        // an empty one shows the failure text and starts no service.
        if (!codeUrl.equals("")) {

            Drawable drawable = new BitmapDrawable(UtilTool.createImage(codeUrl, 250, 250));
            codeImg.setBackgroundDrawable(drawable);

            // setPackage keeps the action-based intent inside this app; onActivityResult stops the
            // service with an intent built the same way.
            Intent intent = new Intent("Cashier.GetOrderStatusService").setPackage(getPackageName());
            intent.putExtra("totalPay", thirdPay);
            intent.putExtra("orderNo", orderNo);
            intent.putExtra("payType", title);
            // The "reutrnOne" extra is always false from this screen.
            intent.putExtra("reutrnOne", false);

            SplashScreen.myLog("wangwu ---->>" + getIntent().getBooleanExtra("MemberConsume", false) + "type = " + getIntent().getStringExtra("type"));

            // Consumption, quick points and top-up forward coupon data, type, their flag and
            // "sendPhoneNum"; add count and rule count forward only type and their flag. The flags
            // are checked in the same order as in skipToPrint.
            boolean MemberConsume = getIntent().getBooleanExtra("MemberConsume", false);
            if (MemberConsume) {
                intent.putExtra("couponDR", getIntent().getSerializableExtra("couponDR"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("MemberConsume", MemberConsume);
                intent.putExtra("sendPhoneNum", getIntent().getStringExtra("sendPhoneNum"));
            } else if (getIntent().getBooleanExtra("ManualPoint", false)) {
                intent.putExtra("couponDR", getIntent().getSerializableExtra("couponDR"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("ManualPoint", getIntent().getBooleanExtra("ManualPoint", false));
                intent.putExtra("sendPhoneNum", getIntent().getStringExtra("sendPhoneNum"));
            } else if (getIntent().getBooleanExtra("AddValue", false)) {
                intent.putExtra("couponDR", getIntent().getSerializableExtra("couponDR"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("AddValue", getIntent().getBooleanExtra("AddValue", false));
                intent.putExtra("sendPhoneNum", getIntent().getStringExtra("sendPhoneNum"));
            } else if (getIntent().getBooleanExtra("AddCount", false)) {
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("AddCount", getIntent().getBooleanExtra("AddCount", false));
            } else if (getIntent().getBooleanExtra("AddRuleCount", false)) {
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("AddRuleCount", getIntent().getBooleanExtra("AddRuleCount", false));
            }
            startService(intent);
        } else {
            codeImg.setText("二维码生成失败");
        }
    }

    /**
     * Handles only request code 1 with RESULT_OK; any other result, including a cancelled scan,
     * does nothing and leaves the status service running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The scanner returns the pay code under "cardId"; the status service is
                        // stopped with a matching intent before the code is submitted.
                        payCode = data.getStringExtra("cardId");
                        //返回的支付代码
                        stopService(new Intent("Cashier.GetOrderStatusService").setPackage(getPackageName()));

                        // A title containing the one-cent trial text sends a fixed 0.01 payment
                        // through NewCheckOutAct instead of returning to a member flow.
                        if (title.contains("一分钱体验")) {

                            // The request is entirely third-party: total, paid and third-party
                            // amounts are each "0.01", cash, points, stored value and small change
                            // "0", and the member guid is empty.
                            GetPayReq req = new GetPayReq();
                            req.setMemberGuid("");
                            req.setTotalMoney("0.01");
                            req.setTotalPaid("0.01");
                            req.setPaidMoney("0");

                            req.setPaidPoint("0");

                            req.setPaidValue("0");
                            req.setPaidThirdpay("0.01");

                            req.setThirdpayType(thirdpayType);
                            req.setSmallMoney("0");
                            req.setMeno("[一分钱体验]");
                            req.setPayCode(payCode);
                            // "0", "2" and "3" select the display names shown; any other type
                            // leaves the pay type name unset.
                            if (thirdpayType.equals("0")) {
                                req.setPayTypeName("支付宝[一分钱体验]扫码");
                            } else if (thirdpayType.equals("2")) {
                                req.setPayTypeName("微信[一分钱体验]扫码");
                            } else if (thirdpayType.equals("3")) {
                                req.setPayTypeName("百度钱包[一分钱体验]扫码");
                            }
                            SplashScreen.myLog(" 第三方支付类型 -->> thirdpayType " + thirdpayType);
                            NewCheckOutAct.context.payAction(req);
                        } else {
                            // Otherwise the pay code goes back to the flow that opened this
                            // screen, chosen by the intent booleans in the same order as
                            // skipToPrint; each path takes the CashierEventArgs from the intent,
                            // sets its pay code and calls that flow's static context.
                            if (getIntent().getBooleanExtra("MemberConsume", false)) {
                                //快速结算界面的结算的响应界面

                                CashierEventArgs e = (CashierEventArgs) getIntent().getSerializableExtra("cashierEventArgs");

                                DataRecord maxInfoAddCheckDr = (DataRecord) getIntent().getSerializableExtra("coGoodItems");
                                DataRecord infoDr = (DataRecord) getIntent().getSerializableExtra("goodNote");
                                // This local comes from the same "memberGuid" extra as the field
                                // and shadows it.
                                String memberGuid = getIntent().getStringExtra("memberGuid");
                                e.setPaycode(payCode);
                                //执行会员中心的消费
                                MainAct.context.payAction(maxInfoAddCheckDr, infoDr, memberGuid, e);

                            } else {
                                if (getIntent().getBooleanExtra("ManualPoint", false)) {
                                    //快速积分的支付响应界面
                                    CashierEventArgs e = (CashierEventArgs) getIntent().getSerializableExtra("cashierEventArgs");
                                    DataRecord infoDr = (DataRecord) getIntent().getSerializableExtra("goodNote");
                                    String memberGuid = getIntent().getStringExtra("memberGuid");

                                    //设置支付码
                                    e.setPaycode(payCode);

                                    draderel.AndroidClient.ManualPoint.MainAct.context.checkoutCallBackMethod(memberGuid, e);
                                } else if (getIntent().getBooleanExtra("AddValue", false)) {
                                    //会员充值
                                    CashierEventArgs e = (CashierEventArgs) getIntent().getSerializableExtra("cashierEventArgs");
                                    DataRecord infoDr = (DataRecord) getIntent().getSerializableExtra("goodNote");
                                    String memberGuid = getIntent().getStringExtra("memberGuid");
                                    e.setPaycode(payCode);
                                    // Top-up also forwards the emId, currentRuleId and plusValue
                                    // extras as strings.
                                    String responce_emId = getIntent().getStringExtra("emId");
                                    String responce_str_currentRuleId = getIntent().getStringExtra("currentRuleId");  //多规则List结构或者二维数组的哪层数组索引
                                    String responce_str_plusValue = getIntent().getStringExtra("plusValue");   //规则充值的赠送充值额
                                    draderel.AndroidClient.AddValue.MainAct.context.addValueCheckOutCallBack(e, memberGuid, responce_emId, responce_str_plusValue, responce_str_currentRuleId);
                                } else if (getIntent().getBooleanExtra("AddCount", false)) {
                                    //增加计次
                                    CashierEventArgs e = (CashierEventArgs) getIntent().getSerializableExtra("cashierEventArgs");
                                    String responce_emId = getIntent().getStringExtra("emId");
                                    // Add count passes emId, desValues and the goodsItemDr record
                                    // along with the updated event args.
                                    String responce_desValues = getIntent().getStringExtra("desValues");
                                    //设置支付码
                                    e.setPaycode(payCode);
                                    DataRecord responce_goodsItemDr = (DataRecord) getIntent().getSerializableExtra("goodsItemDr");
                                    draderel.AndroidClient.AddCount.MainAct.context.addCountCheckOutCallBack(e, responce_emId, responce_desValues, responce_goodsItemDr);
                                } else if (getIntent().getBooleanExtra("AddRuleCount", false)) {
                                    //规则充次
                                    CashierEventArgs e = (CashierEventArgs) getIntent().getSerializableExtra("cashierEventArgs");
                                    String responce_emId = getIntent().getStringExtra("emId");
                                    String responce_desValues = getIntent().getStringExtra("desValues");
                                    //设置支付码
                                    e.setPaycode(payCode);
                                    DataRecord goodsItemDr = (DataRecord) getIntent().getSerializableExtra("goodsItemDr");
                                    // Rule count mirrors add count, calling its own MainAct
                                    // context.
                                    draderel.AndroidClient.AddRuleCount.MainAct.context.addRuleCountCheckOutCallBack(e, responce_emId, responce_desValues, goodsItemDr);

                                }
                            }
                        }
                        break;
                }

                break;
        }
    }

}
