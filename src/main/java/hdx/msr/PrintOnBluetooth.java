package hdx.msr;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import draderel.AndroidClient.Components.Communication.BluetoothService;
import draderel.AndroidClient.HardwareFactory.PrinterCommand;

/**
 * Receipt printing on a Bluetooth printer of the phone, through BluetoothService.
 */
public class PrintOnBluetooth {
	/** Message to the handler when printing fails; obj is the text to show. */
	private static final int PRINT_ERROR = -1;

	private Handler handler;

	public PrintOnBluetooth(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Sends one receipt: the printer is initialized (ESC @), each line goes as GB2312 text on a
	 * printer line of its own, and 4 lines are fed to tear the receipt off. Null entries and the
	 * text "null" print nothing. Returns false, after telling the handler, when it could not be
	 * sent.
	 */
	public boolean print(BluetoothService service, String[] data) {
		ByteArrayOutputStream receipt = new ByteArrayOutputStream();
		try {
			receipt.write(PrinterCommand.getCmdEsc_());
			for (int i = 0; data != null && i < data.length; i++) {
				if (data[i] == null || data[i].equals("null")) {
					continue;
				}
				String line = data[i].endsWith("\n") ? data[i] : data[i] + "\n";
				receipt.write(line.getBytes("GB2312"));
			}
			receipt.write(PrinterCommand.getCmdEscDN(4));
		} catch (IOException e) {
			e.printStackTrace();
			sendError("打印指令出错：" + e.getMessage());
			return false;
		}
		if (service == null || !service.write(receipt.toByteArray())) {
			sendError("打印失败，请检查打印机是否连接");
			return false;
		}
		return true;
	}

	private void sendError(String text) {
		if (handler != null) {
			handler.obtainMessage(PRINT_ERROR, text).sendToTarget();
		}
	}
}
