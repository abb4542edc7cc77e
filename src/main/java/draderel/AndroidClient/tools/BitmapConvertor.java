package draderel.AndroidClient.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns a picture into a black and white (1 bit per pixel) BMP file, the form the receipt
 * printers take for logos and QR codes.
 */
public class BitmapConvertor {

	/** Pixels whose grey level is below this print black. */
	private static final int THRESHOLD = 128;

	/** The context is not needed for the conversion itself. */
	public BitmapConvertor(Context context) {
	}

	/**
	 * Writes bitmap as a monochrome BMP to path/fileName, creating path if needed. Transparent
	 * pixels count as white. A null bitmap writes nothing.
	 */
	public void convertBitmap(Bitmap bitmap, String path, String fileName) throws IOException {
		if (bitmap == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each row is padded to a multiple of 4 bytes.
		int rowSize = ((width + 31) / 32) * 4;
		int imageSize = rowSize * height;
		int offset = 14 + 40 + 8;

		OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)));
		try {
			// BITMAPFILEHEADER
			out.write('B');
			out.write('M');
			writeInt(out, offset + imageSize);
			writeInt(out, 0);
			writeInt(out, offset);
			// BITMAPINFOHEADER
			writeInt(out, 40);
			writeInt(out, width);
			writeInt(out, height);
			writeShort(out, 1);
			writeShort(out, 1);
			writeInt(out, 0);
			writeInt(out, imageSize);
			writeInt(out, 0);
			writeInt(out, 0);
			writeInt(out, 2);
			writeInt(out, 2);
			// Palette: index 0 black, index 1 white (B, G, R, reserved).
			writeInt(out, 0x00000000);
			writeInt(out, 0x00FFFFFF);
			// Rows bottom-up; a set bit is white.
			byte[] row = new byte[rowSize];
			for (int y = height - 1; y >= 0; y--) {
				for (int i = 0; i < rowSize; i++) {
					row[i] = 0;
				}
				for (int x = 0; x < width; x++) {
					int color = bitmap.getPixel(x, y);
					int grey = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
					if (Color.alpha(color) < 128 || grey >= THRESHOLD) {
						row[x / 8] |= (byte) (0x80 >> (x % 8));
					}
				}
				out.write(row);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	private static void writeInt(OutputStream out, int value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
		out.write((value >> 16) & 0xFF);
		out.write((value >> 24) & 0xFF);
	}

	private static void writeShort(OutputStream out, int value) throws IOException {
		out.write(value & 0xFF);
		out.write((value >> 8) & 0xFF);
	}
}
