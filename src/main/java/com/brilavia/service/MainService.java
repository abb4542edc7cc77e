package com.brilavia.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.brilavia.config.GlobalConfig;
import com.brilavia.model.GoodsInfoDataObject;
import com.brilavia.receiver.ExitReceiver;
import com.brilavia.receiver.ReceiverCallBack;
import com.brilavia.receiver.StartTimerReceiver;
import com.brilavia.receiver.TimerReceiver;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.response.ResponseM016;
import com.brilavia.sqlite.GoodsInfoDBManager;

import java.util.List;

/**
 * 后台服务, started by XConfig.startService. On each start it asks the gateway (M016) about the
 * journal's transactions still dealing and records the outcome. While it runs, the start-timer
 * broadcast (msg: the seconds) starts a countdown that sends the timer broadcast once a second with
 * the seconds left, down to "0"; the exit broadcast ends the countdown and the service.
 */
public class MainService extends android.app.Service implements ReceiverCallBack {
	private static final long SECOND = 1000;

	private StartTimerReceiver startTimerReceiver;
	private ExitReceiver exitReceiver;
	private final Handler handler = new Handler();
	private Runnable tick = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startTimerReceiver = new StartTimerReceiver(this);
		registerReceiver(startTimerReceiver, new IntentFilter(StartTimerReceiver.Action));
		exitReceiver = new ExitReceiver(this);
		registerReceiver(exitReceiver, new IntentFilter(ExitReceiver.Action));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkDealingOrders();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopTimer();
		unregisterReceiver(startTimerReceiver);
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	public void ReceiveResult(String result, String ReceiverName) {
		if (StartTimerReceiver.ReceiverName.equals(ReceiverName)) {
			if (!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)) {
				startTimer(Integer.parseInt(result));
			}
		} else if (ExitReceiver.ReceiverName.equals(ReceiverName)) {
			stopSelf();
		}
	}

	/**
	 * Replaces a running countdown.
	 */
	private void startTimer(final int seconds) {
		stopTimer();
		tick = new Runnable() {
			private int left = seconds;

			@Override
			public void run() {
				Intent intent = new Intent(TimerReceiver.Action);
				intent.putExtra("msg", String.valueOf(left));
				sendBroadcast(intent);
				if (left > 0) {
					left--;
					handler.postDelayed(this, SECOND);
				} else {
					tick = null;
				}
			}
		};
		handler.postDelayed(tick, SECOND);
	}

	private void stopTimer() {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
		}
	}

	/**
	 * A transaction the gateway reports as standing (00, txnFlag S) becomes successful with the
	 * gateway's reference and authorisation numbers; one it reports otherwise becomes failed; one it
	 * could not be asked about stays dealing.
	 */
	private void checkDealingOrders() {
		List<GoodsInfoDataObject> lgido = GoodsInfoDBManager.getLastGoodsInfo(0);
		for (GoodsInfoDataObject gido : lgido) {
			if (!GoodsInfoDBManager.ORDER_STATUS_DEALING.equals(gido.getOrder_status())) {
				continue;
			}
			ServiceM016 service = new ServiceM016(InitRequest.initM016(gido));
			ResponseM016 response = service.handle();
			if (response.getErrorCode().startsWith("error")) {
				continue;
			}
			if (GlobalConfig.SystemCode00.equals(response.getResponseCode())
					&& GlobalConfig.TXNFLAG_S.equals(response.getTxnFlag())) {
				gido.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_SUCCESS);
				gido.setReference_number(response.getIdTxn());
				gido.setAuthorize_number(response.getAuthCode());
			} else {
				gido.setOrder_status(GoodsInfoDBManager.ORDER_STATUS_FAILED);
			}
			GoodsInfoDBManager.updateGoodsInfo(gido);
		}
	}
}
