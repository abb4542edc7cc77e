/* Stand-in for com.cloudpos.jniinterface.PrinterInterface (JNI printer interface of the WizarPOS Q1 SDK): keeps what it was sent. Bytes written between begin and end form a job; end moves the job to the printed record, which getPrintedData reads back. Results are 0 or more on success and -1 when the printer is not open or no job is begun. Only the members this app calls. */
package com.cloudpos.jniinterface;

import java.io.ByteArrayOutputStream;

public class PrinterInterface {

	private static boolean opened;
	private static ByteArrayOutputStream job;
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	public static synchronized int open() {
		opened = true;
		return 0;
	}

	/** Closes the printer; a job that was not ended is dropped. */
	public static synchronized int close() {
		opened = false;
		job = null;
		return 0;
	}

	/** Begins a job; -1 when the printer is not open. */
	public static synchronized int begin() {
		if (!opened) {
			return -1;
		}
		job = new ByteArrayOutputStream();
		return 0;
	}

	/** Ends the job and prints it; -1 when no job is begun. */
	public static synchronized int end() {
		if (job == null) {
			return -1;
		}
		byte[] data = job.toByteArray();
		printed.write(data, 0, data.length);
		job = null;
		return 0;
	}

	/** Adds the first length bytes of data to the job; returns the number of bytes taken, or -1. */
	public static synchronized int write(byte[] data, int length) {
		if (!opened || job == null || data == null || length < 0 || length > data.length) {
			return -1;
		}
		job.write(data, 0, length);
		return length;
	}

	/** Every byte printed so far (text, commands and pictures), in order. */
	public static synchronized byte[] getPrintedData() {
		return printed.toByteArray();
	}
}
