package hdx.msr;

import android.os.Handler;

import android_serialport_api.RFID_Util;
import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import draderel.AndroidClient.HardwareFactory.PrinterCommand;

/**
 * Receipt printing on the Haodexin POS, whose printer is on the serial port; also turns the
 * receipt template lines into the lines that every machine prints.
 */
public class PrintOnPos {
	/** Message to the handler when a print command fails; obj is the text to show. */
	private static final int PRINT_ERROR = -1;

	private Handler handler;
	private RFID_Util serial;

	public PrintOnPos(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The printer's serial port, opened on the first call; null when the machine has no serial port.
	 */
	public SerialPort getSerialPort() {
		if (serial == null) {
			serial = new RFID_Util();
		}
		return serial.getSerialPort();
	}

	/**
	 * Initializes the printer (ESC @) and selects its Chinese character mode (FS &), so that the
	 * GB2312 text that follows prints as Chinese.
	 */
	public void setDefaultFormat(OutputStream out) {
		try {
			out.write(PrinterCommand.getCmdEsc_());
			out.write(new byte[] { 0x1C, 0x26 });
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			sendError(e);
		}
	}

	/**
	 * Prints the lines as GB2312 text, one printer line each, then feeds 4 lines to tear the
	 * receipt off. Null entries and the text "null" print nothing.
	 */
	public void sendCharacterDemo(OutputStream out, String[] lines) {
		try {
			for (int i = 0; lines != null && i < lines.length; i++) {
				if (lines[i] == null || lines[i].equals("null")) {
					continue;
				}
				String line = lines[i].endsWith("\n") ? lines[i] : lines[i] + "\n";
				out.write(line.getBytes("GB2312"));
			}
			out.write(PrinterCommand.getCmdEscDN(4));
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			sendError(e);
		}
	}

	public void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the template lines into the lines to print: an entry holding line breaks gives one line
	 * for each, a tab (which the templates use as half a Chinese character) becomes a space, and
	 * every line ends with "\n". Null entries are left out; an empty entry stays as an empty line.
	 * The lines are put into param from its start, with null after the last one, so the first null
	 * marks the end; when param is null or too short a new array of exactly the lines is returned.
	 */
	public String[] getPrintStringArray(String[] templet, String[] param) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; templet != null && i < templet.length; i++) {
			if (templet[i] == null) {
				continue;
			}
			String item = templet[i].replaceFirst("\r?\n$", "");
			for (String line : item.split("\r?\n", -1)) {
				lines.add(line.replace('\t', ' ') + "\n");
			}
		}
		if (param == null || param.length < lines.size()) {
			return lines.toArray(new String[lines.size()]);
		}
		for (int i = 0; i < lines.size(); i++) {
			param[i] = lines.get(i);
		}
		Arrays.fill(param, lines.size(), param.length, null);
		return param;
	}

	private void sendError(IOException e) {
		if (handler != null) {
			handler.obtainMessage(PRINT_ERROR, "打印指令出错：" + e.getMessage()).sendToTarget();
		}
	}
}
