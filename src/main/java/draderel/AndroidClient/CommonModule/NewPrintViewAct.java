/*
 * Shows a print-loading screen that gets receipt lines and sends them to a printer through
 * HardwareManager. onCreate allocates the line buffer, reads the copy count and gap from the
 * "print_setting" preferences, sets up the printer with uiHandler, and then gets the text. The
 * text comes either from a local IPrintUtil class named in the intent or from a remote RPC call
 * whose reply HtmlAnalyzer parses. Both paths fill messageArray, and when auto print is on,
 * autoPrint prints the copies on a pool thread and keeps it in future so onDestroy can cancel it.
 * uiHandler, handed to initPrint, turns messages 13 to 15 into a Bluetooth setup prompt, a step
 * back or a connection-failure toast.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SimpleEvent2;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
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

public class NewPrintViewAct extends BaseActivityChild {
	
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private String Mytitle;
	private int printTotal = 1;   //默认打印总次数
	private int printCount = 1;     //默认打印次数
	private int printSpace = 3;     //打印间隔(单位:5s)
	private Future<?> future;
	private Dialog printDialog;
	
	
	private String [] messageString;
	private int printIndex;
	public static final int SHOWPRINT = 11;
	public static final int SHOWPRODLG = 10;
	public final static int INTENTBLUE = 13;
	public final static int DISMMPRODLG = 12;
	

	private boolean isclickBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("NewPrintViewAct");
		setContentView(R.layout.commonmodule_print_loading);
		SplashScreen.myLog("是否为POS--->"+Mglobal.whichMachine);


		
		// The order matters: the buffer must exist and the settings must be loaded before GetHtml
		// may start auto printing, and the printer is set up with uiHandler before any text
		// reaches it.
		InitComponents();
		getPrintSetting();
		initPosData();
		GetHtml();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes handle results of the Bluetooth steps; other codes are ignored.
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				MobileFactory
						.updataDate(data, NewPrintViewAct.this);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth was switched on, so the shared BluetoothService instance becomes the
				// printing service; if the user refused, the screen steps back instead.
				MobileFactory.mService = BluetoothService
						.getInstance();
			} else {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent())
								.backToPreviousAct();
					}
				});
			}
			uiHandler.sendEmptyMessage(1);
			break;
		}
	}

	private void InitComponents() {
		// Fixed 3600-slot line buffer that getMessageArray refills from the parsed lines and that
		// TransferPrint sends.
		messageArray = new String[3600];
	}

	void initPosData(){
		HardwareManager.getInstance().initPrint(uiHandler,this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (future != null){ 
			// cancel(false) does not interrupt a print that is already running; autoPrint checks
			// isCancelled() and prints no further copy.
			future.cancel(false);
		} 
		// Pairs with the initPrint call made from initPosData in onCreate.
		HardwareManager.getInstance().destroyPrint();
		isclickBack = false;
	}
	public void getPrintSetting() {
		// printTotal keeps the configured count, because autoPrint counts printCount down to zero
		// as it prints.
		printCount = getSharedPreferences("print_setting",Activity.MODE_PRIVATE).getInt("print_count", 1);
		printTotal = printCount;
		SplashScreen.myLog(printCount + " --打印此时，间隔---> "+printSpace);
		// Both settings default to 1 when nothing has been saved, so a single copy with a 5 s gap.
		printSpace = getSharedPreferences("print_setting",Activity.MODE_PRIVATE).getInt("print_space", 1);
	}
	@Override
	public void  OnAnimationCompleted() {
		// Both branches make the parent's left button set isclickBack and step back;
		// isFastDoubleClick filters repeated taps so only one step back is queued.
		if(this.getIntent().getIntExtra("RequestCode",-10)==2) {

			((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!UtilTool.isFastDoubleClick()) {
						Intent intent = new Intent();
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
		}else {


			((MainGroupAct) getParent()).setLButtonOnClickListener(new View.OnClickListener() {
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


	//封装打印的方法
	private void GetHtml() {
		try {
			// The local path needs local printing on, a non-null title other than "顾客退货", and a
			// PrintUtilClassName that is not "NETWORK"; any other case asks the server.
			boolean isLocalPrint = Global.getLocalPrint();
			String action = getIntent().getStringExtra("Action");
			// A missing or non-numeric "Index" extra, or a missing "PrintUtilClassName", throws
			// here and lands in the catch below.
			printIndex = Integer.valueOf(getIntent().getStringExtra("Index"));
			Object[] params = getIntent().getStringArrayExtra("Params");
			String title = getIntent().getStringExtra("Title");
			boolean isLocal = getIntent().getStringExtra("PrintUtilClassName").equals("NETWORK");
			if(isLocalPrint&&title!=null && !title.equals("顾客退货") && !isLocal){
				String printUtilClassName = getIntent().getStringExtra("PrintUtilClassName");
				// The class named by the intent is loaded by reflection and must have a
				// no-argument constructor and implement IPrintUtil.
				IPrintUtil printUtil = (IPrintUtil)Class.forName(printUtilClassName).newInstance();
				getLocalPrintData(printUtil);
			} else{
				NetworkService.getRemoteClient().CallAsync(action,
						params, new RPCCallBack(){

							@Override
							public void CallBack(Object obj,Object[] results) {
								// getHtmlAsync receives the RPC reply, with the printable text in
								// results[0].
								getHtmlAsync(obj, results);
							}
						}, null,null);
			}
		} catch (Exception e) {
			// Any failure is reported, shown in a message box and ends the progress dialog.
			ThrowException(e);
			ShowMsgBox(e.getMessage(), "");
			DismissProDlg();
		}
	}
	
	private void getLocalPrintData(IPrintUtil printUtil){
		try{
			String title = getIntent().getStringExtra("Title");
			// These four titles need the title to build their text, so they use the one-argument
			// getPrintData.
			if(title.equals("会员登记")||title.equals("会员登记重打印")||title.equals("顾客撤销")||title.equals("顾客退货")){
				messageString = printUtil.getPrintData(title);
			}else{
				messageString = printUtil.getPrintData();
			}
			messageArray = HardwareManager.getInstance().getMessageArray(messageString,messageArray);
			Thread.sleep(500);

			SplashScreen.myLog("传进来的自动打印参数------>"+getIntent().getBooleanExtra("AutoPrint", false)+" getAutoPrint ="+getIntent().getBooleanExtra("AutoPrint", false) +" isaddress = "+HardwareManager.getInstance().isaddress);
			// Auto printing needs the global switch, the intent's AutoPrint flag and a printer
			// address; on machine type 2 a SimpleEvent2(1) is posted on the EventBus first.
			if (Global.getAutoPrint()&&getIntent().getBooleanExtra("AutoPrint", false) && HardwareManager.getInstance().isaddress != null) {
				if(Mglobal.whichMachine==2){
					EventBus.getDefault().post(new SimpleEvent2(1));
				}
				autoPrint();
			}
		}catch(Exception e){
			e.printStackTrace();
			ThrowException(e);
		}
	}
	
	private void getHtmlAsync(Object obj,Object[] results) {

			String resultString = results[0].toString();
			SplashScreen.myLog("------------>>>>  resultString  = " + resultString);
			// An empty reply leaves messageArray as it is and prints nothing.
			if (resultString.length() > 0) {
				// analyzeHtml uses printIndex from the intent; its output is split on line breaks,
				// one printer line per entry.
				messageString = HtmlAnalyzer.analyzeHtml(resultString,
						printIndex).toString().split("\n");

				for (int i = 0; i < messageString.length; i++) {
					SplashScreen.myLog("解析后生成的messageString--->"+messageString[i]);
				}

				messageArray = HardwareManager.getInstance().getMessageArray(messageString,messageArray);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}


				// Unlike the local path, this one does not require a printer address before
				// printing.
				if (Global.getAutoPrint()&&getIntent().getBooleanExtra("AutoPrint", false)) {
					autoPrint();
				}
			}

	}
	/**
	 * Shared by the loading paths and the print thread; it is written before autoPrint starts, so
	 * the thread only reads it.
	 */
	private String[] messageArray;
	private void autoPrint() {
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {

			@Override
			public void run() {
				// Gives this pool thread its own Looper, so code running on it that needs one can
				// work. The loop() call below runs the messages queued so far, then quits.
				if (Looper.myLooper() == null)
					Looper.prepare();
				// Worked case: printCount 3 and printSpace 2 print a copy, wait 10 s, print, wait
				// 10 s, print, then close the progress dialog, giving three copies and 20 s of
				// waiting.
				if (printCount > 1) {
					int temp = 1;
					uiHandler.sendEmptyMessage(0);
					while (true) {
						SplashScreen.myLog(" --打印次数-------------> "+printCount);
						HardwareManager.getInstance().TransferPrint(messageArray);
						temp++;
						printCount--;
						if (printCount != 0) {
							// The wait is printSpace × 5 s, done in 5 s sleeps. Once the screen is
							// destroyed (future cancelled) no further copy is printed.
							for (int i = 0; i < printSpace && !future.isCancelled(); i++) {
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (future.isCancelled())
								return;
							// printCount is always above zero here, so the loop goes on to the
							// next copy.
							if (printCount > 0)
								continue;
						}
						// Reached once the last copy is sent, so the progress dialog closes only
						// after every copy.
						DismissProDlg();
						break;
					}
				} else
					HardwareManager.getInstance().TransferPrint(messageArray);

				new Handler().post(new Runnable() {
					@Override
					public void run() {
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			}
		}, null);
		// Stored before execute, so the loop can read future.isCancelled() as soon as it runs.
		future = task;
		ThreadPoolUtil.execute(task);

	}
	public void printSetDialog() {
		View dialogView = LinearLayout.inflate(this,
				R.layout.print_setting_dialog, null);
		NumericBox printCountNbox = (NumericBox) dialogView.findViewById(R.id.printChoose_count_sp);
		NumericBox printSpaceNbox = (NumericBox) dialogView.findViewById(R.id.printChoose_space_sp);
		// Both boxes start from the saved values, which default to 1.
		printCountNbox.setText(String.valueOf(getSharedPreferences("print_setting",Activity.MODE_PRIVATE).getInt("print_count", 1)));
		printSpaceNbox.setText(String.valueOf(getSharedPreferences("print_setting",Activity.MODE_PRIVATE).getInt("print_space", 1)));
		Button okBtn = (Button) dialogView.findViewById(R.id.printChoose_ok);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.printChoose_cancel);
		printDialog = new Dialog(NewPrintViewAct.this, R.style.dialog_background);
		printDialog.setTitle("打印设置");
		printDialog.setContentView(dialogView);
		printDialog.show();
		// The width is set after show(), keeping the height the window already has.
		printDialog.getWindow().setLayout(Global.getWidth(),
				printDialog.getWindow().getAttributes().height);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				printDialog.cancel();
				SharedPreferences sp = getSharedPreferences("print_setting",Activity.MODE_PRIVATE);
				// An empty or non-numeric box stops the saving at that box. The saved values are
				// reloaded right away, so the next auto print uses them.
				try {
					sp.edit().putInt("print_count", Integer.parseInt(printCountNbox.getText().toString())).commit();
					sp.edit().putInt("print_space", Integer.parseInt(printSpaceNbox.getText().toString())).commit();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				getPrintSetting();

				printDialog.cancel();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				printDialog.cancel();
			}
		});
	}




	@Override
	protected void onResume() {
		super.onResume();
	}



	private void confirgBlue() {
		// OK opens SettingAct and names PrintAct as the source so settings can tell where it was
		// opened from; Cancel only closes the box.
		ShowMsgBox("是否跳转到配置蓝牙设备窗口", "提示:"
						+ "蓝牙设备未设置",R.string.button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						Intent intent = new Intent();
						intent.putExtra("SourceActivity",
								"draderel.AndroidClient.CommonModule.PrintAct");
						intent.putExtra("PrintAct", "true");
						((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								((MainGroupAct) getParent())
										.startSubActivity(
												SettingAct.class,
												intent, true);
							}
						});
					}
				},R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						}
					});

		// Sent as soon as the box is shown, not after the user picks a button.
		uiHandler.sendEmptyMessage(1);
	}
	/**
	 * Created as a field during construction on the main thread, so its messages run on the UI
	 * thread even when sent from the print thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the codes below are handled; other codes fall
			// through.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case INTENTBLUE://"跳转到设置蓝牙界面"
				confirgBlue();
				break;
			case 14:
				((NewBaseActivityGroup) getParent()).backToPreviousAct();
				break;
			case 15:
				Toast.makeText(NewPrintViewAct.this, "连接失败,请检查设备是否开启！", Toast.LENGTH_LONG).show();
				break;
			}
		}


	};
	
}
