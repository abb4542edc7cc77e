/*
 * Lets a member confirm a payment with a one-time code sent by text message to their phone. The
 * launching intent supplies memberGuid, mobile, SourceActivity and RequestCode. The send button
 * calls BusinessCenter/GetDynamicPassword on a worker thread while a separate countdown thread
 * relabels the button each second; the two threads share the isRunning flag. The confirm button
 * posts the entered code to BusinessCenter/PaymentCheckDynamicPassword, and on success sends the
 * code, RESULT_OK and the echoed RequestCode to the SourceActivity class through the parent
 * activity group; cancel returns RESULT_CANCELED the same way.
 */
package draderel.AndroidClient.Cashier;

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

// 动态密码验证
public class PaymentDynamicPasswordAct extends BaseActivityChild {
	private Button confirmBtn, cancelBtn, sendPasswordBtn;
	private String memberGuid, mobile;
	private EditText passwordEdt, mobileEdt;
	/**
	 * Holds the countdown thread; each tap on the send button replaces it with a new one.
	 */
	private Thread sendThread;
	/**
	 * Set true just before the countdown starts and set false when the send request fails, which
	 * makes the countdown loop break on its next pass.
	 */
	private boolean isRunning;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_dynamicword);
		InitComponents();
	}

	protected void onResume() {
		super.onResume();
		// The title is set again on every resume, and the parent, which must be a MainGroupAct for
		// the cast below, is told to hide its button.
		setTitle("动态密码验证");
		
		((MainGroupAct)getParent()).hideButton();
	}

	private void InitComponents() {
		Intent intent = getIntent();
		memberGuid = intent.getStringExtra("memberGuid");
		mobile = intent.getStringExtra("mobile");
		passwordEdt = (EditText) findViewById(R.id.payment_dynamicPassword_Pwd_edt);
		mobileEdt = (EditText) findViewById(R.id.payment_dynamicPassword_Mobile_edt);
		confirmBtn = (Button) findViewById(R.id.payment_dynamic_password_Confirm_btn);
		cancelBtn = (Button) findViewById(R.id.payment_dynamic_password_Cancel_btn);
		sendPasswordBtn = (Button) findViewById(R.id.payment_dynamicPassword_SendPwd_btn);

		// The mobile extra must have at least 11 characters, or substring throws; characters 4 to
		// 7 are masked, so "12345678901" shows as "123****8901".
		mobileEdt.setText(mobile.substring(0, 3) + "****"
				+ mobile.substring(7, 11));
		// Display only: the number comes from the intent and cannot be edited here.
		mobileEdt.setEnabled(false);

		// 发送验证码按钮
		sendPasswordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendPassword();
				UtilTool.getFocus(passwordEdt);
			}
		});
		// 确定按钮
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabled so repeated taps cannot start parallel checks; CheckDynamicPassword
				// re-enables it on every outcome.
				v.setEnabled(false);
				UtilTool.HideSoftInputFromWindow(PaymentDynamicPasswordAct.this);
				CheckDynamicPassword();
			}
		});
		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UtilTool.HideSoftInputFromWindow(PaymentDynamicPasswordAct.this);

				// 返回结果
				Intent intent = new Intent();
				intent.putExtra("RequestCode", getIntent().getIntExtra(
						"RequestCode", -1));
				// ResultCode RESULT_CANCELED tells the source activity the check was cancelled.
				// RequestCode is echoed back, or -1 if it was absent.
				intent.putExtra("ResultCode", Activity.RESULT_CANCELED);

				try {
					// SourceActivity must be a fully qualified class name; if no such class
					// exists, the stack trace is printed and the screen stays where it is.
					final Class<?> c = Class.forName(getIntent().getStringExtra(
							"SourceActivity"));
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent())
									.startSubActivity(c, intent, false, true);
						}
					});
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				UtilTool.getFocus(mobileEdt);
				UtilTool.showSoftInputFromWindow(PaymentDynamicPasswordAct.this);
			}
		});
	}

	// 发送验证码
	private void SendPassword() {
		// Runs on a worker thread because the remote Call blocks until the server answers.
		new Thread(new Runnable() {

			public void run() {
				try {
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							// The button stays disabled during the countdown, so a second request
							// cannot be sent until it ends or the send fails.
							sendPasswordBtn.setEnabled(false);
						}
					});

					// 倒计时线程，结束或被中止后恢复按钮
					sendThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Counts 60 ticks of about one second each: the label runs from
							// "(60秒)…" down to "(1秒)…", then the loop ends and the button reads
							// "重新发送验证码" again.
							int seconds = 60;
							while (seconds > 0) {
								if (isRunning == true) {
									final String btnText = "("
											+ String.valueOf(seconds)
											+ "秒)正在发送验证码";
									UpdateView(new ViewUpdate() {

										@Override
										public void OnUpdate() {
											sendPasswordBtn.setText(btnText);
										}
									});

									seconds--;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										ThrowException(e);
									}
								} else
									break;
							}
							UpdateView(new ViewUpdate() {

								@Override
								public void OnUpdate() {
									sendPasswordBtn.setEnabled(true);
									sendPasswordBtn.setText("重新发送验证码");
								}
							});
						}
					});
					// Must be set before start(); after an earlier failure the flag is still
					// false, and the new countdown would exit at once.
					isRunning = true;
					sendThread.start();

					String methodName = "BusinessCenter/GetDynamicPassword";
					Object[] paras = { memberGuid };
					Object[] result = NetworkService.getRemoteClient().Call(
							methodName, paras);
					// The reply is read as [success flag, message]; only replies with at least two
					// elements are inspected.
					if (result != null && result.length > 1) {
						// Boolean.valueOf is true only for "true", ignoring case. Any other flag
						// counts as a failure: the server message is shown and the countdown is
						// stopped.
						if (Boolean.valueOf(result[0].toString()) != true) {
							ShowMsgBox(result[1].toString(), null,
									R.string.string_ok, null);
							isRunning = false;
						}
					} else {
						// For a null or short reply, the countdown is stopped and the button is
						// restored right away instead of waiting for the loop to exit.
						isRunning = false;
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								sendPasswordBtn.setEnabled(true);
								sendPasswordBtn.setText("重新发送验证码");
							}
						});
					}

				} catch (Exception ex) {
					ThrowException(ex);
				}
			}
		}).start();
	}

	// 确定动态密码
	private void CheckDynamicPassword() {
		new Thread(new Runnable() {

			public void run() {
				try {
					// A blank code shows a toast and returns before any network call; the finally
					// block re-enables the button again.
					if (passwordEdt.getText().toString().trim().length() <= 0) {
						ShowToast("请输入短信验证码!");
						UpdateView(new ViewUpdate() {

							@Override
							public void OnUpdate() {
								confirmBtn.setEnabled(true);
							}
						});
						return;
					}
					// The progress dialog cannot be dismissed, so the user cannot act while the
					// verification call is pending.
					SetProDlgCancelable(false);
					ShowProDlg("验证中,请稍候...");

					String methodName = "BusinessCenter/PaymentCheckDynamicPassword";
					Object[] paras = {
							memberGuid,
							passwordEdt.getText().toString().trim() };
					Object[] result = NetworkService.getRemoteClient().Call(
							methodName, paras);

					DismissProDlg();
					if (result != null && result.length > 1) {
						if (Boolean.valueOf(result[0].toString()) == true) {
							Intent intent = new Intent();
							intent.putExtra("password", passwordEdt.getText()
									.toString().trim());
							intent.putExtra("ResultCode", Activity.RESULT_OK);
							intent.putExtra("RequestCode", getIntent()
									.getIntExtra("RequestCode", -1));
							String activityClassPath = getIntent()
									.getStringExtra("SourceActivity");
							// If SourceActivity is absent, nothing is sent back and the screen
							// stays open.
							if (activityClassPath != null) {
								final Class<?> c = PaymentDynamicPasswordAct.this.getClass(activityClassPath);
								UpdateView(new ViewUpdate() {

									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent())
												.startSubActivity(c, intent,
														false, true);
									}
								});
							}
						} else
							ShowToast(result[1].toString() + ",请重新输入正确密码！");
					} else {
						ShowToast("服务器连接超时，请重试!");
					}
				} catch (Exception ex) {
					ThrowException(ex);
				} finally {
					// Runs on every path, including the blank-input return, success and
					// exceptions, so the confirm button never stays disabled.
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							confirmBtn.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}
}
