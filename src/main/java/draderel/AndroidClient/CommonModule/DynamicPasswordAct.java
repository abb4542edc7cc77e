/*
 * Confirms a member's action with an SMS code. SendPassword asks BusinessCenter/GetDynamicPassword
 * to send a code while a separate thread counts 60 seconds down on the send button.
 * CheckDynamicPassword submits the member GUID, type and typed code to
 * BusinessCenter/CheckDynamicPassword. Network calls run on their own threads, and widgets change
 * only through UpdateView. The isRunning flag links the request thread to the countdown: clearing
 * it ends the countdown early and restores the button.
 */
package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * 
 * @类功能说明：动态密码确认页面
 * 
 */
public class DynamicPasswordAct extends BaseActivityChild {
	private int type = 0;
	/**
	 * Static, so every instance shares one value; each InitComponents overwrites it from the
	 * intent.
	 */
	private static String memberGuid;
	private String mobile;
	private EditText edtMobile;
	private EditText edtPassword;
	private Button btnSendPwd;
	
	private Button menuConfirm;
	
	/**
	 * Volatile because the request thread writes it and the countdown thread reads it in its loop.
	 */
	private volatile boolean isRunning;
	
	private Thread sendThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_dynamicpasswod);
		InitComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("动态密码验证");
		((MainGroupAct) this.getParent()).hideButton();
	}
	

	private void InitComponents() {
		type = getIntent().getIntExtra("type", 0);
		memberGuid = getIntent().getStringExtra("memberGuid");
		mobile = getIntent().getStringExtra("mobile");
		edtMobile = (EditText) findViewById(R.id.DynamicPassword_Mobile_edt);
		edtPassword = (EditText) findViewById(R.id.DynamicPassword_Pwd_edt);
		btnSendPwd = (Button) findViewById(R.id.DynamicPassword_SendPwd_btn);
		
		
		if(mobile!=null){
			// Keeps characters 0-2 and 7-10 and expects at least 11 characters. For example,
			// "12345678901" shows as "123****8901".
			edtMobile.setText(new StringBuilder(mobile.substring(0, 3)).append("****").append(mobile.substring(7, 11)).toString());
		}
		// The masked number is display-only.
		edtMobile.setEnabled(false);
		btnSendPwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				SendPassword();
				edtPassword.setFocusable(true);
				edtPassword.setFocusableInTouchMode(true);
				edtPassword.requestFocus();
				edtPassword.requestFocusFromTouch();
			}
		});

		menuConfirm=(Button)findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Blocks repeat taps; CheckDynamicPassword turns it back on in every path.
				v.setEnabled(false);
				UtilTool.HideSoftInputFromWindow(DynamicPasswordAct.this);
				CheckDynamicPassword();
			}
		});
		Button menuCancel=(Button)findViewById(R.id.menuCancel);
		menuCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UtilTool.HideSoftInputFromWindow(DynamicPasswordAct.this);
				final Intent intent = new Intent();
				intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
				intent.putExtra("ResultCode", Activity.RESULT_CANCELED);
				try {
					// Class.forName needs a fully qualified name in SourceActivity. On failure the
					// exception is only printed and the screen stays.
					final Class<?> sourceClass = Class.forName(getIntent().getStringExtra("SourceActivity"));
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent()).startSubActivity(sourceClass,intent, false, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				UtilTool.getFocus(edtMobile);
				UtilTool.showSoftInputFromWindow(DynamicPasswordAct.this);

			}
		});
	}
	
	private void SendPassword() {
		new Thread(new Runnable() {
			public void run() {
				try {					
					UpdateView(new ViewUpdate(){
						@Override
						public void OnUpdate(){
							// The button is disabled before the countdown starts, so it can't be
							// pressed twice within one send.
							btnSendPwd.setEnabled(false);
						}
					});
					// 倒计时线程，isRunning 置为 false 时提前结束并恢复按钮
					sendThread = new Thread(new Runnable() {
						@Override
						public void run() {
							// One tick per second, for at most 60 ticks. The button is restored
							// here when the countdown ends or isRunning was cleared to stop it early.
							int second = 60;
							while(second > 0 && isRunning){
								// Counts from "(60秒)" down to "(1秒)", one label per loop pass.
								final String btnText = "(" + String.valueOf(second) + "秒)正在发送验证码";
								UpdateView(new ViewUpdate(){
									@Override
									public void OnUpdate(){
										btnSendPwd.setText(btnText);
									}
								});
								second--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException ex) {
									ThrowException(ex);
								}								
							}
							if(second <= 0 || isRunning == false){
								UpdateView(new ViewUpdate(){
									@Override
									public void OnUpdate(){
										btnSendPwd.setEnabled(true);
										btnSendPwd.setText("重新发送验证码");
									}
								});
							}
						}
					});
					// Set before start so the countdown's first loop check sees true; setting it
					// after start could let the thread exit at once.
					isRunning = true;
					sendThread.start();
					
					
					String method = "BusinessCenter/GetDynamicPassword";
					Object[] result = NetworkService.getRemoteClient().Call(method,new Object[] { memberGuid });
					if (result != null && result.length > 1) {
						if (!Boolean.valueOf(result[0].toString())) {
							ShowMsgBox(result[1].toString(), null, R.string.string_ok, null);
							// The countdown sees the cleared flag after its current one-second
							// sleep, then restores the button.
							isRunning = false;
						}
					} else {
						// With no usable reply the button is also restored here, without waiting
						// for the countdown to notice.
						isRunning = false;
						UpdateView(new ViewUpdate(){
							@Override
							public void OnUpdate(){
								btnSendPwd.setEnabled(true);
								btnSendPwd.setText("重新发送验证码");
							}
						});
					}
				} catch (Exception ex) {
					ThrowException(ex);
				}
			}
		}).start();
	}

	private void CheckDynamicPassword() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Checked on the worker thread, so the confirm button is re-enabled through
					// UpdateView.
					if (edtPassword.getText().toString().trim().length() <= 0) 
					{
						ShowToast("请输入短信验证码!");
						UpdateView(new ViewUpdate(){
							@Override
							public void OnUpdate(){
								menuConfirm.setEnabled(true);
							}
						});
						// The finally block still runs on this return.
						return;
					}

					SetProDlgCancelable(false);
					ShowProDlg("验证中,请稍候...");

					String method = "BusinessCenter/CheckDynamicPassword";
					Object[] result = NetworkService.getRemoteClient().Call(
							method,
							new Object[] { memberGuid, type,
								edtPassword.getText().toString().trim() });
					DismissProDlg();

					if (result != null && result.length > 1) {
						if (Boolean.valueOf(result[0].toString())) {
							final Intent intent = new Intent();
							intent.putExtra("password", edtPassword.getText().toString().trim());
							intent.putExtra("ResultCode", Activity.RESULT_OK);
							intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));														
							String name = getIntent().getStringExtra("SourceActivity");						
							// With no SourceActivity, success leaves this screen in place; only
							// the confirm button is re-enabled.
							if (name != null)
							{		
								final Class<?> c = DynamicPasswordAct.this.getClass(name);
								UpdateView(new ViewUpdate(){
									@Override
									public void OnUpdate(){
										((NewBaseActivityGroup) getParent()).startSubActivity(c,intent, false, true);
									}
								});
								
							}

						} else {
							// After a rejected code the send button is enabled so a new code can
							// be requested.
							UpdateView(new ViewUpdate(){
								@Override
								public void OnUpdate(){
									btnSendPwd.setEnabled(true);
									btnSendPwd.setText("重新发送验证码");
								}
							});
							ShowToast(result[1].toString());
						}
					} else {
						ShowToast("服务器连接超时，请重试!");
					}
				} catch (Exception ex) {
					ThrowException(ex);
				} finally{
					// Runs on success, rejection, timeout and exception alike, undoing the disable
					// done in the confirm click.
					UpdateView(new ViewUpdate(){
						@Override
						public void OnUpdate(){
							menuConfirm.setEnabled(true);
						}
					});
				}
			}

		}).start();
	}

}
