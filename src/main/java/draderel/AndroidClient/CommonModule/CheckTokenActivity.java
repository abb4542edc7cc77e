/*
 * Collects an authorization code from the keyboard, the camera scanner or a card reader, and
 * checks it with the server's BusinessCenter/CheckUserToken call on a worker thread. initPosObj
 * starts the readers through HardwareManager with MyHandler as their target. Each reader message
 * fills the text box and calls checkPassWord with a source id. On rejection, checkPassWord posts
 * message 3 carrying that id so the handler restarts the matching reader. On success the activity
 * group opens the class named by the SourceActivity extra, or goes back a step, with RequestCode
 * and RESULT_OK in the intent.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.newland.nemag.NEMagReaderDelegate;
import com.brilavia.receiver.CardInfoReceiver;

import hdx.msr.MagneticStripeReader;
import hdx.msr.RfidCardReader;

import java.io.UnsupportedEncodingException;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.FuyouPosUtils;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.HardwareFactory.MobileFactory;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * @类功能说明：验证授权码
 */
public class CheckTokenActivity extends BaseActivityChild implements NEMagReaderDelegate{
	private EditText edtToken;
	private Button btnConfirm;
	private Button btnCancel;

	private MagneticStripeReader msr;
	private RfidCardReader rsr;
    /**
     * Created on the UI thread during construction, so reader callbacks posted to it run there.
     * checkPassWord also uses it from its worker thread to post retry message 3.
     */
    public MyHandler myHandler=new MyHandler();
    private ImageButton scanBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because a window feature can't be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_usertoken);
		initView();
		// Runs after initView so edtToken exists before any reader message reaches MyHandler.
		initPosObj();
		setOnListener();
	}

	@Override
	protected void onResume() {
		setTitle("验证授权码");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setMenuListener(null);
		// Pairs with initReadCard in initPosObj.
		HardwareManager.getInstance().destroyReadcard();
	}
	@Override
    protected void onPause() {
		super.onPause();
	}
	//初始化视图
	public void initView()
	{
		scanBtn = (ImageButton) findViewById(R.id.common_ReadCard_Camera_btn);
		edtToken = (EditText)findViewById(R.id.userToken_edt);
		btnCancel = (Button)findViewById(R.id.cancel_btn);
		btnConfirm = (Button)findViewById(R.id.confirm_btn);

		// Opens the same scanner as scanBtn with request code 1, so onActivityResult handles both
		// launches.
		setMenuListener(new CallbackMethods() {
			@Override
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(CheckTokenActivity.this,
						BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	public void setOnListener()
	{
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CheckTokenActivity.this,
						BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		edtToken.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, 0);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 ((NewBaseActivityGroup)getParent()).backToPreviousAct();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input made only of whitespace counts as empty and makes no server call.
				if(edtToken.getText().toString().trim().length()<=0)
				{
					ShowMsgBox("请输入授权码!", "提示", "确定", null);
					return ;
				}
				// Id -1 marks manual entry. A rejection then posts arg1 -1, which matches no
				// branch in case 3, so no reader is restarted.
				checkPassWord(edtToken.getText().toString().trim(),-1);
			}
		});
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
                  UtilTool.getFocus(edtToken);
                  UtilTool.showSoftInputFromWindow(CheckTokenActivity.this);
			}
		});
	}
	public void checkPassWord(final String cardId,final int id)
    {
		UtilTool.HideSoftInputFromWindow(CheckTokenActivity.this);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The dialog can't be dismissed while the remote call blocks this thread.
					SetProDlgCancelable(false);
					ShowProDlg("验证中...");
					String method = "BusinessCenter/CheckUserToken";
					// Arguments are the code and the fixed string "2". The reply is read as
					// [success flag, message].
					Object[] result = NetworkService.getRemoteClient().Call(method,
							new Object[] { cardId,String.valueOf("2") });
					DismissProDlg();
					// A null reply, or one with fewer than two entries, only shows the timeout
					// toast and restarts no reader.
					if (result != null && result.length > 1) {
						// Boolean.valueOf parses the text, so only "true", in any letter case,
						// counts as success.
						if (Boolean.valueOf(result[0].toString())) {
							UpdateView(new ViewUpdate() {
								@Override
								public void OnUpdate() {
									Intent intent = new Intent();
									intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
									intent.putExtra("ResultCode", Activity.RESULT_OK);
									// When the SourceActivity name gives no class, the group goes
									// back with the same result intent.
									Class<?> clazz = CheckTokenActivity.this.getClass(getIntent().getStringExtra("SourceActivity"));
									SplashScreen.myLog("返回---> "+getIntent().getIntExtra("RequestCode", -1)+" ---name:--- "+getIntent().getStringExtra("SourceActivity"));
									if(clazz != null){
										((NewBaseActivityGroup) getParent()).startSubActivity(
												clazz, intent, false, true);
									}else{
										((NewBaseActivityGroup) getParent())
										  .backToPreviousAct(intent);
									}
								}
							});
					} else {
						ShowMsgBox(result[1].toString(), "提示", "确定", null);
						// The source id goes in arg1 so case 3 restarts the reader that produced
						// the rejected code.
						myHandler.sendMessage(myHandler.obtainMessage(3, id,0,false));
					}
				} else {
					ShowToast("服务器连接超时，请重试!");
			    }
			} catch (Exception ex) {
				ex.printStackTrace();
				ThrowException(ex);
			}
		    }
		 }).start();
    }
	//初始化POS对象
	public void initPosObj(){
		  HardwareManager.getInstance().initReadCard(myHandler, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 from either scan launch is handled; a cancelled scan does nothing.
		if (requestCode == 1) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					edtToken.setText(data.getStringExtra("cardId"));
					checkPassWord(data.getStringExtra("cardId"), -1);
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Message codes: 1, 2, 7 and 8 carry a code string in obj. Codes 5 and 6 make the handler read
	 * the card itself. Code 3 restarts a reader after a rejection.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Ids 1 and 2 lead case 3 to restart the magnetic stripe reader and the RFID
				// reader respectively.
				case 1:
					edtToken.setText((String)msg.obj);
					checkPassWord((String)msg.obj,1);
					break;
				case 2:
					edtToken.setText((String)msg.obj);
					checkPassWord((String)msg.obj,2);
					break;
				// arg1 values 1, 0 and 5 restart the magnetic stripe reader, and 2 and 6 restart
				// the RFID reader; any other value, such as -1, does nothing.
				case 3:
					// 验证失败后重新开启读卡
					if (msg.arg1 == 1) {
						HardwareManager.getInstance().TransferMagneticStripe();
					} else if (msg.arg1 == 2) {
						HardwareManager.getInstance().TransferRfidCard();
					}else if(msg.arg1==0){
						HardwareManager.getInstance().TransferMagneticStripe();
					}else if(msg.arg1==5){
						HardwareManager.getInstance().TransferMagneticStripe();
					}else if(msg.arg1==6){
						HardwareManager.getInstance()
								.TransferRfidCard();
					}
					break;
				case 5:
					byte[] info2 = new byte[256];
					int len2 = -1;
					// Reads stripe 2 into the 256-byte buffer. A positive return means data was
					// read.
					len2 = FuyouPosUtils.mag
							.GetSingleStripInfo(2, info2);
					if (len2 > 0) {
						String str2;
						try {
							// The whole buffer is decoded, but trim drops characters at or below a
							// space, including zero bytes. For example, 37 data bytes followed by
							// 219 zeros leave a 37-character code.
							str2 = new String(info2,
									"ISO-8859-1");
							edtToken.setText(str2.trim());
							// Id 0 makes case 3 restart the magnetic stripe reader if the server
							// rejects the code.
							checkPassWord(str2.trim(),0);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;
				case 6:
				    byte[] snBuffer = new byte[100];
					int snBufferlen = FuyouPosUtils.picc.GetCardSNFunction(snBuffer);
					// M1卡扇区密钥
					byte[] password = new byte[] { 0, 0, 0, 0, 0, 0 };
					// Authenticates block 5 with the card serial just read and the 6-byte key
					// buffer before reading it.
					FuyouPosUtils.picc.KeyAuth_M1((byte) 0x41, (byte) 5,
							password.length, password, snBufferlen, snBuffer);
					byte[] by1 = new byte[128];
					int readBlk_M1 = FuyouPosUtils.picc.ReadBlk_M1((byte) 5,
							by1);
					if (readBlk_M1 != -1) {
						// Byte 1 of block 5 gives the number's length, and the digits start at
						// byte 3. For example, a length of 10 copies by1[3] to by1[12].
						byte[] cardnumber = new byte[by1[1]];
						for (int i1 = 0; i1 < cardnumber.length; i1++) {
							cardnumber[i1] = by1[i1 + 3];
						}
						// Lengths above 14 continue in block 6 from its byte 1. For length 18,
						// cardnumber[14..17] come from by2[1..4].
						if (by1[1] > 14) {
							byte[] by2 = new byte[32];
							int rel2 = FuyouPosUtils.picc.ReadBlk_M1((byte) 6,
									by2);
							if (rel2 != -1) {
								for (int k = 0; k < cardnumber.length - 14; k++) {
									cardnumber[k + 14] = by2[k + 1];
								}
							}
						}
						// Uses the platform default charset.
						String cardNo=new String(cardnumber);
						edtToken.setText(cardNo);
						checkPassWord(cardNo,0);
						}
					// 不进入 case 7 的处理
					break;
				// Ids 5 and 6 map in case 3 to the magnetic stripe and RFID readers.
				case 7:
					if(edtToken!=null)
					{
						edtToken.setText((String)msg.obj);
						checkPassWord((String)msg.obj,5);
					}
					break;
				case 8:
					if(edtToken!=null)
					{
						edtToken.setText((String)msg.obj);
						checkPassWord((String)msg.obj,6);
					}
					break;
			}
		}
	}
    @Override
    public void onCardData(String cardNo) {
    	SplashScreen.myLog("获得了数据...");
		final String text ;
			// Longer than 19 characters keeps characters 1 to 19; otherwise the first and last
			// characters are dropped. For example, "X12345Y" becomes "12345".
			if(cardNo.length()>19)
				text=cardNo.substring(1, 20);
			else
				text=cardNo.substring(1, cardNo.length()-1);
		edtToken.setText(text);
		edtToken.setSelection(text.length());
    	// Only fills the box and broadcasts the text; no server check starts here.
    	sendBroadcast(CardInfoReceiver.Action, text);
    }
    @Override
    public void onDevicePlugged() {
    	SplashScreen.myLog("设备已经插入...");
    	// A plugged-in reader starts waiting for a swipe at once.
    	MobileFactory.startSwipeCard();
    	sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
    }
    @Override
    public void onDeviceUnplugged() {
    	SplashScreen.myLog("设备已经拔出....");
    	sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
    }
    @Override
    public void onInterrupted() {
    	SplashScreen.myLog("设备中断 ...");
    }
    @Override
    public void onNoDeviceDetected() {
    	SplashScreen.myLog(" onNoDeviceDetected ...");
    	sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
    }
    @Override
    public void onSwipeError() {
    	SplashScreen.myLog("刷卡出错了...");
    	ShowToast("刷卡动作不规范，请重刷！");
    }
    @Override
    public void onWaitingForDevice() {
    	SplashScreen.myLog("等待设备插入... ");
    	sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnectNo);
    }
    @Override
    public void onWaitingForSwipe() {
    	SplashScreen.myLog("等待刷卡中...");
    	sendBroadcast(CardInfoReceiver.Action, CardInfoReceiver.FlagConnect);
    }
    /**
     * Wraps the text as the "msg" extra and calls the platform's sendBroadcast(Intent) overload.
     */
    private void sendBroadcast(String Action,String msg){
    	Intent response_intent = new Intent(Action);
    	response_intent.putExtra("msg", msg);
    	sendBroadcast(response_intent);
    }
}
