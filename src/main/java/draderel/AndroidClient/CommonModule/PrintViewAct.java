/*
 * Shows a print preview of a receipt and prints it to a hardware printer. onCreate loads the copy
 * settings, starts the printer through HardwareManager and fetches the receipt lines. The lines
 * come either from a remote RPC, whose HTML result is parsed, or from a local IPrintUtil class
 * loaded by name. The lines are placed in messageArray, drawn as HTML in a WebView and sent to the
 * printer by autoPrint on a pool thread. That thread and the hardware layer talk to the UI only
 * through uiHandler message codes, and isclickBack decides whether a finished print still
 * navigates back.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.concurrent.Future;

import draderel.AndroidClient.AndroidClient.MainAct;
import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SettingAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.HtmlAnalyzer;
import draderel.AndroidClient.Components.IPrintUtil;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ThreadPoolUtil;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.HardwareFactory.MobileFactory;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class PrintViewAct extends BaseActivityChild {
	/**
	 * Request codes told apart in onActivityResult: 2 is the Bluetooth-enable screen and 1 is
	 * device selection.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private Future<?> future;
	/**
	 * Fixed buffer of 3600 slots filled by HardwareManager.getMessageArray; rendering stops at the
	 * first null slot.
	 */
	private String[] messageArray;
	private String[] messageString;
	private MenuItem menuPrint;
	private WebView printView;
	private String Mytitle;
	/**
	 * printTotal keeps the configured number of copies, while printCount is the countdown that
	 * autoPrint consumes.
	 */
	private int printTotal = 1;
	private int printCount = 1;
	/**
	 * Number of 5-second waits between copies, so a value of 3 pauses 15 seconds before the next
	 * copy.
	 */
	private int printSpace = 3;
	/**
	 * Parsed from the "Index" extra and passed to HtmlAnalyzer to pick what is extracted from the
	 * remote HTML.
	 */
	private int printIndex;
	private Dialog printDialog;
	/**
	 * Message codes handled by uiHandler, alongside the bare codes -1, 0, 1, 7 and 15.
	 */
	public static final int SHOWPRODLG = 10;
	public static final int SHOWPRINT = 11;
	public static final int DISMMPRODLG = 12;
	public static final int INTENTBLUE = 13;
	/**
	 * Once true, message 7 no longer navigates back, so a print finishing after the user has left
	 * or after a dialog has been shown cannot trigger a second back.
	 */
	private boolean isclickBack = false;
	private TextView functionalmodule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_print_preview);
		ShowProDlg("初始化打印信息..");
		SplashScreen.myLog("是否为POS--->" + Mglobal.whichMachine);
		// InitComponents must run before GetHtml, because the fetch paths write into messageArray
		// and printView. initPosData hands uiHandler to the printer layer before any printing
		// starts.
		InitComponents();

		getPrintSetting();
		initPosData();
		GetHtml();
	}

	// 处理打开蓝牙页面返回的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two request codes above are acted on, and any other code is ignored.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				MobileFactory.mService = BluetoothService.getInstance();
			} else {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) PrintViewAct.this.getParent())
								.backToPreviousAct();
					}
				});
			}
			// The print button is re-enabled whether or not Bluetooth was turned on.
			uiHandler.sendEmptyMessage(1);
			break;
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) {
				MobileFactory.updataDate(data, this);
			}
			break;
		default:
			break;
		}
	}

	// 处理打印机的初始化
	void initPosData() {
		// The printer layer gets uiHandler so it can report connect, print, failure and "configure
		// Bluetooth" states as the message codes handled below.
		HardwareManager.getInstance().initPrint(uiHandler, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setRImage(R.drawable.print_icon_bg);
		setRText("");
		setTitle("电子小票");
		// Read here for message 7, where one particular title goes back without the Boolean
		// argument.
		Mytitle = getIntent().getStringExtra("Title");
		OnAnimationCompleted();
		// 给右上角的按钮添加点击事件
		((MainGroupAct) getParent())
				.setRButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						printSetDialog();
					}
				});
		((MainGroupAct) getParent())
				.setLButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isclickBack = true;
						((MainGroupAct) getParent())
								.backToPreviousAct(Boolean.valueOf(true));
					}
				});
	}

	private void InitComponents() {
		// Allocated before the first fetch because getMessageArray receives this array as its
		// target.
		messageArray = new String[3600];
		printView = (WebView) findViewById(R.id.print_webview);
		functionalmodule = (TextView) findViewById(R.id.functionalmodule);
		functionalmodule.setText(getIntent().getStringExtra("Title"));
		menuPrint = (MenuItem) findViewById(R.id.menuPrint);
		menuPrint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				autoPrint();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 如果线程没有执行完成则取消执行
		if (future != null) {
			future.cancel(false);
		}
		// The logo bitmap is recycled only if it was loaded and not already recycled.
		if (changeMap != null && !changeMap.isRecycled()) {
			changeMap.recycle();
		}
		// 关闭打印设备
		HardwareManager.getInstance().destroyPrint();
		isclickBack = false;
	}

	// 读取配置文件，获取打印配置
	public void getPrintSetting() {
		// Both values default to 1 when never saved. printTotal is copied from printCount so every
		// print run can restart the countdown from it.
		printCount = getSharedPreferences("print_setting", MODE_PRIVATE).getInt(
				"print_count", 1);
		printTotal = printCount;
		SplashScreen.myLog(printCount + " --打印此时，间隔---> " + printSpace);
		printSpace = getSharedPreferences("print_setting", MODE_PRIVATE).getInt(
				"print_space", 1);
	}

	@Override
	public void OnAnimationCompleted() {
		// Both branches install a back handler guarded against fast double clicks. A RequestCode
		// of 2 only changes which branch builds the listener.
		if (getIntent().getIntExtra("RequestCode", -10) == 2) {
			((MainGroupAct) getParent())
					.setLButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!UtilTool.isFastDoubleClick()) {
								Intent intent = new Intent();
								intent.putExtra("RequestCode", getIntent()
										.getIntExtra("RequestCode", -10));
								intent.putExtra("ResultCode", getIntent()
										.getIntExtra("ResultCode", -10));
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										// Set before navigating so a print completion message
										// arriving later does not go back again.
										isclickBack = true;
										((MainGroupAct) PrintViewAct.this
												.getParent())
												.backToPreviousAct(Boolean
														.valueOf(true));
									}
								});
							}

						}
					});
		} else {
			((MainGroupAct) getParent())
					.setLButtonOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!UtilTool.isFastDoubleClick()) {
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										isclickBack = true;
										((MainGroupAct) PrintViewAct.this
												.getParent())
												.backToPreviousAct(Boolean
														.valueOf(true));
									}
								});
							}
						}
					});
		}
	}

	private String printPath = "";

	// 获取打印数据，设置到界面上，进行打印
	private void GetHtml() {
		try {
			boolean isLocalPrint = Global.getLocalPrint();
			String action = getIntent().getStringExtra("Action");
			// A missing or non-numeric "Index" extra throws here and ends in the catch block
			// below.
			printIndex = Integer
					.valueOf(getIntent().getStringExtra("Index"));
			Object[] params = getIntent().getStringArrayExtra("Params");

			String title = getIntent().getStringExtra("Title");
			boolean isLocal = getIntent().getStringExtra("PrintUtilClassName")
					.equals("NETWORK");
			// The remote RPC is used when local printing is off, when the title is null or is one
			// particular return title, or when PrintUtilClassName is "NETWORK". Only the remaining
			// case builds the data locally.
			if (!isLocalPrint || title == null || title.equals("顾客退货") || isLocal) {
				NetworkService.getRemoteClient().CallAsync(action, params,
						new RPCCallBack() {
							@Override
							public void CallBack(Object obj, Object[] results) {
								getHtmlAsync(obj, results);
							}
						}, null, null);
			} else {
				String printUtilClassName = getIntent().getStringExtra(
						"PrintUtilClassName");
				// Reflection builds the IPrintUtil named by the extra, so that class needs a
				// public no-argument constructor.
				IPrintUtil printUtil = (IPrintUtil) (Class
						.forName(printUtilClassName).newInstance());

				getLocalPrintData(printUtil);
			}
		} catch (Exception e) {
			// Any failure during the fetch setup is reported to the user, and the progress dialog
			// shown in onCreate is closed.
			ThrowException(e);
			ShowMsgBox(e.getMessage(), "");
			DismissProDlg();
		}
	}

	private Bitmap changeMap = null;

	private void getLocalPrintData(IPrintUtil printUtil) {
		// The logo file sits under the photo directory in a subfolder named after the business
		// account.
		printPath = Utility.GetPhotoDir()
				+ Mglobal.getBusinessAccount()
				+ "/" + MainAct.context.photoName;
		// The logo is used only when the "print_path" preference is non-empty and the file decodes
		// as a bitmap. Otherwise changeMap keeps its previous value.
		if (!getSharedPreferences("UserInfo", MODE_PRIVATE).getString("print_path", "")
				.equals("")) {
			if (BitmapFactoryInstrumentation.decodeFile(printPath) != null) {
				changeMap = UtilTool.getPrintLogo(BitmapFactoryInstrumentation
						.decodeFile(printPath));
			}
		}

		String title = getIntent().getStringExtra("Title");
		// Four specific titles pass the title to getPrintData so the util can choose the layout.
		// Every other title uses the no-argument form.
		if (title.equals("会员登记") || title.equals("会员登记重打印") ||
				title.equals("顾客撤销") || title.equals("顾客退货")) {
			messageString = printUtil.getPrintData(title);
		} else {
			messageString = printUtil.getPrintData();
		}
		// The util's lines are handed to the printer layer, which returns the array that is both
		// rendered and printed.
		messageArray = HardwareManager.getInstance().getMessageArray(
				messageString, messageArray);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				StringBuffer printtext = new StringBuffer();
				// The logo is drawn as an img tag using the scaled bitmap's width and height,
				// centered above the text.
				if (changeMap != null
						&& !getSharedPreferences("UserInfo", MODE_PRIVATE).getString(
								"print_path", "").equals("")) {
					String photoPath = "file://" + printPath;
					String imgPath = "<p style=\"text-align:center;\"><img src= \""
							+ photoPath
							+ "\" width=\""
							+ changeMap.getWidth()
							+ "\" height=\""
							+ changeMap.getHeight() + "\" " + "/></p>";
					printtext.append(imgPath);
				}
				// Rendering stops at the end of the array or at the first null entry, whichever
				// comes first.
				for (int i = 0; i < messageArray.length
						&& messageArray[i] != null; i++) {
					// 将特殊字符替换为*
					if (messageArray[i].contains("\u66c9")
							|| messageArray[i].contains("\u846d")) {
						messageArray[i] = messageArray[i].replace('\u66c9', '*');
						messageArray[i] = messageArray[i].replace('\u846d', '*');
					}
					// The first line is treated as the heading and centered in its own div. Each
					// later line is followed by a break tag.
					if (i == 0) {
						printtext
								.append("<div style=\"text-align:center;\"><span style=\"line-height:1.5;\">"
										+ messageArray[i] + "</span></div>");
					} else {
						printtext.append(messageArray[i]);
						printtext.append("<br />");
					}
				}
				printView.loadDataWithBaseURL("", printtext.toString(),
						"text/html", "UTF-8", "");
				printView.setVisibility(View.VISIBLE);
			}
		});
		DismissProDlg();
		SplashScreen.myLog("传进来的自动打印参数------>"
				+ getIntent().getBooleanExtra("AutoPrint", false)
				+ " getAutoPrint =" + getIntent().getBooleanExtra("AutoPrint", false)
				+ " isaddress = "
				+ HardwareManager.getInstance().isaddress);
		// Auto-print here requires the global switch, the "AutoPrint" extra and a non-null printer
		// address all at once.
		if (Global.getAutoPrint()
				&& getIntent().getBooleanExtra("AutoPrint", false)
				&& HardwareManager.getInstance().isaddress != null) {
			SplashScreen.myLog("传进来的自动打印参数------>");
			autoPrint();
		}
	}

	private void getHtmlAsync(Object obj, Object[] results) {

		printPath = Utility.GetPhotoDir()
				+ Mglobal.getBusinessAccount()
				+ "/" + MainAct.context.photoName;
		if (!getSharedPreferences("UserInfo", MODE_PRIVATE).getString("print_path", "")
				.equals("")) {
			if (BitmapFactoryInstrumentation.decodeFile(printPath) != null) {
				changeMap = UtilTool.getPrintLogo(BitmapFactoryInstrumentation
						.decodeFile(printPath));
			} else {
				// Unlike the local path, a logo file that fails to decode clears any earlier
				// bitmap so no stale logo is drawn.
				changeMap = null;
			}
		}
		// Only the first RPC result is used, as the receipt HTML.
		String resultString = results[0].toString();
		// 如果返回结果长度大于0，则解析并显示打印数据
		SplashScreen.myLog("------------>>>>  resultString  = " + resultString);
		// An empty result renders nothing, and the progress dialog is still dismissed.
		if (resultString.length() > 0) {
			// The analyzed HTML is split on newlines, giving one printer line per array entry.
			messageString = HtmlAnalyzer.analyzeHtml(resultString, printIndex)
					.toString().split("\n");
			for (int i = 0; i < messageString.length; i++) {
				SplashScreen.myLog("解析后生成的messageString--->"
						+ messageString[i]);
			}
			messageArray = HardwareManager.getInstance().getMessageArray(
					messageString, messageArray);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					StringBuffer printtext = new StringBuffer();
					if (changeMap != null
							&& !getSharedPreferences("UserInfo", MODE_PRIVATE).getString(
									"print_path", "").equals("")) {
						String photoPath = "file://" + printPath;
						String imgPath = "<p style=\"text-align:center;\"><img src= \""
								+ photoPath
								+ "\" width=\""
								+ changeMap.getWidth()
								+ "\" height=\""
								+ changeMap.getHeight() + "\" " + "/></p>";
						printtext.append(imgPath);
					}
					for (int i = 0; i < messageArray.length
							&& messageArray[i] != null; i++) {
						// 将特殊字符替换为*
						if (messageArray[i].contains("\u66c9")
								|| messageArray[i].contains("\u846d")) {
							messageArray[i] = messageArray[i].replace('\u66c9', '*');
							messageArray[i] = messageArray[i].replace('\u846d', '*');
						}
						SplashScreen.myLog(i + " 真正的打印数据---> "
								+ messageArray[i]);
						if (i == 0) {
							printtext
									.append("<div style=\"text-align:center;\"><span style=\"line-height:1.5;\">"
											+ messageArray[i]
											+ "</span></div>");
						} else {
							printtext.append(messageArray[i]);
							printtext.append("<br />");
						}
					}
					printView.loadDataWithBaseURL("", printtext.toString(),
							"text/html", "UTF-8", "");
					printView.setVisibility(View.VISIBLE);
				}
			});
			// 任务执行完成时取消dialog的显示
			DismissProDlg();
			// On the remote path auto-print depends only on the global switch and the intent
			// extra.
			if (Global.getAutoPrint()
					&& getIntent().getBooleanExtra("AutoPrint", false)) {
				autoPrint();
			}
		} else {
			DismissProDlg();
		}
	}

	private void autoPrint() {
		// Printing runs on a pool thread, and its UI effects reach the screen through uiHandler
		// messages and progress-dialog calls.
		ThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				// The pool thread gets a Looper if it lacks one, because the Handler created below
				// needs a Looper on the current thread.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				// printCount is used up by the loop and ends at 0, so it is restored from
				// printTotal at the start of each run.
				printCount = printTotal;
				// Example with printTotal 3 and printSpace 2: copy 1 prints, then a 10 s wait;
				// copy 2 prints, then another 10 s wait; copy 3 prints and printCount reaches 0,
				// ending the loop without a final wait.
				if (printCount > 1) {
					int temp = 1;
					// 禁用打印按钮
					PrintViewAct.this.uiHandler
							.sendEmptyMessage(0);
					do {
						SplashScreen.myLog(" --打印次数-------------> "
								+ printCount);
						ShowProDlg("正在打印第 " + temp + " 次\n"
								+ "共 " + printTotal + " 次");

						HardwareManager.getInstance().TransferPrint(messageArray);
						// 两次打印之间按设置的间隔等待
						temp++;
						printCount--;
						if (printCount == 0) {
							break;
						}
						// The countdown shows the seconds-left step before each 5-second sleep.
						for (int i = 0; i < printSpace; i++) {
							ShowProDlg("计时：  " + (printSpace - i)
									+ " \n正准备下一次打印...");
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} while (printCount > 0);
					DismissProDlg();
					// Message 7 re-enables nothing. It navigates back unless isclickBack has been
					// set.
					PrintViewAct.this.uiHandler
							.sendEmptyMessage(7);
				} else {
					// 禁用打印按钮
					PrintViewAct.this.uiHandler
							.sendEmptyMessage(0);
					HardwareManager.getInstance().TransferPrint(messageArray);
					PrintViewAct.this.uiHandler
							.sendEmptyMessage(7);
				}
				// A quit is posted first, so Looper.loop handles what is queued and then returns,
				// letting the pool thread finish.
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

	// 处理打印过程中的界面消息
	private Handler uiHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// super.dispatchMessage runs first, then the code-specific UI work runs on the thread
			// that owns this handler.
			switch (msg.what) {
			case -1:
				PrintViewAct.this.ShowToast((String) msg.obj);
				break;
			// 禁用打印按钮
			case 0:
				menuPrint.setEnabled(false);
				break;
			// 开启打印按钮
			case 1:
				menuPrint.setEnabled(true);
				break;
			// 返回上一页
			case 7:
				// Auto-navigation after printing is skipped once the user pressed back or a
				// Bluetooth prompt is showing.
				if (!isclickBack) {
					SplashScreen.myLog("======================>>>> " + Mytitle);
					// One particular title returns without the Boolean flag, and all other titles
					// pass true.
					if (Mytitle != null && Mytitle.equals("交班")) {
						((NewBaseActivityGroup) getParent()).backToPreviousAct();
					} else {
						((NewBaseActivityGroup) getParent())
								.backToPreviousAct(Boolean.valueOf(true));
					}
				}
				break;
			case SHOWPRODLG:
				// 连接打印机
				PrintViewAct.this.ShowProDlg("连接中...");
				break;

			case SHOWPRINT:
				// 准备打印
				PrintViewAct.this.DismissProDlg();
				PrintViewAct.this.ShowProDlg("打印中...");
				break;
			case DISMMPRODLG:
				// 取消进度对话框
				PrintViewAct.this.DismissProDlg();
				break;
			case INTENTBLUE:
				// 提示配置蓝牙设备
				PrintViewAct.this.confirgBlue();
				break;
				case 15:// 提示打印机连接失败
				Toast.makeText(PrintViewAct.this, "连接失败,请检查设备是否开启！",
							Toast.LENGTH_LONG).show();
				break;	
			default:
				break;
			}
		}
	};

	private void confirgBlue() {
		isclickBack = true;// 留在本页显示提示：打印线程随后发的消息7不再返回上一页
		ShowMsgBox("是否跳转到配置蓝牙设备窗口",
				"提示:蓝牙设备未设置", R.string.button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent();
						intent.putExtra("SourceActivity",
								"draderel.AndroidClient.CommonModule.PrintAct");
						intent.putExtra("PrintAct", "true");
						((MainGroupAct) PrintViewAct.this.getParent())
								.UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										((MainGroupAct) PrintViewAct.this.getParent())
												.startSubActivity(
														SettingAct.class,
														intent, true);
									}

								});
					}
				}, R.string.string_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// The print button is re-enabled so the user can retry after closing the prompt.
		this.uiHandler.sendEmptyMessage(1);
	}

	public void printSetDialog() {
		// The dialog boxes are filled from the saved preferences with the same defaults of 1 as
		// getPrintSetting.
		View view = LinearLayout.inflate(this, R.layout.print_setting_dialog,
				null);

		final NumericBox printCountNbox = (NumericBox) view
				.findViewById(R.id.printChoose_count_sp);
		final NumericBox printSpaceNbox = (NumericBox) view
				.findViewById(R.id.printChoose_space_sp);

		printCountNbox.setText(getSharedPreferences("print_setting", MODE_PRIVATE)
				.getInt("print_count", 1) + "");
		printSpaceNbox.setText(getSharedPreferences("print_setting", MODE_PRIVATE)
				.getInt("print_space", 1) + "");

		Button okBtn = (Button) view.findViewById(R.id.printChoose_ok);
		Button cancelBtn = (Button) view.findViewById(R.id.printChoose_cancel);
		printDialog = new Dialog(PrintViewAct.this, R.style.dialog_background);
		printDialog.setTitle("打印设置");
		printDialog.setContentView(view);
		printDialog.show();

		// The dialog is stretched to Global.getWidth while keeping the height the window already
		// has.
		printDialog.getWindow().setLayout(Global.getWidth(),
				printDialog.getWindow().getAttributes().height);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog closes before parsing, so a parse failure simply closes it without
				// reloading settings.
				printDialog.cancel();
				SharedPreferences symbolSp = getSharedPreferences(
						"print_setting", MODE_PRIVATE);
				// Each value is written in its own editor commit. A non-numeric entry stops the
				// save at that value.
				try {
					symbolSp.edit()
							.putInt("print_count",
									Integer.parseInt(printCountNbox.getText()
											.toString())).commit();
					symbolSp.edit()
							.putInt("print_space",
									Integer.parseInt(printSpaceNbox.getText()
											.toString())).commit();
				} catch (NumberFormatException e) {
					return;
				}
				// The saved values are reloaded into printTotal and printSpace so the next
				// autoPrint uses them.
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
}
