/*
 * Shows a member's rule-based count top-up items, lets the cashier tick items, and totals the
 * ticked rows. It sends the member to a checkout screen, then submits the purchase to the server
 * and moves on to a third-party payment screen or a print preview. onCreate loads the member
 * asynchronously, and that callback then fetches the rule list into listItems, the list the
 * adapter displays. Ticking rows flips each row's "isCheck" string and posts message 1 so the
 * handler can recompute totalMoney. Results come back through onActivityResult: request 0 from
 * ReadCardAct reloads the member, and request 1 from NewCheckOutAct triggers
 * CheckOut_ConsumeCompleted. Background threads hand all UI work to UpdateView, and printing data
 * is staged in AddRuleCountPrintUtil's static fields.
 */
package draderel.AndroidClient.AddRuleCount;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Cashier.PayNoticeAct;
import draderel.AndroidClient.CommonModule.NewApplyAct;
import draderel.AndroidClient.CommonModule.NewCheckOutAct;
import draderel.AndroidClient.CommonModule.NewCodeAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.CommonModule.sweepNoticeAct;
import draderel.AndroidClient.Components.Adapter.AddRuleCountAdpter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.CashierEventArgs;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class MainAct extends BaseActivityChild {

	private TextView totalNumTv;
	private ListView listView;
	private MenuItem readCardBtn;
	private MenuItem confirmBtn;
	private AddRuleCountAdpter addRuleCountAdpter;
	private List<Map<String, String>> listItems;
	private String memberGuid;
	private DataRecord memberInfo;
	/**
	 * Lock taken only by AsyncLoadMemberInfo while it parses and publishes memberInfo.
	 */
	private Object Obj = new Object();
	/**
	 * Set in initView to the most recently created instance so other code can reach the live
	 * screen statically.
	 */
	public static MainAct context;
	private TextView totalPaidTv;
	/**
	 * Sum of the TotalMoney column over ticked rows, rebuilt from zero on each message 1; the
	 * confirm button passes it as the old total, the total and the paid amount.
	 */
	private double totalMoney = 0;
	private String cardId;
	/**
	 * Created during construction on the main thread, so the no-argument Handler posts to the UI
	 * looper; it is also handed to the adapter, which can send message 1 itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				totalMoney = 0;
				// The loop is bounded by the adapter's list but reads listItems, so both must hold
				// the same rows. Example: ticked rows with TotalMoney "30" and "12.5" give 42.5.
				for (int j = 0; j < addRuleCountAdpter.getList().size(); j++) {
					if (listItems.get(j).get("isCheck").equals("true")) {
						totalMoney += Double.parseDouble(listItems.get(j).get("TotalMoney"));
					}
				}
				// Concatenation uses Double.toString, so whole amounts show with a trailing ".0",
				// for example 30.0.
				totalPaidTv.setText(totalMoney + "");
				addRuleCountAdpter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrulecount);
		initView();
		setOnClick();
		LoadMemberInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("规则充次");
		setButtonContent("返回");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void initView() {
		context = this;
		// memberGuid stays null when the extra is missing, and LoadMemberInfo calls length() on
		// it.
		if (getIntent().getStringExtra("memberGuid") != null) {
			memberGuid = getIntent().getStringExtra("memberGuid");
		}
		totalNumTv = (TextView) findViewById(R.id.addrulecount_total_tv);
		listView = (ListView) findViewById(R.id.addrulecount_listview);
		readCardBtn = (MenuItem) findViewById(R.id.menuReadCard);
		confirmBtn = (MenuItem) findViewById(R.id.menuConfirm);
		totalPaidTv = (TextView) findViewById(R.id.addrulecount_totalpaid_textview);

		// This list instance is shared with the adapter, so later code refills it in place with
		// clear and addAll instead of replacing it.
		listItems = new ArrayList<Map<String, String>>();
		addRuleCountAdpter = new AddRuleCountAdpter(MainAct.this, listItems,
				handler);
		listView.setAdapter(addRuleCountAdpter);
	}

	public void setOnClick() {
		// Opens ReadCardAct with request code 0; the chosen member comes back through
		// onActivityResult case 0, which reloads everything.
		readCardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("RequestCode", 0);
				intent.putExtra("targetActivity",
						MainAct.class.getCanonicalName());
				intent.putExtra("startNewActivity", false);
				intent.putExtra("SourceActivity",
						MainAct.class.getCanonicalName());
				intent.putExtra("IsDestroy", false);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						ReadCardAct.class, intent, true);
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The adapter's check counter is raised and lowered by the item-click listener
				// below. It is checked first so an empty selection shows a message box instead of
				// starting checkout.
				if (addRuleCountAdpter.getCheckNum() > 0) {

					if (listItems.size() > 0) {
						// The print list is static and shared, so it is cleared before the
						// currently ticked rows are copied into it.
						AddRuleCountPrintUtil.list.clear();
						for (int i = 0; i < listItems.size(); i++) {
							if (Boolean.parseBoolean(listItems.get(i)
									.get("isCheck").trim())) {
								Map<String, String> map = new Hashtable<String, String>();
								// The item name is the text between the first 【 and 】 in RuleDesc;
								// "规则【A】" yields "A". Both brackets must be present, or substring
								// throws.
								String baseString = listItems.get(i)
										.get("RuleDesc").trim();
								map.put("itemName", baseString
										.substring(
												baseString.indexOf("【") + 1,
												baseString.indexOf("】"))
										.trim());
								map.put("totalCount", listItems.get(i)
										.get("Count").trim());

								map.put("totalMoney", listItems.get(i)
										.get("TotalMoney").trim());
								AddRuleCountPrintUtil.list.add(map);

							}
						}
					}

					ShowProDlg("准备结账中，请稍候...");
					// The remote Call blocks, so the parameter fetch runs off the UI thread while
					// the progress dialog shows.
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String name = "MemberConsume/GetConsumeParaMeter";
								// Row 0 of the consume parameters is overridden so checkout cannot
								// edit the total and allows points, then the whole record is
								// passed as "Param".
								DataRecord ConsumeParaMeterData = DataRecord
										.Parse(NetworkService.getRemoteClient()
												.Call(name, new Object[0])[0].toString());
								((Map<String, String>) ConsumeParaMeterData
										.getRow(0)).put("IsModifyTotalMoney",
										"false");
								((Map<String, String>) ConsumeParaMeterData
										.getRow(0)).put("IsPointConsume", "true");

								Bundle data = new Bundle();
								Intent intent = new Intent();

								// memberInfo row 0 must already hold Mobile, EnablePoint and
								// EnableValue; non-numeric values make parseDouble throw into the
								// catch below.
								data.putString("phoneNumber", memberInfo
										.getRow(0).get("Mobile"));
								data.putString("memberGuid", memberGuid);
								data.putBoolean("IsSingleSelection", false);
								data.putBoolean("IsEnabledMeno", true);
								data.putDouble("EnablePoint", Double
										.parseDouble(memberInfo.getRow(0).get(
												"EnablePoint")));
								data.putDouble("EnableValue", Double
										.parseDouble(memberInfo.getRow(0).get(
												"EnableValue")));
								data.putDouble("OldTotalMoney", totalMoney);
								data.putDouble("TotalMoney", totalMoney);
								data.putDouble("TotalPaid", totalMoney);
								data.putString("Param",
										ConsumeParaMeterData.toString());
								data.putInt("OperateType", 2);
								data.putBoolean("IsView", false);
								intent.putExtras(data);
								// Request code 1 is matched in onActivityResult to hand the
								// cashier result to CheckOut_ConsumeCompleted.
								intent.putExtra("RequestCode", 1);
								intent.putExtra("SourceActivity",
										MainAct.class.getCanonicalName());
								intent.putExtra("title", "规则充次");
								intent.putExtra("showCoupon", true);// 展示优惠券
								intent.putExtra("showThirdPay", true);

								intent.putExtra("goodsNames", "规则充次"+"[微pos]");// 商品名称
								// Starting the sub-activity and dismissing the dialog are posted
								// through UpdateView because this code runs on the worker thread.
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										((NewBaseActivityGroup) getParent())
												.startSubActivity(
														NewCheckOutAct.class,
														intent, true);
										DismissProDlg();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								ThrowException(e);
							}
						}
					}).start();
				} else {
					MainAct.this.ShowMsgBox("没有选择任何充次项！", "提示", "确定", null);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Tapping a row flips its "isCheck" string and moves the adapter's counter by one,
				// keeping the counter equal to the number of ticked rows.
				if (listItems.get(position).get("isCheck").equals("true")) {
					listItems.get(position).put("isCheck", "false");
					int num = addRuleCountAdpter.getCheckNum();
					addRuleCountAdpter.setCheckNum(--num);
				} else {
					listItems.get(position).put("isCheck", "true");
					int num = addRuleCountAdpter.getCheckNum();
					addRuleCountAdpter.setCheckNum(++num);
				}
				// Message 1 makes the handler recompute totalMoney and refresh the list.
				handler.sendEmptyMessage(1);
			}
		});
	}

	private void LoadMemberInfo() {
		try {
			ShowProDlg("加载用户信息...");
			// The member is fetched only for a non-empty guid.
			if (memberGuid.length() > 0) {
				String name = "BusinessCenter/GetMemberInfo";
				// The callback fills memberInfo before calling getRuleCountList, which needs
				// MemberGroupGuid from memberInfo to build its filter.
				NetworkService.getRemoteClient().CallAsync(name,
						new Object[] { memberGuid }, new RPCCallBack() {
							@Override
							public void CallBack(Object cookie, Object[] result) {
								AsyncLoadMemberInfo(cookie, result);
								getRuleCountList();
							}
						}, null);
			}
		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	private void AsyncLoadMemberInfo(Object cookie, Object[] result) {
		// memberInfo is reset first, so an empty server result leaves it as an empty record rather
		// than the previous member.
		memberInfo = new DataRecord();
		synchronized (Obj) {
			if (result.length > 0) {
				memberInfo = DataRecord.Parse(result[0].toString());
				final Hashtable<String, String> dic = new Hashtable<String, String>();
				// cardId is kept in a field because thirdPay later sends it as the MemberId extra.
				cardId = memberInfo.getColumn("CardId").get(0);
				dic.put("CardId", cardId);
				dic.put("TrueName",
						memberInfo.getColumn("TrueName").get(0).toString());
				dic.put("MemberGroupName", memberInfo
						.getColumn("MemberGroupName").get(0).toString());
				dic.put("DurationTime", memberInfo.getColumn("DurationTime")
						.get(0).toString());
				dic.put("EnablePoint",
						memberInfo.getColumn("EnablePoint").get(0).toString());
				dic.put("EnableValue",
						memberInfo.getColumn("EnableValue").get(0).toString());
				// The text views and the static card number and member name used for printing are
				// set on the UI thread, and the progress dialog closes there.
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((TextView) findViewById(R.id.addrulecount_CardID_txt))
								.setText(dic.get("CardId"));
						AddRuleCountPrintUtil.memberCardNumber = dic.get(
								"CardId").trim();

						((TextView) findViewById(R.id.addrulecount_Name_txt))
								.setText(dic.get("TrueName"));
						AddRuleCountPrintUtil.memberName = dic.get("TrueName")
								.trim();
						((TextView) findViewById(R.id.addrulecount_membergroup_txt))
								.setText(dic.get("MemberGroupName"));
						((TextView) findViewById(R.id.addrulecount_usertime_txt))
								.setText(dic.get("DurationTime"));
						((TextView) findViewById(R.id.addrulecount_point_txt))
								.setText(dic.get("EnablePoint"));
						((TextView) findViewById(R.id.addrulecount_value_txt))
								.setText(dic.get("EnableValue"));
						DismissProDlg();
					}
				});
			} else {
				DismissProDlg();
			}
		}
	}

	public void getRuleCountList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String name1 = "AddRuleCount/GetCountAddByGoodsItemPaged";
					// Matches rules whose MemberGroupGuids contains the member's group guid, or
					// that have no group. Group guid "g1" gives "(MemberGroupGuids LIKE '%g1%' OR
					// MemberGroupGuids IS NULL)".
					String couponWhereStr = "(MemberGroupGuids LIKE '%"
							+ memberInfo.getRow(0).get("MemberGroupGuid")
							+ "%' OR MemberGroupGuids IS NULL)";
					// Offset 0 and Integer.MAX_VALUE as page size ask for every matching rule in
					// one page.
					Object[] results = NetworkService.getRemoteClient().Call(
							name1,
							new Object[] { couponWhereStr, 0,
									Integer.MAX_VALUE, "" });
					if (results != null) {
						// results[1] holds the rows and results[0] the total count shown in
						// totalNumTv.
						DataRecord dr = DataRecord.Parse(results[1].toString());
						final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						// Each row starts unticked with the string "false", which the handler and
						// the click listener compare with equals.
						for (int i = 0; i < dr.getRows().size(); ++i) {
							((Map<String, String>) dr.getRow(i)).put("isCheck",
									"false");
							rows.add(dr.getRow(i));
						}
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								// The list is swapped on the UI thread, so the adapter never sees
								// a half-filled list; earlier ticks are discarded.
								listItems.clear();
								listItems.addAll(rows);
								totalNumTv.setText("总记录：" + results[0].toString());
								addRuleCountAdpter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();
	}

	/**
	 * Runs after checkout returns RESULT_OK. It builds a payment note and item records from the
	 * ticked rows, submits them in one call, then branches on whether a third-party payment name
	 * is set.
	 */
	public void CheckOut_ConsumeCompleted(final CashierEventArgs e) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// 组件消费流水
					DataRecord strGoodNote = new DataRecord();
					// Sixteen note columns, filled by AddRow in the same order. paidPoint fills
					// both paidPoint and TotalPoint, and paidCoupon is the first used coupon's
					// CouponMoney, or "0" when none was used.
					strGoodNote.AddColumns(
							"OldTotalMoney", "totalPrice", "TotalPaid",
							"paidMoney", "paidValue", "paidPoint", "cardMoney",
							"TotalPoint", "meno", "otherMoney", "cardMeno",
							"otherMeno", "DynamicId", "thirdPaid",
							"thirdPayType", "paidCoupon");
					strGoodNote
							.AddRow(e.getOldTotalMoney(), e.getTotalMoney(), e
									.getTotalPaid(), e.getPaidMoney(), e
									.getPaidValue(), e.getPaidPoint(), e
									.getBankCardMoney(), e.getPaidPoint(), e
									.getMeno(), e.getPaidOther(),
									"",
									"",
									e.getThirdPayNumber(), e.getPaidThirdpay(),
									e.getThirdPayType(), e.getUsedCoupon()
											.getRows().size() == 0 ? "0" : e
											.getUsedCoupon().getRow(0)
											.get("CouponMoney"));
					// 组件购买商品项目
					DataRecord strGoodItems = new DataRecord();
					// Item columns come from row 0's keys, so listItems must be non-empty. Each
					// row's values are added by iterating its own keys, so every row's key order
					// must match row 0's.
					for (String col : listItems.get(0).keySet()) {
						strGoodItems.AddColumns(col);
					}
					// The four extra columns line up with the four values appended per row:
					// TotalMoney as PaidPrice, two blanks, and the memo prefixed with "[微pos]".
					strGoodItems.getColumns().add("PaidPrice");
					strGoodItems.getColumns().add("DeductStaffGuids");
					strGoodItems.getColumns().add("IsAssignItems");
					strGoodItems.getColumns().add("Meno");
					for (int k = 0; k < listItems.size(); k++) {
						if (listItems.get(k).get("isCheck").equals("true")) {
							List<String> paramsList = new ArrayList<String>();

							for (String col : listItems.get(k).keySet()) {
								paramsList.add(listItems.get(k).get(col));
							}
							paramsList.add(listItems.get(k).get("TotalMoney"));
							paramsList.add("");
							paramsList.add("");
							paramsList.add("[微pos]"+e.getMeno());
							strGoodItems.AddRow(paramsList);
						}
					}
					String name = "AddRuleCount/AddCountNoteByRuleForCoupon";
					// The server returns a success flag in result[0] and a message in result[1];
					// the call blocks this worker thread.
					Object[] result = NetworkService.getRemoteClient().Call(
							name,
							new Object[] { strGoodNote.toString(),
									strGoodItems.toString(), memberGuid,
									e.getPassword(),
									e.getUsedCoupon().toString() });
					if (result.length > 0) {

						// A failure message is shown, but the code still goes on to the
						// third-party or finishing branch with the same result.
						if (!Boolean.parseBoolean(result[0].toString()
								.toLowerCase())) {
							ShowMsgBox(result[1].toString(), "提示", "确定", null);
						}

						// A non-empty third-party pay name sends the flow to thirdPay; otherwise
						// endPayAction finishes, and may print.
						if (!TextUtils.isEmpty(e.getThirdPayName())) {
							thirdPay(e, result, strGoodItems);
						} else {
							endPayAction(result);
						}

					}
				} catch (Exception e2) {
					e2.printStackTrace();
					MainAct.this.ThrowException(e2);
				}
			}
		}).start();
	}

	/**
	 * Picks a label from the third-party type code. Type "1" hands the server results to the
	 * checkout screen's own routine and returns at once. Other types show a failure dialog, a
	 * result notice when a customer pay code was scanned, or a QR code screen otherwise.
	 */
	public void thirdPay(final CashierEventArgs e, Object[] results,
			DataRecord dr) {
		final boolean isSuc = Boolean.parseBoolean(results[0].toString());
		if (e.getThirdPayType().equals("0")) {
			payTypeName = "支付宝支付";
		} else if (e.getThirdPayType().equals("1")) {
			payTypeName = "银行卡支付";
			NewCheckOutAct.context.payByHbimpos(results);
			return;
		} else if (e.getThirdPayType().equals("2")) {
			payTypeName = "微信支付";
		} else if (e.getThirdPayType().equals("3")) {
			payTypeName = "百度钱包";
		}
		// On failure the dialog's confirm button opens NewApplyAct with the current payTypeName.
		if (!isSuc) {
			SplashScreen.myLog("devuser --- >>  支付111 ");// 支付失败弹框提示开通
			ShowMsgBox(
					results[1].toString() + "，" + "无法完成支付" + "\n" + "点击【确认】申请开通！",
					"提示", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							((MainGroupAct) getParent())
									.UpdateView(new ViewUpdate() {
										@Override
										public void OnUpdate() {
											Intent intent = new Intent();
											intent.putExtra("thirdpayType",
													payTypeName);
											((NewBaseActivityGroup) getParent())
													.startSubActivity(
															NewApplyAct.class,
															intent, true);
										}
									});
						}
					}, "取消", null);
		} else {

			// A scanned pay code means the payment is already settled, so PayNoticeAct shows the
			// result. results[4] is the order number and results[6] the order time.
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
						intent.putExtra(
								"totalPay",
								new StringBuilder().append(
										String.valueOf(e.getPaidThirdpay()))
										.toString());
						intent.putExtra("orderNo",
								isSuc ? results[4].toString() : "");
						intent.putExtra("orderTime", results[6].toString());
						startActivity(intent);
					}
				});
			} else {

				// Without a pay code the customer scans a generated code, so NewCodeAct gets
				// results[5] as codeUrl plus the note, items and cashier args.
				Intent intent = new Intent();
				intent.putExtra("thirdPay",
						String.valueOf(e.getPaidThirdpay()));
				intent.putExtra("title", payTypeName);
				if (e.getThirdPayType().equals("0")) {
					intent.putExtra("meno", "请使用【支付宝钱包】-"
							+ "【扫一扫】扫描该二维码");
					intent.putExtra("descriptionMeno",
							"请扫描【支付宝钱包】-【付款码】的二维码");

				} else if (e.getThirdPayType().equals("2")) {
					intent.putExtra("meno",
							"请使用【微信】-【扫一扫】扫描该二维码");
					intent.putExtra("descriptionMeno", "请扫描【微信】-【我-钱包-刷卡】的二维码");

				} else if (e.getThirdPayType().equals("3")) {
					intent.putExtra("meno",
							"请使用【手机百度】-【我-我的钱包-扫一扫】扫描该二维码");
					intent.putExtra("descriptionMeno",
							"请扫描【百度钱包-码上买】的二维码");

				}

				intent.putExtra("goodsItemDr", dr);
				intent.putExtra("orderNo", results[4].toString());
				intent.putExtra("cashierEventArgs", e);
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("codeUrl", isSuc ? results[5].toString() : "");
				intent.putExtra("type", e.getThirdPayType());
				intent.putExtra("totalPay",
						new StringBuilder()
								.append(String.valueOf(e.getPaidThirdpay()))
								.toString());
				intent.putExtra("AddRuleCount", true);
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("MemberId", cardId);
				intent.putExtra("fromBusinessCenter", getIntent()
						.getBooleanExtra("fromBusinessCenter", false));
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								NewCodeAct.class, intent, true);
					}
				});
			}
		}

	}

	/**
	 * Written by thirdPay and read later inside the failure dialog's callback, so it must be a
	 * field rather than a local.
	 */
	private String payTypeName = "";

	public void endPayAction(Object[] result) {
		// Only the exact string "True" counts as success here; any other casing goes to the
		// message branch.
		if (result[0].toString().equals("True")) {
			// 判断打印
			final String billNumber = result[2].toString().trim();
			// 获取打印数据
			if (Global.getLocalPrint()) {
				try {
					// For local printing, bill type 4 is fetched to get the memo and operate time.
					// Dashes become slashes, so a "yyyy-MM-dd HH:mm:ss" value prints as
					// "yyyy/MM/dd HH:mm:ss".
					Object[] billInfoResult = NetworkService
							.getRemoteClient()
							.Call("BillManagement/GetBillDataByBillNumber",
									new Object[] { 4, billNumber });
					if (billInfoResult.length > 0) {
						DataRecord dataRecord = DataRecord
								.Parse(billInfoResult[0].toString());
						AddRuleCountPrintUtil.meno = dataRecord.getRow(0).get(
								"Meno");
						if (billNumber.equals(dataRecord.getRow(0)
								.get("BillNumber").trim())) {
							AddRuleCountPrintUtil.countTime = dataRecord
									.getRow(0).get("OperateTime")
									.replace("-", "/").trim();
						} else {
							// If the bill number returned differs from the one requested, or no
							// bill comes back, the current time is printed instead.
							AddRuleCountPrintUtil.countTime = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss").format(new Date());
						}
					} else {
						AddRuleCountPrintUtil.countTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				} catch (Exception e) {
					// Lookup failures are only logged, so the success dialog still appears and
					// printing uses whatever static values were set before.
					e.printStackTrace();
				}
			}

			MainAct.this.ShowMsgBox("规则充次成功", "提示", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// The Parameters row with KeyName AddRuleCount and Value '1' turns
							// printing on; without it the dialog returns to the previous screen.
							Cursor cursor = getDB()
									.query("Select count(*) from Parameters where KeyName='AddRuleCount' and Value='1'");
							int num = cursor.getInt(0);
							cursor.close();
							if (num > 0) {
								SkipToPrint(billNumber);
							} else {
								((NewBaseActivityGroup) getParent())
										.backToPreviousAct();
							}
						}
					});

		} else {
			MainAct.this.ShowMsgBox(result[1].toString(), "提示", "确定", null);
		}

	}

	/**
	 * Prepares OtherPrintViewAct for the bill. Entry from the business center disables auto-print;
	 * otherwise it prints automatically with ReadCardAct as the source. Request code 7 and the
	 * bill number are passed as Params.
	 */
	private void SkipToPrint(final String billNumber) {
		Intent intent = new Intent();
		intent.putExtra("Title", "规则充次");
		intent.putExtra("Action", "AddCount/AddCountPrintAndroidPos");
		intent.putExtra("Index", "3");
		if (getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity",
					ReadCardAct.class.getCanonicalName());
		}
		intent.putExtra("targetActivity", MainAct.class.getCanonicalName());

		intent.putExtra("startNewActivity", false);
		intent.putExtra("RequestCode", 7);
		intent.putExtra("Params", new String[] { billNumber });
		intent.putExtra("PrintUtilClassName",
				AddRuleCountPrintUtil.class.getCanonicalName());
		// 本地打印获取打印数据
		if (Global.getLocalPrint()) {
			// Local printing reads the store header fields from the static AddRuleCountPrintUtil
			// values set here; the chain store record must have a Tel value in row 0.
			AddRuleCountPrintUtil.billFooter = Global.getBillFooter();
			AddRuleCountPrintUtil.businessName = Global.getBusinessName();
			AddRuleCountPrintUtil.billNumber = billNumber;
			AddRuleCountPrintUtil.storeName = Global.getStoreName();
			AddRuleCountPrintUtil.telephone = Global.getChainStoreInfo()
					.getRow(0).get("Tel").trim();
			AddRuleCountPrintUtil.opertion = Global.getUserAccount();

		}
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						OtherPrintViewAct.class, intent, true, false);
			}
		});
	}

	/**
	 * Request 1 is checkout and runs the submit on success; request 0 is card reading and reloads
	 * the member and rule list for the new guid.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case RESULT_OK:
				CashierEventArgs e = (CashierEventArgs) data
						.getSerializableExtra("args");
				CheckOut_ConsumeCompleted(e);
				break;
			default:
				break;
			}
			break;
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				LoadMemberInfo();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Submits a rule top-up whose item record the caller supplies, then opens sweepNoticeAct with
	 * the outcome. results[4] and results[6] are read whatever the outcome, so the server must
	 * return at least seven entries.
	 */
	public void addRuleCountCheckOutCallBack(final CashierEventArgs e,
			final String emId, final String desValues,
			final DataRecord goodsIitemDr) {
		Thread thread = new Thread() {
			public void run() {
				try {
					String name = "AddRuleCount/AddCountNoteByRuleForCoupon";
					Object[] results = NetworkService.getRemoteClient().Call(name,new Object[] { getGoodNote_l(e),
							goodsIitemDr.toString(), memberGuid,
							e.getPassword(),
							e.getUsedCoupon().toString() });

					if (results.length > 0) {
						boolean issuccess = Boolean.parseBoolean(results[0]
								.toString());

						Intent in = new Intent();
						in.setClass(getApplicationContext(),
								sweepNoticeAct.class);
						in.putExtra("status", issuccess);
						in.putExtra("msg", issuccess ? "" : results[1]
								.toString());
						in.putExtra("totalPay",
								String.valueOf(e.getPaidThirdpay()));
						in.putExtra("orderNo", results[4].toString());
						SplashScreen
								.myLog("返回的订单号是------>" + results[4].toString());
						in.putExtra("orderTime", results[6].toString());

						in.putExtra("payType", e.getThirdPayName());
						in.putExtra("AddRuleCount", true);
						in.putExtra("issuccess", Boolean.valueOf(results[0]
								.toString()));
						startActivity(in);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					MainAct.this.ThrowException(ex);
				}
			}
		};
		thread.start();

	}

	/**
	 * Builds the same sixteen note columns as CheckOut_ConsumeCompleted, except that DynamicId
	 * takes the customer pay code and paidCoupon takes getCouponPaid. The log shows only whether a
	 * pay code exists, masked as "***". Exceptions are only logged, so a partially filled record
	 * can be returned.
	 */
	public static DataRecord getGoodNote_l(CashierEventArgs e) {
		DataRecord strGoodNote = new DataRecord();
		try {
			// 组件消费流水
			strGoodNote.AddColumns(
					"OldTotalMoney",
					"totalPrice",
					"TotalPaid",
					"paidMoney",
					"paidValue",
					"paidPoint",
					"cardMoney",
					"TotalPoint",
					"meno",
					"otherMoney", "cardMeno", "otherMeno", "DynamicId",
					"thirdPaid", "thirdPayType", "paidCoupon");

			// 付款码不写入日志
			SplashScreen.myLog("组装消费实体获取的条码是------>"
					+ (TextUtils.isEmpty(e.getPaycode()) ? "" : "***"));
			strGoodNote
					.AddRow(e.getOldTotalMoney(),
							e.getTotalMoney(),
							e.getTotalPaid(),
							e.getPaidMoney(),
							e.getPaidValue(),
							e.getPaidPoint(),
							e.getBankCardMoney(),
							e.getPaidPoint(),
							e.getMeno(),
							e.getPaidOther(),
							"",
							"",
							e.getPaycode(), e.getPaidThirdpay(),
							e.getThirdPayType(), e.getCouponPaid());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strGoodNote;
	}

	/**
	 * Counts as success when issuccess is true or restMsg contains "操作成功"; restMsg must not be
	 * null. On success it stages print data like endPayAction, but it checks the CountAdd
	 * parameter and prints only when that is on; otherwise it shows a toast.
	 */
	public void addRuleCountCommonMethod(boolean issuccess,
			final String billNumber, String restMsg) {
		// 前往打印
		if (restMsg.contains("操作成功") || issuccess) {

			if (Global.getLocalPrint()) {
				try {
					Object[] billInfoResult = NetworkService
							.getRemoteClient()
							.Call("BillManagement/GetBillDataByBillNumber",
									new Object[] { 4, billNumber });
					if (billInfoResult.length > 0) {
						DataRecord dataRecord = DataRecord
								.Parse(billInfoResult[0].toString());
						AddRuleCountPrintUtil.meno = dataRecord.getRow(0).get(
								"Meno");
						if (billNumber.equals(dataRecord.getRow(0)
								.get("BillNumber").trim())) {
							AddRuleCountPrintUtil.countTime = dataRecord
									.getRow(0).get("OperateTime")
									.replace("-", "/").trim();
						} else {
							AddRuleCountPrintUtil.countTime = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss").format(new Date());
						}
					} else {
						AddRuleCountPrintUtil.countTime = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss").format(new Date());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Cursor cursor = getDB()
					.query("Select count(*) from Parameters where KeyName='CountAdd' and Value='1'");
			int num = cursor.getInt(0);
			cursor.close();
			if (num > 0) {
				SkipToPrint(billNumber);
			}

		} else {
			ShowToast(restMsg);
		}

	}
}
