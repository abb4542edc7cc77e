/*
 * Shows five paged lists of inventory records for one barcode, taken from the launching intent's
 * "Barcode" extra, in a ViewPager whose tabs are a radio group of five buttons. onCreate finds the
 * views, inflates seven pager pages (an empty placeholder at each end around the five lists) and
 * binds one SimpleAdapter and one row list to each list. Selecting a tab slides an indicator
 * image, moves the pager and, only the first time that tab is chosen, starts a worker thread that
 * fetches its first page. Later pages are fetched when a list raises a page-changed event. Each
 * fetch calls a remote Inventory action, appends the returned rows and refreshes the adapter
 * through UpdateView. Tapping a row in three of the lists offers to print that bill.
 */
package draderel.AndroidClient.InventoryManage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.CommonModule.PrintViewAct;
import draderel.AndroidClient.Components.Adapter.MyPagerAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.EventArg.PageChangedEventArg;
import draderel.AndroidClient.Components.EventArg.PageChangedListener;
import draderel.AndroidClient.Components.MyPagerOnPageChangeListener;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.Utility;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * Implements the radio group listener itself, so tab taps arrive at onCheckedChanged.
 */
public class MainActDetail extends BaseActivityChild implements
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Launching intent, read once in initComponents for the Barcode extra.
	 */
	private Intent dataIntent;
	/**
	 * Rows per request; also set as each ListViewExt page size, so paging events and remote calls
	 * use the same size.
	 */
	private static final int pageSize = 10;
	private ListViewExt transfersLv;
	private SimpleAdapter adpTransfers;
	private ListViewExt procurementsLv;
	private SimpleAdapter adpProcurements;
	private ListViewExt uniqueLv;
	private SimpleAdapter adpUnique;
	private SimpleAdapter adpInventoryBatch;
	private ListViewExt inventoryBatchLv;
	/**
	 * Each row list is shared with its SimpleAdapter: loaders append to it and then notify the
	 * adapter, and nothing here clears it, so pages build up below each other.
	 */
	private List<Map<String, String>> listTransfers;
	private List<Map<String, String>> listProcurements;
	private List<Map<String, String>> listUnique;
	private List<Map<String, String>> listInventoryBatch;
	private ListViewExt inventoryCheckLv;
	private SimpleAdapter adpInventoryCheck;
	private List<Map<String, String>> listInventoryCheck;
	/**
	 * One flag per tab, indexed 0 to 4 as in setPanel; true until that tab's first load is
	 * started.
	 */
	private List<Boolean> isFirstLoad;
	/**
	 * Filter value for every remote query; initComponents replaces it with the intent extra, which
	 * may be null.
	 */
	private String barcode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inventorymanage_main_detail);
		// 控件初始化
		iniController();
		// 监听初始化
		iniListener();
		// 变量初始化
		iniVariable();

		// Must run after iniVariable, which inflates the pages and assigns the five ListViewExt
		// fields this method configures; called earlier it would dereference null list views.
		initComponents();

		// Shows page 1, the first list, instead of the empty placeholder at page 0.
		mViewPager.setCurrentItem(1);
	}

	private RadioGroup mRadioGroup;
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	private RadioButton mRadioButton3;
	private RadioButton mRadioButton4;
	private RadioButton mRadioButton5;
	/**
	 * Buttons in tab order, btn1 to btn5; the pager listener receives this list.
	 */
	private ArrayList<RadioButton> mRadioButton;
	private float mCurrentCheckedRadioLeft;// 当前被选中的RadioButton距离左侧的距离
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private ImageView mImageView;
	private HorizontalScrollView mHorizontalScrollView;

	/**
	 * 控件初始化
	 */
	private void iniController() {
		// Only looks up views; must precede iniListener, which attaches listeners to mRadioGroup
		// and mViewPager.
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioButton1 = (RadioButton) findViewById(R.id.btn1);
		mRadioButton2 = (RadioButton) findViewById(R.id.btn2);
		mRadioButton3 = (RadioButton) findViewById(R.id.btn3);
		mRadioButton4 = (RadioButton) findViewById(R.id.btn4);
		mRadioButton5 = (RadioButton) findViewById(R.id.btn5);
		mRadioButton = new ArrayList<RadioButton>();
		mImageView = (ImageView) findViewById(R.id.img1);
		mRadioButton.add(mRadioButton1);
		mRadioButton.add(mRadioButton2);
		mRadioButton.add(mRadioButton3);
		mRadioButton.add(mRadioButton4);
		mRadioButton.add(mRadioButton5);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * 监听初始化
	 */
	private void iniListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		// The pager listener is given the pager and the five buttons in tab order.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener(
				mViewPager, mRadioButton));
	}

	/**
	 * 初始化并绑定事件
	 */
	private void initComponents() {
		dataIntent = getIntent();

		// All five flags start true, so setPanel fetches each tab the first time it is chosen.
		isFirstLoad = new ArrayList<Boolean>();
		for (int i = 0; i < 5; i++) {
			isFirstLoad.add(true);
		}
		barcode = dataIntent.getStringExtra("Barcode");
		// 初始化数据集
		listInventoryBatch = new ArrayList<Map<String, String>>();
		listUnique = new ArrayList<Map<String, String>>();
		listProcurements = new ArrayList<Map<String, String>>();
		listTransfers = new ArrayList<Map<String, String>>();
		listInventoryCheck = new ArrayList<Map<String, String>>();

		// 初始化适配器
		adpInventoryBatch = new SimpleAdapter(
				this,
				listInventoryBatch,
				R.layout.inventorymanage_main_detail_batch_item,
				new String[] { "BatchNumber", "ChainStoreName", "TotalNumber",
						"Number", "SellNumber" },
				new int[] { R.id.batchNumber_tv, R.id.chainStoreName_tv,
						R.id.totalNumber_tv, R.id.number_tv, R.id.sellNumber_tv });

		// Like the other adapters, binds each key of the from array to the view id at the same
		// position, e.g. UniqueNumber to uniqueNumber_tv.
		adpUnique = new SimpleAdapter(this, listUnique,
				R.layout.inventorymanage_main_detail_unique_item, new String[] {
						"UniqueNumber", "ChainStoreName", "Status" },
				new int[] { R.id.uniqueNumber_tv, R.id.chainStoreName_tv,
						R.id.state_tv });

		adpProcurements = new SimpleAdapter(this, listProcurements,
				R.layout.inventorymanage_main_detail_procurements_item,
				new String[] { "BillNumber", "TypeName", "ChainStoreName",
						"Number", "OperateAccount", "CreateTime" }, new int[] {
						R.id.billNumber_tv, R.id.type_tv,
						R.id.chainStoreName_tv, R.id.number_tv,
						R.id.creator_tv, R.id.transferTime_tv });

		adpTransfers = new SimpleAdapter(this, listTransfers,
				R.layout.inventorymanage_main_detail_transfers_item,
				new String[] { "BillNumber", "StatusName", "Number",
						"OutChainStoreName", "InChainStoreName", "BatchNumber",
						"TransferTime" }, new int[] { R.id.billNumber_tv,
						R.id.status_tv, R.id.number_tv,
						R.id.outCheckNumber_tv, R.id.inCheckNumber_tv,
						R.id.batchNumber_tv, R.id.transfersTime_tv });

		adpInventoryCheck = new SimpleAdapter(this, listInventoryCheck,
				R.layout.inventorymanage_main_detail_check_item, new String[] {
						"BillNumber", "ChainStoreName", "InventoryNumber",
						"CheckNumber", "CreateTime" }, new int[] {
						R.id.billNumber_tv, R.id.chainStoreName_tv,
						R.id.number_tv, R.id.checkNumber_tv,
						R.id.createTime_tv });

		// Page size must be set on every list before paging events are raised, since the listeners
		// multiply by it.
		inventoryBatchLv.setPageSize(pageSize);
		uniqueLv.setPageSize(pageSize);
		procurementsLv.setPageSize(pageSize);
		transfersLv.setPageSize(pageSize);
		inventoryCheckLv.setPageSize(pageSize);

		// 设置适配器
		inventoryBatchLv.setAdapter(adpInventoryBatch);
		uniqueLv.setAdapter(adpUnique);
		procurementsLv.setAdapter(adpProcurements);
		transfersLv.setAdapter(adpTransfers);
		inventoryCheckLv.setAdapter(adpInventoryCheck);

		// 设置页面改变监听
		inventoryBatchLv
				.addOnPageChangedListener(new PageChangedListener() {
					@Override
					public void onPageChanged(Object sender,
							PageChangedEventArg arg) {
						// Turns the page into a row offset: page index 2 with page size 10 gives
						// 20, passed as the loader's first argument.
						loadBatch(arg.getPageIndex() * arg.getPageSize());
					}
				});

		uniqueLv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				loadUnique(arg.getPageIndex() * arg.getPageSize());
			}
		});

		procurementsLv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				loadProcurements(arg.getPageIndex() * arg.getPageSize());
			}
		});

		transfersLv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				loadTransfers(arg.getPageIndex() * arg.getPageSize());
			}
		});

		inventoryCheckLv.addOnPageChangedListener(new PageChangedListener() {
			@Override
			public void onPageChanged(Object sender, PageChangedEventArg arg) {
				// Same offset conversion as the other lists, for the stock check loader.
				loadCheck(arg.getPageIndex() * arg.getPageSize());
			}
		});
	}

	/**
	 * 变量初始化
	 */
	private void iniVariable() {
		// Seven pages: empty layouts at positions 0 and 6 around the five lists at 1 to 5, so tab
		// n (btn1 to btn5) maps to page n.
		mViews = new ArrayList<View>();
		mViews.add(getLayoutInflater().inflate(R.layout.businesscenter_main_null, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.inventorymanage_main_detail_batch_lv, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.inventorymanage_main_detail_unique_lv, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.inventorymanage_main_detail_procurements_lv, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.inventorymanage_main_detail_transfers_lv, null));
		mViews.add(getLayoutInflater().inflate(
				R.layout.inventorymanage_main_detail_inventorycheck_lv, null));
		mViews.add(getLayoutInflater().inflate(R.layout.businesscenter_main_null, null));
		mViewPager.setAdapter(new MyPagerAdapter(mViews));

		// 初始化一些控件：
		inventoryBatchLv = ((ListViewExt) mViews.get(1).findViewById(
				R.id.inventoryBatch_lv));
		// Each list is looked up inside its own inflated page, because pages inflated with a null
		// parent are not part of the activity's view tree, so findViewById on the activity would
		// not see them.
		uniqueLv = ((ListViewExt) mViews.get(2).findViewById(R.id.unique_lv));
		procurementsLv = ((ListViewExt) mViews.get(3).findViewById(
				R.id.procurements_listview));
		transfersLv = ((ListViewExt) mViews.get(4).findViewById(
				R.id.transfers_listview));
		inventoryCheckLv = ((ListViewExt) mViews.get(5).findViewById(
				R.id.inventoryCheck_listview));

		// These click listeners read listProcurements, listTransfers and listInventoryCheck only
		// when a row is tapped; those lists are created afterwards in initComponents, so taps are
		// only valid once onCreate has finished. The tapped position indexes the backing list
		// directly.
		procurementsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Passes the dialog label, the print key for this bill type and
								// the tapped row's BillNumber.
								showPintDialog("采购单", "Print_Purchase",listProcurements.get(position).get("BillNumber"));
							}
						});
		transfersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								showPintDialog("调拨单", "Print_Transfer",listTransfers.get(position).get("BillNumber"));
							}
						});
		inventoryCheckLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								showPintDialog("盘点单", "Print_StockTaking",listInventoryCheck.get(position).get("BillNumber"));
							}
						});

	}
	
	/**
	 * Only the confirm button prints; cancel has no listener and just closes the box. The print
	 * request travels as intent extras: Action names the remote print action and Params carries
	 * the key name and bill number. PrintViewAct is opened as a sub-activity of the parent, so
	 * this activity must be hosted by a NewBaseActivityGroup or the cast fails.
	 */
	public void showPintDialog(final String name,final String keyName,final String billNumber)
	{
		ShowMsgBox("是否打印" + name + "？\n单据号：\n[" + billNumber + "]", "打印提示", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("Action",
								"Inventory/PrinByBillNumberForAndroid");
						intent.putExtra("Name", name);
						intent.putExtra("Index", "12");
						intent.putExtra("Params", new String[] { keyName, billNumber });
						intent.putExtra("PrintUtilClassName", "NETWORK");
						((NewBaseActivityGroup) getParent()).startSubActivity(PrintViewAct.class,
								intent, true);
					}
				}, "取消", null);
	}

	/**
	 * 转义查询条件中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the barcode stays inside one quoted literal: ab'c becomes
		// ab''c, and null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Makes a blocking remote call on the calling thread (setPanel starts a new thread for it) and
	 * hands every view change to UpdateView. Arguments are the row offset, pageSize and a where
	 * fragment that begins with AND and filters by barcode. res[0] holds DataRecord text and
	 * res[1] the total row count.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadBatch(final int pageIndex) {
		final String action = "Inventory/GetInventoryBatchByGoodsItem";
		final String where = String.format(" AND Barcode = '%s'", escapeSql(barcode));
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			// An empty result skips the update entirely; otherwise both res[0] and res[1] are
			// read.
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						inventoryBatchLv.setTotalCount(Integer.valueOf(res[1]
								.toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							// Quantity fields are rewritten through Utility.GetActualDecimal
							// before display; the other four loaders add rows unchanged.
							rows.put("SellNumber", Utility.GetActualDecimal(rows.get("SellNumber")));
							rows.put("TotalNumber", Utility.GetActualDecimal(rows.get("TotalNumber")));
							rows.put("Number", Utility.GetActualDecimal(rows.get("Number")));
							listInventoryBatch.add(rows);
						}
						adpInventoryBatch.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			// On failure the trace is printed and the exception passed to ThrowException; rows
			// already shown are kept.
			e.printStackTrace();
			ThrowException(e);
		}
	}

	/**
	 * Same request and update steps as loadBatch, against the GetAllUniqueByGoodsItem action, with
	 * rows added unchanged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadUnique(final int pageIndex) {
		final String action = "Inventory/GetAllUniqueByGoodsItem";
		final String where = String.format(" AND Barcode = '%s'", escapeSql(barcode));
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						uniqueLv.setTotalCount(Integer
								.valueOf(res[1].toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							listUnique.add(rows);
						}
						adpUnique.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	/**
	 * Same steps as loadUnique, for procurement notes; rows must keep BillNumber, which the print
	 * dialog reads on tap.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadProcurements(final int pageIndex) {
		final String action = "Inventory/GetProcurementNoteByGoodsItem";
		final String where = String.format(" AND Barcode = '%s'", escapeSql(barcode));
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						procurementsLv.setTotalCount(Integer.valueOf(res[1]
								.toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							listProcurements.add(rows);
						}
						adpProcurements.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
	}

	/**
	 * Same steps as loadUnique, for transfer notes, here calling ThrowException before printing
	 * the trace.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadTransfers(final int pageIndex) {
		final String action = "Inventory/GetTransferNoteByGoodsItem";
		final String where = String.format(" AND Barcode = '%s'", escapeSql(barcode));
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						transfersLv.setTotalCount(Integer.valueOf(res[1]
								.toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							listTransfers.add(rows);
						}
						adpTransfers.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as loadTransfers, for stock check records.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadCheck(final int pageIndex) {
		final String action = "Inventory/GetInventoryCheckByGoodsItem";
		final String where = String.format(" AND Barcode = '%s'", escapeSql(barcode));
		try {
			final Object[] res = NetworkService.getRemoteClient().Call(action,
					new Object[] { pageIndex, pageSize, where });
			if (res.length > 0) {
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						inventoryCheckLv.setTotalCount(Integer.valueOf(res[1]
								.toString()));
						DataRecord dr = DataRecord.Parse(res[0].toString());
						for (Map<String, String> rows : dr.getRows()) {
							listInventoryCheck.add(rows);
						}
						adpInventoryCheck.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * Maps tab index 0 to 4 onto the loaders in tab order. A tab's first selection starts one
	 * thread fetching offset 0 and clears its flag at once, so choosing the tab again, even while
	 * that load runs or after it fails, starts no second fetch. Any other index does nothing.
	 */
	private void setPanel(int index) {
		switch (index) {
		case 0:
			if (isFirstLoad.get(index)) {
				new Thread(new Runnable() {
					public void run() {
						loadBatch(0);
					}
				}).start();
				// Cleared right after start, not after the load finishes.
				isFirstLoad.set(index, false);
			}
			break;
		case 1:
			if (isFirstLoad.get(index)) {
				new Thread(new Runnable() {
					public void run() {
						loadUnique(0);
					}
				}).start();
				isFirstLoad.set(index, false);
			}
			break;
		case 2:
			if (isFirstLoad.get(index)) {
				new Thread(new Runnable() {
					public void run() {
						loadProcurements(0);
					}
				}).start();
				isFirstLoad.set(index, false);
			}
			break;
		case 3:
			if (isFirstLoad.get(index)) {
				new Thread(new Runnable() {
					public void run() {
						loadTransfers(0);
					}
				}).start();
				isFirstLoad.set(index, false);
			}
			break;
		case 4:
			if (isFirstLoad.get(index)) {
				new Thread(new Runnable() {
					public void run() {
						loadCheck(0);
					}
				}).start();
				isFirstLoad.set(index, false);
			}
			break;
		}
	}

	/**
	 * For each button the indicator slides from the last stored left edge to that tab's rdo
	 * dimension, the tab's first page is requested through setPanel, and the pager moves to page
	 * tab index + 1 because page 0 is a placeholder. An unknown id returns before any animation
	 * starts.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		TranslateAnimation translateAnimation;
		AnimationSet animationSet = new AnimationSet(true);
		if (checkedId == R.id.btn1) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo1), 0f, 0f);
			setPanel(0);
			mViewPager.setCurrentItem(1);
		} else if (checkedId == R.id.btn2) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo2), 0f, 0f);
			setPanel(1);
			mViewPager.setCurrentItem(2);
		} else if (checkedId == R.id.btn3) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo3), 0f, 0f);
			setPanel(2);
			mViewPager.setCurrentItem(3);
		} else if (checkedId == R.id.btn4) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo4), 0f, 0f);
			setPanel(3);
			mViewPager.setCurrentItem(4);
		} else if (checkedId == R.id.btn5) {
			translateAnimation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getResources().getDimension(
							R.dimen.rdo5), 0f, 0f);
			setPanel(4);
			mViewPager.setCurrentItem(5);
		} else {
			return;
		}
		animationSet.addAnimation(translateAnimation);
		// True:图片停在动画结束位置
		animationSet.setFillBefore(false);
		animationSet.setFillAfter(true);
		// 设置动画时长
		animationSet.setDuration(100);
		mImageView.startAnimation(animationSet);
		// Stored only after this animation is built, so the next tap starts its slide from where
		// this one ends.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
		// Scrolls so the chosen tab sits offset by rdo2 from the left: with rdo2 = 100 and rdo4 =
		// 300, selecting btn4 scrolls to 200. HorizontalScrollView clamps negative targets to 0.
		mHorizontalScrollView.smoothScrollTo((int) mCurrentCheckedRadioLeft
				- (int) getResources().getDimension(R.dimen.rdo2), 0);
	}

	/**
	 * 设置被选中的RadioButton
	 * 
	 */
	private float getCurrentCheckedRadioLeft() {
		// Highlights the checked button and returns its rdo dimension; with no button checked it
		// changes no style and returns 0.
		float f = 0;
		if (mRadioButton1.isChecked()) {
			SetDisplayStyle(mRadioButton1, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton5);
			f = getResources().getDimension(R.dimen.rdo1);
		} else if (mRadioButton2.isChecked()) {
			SetDisplayStyle(mRadioButton2, mRadioButton1, mRadioButton3,
					mRadioButton4, mRadioButton5);
			f = getResources().getDimension(R.dimen.rdo2);
		} else if (mRadioButton3.isChecked()) {
			SetDisplayStyle(mRadioButton3, mRadioButton2, mRadioButton1,
					mRadioButton4, mRadioButton5);
			f = getResources().getDimension(R.dimen.rdo3);
		} else if (mRadioButton4.isChecked()) {
			SetDisplayStyle(mRadioButton4, mRadioButton2, mRadioButton3,
					mRadioButton1, mRadioButton5);
			f = getResources().getDimension(R.dimen.rdo4);
		} else if (mRadioButton5.isChecked()) {
			SetDisplayStyle(mRadioButton5, mRadioButton2, mRadioButton3,
					mRadioButton4, mRadioButton1);
			f = getResources().getDimension(R.dimen.rdo5);
		}
		return f;
	}

	/**
	 * The first argument gets the pressed background and the other four the normal one; callers
	 * pass the checked button first.
	 */
	private void SetDisplayStyle(RadioButton btn1, RadioButton btn2,
			RadioButton btn3, RadioButton btn4, RadioButton btn5) {
		btn1.setBackgroundResource(R.color.radiobg_press);
		btn2.setBackgroundResource(R.color.radiobg_normal);
		btn3.setBackgroundResource(R.color.radiobg_normal);
		btn4.setBackgroundResource(R.color.radiobg_normal);
		btn5.setBackgroundResource(R.color.radiobg_normal);
	}
}
