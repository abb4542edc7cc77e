package draderel.AndroidClient.HardwareFactory;

import android.content.Context;
import android.os.Environment;

import com.bw.spdev.MagCard;
import com.bw.spdev.PiccReader;
import com.bw.spdev.Printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The devices of the Fuyou P8000 POS (its SDK's printer, contactless reader and stripe reader),
 * set up once by InitDev when the app finds it runs on that machine, and the receipt pictures the
 * app saved for its printer.
 */
public class FuyouPosUtils {

	/** Null until InitDev has run. */
	public static Printer printer;
	public static PiccReader picc;
	public static MagCard mag;

	/** Sets up the devices of the P8000. */
	public static void InitDev() {
		printer = Printer.getInstance();
		picc = PiccReader.getInstance();
		mag = MagCard.getInstance();
	}

	/**
	 * The bytes of a picture saved for printing (e.g. the logo "print_logo.bmp"), or null when it
	 * is missing or cannot be read. The app saves these under the photo folder of the logged-in
	 * business, Utility.GetPhotoDir() + business account; the folder is worked out the same way
	 * here, the account being the "businessAccount" kept in the "UserInfo" preferences.
	 */
	public static byte[] readFromRaw(Context context, String fileName) {
		if (context == null || fileName == null) {
			return null;
		}
		String route = "/AndroidClient/Data/Photo/";
		String dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				? Environment.getExternalStorageDirectory() + route
				: Environment.getDataDirectory() + route;
		String account = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getString("businessAccount", "");
		File file = new File(dir + account, fileName);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
