/* Stand-in for android_serialport_api.RFID_Util (Haodexin POS SDK: hands out the serial port of the card reader/printer): the port is the device file named by the system property "android_serialport_api.device"; without it, or when that file is missing, there is no serial port and getSerialPort returns null. */
package android_serialport_api;

import java.io.File;
import java.io.IOException;

public class RFID_Util {

	/** System property naming the serial device file, e.g. set by a test or run. Unset on a phone. */
	public static final String DEVICE_PROPERTY = "android_serialport_api.device";

	private SerialPort mSerialPort;

	/** Opens the port on first use and returns it; null when the machine has no serial port. */
	public SerialPort getSerialPort() {
		if (mSerialPort == null) {
			String path = System.getProperty(DEVICE_PROPERTY);
			if (path == null || path.length() == 0 || !new File(path).exists()) {
				return null;
			}
			try {
				mSerialPort = new SerialPort(new File(path));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return mSerialPort;
	}

	public void closeSerialPort() {
		if (mSerialPort != null) {
			mSerialPort.close();
			mSerialPort = null;
		}
	}
}
