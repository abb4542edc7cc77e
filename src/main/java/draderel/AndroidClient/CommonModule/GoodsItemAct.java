package draderel.AndroidClient.CommonModule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.GoodsItemAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.Mglobal;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.GoodsItemList.AllGoodsShowAct;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 消费项目 list, read from the local GoodsItem and GoodsPackage tables, which StartUpdate fills from
 * the server.
 * <p>
 * Picking (the default): the operator checks goods items, or packages when the type spinner is on
 * 套餐, and confirms. The screen named by "SourceActivity" gets back "RequestCode", ResultCode
 * RESULT_OK, "IsPackage" and either "GoodsItemGuids" and "Barcodes" or "PackageIds". "IsSingle"
 * true lets only one row be checked.
 * <p>
 * "activityId" 1 (the 消费项目 module): no picking; a row shows its details on click and is deleted
 * on long press (through GoodsItemAdapter), and the menu opens the type and package lists.
 */
public class GoodsItemAct extends BaseActivityChild {
	/**
	 * The latest instance; GoodsItemAdapter and AllGoodsShowAct call it.
	 */
	public static GoodsItemAct context;

	private static final String ALL_TYPES = "全部项目";
	private static final String PACKAGES = "套餐";

	private int activityId = 0;
	private String title;
	private Spinner typeSpn;
	private EditText searchEdt;
	private TextView infoTv;
	private GoodsItemAdapter adapter;
	private final List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	private ArrayAdapter<String> typeAdapter;
	private final List<String> typeList = new ArrayList<String>();
	private String searchText = "";
	/**
	 * The type chosen in the spinner, set on the main thread and read by loadList.
	 */
	private volatile String currentType = ALL_TYPES;
	private boolean showPackages = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonmodule_goodsitem);
		context = this;
		initComponents();
		new Thread() {
			@Override
			public void run() {
				// An empty local list is filled from the server first.
				if (countLocalGoods() == 0) {
					ShowProDlg("正在同步消费项目...");
					StartUpdate();
					DismissProDlg();
				} else {
					loadList();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(title);
		setButtonContent("返回");
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	private void initComponents() {
		Intent intent = getIntent();
		activityId = intent.getIntExtra("activityId", 0);
		title = intent.getStringExtra("title");
		if (title == null) {
			title = activityId == 1 ? "消费项目" : "选择消费项目";
		}

		typeSpn = (Spinner) findViewById(R.id.goodsItem_itemType_spn);
		searchEdt = (EditText) findViewById(R.id.goodsItem_barcode_edt);
		Button searchBtn = (Button) findViewById(R.id.goodsItem_search_btn);
		infoTv = (TextView) findViewById(R.id.commom_goodsitem_layout_tv01);
		ListView lv = (ListView) findViewById(R.id.goodsItem_lv);

		adapter = new GoodsItemAdapter(this, listItems, activityId);
		adapter.setIsSingle(intent.getBooleanExtra("IsSingle", false));
		lv.setAdapter(adapter);

		typeList.add(ALL_TYPES);
		typeList.add(PACKAGES);
		typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeList);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpn.setAdapter(typeAdapter);
		typeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentType = typeList.get(position);
				reload();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText = searchEdt.getText().toString().trim();
				reload();
			}
		});

		MenuItem menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);
		MenuItem menuType = (MenuItem) findViewById(R.id.menuConfirm_set_goodsType);
		MenuItem menuPackage = (MenuItem) findViewById(R.id.menuConfirm_set_goodsPackage);
		MenuItem menuSync = (MenuItem) findViewById(R.id.menuSync);
		if (activityId == 1) {
			menuConfirm.setVisibility(View.GONE);
		} else {
			menuType.setVisibility(View.GONE);
			menuPackage.setVisibility(View.GONE);
		}
		menuConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		menuType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllGoods(1, "消费类别");
			}
		});
		menuPackage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllGoods(2, "套餐");
			}
		});
		menuSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					@Override
					public void run() {
						ShowProDlg("正在同步消费项目...");
						StartUpdate();
						DismissProDlg();
					}
				}.start();
			}
		});
	}

	private void showAllGoods(int id, String name) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("title", name);
		((NewBaseActivityGroup) getParent()).startSubActivity(AllGoodsShowAct.class, intent, true);
	}

	private void reload() {
		new Thread() {
			@Override
			public void run() {
				loadList();
			}
		}.start();
	}

	/**
	 * Hands the checked rows to the screen that opened this one.
	 */
	private void returnSelection() {
		ArrayList<String> goodsItemGuids = new ArrayList<String>();
		ArrayList<String> barcodes = new ArrayList<String>();
		ArrayList<String> packageIds = new ArrayList<String>();
		for (Map<String, Object> row : listItems) {
			if (Boolean.parseBoolean(String.valueOf(row.get("IsChecked")))) {
				if (showPackages) {
					packageIds.add(String.valueOf(row.get("GoodsPackageId")));
				} else {
					goodsItemGuids.add(String.valueOf(row.get("GoodsItemGuid")));
					barcodes.add(String.valueOf(row.get("Barcode")));
				}
			}
		}
		if (goodsItemGuids.isEmpty() && packageIds.isEmpty()) {
			ShowToast("请选择消费项目");
			return;
		}
		String sourceName = getIntent().getStringExtra("SourceActivity");
		Class<?> source = sourceName == null ? null : getClass(sourceName);
		if (source == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("IsPackage", showPackages);
		intent.putStringArrayListExtra("GoodsItemGuids", goodsItemGuids);
		intent.putStringArrayListExtra("Barcodes", barcodes);
		intent.putStringArrayListExtra("PackageIds", packageIds);
		intent.putExtra("RequestCode", getIntent().getIntExtra("RequestCode", -1));
		intent.putExtra("ResultCode", Activity.RESULT_OK);
		((NewBaseActivityGroup) getParent()).startSubActivity(source, intent, false, true);
	}

	/**
	 * Reads the rows of the chosen type (or the packages) that match the search text, on a worker
	 * thread, and shows them.
	 */
	private void loadList() {
		final String type = currentType;
		final boolean packages = PACKAGES.equals(type);
		final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		final List<String> types = new ArrayList<String>();
		String like = "%" + searchText + "%";
		String account = Mglobal.getBusinessAccount();

		Cursor cursor = getDB().query("select distinct GoodsItemType from GoodsItem where BusinessAccount = ?",
				new String[] { account });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				do {
					String name = cursor.getString(0);
					if (name != null && name.trim().length() > 0) {
						types.add(name);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		if (packages) {
			cursor = getDB().query(
					"select GoodsPackageId, PackageName, Price from GoodsPackage where BusinessAccount = ? and PackageName like ?",
					new String[] { account, like });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("GoodsPackageId", cursor.getString(0));
						row.put("GoodsName", cursor.getString(1));
						row.put("Price", cursor.getString(2));
						row.put("Barcode", "");
						row.put("IsChecked", false);
						rows.add(row);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} else {
			String sql = "select Barcode, GoodsName, Price, GoodsItemGuid, GoodsItemType, GoodsItemTypeGuid, ImagePath,"
					+ " AllowBargainDiscount, AllowBargainPoint, Meno from GoodsItem where BusinessAccount = ? and (Barcode like ? or GoodsName like ?)";
			String[] args = new String[] { account, like, like };
			if (!ALL_TYPES.equals(type)) {
				sql += " and GoodsItemType = ?";
				args = new String[] { account, like, like, type };
			}
			cursor = getDB().query(sql, args);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					do {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("Barcode", text(cursor.getString(0)));
						row.put("GoodsName", text(cursor.getString(1)));
						row.put("Price", text(cursor.getString(2)));
						row.put("GoodsItemGuid", text(cursor.getString(3)));
						row.put("GoodsItemType", text(cursor.getString(4)));
						row.put("GoodsItemTypeGuid", text(cursor.getString(5)));
						row.put("ImagePath", text(cursor.getString(6)));
						row.put("AllowBargainDiscount", text(cursor.getString(7)));
						row.put("AllowBargainPoint", text(cursor.getString(8)));
						row.put("Meno", text(cursor.getString(9)));
						row.put("IsChecked", false);
						rows.add(row);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}

		UpdateView(new ViewUpdate() {
			@Override
			public void OnUpdate() {
				// The type list is refreshed without moving the selection: 全部项目 stays first and
				// 套餐 last.
				if (!types.equals(typeList.subList(1, typeList.size() - 1))) {
					typeList.subList(1, typeList.size() - 1).clear();
					typeList.addAll(1, types);
					typeAdapter.notifyDataSetChanged();
					int index = typeList.indexOf(type);
					typeSpn.setSelection(index < 0 ? 0 : index);
				}
				showPackages = packages;
				listItems.clear();
				listItems.addAll(rows);
				if (!packages) {
					// The package form (AllGoodsShowAct) picks its goods from this list.
					Global.setGoodsItemList(rows);
				}
				adapter.notifyDataSetChanged();
				infoTv.setText(rows.isEmpty() ? "没有消费项目，请点击【同步】" : "共" + rows.size() + "项");
			}
		});
	}

	private int countLocalGoods() {
		int count = 0;
		Cursor cursor = getDB().query("select count(*) from GoodsItem where BusinessAccount = ?",
				new String[] { Mglobal.getBusinessAccount() });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Replaces the local goods items and packages of this business with the server's, then shows
	 * the list again. Runs the calls on the calling thread, so it must not be the main thread.
	 */
	public void StartUpdate() {
		try {
			String account = Mglobal.getBusinessAccount();
			Object[] results = NetworkService.getRemoteClient().Call("MemberConsume/GetGoodsItemPaged",
					new Object[] { 0, Integer.MAX_VALUE });
			List<ContentValues> goods = new ArrayList<ContentValues>();
			if (results.length == 2 && Integer.parseInt(results[0].toString()) > 0) {
				DataRecord data = DataRecord.Parse(results[1].toString());
				for (Map<String, String> row : data.getRows()) {
					goods.add(goodsValues(row, account));
				}
			}
			getDB().delete("GoodsItem", "BusinessAccount = ?", new String[] { account });
			getDB().insert("GoodsItem", goods);
			Global.setNumberGoods(String.valueOf(goods.size()));

			results = NetworkService.getRemoteClient().Call("GoodsItemList/GetAllPackages",
					new Object[] { 0, Integer.MAX_VALUE });
			List<ContentValues> packages = new ArrayList<ContentValues>();
			if (results.length == 2 && Integer.parseInt(results[0].toString()) > 0) {
				DataRecord data = DataRecord.Parse(results[1].toString());
				for (Map<String, String> row : data.getRows()) {
					ContentValues values = new ContentValues();
					values.put("GoodsPackageId", text(row.get("GoodsPackageId")));
					values.put("PackageName", text(row.get("PackageName")));
					values.put("Price", number(row.get("Price")));
					values.put("BusinessAccount", account);
					packages.add(values);
				}
			}
			getDB().delete("GoodsPackage", "BusinessAccount = ?", new String[] { account });
			getDB().insert("GoodsPackage", packages);
		} catch (Exception e) {
			e.printStackTrace();
			ThrowException(e);
		}
		loadList();
	}

	/**
	 * One server goods row as a GoodsItem table row. The server names the guid GoodsItemId; columns
	 * it does not send get "" (numbers "0", flags "False"), as the readers of the table parse them.
	 */
	private static ContentValues goodsValues(Map<String, String> row, String account) {
		ContentValues values = new ContentValues();
		values.put("Barcode", text(row.get("Barcode")));
		values.put("GoodsName", text(row.get("GoodsName")));
		values.put("Price", number(row.get("Price")));
		values.put("BusinessAccount", account);
		values.put("GoodsItemType", text(row.get("GoodsItemType")));
		values.put("GoodsItemGuid", text(row.containsKey("GoodsItemGuid") ? row.get("GoodsItemGuid") : row
				.get("GoodsItemId")));
		values.put("ReferencePrice", number(row.get("ReferencePrice")));
		values.put("BargainPrice", number(row.get("BargainPrice")));
		values.put("AllowBargainDiscount", flag(row.get("AllowBargainDiscount")));
		values.put("AllowBargainPoint", flag(row.get("AllowBargainPoint")));
		values.put("Description", text(row.get("Description")));
		values.put("Meno", text(row.get("Meno")));
		values.put("IsBargain", flag(row.get("IsBargain")));
		values.put("ImagePath", text(row.get("ImagePath")));
		values.put("GoodsItemTypeGuid", text(row.get("GoodsItemTypeGuid")));
		values.put("Type", text(row.get("Type")));
		return values;
	}

	/**
	 * Shows the details of one goods item of the local table.
	 */
	public void getGoodsItemInfoByGuid(final String guid) {
		new Thread() {
			@Override
			public void run() {
				Cursor cursor = getDB().query(
						"select GoodsName, Barcode, Price, GoodsItemType, Description, Meno from GoodsItem"
								+ " where GoodsItemGuid = ?", new String[] { guid });
				if (cursor == null) {
					return;
				}
				if (cursor.getCount() > 0) {
					String info = "名称：" + text(cursor.getString(0)) + "\n编号：" + text(cursor.getString(1))
							+ "\n价格：" + text(cursor.getString(2)) + "\n类别：" + text(cursor.getString(3))
							+ "\n描述：" + text(cursor.getString(4)) + "\n备注：" + text(cursor.getString(5));
					ShowMsgBox(info, "消费项目详情");
				} else {
					ShowToast("该消费项目不存在，请同步");
				}
				cursor.close();
			}
		}.start();
	}

	/**
	 * Asks, then deletes the goods item on the server and syncs the local list.
	 */
	public void deleteGoodsItem(Map<String, Object> row) {
		final String guid = String.valueOf(row.get("GoodsItemGuid"));
		ShowMsgBox("确定删除消费项目【" + row.get("GoodsName") + "】?", "提示", R.string.string_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								try {
									Object[] results = NetworkService.getRemoteClient().Call(
											"GoodsItemList/DeleteGoodsItem", new Object[] { guid });
									if (results.length > 0 && results[0].toString().equalsIgnoreCase("true")) {
										StartUpdate();
									}
									if (results.length > 1) {
										ShowMsgBox(results[1].toString(), "提示");
									}
								} catch (Exception e) {
									e.printStackTrace();
									ThrowException(e);
								}
							}
						}.start();
					}
				}, R.string.string_cancel, null);
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}

	private static String number(String value) {
		return value == null || value.trim().length() == 0 ? "0" : value.trim();
	}

	private static String flag(String value) {
		return value == null || value.trim().length() == 0 ? "False" : value.trim();
	}
}
