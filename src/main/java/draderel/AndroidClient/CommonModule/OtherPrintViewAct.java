/*
 * Shows a loading screen that prints a receipt, building its lines either locally or from a server
 * reply. onCreate reads the print settings, registers uiHandler with HardwareManager and then
 * calls GetHtml. GetHtml either builds the text with an IPrintUtil created by reflection or
 * fetches HTML over RPC, and HardwareManager.getMessageArray turns the text into messageArray.
 * When auto print is on, autoPrint sends messageArray to the printer on a pool thread, once per
 * copy, pausing between copies. uiHandler receives status codes and drives the progress dialog,
 * toasts and the return to the previous screen, while isclickBack keeps a back-button exit from
 * being repeated.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.concurrent.Future;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.Communication.RPCExceptionCallBack;
import draderel.AndroidClient.Components.HtmlAnalyzer;
import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ThreadPoolUtil;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.HardwareFactory.MobileFactory;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class OtherPrintViewAct extends BaseActivityChild {

    /**
     * Codes handled by uiHandler: 10 shows the connecting dialog, 11 replaces it with the printing
     * dialog, 12 dismisses it, and 13 offers the Bluetooth settings screen.
     */
    public static final int SHOWPRODLG = 10;
    public static final int SHOWPRINT = 11;
    public static final int DISMMPRODLG = 12;
    public static final int INTENTBLUE = 13;

    /**
     * getPrintSetting sets printTotal equal to printCount; only printCount is counted down by
     * autoPrint.
     */
    private int printTotal = 1; // 打印总份数
    private int printCount = 1; // 剩余打印份数
    /**
     * Each unit is a 5-second pause between copies. getPrintSetting overwrites this default of 3
     * with the stored value, whose own default is 1.
     */
    private int printSpace = 3; // 打印间隔
    /**
     * InitComponents allocates 3600 slots, and the array is passed to getMessageArray. The result
     * is what TransferPrint receives for every copy.
     */
    private String[] messageArray;
    private String[] messageString;
    /**
     * Parsed from the "Index" extra and handed to HtmlAnalyzer to pick what is analysed from the
     * server HTML.
     */
    private int printIndex;
    private Future<?> future;
    private Dialog printDialog;
    /**
     * Set just before a back-button exit, so that code 7 arriving later does not navigate a second
     * time.
     */
    private boolean isclickBack = false;// 点击退回

    private String Mytitle;

    // 请求打开bluetooth
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * initPosData passes this handler to HardwareManager.initPrint, so status codes from the print
     * layer come back here and are handled after the default dispatch.
     */
    private Handler uiHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case INTENTBLUE:

                    confirgBlue();

                    break;
                case SHOWPRODLG:
                    ShowProDlg("连接中...");
                    break;
                case SHOWPRINT:// 开始打印
                    DismissProDlg();
                    ShowProDlg("打印中...");
                    break;
                case DISMMPRODLG:
                    DismissProDlg();
                    break;
                // msg.obj is cast to String, so whoever sends -1 must attach the toast text as a
                // String.
                case -1:
                    ShowToast((String) msg.obj);

                    break;
                case 7:

                    if (!isclickBack) {
                        SplashScreen.myLog("======================>>>> " + Mytitle);

                        // For the "交班" title, the no-argument backToPreviousAct is used; every
                        // other title passes true.
                        if (Mytitle != null && Mytitle.equals("交班")) {
                            ((NewBaseActivityGroup) getParent()).backToPreviousAct();
                        } else {
                            ((NewBaseActivityGroup) getParent()).backToPreviousAct(true);
                        }
                    }
                    break;
                case 14:
                    ((NewBaseActivityGroup) getParent()).backToPreviousAct(true);
                    break;

                case 15:
                    Toast.makeText(OtherPrintViewAct.this, "连接失败,请检查设备是否开启！", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;


    };

    /**
     * Asks whether to open Bluetooth setup. OK starts SettingAct as a sub-activity, with extras
     * naming PrintAct as the source; cancel does nothing.
     */
    private void confirgBlue() {
        ShowMsgBox("是否跳转到配置蓝牙设备窗口", "提示:蓝牙设备未设置", R.string.button_ok,


                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 去蓝牙配置界面
                        final Intent intent = new Intent();
                        intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.PrintAct");
                        intent.putExtra("PrintAct", "true");
                        ((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                ((MainGroupAct) getParent()).startSubActivity(SettingAct.class, intent, true);
                            }
                        });
                    }
                }, R.string.string_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

        uiHandler.sendEmptyMessage(1);

    }


    private String printPath = "";
    private Bitmap changeMap = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("OtherPrintViewAct");
        Mytitle = getIntent().getStringExtra("Title");

        setContentView(R.layout.commonmodule_print_loading);
        SplashScreen.myLog("是否为POS--->" + Mglobal.whichMachine);

        // Order matters: messageArray must be allocated and printCount loaded before GetHtml. On
        // the local path, GetHtml can reach getMessageArray and autoPrint before onCreate returns.
        InitComponents();
        getPrintSetting();
        initPosData();
        GetHtml();

        // Runs right after GetHtml returns. Local printing is by then queued on a pool thread, and
        // the server path finishes later in its callback.
        UpdateView(new ViewUpdate() {
            @Override
            public void OnUpdate() {
                ((NewBaseActivityGroup) getParent()).backToPreviousAct(true);


            }
        });

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A chosen device is passed to MobileFactory.updataDate together with this activity.
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {

                    MobileFactory.updataDate(data, this);


                }
                break;
            case REQUEST_ENABLE_BT:
                // If Bluetooth was enabled, the shared BluetoothService instance is installed in
                // MobileFactory; a refusal sends the user back to the previous screen.
                if (resultCode == Activity.RESULT_OK) {
                    MobileFactory.mService = BluetoothService.getInstance();
                } else {
                    UpdateView(new ViewUpdate() {
                        @Override
                        public void OnUpdate() {
                            ((NewBaseActivityGroup) getParent()).backToPreviousAct();

                        }
                    });

                }
                uiHandler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    void initPosData() {
        HardwareManager.getInstance().initPrint(uiHandler, this);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void InitComponents() {
        messageArray = new String[3600];
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (future != null) {
            // false lets a task that is already running finish instead of interrupting it.
            future.cancel(false);
        }
        if (changeMap != null && !changeMap.isRecycled()) {
            changeMap.recycle();
        }
        isclickBack = false;

    }

    public void getPrintSetting() {
        // Both values come from the private "print_setting" preferences, each defaulting to 1, and
        // printSetDialog writes the same keys.
        printCount = getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_count", 1);
        printTotal = printCount;
        SplashScreen.myLog(printCount + " --打印此时，间隔---> " + printSpace);
        printSpace = getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_space", 1);
    }


    @Override
    public void OnAnimationCompleted() {
        // Both branches install the same back action: mark isclickBack, then return to the
        // previous screen with true.
        if (getIntent().getIntExtra("RequestCode", -10) == 2) {
            ((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!UtilTool.isFastDoubleClick()) {
                        final Intent intent = new Intent();
                        intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -10));
                        intent.putExtra("ResultCode", getIntent().getIntExtra("ResultCode", -10));
                        UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                isclickBack = true;
                                ((MainGroupAct) getParent()).backToPreviousAct(true);
                            }
                        });
                    }

                }
            });
        } else {
            ((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!UtilTool.isFastDoubleClick()) {
                        UpdateView(new ViewUpdate() {
                            @Override
                            public void OnUpdate() {
                                isclickBack = true;
                                ((MainGroupAct) getParent()).backToPreviousAct(true);
                            }
                        });
                    }

                }
            });
        }

    }

    private void GetHtml() {

        try {
            // Local printing needs the global local-print flag, a non-null title other than
            // "顾客退货", and a PrintUtilClassName that is not "NETWORK". Any other combination asks
            // the server.
            final boolean isLocalPrint = Global.getLocalPrint();
            final String action = getIntent().getStringExtra("Action");
            // A missing or non-numeric "Index" extra throws here and ends in the catch below, as
            // does a missing "PrintUtilClassName" when it is compared.
            printIndex = Integer.valueOf(getIntent().getStringExtra("Index"));
            final Object[] params = getIntent().getStringArrayExtra("Params");
            final String title = getIntent().getStringExtra("Title");
            // True only when the class name is exactly "NETWORK", which forces the server path.
            boolean isLocal = getIntent().getStringExtra("PrintUtilClassName").equals("NETWORK");

            if (isLocalPrint && title != null && !title.equals("顾客退货") && !isLocal) {// 顾客退货不用本地打印
                // 本地打印
                System.out.println("本地打印");
                String printUtilClassName = getIntent().getStringExtra("PrintUtilClassName");
                // The named class must implement IPrintUtil and be creatable through a no-argument
                // constructor. Otherwise the exception goes to the catch below.
                IPrintUtil printUtil = (IPrintUtil) Class.forName(printUtilClassName).newInstance();
                getLocalPrintData(printUtil);
            } else {
                System.out.println("服务器获取数据");
                // 服务器获取数据
                NetworkService.getRemoteClient().CallAsync(action,
                        params, new RPCCallBack() {// 异步执行回调函数实现（一般获取服务器返回的结果值）
                    @Override
                    public void CallBack(Object sender, Object[] results) {

                        getHtmlAsync(sender, results);

                    }
                }, null, new RPCExceptionCallBack() {
                    @Override
                    public void ExceptionCallBack(Object sender, Exception e) {
                        HardwareManager.getInstance().destroyPrint();
                    }
                });

            }
        } catch (Exception ex) {
            // The error is reported, shown in a message box without a title, and the progress
            // dialog is closed.
            ThrowException(ex);
            ShowMsgBox(ex.getMessage(), "");
            DismissProDlg();
        }
    }

    private void getLocalPrintData(IPrintUtil printUtil) {
        String title = getIntent().getStringExtra("Title");
        // These four titles are passed to getPrintData(title); every other title uses the
        // no-argument form.
        if (title.equals("会员登记") || title.equals("会员登记重打印") || title.equals("顾客撤销") || title.equals("顾客退货")) {
            messageString = printUtil.getPrintData(title);
        } else {
            messageString = printUtil.getPrintData();
        }
        messageArray = HardwareManager.getInstance().getMessageArray(messageString, messageArray);

        try {
            // Blocks the calling thread, which is onCreate's on this path, for 500 ms before the
            // progress dialog is dismissed.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DismissProDlg();
        SplashScreen.myLog("传进来的自动打印参数------>" + getIntent().getBooleanExtra("AutoPrint", false) + " " + "getAutoPrint =" + getIntent().getBooleanExtra("AutoPrint", false)
                + " " + "isaddress = " + HardwareManager.getInstance().isaddress);

        // A missing "AutoPrint" extra counts as true. Printing still needs auto print enabled
        // globally and a known device address in isaddress.
        if (Global.getAutoPrint() && getIntent().getBooleanExtra("AutoPrint", true) && HardwareManager.getInstance().isaddress != null) {// 开启自动打印且已有设备地址时才自动打印
            SplashScreen.myLog("传进来的自动打印参数------>");
            autoPrint();
        }
    }

    private void getHtmlAsync(Object sender, Object[] results) {
        // Only the first result is used, through toString; an empty reply skips parsing and
        // printing.
        String resultString = results[0].toString();

        SplashScreen.myLog("------------>>>>  resultString  = " + resultString);
        if (resultString.length() > 0) {
            StringBuffer text = HtmlAnalyzer.analyzeHtml(resultString, printIndex);
            // Each line of the analysed text becomes one entry of messageString before conversion
            // to messageArray.
            messageString = text.toString().split("\n");
            for (int i = 0; i < messageString.length; i++) {
                SplashScreen.myLog("解析后生成的messageString--->" + messageString[i]);
            }

            messageArray = HardwareManager.getInstance().getMessageArray(messageString, messageArray);

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 开启后台、自动打印
            if (Global.getAutoPrint() && getIntent().getBooleanExtra("AutoPrint", true)) {
                autoPrint();
            }
        }
    }

    /**
     * 自动打印具体实现
     */
    private void autoPrint() {
        ThreadPoolUtil.execute(new Runnable() {

            @Override
            public void run() {
                // A pool thread may have no Looper, and the Handler created below needs one, so
                // one is prepared here.
                if (Looper.myLooper() == null)
                    Looper.prepare();
                int temp = 1;
                // Example: printCount 3 and printSpace 2 print, wait 10 s, print, wait 10 s,
                // print, then break with printCount at 0. That is two pauses in total.
                if (printCount > 1) {
                    do { // 重复打印
                        SplashScreen.myLog(" --打印次数-------------> " + printCount);

                        HardwareManager.getInstance().TransferPrint(messageArray);
                        temp++;
                        printCount = printCount - 1;

                        // Stops after the last copy so no pause follows it.
                        if (printCount == 0)// 最后一份打印后不再等待
                            break;

                        // Sleeps 5 s printSpace times, so a printSpace of 0 or less prints copies
                        // back to back.
                        for (int i = 0; i < printSpace; i++) {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (printCount > 0);
                    DismissProDlg();
                } else {
                    HardwareManager.getInstance().TransferPrint(messageArray);
                }
                // The printer is released only after every copy has been sent.
                HardwareManager.getInstance().destroyPrint();
                // Posts a quit to this thread's own queue, then loop() runs until that quit is
                // handled and returns, ending the task.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        });
    }

    /**
     * Shows the stored count and pause in numeric boxes and saves them back on OK.
     */
    public void printSetDialog() {
        final View view = LinearLayout.inflate(this, R.layout.print_setting_dialog, null);
        final NumericBox printCountNbox = (NumericBox) view.findViewById(R.id.printChoose_count_sp);
        final NumericBox printSpaceNbox = (NumericBox) view.findViewById(R.id.printChoose_space_sp);
        printCountNbox.setText(getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_count", 1) + "");
        printSpaceNbox.setText(getSharedPreferences("print_setting", MODE_PRIVATE).getInt("print_space", 1) + "");

        Button okBtn = (Button) view.findViewById(R.id.printChoose_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.printChoose_cancel);

        printDialog = new Dialog(this, R.style.dialog_background);
        printDialog.setTitle("打印设置");
        printDialog.setContentView(view);
        printDialog.show();
        // Widens the window to Global.getWidth() after show, keeping the height the window already
        // has.
        printDialog.getWindow().setLayout(Global.getWidth(), printDialog.getWindow().getAttributes().height);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                printDialog.cancel();
                android.content.SharedPreferences printSp = getSharedPreferences("print_setting", MODE_PRIVATE);
                // An empty or non-numeric box stops the saving at that box.
                try {
                    printSp.edit().putInt("print_count", Integer.parseInt(printCountNbox.getText().toString())).commit();
                    printSp.edit().putInt("print_space", Integer.parseInt(printSpaceNbox.getText().toString())).commit();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Reloads printCount, printTotal and printSpace from the preferences, so the next
                // autoPrint uses the saved values even after a count-down reached 0.
                getPrintSetting();// 更新打印份数和间隔
                printDialog.cancel();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                printDialog.cancel();
            }
        });

    }

}
