package draderel.AndroidClient.BusinessCenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import draderel.AndroidClient.Components.Adapter.BusinessCenterAddCountAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterConsumeNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointExchangeAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterPointNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterStoredValueNoteAdapter;
import draderel.AndroidClient.Components.Adapter.BusinessCenterSurplusCountAdapter;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.CalendarView;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.tools.SerializableMap;

/**
 * 会员业务
 * 
 */
public class MainAct extends BaseActivityChild implements
		RadioGroup.OnCheckedChangeListener {

	private int tabSelection;

	private ListViewExt addCountLv;
	private ListViewExt addPointLv;
	private ListViewExt addValueLv;
	private ListViewExt consumeLv;
	private ListViewExt countConsumeLv;

	private ListViewExt followRecordLv;// 跟进记录
	private List<Map<String, String>> followRecordList;
	private SimpleAdapter adpFollowRecord;

	private List<Map<String, String>> dsValue;
	private List<Map<String, String>> dsCount;
	private List<Map<String, String>> dsAddCount;// 每日记次--记次消费
	private List<Map<String, String>> dsPoint;
	private List<Map<String, String>> dsConsume;// 消费记录
	private List<Map<String, String>> dsExchange;
	private BusinessCenterStoredValueNoteAdapter adpValue;
	private BusinessCenterSurplusCountAdapter adpCount;
	private BusinessCenterAddCountAdapter adpAddCount;// 每日记次--记次消费
	private BusinessCenterPointNoteAdapter adpPoint;
	private BusinessCenterConsumeNoteAdapter consumeAdapter;// 消费记录
	private BusinessCenterPointExchangeAdapter adpExchange;
	private List<Boolean> isFirstLoad;
	private EditText id;

	private int[][] loadingData;
	private CalendarView builder;

	private HorizontalScrollView mHorizontalScrollView;
	private ImageView mImageView;
	private RadioGroup mRadioGroup;
	private ArrayList<RadioButton> mRadioButton;
	private View view_02, view_03, view_04, view_05, view_06, view_07, view_08;
	private ArrayList<View> mViews;
	private ViewPager mViewPager;
	private float mCurrentCheckedRadioLeft;
	private Handler myHandler;
	private ListViewExt giftExchangeLv;// 积分兑换--礼品兑换
	private RelativeLayout loadingRl;// 加载状态提示

	/**
	 * Sets every tab back to "not loaded", so each tab runs its first-page load again the next
	 * time it is selected, and empties the backing lists the adapters read from.
	 */
	private void ClearData() {
		for (int i = 0; i < isFirstLoad.size(); i++) {
			isFirstLoad.set(i, true);
		}
		builder = null;
		dsConsume.clear();
		dsValue.clear();
		dsPoint.clear();
		dsExchange.clear();
		dsCount.clear();
		dsAddCount.clear();// 每日记次--次数消费
	}

	/**
	 * Binds each pager page's list view to its adapter and paging callback. The pager adapter is
	 * set first, and the lists are then looked up inside the page views held in mViews.
	 */
	private void iniVariable() {
		mViewPager.setAdapter(new MyPagerAdapter(mViews));

		consumeLv = (ListViewExt) view_03.findViewById(R.id.common_listViewext);

		addPointLv = (ListViewExt) view_04
				.findViewById(R.id.common_listViewext);

		giftExchangeLv = (ListViewExt) view_05
				.findViewById(R.id.common_listViewext);

		addValueLv = (ListViewExt) view_06
				.findViewById(R.id.common_listViewext);

		countConsumeLv = (ListViewExt) view_07
				.findViewById(R.id.common_listViewext);

		addCountLv = (ListViewExt) view_08
				.findViewById(R.id.common_listViewext);

		// 顾客反馈
		followRecordLv = (ListViewExt) view_02
				.findViewById(R.id.businsess_center_follow_record_lv);
		final Button followRecordSearchBtn = (Button) view_02
				.findViewById(R.id.businsess_center_follow_record_search_btn);
		final TextView followRecordSearchTv = (TextView) view_02
				.findViewById(R.id.businsess_center_follow_record_search_tv);
		final Button followRecordAddBtn = (Button) view_02
				.findViewById(R.id.businsess_center_follow_record_add_btn);
		// Tapping the search text does the same as tapping the search button, so both go through
		// one handler.
		followRecordSearchTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followRecordSearchBtn.performClick();
			}
		});

		followRecordSearchBtn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searchFollowRecordDialog();
					}
				});
		followRecordAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFollowRecordDialog();
			}
		});

		// Every list shares myHandler, so paging events from all tabs are delivered to the same
		// handler.
		consumeLv.setHandle(myHandler);

		addPointLv.setHandle(myHandler);

		giftExchangeLv.setHandle(myHandler);

		addValueLv.setHandle(myHandler);

		countConsumeLv.setHandle(myHandler);

		addCountLv.setHandle(myHandler);

		followRecordLv.setHandle(myHandler);

		// Requests go out in pages of 20 rows. The offset passed to the loaders below is pageIndex
		// * pageSize, for example page 2 becomes offset 40.
		consumeLv.setPageSize(20);
		addPointLv.setPageSize(20);
		giftExchangeLv.setPageSize(20);
		addValueLv.setPageSize(20);
		addCountLv.setPageSize(20);
		followRecordLv.setPageSize(20);

		consumeLv.setAdapter(consumeAdapter);
		addPointLv.setAdapter(adpPoint);
		giftExchangeLv.setAdapter(adpExchange);
		addValueLv.setAdapter(adpValue);
		countConsumeLv.setAdapter(adpCount);
		addCountLv.setAdapter(adpAddCount);
		followRecordLv.setAdapter(adpFollowRecord);

		// Each paging callback turns the page number into a row offset and reloads that tab from
		// there.
		consumeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadConsume(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		addPointLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadManual(arg.getPageIndex() * arg.getPageSize());
					}
				});

		giftExchangeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadExchange(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		addValueLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						LoadValue(arg.getPageIndex() * arg.getPageSize());
					}
				});

		countConsumeLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						loadCount(arg.getPageIndex() * arg.getPageSize());
					}
				});

		addCountLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						loadAddCountRecord(arg.getPageIndex()
								* arg.getPageSize());
					}
				});
		consumeLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// Clicks on positions past the loaded rows are ignored, so get(position)
						// never goes out of range. Code 1 selects the consume-detail branch of
						// ListView_ItemClick.
						if (dsConsume.size() > position)
							ListView_ItemClick(position, 1);
					}
				});

		addCountLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
											int position, long id) {
						// The same guard applies here. Code 6 selects the add-count-detail branch.
						if (dsAddCount.size() > position)
							ListView_ItemClick(position, 6);
					}
				});

		followRecordLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
											  PageChangedEventArg arg) {
						getMemberTracePaged(arg.getPageIndex()
								* arg.getPageSize());
					}
				});

		followRecordLv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View arg1, final int arg2, long arg3) {

						// arg2 is captured when the row is long-pressed, and the Id is read from
						// followRecordList only after "确定" is pressed.
						ShowMsgBox("是否删除？", "提示", "确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										ShowProDlg("正在删除...");
										deleteFollowRecord(followRecordList
												.get(arg2).get("Id"));
									}
								},
								"取消", null
						);

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
	}

	/**
	 * 各视图初始化加载处理--第一页不做处理
	 *
	 * @param index
	 */
	private void SetPanel(final int index) {
		// index runs from 1 to 7 and uses loadingData row index-1. Any other value only records
		// tabSelection. Each load runs on a new thread, and the tab is marked loaded only after
		// its loader call returns.
		tabSelection = index;
		switch (index) {
			case 1:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								// Both counters of this tab's row are reset before the first-page
								// load (offset 0).
								loadingData[0][0] = loadingData[0][1] = 0;
								LoadConsume(0);
								// Unlike the other cases, this write is skipped if index is
								// outside isFirstLoad.
								if (index < isFirstLoad.size())
									isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 2:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[1][0] = loadingData[1][1] = 0;
								LoadManual(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 3:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[2][0] = loadingData[2][1] = 0;
								LoadExchange(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 4:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[3][0] = loadingData[3][1] = 0;
								LoadValue(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 5:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[4][0] = loadingData[4][1] = 0;
								loadCount(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 6:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[5][0] = loadingData[5][1] = 0;
								loadAddCountRecord(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			case 7:
				if (isFirstLoad.get(index)) {
					new Thread(new Runnable() {
						public void run() {
							if (isFirstLoad != null) {
								loadingData[6][0] = loadingData[6][1] = 0;
								getMemberTracePaged(0);
								isFirstLoad.set(index, false);
							}
						}
					}).start();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * tab uses the SetPanel codes: 1 opens consume detail, 6 opens add-count detail, and any other
	 * value only dismisses the progress dialog. The row is read on a worker thread, and the screen
	 * change goes through UpdateView.
	 */
	private void ListView_ItemClick(final int position, final int tab) {
		final int pos = position;
		new Thread(new Runnable() {
			public void run() {
				switch (tab) {
					case 1:
						ShowProDlg("正在加载...");
						// "消费记录"->"消费详情"
						final Intent intent = new Intent();
						SerializableMap tmpMap = new SerializableMap();
						Bundle bundle = new Bundle();

						// The whole consume row goes along as "item", and a few of its fields are
						// also copied as separate extras.
						tmpMap.setMap(dsConsume.get(pos));
						bundle.putSerializable("item", tmpMap);
						intent.putExtras(bundle);
						intent.putExtra("index", 1);
						intent.putExtra("billNumber",
								dsConsume.get(pos).get("BillNumber"));
						intent.putExtra("Meno", dsConsume.get(pos).get("Meno"));
						intent.putExtra("Way", dsConsume.get(pos).get("Way"));
						intent.putExtra("SourceActivity",
								"draderel.AndroidClient.BusinessCenter.MainAct");
						UpdateView(new ViewUpdate() {
							public void OnUpdate() {
								((NewBaseActivityGroup) getParent())
										.startSubActivity(
												ConsumeDetailAct.class, intent,
												true);
							}
						});
						break;
					case 6:
						ShowProDlg("正在加载...");
						// "加次记录"->加次详情
						final Intent intent5 = new Intent();
						intent5.putExtra("CountNoteId",
								dsAddCount.get(pos).get("Id"));
						intent5.putExtra("SourceActivity",
								"draderel.AndroidClient.BusinessCenter.MainAct");
						UpdateView(new ViewUpdate() {
							public void OnUpdate() {
								((NewBaseActivityGroup) getParent())
										.startSubActivity(
												AddCountRecord.class, intent5,
												true);
							}
						});
						break;
					default:
						break;
				}
				// This runs for every tab code, after the start request has been queued.
				DismissProDlg();
			}
		}).start();
	}






	private void iniListener() {

		mRadioGroup.setOnCheckedChangeListener(this);
		// Swiping the pager goes through MyPagerOnPageChangeListener with the same radio buttons,
		// which keeps the tabs and the pages matched.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener(mViewPager,mRadioButton));
	}


	/**
	 * Maps each radio button to a pager page, a SetPanel index and a loadingData row: btn2 to btn7
	 * go to panels 1 to 6 (rows 0 to 5), and btn1_1 goes to panel 7 (row 6) on the last page.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		AnimationSet _AnimationSet = new AnimationSet(true);

		// The loading indicator is hidden only on the btn1 page, which starts no load.
		if (checkedId == R.id.btn1) {
			loadingRl.setVisibility(View.GONE);
		}else{
			loadingRl.setVisibility(View.VISIBLE);
		}

		if (checkedId == R.id.btn1) {
			TranslateAnimation _TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo1), 0f, 0f);
			// btn1 has its own animation block and then reaches the final else below and returns,
			// so the indicator is animated only once.
			mViewPager.setCurrentItem(1);
			_AnimationSet.addAnimation(_TranslateAnimation);
			_AnimationSet.setFillBefore(false);
			_AnimationSet.setFillAfter(true);
			_AnimationSet.setDuration(100);
			mImageView.startAnimation(_AnimationSet);// 开始上面蓝色横条图片的动画切换
			// The start position for the next slide is read only after this animation has been
			// started from the old value.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 获得当前的位移值

			// The checked button is scrolled to rdo2 pixels from the left edge. For example, a
			// left of 300 with rdo2 of 120 scrolls to 180.
			mHorizontalScrollView.smoothScrollTo(
					((int) mCurrentCheckedRadioLeft - (int) getResources().getDimension(R.dimen.rdo2)), 0);

			}
		TranslateAnimation _TranslateAnimation;
		if (checkedId == R.id.btn1_1) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(R.dimen.rdo8), 0f, 0f);
			// Message 1 carries this tab's two loadingData values as arg1 and arg2. It is sent
			// before SetPanel, so a first visit sends the values before they are reset to 0.
			myHandler.sendMessage(myHandler.obtainMessage(
					1, loadingData[6][0], loadingData[6][1]));
			SetPanel(7);
			// This page index depends on the order of mViews: the follow-record page is last and
			// btn7's page is second to last.
			mViewPager.setCurrentItem(mViews.size()-1);

		}else if (checkedId == R.id.btn2) {
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo2), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[0][0], loadingData[0][1]));
			SetPanel(1);
			mViewPager.setCurrentItem(2);

		}else if(checkedId==R.id.btn3){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo3), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[1][0], loadingData[1][1]));
			SetPanel(2);
			mViewPager.setCurrentItem(3);

		}else if(checkedId==R.id.btn4){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo4), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[2][0], loadingData[2][1]));
			SetPanel(3);
			mViewPager.setCurrentItem(4);

		}else if(checkedId==R.id.btn5){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo5), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[3][0], loadingData[3][1]));
			SetPanel(4);
			mViewPager.setCurrentItem(5);

		}else if(checkedId==R.id.btn6){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo6), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(
					1, loadingData[4][0], loadingData[4][1]));
			SetPanel(5);
			mViewPager.setCurrentItem(6);

		}else if(checkedId==R.id.btn7){
			_TranslateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, this.getResources().getDimension(R.dimen.rdo7), 0f, 0f);
			myHandler.sendMessage(myHandler.obtainMessage(1, loadingData[5][0], loadingData[5][1]));
			SetPanel(6);
			mViewPager.setCurrentItem(mViews.size()-2);

		}else{
			// btn1 and unknown ids end here, with no second animation and no load.
			return ;
		}

		_AnimationSet.addAnimation(_TranslateAnimation);
		_AnimationSet.setFillBefore(false);
		// The indicator stays at its end position after the 100 ms slide.
		_AnimationSet.setFillAfter(true);
		_AnimationSet.setDuration(100);
		mImageView.startAnimation(_AnimationSet);// 开始上面蓝色横条图片的动画切换
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();// 获得当前的位移值
		mHorizontalScrollView.smoothScrollTo(
				(	(int) mCurrentCheckedRadioLeft - (int) getResources()
						.getDimension(R.dimen.rdo2)), 0);


	}


}
