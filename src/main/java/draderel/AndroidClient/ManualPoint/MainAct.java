/*
 * Runs a quick-consumption screen that adds member points: it loads point parameters and optional
 * member details from the remote service, validates an entered amount and hands the total to a
 * checkout screen. When checkout returns, it submits the consumption. It then routes to a payment
 * notice, a third-party QR screen or a coupon screen, and finally offers a receipt print. Shared
 * state links the steps: memberGuid, params with its derived inputType and rate, memberInfo and
 * pointNoteId. The static ManualPointPrintUtil fields are filled piecemeal before printing.
 * GetParams must finish before member info loads, because that load reads inputType.
 */
package draderel.AndroidClient.ManualPoint;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewApplyAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.CommonModule.NewPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.MemberConsume.SendCoupon;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

/**
 * Child screen of a NewBaseActivityGroup; it starts every sub-screen through getParent(), so it
 * only works when hosted inside such a group.
 */
public class MainAct extends BaseActivityChild {
	/**
	 * Set to the latest instance in InitComponents, so other screens can call back into this one,
	 * for example through checkoutCallBackMethod or manualPointCommonMethod.
	 */
	public static MainAct context;
	private String memberGuid = "";
	private EditText amountEdt;
	private MenuItem menuConfirm;
	private String inputType;
	/**
	 * Defaults to 1 and is replaced by params[1] in GetParams; calculatePoint multiplies the paid
	 * total by it.
	 */
	private BigDecimal rate = new BigDecimal("1");
	private MediaPlayer mediaPlayer;
	/**
	 * Raw result of ManualPoint/GetParameter: index 0 becomes inputType, index 1 becomes rate, and
	 * index 2 is the rounding-mode text read by calculatePoint.
	 */
	private Object[] params;
	private String cardId;
	private AlertDialog.Builder buidBuilder;
	private DataRecord memberInfo;
	/**
	 * Entered amount after rounding to two decimals; it is sent to GetFinalTotalMoney and used as
	 * both OldTotalMoney and TotalMoney for checkout.
	 */
	private double point;
	private double finalTotalMoney = 0;
	private String payTypeName = "";//支付方式
	private BigDecimal totalPoint;//消费获得总积分
	private DataRecord remberUsedCoupon; //记录消费使用的优惠券

	private String pointNoteId;// 记录生成的积分单据号，打印使用
	/**
	 * Lets the background member-info callback show buidBuilder's dialog on the thread that
	 * created this handler; message 0 is the only case acted on.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				buidBuilder.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manualpoint_main);
		InitComponents();
		// This progress dialog is dismissed by GetParams and, in amount mode, again once member
		// details are shown.
		ShowProDlg("正在加载...");
		GetParams();
		GetMemberInfo();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("快速消费");
		setButtonContent("返回");
	};

	@Override
	protected void onDestroy() {
		// The player exists only if no wired headset was on at creation, so the null check covers
		// both cases.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds the points-mode dialog, binds the amount field and wires the card-reader and confirm
	 * buttons; it also reads memberGuid from the launching intent.
	 */
	private void InitComponents() {
		context = this;
		// Shown through the handler when inputType is not "false". It cannot be cancelled, and its
		// only button returns to the previous screen in the group.
		buidBuilder = new AlertDialog.Builder(this);
		buidBuilder.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("温馨提示：")
				.setMessage("积分模式操作不产生消费记录, 请到会员信息中为会员赠送积分！")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								((NewBaseActivityGroup) getParent())
										.backToPreviousAct();
							}
						});

		amountEdt = (EditText) findViewById(R.id.ManualPoint_Amount_edt);
		// The sound played after a successful consumption is only prepared when no wired headset
		// is plugged in; endPayAction and manualPointCommonMethod check for null before playing.
		if (!mAudioManager.isWiredHeadsetOn()) {
			mediaPlayer = MediaPlayer.create(this, R.raw.addpoint);
		}

		// Without the extra, memberGuid stays "", which GetMemberInfo treats as "no member".
		if (getIntent().getStringExtra("memberGuid") != null) {
			memberGuid = getIntent().getStringExtra("memberGuid");
		}

		EditText point = (EditText) findViewById(R.id.ManualPoint_Amount_edt);
		// When the field loses focus, non-blank text is rewritten through Utility.GetActualDecimal
		// so the shown amount is normalised before submission.
		point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					EditText edtPoint = (EditText) v;
					if (edtPoint.getText().toString().trim().length() > 0) {
						edtPoint.setText(Utility.GetActualDecimal(edtPoint
								.getText().toString().trim()));
						edtPoint.clearFocus();
					}
				}
			}
		});

		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens ReadCardAct with RequestCode 0. onActivityResult case 0 then takes the
				// returned memberGuid and reloads the parameters and member details.
				final Intent intent = new Intent();
				intent.putExtra("targetActivity",
						"draderel.AndroidClient.ManualPoint.MainAct");
				intent.putExtra("startNewActivity", false);
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.ManualPoint.MainAct");
				intent.putExtra("RequestCode", 0);
				intent.putExtra("IsDestroy", false);

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								ReadCardAct.class, intent, true);
					}
				});
			}
		});

		UtilTool.checkEditTextInput("金额", this, amountEdt, 6);

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling blocks double taps while checks and network calls run. Every path
				// re-enables it: validation failures, the repeat dialog's cancel and dismiss, and
				// CheckBill's finally block.
				v.setEnabled(false);
				CheckPointAdd();
			}
		});

	}

	/**
	 * Rejects blank or zero amounts, rounds the amount to two decimals in the field, and asks the
	 * server whether an identical entry was submitted recently before moving on to checkout.
	 */
	private void CheckPointAdd() {
		if (amountEdt.getText().toString().trim().length() <= 0) {
			ShowToast("请输入积分数量!");
			menuConfirm.setEnabled(true);
			return;
		} else {
			if (Double.valueOf(amountEdt.getText().toString()) == 0) {
				ShowToast("积分数量不能为0!");
				menuConfirm.setEnabled(true);
				return;
			}
		}
		
		point = Double.valueOf(amountEdt.getText().toString());
		// Rounds half up to two places; for example, 8.004 gives 800.4, which rounds to 800 and is
		// shown as "8.0".
		amountEdt.setText(String.valueOf(((double) Math.round(point * 100) / 100)));

		// point is re-read from the rounded text, so the value submitted matches what the field
		// now shows.
		if (inputType.equals("true")) {
			point = Double.valueOf(amountEdt.getText().toString());
		} else {
			point = Double.valueOf(amountEdt.getText().toString());
		}
		// 检测是否重复提交
		if (IsRepeatSubmit(memberGuid, amountEdt.getText().toString())) {
			// The repeat check receives the rounded text. Confirming the warning proceeds to
			// submit, while cancelling or dismissing only re-enables the confirm button.
			ShowMsgBox("警告：半小时内您已提交过相同的快速积分单据。" + "是否继续提交本单据? ", null,
					R.string.string_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							submit();
						}
					}, R.string.string_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							menuConfirm.setEnabled(true);
						}
					}, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							menuConfirm.setEnabled(true);
						}
					});
		} else {
			submit();
		}

	}

	/**
	 * Single entry point for submission, used both after the repeat warning and when there is no
	 * repeat.
	 */
	private void submit() {
		CheckBill();
	}

	/**
	 * Runs on a worker thread because it makes two blocking remote calls: one for consumption
	 * parameters and one for the payable total of point. It then starts NewCheckOutAct with
	 * RequestCode 2, whose result reaches onActivityResult case 2.
	 */
	private void CheckBill() {
		ShowProDlg("准备结账中，请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					SetProDlgCancelable(false);
					String action = "MemberConsume/GetConsumeParaMeter";
					Object[] paramResults = NetworkService.getRemoteClient()
							.Call(action, new Object[] {});
					String getMoneyAction = "ManualPoint/GetFinalTotalMoney";
					Object[] result = NetworkService
							.getRemoteClient()
							.Call(getMoneyAction,
									new Object[] { memberGuid, point });
					// The server's payable total, which can differ from point; it is passed to
					// checkout as TotalPaid.
					finalTotalMoney = Double.parseDouble(result[0].toString());
					SplashScreen
							.myLog("-------------->>>> finalTotalMoney = "
									+ finalTotalMoney);
					// The progress dialog is closed once both calls succeed. On an exception it
					// stays for ThrowException to handle.
					DismissProDlg();
					DataRecord param = DataRecord.Parse(paramResults[0]
							.toString());
					for (int i = 0; i < param.getRows().size(); i++) {
						for (String key : param.getRow(i).keySet()) {
							SplashScreen.myLog(i + "  --- 快速消费参数 --- " + key
									+ "  === " + param.getRow(i).get(key));
						}
					}
					final Intent intent = new Intent();
					Bundle data = new Bundle();
					// memberInfo is null when no member is loaded, so the code falls back to no
					// phone number, EnablePoint 1 and EnableValue 0.
					data.putString("phoneNumber",
							memberInfo == null ? null // 收券优惠时显示电话号码，无号码则不显示
									: (String) memberInfo.getRow(0).get(
											"Mobile"));
					data.putString("memberGuid", memberGuid);
					data.putBoolean("IsValueConsume", true);
					data.putDouble(
							"EnablePoint",
							memberInfo == null ? 1 : Double
									.parseDouble((String) memberInfo.getRow(0)
											.get("EnablePoint")));
					data.putDouble(
							"EnableValue",
							memberInfo == null ? 0 : Double
									.parseDouble((String) memberInfo.getRow(0)
											.get("EnableValue")));
					data.putDouble("OldTotalMoney", point);
					data.putDouble("TotalMoney", point);
					data.putDouble("TotalPaid", finalTotalMoney);
					data.putString("Param", param.toString());
					data.putInt("OperateType", 0);
					data.putBoolean("IsView", false);
					intent.putExtras(data);
					intent.putExtra("RequestCode", 2);
					intent.putExtra("SourceActivity",
							"draderel.AndroidClient.ManualPoint.MainAct");
					intent.putExtra("showCoupon", true);
					intent.putExtra("title", "快速消费");
					intent.putExtra("showThirdPay", true);//是否显示扫码支付
					intent.putExtra("goodsNames", "快速消费[微pos]");//如果有第三方支付传递此商品名称，用于第三方支付显示
					
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							((NewBaseActivityGroup) getParent())
									.startSubActivity(NewCheckOutAct.class,
											intent, true);
						}
					});

				} catch (Exception ex) {
					ThrowException(ex);
					ex.printStackTrace();
				} finally {
					// Runs after success or failure, so the confirm button is usable again once
					// checkout has been launched or the calls have failed.
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the one-row consumption record sent to CompleteConsumeOverride. Column names must
	 * stay in the same order as the AddRow arguments. It first stores the computed points into e,
	 * and any exception is only printed, so the record may come back with columns but no row.
	 */
	public DataRecord getGoodNote(CashierEventArgs e) {
		DataRecord goodNote = new DataRecord();
		try {
			goodNote.AddColumns("OldTotalMoney", "TotalMoney", "TotalPaid",
					"PaidMoney", "PaidValue", "PaidPoint", "BankCardMoney",
					"TotalPoint", "Meno", "PaidOther", "CouponMoney",
					"DynamicId", "thirdPaid", "thirdpayType", "changeOdd");

			// 积分计算
			e.setTotalPoint(calculatePoint(e));
			// DynamicId is filled from e.getPaycode() and CouponMoney from e.getCouponPaid(),
			// position by position.
			goodNote.AddRow(e.getOldTotalMoney(), e.getTotalMoney(),
					e.getTotalPaid(), e.getPaidMoney(), e.getPaidValue(),
					e.getPaidPoint(), e.getBankCardMoney(), e.getTotalPoint(),
					e.getMeno(), e.getPaidOther(), e.getCouponPaid(),
					e.getPaycode(), e.getPaidThirdpay(), e.getThirdPayType(),
					e.getChangeOdd());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return goodNote;
	}

	/**
	 * Converts the total to a two-decimal string before building the BigDecimal, so stray binary
	 * digits of the double are dropped. It multiplies by rate and then applies the rounding mode
	 * from params[2]. For example, a total of 10.456 gives 10.46, and with rate 1.5 that is
	 * 15.690; floor mode gives 15, round mode gives 16, and any other mode keeps 15.690. It also
	 * stores the result in totalPoint.
	 */
	private BigDecimal calculatePoint(CashierEventArgs e) {
		double paidM = e.getTotalMoney();
		String result = String.format("%.2f", paidM);
		BigDecimal bigDecimal = new BigDecimal(result);
		totalPoint = bigDecimal.multiply(rate);
		if (params[2].toString().equals("小数取整")) {
			totalPoint = new BigDecimal(Math.floor(totalPoint.doubleValue()));
		} else if (params[2].toString().equals("四舍五入")) {
			totalPoint = new BigDecimal(Math.round(totalPoint.doubleValue()));
		}
		return totalPoint;
	}

	/**
	 * Called with checkout's result on a worker thread; it sends the consumption to
	 * ManualPoint/CompleteConsumeOverride. The result is read by index: 0 success flag, 1 message,
	 * 2 order number, 3 coupon record, 4 phone, 6 order time. A failure shows the message, success
	 * without a third-party type opens PayNoticeAct, and other cases go to thirdPay.
	 */
	public void CheckOut_ConsumeCompleted(final CashierEventArgs e) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataRecord goodNote = getGoodNote(e);
					// Payment amounts are copied into static print fields now, so a later receipt
					// print can use them after this thread ends.
					if (Global.getLocalPrint()) {
						ManualPointPrintUtil.consumeMoney = String.valueOf(e.getTotalPaid());
						ManualPointPrintUtil.preferentialPaidMoney = String.valueOf(e.getPaidValue());
						ManualPointPrintUtil.cashPaidMoney = String.valueOf(e.getPaidMoney());
						ManualPointPrintUtil.otherPaidMoney = String.valueOf(e.getPaidOther());
						ManualPointPrintUtil.couponPaidMoney = String.valueOf(e.getCouponPaid());
						ManualPointPrintUtil.thirdPaidMoney = String.valueOf(e.getPaidThirdpay());//第三方支付
						ManualPointPrintUtil.bankPaidMoney = String.valueOf(e.getBankCardMoney());
						ManualPointPrintUtil.pointPaidMoney = String.valueOf(e.getPaidPoint());
					}
					for (int i = 0; i < goodNote.getRows().size(); i++) {
						for (String key : goodNote.getRow(i).keySet()) {
							SplashScreen.myLog(" keys = " + key + "  "
									+ goodNote.getRow(i).get(key).toString());
						}
					}
					String action = "ManualPoint/CompleteConsumeOverride";
					Object[] objResult = NetworkService
							.getRemoteClient()
							.Call(action,
									new Object[] { new DataRecord(),
											goodNote.toString(), memberGuid,
											e.getPassword(),e.getUsedCoupon().toString()
											});
					SplashScreen.myLog("  ---------------- >> goodNote.toString() == " + goodNote.toString());
					SplashScreen.myLog(" manualPoint usedconupon _---->> " + e.getUsedCoupon().toString());
					
					if (objResult != null && objResult.length > 0) {
						// 记录消费使用的优惠券 用于显示
						 remberUsedCoupon = DataRecord.Parse(objResult[3].toString())	;
						if (objResult.length > 0) {
							if (!Boolean.parseBoolean(objResult[0].toString()
									.toLowerCase())) {
								// On a rejected consumption, pressing OK re-enables the checkout
								// screen's confirm button if that screen still exists.
								ShowMsgBox(objResult[1].toString(), "提示",
										R.string.string_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												if (NewCheckOutAct.context != null) {
													NewCheckOutAct.context.setMenuConfirm(true);
												}

											}
										});
							} else {
								if (TextUtils.isEmpty(e.getThirdPayType())) { // 普通支付完成后的回调
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), PayNoticeAct.class);
									intent.putExtra("orderNo", objResult[2].toString());
									intent.putExtra("memberGuid", memberGuid);
									intent.putExtra("MemberId", cardId);
									intent.putExtra("couponDR", remberUsedCoupon);
									intent.putExtra("payType", " 普通支付");
									intent.putExtra("totalPay", String.valueOf(e.getTotalPaid()));
									intent.putExtra("sendPhoneNum", objResult[4] == null ? "" : objResult[4].toString());
									intent.putExtra("ManualPoint", true); // 是否是快速消费标识
									intent.putExtra("orderTime", objResult[6].toString());
									
									intent.putExtra("status", Boolean.valueOf(objResult[0].toString()));
									intent.putExtra("message",objResult[1].toString());
									intent.putExtra("commonPay", true);//普通支付回调
									intent.putExtra("fromBusinessCenter",getIntent().getBooleanExtra("fromBusinessCenter", false));
									startActivity(intent);
								} else {
									thirdPay(e, objResult, new DataRecord(), goodNote);
								}

							}
						}
					} else {
						ShowToast("消费失败!");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ThrowException(ex);
				} finally {
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							menuConfirm.setEnabled(true);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Maps the third-party type code to a display name. Code "1" goes to
	 * NewCheckOutAct.payByLakala and returns at once. A failed result offers to open NewApplyAct
	 * for that payment type. A successful result shows PayNoticeAct when a pay code was scanned,
	 * and then starts NewCodeAct in either case.
	 */
	private void thirdPay(CashierEventArgs e, Object[] results,
			DataRecord dataRecord, DataRecord goodNote) {
		// results[0] is the server's success flag from CompleteConsumeOverride, the same array
		// that CheckOut_ConsumeCompleted checked.
		boolean isSuc = Boolean.parseBoolean(results[0].toString());
		if (e.getThirdPayType().equals("0")) {
			payTypeName = "支付宝支付";
		} else if (e.getThirdPayType().equals("1")) {
			System.out.println("快速消费银行卡支付");
			payTypeName = "银行卡支付";
			NewCheckOutAct.context.payByLakala(results);
			return;
		} else if (e.getThirdPayType().equals("2")) {
			payTypeName = "微信支付";
		} else if (e.getThirdPayType().equals("3")) {
			payTypeName = "百度钱包";
		}
		// The confirm action runs the navigation through the parent group's UpdateView and passes
		// payTypeName to the application screen.
		if (!isSuc) { 
			SplashScreen.myLog("luobin --- >>  支付111 "); 
			ShowMsgBox(results[1].toString()+"，无法完成支付\n点击【确认】申请开通！", "提示", "确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							((MainGroupAct) getParent())
									.UpdateView(new ViewUpdate() {
										public void OnUpdate() {
											final Intent intent = new Intent();
											intent.putExtra(
													"thirdpayType",
													payTypeName);
											((NewBaseActivityGroup) getParent())
													.startSubActivity(
															NewApplyAct.class,
															intent,
															true);
										}
									});
						}
					}, "取消", null);
		} else {
			// This branch only runs on success, so msg is always empty and orderNo is taken from
			// index 2.
			if (!e.getPaycode().equals("")) {
				UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PayNoticeAct.class);
						intent.putExtra("status", isSuc);
						intent.putExtra("msg", isSuc ? "" : results[1]
								.toString());
						intent.putExtra("totalPay", String.valueOf(e
								.getPaidThirdpay()) + "");
						intent.putExtra("orderNo", isSuc ? results[2]
								.toString() : "");
						intent.putExtra("orderTime", results[6].toString());
						startActivity(intent);
					}
				});
			}
			// NewCodeAct receives the amount, order, coupon and member data. The scan instructions
			// are only set for codes 0, 2 and 3, so any other code leaves meno and descriptionMeno
			// absent.
			final Intent intent = new Intent();
			intent.putExtra("thirdPay", String.valueOf(e.getPaidThirdpay()));
			intent.putExtra("title", payTypeName);
			if (e.getThirdPayType().equals("0")) {
				intent.putExtra("meno", "请使用【支付宝钱包】-【扫一扫】扫描该二维码");
				intent.putExtra("descriptionMeno", "请扫描【支付宝钱包】-【付款码】的二维码");
			} else if (e.getThirdPayType().equals("2")) {
				intent.putExtra("meno", "请使用【微信】-【扫一扫】扫描该二维码");
				intent.putExtra("descriptionMeno", "请扫描【微信】-【我-钱包-刷卡】的二维码");
			} else if (e.getThirdPayType().equals("3")) {
				intent.putExtra("meno", "请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
				intent.putExtra("descriptionMeno", "请扫描【百度钱包-码上买】的二维码");
			}
			intent.putExtra("orderNo", results[2].toString());
			intent.putExtra("cashierEventArgs", e);
			intent.putExtra("memberGuid", memberGuid);
			intent.putExtra("goodNote", goodNote);
			// results[5] is read as the QR code URL; this branch runs only on success, so it is
			// always taken from the result.
			intent.putExtra("codeUrl", isSuc ? results[5].toString() : "");
			intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
			intent.putExtra("type", e.getThirdPayType()); //0 支付宝 2 微信 3 百度钱包
			intent.putExtra("totalPay", String.valueOf(e.getPaidThirdpay()));
			intent.putExtra("sendPhoneNum", results[4] == null ? "" : results[4].toString());
			intent.putExtra("ManualPoint", true);
			
			intent.putExtra("memberGuid", memberGuid);
			intent.putExtra("MemberId", cardId);
			
			intent.putExtra("fromBusinessCenter",getIntent().getBooleanExtra("fromBusinessCenter", false));

			UpdateView(new ViewUpdate() {

				@Override
				public void OnUpdate() {
					((NewBaseActivityGroup) getParent()).startSubActivity(
							NewCodeAct.class, intent, true);
				}
			});
		}
	}
	
	// 第三方支付完成后提交消费，并跳转到支付结果界面
	public void checkoutCallBackMethod(final String memberGuid,final CashierEventArgs e) {
		// Runs on a new thread and submits the same CompleteConsumeOverride call as
		// CheckOut_ConsumeCompleted, but with the memberGuid parameter, which shadows the field.
		// Any non-empty result opens sweepNoticeAct whether the server reported success or
		// failure.
		new Thread() {
			public void run() {
				Object[] results;
				try {
					String action = "ManualPoint/CompleteConsumeOverride";
					results = NetworkService
							.getRemoteClient()
							.Call(action,
									new Object[] { new DataRecord(),
											getGoodNote(e).toString(), memberGuid,
											e.getPassword(),e.getUsedCoupon().toString()
											});
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(" 回调返回的结果  --》" + i + "  " + results[i]);
					}
					if (results.length > 0) {
						boolean isSuc = Boolean.valueOf(results[0].toString());
						final Intent intent = new Intent();
						intent.setClass(getApplicationContext(), sweepNoticeAct.class);
						intent.putExtra("status", isSuc);
						// The failure message is sent only when results[0] parses as false; the
						// order number at index 2 is sent in both cases.
						intent.putExtra("msg", isSuc ? "" : results[1].toString());
						intent.putExtra("totalPay", String.valueOf(e.getPaidThirdpay()) + "");
						intent.putExtra("orderNo", results[2].toString());
						intent.putExtra("orderTime", results[6].toString());
						intent.putExtra("payType", e.getThirdPayName());
						intent.putExtra("couponDR", DataRecord.Parse(results[3].toString()));
						intent.putExtra("sendPhoneNum", results[4] == null ? "" : results[4].toString());
						intent.putExtra("ManualPoint", true);
						intent.putExtra("reutrnOne", true);
						intent.putExtra("issuccess", Boolean.valueOf(results[0].toString()));
						startActivity(intent);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					ThrowException(e1);
				}
			};
		}.start();
	}
	
	/**
	 * On success, records the order number as pointNoteId, plays the sound and, for local
	 * printing, fetches bill type 1 data to fill the memo, time and earned-point print fields. It
	 * then shows the server message, and pressing OK runs checkIsPrint. The progress dialog is
	 * dismissed on both outcomes.
	 */
	public void endPayAction(Object[] objResult){
		if (Boolean.parseBoolean(objResult[0].toString())) {// 消费成功
			pointNoteId = objResult[2].toString();
			if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}
			if (Global.getLocalPrint()) {
				try {
					Object[] result = NetworkService
							.getRemoteClient()
							.Call(
									"BillManagement/GetBillDataByBillNumber",
									new Object[] { 1, pointNoteId });
					if (result.length > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0]
								.toString());
						ManualPointPrintUtil.meno = (String) dataRecord
								.getRow(0).get("Meno");
						// A non-empty OperateTime has its dashes turned into slashes to match the
						// fallback pattern yyyy/MM/dd HH:mm:ss; the current time is used when the
						// field is empty or no bill is returned.
						if (!"".equals(dataRecord.getRow(0).get("OperateTime"))) {
							ManualPointPrintUtil.consumeTime = ((String) dataRecord
									.getRow(0).get("OperateTime")).replace("-",
									"/").trim();
						} else {
							ManualPointPrintUtil.consumeTime = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss").format(new Date());
						}
						// Without a member there are no earned points to print, so the field is
						// cleared instead of read from the bill.
						if (memberGuid.equals("")) {
							ManualPointPrintUtil.getPoint = "";
						} else {
							ManualPointPrintUtil.getPoint = ((String) dataRecord
									.getRow(0).get("Point")).trim();
						}
					} else {
						ManualPointPrintUtil.consumeTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final String message = objResult[1].toString();
			final String couponDR = objResult[3].toString();
			DataRecord.Parse(couponDR);
			ShowMsgBox(message, "提示", R.string.string_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							checkIsPrint();
						}
					});

		} else {
			ShowMsgBox(objResult[1].toString(), "提示", R.string.string_ok, null);
		}

		UpdateView(new ViewUpdate() {

			@Override
			public void OnUpdate() {
				DismissProDlg();
			}
		});
	}

	/**
	 * Same success handling as endPayAction, but the values arrive as arguments instead of an
	 * array. A non-empty coupon record leads to SendCoupon with RequestCode 6, and its return
	 * triggers checkIsPrint through onActivityResult; otherwise checkIsPrint runs directly. A
	 * failure only shows the message.
	 */
	public void manualPointCommonMethod(boolean isSuccess, String message,
			String orderNo, DataRecord couponDR,String sendPhoneNum) {
		SplashScreen.myLog("快速消费普通支付完成后回调方法------>");
		if (isSuccess) {// 消费成功
			pointNoteId = orderNo;
			if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
				mediaPlayer.start();
			}
			if (Global.getLocalPrint()) {
				try {
					Object[] result = NetworkService
							.getRemoteClient()
							.Call(
									"BillManagement/GetBillDataByBillNumber",
									new Object[] { 1, pointNoteId });
					if (result.length > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0]
								.toString());
						ManualPointPrintUtil.meno = (String) dataRecord
								.getRow(0).get("Meno");
						if (!"".equals(dataRecord.getRow(0).get("OperateTime"))) {
							ManualPointPrintUtil.consumeTime = ((String) dataRecord
									.getRow(0).get("OperateTime")).replace("-",
									"/").trim();
						} else {
							ManualPointPrintUtil.consumeTime = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss").format(new Date());
						}
						if (memberGuid.equals("")) {
							ManualPointPrintUtil.getPoint = "";
						} else {
							ManualPointPrintUtil.getPoint = ((String) dataRecord
									.getRow(0).get("Point")).trim();
						}
					} else {
						ManualPointPrintUtil.consumeTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (couponDR == null || couponDR.getRows().size() <= 0) { // 如果没有优惠券可领用，则弹出打印
																		// 否则跳转到优惠券领用界面
				checkIsPrint();
			} else {
				final Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				// The card number comes from the first CardId value of the loaded member, or ""
				// when no member was loaded.
				intent.putExtra("MemberId", memberInfo == null ? ""
						: (String) memberInfo.getColumn("CardId").get(0));
				intent.putExtra("CouponList", couponDR);
				intent.putExtra("PhoneNum", sendPhoneNum);
				intent
						.putExtra("SourceActivity",
								"draderel.AndroidClient.ManualPoint.MainAct");
				intent.putExtra("RequestCode", 6);
				intent.putExtra("GoodsNoteId", pointNoteId);
				intent.putExtra("Message", message);
				intent.putExtra("ManualPoint", true); // 是否是快速消费标识

				((MainGroupAct) getParent()).UpdateView(new ViewUpdate() {

					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent())
								.startSubActivity(SendCoupon.class, intent,
										true, false);
					}
				});
			}
			UpdateView(new ViewUpdate() {

				@Override
				public void OnUpdate() {
					DismissProDlg();
				}
			});
		} else { // 消费失败
			ShowMsgBox(message, "提示", R.string.string_ok, null);
		}
	}



	/**
	 * Blocking call made on the caller's thread, from onCreate and from onActivityResult. It sets
	 * inputType from params[0] and rate from params[1], keeps params for calculatePoint, and
	 * closes the screen if nothing comes back. The progress dialog is dismissed on every path.
	 */
	private void GetParams() {
		String action = "ManualPoint/GetParameter";
		try {
			params = NetworkService.getRemoteClient().Call(action,
					new Object[] { memberGuid });
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
		// If Call throws, params keeps its earlier value, which is null on the first load, so the
		// screen then shows the failure message and finishes.
		if (params != null && params.length > 0) {
			inputType = params[0].toString();

			rate = new BigDecimal(params[1].toString());

			for (int i = 0; i < params.length; i++) {
				SplashScreen.myLog("快速消费参数获取----> " + params[i] + "  === ");
			}
		} else {
			ShowMsgBox(null, "参数获取失败!");
			finish();
		}
		DismissProDlg();
	}
	
	/**
	 * Asks ManualPoint/CheckIsRepeat whether this member and amount text match a recent
	 * submission. A remote error goes to ThrowException and counts as "not a repeat".
	 */
	private boolean IsRepeatSubmit(String memberGuid, String point){
		boolean isRepeat = false;
		try{
			String action = "ManualPoint/CheckIsRepeat";
			Object[] results = NetworkService.getRemoteClient().Call(action,
					new Object[] { memberGuid, point });
			isRepeat = Boolean.valueOf(results[0].toString());					
		} catch(Exception e){
			ThrowException(e);
		}
		
		return isRepeat;
	}


	/**
	 * Loads member details asynchronously when a member is set. With no member, it clears the
	 * member fields of ManualPointPrintUtil so a later receipt does not carry a previous member's
	 * data.
	 */
	private void GetMemberInfo() {
		if (memberGuid.length() > 0) {
			String action = "BusinessCenter/GetMemberInfo";
			try {
				NetworkService.getRemoteClient().CallAsync(action,
						new Object[] { memberGuid }, new RPCCallBack() {

							@Override
							public void CallBack(Object obj, Object[] results) {
								AsyncLoadMemberInfo(obj, results);
							}
						}, null);
			} catch (Exception e) {
				ThrowException(e);
				e.printStackTrace();
			}
		} else {
			ManualPointPrintUtil.memberCardNumber = null;
			ManualPointPrintUtil.memberName = null;
			ManualPointPrintUtil.availablePoint = null;
			ManualPointPrintUtil.availableValue = null;
		}
	}

	/**
	 * Runs in the RPC callback and does nothing when no result arrived. In amount mode ("false")
	 * it labels the amount with the rate, shows the member's fields, records cardId, focuses the
	 * amount and closes the progress dialog. In every other mode it triggers the dialog that leads
	 * back.
	 */
	private void AsyncLoadMemberInfo(Object obj, Object[] results) {
		if (results.length > 0) {
			memberInfo = DataRecord.Parse(results[0].toString());

			if (inputType.equals("false")) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						if ("Money".equals("Money")) {
							((TextView) findViewById(R.id.ManualPoint_Unit_txt))
									.setText("金额:");
							((TextView) findViewById(R.id.ManualPoint_UnitRate_txt))
									.setText("(1元=" + String.valueOf(rate)
											+ "分)");
							System.out.println("积分系数：" + String.valueOf(rate));
						}
					}
				});

				// Values are copied out of memberInfo here, on the callback thread, and only read
				// later inside the UI update.
				Hashtable<String, String> dic = new Hashtable<String, String>();
				dic.put("CardId", (String) memberInfo.getColumn("CardId").get(0));
				dic.put("TrueName", (String) memberInfo.getColumn("TrueName")
						.get(0));
				dic.put("MemberGroupName",
						(String) memberInfo.getColumn("MemberGroupName").get(0));
				dic.put("EnablePoint",
						(String) memberInfo.getColumn("EnablePoint").get(0));
				dic.put("DurationTime",
						(String) memberInfo.getColumn("DurationTime").get(0));
				dic.put("AvailableValue",
						(String) memberInfo.getColumn("AvailableValue").get(0));

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((TextView) findViewById(R.id.ManualPoint_CardID_txt))
								.setText(dic.get("CardId"));
						// Set on the UI thread and sent later as MemberId to PayNoticeAct and
						// NewCodeAct.
						cardId = dic.get("CardId");
						((TextView) findViewById(R.id.ManualPoint_Name_txt))
								.setText(dic.get("TrueName"));
						((TextView) findViewById(R.id.ManualPoint_GroupName_txt))
								.setText(dic.get("MemberGroupName"));
						((TextView) findViewById(R.id.ManualPoint_AvailablePoint_txt))
								.setText(dic.get("EnablePoint"));
						((TextView) findViewById(R.id.ManualPoint_DurationTime_tv))
								.setText(dic.get("DurationTime"));
						((TextView) findViewById(R.id.ManualPoint_AvailableValue_tv))
								.setText(dic.get("AvailableValue"));
						// The card number and name are stored for printing; available point and
						// value are fetched separately in skipToPrint.
						ManualPointPrintUtil.memberCardNumber = dic.get("CardId");
						ManualPointPrintUtil.memberName = dic.get("TrueName");
						UtilTool.getFocus(amountEdt);
						DismissProDlg();
					}
				});

			} else {

				handler.sendEmptyMessage(0);

			}
		}
	}

	/**
	 * Request code 0 is the card reader (switch member and reload), 2 is checkout (submit the
	 * consumption with a progress dialog), and 6 is the coupon screen (go on to the print check).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				GetParams();
				GetMemberInfo();
				break;

			default:
				break;
			}
			break;

		case 2:
			switch (resultCode) {
			case RESULT_OK:
				final CashierEventArgs e = (CashierEventArgs) data
						.getSerializableExtra("args");
				ShowProDlg("消费处理中，请稍候...");
				CheckOut_ConsumeCompleted(e);
				break;
			}
			break;

		case 6: //领取完优惠券后回到快速积分界面，判断是否需要打印

			this.checkIsPrint();

			break;
		}
	}

	// 领券完成，判断是否需要打印，
	public void checkIsPrint() {
		// Prints only after an order number was recorded and the local Parameters table has a
		// ManuelPoint row with Value '1'.
		if (!pointNoteId.equals("")) {
			// 判断参数表中是否需要打印
			Cursor cursor = getDB()
					.query(
							"Select count(*) from Parameters where KeyName='ManuelPoint' and Value='1'");
			final int count = cursor.getInt(0);
			cursor.close();
			if (count > 0) {// 如果需要打印小票
				skipToPrint(pointNoteId);
			}
		}
	}

	/**
	 * For local printing, it refreshes the member's available point and value and copies store and
	 * operator details into ManualPointPrintUtil. It then opens NewPrintViewAct with RequestCode
	 * 7, the print action, the member and order parameters, and the print helper's class name.
	 */
	private void skipToPrint(final String pointNoteId) {
		SplashScreen.myLog("快速消费普通支付完成打印方法------>");
		if (Global.getLocalPrint()) {
			if (memberGuid.length() > 0) {
				try {
					Object[] result = NetworkService
							.getRemoteClient()
							.Call(
									"BusinessCenter/GetMemberAvailableData",
									new Object[] { memberGuid });
					if (result.length > 0) {
						DataRecord dataRecord = DataRecord.Parse(result[0]
								.toString());
						ManualPointPrintUtil.availablePoint = ((String) dataRecord
								.getRow(0).get("EnablePoint")).toString()
								.trim();
						ManualPointPrintUtil.availableValue = ((String) dataRecord
								.getRow(0).get("EnableValue")).toString()
								.trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ManualPointPrintUtil.otherNameOnConsume = Global
					.getOtherNameOnConsume();
			ManualPointPrintUtil.billFooter = Global.getBillFooter();
			ManualPointPrintUtil.businessName = Global.getBusinessName();
			ManualPointPrintUtil.billNumber = pointNoteId;
			ManualPointPrintUtil.storeName = Global.getStoreName();
			ManualPointPrintUtil.telephone = Global.getBusinessTel();
			ManualPointPrintUtil.opertion = Global.getUserAccount();

		}
		final Intent intent = new Intent();
		intent.putExtra("Index", "8");
		intent.putExtra("Title", "快速积分");
		// When launched from the business center, printing is manual and control returns to the
		// caller's SourceActivity; otherwise printing starts automatically and the source is the
		// card reader screen.
		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
			intent.putExtra("SourceActivity",
					getIntent().getStringExtra("SourceActivity"));
		} else {
			intent.putExtra("AutoPrint", true);
			intent
					.putExtra("SourceActivity",
							"draderel.AndroidClient.CommonModule.ReadCardAct");
		}
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.ManualPoint.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("RequestCode", 7);
		intent
				.putExtra("Action",
						"ManualPoint/ManualPointPrintAndroidPos");
		intent.putExtra("Params", new String[] { memberGuid, pointNoteId });
		intent
				.putExtra("PrintUtilClassName",
						"draderel.AndroidClient.ManualPoint.ManualPointPrintUtil");

		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						NewPrintViewAct.class, intent, true, true);
			}
		});
	}

}
