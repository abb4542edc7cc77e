/*
 * Lets the user deduct an amount from a member's stored value. After the entry animation it loads
 * the consume parameters and then the member's record. It checks the typed amount against the
 * member's available value and warns if the same deduction was submitted recently. It then either
 * opens a static or dynamic password sub-activity, or asks for confirmation, before CutValue sends
 * the deduction on a background thread. Sub-activity results come back through onActivityResult by
 * request code: 0 and 1 resume the deduction, and 2 replaces the member. On success it may fill
 * ValueConsumePrintUtil's static fields and open the print screen.
 */
package draderel.AndroidClient.ValueConsume;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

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
import draderel.AndroidClient.tools.ToastUtil3;
import draderel.AndroidClient.tools.UtilTool;

public class MainAct extends BaseActivityChild {
	/**
	 * Member whose value is deducted. It is set from the launching intent or from a card-read
	 * result, and every server call here sends it. GetMemberInfo and SkipToPrint call length() on
	 * it, so it must be non-null by then.
	 */
	private String memberGuid = null;

	private EditText edtCutValue;
	/**
	 * Remark captured in CheckCutValue, so the password path in onActivityResult and SkipToPrint
	 * can reuse it after the user has left this screen.
	 */
	private String meno;

	/**
	 * Created only when no wired headset is on at startup and null otherwise, so playback and
	 * release both check for null.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Amount parsed on confirm. It is kept in a field because the password sub-activity returns
	 * later and the deduction resumes from onActivityResult with this value.
	 */
	private double cutValue;

	/**
	 * Disabled at the start of each confirm click. Each validation failure, dialog cancel,
	 * password hand-off and the finally block of CutValue turn it back on.
	 */
	private MenuItem menuConfirm;

	/**
	 * Parsed member record whose row 0 supplies EnableValue, Mobile, CardId and TrueName. It stays
	 * null until the asynchronous load completes, and confirm does nothing while it is null or
	 * empty.
	 */
	private DataRecord memberInfo;

	/**
	 * Makes OnAnimationCompleted load parameters and member data only on its first call.
	 */
	private boolean isFirstOpen = true;

	/**
	 * Set from the server parameter ValueConsumeNeedPwd. It decides whether CheckCutValue asks for
	 * a password before deducting.
	 */
	private boolean isCutValueNeedPwd;
	/**
	 * True when PwdMode equals the dynamic-password text. Then a member with a non-blank mobile
	 * gets the dynamic password screen instead of the static one.
	 */
	private boolean isNeesDynamicPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valueconsume_main);
		InitComponents();

		// The dialog stays up until AsyncLoadMemberInfo dismisses it once the member's fields are
		// shown.
		ShowProDlg("加载用户信息...");
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("储值扣费");
		setButtonContent("返回");
	}

	@Override
	public void OnAnimationCompleted() {
		if (isFirstOpen) {
			isFirstOpen = false;

			// GetParams blocks on its call, so the password flags are set before the member
			// request is sent.
			GetParams();

			GetMemberInfo();
		}
	}

	private void InitComponents() {
		if (getIntent().getStringExtra("memberGuid") != null)// 消费流程传来的memberGuid
			memberGuid = getIntent().getStringExtra("memberGuid");

		// Checked only once here. CutValue checks the headset again before playing.
		if (!mAudioManager.isWiredHeadsetOn())
			mediaPlayer = MediaPlayer.create(this, R.raw.cutvalue);

		edtCutValue = (EditText) findViewById(R.id.ValueConsume_Amount_edt);

		edtCutValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A leading dot clears the whole field, so an amount must start with a digit.
				if (edtCutValue.getText().toString().startsWith(".")) {
					edtCutValue.setText("");
				}

				// Caps the text at 8 characters. Typing 123456789 shows a toast and leaves
				// 12345678 with the cursor at the end. setText re-enters this watcher, but the
				// shortened text no longer passes the length test.
				if (edtCutValue.getText().toString().length() > 8) {
					ToastUtil3.showToast(MainAct.this, "输入值过大!");
					edtCutValue.setText(edtCutValue.getText().toString()
							.subSequence(0, 8));
					CharSequence text = edtCutValue.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
			}

		});

		edtCutValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean isFocused) {
				// On losing focus, non-blank text is rewritten by Utility.GetActualDecimal. The
				// confirm and read-card clicks clear focus first, so the value is normalized
				// before it is read.
				if (!isFocused) {
					EditText edtValue = ((EditText) v);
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
				edtCutValue.clearFocus();
				Intent intent = new Intent();
				intent.putExtra("targetActivity",
						"draderel.AndroidClient.ValueConsume.MainAct");
				// RequestCode 2 routes the card reader's result to the branch of onActivityResult
				// that replaces memberGuid and reloads the member.
				intent.putExtra("RequestCode", 2);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						ReadCardAct.class, intent, true);
			}
		});

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtCutValue.clearFocus();
				// Stays disabled until one of the exits below re-enables it, so a second tap
				// cannot start a second deduction.
				v.setEnabled(false);

				if (edtCutValue.getText().toString().trim().length() <= 0) {
					ShowMsgBox("请输入扣除储值！", "提示", R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					menuConfirm.setEnabled(true);
					return;
				}

				cutValue = Double.valueOf(edtCutValue.getText().toString()
						.trim());
				// Zero, whether typed as 0 or 0.00, is rejected here before the member checks.
				if (cutValue == 0) {
					ShowMsgBox("扣除储值不能为0！", "提示", R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					menuConfirm.setEnabled(true);
					return;
				}

				// With no member loaded there is nothing to check against, so the click only
				// re-enables the button, with no message.
				if (memberInfo == null || memberInfo.getRows().size() == 0) {
					menuConfirm.setEnabled(true);
					return;
				}

				// EnableValue is held as text and parsed on each check. With EnableValue 50.00, an
				// amount of 60 is rejected and 50 passes.
				if (memberInfo != null
						&& memberInfo.getRow(0).containsKey("EnableValue")
						&& cutValue > Double.valueOf((String) memberInfo.getRow(0).get(
								"EnableValue"))) {
					ShowMsgBox("扣除储值不能大于可用储值！", "提示", R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
					menuConfirm.setEnabled(true);
					return;
				}

				// Blocking server check inside the click handler. The amount is sent as
				// String.valueOf of the double, so 12 goes as 12.0 and 12.5 as 12.5.
				if (IsRepeatSubmit(String.valueOf(cutValue))) {
					// OK continues to CheckCutValue; cancel or dismissing the dialog only
					// re-enables confirm.
					ShowMsgBox("警告：5分钟内您已提交过相同的储值扣费单据。是否继续提交本单据?", null,
							R.string.string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CheckCutValue();
								}
							}, R.string.string_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									menuConfirm.setEnabled(true);
								}
							},
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									menuConfirm.setEnabled(true);
								}
							});
				} else {
					CheckCutValue();
				}
			}
		});
	}

	private void CheckCutValue() {
		// Stored in the field so a later password result can pass the same remark to CutValue.
		meno = ((EditText) findViewById(R.id.ValueConsume_Meno_edt)).getText()
				.toString().trim();
		if (isCutValueNeedPwd) {
			// The dynamic password is used only when the parameters ask for it and the member's
			// Mobile is non-blank. Otherwise the static password screen opens.
			if (isNeesDynamicPwd
					&& ((String) memberInfo.getRow(0).get("Mobile")).trim()
							.length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("type", 4);
				intent.putExtra("mobile", (String) memberInfo.getRow(0).get(
						"Mobile"));
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.ValueConsume.MainAct");
				// Request codes 1 (dynamic) and 0 (static) are handled together in
				// onActivityResult, which deducts with the returned password.
				intent.putExtra("RequestCode", 1);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						DynamicPasswordAct.class, intent, true);
				// Re-enabled at once because the deduction resumes from onActivityResult, not from
				// this click.
				menuConfirm.setEnabled(true);
			} else {
				Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.ValueConsume.MainAct");
				intent.putExtra("RequestCode", 0);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						PasswordAct.class, intent, true);
				menuConfirm.setEnabled(true);
			}
		}

		else {
			// Without a password requirement the user confirms the amount shown as String.valueOf,
			// for example 12.5. OK runs CutValue with an empty password.
			ShowMsgBox("将扣除会员储值" + String.valueOf(cutValue) + "元,确认?", null,
					R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String meno = ((EditText) findViewById(R.id.ValueConsume_Meno_edt))
									.getText().toString().trim();
							// CutValue makes blocking network calls, so it runs on a new thread,
							// and its finally block re-enables confirm.
							new Thread(new Runnable() {
								@Override
								public void run() {
									CutValue(cutValue, meno, "");
								}
							}).start();
						}
					}, R.string.string_cancel,
					new DialogInterface.OnClickListener() {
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
	 * 扣除储值
	 * 
	 * @param cutValue
	 *            扣除金额
	 * @param meno
	 *            备注
	 * @param password
	 *            会员密码
	 */
	private void CutValue(final double cutValue, final String meno,
			final String password) {
		// Sends the deduction and handles the outcome. objResult[0] is the success flag and [1]
		// the server message. On success, [2] is the bill number and [3] is the value passed to
		// SkipToPrint as getPoint.
		try {
			// 防止cancel
			SetProDlgCancelable(false);
			ShowProDlg("正在处理,请稍候...");

			String action = "ValueConsume/GetStoredDeductions";
			Object[] objResult = NetworkService
					.getRemoteClient()
					.Call(action,
							new Object[] { memberGuid, cutValue, meno, password });
			DismissProDlg();

			if (Boolean.parseBoolean(objResult[0].toString())) {
				// The sound plays only when the player exists and no headset is plugged in at this
				// moment.
				if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null)
					mediaPlayer.start();
				final String valueNoteId = objResult[2].toString();

				// 打印信息
				if (Global.getLocalPrint()) {
					// With local printing, the bill's remark and operate time are fetched for the
					// receipt, and dashes in the time become slashes. If the result is empty, the
					// current time is formatted in the same slash layout.
					Object[] result = NetworkService.getRemoteClient().Call(
							"BillManagement/GetBillDataByBillNumber",
							new Object[] { 3, valueNoteId });

					if (result.length > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0]
								.toString());
						ValueConsumePrintUtil.meno = (String) dataRecord
								.getRow(0).get("Meno");
						ValueConsumePrintUtil.deductTime = ((String) dataRecord
								.getRow(0).get("OperateTime")).replace("-", "/")
								.trim();
					} else {
						ValueConsumePrintUtil.deductTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				}

				// Reads the local Parameters table. A row with KeyName ValueConsume and Value 1
				// sends the flow to SkipToPrint instead of the result message.
				Cursor cursor = getDB()
						.query("Select count(*) from Parameters where KeyName='ValueConsume' and Value='1'");
				cursor.getCount();
				int count = cursor.getInt(0);
				cursor.close();

				if (count > 0) {
					SkipToPrint(valueNoteId, objResult[3].toString());
					return;
				}

				// Otherwise the server message is shown. Closing it, by OK or by cancel, returns
				// to the previous screen on the UI thread.
				ShowMsgBox(objResult[1].toString(), null, R.string.string_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent())
												.backToPreviousAct();
									}
								});
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent())
												.backToPreviousAct();
									}
								});
							}
						});
			} else {
				// A failed deduction only shows the server message as a toast and leaves the
				// screen open.
				ShowToast(objResult[1].toString());
			}
		} catch (Exception ex) {
			ThrowException(ex);
			ex.printStackTrace();
		} finally {
			// Runs on every exit, including errors and the early return after SkipToPrint. The
			// re-enable goes through UpdateView because this code runs on a worker thread.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					menuConfirm.setEnabled(true);
				}
			});
		}
	}

	/**
	 * 检测重复提交
	 * 
	 * @param value
	 *            储值
	 * @return bool
	 */
	private boolean IsRepeatSubmit(String value) {
		// The result is true only when the server's first value parses as true. An empty result or
		// a failed call counts as not repeated, so the deduction goes ahead.
		String action = "ValueConsume/CheckIsRepeat";
		boolean isRepeat = false;
		try {
			Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { memberGuid, value });
			if (res.length > 0) {
				isRepeat = Boolean.valueOf(res[0].toString());
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		return isRepeat;
	}

	/**
	 * 如果需要打印跳转打印界面
	 */
	private void SkipToPrint(String billNumber, String getPoint) {
		// With local printing, fills the static fields that ValueConsumePrintUtil reads. The print
		// view is opened afterwards whether or not local printing is on.
		if (Global.getLocalPrint()) {
			if (memberGuid.length() > 0) {
				try {
					// Cleared first, so if the balance fetch fails the old value from an earlier
					// bill is not printed.
					ValueConsumePrintUtil.overValue = "";
					Object[] result = NetworkService
							.getRemoteClient()
							.Call("BusinessCenter/GetMemberAvailableData",
									new Object[] { memberGuid });

					if (result.length > 0) {
						ValueConsumePrintUtil.overValue = ((String) DataRecord
								.Parse(result[0].toString()).getRow(0).get(
										"EnableValue")).trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			ValueConsumePrintUtil.billFooter = Global.getBillFooter();
			ValueConsumePrintUtil.businessName = Global.getBusinessName();
			ValueConsumePrintUtil.billNumber = billNumber;
			ValueConsumePrintUtil.storeName = Global.getStoreName();
			// This is the remark captured in CheckCutValue, and it replaces the one CutValue read
			// from the bill data.
			ValueConsumePrintUtil.meno = meno;
			ValueConsumePrintUtil.telephone = (String) Global
					.getChainStoreInfo().getRow(0).get("Tel");
			ValueConsumePrintUtil.opertion = Global.getUserAccount();
			ValueConsumePrintUtil.memberCardNumber = (String) memberInfo
					.getColumn("CardId").get(0);
			ValueConsumePrintUtil.memberName = (String) memberInfo.getColumn(
					"TrueName").get(0);
			ValueConsumePrintUtil.deductValue = String.valueOf(cutValue);
			ValueConsumePrintUtil.getPoint = getPoint;
		}

		final Intent intent = new Intent();
		intent.putExtra("Index", "1");
		intent.putExtra("Title", "储值扣费");

		intent.putExtra("RequestCode", 7);
		intent.putExtra("Action",
				"ValueConsume/ValueConsumePrintAndroidPos");
		intent.putExtra("Params", new String[] { billNumber });
		intent.putExtra("PrintUtilClassName",
				"draderel.AndroidClient.ValueConsume.ValueConsumePrintUtil");

		// When launched from the business centre the print view does not print automatically.
		// Otherwise it prints at once and names ReadCardAct as the source.
		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity",
					"draderel.AndroidClient.CommonModule.ReadCardAct");
		}

		intent.putExtra("targetActivity",
				"draderel.AndroidClient.ValueConsume.MainAct");
		// SkipToPrint is reached from CutValue's worker thread, so the sub-activity starts through
		// UpdateView.
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						OtherPrintViewAct.class, intent, true, false);
			}
		});
	}

	/**
	 * 获取参数
	 */
	private void GetParams() {
		// Blocking call. ValueConsumeNeedPwd is lower-cased before parsing, so True and true both
		// give true and any other text gives false.
		String action = "MemberConsume/GetConsumeParaMeter";
		try {
			Object[] results = NetworkService.getRemoteClient().Call(action,
					new Object[] {});
			if (results.length > 0) {
				DataRecord param = DataRecord.Parse(results[0].toString());
				isCutValueNeedPwd = Boolean.parseBoolean(((String) param
						.getRow(0).get("ValueConsumeNeedPwd")).toString()
						.toLowerCase());
				isNeesDynamicPwd = ((String) param.getRow(0).get("PwdMode"))
						.toString().equals("动态密码");
			} else {
				// Without parameters the screen cannot decide on passwords, so closing this
				// message leaves the screen.
				ShowMsgBox("参数获取失败!", null, R.string.string_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((NewBaseActivityGroup) getParent())
										.backToPreviousAct();
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								((NewBaseActivityGroup) getParent())
										.backToPreviousAct();
							}
						});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 获取会员信息
	 */
	private void GetMemberInfo() {
		try {
			// Skipped for an empty guid. Otherwise the request is asynchronous, and
			// AsyncLoadMemberInfo fills memberInfo when the reply arrives.
			if (memberGuid.length() > 0) {
				String action = "BusinessCenter/GetMemberInfo";
				NetworkService.getRemoteClient().CallAsync(action,
						new Object[] { memberGuid }, new RPCCallBack() {
							@Override
							public void CallBack(Object obj, Object[] results) {
								AsyncLoadMemberInfo(obj, results);

							}
						}, null);
			}
		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	/**
	 * 加载会员信息
	 * 
	 * @param obj
	 *            回调参数
	 * @param results
	 *            返回结果
	 */
	private void AsyncLoadMemberInfo(Object obj, Object[] results) {
		// An empty result leaves memberInfo and the progress dialog unchanged.
		if (results.length > 0) {
			memberInfo = DataRecord.Parse(results[0].toString());

			// Hashtable.put throws on a null value, so each of these four columns needs a non-null
			// first entry.
			final Hashtable<String, String> dic = new Hashtable<String, String>();
			dic.put("CardId", (String) memberInfo.getColumn("CardId").get(0));
			dic.put("TrueName", (String) memberInfo.getColumn("TrueName")
					.get(0));
			dic.put("MemberGroupName",
					(String) memberInfo.getColumn("MemberGroupName").get(0));
			dic.put("EnableValue",
					(String) memberInfo.getColumn("EnableValue").get(0));

			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					((TextView) findViewById(R.id.ValueConsume_CardID_txt))
							.setText(dic.get("CardId"));
					((TextView) findViewById(R.id.ValueConsume_Name_txt))
							.setText(dic.get("TrueName"));
					((TextView) findViewById(R.id.ValueConsume_GroupName_txt))
							.setText(dic.get("MemberGroupName"));
					((TextView) findViewById(R.id.ValueConsume_AvailableValue_txt))
							.setText(dic.get("EnableValue"));
					// Focus moves to the amount field only after the member's details are shown.
					UtilTool.getFocus(edtCutValue);
					DismissProDlg();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of 0 and 1 come from the password screens. On RESULT_OK the deduction resumes on
		// a new thread, using the cutValue and meno stored before leaving. A result of 2 comes
		// from the card reader and loads the newly read member. Other results are ignored.
		switch (requestCode) {
		case 0:
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				final String password = data.getStringExtra("password");
				new Thread(new Runnable() {
					@Override
					public void run() {
						CutValue(cutValue, meno, password);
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
			}
			break;
		}
	}
}
