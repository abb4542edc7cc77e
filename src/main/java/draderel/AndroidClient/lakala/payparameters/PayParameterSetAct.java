/*
 * Loads payment parameters from the remote client, shows them on three swipeable fragment pages,
 * and then polls an authorization status. onCreate calls initDate before getData because getData's
 * worker thread passes one map per page to the fragments built there, then starts the searchThread
 * created there. pollSearchStatus repeats once a second while the server answers "0" and ends on
 * "1" (a token for alipayFrag) or "-1" (a message). searchFlag is the shared switch: onDestroy
 * clears it to end polling and keep polling errors from being reported.
 */
package draderel.AndroidClient.lakala.payparameters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.BaseActivityChild;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Components.ViewUpdate;
import draderel.AndroidClient.R;
import draderel.AndroidClient.Services.NetworkService;

/**
 * @Description:支付参数设置
 */
public class PayParameterSetAct extends BaseActivityChild {
	/**
	 * Created unstarted in initDate and started only at the end of a successful getData; onDestroy
	 * interrupts it, which cuts short its one-second sleep.
	 */
	private Thread searchThread;
	private ViewPager viewPager;
	private ViewPagerIndicator pagerIndicator;
	private AlipayFrag alipayFrag;
	private WeachartFrag weachartFrag;
	private BaiduFrag baiduFrag;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Tab titles in the same order as mTabContents and payParameterList, so page, title and map
	 * share index 0 to 2.
	 */
	private List<String> mDatas = Arrays.asList("支付宝", "微信支付", "百度钱包");
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private DataRecord parameterData;
	private ArrayList<Map<String, String>> payParameterList = new ArrayList<Map<String, String>>();
	/**
	 * Read before each poll and in the poll's error handler; once onDestroy sets it false, a
	 * running chain stops at its next call.
	 */
	private boolean searchFlag = true;

	@Override
	protected void onRestart() {
		super.onRestart();
		// A new Thread is needed because searchThread was already started and a Thread cannot be
		// started twice; onDestroy does not interrupt this one, so it ends through searchFlag or a
		// non-"0" answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				pollSearchStatus();
			}
		}).start();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payparameter_set);
		viewPager = (ViewPager) findViewById(R.id.act_payparameter_pager);
		pagerIndicator = (ViewPagerIndicator) findViewById(R.id.act_payparameter_indicator);
		// Stays non-cancelable until getData's OnUpdate dismisses it.
		ShowProDlg("正在加载用户信息，请稍候...");
		SetProDlgCancelable(false);
		initDate();
		getData();
	}

	/**
	 * Polls by recursion rather than a loop: each "0" answer sleeps one second and calls itself
	 * again, so three pending answers before a "1" nest four calls.
	 */
	private void pollSearchStatus() {
		try {
			if (searchFlag) {
				String action = "Cashier/GetAlipayAuthStatus";
				final Object[] result = NetworkService.getRemoteClient().Call(action);
				if (result.length > 0) {
					for(int i =0;i < result.length;i++){
						SplashScreen.myLog("-----i = " + i +" "+ result[i]);
					}
					// result[1] is the status code: "1" hands result[2] to alipayFrag as the token
					// on the UI thread, "-1" shows result[2] as a message, "0" retries; any other
					// code ends polling silently.
					if(result[1].toString().equals("1")){
						UpdateView(new ViewUpdate() {
							
							@Override
							public void OnUpdate() {
								ShowMsgBox("授权成功", "提示", "确定", null);
								alipayFrag.authTokenSuc(result[2].toString());
							}
						});
					}else if(result[1].toString().equals("-1")){
						ShowMsgBox(result[2].toString(), "提示", "确定", null);
					}else if(result[1].toString().equals("0")){
						Thread.sleep(1000);
						pollSearchStatus();
					}
				}
			}

		} catch (Exception e) {
			// After onDestroy, failures, including the InterruptedException from an interrupted
			// sleep, are only printed, not passed to ThrowException.
			if (searchFlag) {
				ThrowException(e);
			}
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle("参数设置");
		setRImage(android.R.color.transparent);
		setRText("");
	}

	/**
	 * Runs the fetch on a new thread and splits row 0 of the returned record into three maps, one
	 * per page, turning each missing value into "" so the fragments get a string for every key.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				try {
					String action = "Cashier/GetPaymentParameterData";
					Object[] results = NetworkService.getRemoteClient().Call(action);
					if (results.length > 0) {
						parameterData = DataRecord.Parse(results[0].toString());
						Map<String, String> alipayMap = new HashMap<String, String>();
						alipayMap.put("AlipayPartner", parameterData.getRow(0).get("AlipayPartner") == null ? "" : (String) parameterData.getRow(0).get("AlipayPartner"));
						alipayMap.put("AlipayPrivatekey", parameterData.getRow(0).get("AlipayPrivatekey") == null ? "" : (String) parameterData.getRow(0).get("AlipayPrivatekey"));
						alipayMap.put("AlipayAuthToken", parameterData.getRow(0).get("AlipayAuthToken") == null ? "" : (String) parameterData.getRow(0).get("AlipayAuthToken"));
						alipayMap.put("AlipayAuthPID", parameterData.getRow(0).get("AlipayAuthPID") == null ? "" : (String) parameterData.getRow(0).get("AlipayAuthPID"));
						alipayMap.put("AlipayAuthAddress", parameterData.getRow(0).get("AlipayAuthAddress") == null ? "" : (String) parameterData.getRow(0).get("AlipayAuthAddress"));
						SplashScreen.myLog("AlipayPartner" + (parameterData.getRow(0).get("AlipayPartner") == null ? "" : (String) parameterData.getRow(0).get("AlipayPartner")));
						payParameterList.add(alipayMap);
						Map<String, String> weachartMap = new HashMap<String, String>();
						weachartMap.put("WeixinAppId", parameterData.getRow(0).get("WeixinAppId") == null ? "" : (String) parameterData.getRow(0).get("WeixinAppId"));
						weachartMap.put("WeixinMchId", parameterData.getRow(0).get("WeixinMchId") == null ? "" : (String) parameterData.getRow(0).get("WeixinMchId"));
						weachartMap.put("WeixinSubMchId", parameterData.getRow(0).get("WeixinSubMchId") == null ? "" : (String) parameterData.getRow(0).get("WeixinSubMchId"));
						weachartMap.put("WeixinPayKey", parameterData.getRow(0).get("WeixinPayKey") == null ? "" : (String) parameterData.getRow(0).get("WeixinPayKey"));
						weachartMap.put("WeixinPayInterfaceType", parameterData.getRow(0).get("WeixinPayInterfaceType") == null ? "" : (String) parameterData.getRow(0).get("WeixinPayInterfaceType"));
						payParameterList.add(weachartMap);
						Map<String, String> baiduMap = new HashMap<String, String>();
						baiduMap.put("BaiduSpNo", parameterData.getRow(0).get("BaiduSpNo") == null ? "" : (String) parameterData.getRow(0).get("BaiduSpNo"));
						baiduMap.put("BaiduPayKey", parameterData.getRow(0).get("BaiduPayKey") == null ? "" : (String) parameterData.getRow(0).get("BaiduPayKey"));
						payParameterList.add(baiduMap);
						SplashScreen.myLog("------------------->>>  setting " +payParameterList.size());
						for(int i = 0;i < payParameterList.size();i++){
							SplashScreen.myLog(" payparameter ---->> i  = "  + i);
							for(String key : payParameterList.get(i).keySet()){
								// values include private keys, so only the key names are logged
								SplashScreen.myLog(" i = " + i + " key = " + key);
							}
						}
						// get(0), get(1) and get(2) rely on the three maps having been added in
						// page order above.
						UpdateView(new ViewUpdate() {
							@Override
							public void OnUpdate() {
								if(payParameterList.size() > 0){
									alipayFrag.onUpdate(payParameterList.get(0));
									weachartFrag.onUpdate(payParameterList.get(1));
									baiduFrag.onUpdate(payParameterList.get(2));
								}
								DismissProDlg();
							}
						});
						// Polling starts only after the record has arrived and the page update is
						// queued; an empty result or an exception leaves searchThread unstarted.
						searchThread.start();
					}
				} catch (Exception e) {
					ThrowException(e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SplashScreen.myLog(" -------->>> searchThread destroy ");
		searchFlag = false;
		searchThread.interrupt();
	}
	private void initDate() {
		alipayFrag = new AlipayFrag();
		weachartFrag = new WeachartFrag();
		baiduFrag = new BaiduFrag();
		mTabContents.add(alipayFrag);
		mTabContents.add(weachartFrag);
		mTabContents.add(baiduFrag);
		// Serves the fragments from mTabContents; an offscreen limit of 3 keeps all three pages
		// alive, so none is torn down when the user swipes away.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
		pagerIndicator.setTabItemTitles(mDatas);
		viewPager.setAdapter(mAdapter);
		viewPager.setOffscreenPageLimit(3);

		pagerIndicator.setViewPager(viewPager, 0);
		searchThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				pollSearchStatus();
			}
		});

	}

}
