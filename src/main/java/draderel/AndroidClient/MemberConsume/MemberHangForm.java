/*
 * Shows hang notes with their item details and lets the user release one back to the screen that
 * opened this one. onCreate fills the note list from the Results extra, and tapping a row loads
 * that note's items on a worker thread, keeping the raw response in objResult. The release menu
 * deletes the note on the server and passes that stored response to the activity named by
 * SourceActivity. hangNoteId and MemberGuid are parallel arrays indexed by list position plus one
 * with slot 0 unused, and itemClick uses the same indexing with 0 meaning no selection. Search
 * rebuilds the list and both arrays from a server query.
 */
package draderel.AndroidClient.MemberConsume;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CornerListView;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.tools.UtilTool;

public class MemberHangForm extends BaseActivityChild {
	private Intent intent;
	private CornerListView lv, lvd;
	private DataRecord hangformConsumes;
	private EditText searchEd;
	private Button searchBtn;

	private List<Map<String, Object>> hangList, handInfoList;
	private SimpleAdapter adapter, adapters;

	/**
	 * Note ids by list position plus one; slot 0 stays null.
	 */
	private String[] hangNoteId;
	/**
	 * Selected row as position plus one; 0 means no selection, and searchHangNote resets it to 0.
	 */
	private int itemClick;
	/**
	 * Raw response of the latest server call. While it is null, the release menu reports that
	 * loading is still in progress.
	 */
	private Object[] objResult;
	private String[] MemberGuid;
	/**
	 * Activity class resolved from the SourceActivity extra when a note is released.
	 */
	private Class<?> c;
	private MenuItem menuHangform;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_hangform);
		intent = getIntent();
		InitComponents();
		// The first list comes from the Results extra, so no server call is made on create.
		LoadHangNote(intent.getStringExtra("Results"));
	}

	@Override
	protected void onResume() {
		setTitle("挂单记录");
		((MainGroupAct) getParent()).IsShowRImageView(false);
		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void InitComponents() {

		searchEd = (EditText) findViewById(R.id.MemberConsume_NoteId_edt);
		searchBtn = (Button) findViewById(R.id.MemberConsume_AddBarcode_btn);
		hangformConsumes = new DataRecord();
		hangformConsumes.AddColumns("Id", "GoodsItemId", "Count", "Meno",
				"DeductStaffIds", "IsAssignItems");

		lv = (CornerListView) findViewById(R.id.MemberConsume_hangform_lv);
		lvd = (CornerListView) findViewById(R.id.MemberConsume_lv);

		hangList = new ArrayList<Map<String, Object>>();
		handInfoList = new ArrayList<Map<String, Object>>();
		// 绑定列表
		adapter = new SimpleAdapter(this, hangList,
				R.layout.consume_hangform_lv, new String[] { "CardId", "Meno",
						"UserAccount", "CreateTime" }, new int[] {
						R.id.cardnum, R.id.hangmeno_explain, R.id.creator,
						R.id.create_time });
		// Both adapters keep references to hangList and handInfoList, so later code changes those
		// lists in place and calls notifyDataSetChanged instead of replacing them.
		lv.setAdapter(adapter);

		adapters = new SimpleAdapter(this, handInfoList,
				R.layout.consume_hangformdetail_lv, new String[] {
						"GoodsItemName", "Price", "Number" }, new int[] {
						R.id.itemName_txt, R.id.itemPrice_txt,
						R.id.itemNum_txt });
		lvd.setAdapter(adapters);

		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("菜单");
				menu.add(0, 0, 0, "删除");
				menu.add(0, 1, 1, "全部删除");
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ShowProDlg("正在加载...");
				// Adding one makes position 0 read slot 1 of hangNoteId and MemberGuid.
				itemClick = position + 1;// 点击的行数
				GetHangDetail(itemClick);
			}
		});
		menuHangform = (MenuItem) findViewById(R.id.menuHangform);
		menuHangform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A release needs both a selected row and a finished detail load for it.
				if (itemClick == 0) {
					ShowToast("请先选择挂单记录");
				} else if (objResult == null) {
					ShowToast("正在加载...");
				} else {
					final String noteId = hangNoteId[itemClick];
					final String memberGuid = MemberGuid[itemClick];
					// The selection and response are copied into finals before the thread starts,
					// so later taps or a search cannot change which note is released.
					final Object[] detailResult = objResult;
					ShowProDlg("正在解挂...");
					new Thread() {
						public void run() {
							try {
								// The note is deleted on the server before navigation. If this
								// call throws, the exception goes to ThrowException and no screen
								// is started.
								NetworkService.getRemoteClient().Call(
										"MemberConsume/DeleteHangById",
										new Object[] { noteId });

								final Intent intents = new Intent();
								intents.putExtra("MemberGuid", memberGuid);
								// objResult holds the detail response of the selected note.
								intents.putExtra("Result", detailResult[0].toString());
								// RequestCode is passed through from this screen's own intent,
								// defaulting to -1.
								intents.putExtra("RequestCode", getIntent()
										.getIntExtra("RequestCode", -1));
								intents.putExtra("ResultCode", RESULT_OK);
								UpdateView(new ViewUpdate() {
									@Override
									public void OnUpdate() {
										DismissProDlg();
										// The target is resolved from the SourceActivity class
										// name through getClass(String). A missing extra makes
										// toString throw.
										c = MemberHangForm.this.getClass(getIntent().getStringExtra(
												"SourceActivity").toString());
										((NewBaseActivityGroup) getParent())
												.startSubActivity(c, intents, false,
														true);
									}
								});
							} catch (Exception e) {
								ThrowException(e);
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw box text, even if empty, is sent as the search term.
				String contentStr = searchEd.getText().toString();
				searchHangNote(contentStr);
			}
		});
	}

	/**
	 * 将dp值转换为px值
	 * 
	 * @param dipValue
	 * @return
	 */
	protected int dp2px(int dipValue) {
		// The dp value is scaled by screen density and truncated toward zero; for example, 10 dp
		// at density 2.0 gives 20 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, getResources().getDisplayMetrics());
	}

	private void LoadHangNote(String Results) {
		// The arrays are sized one larger than the row count, so three rows give length-4 arrays
		// with slot 0 left null.
		DataRecord hangNotedt = DataRecord.Parse(Results);
		hangNoteId = new String[hangNotedt.getRows().size() + 1];// 将解挂
																	// id存入数组；
		MemberGuid = new String[hangNotedt.getRows().size() + 1];
		int i = 1;
		for (Map<String, String> mapdata : hangNotedt.getRows()) {
			SplashScreen.myLog("--- 解挂id为：----> " + mapdata.get("Id"));
			// Only the first nine characters of CreateTime are displayed, and a shorter value
			// makes substring throw.
			String dataString = mapdata.get("CreateTime").substring(0, 9);
			Map<String, Object> data = new Hashtable<String, Object>();
			MemberGuid[i] = mapdata.get("MemberGuid");// 解挂会员Id
			hangNoteId[i++] = mapdata.get("Id");// 解挂id

			// An empty CardId is shown with the non-member label.
			if (mapdata.get("CardId").length() > 0) {
				data.put("CardId", mapdata.get("CardId"));
			} else {
				data.put("CardId", "非会员");
			}
			data.put("Meno", mapdata.get("Meno"));
			data.put("UserAccount", mapdata.get("UserAccount"));
			data.put("CreateTime", dataString);
			hangList.add(data);
			// A view update is posted once per row, and each one refreshes the adapter and focuses
			// the search box.
			UpdateView(new ViewUpdate() {
				@Override
				public void OnUpdate() {
					adapter.notifyDataSetChanged();
					UtilTool.getFocus(searchEd);
				}
			});
		}

	}

	/** 解挂明细 */
	private void GetHangDetail(final int position) {
		// The list is cleared on the calling thread, and refilled on the UI thread once the worker
		// has loaded the rows.
		handInfoList.clear();
		adapters.notifyDataSetChanged();
		// Clearing objResult makes the release menu report loading until this fetch stores a
		// response.
		objResult = null;
		new Thread() {
			public void run() {
				try {
					String action = "MemberConsume/GetHangDetail_Batch";
					SplashScreen.myLog("解挂明细----> " + hangNoteId[position] + "position  --> "+position);
					objResult = NetworkService.getRemoteClient().Call(action,
							new Object[] { hangNoteId[position] });
					SplashScreen.myLog("  解挂明细----> 返回的  "+objResult.length + " objResult  "+objResult.toString());
					// Only the first element of the response is parsed as the detail table.
					DataRecord dataDetail = DataRecord.Parse(objResult[0]
							.toString());
					final List<Map<String, Object>> details = new ArrayList<Map<String, Object>>();
					for (Map<String, String> mapdata : dataDetail.getRows()) {
						Map<String, Object> data = new Hashtable<String, Object>();
						for(String keys : mapdata.keySet()){
							SplashScreen.myLog("--->> 解挂数据  ："+keys+" ---  "+mapdata.get(keys));
						}
						data.put("GoodsItemName", mapdata.get("GoodsItemName"));
						// Price and Number drop the last two characters of TotalMoney and
						// TotalPoint; for example, "15.0000" shows as "15.00". A value shorter
						// than two characters throws.
						data.put(
								"Price",
								mapdata.get("TotalMoney").substring(
										0,
										mapdata.get("TotalMoney").length() - 2));
						data.put(
								"Number",
								mapdata.get("TotalPoint").substring(
										0,
										mapdata.get("TotalPoint").length() - 2));
						details.add(data);
					}
					// Rows are collected in a local list and swapped into handInfoList on the UI
					// thread, so the adapter's list changes only there.
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							handInfoList.clear();
							handInfoList.addAll(details);
							adapters.notifyDataSetChanged();
							DismissProDlg();
						}
					});
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			};
		}.start();
	}

	public void searchHangNote(final String contentStr) {
		ShowProDlg("正在查找...");
		// The display list and the id and guid arrays are rebuilt on the UI thread from the
		// search result, and the selection is cleared.
		hangList.clear();
		adapter.notifyDataSetChanged();
		// The selection is reset so the release menu asks for a selection until a row of the new
		// results is tapped.
		itemClick = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String action = "MemberConsume/GetHangNote";
					// Slot 0 is unused, as in LoadHangNote.
					final List<String> ids = new ArrayList<String>();
					final List<String> guids = new ArrayList<String>();
					ids.add(null);
					guids.add(null);
					final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					// The search response overwrites objResult and is set back to null when the
					// results are applied, so a note's detail must be reloaded before release.
					objResult = NetworkService.getRemoteClient().Call(action,
							new Object[] { "", contentStr });
					// 有几条结果；
					for (int i = 0; i < objResult.length; i++) {
						SplashScreen.myLog(i + " --查找-> " + objResult[i]);
					}
					// An empty response produces no rows, but the list and both arrays are still
					// replaced.
					if (objResult.length > 0) {
						DataRecord dr = DataRecord.Parse(objResult[0]
								.toString());// 按照某条结果查找
						for (int i = 0; i < dr.getRows().size(); i++) {
							Map<String, Object> data = new HashMap<String, Object>();
							Map<String, String> item = dr.getRow(i);
							// The data map is filled inside the key loop, so the same values are
							// rewritten once per key, and a row with no keys yields an empty map.
							for (String key : item.keySet()) {
								SplashScreen.myLog(i + "  --明细---> " + key
										+ " == " + item.get(key));
								if (item.get("CardId").length() > 0) {
									data.put("CardId", item.get("CardId"));
								} else {
									data.put("CardId", "非会员");
								}
								data.put("Meno", item.get("Meno"));
								data.put("UserAccount",
										item.get("UserAccount"));
								// Unlike LoadHangNote, CreateTime is shown here in full.
								data.put("CreateTime",
										item.get("CreateTime"));
							}
							ids.add(item.get("Id"));
							guids.add(item.get("MemberGuid"));
							rows.add(data);
						}
					}
					UpdateView(new ViewUpdate() {
						@Override
						public void OnUpdate() {
							// The arrays and the list are replaced together on the UI thread, so
							// positions and ids stay aligned for later taps.
							hangNoteId = ids.toArray(new String[ids.size()]);
							MemberGuid = guids.toArray(new String[guids.size()]);
							objResult = null;
							hangList.clear();
							hangList.addAll(rows);
							adapter.notifyDataSetChanged();
							DismissProDlg();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}

			}
		}).start();
	}

}
