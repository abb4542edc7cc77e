/* Stand-in for the printer of the Fuyou P8000 POS device SDK (com.bw.spdev; the class name is this stand-in's own): keeps what it was sent; Print moves the buffered job to the printed record, where getPrintedLines and getPrintedImages read it back, and reports status 0 to the callback. */
package com.bw.spdev;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Printer {

	private static final Printer instance = new Printer();

	private PosDevCallBackController callback;
	private int fontSize = 24;
	private int step;
	private short printerPara;
	private int heatPoint;
	private int property;
	private int cursorY;
	private final List<String> lines = new ArrayList<String>();
	private final List<byte[]> images = new ArrayList<byte[]>();
	private final List<String> printedLines = new ArrayList<String>();
	private final List<byte[]> printedImages = new ArrayList<byte[]>();

	public static Printer getInstance() {
		return instance;
	}

	/** Sets the callback that Print reports to. */
	public synchronized int Init(PosDevCallBackController callback, Context context) {
		this.callback = callback;
		return 0;
	}

	/** Drops the buffered job and puts the cursor back at the top. */
	public synchronized int ClearPrintData() {
		lines.clear();
		images.clear();
		cursorY = 0;
		return 0;
	}

	public synchronized int SetStep(int step) {
		this.step = step;
		return 0;
	}

	public synchronized int SetPrinterPara(short para) {
		this.printerPara = para;
		return 0;
	}

	public synchronized int SetHeatPoint(int heatPoint) {
		this.heatPoint = heatPoint;
		return 0;
	}

	/** Font size in dots; it is also the height of one text line. */
	public synchronized int SetFontSize(int size) {
		this.fontSize = size;
		return 0;
	}

	public synchronized int SetProperty(int property) {
		this.property = property;
		return 0;
	}

	/** Buffers text; the cursor moves down one line per line of text. */
	public synchronized int AddString(String text) {
		lines.add(text);
		int count = 1;
		String body = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
		for (int i = 0; i < body.length(); i++) {
			if (body.charAt(i) == '\n') {
				count++;
			}
		}
		cursorY += count * fontSize;
		return 0;
	}

	/**
	 * Buffers BMP file data placed at (x, y); the cursor moves below the picture (its height is
	 * read from the BMP header).
	 */
	public synchronized int AddBmpData(byte[] data, int length, int x, int y) {
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		images.add(copy);
		int height = 0;
		if (length >= 26 && data[0] == 'B' && data[1] == 'M') {
			height = Math.abs((data[22] & 0xFF) | (data[23] & 0xFF) << 8 | (data[24] & 0xFF) << 16 | data[25] << 24);
		}
		cursorY = Math.max(cursorY, y + height);
		return 0;
	}

	public synchronized int GetCursorY() {
		return cursorY;
	}

	/** Prints the buffered job, empties the buffer and reports 0 (done) to the callback. */
	public int Print() {
		PosDevCallBackController cb;
		synchronized (this) {
			printedLines.addAll(lines);
			printedImages.addAll(images);
			lines.clear();
			images.clear();
			cursorY = 0;
			cb = callback;
		}
		if (cb != null) {
			cb.onPrinterPrint(0);
		}
		return 0;
	}

	/** Text of every printed job so far, one entry per AddString. */
	public synchronized List<String> getPrintedLines() {
		return new ArrayList<String>(printedLines);
	}

	/** BMP data of every printed job so far, one entry per AddBmpData. */
	public synchronized List<byte[]> getPrintedImages() {
		return new ArrayList<byte[]>(printedImages);
	}
}
