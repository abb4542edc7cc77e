/*
 * Lists the bank-card orders fetched from the remote call "Lakala/GetLakalaOrderList" in two tabs:
 * rows whose status is "1" and all other rows. onCreate runs initView before getOrderList, because
 * the request and its callback use the views that initView finds. The request runs on its own
 * thread, and the views are changed only inside the ViewUpdate passed to UpdateView. Errors go to
 * ThrowException.
 */
package draderel.AndroidClient.lakala;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.Adapter.OrderListAdapter;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 拉卡拉订单查询：银行卡收款的订单，已支付与未支付各一页
 */
public class LakalaOrderListAct extends BaseActivityChild {

	/**
	 * 订单状态的文字：[0] 状态为"1"（已支付），[1] 其余
	 */
	public static String[] payActStr = new String[] { "已支付", "未支付" };

	/**
	 * Set once in initView; getOrderList and its callback use them.
	 */
	private TabHost tabHost;
	private ListView paidList;
	private ListView unpaidList;
	private TextView loadingTv;
	private TextView totalTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lakal_orderlist);
		initView();
		getOrderList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("订单查询");
	}

	public void initView() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found with findViewById needs setup() before addTab is called.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("paid").setIndicator(payActStr[0]).setContent(R.id.tab_listview_01));
		tabHost.addTab(tabHost.newTabSpec("unpaid").setIndicator(payActStr[1]).setContent(R.id.tab_listview_02));
		paidList = (ListView) findViewById(R.id.tab_listview_01);
		unpaidList = (ListView) findViewById(R.id.tab_listview_02);
		loadingTv = (TextView) findViewById(R.id.order_list_rl_loading_tv);
		totalTv = (TextView) findViewById(R.id.order_list_rl_total_textview);
	}

	/**
	 * 取银行卡收款的订单，按状态分到两页
	 */
	public void getOrderList() {
		// Only the success callback hides this again.
		loadingTv.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// No arguments are sent; results[0] holds the text that DataRecord.Parse turns
					// into rows.
					Object[] results = NetworkService.getRemoteClient().Call("Lakala/GetLakalaOrderList", new Object[0]);
					// Both lists are filled completely before the callback reads them; being final
					// lets the anonymous class use them.
					final List<Map<String, String>> paid = new ArrayList<Map<String, String>>();
					final List<Map<String, String>> unpaid = new ArrayList<Map<String, String>>();
					for (Map<String, String> row : DataRecord.Parse(results[0].toString()).getRows()) {
						// Writing the constant first keeps a missing status from failing: status
						// "0", null or any other value puts the row in unpaid.
						if ("1".equals(row.get("status"))) {
							paid.add(row);
						} else {
							unpaid.add(row);
						}
					}
					UpdateView(new ViewUpdate() {

						@Override
						public void OnUpdate() {
							paidList.setAdapter(new OrderListAdapter(LakalaOrderListAct.this, paid));
							unpaidList.setAdapter(new OrderListAdapter(LakalaOrderListAct.this, unpaid));
							loadingTv.setVisibility(View.GONE);
							// For example, 3 paid and 2 unpaid rows give a total of 5.
							totalTv.setText("共" + (paid.size() + unpaid.size()) + "笔订单");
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
