/*
 * Reads the Bluetooth printer address that MobileFactory stores in the BTAddress table.
 */
package draderel.AndroidClient.HardwareFactory;

import android.content.Context;
import android.database.Cursor;

import draderel.AndroidClient.Components.DatabaseHelper;

public class MobileUtils {
	private static MobileUtils mobileUtils;

	private MobileUtils() {

	}

	public static MobileUtils getInstance() {
		if (mobileUtils == null) {
			mobileUtils = new MobileUtils();

		}
		return mobileUtils;
	}

	public String getSavedPrinterAddress(Context context) {
		Cursor cursor = null;
		try {
			// Returns column 1 of the first row. It returns null when the table is empty, when the
			// value is empty, or on any exception, including a null column whose length() call
			// fails.
			cursor = DatabaseHelper.getInstanece(context).query(
					"Select * from BTAddress");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				if (cursor.getString(1).length() > 0) {
					return cursor.getString(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return null;
	}
}
