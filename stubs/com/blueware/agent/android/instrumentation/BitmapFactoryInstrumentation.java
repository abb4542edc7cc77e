/* Stand-in for com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation (OneAPM Android agent): each method only makes the BitmapFactory call it wraps, without timing it. */
package com.blueware.agent.android.instrumentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {

	public static Bitmap decodeFile(String pathName) {
		return BitmapFactory.decodeFile(pathName);
	}

	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		return BitmapFactory.decodeFile(pathName, opts);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		return BitmapFactory.decodeByteArray(data, offset, length);
	}
}
