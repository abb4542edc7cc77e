/*
 * Receives the Fuyou printer library's status callbacks and turns each one into a handler message
 * plus an EventBus event. FuyouPosFactory.initPrint creates it with its handler and registers it
 * through printer.Init.
 */
package draderel.AndroidClient.HardwareFactory;

import android.os.Handler;

import com.bw.spdev.PosDevCallBackController;

import de.greenrobot.event.EventBus;

import draderel.AndroidClient.AndroidClient.SimpleEvent2;

// 抽象类PosDevCallBackController 的实现，主要是负责接收打印状态的回调接收
public class FuyouDeviceResponseHandlerImpl extends PosDevCallBackController {

	private Handler handler;

	public FuyouDeviceResponseHandlerImpl(Handler handler) {
		this.handler=handler;
	}

	@Override
	public int onPrinterPrint(int val) {
		// Message 1 goes out before the status is examined, so it is sent on every callback
		// whatever the value.
		handler.sendEmptyMessage(1);
		// 各打印状态均发送同一事件
		switch (val) {
		case 0:
			EventBus.getDefault().post(
					new SimpleEvent2(2));
			break;
		case -40001:
			EventBus.getDefault().post(
					new SimpleEvent2(2));

			break;
		case -40002:
			EventBus.getDefault().post(
					new SimpleEvent2(2));

			break;
		case -40003:
			EventBus.getDefault().post(
					new SimpleEvent2(2));

			break;
		case -40004:
			EventBus.getDefault().post(
					new SimpleEvent2(2));

			break;
		case -40005:
			EventBus.getDefault().post(
					new SimpleEvent2(2));

			break;
		default:
			EventBus.getDefault().post(
					new SimpleEvent2(2));
			// 其他错误情况
			break;
		}
		return 0;
	}
}
