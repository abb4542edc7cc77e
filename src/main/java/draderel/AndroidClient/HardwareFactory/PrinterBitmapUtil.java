package draderel.AndroidClient.HardwareFactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cloudpos.jniinterface.PrinterInterface;

/**
 * Prints pictures on the WizarPos printer (384 dots a line) as one ESC/POS raster image
 * (GS v 0), sent through PrinterInterface inside a job that the caller has begun.
 */
public class PrinterBitmapUtil {

	public static final int PRINT_WIDTH = 384;

	/**
	 * left and top are margins in dots; with center the picture is centred on the line and left is
	 * not used. A picture wider than the line is scaled down to fit, keeping its aspect ratio. A
	 * pixel prints black when it is opaque and darker than middle grey.
	 */
	public static void printBitmap(Bitmap bitmap, int left, int top, boolean center) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return;
		}
		left = Math.max(0, Math.min(left, PRINT_WIDTH - 1));
		int maxWidth = center ? PRINT_WIDTH : PRINT_WIDTH - left;
		if (bitmap.getWidth() > maxWidth) {
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int offset = center ? (PRINT_WIDTH - width) / 2 : left;

		// ESC J n feeds n dots, at most 255 at a time.
		for (int rest = Math.max(0, top); rest > 0; rest -= 255) {
			byte[] feed = { 0x1B, 0x4A, (byte) Math.min(255, rest) };
			PrinterInterface.write(feed, feed.length);
		}

		int widthBytes = (offset + width + 7) / 8;
		byte[] data = new byte[8 + widthBytes * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		data[4] = (byte) (widthBytes % 256);
		data[5] = (byte) (widthBytes / 256);
		data[6] = (byte) (height % 256);
		data[7] = (byte) (height / 256);
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int color = row[x];
				int gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
				if (Color.alpha(color) > 127 && gray < 128) {
					int dot = offset + x;
					data[8 + y * widthBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
				}
			}
		}
		PrinterInterface.write(data, data.length);
	}
}
