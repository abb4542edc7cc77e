/*
 * Implements the point-deduction screen. The member GUID comes from the launching intent or from
 * the card-reading screen (request code 2). Once the entry animation completes, the screen fetches
 * the password parameters and then the member's details. The confirm button validates the entered
 * amount, checks for a repeat submission, and then either asks for confirmation or detours through
 * a static or dynamic password screen whose result returns to onActivityResult with request code 0
 * or 1. The deduction runs on a background thread and fills PointDeductPrintUtil's static fields
 * before the print preview may open.
 */
package draderel.AndroidClient.PointDeduct;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.CommonModule.DynamicPasswordAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.PasswordAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {

	/**
	 * Stays null until an intent extra or the card-reading result supplies it, and GetMemberInfo
	 * does nothing while it is null or empty.
	 */
	private String memberGuid = null;

	/**
	 * Set by GetParams when PwdMode equals the dynamic-password mode string, and consulted only
	 * when a password is required.
	 */
	private boolean isNeesDynamicPwd;

	/**
	 * Set by GetParams from PointConsumeNeedPwd, lower-cased before parsing, so "True" and "true"
	 * both count.
	 */
	private boolean isCutPointNeedPwd;

	/**
	 * Stays null until the asynchronous GetMemberInfo callback arrives, which is why confirm
	 * rejects taps made before that.
	 */
	private DataRecord memberInfo;

	/**
	 * Parsed at confirm and read later by CheckCutPoint and by the password result, which may
	 * arrive after this screen regains focus.
	 */
	private double cutPoint;

	private EditText edtCutPoint;

	private MenuItem menuConfirm;

	/**
	 * Captured at confirm so the password route can reuse it, and copied into the print data by
	 * SkipToPrint.
	 */
	private String meno;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointdeduct_main);
		InitComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("扣除积分");
		setButtonContent("返回");
	}

	@Override
	public void OnAnimationCompleted() {
		// GetParams is a blocking call, so the password flags are set before the member request is
		// even issued.
		GetParams();
		GetMemberInfo();
	}

	private void InitComponents() {
		// Without this extra the GUID stays null until a card is read.
		if (this.getIntent().getStringExtra("memberGuid") != null) {
			memberGuid = getIntent().getStringExtra("memberGuid");
		}
		edtCutPoint = (EditText) findViewById(R.id.PointDeduct_Amount_edt);
		edtCutPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On losing focus, non-empty text is rewritten through Utility.GetActualDecimal,
				// and empty text is left for the confirm check to reject.
				if (!hasFocus) {
					EditText edtValue = (EditText) v;
					if (edtValue.getText().toString().trim().length() > 0) {
						edtValue.setText(Utility.GetActualDecimal(edtValue
								.getText().toString().trim()));
						edtValue.clearFocus();
					}
				}
			}
		});

		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtCutPoint.clearFocus();
				// Request code 2 routes the card-reading result to onActivityResult, which stores
				// the new GUID and reloads the member.
				Intent intent = new Intent();
				intent.putExtra("targetActivity",
						"draderel.AndroidClient.PointDeduct.MainAct");

				intent.putExtra("startNewActivity", false);
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.PointDeduct.MainAct");
				intent.putExtra("RequestCode", 2);
				intent.putExtra("IsDestroy", false);
				((NewBaseActivityGroup) getParent())
						.startSubActivity(ReadCardAct.class, intent, true);
			}
		});
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edtCutPoint.clearFocus();
				// Disabled at once so a second tap cannot start a second submission, and each
				// rejection below turns it back on.
				v.setEnabled(false);

				if (edtCutPoint.getText().toString().trim().length() <= 0) {
					ShowToast("请输入扣除积分数量!");
					menuConfirm.setEnabled(true);
					return;
				} else {
					cutPoint = Double.valueOf(edtCutPoint.getText().toString()
							.trim());
					// A value such as "0.00" parses to 0.0 and is rejected here.
					if (cutPoint == 0) {
						ShowToast("扣除积分不能为0!");
						menuConfirm.setEnabled(true);
						return;
					} else {
						// The member details load asynchronously, so a tap before they arrive is
						// turned away.
						if (memberInfo == null) {
							ShowToast("请稍后重试！");
							menuConfirm.setEnabled(true);
							return;
						}
						// Compared with EnablePoint from the first row; with EnablePoint "50", an
						// entry of 60 is rejected and 50 passes.
						if (cutPoint > Double.valueOf((String) memberInfo
								.getRow(0).get("EnablePoint"))) {
							ShowToast("扣除积分不能大于可用储值!");
							menuConfirm.setEnabled(true);
							return;
						}
						// Stored in the field so that a password screen returning later can submit
						// the same memo.
						meno = ((EditText) findViewById(
								R.id.PointDeduct_Meno_edt)).getText()
								.toString().trim();
						// The amount is sent in double form, so an entry of 12 is checked as
						// "12.0". On a warning, OK continues while Cancel or dismissal re-enables
						// the button.
						if (IsRepeatSubmit(String.valueOf(cutPoint))) {
							ShowMsgBox(
									"警告：5分钟内您已提交过相同的积分扣除单据。是否继续提交本单据? ",
									null, R.string.string_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											CheckCutPoint();
										}
									}, R.string.string_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											menuConfirm.setEnabled(true);
										}
									}, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											menuConfirm.setEnabled(true);
										}
									});
						} else {
							CheckCutPoint();
						}
					}
				}
			}
		});
	}

	/**
	 * 验证改单据及改积分是否5分钟内已经提交
	 * 
	 * @param point
	 * @return
	 */
	private boolean IsRepeatSubmit(String point) {
		boolean result = false;
		try {
			String actionName = "PointDeduct/CheckIsRepeat";
			// The first result element is parsed as a boolean. On an exception, ThrowException
			// handles it and false is returned, so the submission goes on.
			result = Boolean.valueOf(NetworkService.getRemoteClient().Call(
					actionName, new Object[] { memberGuid, point })[0]
					.toString());
		} catch (Exception ex) {
			ThrowException(ex);
		}
		return result;
	}

	/**
	 * Chooses the dynamic-password screen, the static-password screen or a plain confirmation
	 * dialog, depending on the flags set by GetParams.
	 */
	private void CheckCutPoint() {
		if (isCutPointNeedPwd) {
			// The dynamic route also needs a non-empty mobile number in the member record, and
			// otherwise the static password screen is used.
			if (isNeesDynamicPwd
					&& ((String) memberInfo.getRow(0).get("Mobile")).trim()
							.length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("type", 2);
				intent.putExtra("mobile",
						(String) memberInfo.getRow(0).get("Mobile"));
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.PointDeduct.MainAct");
				// Request code 1 sends the returned password to the shared case in
				// onActivityResult.
				intent.putExtra("RequestCode", 1);
				((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(
								DynamicPasswordAct.class, intent, true);
					}
				});
				// The button is re-enabled now because the actual deduction continues from
				// onActivityResult.
				menuConfirm.setEnabled(true);
			} else {
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);

				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.PointDeduct.MainAct");
				// Request code 0 shares handling with 1 in onActivityResult.
				intent.putExtra("RequestCode", 0);
				((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) MainAct.this.getParent()).startSubActivity(
								PasswordAct.class, intent, true);
					}
				});
				menuConfirm.setEnabled(true);
			}
		} else {
			// With no password required, OK re-reads the memo and runs CutPoint with an empty
			// password on a new thread, because CutPoint makes blocking network calls.
			ShowMsgBox("将扣除会员" + String.valueOf(cutPoint) + "个积分,确认?", null,
					R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String meno = ((EditText) findViewById(R.id.PointDeduct_Meno_edt))
									.getText().toString().trim();
							new Thread(new Runnable() {
								public void run() {
									CutPoint(cutPoint, meno, "");
								}
							}).start();
						}
					}, R.string.string_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							menuConfirm.setEnabled(true);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							menuConfirm.setEnabled(true);
						}
					});
		}
	}

	/**
	 * 扣除积分
	 * 
	 * @param cutPoint
	 * @param meno
	 * @param password
	 */
	private void CutPoint(double cutPoint, String meno, String password) {
		try {
			// The progress dialog cannot be cancelled while the server call is in flight.
			SetProDlgCancelable(false);
			ShowProDlg("正在处理,请稍候...");
			String action = "ManualPoint/PointDeduct";
			Object[] objResult = NetworkService.getRemoteClient().Call(action,
					new Object[] { memberGuid, cutPoint, meno, password });
			DismissProDlg();
			// Success needs at least four elements with the first true. Element 1 carries the
			// message and element 3 the bill number.
			if (objResult.length > 3
					&& Boolean.parseBoolean(objResult[0].toString())) {
				final String billNumber = objResult[3].toString();

				// With local printing, the saved bill is fetched by number to take its memo and
				// operate time for the receipt.
				if (Global.getLocalPrint()) {
					Object[] result = NetworkService
							.getRemoteClient()
							.Call("BillManagement/GetBillDataByBillNumber",
									new Object[] {
											14,
											billNumber });
					if (result.length > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0]
								.toString());
						PointDeductPrintUtil.meno = (String) dataRecord
								.getRow(0).get("Meno");
						// A server time in yyyy-MM-dd HH:mm:ss form becomes yyyy/MM/dd HH:mm:ss,
						// and an empty time falls back to the current time in that pattern.
						if (!"".equals(dataRecord.getRow(0).get("OperateTime"))) {
							PointDeductPrintUtil.operationTime = ((String) dataRecord
									.getRow(0).get("OperateTime")).replace("-",
									"/").trim();
						} else {
							PointDeductPrintUtil.operationTime = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss").format(new Date());
						}
					} else {
						PointDeductPrintUtil.operationTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				}
				// After the server message is acknowledged, a local Parameters row for PointDeduct
				// with value '1' sends the user to printing, and otherwise back to the previous
				// screen.
				ShowMsgBox(objResult[1].toString(), null, R.string.string_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 根据有没有启用小票打印来判断要跳转到的界面
								Cursor cur = getDB()
										.query("Select count(*) from Parameters where KeyName='PointDeduct' and Value='1'");
								int count = cur.getInt(0);
								cur.close();
								if (count > 0) {
									SkipToPrint(billNumber);

								} else {
									((NewBaseActivityGroup) getParent())
											.backToPreviousAct();
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								((NewBaseActivityGroup) getParent())
										.backToPreviousAct();
							}
						});

			} else {
				// On failure the server's message is shown as a toast and the user stays on this
				// screen.
				ShowToast(objResult[1].toString());
			}

		} catch (Exception ex) {
			ThrowException(ex);
		} finally {
			// This runs on a worker thread, so the button is re-enabled through UpdateView whether
			// the call succeeded, failed or threw.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					menuConfirm.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Fills the remaining receipt fields when printing locally, then opens the print preview for
	 * the bill.
	 */
	public void SkipToPrint(String billNumber) {
		// 构造打印model

		if (Global.getLocalPrint()) {
			// Available points are fetched again so the receipt shows the balance after the
			// deduction.
			if (memberGuid.length() > 0) {

				try {

					Object[] result = NetworkService.getRemoteClient().Call(
							"BusinessCenter/GetMemberAvailableData",
							new Object[] { memberGuid });
					if (result.length > 0) {
						DataRecord recordInfo = DataRecord.Parse(result[0]
								.toString());
						PointDeductPrintUtil.availablePoint = ((String) recordInfo.getRow(
								0).get("EnablePoint")).toString();

					}

				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
			PointDeductPrintUtil.billFooter = Global.getBillFooter();
			PointDeductPrintUtil.businessName = Global.getBusinessName();
			PointDeductPrintUtil.billNumber = billNumber;
			// Replaces the memo taken from the saved bill with the one entered on this screen.
			PointDeductPrintUtil.meno = meno;
			PointDeductPrintUtil.storeName = Global.getStoreName();
			// The phone number comes from the first row of the chain store info.
			PointDeductPrintUtil.telephone = (String) Global
					.getChainStoreInfo().getRow(0).get("Tel");// 取一个门店的电话
			PointDeductPrintUtil.operation = Global.getUserAccount();
			PointDeductPrintUtil.deductPoint = edtCutPoint.getText().toString()
					.trim();
		}

		Intent intent = new Intent();
		intent.putExtra("Index", "7");
		// When launched from the business center, the preview opens without auto-print and keeps
		// its default source. Otherwise it auto-prints and returns toward ReadCardAct.
		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity",
					"draderel.AndroidClient.CommonModule.ReadCardAct");
		}

		intent.putExtra("targetActivity",
				"draderel.AndroidClient.PointDeduct.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("RequestCode", 7);
		intent.putExtra("Title", "积分扣除");
		intent.putExtra("Action", "PointDeduct/PointDeductPrintAndroidPos");
		intent.putExtra("Params", new String[] { billNumber });
		// The preview is pointed at PointDeductPrintUtil, whose static fields were filled above
		// and in CutPoint.
		intent.putExtra("PrintUtilClassName",
				"draderel.AndroidClient.PointDeduct.PointDeductPrintUtil");

		((NewBaseActivityGroup) getParent()).startSubActivity(
				OtherPrintViewAct.class, intent, true, false);

	}

	/**
	 * 积分扣除重复性验证
	 */
	private boolean IsRepeatSubmit(String memberGuid, String point) {
		boolean result = false;
		try {
			String actionName = "ManualPoint/CheckIsRepeat";
			result = Boolean.valueOf(NetworkService.getRemoteClient()
					.Call(actionName, new Object[] { memberGuid, point })[0]
					.toString());
		} catch (Exception ex) {
			ThrowException(ex);
		}
		return result;
	}

	private void GetParams() {
		// Runs synchronously on the calling thread and reads both flags from the first row of the
		// result.
		String actionName = "MemberConsume/GetConsumeParaMeter";
		try {
			Object[] results = NetworkService.getRemoteClient().Call(actionName,
					new Object[] {});
			if (results.length > 0) {
				DataRecord param = DataRecord.Parse(results[0].toString());
				isCutPointNeedPwd = Boolean.parseBoolean(((String) param
						.getRow(0).get("PointConsumeNeedPwd")).toString()
						.toLowerCase());
				isNeesDynamicPwd = ((String) param.getRow(0).get("PwdMode"))
						.toString().equals("动态密码");
			} else {
				// With no parameters returned, the only way out of the message box, by OK or by
				// cancelling, is back to the previous screen.
				ShowMsgBox("参数获取失败!", null, R.string.string_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								((NewBaseActivityGroup) getParent()).backToPreviousAct();
							}
						});
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
		}
	}

	private void GetMemberInfo() {
		try {
			if (memberGuid != null && memberGuid.length() > 0) {
				String actionName = "BusinessCenter/GetMemberInfo";
				// The request is asynchronous, and its result is handled in AsyncLoadMemberInfo.
				NetworkService.getRemoteClient().CallAsync(actionName,
						new Object[] { memberGuid }, new RPCCallBack() {
							@Override
							public void CallBack(Object userState,
									Object[] results) {
								MainAct.this.AsyncLoadMemberInfo(userState,
										results);
							}
						}, null);
			}
		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	private void AsyncLoadMemberInfo(Object userState, Object[] results) {
		// An empty result leaves memberInfo as it was.
		if (results.length > 0) {
			memberInfo = DataRecord.Parse(results[0].toString());
			// Values are copied out before posting to the UI so the posted update reads only this
			// table.
			final Hashtable<String, String> dic = new Hashtable<String, String>();
			dic.put("CardId", (String) memberInfo.getColumn("CardId").get(0));
			dic.put("TrueName",
					(String) memberInfo.getColumn("TrueName").get(0));
			dic.put("MemberGroupName",
					(String) memberInfo.getColumn("MemberGroupName").get(0));
			dic.put("EnablePoint",
					(String) memberInfo.getColumn("EnablePoint").get(0));

			UpdateView(new ViewUpdate() {

				@Override
				public void OnUpdate() {
					((TextView) findViewById(R.id.PointDeduct_CardID_txt))
							.setText(dic.get("CardId"));
					// Card number and name are also kept for the receipt.
					PointDeductPrintUtil.memberCardNumber = dic.get("CardId");
					((TextView) findViewById(R.id.PointDeduct_Name_txt))
							.setText(dic.get("TrueName"));
					PointDeductPrintUtil.memberName = dic.get("TrueName");
					((TextView) findViewById(R.id.PointDeduct_GroupName_txt))
							.setText(dic.get("MemberGroupName"));
					((TextView) findViewById(R.id.PointConsume_AvailableValue_txt))
							.setText(dic.get("EnablePoint"));
					// Focus moves to the amount field once the member is shown.
					UtilTool.getFocus(edtCutPoint);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0 and 1 both come from password screens, and 2 from card reading. Other result
		// codes are ignored, and the button was already re-enabled.
		switch (requestCode) {
		case 0:// PasswordAct
		case 1:// DynamicPasswordAct
			switch (resultCode) {
			case RESULT_OK:
				final String password = data.getStringExtra("password");
				// cutPoint and meno still hold the values captured at confirm, and the deduction
				// runs off the UI thread.
				new Thread(new Runnable() {
					public void run() {
						CutPoint(cutPoint, meno, password);
					}
				}).start();
				break;
			}
			break;

		case 2:
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				GetMemberInfo();
				break;
			}
			break;
		}
	}
}
