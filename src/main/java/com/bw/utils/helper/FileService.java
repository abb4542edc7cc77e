package com.bw.utils.helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file read and written at a position, as the EMV core keeps its parameter files and logs.
 * A file that could not be opened reads as empty.
 */
public class FileService {

	private RandomAccessFile file;

	/** Opens (and with "rw" creates, folders included) the file at path; false if it can't. */
	public boolean open(String path, String mode) {
		close();
		try {
			File f = new File(path);
			if (mode.contains("w") && f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			file = new RandomAccessFile(f, mode);
			return true;
		} catch (IOException e) {
			file = null;
			return false;
		}
	}

	public long size() {
		try {
			return file == null ? 0 : file.length();
		} catch (IOException e) {
			return 0;
		}
	}

	public void seek(long pos) {
		try {
			if (file != null) {
				file.seek(pos);
			}
		} catch (IOException e) {
			// the next read or write fails in turn
		}
	}

	/** The next len bytes; bytes past the end of the file read as 0. */
	public byte[] read(int len) {
		byte[] data = new byte[len];
		try {
			if (file != null) {
				int got = 0;
				while (got < len) {
					int n = file.read(data, got, len - got);
					if (n < 0) {
						break;
					}
					got += n;
				}
			}
		} catch (IOException e) {
			// what was read stays, the rest is 0
		}
		return data;
	}

	/** Writes the first len bytes of data at the current position; false on failure. */
	public boolean write(byte[] data, int len) {
		try {
			if (file == null) {
				return false;
			}
			file.write(data, 0, len);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				// nothing left to do
			}
			file = null;
		}
	}

	/** Deletes the file at path. */
	public boolean delete(String path) {
		return new File(path).delete();
	}
}
