/*
 * Runs the screen where a member uses up counted (per-use) items, from loading the member's items
 * to submitting the deduction and optionally printing. After the entry animation, member details
 * load asynchronously and the item list loads on a background thread. The user sets cut counts per
 * row through an edit dialog and may pick commission staff through a context menu. The confirm
 * item gathers checked rows into countConsumes and the static lists of CountConsumePrintUtil,
 * checks for a repeat submission, and may pass through a password screen before CutCountConsume
 * sends the bill. Shared state is countItemList, currentPos and the comma-joined staff strings,
 * and menuConfirm stays disabled while a submit is pending.
 */
package draderel.AndroidClient.CountConsume;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import draderel.AndroidClient.AddCount.MultiSelectSpinner;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.CommonModule.DynamicPasswordAct;
import draderel.AndroidClient.CommonModule.OtherPrintViewAct;
import draderel.AndroidClient.CommonModule.PasswordAct;
import draderel.AndroidClient.CommonModule.ReadCardAct;
import draderel.AndroidClient.Components.Adapter.CountConsumeAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CornerListView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.UI.NumericBox;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class MainAct extends BaseActivityChild {

	/**
	 * Empty means no member is chosen, and LoadMemberInfo and LoadCountItems then do nothing; a
	 * successful card read (request code 0) replaces it.
	 */
	private String memberGuid = "";
	private CornerListView lv;
	/**
	 * Rows are built in LoadCountItems. IsChecked holds Boolean false, the string "true" or
	 * Boolean true depending on which handler set it, and readers use Boolean.valueOf(toString())
	 * so every form reads correctly.
	 */
	private List<Map<String, Object>> countItemList;
	private CountConsumeAdapter adapter;
	/**
	 * Rows sent by CutCountConsume; it is cleared and refilled from the checked rows on every
	 * press of the confirm item.
	 */
	private DataRecord countConsumes;
	private TextView totalNumTv;// 显示记录数量
	/**
	 * Both flags come from LoadCountItems (results[1] and results[2]) and choose the password path
	 * in CountConsume.
	 */
	private Boolean isNeedPwd = false;
	private Boolean isNeesDynamicPwd = false;
	/**
	 * Set by item click and long click; the edit dialog, the context menu and the commission
	 * dialog all act on this row.
	 */
	private int currentPos;// 选中项目的位置
	/**
	 * Filled by GetDeductList; each position row becomes one line of the commission dialog.
	 */
	private DataRecord staffList = new DataRecord();
	private DataRecord postitionList = new DataRecord();
	private MultiSelectSpinner employee_sp;
	private CheckBox designation_cb;
	/**
	 * Comma-terminated lists built together in the commission dialog, one designation flag per
	 * matched staff id, e.g. "4,9," and "true,true,"; the confirm handler strips the trailing
	 * comma.
	 */
	private StringBuffer employeeId;
	private StringBuffer designationValues;
	/**
	 * Kept so the OK handler can find the generated spinners and checkboxes by their numeric ids.
	 */
	private AlertDialog adlg = null;
	private LinearLayout memberconsume_commsion_ly;
	private TextView department_tv;
	private DataRecord memberInfo;
	/**
	 * Stays null if a wired headset was on when the screen was set up, so playback is skipped.
	 */
	private MediaPlayer mediaPlayer;
	private MenuItem menuConfirm;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.countconsume_main);
		// The progress dialog stays up until LoadCountItems dismisses it.
		this.ShowProDlg("正在加载...");
		InitComponents();
	}

	@Override
	public void OnAnimationCompleted() {
		// Member details use CallAsync, while the item list uses the blocking Call and so runs on
		// its own thread.
		this.LoadMemberInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoadCountItems();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle("计次消费");
		this.setButtonContent("返回");
	}

	@Override
	protected void onDestroy() {
		// Releases the sound player, which exists only if it was created in InitComponents.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void InitComponents() {
		totalNumTv = (TextView) findViewById(R.id.countconsume_total_tv);
		this.countConsumes = new DataRecord();
		// The column order must match the order in which the confirm handler fills each row list:
		// Id, GoodsItemId, cut count, an empty memo, staff ids, designation flags, RuleGuid,
		// DurationTime.
		this.countConsumes.AddColumns("Id", "GoodsItemId", "Count", "Meno",
				"DeductStaffIds", "IsAssignItems", "RuleGuid", "DurationTime");
		// The success sound is prepared only when no wired headset is reported; CutCountConsume
		// checks the headset again before playing.
		if (!mAudioManager.isWiredHeadsetOn()) {
			mediaPlayer = MediaPlayer.create(this, (R.raw.cutcount));
		}
		if (this.getIntent().getStringExtra("memberGuid") != null) {
			memberGuid = getIntent().getStringExtra("memberGuid");
		}

		this.countItemList = new ArrayList<Map<String, Object>>();
		lv = (CornerListView) findViewById(R.id.CountConsume_lv);
		adapter = new CountConsumeAdapter(this, this.countItemList);
		lv.setAdapter(adapter);
		lv.refreshDrawableState();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Only rows whose IsValid (copied from Flag) parses as "true", ignoring case, open
				// the edit dialog; any other value leaves the row untouched.
				if (Boolean.valueOf(countItemList.get(position).get("IsValid")
						.toString())) {
					currentPos = position;
					ShowFormatDialog();
				}
			}
		});
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo info) {
				menu.setHeaderTitle("菜单");
				// The commission entry (menu id 0, handled in onContextItemSelected) appears only
				// when IsDeduct is exactly the string "True".
				if (countItemList.get(currentPos).get("IsDeduct")
						.equals("True")) {
					menu.add(0, 0, 0, "员工提成");
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				// currentPos is set before the menu opens so the context menu listener and
				// ShowDeductDialog read the pressed row; returning true consumes the long click.
				currentPos = position;
				lv.showContextMenu();
				return true;
			}
		});
		lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		MenuItem menuReadCard = (MenuItem) findViewById(R.id.menuReadCard);
		menuReadCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadCard();
			}
		});

		this.menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		this.menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		this.menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Disabled to block a second submit. It is turned back on when nothing is
				// selected, when a dialog is cancelled, in CutCountConsume's finally block, or in
				// onActivityResult.
				menuConfirm.setEnabled(false);

				// The record and the static print lists are cleared first so a repeated confirm
				// does not append to the previous attempt's rows.
				countConsumes.getRows().clear();												
				CountConsumePrintUtil.list.clear();		
				CountConsumePrintUtil.totalCutList.clear();
				CountConsumePrintUtil.allTotalNumberList.clear();

				int totalCutCount=0;
				for (Map<String, Object> row : countItemList) {
					if (Boolean.valueOf(row.get("IsChecked").toString())) {
						CountConsumePrintUtil.list.add(row);

						List<String> list = new ArrayList<String>();
						list.add(row.get("Id").toString());
						list.add(row.get("GoodsItemId").toString());
						list.add(row.get("CutCount").toString());
						list.add("");
						String emId = "";
						String deValues = "";
						// The same staff ids and flags from the last commission dialog are
						// attached to every checked row. The substring drops the trailing comma,
						// so "4,9," becomes "4,9".
						if (employeeId != null && employeeId.length() > 0) {
							emId = employeeId.toString().substring(0,
									employeeId.toString().length() - 1);
							deValues = designationValues.toString().substring(0,
									designationValues.toString().length() - 1);
						}
						list.add(emId);
						list.add(deValues);
						list.add(row.get("RuleGuid").toString());
						// The 永久有效 label that LoadCountItems puts in for a blank duration is
						// turned back into an empty value before sending.
						if("永久有效".equals(row.get("DurationTime").toString())){
							list.add("");
						}else{
							list.add(row.get("DurationTime").toString());
						}
						// CutCount may be a server string or an Integer from the edit dialog, and
						// toString covers both. For example, cuts of 2 and 3 give "5" for the
						// repeat check.
						totalCutCount += Integer.parseInt(row.get("CutCount").toString());
						try {
							countConsumes.AddRow(list);
						} catch (Exception e) {
							MainAct.this.ThrowException(e);
						}
					}
				}
				if (countConsumes.getRows().size() == 0) {
					MainAct.this.ShowToast("请选择计次项目!");
					menuConfirm.setEnabled(true);
				} else {
					// The repeat check calls the server synchronously before any dialog is shown;
					// if it reports a repeat, the user must confirm before CountConsume runs.
					if (IsRepeatSubmit(String.valueOf(totalCutCount))) {

						ShowMsgBox("警告：5分钟内您已提交过相同的快速积分单据。是否继续提交本单据? ", null,R.string.string_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CountConsume();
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

					} else {
						CountConsume();
					}
				}
			}
		});
	}

	/**
	 * 检测5分钟内是否提交过相同的单据 CheckIsRepeat
	 * @param cutCount 
	 * @return 
	 */
	private boolean IsRepeatSubmit(String cutCount) {
		// Returns false when the call throws (after ThrowException), so a failed check is treated
		// as not repeated.
		boolean flag = false;
		try {
			String action = "CountConsume/CheckIsRepeat";
			flag = Boolean.valueOf(NetworkService.getRemoteClient().Call(action,
					new Object[] { memberGuid,cutCount })[0].toString());
		} catch (Exception e) {
			this.ThrowException(e);
		}
		return flag;
	}

	private void LoadMemberInfo() {
		// Skipped while no member is chosen; the results arrive later in AsyncLoadMemberInfo.
		if (memberGuid.length() > 0) {
			String action = "BusinessCenter/GetMemberInfo";
			try {
				NetworkService.getRemoteClient().CallAsync(action,
						new Object[] { memberGuid }, new RPCCallBack() {
							@Override
							public void CallBack(Object userState, Object[] results) {
								AsyncLoadMemberInfo(userState, results);
							}
						}, null);
			} catch (Exception e) {
				this.ThrowException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * memberInfo is replaced only when the first result is non-empty. The view update reads row 0
	 * and also copies the card id and name into CountConsumePrintUtil for the printout.
	 */
	private void AsyncLoadMemberInfo(Object userState, Object[] results) {
		if (results.length > 0) {
			if (results[0].toString().length() > 0) {
				this.memberInfo = DataRecord.Parse(results[0].toString());
			}
		}
		this.UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((TextView) findViewById(R.id.CountConsume_CardID_txt))
						.setText(memberInfo.getRow(0).get("CardId"));
				CountConsumePrintUtil.memberCardNumber = memberInfo.getRow(0).get("CardId").toString().trim();
				((TextView) findViewById(R.id.CountConsume_Name_txt))
						.setText(memberInfo.getRow(0).get("TrueName"));
				CountConsumePrintUtil.memberName = memberInfo.getRow(0).get("TrueName").toString().trim();
				((TextView) findViewById(R.id.CountConsume_GroupName_txt))
						.setText(memberInfo.getRow(0).get("MemberGroupName"));
				((TextView) findViewById(R.id.CountConsume_AvailablePoint_txt))
						.setText(memberInfo.getRow(0).get("EnablePoint"));
			}
		});
	}

	/**
	 * Before routing to the password or confirm step, builds per-name totals for the printout. For
	 * example, rows named A with counts 10 and 5, and checked cuts of 2, give A remaining 13 and A
	 * cut 2. A Count already replaced by the 无限次 label makes parseInt throw; the catch then skips
	 * the remaining totals and the flow still continues.
	 */
	private void CountConsume() {
		// 统计同名剩余计次和同名总计步数
		Set<String> set = new HashSet<String>();
		try {
			for(int j = 0 ; j < CountConsumePrintUtil.list.size(); j++){
				set.add(CountConsumePrintUtil.list.get(j).get("GoodsItemName").toString());
			}

			List<Map<String, Integer>> allTotalNumberList = new ArrayList<Map<String,Integer>>();
			List<Map<String, Integer>> totalNumberList = new ArrayList<Map<String,Integer>>();
			for (String key : set) {
				Map<String, Integer> allTotalNumberMap = new HashMap<String, Integer>();
				Map<String, Integer> totalNumberMap = new HashMap<String, Integer>();
				int allTotalNumber = 0;
				int totalNumber = 0;
				//获取总数
				for (int i = 0; i < countItemList.size(); i++) {
					if (key.equals(countItemList.get(i).get("GoodsItemName").toString())) {
						allTotalNumber += Integer.parseInt(countItemList.get(i).get("Count").toString());
					} 
				}
				//获取总步数
				for (int i = 0; i < CountConsumePrintUtil.list.size(); i++) {
					if (key.equals(CountConsumePrintUtil.list.get(i).get("GoodsItemName").toString())) {
						totalNumber += Integer.parseInt(CountConsumePrintUtil.list.get(i).get("CutCount").toString());
					}
				}
				allTotalNumberMap.put(key, allTotalNumber-totalNumber);//剩余计次
				allTotalNumberList.add(allTotalNumberMap);
				totalNumberMap.put(key, totalNumber);//总计步数
				totalNumberList.add(totalNumberMap);
			}
			
			CountConsumePrintUtil.totalCutList.addAll(totalNumberList);
			CountConsumePrintUtil.allTotalNumberList.addAll(allTotalNumberList);
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			set.clear();
		}
		// With a password required, the dynamic screen (request code 1) is used only when it is
		// configured and the member has a mobile number; otherwise the static screen (request code
		// 2) is used. onActivityResult submits on RESULT_OK.
		if (isNeedPwd) {
			if (isNeesDynamicPwd && memberInfo.getRow(0).get("Mobile").length() > 0) {
				final Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("type", 1);
				intent.putExtra("mobile", memberInfo.getRow(0).get("Mobile"));
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.CountConsume.MainAct");
				intent.putExtra("RequestCode", 1);
				this.UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								DynamicPasswordAct.class, intent, true);
					}
				});
			} else {
				final Intent intent = new Intent();
				intent.putExtra("memberGuid", memberGuid);
				intent.putExtra("SourceActivity",
						"draderel.AndroidClient.CountConsume.MainAct");
				intent.putExtra("RequestCode", 2);
				this.UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						((NewBaseActivityGroup) getParent()).startSubActivity(
								PasswordAct.class, intent, true);
					}
				});
				
				// Only the static-password branch turns the confirm item back on at once; the
				// dynamic branch leaves that to onActivityResult.
				menuConfirm.setEnabled(true);
			}
		} else {
			// Without a password, a yes/no dialog guards the submit; both cancel paths turn the
			// confirm item back on.
			this.ShowMsgBox("将要进行计次消费,是否确认？", "提示",R.string.string_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CutCountConsume();
						}
					}, R.string.string_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// Menu id 0 is the commission entry added in the context menu listener. The method returns
		// false in every case.
		switch (item.getItemId()) {
		case 0:
			ShowDeductDialog();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 加载提成员工列表
	 */
	private void GetDeductList() {
		// Blocking call keyed by the selected row's GoodsItemId: obj[0] holds positions and obj[1]
		// holds staff. On an empty result the previous lists stay, and the initial lists are empty
		// records.
		String action = "CountConsume/GetPositionsAndStaffs";
		try {
			Object[] obj = NetworkService.getRemoteClient().Call(
					action,
					new Object[] { countItemList.get(currentPos)
							.get("GoodsItemId").toString() });
			if (obj.length > 0) {
				postitionList = DataRecord.Parse(obj[0].toString());
				staffList = DataRecord.Parse(obj[1].toString());
			}
		} catch (Exception e) {
			this.ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 动态生成提成人设置的dialog
	 */
	public void ShowDeductDialog() {
		this.GetDeductList();
		// If either list is null, the dialog is skipped and the flow goes straight to
		// CountConsume.
		if(staffList==null||postitionList==null){
			CountConsume();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提成人设置");
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {

						// The strings are rebuilt from scratch on every OK, so only the last
						// confirmed dialog counts.
						employeeId = new StringBuffer();
						designationValues = new StringBuffer();

						//获取当前商品每个职务员工
						for (int i = 0; i < postitionList.getRows().size(); i++) {
							// Ids 30000+i and 20000+i match the ones given to the generated
							// spinner and checkbox for position i below.
							employee_sp = (MultiSelectSpinner) adlg.findViewById(30000 + i);
							designation_cb = (CheckBox) adlg.findViewById(20000 + i);
							if (employee_sp != null && employee_sp.getSelectedItemPosition() != -1) {

								// The spinner's selection text is split on commas and each name is
								// matched to staff by Name. For example, "A, B" with 指定 ticked
								// appends both ids and "true,true,".
								String[] deductS = employee_sp.getSelectedItem().toString().split(",");
								int deductL = deductS.length;
								int staffListL = staffList.getRows().size();
								if (deductL > 0) {
									for (int j = 0; j < deductL; j++) {
										for (int k = 0; k < staffListL; k++) {
											if (deductS[j].trim().equals(staffList.getRow(k).get("Name"))) {
												employeeId.append(staffList.getRow(k).get("Id"));
												employeeId.append(",");
												// 每个选中的员工对应一个 true/false，表示该职务是否为指定
												if (designation_cb.isChecked()) {
													designationValues.append("true");
												} else {
													designationValues.append("false");
												}
												designationValues.append(",");
											}
										}
									}
								}
							}
						}
						// Saving commission also checks the row (as Boolean true) so it is
						// included on the next confirm.
						countItemList.get(currentPos).put("IsChecked",true);
						MainAct.this.UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// Views are looked up through adlg only after show(), once the inflated layout is attached
		// to the dialog window.
		View formatView = LayoutInflater.from(MainAct.this).inflate(
				R.layout.memberconsume_commission_dialog, null);
		adlg = builder.create();
		adlg.setView(formatView, 10, 10, 10, 10);
		adlg.show();

		memberconsume_commsion_ly = (LinearLayout) adlg
				.findViewById(R.id.memberconsume_commission_linearlayout);
		TextView goodNameTv = (TextView)adlg.findViewById(R.id.department_goods_name);
		goodNameTv.setText(countItemList.get(currentPos).get("GoodsItemName").toString());
		// Builds one line per position only when staff exist: a label, a multi-select of the staff
		// whose PositionId equals that position's Id, and a 指定 checkbox.
		if (staffList.getRows().size() > 0) {
			// 获取当前商品每个职务对应的员工
			for (int j = 0; j < postitionList.getRows().size(); j++) {

				department_tv = new TextView(this);
				department_tv.setText(postitionList.getRow(j).get("Name").toString()
						+ ":");
				department_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
				department_tv.setTextColor(Color.WHITE);
				department_tv.setPadding(5, 0, 0, 0);

				employee_sp = new MultiSelectSpinner(this);
				List myList = new ArrayList<Object>();
				for (int i = 0; i < staffList.getRows().size(); i++) {
					if (postitionList.getRow(j).get("Id").equals(staffList.getRow(i).get("PositionId"))) {
						myList.add(staffList.getRows().get(i).get("Name"));
					}
				}
				employee_sp.setItems(myList);
				employee_sp.setId(30000 + j);

				designation_cb = new CheckBox(this);
				designation_cb.setText("指定");
				designation_cb.setId(20000 + j);
				designation_cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);

				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams textviewLP = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The tiny weights on the label and checkbox against 50 on the spinner give the
				// spinner nearly all the spare width.
				textviewLP.weight = .005f;
				checkBoxLP.weight = .005f;
				layoutParams.weight = 50f;

				linearLayout.addView(department_tv, textviewLP);
				linearLayout.addView(employee_sp, layoutParams);
				linearLayout.addView(designation_cb, checkBoxLP);
				memberconsume_commsion_ly.addView(linearLayout,new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			}
		}
	}

	/**
	 * Runs on a background thread because Call blocks. results[0] holds the item rows, results[1]
	 * the password flag, and results[2] the password type, which is compared with 动态密码.
	 */
	private void LoadCountItems() {
		int length = memberGuid.length();
		try {
			if (length > 0) {
				String action = "CountConsume/GetMemberCount_New";
				final Object[] results = NetworkService
						.getRemoteClient()
						.Call(action, new Object[] { memberGuid });
				if (results.length > 0) {

					final DataRecord countItems = DataRecord.Parse(results[0]
							.toString());
					
					for (int i =  0 ; i < countItems.getRows().size(); i++) {
						for (String key : countItems.getRow(i).keySet()) {
							SplashScreen.myLog("计次的具体信息" + "    " + "key:" + key + "------>"+ countItems.getRow(i).get(key));
						}
					}
					
					// Only a case-insensitive "true" turns the password requirement on.
					if (results[1].toString().toLowerCase().equals("true")) {
						isNeedPwd = true;
					} else {
						isNeedPwd = false;
					}

					if (results[2].toString().equals("动态密码")) {
						isNeesDynamicPwd = true;
					} else {
						isNeesDynamicPwd = false;
					}

					this.UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							countItemList.clear();
							for (Map<String, String> row : countItems.getRows()) {
								// Hashtable rejects null values, so GoodsItemName, Count,
								// CutCount, Id, Flag, IsDeduct, GoodsItemId and DurationTime must
								// be present in every row; the other keys are guarded with
								// containsKey.
								Map<String, Object> newRow = new Hashtable<String, Object>();
								newRow.put("GoodsItemName",
										row.get("GoodsItemName"));
								newRow.put("Count", row.get("Count"));
								newRow.put("CutCount", row.get("CutCount"));
								newRow.put("Id", row.get("Id"));
								newRow.put("Flag", row.get("Flag"));
								newRow.put("IsDeduct", row.get("IsDeduct"));
								newRow.put("GoodsItemId",
										row.get("GoodsItemId"));
								if (row.containsKey("DeductStaffIds")) {
									newRow.put("DeductStaffIds",
											row.get("DeductStaffIds"));
								}
								if (row.containsKey("IsAssignItems")) {
									newRow.put("IsAssignItems",
											row.get("IsAssignItems"));
								}
								if (row.containsKey("RuleGuid")) {
									newRow.put("RuleGuid", row.get("RuleGuid"));
								} else {
									newRow.put("RuleGuid", "");
								}
								newRow.put("IsValid", row.get("Flag"));
								// A blank DurationTime is shown as 永久有效, which the confirm handler
								// converts back to empty.
								newRow.put("DurationTime",row.get("DurationTime").length()
										>0?
												row.get("DurationTime"):"永久有效");
								newRow.put("IsChecked", false);
								countItemList.add(newRow);
								
								// Count 0 means unlimited and is replaced after the add; newRow is
								// the same map already in the list, so the change is visible
								// there. ShowFormatDialog then allows up to Integer.MAX_VALUE.
								if (Integer.valueOf(row.get("Count")) == 0) {
									newRow.put("Count", "无限次");
								}
							}
							totalNumTv.setText("总记录：" + countItemList.size());
							adapter.notifyDataSetChanged();
							DismissProDlg();
						}
					});
				}
			}
		} catch (Exception e) {
			this.ThrowException(e);
		} finally {
			// Dismissing again here covers the empty-member, empty-result and error paths, where
			// the view update never runs.
			DismissProDlg();
		}
	}

	private void ReadCard() {
		// Opens the card reader with request code 0; onActivityResult then takes the new
		// memberGuid and reloads both the member and the items.
		final Intent intent = new Intent();
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.CountConsume.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("SourceActivity",
				"draderel.AndroidClient.CountConsume.MainAct");
		intent.putExtra("RequestCode", 0);
		intent.putExtra("IsDestroy", false);
		this.UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(
						ReadCardAct.class, intent, true);
			}
		});
	}

	private void ShowFormatDialog() {
		View formatView = LayoutInflater.from(MainAct.this).inflate(
				R.layout.countconsume_modify_dialog, null);
		final NumericBox numericBox = (NumericBox) formatView
				.findViewById(R.id.numbericBox);
		final TextView durationTimeTv =(TextView)formatView
				.findViewById(R.id.count_itemDurationTime);
		final TextView lbName = (TextView)formatView
				.findViewById(R.id.count_itemName);
		final TextView lbCount = (TextView)formatView
				.findViewById(R.id.count_txt);
		Button okBtn = (Button) formatView
				.findViewById(R.id.countconsume_modify_dialog_view_ok_btn);
		Button cancelBtn = (Button) formatView
				.findViewById(R.id.countconsume_modify_dialog_view_calcel_btn);
		// The cut count ranges from 1 to the remaining Count, so Count "5" gives a maximum of 5.
		numericBox.setMinNumber(1);
		if(countItemList.get(currentPos).get("Count").toString().equals("无限次")){
			numericBox.setMaxNumber(Integer.MAX_VALUE);
		}else{
			numericBox.setMaxNumber(Integer.valueOf(countItemList.get(currentPos).get("Count").toString()));
		}
		lbName.setText(countItemList.get(currentPos).get("GoodsItemName").toString());
		numericBox.setText(countItemList.get(currentPos).get("CutCount").toString());
		durationTimeTv.setText((countItemList.get(currentPos).get("DurationTime")).toString());
		lbCount.setText(countItemList.get(currentPos).get("Count").toString());
		
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		builder.setTitle("编辑");
		builder.setContentView(formatView);
		builder.show();
		android.view.WindowManager.LayoutParams p = builder.getWindow().getAttributes();  //获取对话框当前的参数值  
		// The window is resized after show(), to 30 pixels less than the width reported by Global.
		builder.getWindow().setLayout(Global.getWidth() - 30,p.height-50);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the count as an Integer and IsChecked as the string "true"; the readers'
				// Boolean.valueOf(toString()) treats that the same as Boolean true.
				int cutCount = Integer.valueOf(numericBox
						.getText().toString());
				countItemList.get(currentPos)
						.put("CutCount", cutCount);
				countItemList.get(currentPos)
						.put("IsChecked", "true");
				adapter.notifyDataSetChanged();
				builder.cancel();
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
	}

	private void CutCountConsume() {
		new Thread(new Runnable() {
			// Runs on its own thread because each Call blocks; the progress dialog is made
			// non-cancelable during the request.
			public void run() {
				try {
					SetProDlgCancelable(false);
					ShowProDlg("正在处理...");
					String action = "CountConsume/CutCountConsumeNew";
					Object[] result = NetworkService.getRemoteClient().Call(
							action, new Object[] { memberGuid,countConsumes.toString() });
					
					DismissProDlg();
					
					if (result.length > 0) {
						// Success is recognised only by the text 操作成功 in result[0]; result[1] then
						// holds the bill number.
						if (result[0].toString().contains("操作成功")) {
							if (!mAudioManager.isWiredHeadsetOn() && mediaPlayer != null) {
								mediaPlayer.start();
							}
							final String billNumber = result[1].toString();
							//获取流水记录中的备注和操作时间
							if(Global.getLocalPrint()){
								
								Object[] objs = NetworkService.getRemoteClient().Call("BillManagement/GetBillDataByBillNumber", new Object[]{5, billNumber});
								if(objs.length >0){
									DataRecord record = DataRecord.Parse(objs[0].toString());
									CountConsumePrintUtil.meno = record.getRow(0).get("Meno");
									if(!"".equals(record.getRow(0).get("OperateTime"))){
										CountConsumePrintUtil.countTime = record.getRow(
										0).get("OperateTime").replace('-', '/').trim();
									}else{
										//操作时间为空默认为当前时间
										CountConsumePrintUtil.countTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
									}
								}else{
									CountConsumePrintUtil.countTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
								}
								
							}
							
							// A Parameters row with KeyName CountConsume and Value 1 sends the
							// user to printing; otherwise a message is shown and either button or
							// cancel returns to the previous screen.
							Cursor cursor = getDB().query("Select count(*) from Parameters where KeyName='CountConsume' and Value='1'");
							int count = cursor.getInt(0);
							cursor.close();
							if(count > 0){
								SkipToPrint(billNumber);
							}else{
								
								ShowMsgBox(result[0].toString(), "提示",R.string.string_ok,
										 new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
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
						} else {
							ShowMsgBox(result[0].toString(), "提示");
						}
					} else {
						ShowToast("操作失败!");
					}
				} catch (Exception e) {
					MainAct.this.ThrowException(e);
				}finally{
					// The confirm item is turned back on whatever the outcome, including
					// exceptions.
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

	private void SkipToPrint(final String billNumber) {
		final Intent intent = new Intent();
		intent.putExtra("Index", "5");
		intent.putExtra("Title", "计次消费");
		intent.putExtra("Action", "CountConsume/CountConsumePrintAndroidPos");
		// Opened from the business center, the print view does not auto-print; otherwise it
		// auto-prints and reports back as coming from ReadCardAct.
		if (this.getIntent().getBooleanExtra("fromBusinessCenter", false)) {
			intent.putExtra("AutoPrint", false);
		} else {
			intent.putExtra("AutoPrint", true);
			intent.putExtra("SourceActivity",
					"draderel.AndroidClient.CommonModule.ReadCardAct");
		}
		intent.putExtra("targetActivity",
				"draderel.AndroidClient.CountConsume.MainAct");
		intent.putExtra("startNewActivity", false);
		intent.putExtra("Params", new String[]{billNumber});
		intent.putExtra("PrintUtilClassName",
				"draderel.AndroidClient.CountConsume.CountConsumePrintUtil");
		intent.putExtra("RequestCode", 7);
		intent.putExtra("CountConsumeLocalPrint", true);

		// These static fields, together with the lists filled in the confirm handler and in
		// CountConsume, are the data CountConsumePrintUtil (named in PrintUtilClassName) prints
		// locally.
		if(Global.getLocalPrint()){
			
			CountConsumePrintUtil.billFooter = Global.getBillFooter();
			CountConsumePrintUtil.businessName = Global.getBusinessName();
			CountConsumePrintUtil.billNumber = billNumber;
			CountConsumePrintUtil.storeName = Global.getStoreName();
			CountConsumePrintUtil.telephone = Global.getChainStoreInfo().getRow(0).get("Tel");
			CountConsumePrintUtil.opertion = Global.getUserAccount();
			
		}
		this.UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				((NewBaseActivityGroup) getParent()).startSubActivity(OtherPrintViewAct.class,intent, false, false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the card reader; a successful read switches the member and reloads
		// both the member details and the item list.
		if (requestCode == 0) {
			switch (resultCode) {
			case RESULT_OK:
				memberGuid = data.getStringExtra("memberGuid");
				LoadMemberInfo();
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoadCountItems();
					}
				}).start();
				break;
			default:
				break;
			}
		} else if (requestCode == 1 || requestCode == 2) {
			switch (resultCode) {
			case RESULT_OK:
				CutCountConsume();
				return;
			default:
				break;
			}
		}
		// This is re-enabled after every result, including a cancelled password entry, except a
		// confirmed password entry, whose submit turns it back on when it ends.
		menuConfirm.setEnabled(true);
	}

}
