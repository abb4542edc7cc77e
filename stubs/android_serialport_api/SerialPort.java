/* Stand-in for android_serialport_api.SerialPort (serial-port library of the Haodexin POS; the real one opens and configures the tty through JNI): a port to the machine's board, which holds the card readers and the printer. What the app writes is appended to the device file, where a printout can be read back; what the app reads is what the board sends. A card swiped with swipe(tracks), set by a test or run, sends its tracks as one line on the ports that only listen (the stripe reader's). A contactless card put on the reader with tapCard(number) answers the read commands that a port sent (the RFID reader's, see RfidCardReader), and leaves the reader once its number has been read. Only the members this app calls. */
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SerialPort {

	/** A read command is 18 bytes: 0x20 0x00 0x80 ..., byte 15 the block to read (5 or 6), then the check byte and 0x03. */
	private static final int READ_COMMAND_LENGTH = 18;
	private static final byte COMMAND_START = 0x20;
	private static final byte READ = (byte) 0x80;
	private static final byte STOP = (byte) 0x81;
	private static final byte CLOSE = 0x4F;
	private static final byte ACK = 0x06;
	/** Block 5 holds the number's length and its first 14 characters, block 6 the rest. */
	private static final int FIRST_BLOCK = 5;
	private static final int FRAME_LENGTH = 32;

	/** The ports open now. */
	private static final List<SerialPort> openPorts = new ArrayList<SerialPort>();
	/** The number of the contactless card on the reader, or null. */
	private static String card;

	private final FileOutputStream file;
	private final Input inputStream = new Input();
	private final Output outputStream = new Output();
	/** The port has sent the board a command (it is not a port that only listens). */
	private boolean commanded;
	/** The block that a read command of this port asks for and that is not answered yet; 0 for none. */
	private int pendingBlock;
	/** The board told this port it found a card and waits for the acknowledgement. */
	private boolean awaitingAck;

	/** Opens the device; its file must exist. */
	public SerialPort(File device) throws IOException {
		file = new FileOutputStream(device, true);
		synchronized (SerialPort.class) {
			openPorts.add(this);
		}
	}

	/** Swipes a card: its tracks (e.g. ";100001?") reach the listening ports as one line. */
	public static void swipe(String tracks) {
		byte[] line;
		try {
			line = (tracks + "\r\n").getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			line = (tracks + "\r\n").getBytes();
		}
		synchronized (SerialPort.class) {
			for (SerialPort port : openPorts) {
				if (!port.commanded) {
					port.inputStream.receive(line);
				}
			}
		}
	}

	/** Puts a contactless card with this number on the reader, until its number has been read. */
	public static void tapCard(String number) {
		synchronized (SerialPort.class) {
			card = number;
			for (SerialPort port : new ArrayList<SerialPort>(openPorts)) {
				port.answerRead();
			}
		}
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void close() {
		synchronized (SerialPort.class) {
			openPorts.remove(this);
		}
		inputStream.close();
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The board takes what the app wrote in one call. Called holding the class lock. */
	private void command(byte[] data) {
		commanded = true;
		if (data.length == 1 && data[0] == ACK && awaitingAck) {
			awaitingAck = false;
			sendBlock();
		} else if (data.length >= 3 && data[0] == COMMAND_START && data[1] == 0) {
			if (data[2] == READ && data.length == READ_COMMAND_LENGTH) {
				pendingBlock = data[15];
				awaitingAck = false;
				answerRead();
			} else if (data[2] == STOP || data[2] == CLOSE) {
				pendingBlock = 0;
				awaitingAck = false;
			}
		}
	}

	/** A card on the reader and a read asked for: the board says it found the card. */
	private void answerRead() {
		if (card != null && pendingBlock != 0 && !awaitingAck) {
			awaitingAck = true;
			inputStream.receive(new byte[] { COMMAND_START });
		}
	}

	/**
	 * Sends the asked block of the card: 0x02, then the card's check value at 8 to 11; block 5 has
	 * the number's length at 12 and its first 14 characters from 14, block 6 the rest from 12. The
	 * card leaves the reader with the block that holds the number's end.
	 */
	private void sendBlock() {
		if (card == null) {
			return;
		}
		byte[] number = card.getBytes();
		byte[] frame = new byte[FRAME_LENGTH];
		frame[0] = 0x02;
		int check = card.hashCode();
		for (int i = 0; i < 4; i++) {
			frame[8 + i] = (byte) (check >> (24 - 8 * i));
		}
		int end;
		if (pendingBlock == FIRST_BLOCK) {
			frame[12] = (byte) number.length;
			end = Math.min(number.length, 14);
			System.arraycopy(number, 0, frame, 14, end);
		} else {
			end = Math.min(number.length, 14 + FRAME_LENGTH - 12);
			if (end > 14) {
				System.arraycopy(number, 14, frame, 12, end - 14);
			}
		}
		pendingBlock = 0;
		if (end >= number.length) {
			card = null;
		}
		inputStream.receive(frame);
	}

	/** What the board sent, read in the bursts it was sent in. */
	private static class Input extends InputStream {
		private final LinkedList<byte[]> bursts = new LinkedList<byte[]>();
		private int position;
		private boolean closed;

		synchronized void receive(byte[] data) {
			if (!closed) {
				bursts.add(data.clone());
				notifyAll();
			}
		}

		@Override
		public synchronized void close() {
			closed = true;
			notifyAll();
		}

		/** Waits for data; false when the port is closed. An interrupt ends the wait with an InterruptedIOException. */
		private boolean await() throws IOException {
			while (bursts.isEmpty() && !closed) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("read interrupted");
				}
			}
			return !bursts.isEmpty();
		}

		@Override
		public synchronized int read() throws IOException {
			if (!await()) {
				return -1;
			}
			byte[] head = bursts.getFirst();
			int b = head[position++] & 0xFF;
			if (position == head.length) {
				bursts.removeFirst();
				position = 0;
			}
			return b;
		}

		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			if (!await()) {
				return -1;
			}
			byte[] head = bursts.getFirst();
			int count = Math.min(len, head.length - position);
			System.arraycopy(head, position, b, off, count);
			position += count;
			if (position == head.length) {
				bursts.removeFirst();
				position = 0;
			}
			return count;
		}
	}

	/** What the app sends the board: kept in the device file and taken by the board. */
	private class Output extends OutputStream {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			byte[] data = new byte[len];
			System.arraycopy(b, off, data, 0, len);
			file.write(data);
			synchronized (SerialPort.class) {
				command(data);
			}
		}
	}
}
