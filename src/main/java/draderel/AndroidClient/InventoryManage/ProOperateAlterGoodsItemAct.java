/*
 * Lets the user edit one goods line of a purchase (Type "1") or return (Type "2") operation and
 * hands the edited values back to the calling screen. initComponents fills the form from the
 * launching intent's extras. A background thread then loads the store list from the remote
 * service, and only after that are the store spinner and the confirm menu enabled. In return mode
 * the batch spinner drives loadUnique, whose rows feed the serial-code picker in showReturnDialog;
 * in purchase mode showPurchaseDaliog builds the serial list by hand. The confirm handler checks
 * the quantity against the number of comma-separated codes, packs the result extras and starts the
 * activity named by "SourceActivity" inside the parent NewBaseActivityGroup.
 */
package draderel.AndroidClient.InventoryManage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import draderel.AndroidClient.Components.Adapter.TextView_CheckBoxAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.UI.ListViewExt;
import draderel.AndroidClient.Components.UI.MenuItem;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

public class ProOperateAlterGoodsItemAct extends BaseActivityChild {

	/**
	 * Read from the required "Type" extra: "1" selects purchase behaviour and "2" return
	 * behaviour, and any other value gets the purchase title but the return-batch layout.
	 */
	private String type; // 进货或者退货类型
	private TextView goodsName_tv; // 商品名称
	private EditText number_et; // 数量
	private EditText batchNumber_et; // 进货批号
	private EditText uniqueNumbers_et; // 序列码
	private LinearLayout purchase_batchNumber, return_batchNumber;
	private EditText meno_et; // 备注
	private Spinner chainStoreName_sp; // 店面
	private Spinner batchNumber_sp; // 退货批号
	private Intent dataIntent;
	private EditText addUniqueNumber_et; // 添加序列码
	private Button add_btn; // 添加按钮
	private TextView uniqueNumber_tv;
	private String chainStoreId; // 店面id
	private String goodsItemId; // 商品id

	private ArrayAdapter<String> chainStoreAdp; // 店面适配器
	private List<String> chainStoreList; // 店面信息表
	private List<String> returnList; // 退货批号表
	/**
	 * Raw store rows kept in the same order as chainStoreList, so a selected store name can be
	 * mapped back to its "Id" in getChainStoreId.
	 */
	private List<Map<String, String>> tempList; // 临时店面表
	/**
	 * Rows from the latest loadUnique call for the selected batch; each row's "UniqueNumber" holds
	 * comma-separated codes that the touch handler expands.
	 */
	private List<Map<String, String>> tempReturnList; // 临时存储退货序列码信息
	/**
	 * Backing list shared with chooseReturnAdp; each map has "Text" for one code and "IsChecked"
	 * for its state, which the return dialog's OK button reads.
	 */
	private List<Map<String, Object>> chooseReturnList; // 退货序列码表

	private ArrayAdapter<String> batchNumberAdp; // 批号适配器
	private TextView_CheckBoxAdapter chooseReturnAdp; // 序列号适配器

	/**
	 * Total row count the server reported in res[1] of the last loadUnique call, passed on to the
	 * dialog's list view.
	 */
	private int totoalCount;
	private ListViewExt returnListView;

	private MenuItem menuConfirm;
	/**
	 * Lets the spinner's first, automatic selection keep the serial codes passed in through the
	 * intent; later selections clear them.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventorymanage_prooperates_purchase_goodsitem);
		initComponents();
		// 异步加载展示信息
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread because loadChainStore blocks on a remote call; it posts
				// its UI changes back through UpdateView.
				loadChainStore();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(R.id.titletext);
		// Any type other than "2" gets the purchase title.
		if (!type.trim().equals("2")) {
			setTitle("编辑进货参数");
		} else {
			setTitle("编辑退货参数");
		}
	}

	private void initComponents() {

		dataIntent = getIntent();
		// The "Type" extra is required: if it is missing, toString() on null throws
		// NullPointerException and setup stops here.
		type = dataIntent.getStringExtra("Type").toString().trim();
		tempList = new ArrayList<Map<String, String>>();
		chainStoreList = new ArrayList<String>();
		chainStoreAdp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, chainStoreList);
		chainStoreAdp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		goodsName_tv = (TextView) findViewById(R.id.goodsName_tv);
		number_et = (EditText) findViewById(R.id.number_et);
		batchNumber_et = (EditText) findViewById(R.id.batchNumber_et);
		uniqueNumbers_et = (EditText) findViewById(R.id.uniqueNumbers_et);
		meno_et = (EditText) findViewById(R.id.meno_et);
		chainStoreName_sp = (Spinner) findViewById(R.id.chainStoreName_sp);
		chainStoreName_sp.setPrompt("请选择店面");
		chainStoreName_sp.setEnabled(false);

		goodsName_tv.setText(dataIntent.getStringExtra("GoodsName"));
		number_et.setText(dataIntent.getStringExtra("Number"));
		chainStoreName_sp.setAdapter(chainStoreAdp);
		batchNumber_et.setText(dataIntent.getStringExtra("BatchNumber"));
		uniqueNumbers_et.setText(dataIntent.getStringExtra("UniqueNumbers"));
		meno_et.setText(dataIntent.getStringExtra("Meno"));
		// With no input type the keyboard does not edit this field, so its content comes from the
		// intent or from the dialogs opened by the touch listener below.
		uniqueNumbers_et.setInputType(InputType.TYPE_NULL);

		// Return mode swaps the free-text batch field for a spinner of existing batches for this
		// store and goods item.
		if (!type.equals("1")) {
			purchase_batchNumber = (LinearLayout) findViewById(R.id.purchase_batchNumber_layout);
			return_batchNumber = (LinearLayout) findViewById(R.id.return_batchNumber_layout);
			purchase_batchNumber.setVisibility(View.GONE);
			return_batchNumber.setVisibility(View.VISIBLE);

			returnList = new ArrayList<String>();
			tempReturnList = new ArrayList<Map<String, String>>();

			batchNumber_sp = (Spinner) findViewById(R.id.batchNumber_sp);
			batchNumberAdp = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, returnList);
			chainStoreId = dataIntent.getStringExtra("ChainStoreId");
			goodsItemId = dataIntent.getStringExtra("Id");
			// Runs synchronously, so returnList is already filled when the adapter is attached
			// just below.
			loadBatchList(chainStoreId, goodsItemId);

			batchNumber_sp.setAdapter(batchNumberAdp);
			chooseReturnList = new ArrayList<Map<String, Object>>();
			chooseReturnAdp = new TextView_CheckBoxAdapter(this,
					chooseReturnList);

			batchNumber_sp
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							// Fetches the first page (index 0, size 10) of serial codes for the
							// chosen batch into tempReturnList.
							loadUnique(chainStoreId, goodsItemId, returnList
									.get(arg2).toString(), 0, 10);
							// Codes picked for another batch no longer apply, so the field is
							// emptied on every selection after the first.
							if (!isFirst) {
								uniqueNumbers_et.setText("");
							}
							isFirst = false;

						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

		}
		uniqueNumbers_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the press opens a dialog, so one tap opens one dialog rather than one per
				// move or release event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (type.equals("1")) {

						showPurchaseDaliog();

					} else if (type.equals("2")) {
						// Without a real batch there is nothing to choose, so the field becomes
						// "无", which the confirm handler counts as zero codes.
						if (batchNumber_sp.getSelectedItem() == null
								|| batchNumber_sp.getSelectedItem().toString()
										.equals("无")) {
							if (!uniqueNumbers_et.getText().toString()
									.equals("无")) {
								uniqueNumbers_et.setText("无");

							}

						} else {
							if (tempReturnList.size() > 0) {
								// The picker list is rebuilt on every tap, dropping earlier check
								// marks; for example rows "A1,B2" and "C3" give three unchecked
								// entries A1, B2 and C3.
								if (chooseReturnList.size() > 0) {
									chooseReturnList.clear();
								}
								for (int i = 0; i < tempReturnList.size(); i++) {
									String returnUnique = tempReturnList.get(i)
											.get("UniqueNumber");
									String[] returnUniqueString = returnUnique
											.split(",");
									for (int j = 0; j < returnUniqueString.length; j++) {
										Map<String, Object> returnMap = new HashMap<String, Object>();
										returnMap.put("Text",
												returnUniqueString[j]);
										returnMap.put("IsChecked", false);
										chooseReturnList.add(returnMap);
									}
								}
								// 显示退货序列号
								showReturnDialog();

							} else {
								uniqueNumbers_et.setText("无");
							}
						}
					}

				}

				// Returning false leaves the touch to the EditText's normal handling.
				return false;
			}
		});

		menuConfirm = (MenuItem) findViewById(R.id.menuConfirm);

		menuConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 在点击确定按钮时,需要进行验证(判断选择序列码的个数是否大于填充数)
				String uniqueText = uniqueNumbers_et.getText().toString();
				int numbers = (uniqueText.length() == 0 || uniqueText.equals("无")) ? 0
						: uniqueText.split(",").length;

				// The count comes from splitting on commas, so "A1,B2,C3" gives 3, and an empty
				// field or "无" gives 0. A quantity that is not an integer is refused.
				int quantity;
				try {
					quantity = Integer.parseInt(number_et.getText().toString().trim());
				} catch (NumberFormatException e) {
					ShowToast("请输入正确的数量！");
					return;
				}
				// Example: quantity 2 with codes "A1,B2,C3" is refused, while quantity 5 with the
				// same codes passes.
				if (quantity < numbers) {
					ShowToast("数量不能少于序列码的数量！");
				} else {
					// This lookup of the selected store relies on loadChainStore having filled the
					// spinner, which is also when the confirm menu gets enabled.
					String chainStoreId = getChainStoreId(chainStoreName_sp
							.getSelectedItem().toString());
					final Intent intent = new Intent();
					if (type.equals("1")) {
						intent.putExtra("BatchNumber", batchNumber_et.getText()
								.toString());
						intent.putExtra("UniqueNumbers", uniqueNumbers_et
								.getText().toString());
					} else if (type.equals("2")) {
						// In return mode the placeholder "无" is sent back as an empty string for
						// both the batch and the serial codes.
						String tempBatchNumSring = "";
						String tempUniquenumString = "";
						if (batchNumber_sp.getSelectedItem() != null
								&& !batchNumber_sp.getSelectedItem()
										.toString().equals("无")) {
							tempBatchNumSring = batchNumber_sp
									.getSelectedItem().toString();
						}
						if (uniqueNumbers_et.getText() != null
								&& !uniqueNumbers_et.getText().toString()
										.equals("无")) {
							tempUniquenumString = uniqueNumbers_et.getText()
									.toString();
						}
						intent.putExtra("UniqueNumbers",tempUniquenumString);
						intent.putExtra("BatchNumber", tempBatchNumSring);
					}
					intent.putExtra("Number", number_et.getText().toString());
					intent.putExtra("ChainStoreName", chainStoreName_sp
							.getSelectedItem().toString());
					intent.putExtra("ChainStoreId", chainStoreId);
					intent.putExtra("UniqueCount", String.valueOf(numbers));
					intent.putExtra("Meno", meno_et.getText().toString());

					// The caller's request code is echoed back with RESULT_OK so the source screen
					// can tell which request this result answers.
					intent.putExtra("RequestCode",getIntent().getIntExtra("RequestCode", -1));
					intent.putExtra("ResultCode", RESULT_OK);

					// 返回来源页面
					final String name = getIntent().getStringExtra(
							"SourceActivity");
					// Without a "SourceActivity" extra nothing is started and the screen stays
					// open.
					if (name!=null) {
						UpdateView(new ViewUpdate() {
							
							public void OnUpdate() {
								
								((NewBaseActivityGroup) getParent()).startSubActivity(ProOperateAlterGoodsItemAct.this.getClass(name),intent, false,true);
							}
						});
						
					}
				}
			};
		});
		// Kept disabled until loadChainStore finishes, since the confirm handler reads the
		// selected store.
		menuConfirm.setEnabled(false);

	}

	/**
	 * 异步线程加载店面信息
	 */
	private void loadChainStore() {
		String action;
		try {
			action = "Inventory/GetChainStore";
			Object[] res = NetworkService.getRemoteClient().Call(action);
			// An empty reply leaves the store spinner and the confirm menu disabled.
			if (res.length > 0) {

				DataRecord dr = DataRecord.Parse(res[0].toString());
				for (Map<String, String> rows : dr.getRows()) {
					chainStoreList.add(rows.get("Text"));
					// Rows go to both lists in the same order, keeping names and ids aligned.
					tempList.add(rows);
				}

				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						chainStoreAdp.notifyDataSetChanged();
						chainStoreName_sp.setEnabled(true);

						menuConfirm.setEnabled(true);
						// 异步设置默认值
						for (int i = 0; i < chainStoreList.size(); i++) {
							// Preselects the store named in the "ChainStoreName" extra; if none
							// matches, the spinner keeps its default selection.
							if (chainStoreList.get(i).equals(
									dataIntent.getStringExtra("ChainStoreName"))) {
								chainStoreName_sp.setSelection(i);
								break;
							}
						}

					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}

	}

	/**
	 * 加载批号
	 */
	private void loadBatchList(String chainStoreId, String goodsItemId) {
		String action;
		try {
			action = "Inventory/GetBatchList";
			Object[] res = NetworkService.getRemoteClient().Call(action,
					chainStoreId, goodsItemId);
			if (res.length > 0) {
				DataRecord dr = DataRecord.Parse(res[0].toString());
				for (Map<String, String> rows : dr.getRows()) {
					// Only the "Text" column is kept; these values fill the spinner and are
					// returned unchanged as the batch number.
					returnList.add(rows.get("Text"));
				}
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 加载序列码
	 */
	private void loadUnique(String chainStoreId, String goodsItemId,
			String batchNumber, int pageIndex, int pageSize) {
		String action;
		try {
			action = "Inventory/GetUniqueByBatch";
			Object[] res = NetworkService.getRemoteClient().Call(action,
					chainStoreId, goodsItemId, batchNumber, pageIndex, pageSize);
			if (res.length > 0) {
				// Old rows are dropped only when the server replied, so a failed call leaves the
				// previous batch's codes in place.
				if (tempReturnList.size() > 0) {
					tempReturnList.clear();
				}
				// res[1] carries the total row count; when it is 0, tempReturnList stays empty and
				// the next tap sets the field to "无".
				totoalCount = Integer.valueOf(res[1].toString());
				if (totoalCount != 0) {

					DataRecord dr = DataRecord.Parse(res[0].toString());
					for (Map<String, String> rows : dr.getRows()) {
						tempReturnList.add(rows);
					}

				}

			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}

	/**
	 * 显示进货的弹出窗口
	 */
	private void showPurchaseDaliog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The dialog's working list reaches the form only on OK; Cancel discards
						// codes added in the dialog.
						uniqueNumbers_et.setText(uniqueNumber_tv.getText()
								.toString());
					}
				}).setNegativeButton(R.string.string_cancel, null);

		builder.setTitle("添加序列码");
		View formatView = LayoutInflater.from(this).inflate(
				R.layout.inventorymanage_prooperates_purchase_goodsitem_dialog,
				null);
		AlertDialog dlg = builder.create();
		dlg.setView(formatView, 10, 10, 10, 10);
		dlg.show();
		addUniqueNumber_et = (EditText) dlg.findViewById(R.id.uniqueNumber_et);

		add_btn = (Button) dlg.findViewById(R.id.add_btn);
		addUniqueNumber_et.addTextChangedListener(conTextWatcher);
		uniqueNumber_tv = (TextView) dlg.findViewById(R.id.uniqueNumber_tv);
		// The working list starts from the codes already in the form, so new codes are appended to
		// them.
		uniqueNumber_tv.setText(uniqueNumbers_et.getText().toString());

		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uniqueNum = addUniqueNumber_et.getText().toString()
						.trim();
				if (uniqueNum.length() > 0) {
					StringBuffer sf = new StringBuffer();
					String uniqueNumbers = uniqueNumber_tv.getText().toString()
							.trim();
					if (uniqueNumbers.length() > 0) {
						String[] temps = uniqueNumbers.split(",");
						for (int i = 0; i < temps.length; i++) {
							// A duplicate is rejected and its input is selected for retyping;
							// otherwise, for example, "A1" plus the new code "B2" becomes "A1,B2".
							if (temps[i].equals(uniqueNum)) {
								addUniqueNumber_et.selectAll();
								ShowToast("此序列码已添加！");
								return;
							}
						}

						sf.append(uniqueNumbers);
						sf.append(",");
						sf.append(uniqueNum);
						uniqueNumber_tv.setText(sf.toString());

					} else {
						sf.append(uniqueNum);
						uniqueNumber_tv.setText(sf.toString());

					}
					addUniqueNumber_et.setText("");

				}
			}
		});
	}

	/**
	 * 显示退货的弹出窗口
	 */
	private void showReturnDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sf = new StringBuffer();
						for (int i = 0; i < chooseReturnList.size(); i++) {
							// Checked codes are joined with a trailing comma that is cut off
							// below: checking A1 and C3 gives "A1,C3," and then "A1,C3"; with
							// nothing checked, the field keeps its old value.
							if (chooseReturnList.get(i).get("IsChecked")
									.equals(true)) {
								sf.append(chooseReturnList.get(i).get("Text"));
								sf.append(",");
							}
						}

						String tempUnique = sf.toString().trim();
						if (tempUnique.length() > 0) {
							uniqueNumbers_et.setText(tempUnique.subSequence(0,
									tempUnique.length() - 1));

						}

					}
				}).setNegativeButton(R.string.string_cancel, null);

		builder.setTitle("选择序列码");
		View formatView = LayoutInflater.from(this).inflate(
				R.layout.common_listview_dialog, null);
		AlertDialog dlg = builder.create();
		dlg.setView(formatView, 10, 10, 10, 10);
		dlg.show();

		returnListView = (ListViewExt) dlg.findViewById(R.id.common_dialog_lv);

		// chooseReturnAdp is backed by chooseReturnList, the same list the OK button reads.
		returnListView.setAdapter(chooseReturnAdp);
		returnListView.setTotalCount(totoalCount);

	}

	/**
	 * 获取店面id方法
	 */
	private String getChainStoreId(String name) {
		// Returns the "Id" of the last row whose "Text" equals the spinner's current selection, or
		// null when no row matches.
		String id = null;
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).get("Text")
					.equals(chainStoreName_sp.getSelectedItem().toString())) {

				id = tempList.get(i).get("Id");
			}
		}
		return id;
	}

	private TextWatcher conTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Deleting fires afterTextChanged again, so characters come off the end until the text
			// matches or is empty: pasting "A-1" gives "A-" and then "A".
			if (!limitString(s.toString())) {
				if (s.length() > 0) {
					s.delete(s.length() - 1, s.length());
				} else {
					s.clear();
				}
			}

		}
	};
	/**
	 * 只允许输入数字、字母、汉字
	 */
	public static boolean limitString(String text) {
		// Accepts one or more ASCII letters, digits or CJK characters in the range U+4E00 to
		// U+9FA5; an empty string does not match.
		String string = "^[A-Za-z0-9\u4e00-\u9fa5]+$";
		Pattern mPattern = Pattern.compile(string);

		Matcher matcher = mPattern.matcher(text);

		return matcher.matches();

	}
}
