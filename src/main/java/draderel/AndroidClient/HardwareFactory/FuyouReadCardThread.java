/*
 * Polls the Fuyou magnetic reader and then the contactless reader every 500 ms, and on the first
 * hit sends FuyouPosMag (5) or FuyouPosPicc (6) to the handler and stops itself, so each thread
 * reports at most one card.
 */
package draderel.AndroidClient.HardwareFactory;

import android.os.Handler;

public class FuyouReadCardThread extends Thread {
	/* 是否停止run */
	public boolean mStopRunning = false;

	// 磁条卡状态
	public final static int FuyouPosMag = 5;
	// 非接触IC卡状态
	public final static int FuyouPosPicc = 6;
	private Handler handler;

	public FuyouReadCardThread(Handler handler) {
		this.handler = handler;
	}

	public void stopRunning() {
		this.mStopRunning = true;
	}

	public void startRunning() {
		this.mStopRunning = false;
	}

	@Override
	public void run() {
		super.run();

		while (!mStopRunning) {
			int mmsg = -10;
			// 轮询磁条卡和非接卡，均未检测到时每0.5秒重试
			while (!mStopRunning) {
				if (FuyouPosUtils.mag.CheckDev() == 0) {
					mmsg = FuyouPosMag;
					break;
				} else if (FuyouPosUtils.picc.Detect((byte) 0x6d) == 0) {
					mmsg = FuyouPosPicc;
					break;
				} else {
					try {
						Thread.currentThread().sleep(500);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
			// If stopRunning ended the polling before any card was found, mmsg is still -10 and
			// that value is sent.
			handler.sendEmptyMessage(mmsg);
			stopRunning();
		}
	}
}
