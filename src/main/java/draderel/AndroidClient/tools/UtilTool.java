package draderel.AndroidClient.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import draderel.AndroidClient.Components.IModule;

/**
 * Static helpers shared by the screens: number formatting, input checks, keyboard and focus
 * handling, and a few device/system queries.
 */
public class UtilTool {

	/** Taps closer together than this count as a double click. */
	private static final long DOUBLE_CLICK_TIME = 500;
	/** Width, in dots, that the receipt logo is scaled to. */
	private static final int PRINT_LOGO_WIDTH = 160;

	private static final Pattern NUMERIC = Pattern.compile("[0-9]+(\\.[0-9]+)?");
	private static final Pattern PHONE = Pattern.compile("1[3-9][0-9]{9}");

	private static long lastClickTime;

	/** Makes the view focusable (also in touch mode) and moves the focus to it. */
	public static void getFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/** Rounds half up to two decimals and returns it with exactly two decimals, e.g. 12.345 -> "12.35", 3 -> "3.00". */
	public static String chanageNumEndTwo(double number) {
		return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Rounds half up to two decimals, e.g. 12.345 -> 12.35. */
	public static double chanageNumEnd(double number) {
		return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** The money amount shown in an edit box: two decimals, rounded half up. */
	public static String setEditLength(double money) {
		return chanageNumEndTwo(money);
	}

	/**
	 * True for a non-negative decimal number: digits, optionally followed by a point and more
	 * digits ("12", "12.5"). Empty text, "12.", ".5", signs and spaces are not numeric.
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/** Drops trailing zeros of the fraction and then a trailing point: "12.50" -> "12.5", "12.00" -> "12". */
	public static String deductZeroAndPoint(String number) {
		if (number != null && number.indexOf('.') > 0) {
			number = number.replaceAll("0+$", "");
			number = number.replaceAll("\\.$", "");
		}
		return number;
	}

	/** Quotient a / b of two number strings, rounded half up to two decimals: ("6", "2") -> 3. */
	public static float getDivReslut(String dividend, String divisor) {
		return new BigDecimal(dividend).divide(new BigDecimal(divisor), 2, RoundingMode.HALF_UP).floatValue();
	}

	/** True for an 11-digit mainland mobile number starting with 13 to 19. */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** True when the text has at most maxLength characters; null counts as empty. */
	public static boolean cheakStringLength(String str, int maxLength) {
		return str == null || str.length() <= maxLength;
	}

	/**
	 * Limits an edit box to maxLength characters: longer input is cut back and a toast names the
	 * field, e.g. "现金支付不能超过10位".
	 */
	public static void checkEditTextInput(final String name, final Context context, final EditText editText,
			final int maxLength) {
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() > maxLength) {
					s.delete(maxLength, s.length());
					ToastUtil3.showToast(context, name + "不能超过" + maxLength + "位");
				}
			}
		});
	}

	/**
	 * Checks that the box holds some text (spaces aside) of at most maxLength characters. On
	 * failure a toast names the field, the box gets the focus and false is returned.
	 */
	public static boolean checkEditTextLengthAndContent(String name, Context context, EditText editText,
			int maxLength) {
		String text = editText.getText().toString().trim();
		String msg = null;
		if (text.length() == 0) {
			msg = name + "不能为空";
		} else if (text.length() > maxLength) {
			msg = name + "不能超过" + maxLength + "位";
		}
		if (msg != null) {
			ToastUtil3.showToast(context, msg);
			getFocus(editText);
			return false;
		}
		return true;
	}

	/** Hides the soft keyboard of the view that has the focus in the activity. */
	public static void HideSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Opens the soft keyboard for the view that has the focus in the activity. */
	public static void showSoftInputFromWindow(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	/** Hides the soft keyboard opened for a view, e.g. a view of a dialog. */
	public static void hideDialogInput(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Lets the edit boxes of a created, not yet shown dialog use the soft keyboard, and opens
	 * the keyboard when the dialog shows.
	 */
	public static void showBuildDialogInput(Dialog dialog) {
		dialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * True when the previous call was less than DOUBLE_CLICK_TIME ago. Every call records its
	 * time, so a fast run of taps keeps being rejected.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		lastClickTime = time;
		return timeD >= 0 && timeD < DOUBLE_CLICK_TIME;
	}

	/** A new date picker; callers set its date with init. */
	public static DatePicker getDatePicker(Context context) {
		return new DatePicker(context);
	}

	/** versionName of this app, or "" when it cannot be read. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** A string of length random decimal digits. */
	public static String getRandom(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The time the given number of minutes from now, as "yyyyMMddHHmmss". */
	public static String getExpriredtime(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
	}

	/** Sorts the modules by their index id, lowest first, and returns them as a new list. */
	public static List<IModule> sort(List<IModule> modules) {
		List<IModule> sorted = new ArrayList<IModule>(modules);
		Collections.sort(sorted, new Comparator<IModule>() {
			public int compare(IModule a, IModule b) {
				return a.getIndexId() < b.getIndexId() ? -1 : (a.getIndexId() == b.getIndexId() ? 0 : 1);
			}
		});
		return sorted;
	}

	/** True when an installed activity answers the intent action. */
	public static boolean checkApkExist(Context context, String action) {
		Intent intent = new Intent(action);
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** True when the device has a connected network; false for a null context. */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Enables or disables every view inside the group, nested groups included. */
	public static void disableSubControls(ViewGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				disableSubControls((ViewGroup) child, enabled);
			}
		}
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so it shows all rows inside a
	 * scrolling parent.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** The logo scaled to PRINT_LOGO_WIDTH dots wide, keeping its aspect ratio. */
	public static Bitmap getPrintLogo(Bitmap bitmap) {
		int height = Math.max(1, Math.round(bitmap.getHeight() * (float) PRINT_LOGO_WIDTH / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, PRINT_LOGO_WIDTH, height, true);
	}

	/** A black on white QR code of the text, width x height pixels; null for empty text or when encoding fails. */
	public static Bitmap createImage(String text, int width, int height) {
		if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves the bitmap as a PNG in the public Pictures folder and asks the media scanner to add
	 * it to the gallery. A null bitmap saves nothing.
	 */
	public static void saveImageToGallery(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(dir, System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
