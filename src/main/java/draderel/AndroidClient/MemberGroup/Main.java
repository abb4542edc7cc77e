/*
 * Shows the member-level list in a swipe-to-delete list view and lets the user add, edit, delete
 * and re-sync levels. Data is fetched on a background thread from the remote "MemberGroup" calls,
 * and the handler's message 0 then refills the static groupList and MemberLevelUtil.allList on the
 * main thread. A swipe delete first asks for confirmation, then deletes on another thread and
 * reloads on success. The static isRefresh flag is set in initView and cleared in onPause, so only
 * the first resume after creation reloads on its own. Add, edit and rule screens open as
 * sub-activities through the parent NewBaseActivityGroup.
 */
package draderel.AndroidClient.MemberGroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;
import draderel.AndroidClient.Swipemenu.MemberLevelSwipeMenuAdapter;
import draderel.AndroidClient.Swipemenu.MemberLevelSwipeMenuListView;
import draderel.AndroidClient.Swipemenu.MemberLevelUtil;
import draderel.AndroidClient.Swipemenu.SwipeMenu;
import draderel.AndroidClient.Swipemenu.SwipeMenuCreator;
import draderel.AndroidClient.Swipemenu.SwipeMenuItem;

/**
 * 会员级别
 */
public class Main extends BaseActivityChild {

	private MenuItem addGroupBtn, addGroupRuleBtn,syncBtn;

	private MemberLevelSwipeMenuListView groupListView;

	private MemberLevelSwipeMenuAdapter groupLvAdapter;
	/**
	 * Public and static, so other classes can read it; its indices are the list positions used by
	 * the item-click and delete handlers.
	 */
	public static List<Map<String, String>> groupList;

	/**
	 * Because it is public and static, any code can set it before this screen resumes to force a
	 * reload.
	 */
	public static boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membergroup);
		initView();
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("会员级别");
		setButtonContent("返回");
		// The fetch here is what fills the list on first display, since initView does no loading
		// itself.
		if (isRefresh)
			getGroupListData();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Once cleared, returning from a sub-activity shows the old rows unless something sets the
		// flag again.
		isRefresh = false;
	}

	public void initView() {
		// Set before the first onResume so the initial display loads data.
		isRefresh = true;
		groupListView = (MemberLevelSwipeMenuListView) findViewById(R.id.menbergroup_listview);
		// Create a menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Create a delete item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0xF9, 0x3F, 0x25)));
				// Width is given in dp and converted to pixels so the delete area has the same
				// physical size on every density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		groupListView.setMenuCreator(creator);

		addGroupBtn = (MenuItem) findViewById(R.id.menuConfirm_add_menbergroup_btn);
		addGroupRuleBtn = (MenuItem) findViewById(R.id.menuConfirm_add_menbergroup_update_rule_btn);
		syncBtn = (MenuItem) findViewById(R.id.menuConfirm_add_menbergroup_sync_btn);
		// Each initView replaces the shared static list with a new empty one.
		groupList = new ArrayList<Map<String, String>>();

		groupLvAdapter = new MemberLevelSwipeMenuAdapter(this);

		groupListView.setAdapter(groupLvAdapter);

	}

	/**
	 * Truncates the scaled value, e.g. 90 dp at density 1.5 gives 135 px and at 2.0 gives 180 px.
	 */
	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public void setOnClickListener() {

		addGroupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes id 0, unlike the item-click launch, which passes 1 together with the
				// row's Guid and GroupName.
				intent.putExtra("id", 0);
				((NewBaseActivityGroup) getParent()).startSubActivity(
						MemberGroupInfo.class, intent, true, false);
			}
		});

		groupListView
				.setOnMemberLevelSwipeMenuItemClickListener(new MemberLevelSwipeMenuListView.OnMemberLevelSwipeMenuItemClickListener() {

					@Override
					public void onMemberLevelSwipeMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// The row is looked up through the list view's static touchPosition, not
						// through the position argument.
						ShowMsgBox(
								"是否删除【"
										+ groupList.get(
												MemberLevelSwipeMenuListView.touchPosition).get(
														"GroupName") + "】?", "提示",
								"确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// touchPosition is read again when the user confirms, not
										// when the dialog opens.
										delMemberGroup(groupList.get(
														MemberLevelSwipeMenuListView.touchPosition)
														.get("Guid").toString());
									}
								}, "取消", null);

					}
				});

		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.putExtra("id", 1);
				// arg2 indexes groupList directly, which relies on the adapter rows matching
				// groupList order.
				intent.putExtra("Guid", groupList.get(arg2).get("Guid"));
				intent.putExtra("GroupName", groupList.get(arg2)
						.get("GroupName"));
				((NewBaseActivityGroup) getParent()).startSubActivity(
						MemberGroupInfo.class, intent, true, false);
			}
		});

		addGroupRuleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				((NewBaseActivityGroup) getParent()).startSubActivity(
						MemberGroupRule.class, intent, true, false);
			}
		});

		syncBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The handler dismisses this dialog once message 0 is processed.
				ShowProDlg("正在同步...");
				getGroupListData();
			}
			
		});

	}

	/**
	 * Both lists are emptied and refilled on the main thread when message 0 arrives.
	 */
	public void getGroupListData() {
		new Thread() {
			public void run() {
				try {
					String _FunctionName = "MemberGroup/GetMemberGroupList";

					// The reply is used as results[0] holding a row count and results[1] holding
					// the serialized records.
					Object[] results = NetworkService.getRemoteClient().Call(
							_FunctionName, new Object[0]);
					SplashScreen.myLog("  ---获取会员级别1111-----> "
							+ results);
					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(String.valueOf(i) + "  ---获取会员级别-----> "
								+ results[i]);
					}

					// results[0] must be a non-empty integer string; a non-numeric value throws
					// and goes to ThrowException. Rows are parsed only when the count is above
					// zero; the UI is notified in either case.
					DataRecord rec = null;
					// An empty results[0] short-circuits before parseInt, which leaves rec null.
					if (results[0].toString().length() > 0
							&& Integer.parseInt(results[0].toString()) > 0) {
						rec = DataRecord.Parse(results[1]
								.toString());
					}
					// A null rec still reaches the handler, which then leaves both lists empty.
					uiHandler.obtainMessage(0, rec).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure no message 0 is sent, so the handler does not dismiss the
					// progress dialog.
					ThrowException(e);
				}
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the main thread.
	 */
	private Handler uiHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				// Both lists are cleared before refilling, so a reload never duplicates rows and
				// an empty reply empties the screen.
				groupList.clear();
				MemberLevelUtil.allList.clear();
				if (msg.obj != null) {
					DataRecord rec = (DataRecord) msg.obj;
					for (int i = 0; i < rec.getRows().size(); i++) {
						groupList.add(rec.getRow(i));
						MemberLevelUtil.add(rec.getRow(i));
					}
				}

				groupListView.setAdapter(groupLvAdapter);
				groupLvAdapter.notifyDataSetChanged();
				DismissProDlg();
				break;
			default:
				break;
			}
		}

	};

	public void delMemberGroup(final String guid) {
		// Shown before the thread starts. It is dismissed either by the reload's handler or by the
		// failure branch of the dialog.
		ShowProDlg("正在删除...");
		new Thread() {
			public void run() {
				try {
					String _FunctionName = "MemberGroup/DeleteMemberGroupByGuid";

					final Object[] results = NetworkService.getRemoteClient().Call(
							_FunctionName, new Object[] { guid });

					for (int i = 0; i < results.length; i++) {
						SplashScreen.myLog(String.valueOf(i)
								+ "  ---删除会员级别-----> "
								+ results[i]);
					}

					// results[1] is shown as the server's message. results[0] is checked only when
					// the user presses OK.
					ShowMsgBox(results[1].toString(), "提示", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Boolean.parseBoolean is true only for "true" in any case, so
									// any other reply counts as a failed delete.
									if (Boolean.parseBoolean(results[0]
											.toString())) {
										ShowProDlg("正在加载...");
										getGroupListData();
									} else {
										DismissProDlg();
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}.start();
	}

	/**
	 * Binds each map to a goods_type_item row, showing GroupName and DiscountRate as a percentage.
	 */
	class GroupLvAdapter extends BaseAdapter {

		private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		private Context context;

		public GroupLvAdapter(List<Map<String, String>> list, Context context) {
			// Keeps the caller's list reference, so later changes to that list show after
			// notifyDataSetChanged.
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItemView listItemView;
			// Inflates only when no recycled view is given. The tag carries the holder, so lookups
			// by id happen once per view.
			if (convertView == null) {
				listItemView = new ListItemView();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.goods_type_item, null);

				listItemView.goodsTypeName = (TextView) convertView
						.findViewById(R.id.goodsTypeName_txt);
				listItemView.goodsTypeMeno = (TextView) convertView
						.findViewById(R.id.goodsTypeMeno_txt);

				convertView.setTag(listItemView);

			} else {
				listItemView = (ListItemView) convertView.getTag();

			}

			listItemView.goodsTypeName.setText(list.get(position).get(
					"GroupName"));
			// DiscountRate is a fraction. For example, "0.9" becomes 90.0, NumberFormat gives
			// "90", and parsing back and appending yields "90.0%".
			float disCount = Float.parseFloat(list.get(position).get(
					"DiscountRate")) * 100;
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2); // 设置浮点数小数点后最多保留位数
			disCount = Float.parseFloat(nf.format(disCount));
			listItemView.goodsTypeMeno.setText(disCount + "%");
			return convertView;
		}

		/**
		 * Holds the two text views of one row so recycled views skip findViewById.
		 */
		public final class ListItemView {
			public TextView goodsTypeName;
			public TextView goodsTypeMeno;
		}
	}
}
