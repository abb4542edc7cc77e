/*
 * Lets a member's level be upgraded by one of the rules the server offers. onCreate binds the
 * views and reads the member id, then a background thread requests the member record
 * asynchronously. Its callback fills in the card, level and point fields, and from inside that
 * view update it fetches the applicable upgrade rules and binds them to the list. Tapping a rule
 * asks for confirmation, records the row in currentPos and calls UpdateLevel. UpdateLevel checks
 * the points shown on screen, calls the upgrade service on another thread and, after the success
 * message, leaves for the source activity or the previous one.
 */
package draderel.AndroidClient.BusinessCenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Communication.RPCCallBack;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class MemberLevelUpdate extends BaseActivityChild {
	private String memberGuid;// 会员Id
	private TextView card;// 会员卡号
	private TextView level;// 会员等级
	private TextView total;// 总积分
	private TextView useful;// 可用积分
	private ListView listview;// 可用升级规则列表
	private SimpleAdapter adapter;// 绑定适配器
	/**
	 * Rows shared by the rule adapter and the click handlers: either real rules keyed by
	 * GroupRuleId plus the display fields, or a single placeholder row under the key Empty.
	 */
	private List<Map<String, String>> dsUpdate;// 绑定数据源
	private DataRecord memberInfo;// 会员信息
	/**
	 * Set by the confirm button just before UpdateLevel, which reads the selected rule from
	 * dsUpdate at this index.
	 */
	private int currentPos=0;// 当前选中项

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_upgrade);
		// Must run before the thread starts, because LoadMemberInfo sends the memberGuid that
		// InitComponent reads from the intent.
		InitComponent();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LoadMemberInfo();
				} catch (Exception e) {
					ThrowException(e);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setTitle("会员级别升级");
	}

	/**
	 * 获取会员信息
	 * 
	 * @throws Exception
	 */
	private void LoadMemberInfo() throws Exception {
		String serviceMethodName = "BusinessCenter/GetMemberInfo";
		NetworkService.getRemoteClient().CallAsync(serviceMethodName,
				new Object[] { memberGuid }, new RPCCallBack() {
					@Override
					public void CallBack(Object stateObj, Object[] results) {
						try {
							AsyncLoadMemberInfo(stateObj, results);
						} catch (Exception e) {
							ThrowException(e);
						}
					}
				}, null);
	}

	protected void AsyncLoadMemberInfo(Object stateObj, Object[] results)
			throws Exception {
		memberInfo = DataRecord.Parse(results[0].toString());
		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				card.setText(memberInfo.getRow(0).get("CardId"));
				level.setText(memberInfo.getRow(0).get("MemberGroupName"));
				// Total points are used plus available points, e.g. UsedPoint "30" and EnablePoint
				// "70" give 100.0, shown as "100.0"; UpdateLevel later parses this text back.
				double totalScore = Double.parseDouble(memberInfo.getRow(0).get("UsedPoint"))
						+ Double.parseDouble(memberInfo.getRow(0).get("EnablePoint"));
				total.setText(String.valueOf(totalScore));
				useful.setText(String.valueOf(memberInfo.getRow(0).get("EnablePoint")));
				try {
					// Rules are requested only after the member record is parsed, because the call
					// needs its MemberGroupId and MemberGuid.
					LoadMemberGroupRule();
				} catch (Exception e) {
					ThrowException(e);
				}
			}
		});
	}

	/**
	 * 获取该会员可用的会员组规则
	 * 
	 * @throws Exception
	 */
	private void LoadMemberGroupRule() throws Exception {
		String serviceMethodName = "BusinessCenter/GetMemberGroupUpgradeRuleEnable";
		// Blocking call, unlike the asynchronous member lookup; with no results the list is left
		// as it is.
		Object[] results = NetworkService.getRemoteClient().Call(serviceMethodName,
				new Object[] { memberInfo.getRow(0).get("MemberGroupId"),memberInfo.getRow(0).get("MemberGuid") });
		if (results.length > 0) {
			adapter = new SimpleAdapter(this, dsUpdate,
					R.layout.memberupgrade_lv_item, new String[] {
							"BeforeGroupName", "PointNeed", "AfterGroupName",
							"PointCut" }, new int[] { R.id.BeforeGroupName,
							R.id.PointNeed, R.id.AfterGroupName, R.id.PointCut });
			DataRecord	memberGroupRule = DataRecord.Parse(results[0].toString());
			if (memberGroupRule.getRows().size() > 0) {
				// Cleared only when rules arrive, so a reload replaces old rules instead of
				// appending to them.
				dsUpdate.clear();
				for (Map<String, String> map : memberGroupRule.getRows()) {
					Map<String, String> addMap = new HashMap<String, String>();
					addMap.put("GroupRuleId", map.get("GroupRuleId"));
					addMap.put("BeforeGroupName", map.get("BeforeGroupName"));
					addMap.put("PointNeed", map.get("PointNeed"));
					addMap.put("AfterGroupName", map.get("AfterGroupName"));
					addMap.put("PointCut", map.get("PointCut"));
					dsUpdate.add(addMap);
				}
			} else {
				// No rules: one placeholder row with the Empty key is shown through a separate
				// layout, and the click handler recognises it by that key.
				Map<String, String> addMap = new HashMap<String, String>();
				addMap.put("Empty", "无可用升级规则");
				dsUpdate.add(addMap);
				adapter = new SimpleAdapter(this, dsUpdate,
						R.layout.memberupgrade_lv_item_empty,
						new String[] { "Empty" }, new int[] { R.id.emptyId });
			}
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 初始化组件
	 */
	private void InitComponent() {
		dsUpdate=new ArrayList<Map<String,String>>();
		card = (TextView) this.findViewById(R.id.MCardId);// 会员卡号
		level = (TextView) this.findViewById(R.id.MLevel);// 会员等级
		total = (TextView) this.findViewById(R.id.MGrade);// 总积分
		useful = (TextView) this.findViewById(R.id.Ugrade);// 可用积分
		listview = (ListView) this.findViewById(R.id.MessageList);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String str="";
				// Rule rows have no Empty key, so str stays empty and the confirm dialog is shown;
				// only the placeholder text suppresses it.
				if(dsUpdate.get(position).get("Empty")==null){
					str="";
				}else{
					str=dsUpdate.get(position).get("Empty");
				}
				if(!str.equals("无可用升级规则")){
					AlertDialog.Builder builder=new AlertDialog.Builder(MemberLevelUpdate.this);
					builder.setTitle("是否升级？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Second guard at confirm time: if row 0 is the placeholder, the list
							// holds no rules and nothing is upgraded.
							if(!dsUpdate.get(0).containsKey("Empty")){
								currentPos=position;
								UpdateLevel();
							}
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					builder.create().show();
				}
			}
		});
		
		//获取sourceActivity传过来的扩展参数
		memberGuid = getIntent().getExtras().getString("memberGuid");//会员Id
	}
	

	/**
	 *  升级会员组
	 */
	protected void UpdateLevel() {
		final Map<String, String> selectedMap=dsUpdate.get(currentPos);
		double pointNeed=Double.parseDouble(selectedMap.get("PointNeed"));
		double pointCut=Double.parseDouble(selectedMap.get("PointCut"));
		// Checks use the on-screen text rather than memberInfo: with total 100.0 and available 70,
		// a rule needing 120 fails the first check, one needing 80 but cutting 90 fails the
		// second, and one needing 80 and cutting 50 goes ahead.
		if(Double.parseDouble(total.getText().toString())<pointNeed){
			this.ShowMsgBox("所需积分不足，无法升级", "提示");
		}else if(Double.parseDouble(useful.getText().toString())<pointCut){
			this.ShowMsgBox("可用积分不足，无法升级", "提示");
		}else{
			final String serviceMethodName="BusinessCenter/UpgrateMemberGroup";
			this.ShowProDlg("正在升级，请稍等....");
			new Thread(new Runnable() {
				@Override
				public void run() {
			try{
				// Sends the member's id and the chosen rule's GroupRuleId; the progress dialog is
				// dismissed as soon as the call returns.
				final Object[] results=NetworkService.getRemoteClient().Call(serviceMethodName,
						new Object[]{memberInfo.getRow(0).get("MemberGuid"),
					selectedMap.get("GroupRuleId")});
				MemberLevelUpdate.this.DismissProDlg();
				if(results.length>0){
					// Only a first result parsing as true leads on; results[1] then holds the
					// message shown to the user.
					if(Boolean.parseBoolean(results[0].toString())){
						UpdateView(new ViewUpdate(){public void OnUpdate(){
						MemberLevelUpdate.this.ShowMsgBox(results[1].toString(), "",R.string.string_ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final Intent intent=new Intent();
								// Carries the caller's RequestCode, or -1 if none was passed,
								// together with RESULT_OK.
								intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
								intent.putExtra("ResultCode", Activity.RESULT_OK);
								UpdateView(new ViewUpdate(){public void OnUpdate(){
									String sourceActivityName= getIntent().getStringExtra("SourceActivity");
									// With a SourceActivity name the parent group opens that class
									// with the result intent; otherwise it just goes back.
									// Cancelling the message dialog also goes back, without the
									// result.
									if(sourceActivityName !=null){
										Class<?> cls=MemberLevelUpdate.this.getClass(sourceActivityName);
										((NewBaseActivityGroup)getParent()).startSubActivity(cls, intent,false,true);
									}else{
										((NewBaseActivityGroup)getParent()).backToPreviousAct();
									}
								}});
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									DialogInterface dialog) {
								((NewBaseActivityGroup)getParent()).backToPreviousAct();
							}
						});
						}});
					}
				}
			}catch(Exception e){
				ThrowException(e);
			}
				}
			}).start();
		}
	}
}
