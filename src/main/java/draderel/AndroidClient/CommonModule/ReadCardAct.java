/*
 * Activity that obtains a member card number and opens a target screen for that member. The number
 * can come from the attached reader's callbacks, from handler messages posted by the hardware
 * layer, from a barcode scan, or from manual typing. Every route ends in setEditText or
 * CheckCardId, which checks the field. CheckCardId then looks up the member GUID on a worker
 * thread and either calls CompleteRead or shows a choice or error dialog. After a failed lookup it
 * posts OPEN_AGAIN_FLAG, and the id of the original source decides which reader is re-armed.
 * Broadcast receivers are registered only after the entry animation completes and are unregistered
 * in onDestroy.
 */
package draderel.AndroidClient.CommonModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.nemag.NEMagReaderDelegate;
import com.brilavia.receiver.CardInfoReceiver;
import com.brilavia.receiver.CompleteReceiver;
import com.brilavia.receiver.ReceiverCallBack;

import java.io.UnsupportedEncodingException;
import java.util.List;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CallbackMethods;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Decode.BarcodeScannerActivity;
import draderel.AndroidClient.Components.IModule;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.HardwareFactory.FuyouPosUtils;
import draderel.AndroidClient.HardwareFactory.HardwareManager;
import draderel.AndroidClient.HardwareFactory.MobileFactory;
import draderel.AndroidClient.MemberRegister.MainAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 读卡和输入卡号的界面
 * <P>
 * <B>功能说明：</B><br>
 * 该界面，可以读卡，也可以手动输入卡号
 */
public class ReadCardAct extends BaseActivityChild implements ReceiverCallBack,NEMagReaderDelegate{
	//上一个页面传递的参数
	private int readCardType;
	
	private ImageView readerState;
	private ImageButton ibtnScanner;
	private ImageButton callsLog;
	private Button btnConfirm;
	private Button btnCancel;
	private EditText txtReadCard;
	//读卡的线程
	private Thread readCardThread=null;
	/**
	 * Unmasked 16-character card number, set only by setEditText when the field shows the masked
	 * form; CheckCardId uses it in place of the masked text.
	 */
	private String standardCard;
	
	//让读卡器再次打开标记
	public static final int OPEN_AGAIN_FLAG = 3;
	/**
	 * Number sent to the server lookup, written by the worker thread in CheckCardId and by the
	 * barcode result.
	 */
	private String cardId;
	private MediaPlayer mediaPlayer;
	private TextView readcard_tv;
	private AnimationDrawable animationDrawable;
	private CompleteReceiver completeReceiver;
	private CardInfoReceiver cardinfoReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_readcard);
		
		// The reader is initialised with myHandler before the views exist; the field initialiser
		// has already created the handler by the time onCreate runs.
		initPosObj();
		InitComponents();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((MainGroupAct)getParent()).showButton();
		setTitle("读卡");
		setButtonContent("返回");
		getIsManualInputCardId();
		
		// Machine type 0 shows the reader-state image in the title bar; any other type hides it.
		if (Mglobal.whichMachine == 0) {
			setRText("");
			setRImage(R.drawable.nocardreader);
		}else {
			((MainGroupAct)getParent()).IsShowRImageView(false);
		}
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.StartSwipe);
		// The menu opens the scanner with request code 1, the same code as the scan button, so
		// onActivityResult handles both.
		setMenuListener(new CallbackMethods() {
			
			@Override
			public void Callback() {
				Intent intent = new Intent();
				intent.setClass(ReadCardAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
				
			}
		});
		
		// UpdateView puts focus on the card field and opens the soft keyboard, ready for typing or
		// keyboard-style input.
		UpdateView(new ViewUpdate(){

			@Override
			public void OnUpdate() {
				UtilTool.getFocus(txtReadCard);
				UtilTool.showSoftInputFromWindow(ReadCardAct.this);				
			}
			
		});
	}
	 
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the reader, the sound player and the receivers; unregisterReceiver skips any
		// receiver that was never registered because the animation did not complete.
		HardwareManager.getInstance().destroyReadcard();		
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		setMenuListener(null);
		isShowRImage(false);
		unregisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver(){
		// Both receivers call back into this activity, which is why their registration waits until
		// OnAnimationCompleted.
		completeReceiver= new CompleteReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CompleteReceiver.Action);
		registerReceiver(completeReceiver, intentFilter);
		
		cardinfoReceiver = new CardInfoReceiver(this);
		IntentFilter intentFilters = new IntentFilter();
		intentFilters.addAction(CardInfoReceiver.Action);
		registerReceiver(cardinfoReceiver, intentFilters);
	}
	
	/**
	 * 注销广播
	 */
	private void unregisterReceiver(){
		if(completeReceiver != null){
			completeReceiver.clearAbortBroadcast();
			unregisterReceiver(completeReceiver);
		}
		if(cardinfoReceiver != null){
			cardinfoReceiver.clearAbortBroadcast();
			unregisterReceiver(cardinfoReceiver);
		}
		
	}
	
	/**
	 * Wraps the text in the "msg" extra of an intent for the given action, so receivers get reader
	 * state or card numbers as plain strings.
	 */
	private void sendBroadcast(String Action,String msg) {
		Intent response_intent = new Intent(Action);
		response_intent.putExtra("msg", msg);
		sendBroadcast(response_intent);

	}
	//读卡SDK
	public void initPosObj()
	{	
		// myHandler is the channel through which the hardware layer posts the card numbers and
		// read events handled below.
		HardwareManager.getInstance().initReadCard(myHandler, this);
	}	
	/**
	 * 通知Handler
	 */
	private class MyHandler extends Handler{		
		@Override
		public void handleMessage(Message msg) 
		{
			// Cases 1, 2, 7 and 8 carry a ready card number in msg.obj. Cases 5 and 6 read the
			// reader directly. The id passed on to setEditText or CheckCardId is the value that
			// OPEN_AGAIN_FLAG receives later as arg1.
			switch (msg.what) {
			case 1:
				setEditText((String) msg.obj, 1);
				break;
			case 2:
				setEditText((String) msg.obj, 2);
				break;
			case OPEN_AGAIN_FLAG:
				//一次读卡结束后，重启读卡
				SplashScreen.myLog("----------->>>. restart"+msg.arg1);
				// The source id picks the reader to re-arm. Ids 0, 1 and 5 re-arm the magnetic
				// stripe, and ids 2 and 6 re-arm RFID. Any other id, such as 4 from the barcode
				// scanner, re-arms nothing.
				if(msg.arg1==1){
					HardwareManager.getInstance().TransferMagneticStripe();
				}else if(msg.arg1==2){
					HardwareManager.getInstance().TransferRfidCard();
				}else if(msg.arg1==0){				
					HardwareManager.getInstance().TransferMagneticStripe();
				}else if(msg.arg1==5){
					HardwareManager.getInstance().TransferMagneticStripe();
				}else if(msg.arg1==6){
					HardwareManager.getInstance().TransferRfidCard();
				}
				break;	
			case 5://读磁条卡
	
				byte[] trackData = new byte[256];
				String retData="";
				// Reads track 2 into a 256-byte buffer; a non-positive return leaves the field
				// untouched.
				int r = FuyouPosUtils.mag.GetSingleStripInfo(2, trackData);
				if(r>0)
				{
					try {
						// ISO-8859-1 maps every byte to one character, so decoding cannot fail on
						// odd bytes; trim removes the padding from the fixed buffer.
						retData = new String(trackData, "ISO-8859-1");
						 txtReadCard.setText(retData.trim());
						 CheckCardId(0);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}		
				}
				break;
			case 6://读非接卡编号
				
				byte[] snbuff = new byte[100];
				int sz = FuyouPosUtils.picc.GetCardSNFunction(snbuff);
				//M1卡扇区密钥
				byte[] keybuff = new byte[]{0,0,0,0,0,0};
				// Authenticates sector block 5 using the card serial read just above, so that
				// block 5 and block 6 can then be read.
				FuyouPosUtils.picc.KeyAuth_M1(0x41, 5, keybuff.length, keybuff, sz, snbuff);
				byte[] dat =new byte[32];
				int ret=FuyouPosUtils.picc.ReadBlk_M1(5, dat);
				// dat[1] holds the stored number's length and the data begins at dat[3]. The bound
				// of dat.length - 3 (29) keeps the copy inside the 32-byte buffer.
				if(ret !=-1 && dat[1] >= 0 && dat[1] <= dat.length - 3)
				{
				 	byte[] c2=new byte[dat[1]];
					int j;
					for(j=0;j<c2.length;j++){
						c2[j]=dat[j+3];
					}
					// Lengths over 14 continue in block 6. For example, with length 18, c2[0..13]
					// comes from block 5 at offset 3, and c2[14..17] is then overwritten with
					// block 6 bytes dat1[1..4].
					if(dat[1]>14){
						byte[] dat1 = new byte[32];
						 ret=FuyouPosUtils.picc.ReadBlk_M1(6, dat1);
						 if(ret !=-1)
						 {
							 for(j=0;j<c2.length-14;j++){
									c2[j+14]=dat1[j+1];
								}						 
						 }					
					}
					String sz2=new String(c2);
					if(txtReadCard!=null)
					{
						txtReadCard.setText(sz2);
					}
					// This path passes id 0, so a failed lookup re-arms the magnetic stripe
					// reader.
					CheckCardId(0);
				}
				break;
			case 7:
				if(txtReadCard!=null)
				{
					// Cases 7 and 8 bypass setEditText, so no '=' truncation or masking is
					// applied; ids 5 and 6 re-arm the stripe and RFID readers respectively.
					txtReadCard.setText((String)msg.obj);
					CheckCardId(5);				
				}
				break;				
			case 8:
				if(txtReadCard!=null)
				{
					txtReadCard.setText((String)msg.obj);
					CheckCardId(6);
				}
				break;	
			}
		}		
	}
	
	/**
	 * Created during field initialisation on the thread that builds the activity, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	public  MyHandler myHandler = new MyHandler();
	
	
	/**
	 * 动画结束后，注册广播并初始化提示音
	 */
	@Override
	public void OnAnimationCompleted() {
		// Registration happens here rather than in onCreate. The sound player is created only when
		// no wired headset is plugged in; otherwise CompleteRead creates it lazily.
		registerReceiver();//广播注册
		 if ( !mAudioManager.isWiredHeadsetOn() ){
		mediaPlayer = MediaPlayer.create(ReadCardAct.this, R.raw.readok);
		 }
		
		((MainGroupAct)getParent()).setMyTitle("读卡");
		
		super.OnAnimationCompleted();
	}

	/**
	 * 初始化控件
	 */
	private void InitComponents(){
		//获取上一个页面传递的参数
		readCardType=this.getIntent().getIntExtra("ReadCardType", 1);
		txtReadCard = (EditText)findViewById(R.id.common_ReadCard_Card_edt);
		
		btnConfirm = (Button)findViewById(R.id.common_ReadCard_Confirm_btn);
		btnCancel = (Button)findViewById(R.id.common_ReadCard_Cancel_btn);
		ibtnScanner = (ImageButton)findViewById(R.id.common_ReadCard_Camera_btn);
		callsLog=(ImageButton)findViewById(R.id.common_CallsLog_btn);
		readcard_tv=(TextView)findViewById(R.id.readcardstate_tv);
		readerState=(ImageView) findViewById(R.id.readerstate);
		
		txtReadCard.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so one Enter press triggers one check; returning false
				// lets the field keep its default key handling.
				if(event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP){
					CheckCardId(0);
				}
				return false;
			}
		});

		
		if (Mglobal.whichMachine == 0) {
			callsLog.setVisibility(View.VISIBLE);
			readerState.setVisibility(View.VISIBLE);
		}else {
			callsLog.setVisibility(View.GONE);
			readerState.setVisibility(View.GONE);
		
		}
		
		//确认
		btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				CheckCardId(0);
			}
		});
		
		
		//返回
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			public void onClick(View v) {
				DismissProDlg();
				UtilTool.HideSoftInputFromWindow(ReadCardAct.this);
				((NewBaseActivityGroup)getParent()).backToPreviousAct();
			}
		});
		//扫码
		ibtnScanner.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTool.HideSoftInputFromWindow(ReadCardAct.this);
				Intent intent = new Intent();
				intent.setClass(ReadCardAct.this, BarcodeScannerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		//通话记录
		callsLog.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				UtilTool.HideSoftInputFromWindow(ReadCardAct.this);
				Intent intent = new Intent();
				intent.putExtra("SourceActivity", "draderel.AndroidClient.CommonModule.ReadCardAct");
				((NewBaseActivityGroup)getParent()).startSubActivity(CallLogAct.class, intent, true);
			}
		});
		
	}

	/**
	 * 验证卡号
	 */
	private void CheckCardId(final int id){
		// An empty field shows a message and returns focus, and no worker thread starts. Non-empty
		// text still has to pass the shared length and content check, with a limit of 20.
		if(txtReadCard.getText().toString().length()==0  || txtReadCard.getText().toString().equals(""))
		{
			ShowMsgBox("卡号不能为空!", "提示", "确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UtilTool.getFocus(txtReadCard);
				}
			});
			
		}else{	
			if(UtilTool.checkEditTextLengthAndContent("卡号", ReadCardAct.this, txtReadCard, 20)){
				//隐藏输入法键盘
				UtilTool.HideSoftInputFromWindow(ReadCardAct.this);
				// The lookup makes network calls, so it runs off the UI thread. readCardThread
				// keeps only the latest worker, and that is the one OnCancelProDlg interrupts.
				readCardThread=new Thread(new Runnable(){

					public void run() {
						try {
							//如果是16位卡号，使用未遮挡的原始卡号查询
							if (standardCard != null && standardCard.length()== 16
									&& txtReadCard.getText().toString().trim().equals(standardCard.substring(0, 10) + "******")) {
								cardId = standardCard;
							}else {
								cardId=txtReadCard.getText().toString().trim();
							}
							ShowProDlg("正在读卡，请稍候...");
							//获取会员标识
							Object[] objMenus=GetMemberGuid();
							SplashScreen.myLog("读卡结果是否为空------>"+"".equals(objMenus[1].toString()));
							
							// isAddMember becomes true if any loaded module carries the
							// registration label; only then is the "register as member" offer
							// shown for an unknown card.
							List<IModule> modules =Global.getModules();
							Boolean isAddMember=false;
							for(IModule iModule :modules)
							{
								if(iModule.getText().equals("会员登记"))
								{
									isAddMember=true;
								}
							}
							
							if(objMenus.length>1)
							{
								// objMenus[0] is the success flag and objMenus[1] is either the
								// serialized record set or the server's message text.
								if(Boolean.parseBoolean(objMenus[0].toString())){
									final DataRecord data=DataRecord.Parse(objMenus[1].toString());
									//单卡
									if(data.getRows().size()==1)
									{
										CompleteRead((String) data.getRow(0).get("MemberGuid"));
									}else{
										//多卡，弹出绑定为同一会员的卡号，供其选择
										final String[] items = new String[data.getRows().size()];
										for(int i=0;i<data.getRows().size();i++)
										{	
											items[i] = (String) data.getRow(i).get("CardId");
										}
										final AlertDialog.Builder builder = new AlertDialog.Builder(ReadCardAct.this);
										builder.setTitle("选择卡号")
											.setCancelable(true)
											.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface dialog, final int which) {
													dialog.dismiss();
													readCardThread=new Thread(new Runnable(){
														public void run() {
															try{
																CompleteRead((String) data.getRow(which).get("MemberGuid"));							
															}catch(Exception ex){
																ThrowException(ex);
															}	
														}
													});
													readCardThread.start();
												}
											});
										// The dialog is built and shown through UpdateView because
										// this code runs on the worker thread.
										UpdateView(new ViewUpdate() {
											public void OnUpdate() {
												AlertDialog dlg = builder.create();
												dlg.show();									
											}
										});
									}
									SplashScreen.myLog("----------->>>. you ka ");
								}else{
										// An exact match on the server's not-found text, with the
										// registration module present, offers to open MainAct. The
										// entered number goes along with the isReadCard flag.
										if(String.valueOf(objMenus[1]).equals("卡号不存在！") && isAddMember)
										{
										DismissProDlg();
										ShowMsgBox("卡号不存在,是否登记为会员？",
												"提示", R.string.string_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												UpdateView(new ViewUpdate() {
													public void OnUpdate() {									
														Intent intent=new Intent();
														intent.putExtra("readCarID", String.valueOf(txtReadCard.getText()));
														intent.putExtra("isReadCard", true);
														((NewBaseActivityGroup)getParent()).startSubActivity(MainAct.class,intent, true,true);													
													}
												});
											}
										}, R.string.string_cancel, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												UtilTool.showSoftInputFromWindow(ReadCardAct.this);
											}
										});
										
										SplashScreen.myLog("----------->>>. no ka ");
										// Whatever the user answers, the reader for the original
										// source is re-armed through the handler so another card
										// can be read.
										myHandler.sendMessage(myHandler.obtainMessage(OPEN_AGAIN_FLAG,id, 0, Boolean.valueOf(false)));
									
									}else
									{
										DismissProDlg();
										ShowMsgBox(objMenus[1].toString(), "提示", "确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												UtilTool.showSoftInputFromWindow(ReadCardAct.this);
											}
										});
										myHandler.sendMessage(myHandler.obtainMessage(OPEN_AGAIN_FLAG,id, 0, Boolean.valueOf(false)));
									}
								}
							}
						}catch(InterruptedException iex){
							// An interrupt from OnCancelProDlg surfaces here when it hits a
							// Thread.sleep in CompleteRead, and the progress dialog is then closed
							// quietly.
							DismissProDlg();
						}catch(Exception ex){
							ThrowException(ex);
						}
					}
				});
				readCardThread.start();
			}
		}
	}
	
	/**
	 * 获取卡号--->会员记录标识，GUID
	 */
	private Object[] GetMemberGuid() throws  Exception{
		
		// Type 1 queries the ordinary-card endpoint and every other type queries the E-value
		// endpoint; both take only cardId.
		String action="";
		//普通卡
		if(readCardType==1)
		{
			action="BusinessCenter/GetMemberGuid_New";
		}else{
			//E值卡
			action="EValue/GetMemberGuid";
		}
		SplashScreen.myLog("获取Guid时的卡号是------>"+cardId);
		return NetworkService.getRemoteClient().Call(action,new Object[]{cardId});
		
	}
	
	/**
	 * 验证到期提醒与生日提醒，并跳转
	 * @param memberGuid
	 */
	private void CompleteRead(String memberGuid) throws Exception{
		
		// The target class name comes from the "targetActivity" extra. A missing or unknown name
		// throws, and the exception reaches ThrowException in the calling worker.
		final Class<?> c = Class.forName(this.getIntent().getStringExtra("targetActivity"));
		boolean startNewActivity=this.getIntent().getBooleanExtra("startNewActivity", false);
		
		
		final Intent intent=new Intent();
		intent.putExtra("memberGuid", memberGuid);
		
		// Thread.interrupted also clears the flag. A cancelled read skips the notices, the sound
		// and the navigation.
		if(!Thread.interrupted()){
			if(startNewActivity)
			{
				// Fetches the due-date and birthday notices and toasts each one that is flagged.
				// If either was shown, the thread waits 1 s so the toasts are seen before the
				// screen changes.
				Object[] objMenus=NetworkService.getRemoteClient().Call("BusinessCenter/GetDueTimeNotice",new Object[]{memberGuid});
				if(Boolean.parseBoolean(objMenus[0].toString())){
					ShowToast(objMenus[1].toString(), 500);
				}
				Object[] obj=NetworkService.getRemoteClient().Call("BusinessCenter/GetBirthdayNotice",new Object[]{memberGuid});
				if(Boolean.parseBoolean(obj[0].toString())){
					ShowToast(obj[1].toString(), 500);
				}
				if(Boolean.parseBoolean(objMenus[0].toString())||Boolean.parseBoolean(obj[0].toString())){
					Thread.sleep(1000);
				}
			}
			else{				
				// When no new activity is started, the request code from the caller and RESULT_OK
				// are passed along so the target can treat this as a returned result.
				intent.putExtra("RequestCode", this.getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", RESULT_OK);
			}
			
			 if ( !mAudioManager.isWiredHeadsetOn()){
			//为读卡成功做提示
			if(mediaPlayer == null){
				mediaPlayer = MediaPlayer.create(ReadCardAct.this, R.raw.readok);
			}
			mediaPlayer.start();
			 }
			// This short pause lets the success sound begin before the progress dialog closes and
			// the screen switches.
			Thread.sleep(500);
			DismissProDlg();
			
			UpdateView(new ViewUpdate(){
				public void OnUpdate() {				
					((NewBaseActivityGroup)getParent()).startSubActivity(c,intent, false,true);
				}					
			});
		}
	}
	
	//接受拍照返回的条码信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 1 covers both the scan button and the menu. On success, setEditText with id
		// 4 applies truncation and masking and runs the check; id 4 re-arms no reader after a
		// failure.
		if (requestCode==1) { 
			switch(resultCode)
	        {
	            case RESULT_OK:	            	 
	            	//会员标识
	            	cardId=data.getStringExtra("cardId");
	            	txtReadCard.setText(cardId);	     
	            	setEditText(cardId,4);
	            	break;
	           
	            default:
	            break;
	          }

		}
	}
	/**
	 * 取消读卡，中断线程
	 */
	@Override
	protected void OnCancelProDlg() {
		// Interrupting only sets the flag; the worker reacts at Thread.sleep or at the
		// Thread.interrupted check in CompleteRead.
		if(readCardThread != null){
			readCardThread.interrupt();
		}
	}

	/**
	 * 空实现
	 */
	@Override
	public void ReceiveResult(String msg, String ReceiverName) {
		
	}
	
	//填入卡号并验证
		public void setEditText(String text,int id) {		
			// An empty read only re-arms the reader for the same source, and nothing is checked.
			if("".equals(text)){
				
				myHandler.sendMessage(myHandler.obtainMessage(OPEN_AGAIN_FLAG,id, 0, Boolean.valueOf(false)));
			}else{
				if (text != null && text.length() > 19) {
					//第20位为'='时，只取前19位
					if (text.charAt(19) == '=') {
						text = text.substring(0, 19);
					}
				}
				
				//当卡号为16位时，取前10，后6不显示
				if (text !=null && text.length()== 16 && "2".equals(Global.getCardType())) {
					standardCard= text;
					text =text.substring(0, 10) + "" + text.substring(10).replace(text.substring(10), "******");
				}
				txtReadCard.setText(text);
			    CheckCardId(id);	
			}
		}

	@Override
	public void onDevicePlugged() {
		SplashScreen.myLog("设备已经插入...");
		readcard_tv.setText("请匀速刷卡");
		setRImage(R.drawable.read_state);	
		// Starts the swipe session as soon as the reader is plugged in; the frame animation is
		// started through UpdateView, and receivers are told that a reader is connected.
		MobileFactory.startSwipeCard();
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {			
				readerState.setBackgroundResource(R.anim.autoimage);
		    	animationDrawable=(AnimationDrawable) readerState.getBackground();
				if(!animationDrawable.isRunning()){
					animationDrawable.start(); 
				}						
			}
		});	
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.FlagConnect);
	}
	@Override
	public void onDeviceUnplugged() {
		SplashScreen.myLog("设备已经拔出....");		
		((MainGroupAct)getParent()).setRImage(R.drawable.no_state);
		readcard_tv.setText("");
		setRImage(R.drawable.no_state);
		readerState.setBackgroundResource(R.drawable.nocardreader);

		// The drawable is dropped after stopping, so the next waiting callback rebuilds it from
		// the animation resource.
		if ((animationDrawable != null) && (animationDrawable.isRunning())){
			animationDrawable.stop(); 
			animationDrawable=null;
		    }	
		//退出刷卡
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.FlagConnectNo);
	}
	
	
	@Override
	public void onInterrupted() {
		SplashScreen.myLog("设备中断 ...");
	}

	@Override
	public void onNoDeviceDetected() {
		SplashScreen.myLog(" onNoDeviceDetected ...");
		readcard_tv.setText("请匀速刷卡");
		setRImage(R.drawable.read_state);	
		UpdateView(new ViewUpdate() {
			public void OnUpdate() {	
				// Reuses an existing animation drawable if one is kept, otherwise builds it from
				// the resource, then starts it if it is not already running.
				if(animationDrawable==null)
				{	
				  readerState.setBackgroundResource(R.anim.autoimage);
				  animationDrawable=(AnimationDrawable) readerState.getBackground();
				}else{
					readerState.setBackgroundDrawable(animationDrawable);
				}
				if(!animationDrawable.isRunning()){
					animationDrawable.start(); 
				}		
			}
		});
		//未刷卡
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.FlagConnectNo);
	}

	@Override
	public void onWaitingForDevice() {
		SplashScreen.myLog("等待设备插入... ");
		readcard_tv.setText("");
		setRImage(R.drawable.no_state);
		//未刷卡
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.FlagConnectNo);
	}

	@Override
	public void onCardData(String message) {
		SplashScreen.myLog("获得了数据...");
		String msg;
		// The first character is always dropped. Messages longer than 19 characters keep the 19
		// characters after it, and shorter ones also lose their last character; for example, a
		// 12-character message yields the 10 characters between its ends.
		if(message.length()>19){
			msg=message.substring(1, 20);
		}else{
			msg=message.substring(1, message.length()-1);
		}
		txtReadCard.setText(msg);
		txtReadCard.setSelection(msg.length());
		// The extracted number is broadcast to the receivers before it is checked with id 0, so a
		// failed lookup re-arms the magnetic stripe reader.
		this.sendBroadcast(CardInfoReceiver.Action,msg);
		CheckCardId(0);
	}

	@Override
	public void onSwipeError() {
		SplashScreen.myLog("刷卡出错了...");
		 ShowToast("刷卡动作不规范，请重刷！");
	}

	@Override
	public void onWaitingForSwipe() {
		SplashScreen.myLog("等待刷卡中...");
		readcard_tv.setText("请匀速刷卡");
		setRImage(R.drawable.read_state);	
		UpdateView(new ViewUpdate() {
			public void OnUpdate() {	
				// A new animation is built and started only when none exists; an existing one is
				// left as it is.
				if(animationDrawable==null)
				{	
				  readerState.setBackgroundResource(R.anim.autoimage);
				  animationDrawable=(AnimationDrawable) readerState.getBackground();		
				if(!animationDrawable.isRunning()){
					animationDrawable.start(); 
				}
				}		
			}
		});	
		//已刷卡
		this.sendBroadcast(CardInfoReceiver.Action,CardInfoReceiver.FlagConnect);
	}
	
	/**
	 * Runs on every onResume. A background call returns two flags: results[0] allows manual input
	 * and results[1] requests masked display. Both are applied on the UI thread, and the hint text
	 * is built from them.
	 */
	public void getIsManualInputCardId(){		
		new Thread(){
			public void run() {
				try{
					String action="BusinessCenter/GetIsManualInputCardId";
					final Object[] results= NetworkService.getRemoteClient().Call(action, new Object[]{});
						for(int i = 0 ; i < results.length ; i++)
						{
							SplashScreen.myLog(i+"  ---是否允许手动输入卡号-----> "+results[i]);
						}
					UpdateView(new ViewUpdate(){
						public void OnUpdate() {	
							String hihtStr="";
							// If manual input is not allowed, the field is disabled and its key
							// listener is removed, so numbers can only arrive by setText from the
							// reader or scanner paths.
							if(!Boolean.parseBoolean(results[0].toString())){		
								hihtStr +="[请刷卡输入卡号]";
								txtReadCard.setEnabled(Boolean.parseBoolean(results[0].toString()));
								txtReadCard.setKeyListener(null);
				
							}
							if(Boolean.parseBoolean(results[1].toString())){
								hihtStr +="[安全认证]";
								txtReadCard.setTransformationMethod(PasswordTransformationMethod.getInstance());
								txtReadCard.postInvalidate();
							}
							txtReadCard.setHint(hihtStr);
						}
					});
				}catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}
}
