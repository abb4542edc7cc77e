/* Stand-in for android_serialport_api.SerialPort (serial-port library of the Haodexin POS; the real one opens and configures the tty through JNI): opens the device file for reading and writing with plain Java streams, without setting the line speed. */
package android_serialport_api;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {

	private final RandomAccessFile file;
	private final FileInputStream inputStream;
	private final FileOutputStream outputStream;

	/** Opens the device read-write, like open(path, O_RDWR). */
	public SerialPort(File device) throws IOException {
		file = new RandomAccessFile(device, "rw");
		FileDescriptor fd = file.getFD();
		inputStream = new FileInputStream(fd);
		outputStream = new FileOutputStream(fd);
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void close() {
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
