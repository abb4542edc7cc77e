/*
 * Polls the server for the status of a payment order and, once a final status arrives, opens
 * PayNoticeAct with the result. Each start with an intent creates a CheckThread, adds it to
 * threadList and starts it. The thread calls Cashier/GetOrderStatus at most 100 times and posts a
 * HashMap of the result to uiHandler. The handler builds the PayNoticeAct intent on the main
 * thread and stops the service. Flags from the latest start intent live in service fields shared
 * by all threads and the handler, so a later start changes how an earlier thread's result is
 * routed. onDestroy interrupts every thread still in the list.
 */
package draderel.AndroidClient.Cashier;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import draderel.AndroidClient.AndroidClient.SplashScreen;
import draderel.AndroidClient.Components.Communication.DataRecord;
import draderel.AndroidClient.Services.NetworkService;

public class GetOrderStatusService extends Service {
	/**
	 * Created in onCreate and set to null in onDestroy.
	 */
	private List<CheckThread> threadList;
	/**
	 * Overwritten by each onStart and read by uiHandler when the result is handled, not when the
	 * thread was started.
	 */
	private boolean memberConsume,manualPoint,addValue,addCount;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		threadList=new ArrayList<GetOrderStatusService.CheckThread>();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent, as on a system restart of the service, starts no thread.
		if(intent!=null){
			String orderNo = intent.getStringExtra("orderNo");
			String totalPay = intent.getStringExtra("totalPay");
			String payType = intent.getStringExtra("payType");
			memberConsume = intent.getBooleanExtra("MemberConsume", false);
			manualPoint = intent.getBooleanExtra("ManualPoint", false);
			addValue = intent.getBooleanExtra("AddValue", false);
			addCount=intent.getBooleanExtra("AddCount", false);
			addRuleCount=intent.getBooleanExtra("AddRuleCount", false);
			// Any of the three flags selects the full constructor with memberConsume passed as
			// true, AddCount alone selects the addCount constructor, and anything else, including
			// AddRuleCount alone, gets the basic thread.
			if(memberConsume||manualPoint||addValue){
				DataRecord couponDR= (DataRecord)intent.getSerializableExtra("couponDR");
				String type=intent.getStringExtra("type");
				String sendPhoneNum=intent.getStringExtra("sendPhoneNum");
				boolean reutrnOne = intent.getBooleanExtra("reutrnOne", false);
				intent.getBooleanExtra("sweepNoticeAct", false);
				CheckThread checkThread=new CheckThread(orderNo,totalPay,payType,couponDR,type,sendPhoneNum,true,reutrnOne);
				threadList.add(checkThread);
				checkThread.start();
			}else{
				if(addCount){
					CheckThread checkThread=new CheckThread(orderNo,totalPay,
							payType,addCount);
					threadList.add(checkThread);
					checkThread.start();
				}else{
					CheckThread checkThread=new CheckThread(orderNo,totalPay,
							payType);
					threadList.add(checkThread);
					checkThread.start();
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		SplashScreen.myLog(" GetOrderStatusService  销毁了---");

		// The list is nulled and checked so that a second call does not iterate again.
		if (threadList != null) {
			for (CheckThread checkThread : threadList) {
				checkThread.interrupt();
			}
			threadList = null;
			SplashScreen.myLog(" GetOrderStatusService  销毁了--  2222-");
		}
	}
	/**
	 * Read only by uiHandler, and only after the MemberConsume and AddCount checks on the result
	 * fail.
	 */
	private boolean addRuleCount;
	private class CheckThread extends Thread {
		private String orderNo;
		private String totalPay;
		private String payType;
		/**
		 * Limits the thread to 100 remote calls; a call that throws or returns a non-final status
		 * uses one up as well.
		 */
		private int count = 100;
		private DataRecord couponDR = null;
		private String type = "";
		private String sendPhoneNum = "";
		private boolean MemberConsume = false;
		private boolean addCount=false;
		private boolean reutrnOne;
		private boolean sweepNoticeAct;
					
		
		
		public CheckThread(String OrderNo,String Totalpay,String PayType,DataRecord couponDR,String type,String sendPhoneNum,boolean memberConsume,Boolean reutrnOne) {
			super();
			this.orderNo=OrderNo;
			this.totalPay=Totalpay;
			this.payType=PayType;
			this.couponDR=couponDR;
			this.type=type;
			this.sendPhoneNum=sendPhoneNum;
			this.MemberConsume=memberConsume;
			this.reutrnOne=reutrnOne;
			this.sweepNoticeAct=sweepNoticeAct;
		}

		public CheckThread(String OrderNo,String Totalpay,String PayType) {
			super();
			this.orderNo=OrderNo;
			this.totalPay=Totalpay;
			this.payType=PayType;
		}
		
		/**
		 * type repeats PayType, and it goes into the result map next to AddCount.
		 */
		public CheckThread(String OrderNo,String Totalpay,String PayType,boolean addCount) {
			super();
			this.addCount=addCount;
			this.orderNo=OrderNo;
			this.totalPay=Totalpay;
			this.payType=PayType;
			this.type=PayType;
		}
		
		@Override
		public void run() {
			super.run();
			while (count>0) {
				try {
					Object[] results= NetworkService.getRemoteClient().Call("Cashier/GetOrderStatus",new Object[] { orderNo}) ;
					// Status "1" means success and "2" means failure. Any other status keeps the
					// loop polling. Elements read, in order: status, message, order time, order
					// number, points earned; without the last two the polled order number and no
					// points are reported.
					if((results.length >= 3)&&(results[0].toString().equals("1")||results[0].toString().equals("2")))
					{
						// Result keys read by uiHandler; the member-consume and add-count extras
						// are added only for threads built with those flags.
						HashMap<String, Object> paidCardData = new HashMap<String, Object>();
						paidCardData.put("status", results[0].toString());//1为支付成功，2为支付失败
						paidCardData.put("msg", results[1].toString());
						paidCardData.put("orderTime", results[2].toString());
						paidCardData.put("totalPay", totalPay);
						paidCardData.put("orderNo", results.length > 3 ? results[3].toString() : orderNo);
						paidCardData.put("payType", payType);
						paidCardData.put("getPoint", results.length > 4 ? results[4].toString() : "0");
						if(MemberConsume){
							paidCardData.put("couponDR", couponDR);
							paidCardData.put("type", type);
							paidCardData.put("sendPhoneNum", sendPhoneNum);
							paidCardData.put("MemberConsume", String.valueOf(MemberConsume));
							paidCardData.put("reutrnOne", String.valueOf(reutrnOne));
							paidCardData.put("sweepNoticeAct", sweepNoticeAct);
						}else if(addCount){
							paidCardData.put("type", type);
							paidCardData.put("AddCount", addCount);
						}
						
						// The handler was created with the service on the main thread, so the
						// result is handled there; returning right after means each thread reports
						// at most once.
						uiHandler.sendMessage(uiHandler.obtainMessage(0, paidCardData));
						for(int i = 0;i < results.length ; i++)
						{
							SplashScreen.myLog(" i = "+i + " --->> "+results[i]+" order = "+orderNo);
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				count--;
			}
			// After 100 calls without a final status the service stops and no PayNoticeAct is
			// shown.
			stopSelf();
		}
	}
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);			
			@SuppressWarnings("unchecked")
			HashMap<String,Object> data = (HashMap<String,Object>) msg.obj;
			
			Intent intent = new Intent();
			// A thread without member data never put this key, so String.valueOf gives "null" and
			// Boolean.valueOf("null") gives false.
			boolean memberConsume = Boolean.valueOf(String.valueOf(data.get("MemberConsume")));
			SplashScreen.myLog(" 服务里面 跳转   -- > MemberConsume = "+memberConsume);
			if(memberConsume){
				intent.putExtra("couponDR", (DataRecord)data.get("couponDR"));
				intent.putExtra("sendPhoneNum", String.valueOf(data.get("sendPhoneNum")));
				intent.putExtra("type", String.valueOf(data.get("type")));
				intent.putExtra("reutrnOne", Boolean.valueOf(String.valueOf(data.get("reutrnOne"))));
				
				// Which flag is passed on depends on the service fields as they are now, in
				// priority manualPoint, then memberConsume, then addValue.
				if(manualPoint){
					intent.putExtra("ManualPoint", true);
				}else if(GetOrderStatusService.this.memberConsume){
					intent.putExtra("MemberConsume", true);
				}else if(addValue){
					intent.putExtra("AddValue", true);
				}
			}else if(Boolean.parseBoolean(String.valueOf(data.get("AddCount")))){
				intent.putExtra("AddCount", true);
			}
			else if(addRuleCount){
				intent.putExtra("AddRuleCount", true);
			}
			
			intent.putExtra("commonPay", false);
			intent.setClass(getApplicationContext(), PayNoticeAct.class);
			// A Service is not an Activity context, so FLAG_ACTIVITY_NEW_TASK is required to start
			// an activity from here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Status "1" becomes true; "2", the other final status, becomes false.
			intent.putExtra("status", String.valueOf(data.get("status")).equals("1"));
			intent.putExtra("message", String.valueOf(data.get("msg")));
			intent.putExtra("orderTime", String.valueOf(data.get("orderTime")));
			intent.putExtra("totalPay", String.valueOf(data.get("totalPay")));
			intent.putExtra("orderNo", String.valueOf(data.get("orderNo")));
			intent.putExtra("payType", String.valueOf(data.get("payType")));
			intent.putExtra("getPoint", String.valueOf(data.get("getPoint")));
			startActivity(intent);
		
			// The service stops, so a later start creates it again with a new thread list.
			stopSelf();
		}
	};
}
