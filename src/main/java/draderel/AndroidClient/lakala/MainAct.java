/*
 * Shows a payment menu of five tappable entries and fills their labels from the server. onCreate
 * wires the views through initView, then getActiont fetches a one-row record on a worker thread,
 * stores each column as a {name, value} pair and sets the labels through a ViewUpdate callback.
 * Clicks on entries 1, 2 and 4 open fixed sub-activities in the parent activity group. Entries 3
 * and 5 open a web sub-activity with the stored value as the URL and the stored name as the title.
 * The pair list is shared by the worker thread and the click handler.
 */
package draderel.AndroidClient.lakala;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.NewBaseActivityGroup;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 收费
 */
public class MainAct extends BaseActivityChild implements View.OnClickListener {

	/**
	 * Index i holds the view with id lakala_itemn_0(i+1), and onClick tells the views apart by id.
	 */
	private View[] viewBtn;
	private TextView[] nameTv;
	
	/**
	 * Each entry is {column name, column value} in column order; the name is shown as a label and
	 * the value is used as a URL. The list is synchronized because the worker thread writes it
	 * while onClick reads it on the UI thread.
	 */
	private List<String[]> actionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lakala_main);
		initView();
		// Must follow initView, because the worker thread adds to the list created there.
		getActiont();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("银联刷卡");
		setButtonContent("返回");
	}

	/**
	 * 初始化各控件
	 */
	public void initView() {
		viewBtn = new View[5];
		nameTv = new TextView[5];
		
		viewBtn[0] = findViewById(R.id.lakala_itemn_01);
		viewBtn[1] = findViewById(R.id.lakala_itemn_02);
		viewBtn[2] = findViewById(R.id.lakala_itemn_03);
		viewBtn[3] = findViewById(R.id.lakala_itemn_04);
		viewBtn[4] = findViewById(R.id.lakala_itemn_05);
		
		nameTv[0] = (TextView) findViewById(R.id.lakala_mian_tv_01);
		nameTv[1] = (TextView) findViewById(R.id.lakala_mian_tv_02);
		nameTv[2] = (TextView) findViewById(R.id.lakala_mian_tv_03);
		nameTv[3] = (TextView) findViewById(R.id.lakala_mian_tv_04);
		nameTv[4] = (TextView) findViewById(R.id.lakala_mian_tv_05);
		
		for (int i = 0; i < viewBtn.length; i++) {
			viewBtn[i].setOnClickListener(this);
		}
		
		actionName = Collections.synchronizedList(new ArrayList<String[]>());
	}
	
	public void getActiont() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Object actionData = NetworkService.getRemoteClient().Call("Lakala/GetLkalaAction", new Object[0])[0];
					DataRecord dr = DataRecord.Parse(actionData.toString());
					
					List<String> keys = dr.getColumns();
					// More than five columns are rejected, since OnUpdate indexes nameTv by list
					// position and nameTv has only five slots. With three columns, nameTv[0..2]
					// get labels and the other two keep their layout text.
					if (keys.size() <= 5) {
						// Only the first row is read.
						Map<String, String> paramMap = dr.getRow(0);
						for (int i = 0; i < keys.size(); i++) {
							SplashScreen.myLog(keys.get(i) + " ==获取拉卡拉事件----> " + paramMap.get(keys.get(i)));
							String key = keys.get(i);
							String value = paramMap.get(keys.get(i));
							
							String[] actionItem = {key, value};
							actionName.add(actionItem);
						}
						
						// The labels are set inside the ViewUpdate callback rather than directly
						// from this worker thread.
						UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								for (int i = 0; i < actionName.size(); i++) {
									nameTv[i].setText(actionName.get(i)[0]);
								}
							}
						});
					}else {
						ShowToast("参数获取错误!");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ThrowException(e);
				}
			}
		}).start();

	}

	/**
	 * 实现ClickLister中的按钮响应事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		/* 对事件进行分类 */

		Intent inten = new Intent();
		String url = "";
		switch (v.getId()) {
		case R.id.lakala_itemn_01:
			((NewBaseActivityGroup) getParent()).startSubActivity(PaymentCalculatorActivity.class, new Intent(), true);
			return;
		case R.id.lakala_itemn_02:
			((NewBaseActivityGroup) getParent()).startSubActivity(LakalaOrderListAct.class, new Intent(), true);
			return;
		case R.id.lakala_itemn_03:
			// Entry 3 reads index 2, so at least three pairs are needed. Before the fetch
			// finishes, or when fewer columns came back, a tap does nothing.
			if (actionName.size() < 3)
				return;
			url = actionName.get(2)[1];
			inten.putExtra("title", actionName.get(2)[0]);
			break;
		case R.id.lakala_itemn_04:
			((NewBaseActivityGroup) getParent()).startSubActivity(RevokeAct.class, new Intent(), true);
			return;
		case R.id.lakala_itemn_05:
			// Entry 5 reads index 4 and needs all five pairs.
			if (actionName.size() < 5)
				return;
			url = actionName.get(4)[1];
			inten.putExtra("title", actionName.get(4)[0]);
			break;
		default:
			break;
		}
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		inten.putExtra("url", url);
		((NewBaseActivityGroup) getParent()).startSubActivity(draderel.AndroidClient.Statistics.MainAct.class, inten, true);
		
	}

}
