/*
 * Asks a member for their payment password and checks it on the server before payment continues.
 * memberGuid, SourceActivity and RequestCode come from the launching intent. Confirm checks for
 * empty input on the UI thread, then calls CountConsume/CheckPassword on a worker thread. On
 * success the password, RESULT_OK and the echoed RequestCode go to the SourceActivity class
 * through the parent NewBaseActivityGroup, and cancel returns RESULT_CANCELED the same way. An
 * empty or wrong password shows a dialog whose OK button clears the field through resetInput so
 * the user can try again.
 */
package draderel.AndroidClient.Cashier;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class PaymentPasswordAct extends BaseActivityChild {
	private Button confirmBtn, cancelBtn;
	private EditText passwordEdt;
	/**
	 * Overwritten in InitComponents by the intent extra, which is null if the launcher did not set
	 * it.
	 */
	private String memberGuid = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_password);

		InitComponents();
	}

	protected void onResume() {
		super.onResume();
		setTitle("密码验证");
	}

	private void InitComponents() {
		confirmBtn = (Button) findViewById(R.id.payment_password_Confirm_btn);
		cancelBtn = (Button) findViewById(R.id.payment_password_Cancel_btn);
		passwordEdt = (EditText) findViewById(R.id.payment_password_Pwd_edt);

		Intent intent = getIntent();
		memberGuid = intent.getStringExtra("memberGuid");
		// 确定按钮
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabled to block repeated taps; CheckPassword re-enables it on every path.
				v.setEnabled(false);
				UtilTool.HideSoftInputFromWindow(PaymentPasswordAct.this);

				CheckPassword();
			}
		});
		// 取消按钮
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				UtilTool.HideSoftInputFromWindow(PaymentPasswordAct.this);

				// 返回结果
				Intent intent = new Intent();
				intent.putExtra("RequestCode",
						getIntent().getIntExtra("RequestCode", -1));
				// ResultCode RESULT_CANCELED marks a cancel. RequestCode is echoed back, or -1 if it
				// was absent.
				intent.putExtra("ResultCode", Activity.RESULT_CANCELED);
				final Class<?> c;
				try {
					// Needs a fully qualified class name; if the class is not found, the stack
					// trace is printed and the screen stays open.
					c = Class.forName(getIntent().getStringExtra(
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

		resetInput();
	}

	/**
	 * Clears the field, focuses it and shows the keyboard; the work is posted through UpdateView,
	 * so callers on any thread can use it.
	 */
	private void resetInput() {
		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				passwordEdt.setText("");
				UtilTool.getFocus(passwordEdt);
				UtilTool.showSoftInputFromWindow(PaymentPasswordAct.this);
			}
		});
	}

	// 验证密码
	private void CheckPassword() {
		// The blank check runs on the UI thread before any worker starts, so the button can be
		// re-enabled directly here.
		if (passwordEdt.getText().toString().trim().length() <= 0) {
			ShowMsgBox("请输入密码!", "提示", "确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					resetInput();
				}
			});
			confirmBtn.setEnabled(true);
			return;
		}

		new Thread(new Runnable() {

			public void run() {
				try {
					SetProDlgCancelable(false);
					ShowProDlg("验证中，请稍候...");

					String methodName = "CountConsume/CheckPassword";
					Object[] paras = { memberGuid,
							passwordEdt.getText().toString().trim() };
					Object[] result = NetworkService.getRemoteClient().Call(
							methodName, paras);

					DismissProDlg();
					// parseBoolean accepts only "true", ignoring case. If the reply is null,
					// result[0] throws, and the catch below passes the exception to
					// ThrowException.
					if (Boolean.parseBoolean(result[0].toString()) == true) {
						Intent intent = new Intent();
						intent.putExtra("password", passwordEdt.getText()
								.toString().trim());
						intent.putExtra("RequestCode", getIntent()
								.getIntExtra("RequestCode", -1));
						intent.putExtra("ResultCode", Activity.RESULT_OK);

						final Class<?> c;
						try {
							c = Class.forName(getIntent().getStringExtra(
									"SourceActivity"));

							UpdateView(new ViewUpdate() {

								@Override
								public void OnUpdate() {
									((NewBaseActivityGroup) getParent())
											.startSubActivity(c, intent, false,
													true);
								}
							});
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

					} else {
						// A wrong password shows a dialog, and its OK button clears the field for
						// a new attempt.
						ShowMsgBox("密码不正确！请重新输入", "提示", "确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										resetInput();
									}
								});

					}
				} catch (Exception ex) {
					ThrowException(ex);
				} finally {
					// Re-enables confirm after success, failure or exception alike.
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
