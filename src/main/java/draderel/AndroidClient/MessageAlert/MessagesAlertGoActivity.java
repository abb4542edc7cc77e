/*
 * Loads the to-do items for a chosen date from a remote service into a list and lets the user add,
 * edit or delete items through dialogs. Each network call runs on its own worker thread; list rows
 * return through uihanHandler message 0, which replaces listItems and refreshes the adapter and
 * counters. The add/edit dialog and the reminder picker share fields: sendOnTime sets alertType,
 * alertTime and theTime, which the OK button packs into a DataRecord for EditOrAddItem. After a
 * successful save or a delete call that doesn't throw, reset clears the counters and
 * getServiceNoteList reloads. onCreate must run initView before setOnListener and the first load,
 * because both use the views it looks up.
 */
package draderel.AndroidClient.MessageAlert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.MainGroupAct;
import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Adapter.MessagesAlertGoListAd;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.UI.DateTimeView;
import draderel.AndroidClient.Components.UI.ListViewExtNew;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * Relies on inherited helpers (ShowProDlg, DismissProDlg, ShowMsgBox, UpdateView, ThrowException)
 * and must be hosted inside a MainGroupAct, since setOnListener casts getParent() to it.
 */
public class MessagesAlertGoActivity extends BaseActivityChild
{

	private ListViewExtNew listView;
	
	/**
	 * Rows shown by the list, one map per item with keys such as "Id" and "Title"; passed to the
	 * adapter in initView, and after each change the handler calls notifyDataSetChanged.
	 */
	private List<Map<String, String>> listItems;
	
	private MessagesAlertGoListAd mAlertGoListAd;
	
	private TextView searchTv;
	private Button searchDateBtn;
	private Button searchBtn;
	
	private TextView totalNumTv;
	private TextView loadingNumTv;
	/**
	 * Given to the list view as its page size; the server call itself takes only the date.
	 */
	private int pageSize = 100;
	private int pageIndex = 0;
	/**
	 * Written by the load thread before it posts its message, so the handler reads the count for
	 * that load; it keeps its old value if the reply is empty.
	 */
	private int total = 0;
	private int currentNum = 0;
	
	/** 代办事项信息弹出框 */
	private EditText itemTitleTv; // 主题
	private TextView itemTimeTv; // 执行时间
	private Spinner isOpenSp; // 是否公开
	private ArrayAdapter<String> isOpenAdapter;
	/**
	 * Position 0 ("是") is sent as IsPublic "True", any other position as "False".
	 */
	private String[] isOpenStr = { "是", "否" };
	private Spinner stateSp; // 状态
	private ArrayAdapter<String> stateAdapter;
	/**
	 * The selected position is sent as Status, so 0 means unfinished and 1 finished; loading maps
	 * Status "0" back to position 0.
	 */
	private String[] stateStr = { "未完成", "完成" };
	private Spinner tellTypeSp; // 提醒方式
	private ArrayAdapter<String> tellAdapter;
	/**
	 * Positions 0 to 4 match the AlertDateType values and the cases in sendOnTime and getShowTime.
	 */
	private String[] tellStr = { "一次性", "每天", "每周", "每月", "每年" };
	private TextView tellTypeTv; // 提醒方式时间显示
	private Button tellTypeBtn; // 提醒方式按钮
	private EditText tellContentWeb; // 提醒内容

	/**
	 * Set only when a reminder picker is confirmed; these fields outlive a dialog, so a later
	 * dialog sees the last confirmed values until a new pick.
	 */
	private String alertType;// 时间类型
	/**
	 * Holds the AlertTime sent on edit; filled from the loaded item or from the picker's
	 * getDateTimeToStr.
	 */
	private String theTime;// 活动时间
	private String alertTime;// 新提醒时间
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.messagesalertgoactivity_main);
		
		// Stays up until the handler's DismissProDlg after the first load arrives.
		ShowProDlg("正在加载...");
		initView(); // 初始化组件数据
		setOnListener(); // 设置相应的监听器
		getServiceNoteList(); // 得到主页面列表中的数据
	}
	
	public void initView()
	{
		listView = (ListViewExtNew) findViewById(
				R.id.messagesalertgoactivity_main_lv);
		
		searchTv = (TextView) findViewById(R.id.search_time_tv);
		searchDateBtn = (Button) findViewById(R.id.search_time_btn);
		searchBtn = (Button) findViewById(R.id.search_btn);
		totalNumTv = (TextView) findViewById(R.id.list_pages_loading_tv);
		loadingNumTv = (TextView) findViewById(R.id.list_pages_total_textview);
		// The search date defaults to today in yyyy-MM-dd form; this text is the only argument of
		// the list request.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		searchTv.setText(sdf.format(new Date()));
		listView.setPageSize(pageSize);
		
		listItems = new ArrayList<Map<String, String>>();
		mAlertGoListAd = new MessagesAlertGoListAd(this, listItems);

		listView.setAdapter(mAlertGoListAd);
		
	}
	
	public void setOnListener()
	{
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// arg2 is the row position and indexes listItems directly; a non-empty Id opens
				// the dialog in edit mode.
				showGoInfoDialog(listItems.get(arg2).get("Id"));
			}
		});
		
		listView.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3)
			{
				DialogInterface.OnClickListener d = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ShowProDlg("正在删除...");
						// arg2 is read when the user confirms, so it picks the row at that
						// position in listItems at that moment.
						deleteItemById(listItems.get(arg2).get("Id"));
					}
				};
				ShowMsgBox(
						"是否删除【" + (String) listItems.get(arg2).get("Title")
								+ "】?", "提示", "确定", d, "取消", null);
				// Returning true consumes the long press, so the row's click listener
				// does not also run on release.
				return true;
			}
		});
		
		// Picking a date only changes searchTv; the list reloads when the search button is
		// pressed.
		searchDateBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				final DateTimeView dateTimeView = new DateTimeView(
						MessagesAlertGoActivity.this);
				dateTimeView.showDateOnly();
				dateTimeView.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						searchTv.setText(dateTimeView.getDateTimeToStr());
					}
				});
				
				dateTimeView.setNegativeButton("取消", null);
				dateTimeView.show();
			}
		});
		
		searchBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				ShowProDlg("正在查找...");
				// Zeroes the counters before the new load so a reply that yields no rows leaves
				// total at 0.
				reset();
				getServiceNoteList();
			}
		});
		
		((MainGroupAct) this.getParent())
				.setRButtonOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 显示添加待办事项对话框
				showGoInfoDialog("");
				
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Set on every resume because the title and right-hand button belong to the parent group
		// and other children can change them.
		setTitle("待办事项");
		setRImage(R.drawable.add_button_bg);
	}
	
	public void getServiceNoteList()
	{
		// The network call can't run on the UI thread, so the worker builds a separate rows list
		// and hands it over in the message instead of touching listItems.
		new Thread()
		{
			public void run()
			{
				try
				{
					String action = "MessageAlert/GetServiceNoteList";
					Object[] result = NetworkService.getRemoteClient().Call(
							action, new Object[] { searchTv.getText().toString() });
					// The rows go to the list on the UI thread, in the message.
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					// An empty reply still posts an empty list, so the handler clears the shown
					// rows and dismisses the progress dialog.
					if (result.length >= 1)
					{
						DataRecord dr = DataRecord
								.Parse(result[0].toString());
						for (int i = 0; i < dr.getRows().size(); i++)
						{
							rows.add(dr.getRow(i));
						}
						// The server answers the whole day at once, so total equals the rows
						// received; with 12 rows both counters later show 12.
						total = dr.getRows().size();
					}
					
					uihanHandler.obtainMessage(0, rows).sendToTarget();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// On failure no message is posted, so the handler does not run for this load.
					ThrowException(e);
				}
			}
		}.start();
	}
	
	/**
	 * 代办事项信息弹出框
	 * 
	 * @param id
	 *            编辑的时候传id
	 */
	public void showGoInfoDialog(final String id)
	{
		// Each call inflates a new view and reassigns the shared widget fields, so later callbacks
		// act on the dialog opened most recently.
		View view = LayoutInflater.from(this).inflate(
				R.layout.messagesalertgoactivity_item_info, null);
		itemTitleTv = (EditText) view
				.findViewById(R.id.messagesalertgoactivity_item_info_title_tv);
		itemTimeTv = (TextView) view
				.findViewById(R.id.messagesalertgoactivity_item_info_time_tv);

		isOpenSp = (Spinner) view
				.findViewById(R.id.messagesalertgoactivity_item_info_isopen_sp);
		stateSp = (Spinner) view
				.findViewById(R.id.messagesalertgoactivity_item_info_state_sp);
		tellTypeSp = (Spinner) view
				.findViewById(R.id.messagesalertgoactivity_item_info_tell_sp);
		tellTypeTv = (TextView) view
				.findViewById(R.id.messagesalertgoactivity_item_info_tell_tv);
		tellTypeBtn = (Button) view
				.findViewById(R.id.messagesalertgoactivity_item_info_tell_btn);
		tellContentWeb = (EditText) view
				.findViewById(R.id.messagesalert_ad_item_info_content);
		Button okBtn = (Button) view
				.findViewById(R.id.messages_alert_menuConfirm_ok);
		Button cancelBtn = (Button) view
				.findViewById(R.id.messages_alert_menuConfirm_cancel);
		
		// ArrayAdapter item ids equal positions, so getSelectedItemId below returns the index into
		// these arrays.
		isOpenAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, isOpenStr);
		isOpenAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		isOpenSp.setAdapter(isOpenAdapter);
		
		stateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, stateStr);
		stateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSp.setAdapter(stateAdapter);

		tellAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tellStr);
		tellAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tellTypeSp.setAdapter(tellAdapter);
		
		tellTypeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The picker shown depends on the reminder type selected at the moment the button
				// is pressed.
				sendOnTime(tellTypeSp, tellTypeTv);
			}
		});
		
		// 选择时间
		itemTimeTv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final DateTimeView dateTimeView = new DateTimeView(
						MessagesAlertGoActivity.this);
				dateTimeView.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						itemTimeTv.setText(dateTimeView.getTimeToStr());
						SplashScreen.myLog(
								"执行时间------>" + dateTimeView.getTimeToStr());
					}
				});
				
				dateTimeView.setNegativeButton("取消", null);
				dateTimeView.show();
			}
		});

		
		// Edit mode starts the fetch after the widgets are found; the fields fill in later on the
		// UI thread, possibly after the dialog is already visible.
		if (!"".equals(id))
		{
			getGoInfoById(id);
		}
		
		final Dialog builder = new Dialog(this, R.style.dialog_background);
		
		if ("".equals(id))
		{
			builder.setTitle("新建待办事项");
		}
		else
		{
			builder.setTitle("编辑待办事项");
		}
		
		builder.setContentView(view);
		builder.show();
		
		// button按钮事件
		okBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//判断输入是否有效
	
				if ("".equals(itemTitleTv.getText().toString()))
				{
					ShowMsgBox("主题不能为空!", "提示 ", "确定", null);
				}else if("".equals(itemTimeTv.getText().toString()))
				{
					ShowMsgBox("执行时间不能为空!", "提示 ", "确定", null);
				}else if("".equals(tellTypeTv.getText().toString()))
				{
					ShowMsgBox("提醒时间不能为空!", "提示 ", "确定", null);
				}
				else
				{
					ShowProDlg("正在加载...");
					if ("".equals(id))
					{// 新建待办事项(数据添加到服务器)
						try
						{
							// Values are positional and must follow the AddColumns order; the add
							// order (IsPublic second) differs from the edit order (ServiceTime
							// third).
							DataRecord edr = new DataRecord();
							edr.AddColumns("Title", "IsPublic",
									"ServiceTime", "Detail",
									"Status", "AlertTime",
									"AlertDateType");
							List<String> eItem = new ArrayList<String>();
							eItem.add(itemTitleTv.getText().toString());
							eItem.add(isOpenSp.getSelectedItemId() == 0 ? "True"
									: "False");
							eItem.add(itemTimeTv.getText().toString());
							eItem.add(tellContentWeb.getText().toString());
							eItem.add(stateSp.getSelectedItemId() + "");
							// alertTime and alertType come from the last confirmed reminder
							// picker; the reminder text check above requires a pick in this
							// dialog, since tellTypeTv starts empty.
							eItem.add(alertTime);
							eItem.add(alertType);

							edr.AddRow(eItem);
							EditOrAddItem("MessageAlert/AddServiceNoteNew", edr);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{// 编辑待办事项（数据添加到服务器）
						try
						{
							DataRecord dr = new DataRecord();
							dr.AddColumns("Id", "Title", "ServiceTime",
									"IsPublic", "Detail", "Status",
									"AlertTime", "AlertDateType");
							List<String> item = new ArrayList<String>();
							item.add(id);
							item.add(itemTitleTv.getText().toString());
							item.add(itemTimeTv.getText().toString());
							item.add(isOpenSp.getSelectedItemId() == 0 ? "True"
									: "False");
							item.add(tellContentWeb.getText().toString());
							item.add(stateSp.getSelectedItemId() + "");
							// theTime comes from the loaded AlertTime, or from the last
							// confirmed reminder picker. The reminder type is taken from the
							// spinner position rather than alertType.
							item.add(theTime);
							item.add(tellTypeSp.getSelectedItemId() + "");

							dr.AddRow(item);
							EditOrAddItem("MessageAlert/EditServiceNote", dr);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					// The dialog closes as soon as the save starts; the server's reply comes later
					// in EditOrAddItem's message box.
					builder.cancel();
				}
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				builder.cancel();
				
			}
		});
		
	}
	
	/**
	 * 获取单个待办事项详情
	 */
	public void getGoInfoById(final String id)
	{
		new Thread()
		{
			public void run() {
				{
					try {
						String action = "MessageAlert/GetSingleServiceNote";
						// Only row 0 of the reply is used; an empty reply leaves the dialog fields
						// blank.
						Object[] result = NetworkService.getRemoteClient().Call(
								action, new Object[] { id });
						if (result.length >= 1) {
							final DataRecord dr = DataRecord
									.Parse(result[0].toString());
							UpdateView(new ViewUpdate() {
								
								@Override
								public void OnUpdate() {
									itemTitleTv.setText(dr.getRow(0).get("Title"));
									theTime = dr.getRow(0).get("AlertTime");
									itemTimeTv.setText(dr.getRow(0)
											.get("ServiceTime"));
									// IsPublic "True" selects position 0 ("是"), and any other
									// value selects 1.
									isOpenSp.setSelection(dr.getRow(0)
											.get("IsPublic").equals("True") ? 0 : 1);
									stateSp.setSelection(dr.getRow(0).get("Status")
											.equals("0") ? 0 : 1);
									tellContentWeb.setText(dr.getRow(0)
											.get("Detail"));
									// AlertDateType must parse to an index from 0 to 4, since it
									// both selects the spinner item and picks the slicing in
									// getShowTime.
									tellTypeSp.setSelection(Integer.parseInt(dr
											.getRow(0).get("AlertDateType")));
									tellTypeTv.setText(getShowTime(dr.getRow(0).get("AlertTime"), Integer.parseInt(dr
											.getRow(0).get("AlertDateType"))));
								}
							});
							
						}
					} catch (Exception e) {
						e.printStackTrace();
						ThrowException(e);
					}
				}
			}

		}.start();
	}
	
	/**
	 * 点击提醒方式，弹出相应布局使用
	 * 
	 * @param sp
	 *            哪种方式
	 * @param tv
	 *            显示提醒方式
	 */
	public void sendOnTime(final Spinner sp, final TextView tv)
	{
		// Only a spinner with five entries, the reminder types, gets a picker; any other spinner
		// does nothing.
		if (sp.getAdapter().getCount() == 5) 
		{
			// The selected position becomes the case below, and each case stores the same number
			// as alertType.
			int DateTypeId = (int) sp.getSelectedItemId();
			switch (DateTypeId) 
			{
				case 0:// 一次性
				{
					final DateTimeView onceView = new DateTimeView(
							MessagesAlertGoActivity.this);
					onceView.setPositiveButton("确定", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UpdateView(new ViewUpdate() 
							{
								@Override
								public void OnUpdate() 
								{
									// alertTime is the value sent when adding, tv shows the
									// display form, and theTime is the value sent when editing.
									alertType = "0";
									alertTime = onceView.getAddOnce();
									tv.setText(onceView.getDateTimeOnShow());
									theTime = onceView.getDateTimeToStr();
								}
							});
						}
					});
					onceView.setNegativeButton("取消", null);
					onceView.show();
					break;
				}
						
				case 1:// 每天
				{
					final DateTimeView dayView = new DateTimeView(
							MessagesAlertGoActivity.this);
					// Sets the picker to the daily layout; the weekly, monthly and yearly cases
					// follow the same pattern with their own getters.
					dayView.everyDay();
					dayView.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UpdateView(new ViewUpdate() 
							{
								@Override
								public void OnUpdate() 
								{
									alertType = "1";
									alertTime = dayView.getAddEveryDay();
									tv.setText(dayView.getEveryDay());
									theTime = dayView.getDateTimeToStr();
								}
							});
						}
					});
					dayView.setNegativeButton("取消", null);
					dayView.show();
					break;
				}
						
				case 2:// 每周
				{
					final DateTimeView weekView = new DateTimeView(
							MessagesAlertGoActivity.this);
					weekView.everyWeek();
					weekView.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UpdateView(new ViewUpdate() 
							{
								@Override
								public void OnUpdate() 
								{
									alertType = "2";
									alertTime = weekView.getAddEveryWeek();
									tv.setText(weekView.getEveryWeek());
									theTime = weekView.getDateTimeToStr();
								}
							});
						}
					});
					weekView.setNegativeButton("取消", null);
					weekView.show();
					break;
				}
						
				case 3:// 每月
				{
					final DateTimeView monthView = new DateTimeView(
							MessagesAlertGoActivity.this);
					monthView.everyMonth();
					monthView.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							UpdateView(new ViewUpdate() 
							{
								@Override
								public void OnUpdate() 
								{
									alertType = "3";
									alertTime = monthView.getAddEveryMonth();
									tv.setText(monthView.getEveryMonth());
									theTime = monthView.getDateTimeToStr();
								}
							});
						}
					});
					monthView.setNegativeButton("取消", null);
					monthView.show();
					break;
				}
						
				case 4:// 每年
				{
					final DateTimeView yearView = new DateTimeView(
							MessagesAlertGoActivity.this);
					yearView.everyYear();
					yearView.setPositiveButton("确定",
							new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							UpdateView(new ViewUpdate() 
							{
								@Override
								public void OnUpdate() 
								{
									alertType = "4";
									alertTime = yearView.getAddEveryYear();
									tv.setText(yearView.getEveryYear());
									theTime = yearView.getDateTimeToStr();
								}
							});
						}
					});
					yearView.setNegativeButton("取消", null);
					yearView.show();
					break;
				}
							
				default:
					break;
			}
		}
	}
	
	/**
	 * 获取时间
	 * @param time 要获取时间的时间
	 * @param type 类型
	 * @return 按提醒类型截取后用于显示的时间
	 */
	public String getShowTime(String time, final int type)
	{
		// This local shadows the theTime field, so the field keeps its value.
		String theTime = "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try 
		{
			// Only checks that the text starts in yyyy-MM-dd HH:mm:ss form; the parsed Date is
			// discarded. SimpleDateFormat.parse(String) may ignore trailing text.
			formatter.parse(time);
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
			theTime = "输入时间格式不对";
			return theTime;
		}
		
		switch(type)
		{
		case 0:
		{
			theTime = time;
		}
		break;
		
		case 1:
		{
			// Daily and weekly reminders show only the HH:mm:ss part after the space.
			time = time.split(" ")[1];
			theTime = time;
		}
		break;
		
		case 2:
		{
			time = time.split(" ")[1];
			theTime = time;
		}
		break;
		
		case 3:
		{
			// For "yyyy-MM-dd HH:mm:ss", index 2 of the split is "dd HH:mm:ss", so monthly
			// reminders show day and time.
			time = time.split("-")[2];
			theTime = time;
		}
		break;
		
		case 4:
		{
			// Joins "MM" and "dd HH:mm:ss" with no separator, so yearly reminders show month, then
			// day and time.
			time = time.split("-")[1] + time.split("-")[2];
			theTime = time;
		}
		break;
		
		default:
		{
			theTime = time;
		}
		break;
		}
		
		return theTime;
	}
	
	/**
	 * 删除事项
	 * 
	 * @param id
	 *            要删除事项的id
	 */
	public void deleteItemById(final String id)
	{
		// Runs on a worker thread because the remote call blocks; the progress dialog from the
		// confirm handler closes when the reload's handler message arrives.
		new Thread()
		{
			public void run()
			{
				{
					try
					{
						String action = "MessageAlert/DeleteServiceNote";
						NetworkService.getRemoteClient().Call(action,
								new Object[] { id });
						// The delete reply is not inspected. The list is cleared and reloaded
						// whether or not the server removed the item, from the UI thread.
						UpdateView(new ViewUpdate()
						{
							@Override
							public void OnUpdate()
							{
								reset();
								getServiceNoteList();
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ThrowException(e);
					}
				}
			}
			
		}.start();
	}
	
	public void reset()
	{
		// Callers follow with getServiceNoteList; the handler then replaces the list and redraws
		// it.
		listItems.clear();
		pageIndex = 0;
		total = 0;
		currentNum = 0;
	}
	
	/**
	 * 编辑或者新建待办事项
	 * 
	 * @param action 服务器方法
	 * @param dr 提交的数据
	 */
	public void EditOrAddItem(final String action, final DataRecord dr)
	{
		// Logs each column of row 0 on the calling thread before sending.
		for(String key : dr.getRow(0).keySet())
		{
			SplashScreen.myLog("新建待办事项保存数据:key" + key +"------>"+dr.getRow(0).get(key));
		}
		new Thread() 
		{
			public void run() 
			{
				{
					try 
					{
						// The record is sent as its string form; the reply is read as result[0]
						// for success and result[1] for the message to show.
						final Object[] result = NetworkService.getRemoteClient().Call(action, new Object[] { dr.toString() });
						for(int i = 0; i < result.length; i++)
						{
							SplashScreen.myLog(i
									+ " 编辑某个待办事项--> " + result[i]);
						}
						// A reply with fewer than two elements throws here and goes to
						// ThrowException instead of a message box.
						ShowMsgBox(result[1].toString(), "提示", "确定",
								new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// Boolean.parseBoolean is true only for "true" in any letter case;
								// on success the reload's handler dismisses the progress dialog,
								// otherwise it is dismissed here.
								if(Boolean.parseBoolean(result[0].toString()))
								{
									reset();
									getServiceNoteList();
								} 
								else 
								{
									DismissProDlg();
								}
								
							}
						});
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
						ThrowException(e);
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread where views and listItems may be changed.
	 */
	private Handler uihanHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
			{
				// Each load answers the whole list for the search, so its rows replace the shown
				// ones, also when an earlier load answers later.
				listItems.clear();
				// msg.obj is the rows list built in getServiceNoteList, the only sender of message
				// 0.
				listItems.addAll((List<Map<String, String>>) msg.obj);
				currentNum = listItems.size();
				totalNumTv.setText(total + "");
				loadingNumTv.setText(currentNum + "");
				// Gives the list view the total so its paging display matches the counters above.
				listView.setTotalCount(total);
				mAlertGoListAd.notifyDataSetChanged();
				// Closes the progress dialog opened by onCreate, search, delete or a successful
				// save.
				DismissProDlg();
				break;
			}
			
			default:
				break;
			}
		}
	};
	
}
