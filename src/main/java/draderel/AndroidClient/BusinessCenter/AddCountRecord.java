package draderel.AndroidClient.BusinessCenter;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * 充次记录明细界面
 *
 */

public class AddCountRecord extends BaseActivityChild {
	/** ListView Adapter */
	private SimpleAdapter adapter;
	/** The ListViewList */
	private List<Map<String, String>> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businesscenter_addcountrecord_detail);
		
		try {
			InitComponents();
			// Loads on a worker thread, as network calls may not run on the UI thread. A failure
			// in the view setup or the load goes to ThrowException.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadDetail(getIntent().getStringExtra("CountNoteId"));
				}
			}).start();
		} catch (Exception ex) {
			ThrowException(ex);
		}
	}

	@Override
	protected void onResume() {
		setTitle("充次记录明细");
		super.onResume();
	}

	/**
	 * 初始化控件
	 */
	private void InitComponents() {
		ListView lv = (ListView) findViewById(R.id.businessCenter_addCountRecord_Detail_lv); //得到列表对象
		
		list = new ArrayList<Map<String, String>>(); //初始化列表集合
		//ListView对应的适配器
		adapter = new SimpleAdapter(this, 
				list, 
				R.layout.businesscenter_addcountrecord_detail_item, 
				new String[] { 
						"GoodsName",//充次商品名称
						"Count",// 充次数量
						"GoodsPrice",//价格
						"PaidPrice", //实收金额
						"Point" }, //积分
				new int[] { 
						R.id.goodsItemName_tv,
						R.id.number_tv,
						R.id.paidPrice_tv,
						R.id.realPrice_tv,
						R.id.getPoint_tv });
		lv.setAdapter(adapter);//绑定列表项
	}
	
	/**
	 * 加载明细
	 */
	private void loadDetail(String id){
		try {
			String Action = "BillManagement/GetCountItemList"; //请求的接口
			Object[] res = NetworkService.getRemoteClient().Call(Action, new Object[] { id }); //发送请求&获取特定结果
			// An empty result leaves the list empty, and the adapter is never notified.
			if(res.length > 0) { //结果行数
				final DataRecord dr = DataRecord.Parse(res[0].toString());//处理结果为相应的表
				for (Map<String, String> rows : dr.getRows())
				{
					//四舍五入取两位小数
					rows.put("Point",String.format("%.2f", Double.valueOf(rows.get("Point"))));
					rows.put("GoodsPrice",String.format("%.2f", Double.valueOf(rows.get("GoodsPrice"))));
					rows.put("PaidPrice",String.format("%.2f", Double.valueOf(rows.get("PaidPrice"))));
				}
				// The DataRecord row maps are changed in place and added as-is on the UI thread, so
				// their keys must match the adapter's from-array; the adapter is notified once.
				UpdateView(new ViewUpdate() {
					@Override
					public void OnUpdate() {
						list.addAll(dr.getRows()); //添加数据
						adapter.notifyDataSetChanged();//刷新
					}
				});
			}
		} catch (Exception e) {
			ThrowException(e);
			e.printStackTrace();
		}
	}
}
