/* Stand-in for com.blueware.agent.android.instrumentation.JSONArrayInstrumentation (OneAPM Android agent): toString only makes the JSONArray call it wraps. */
package com.blueware.agent.android.instrumentation;

import org.json.JSONArray;

public class JSONArrayInstrumentation {

	public static String toString(JSONArray array) {
		return array.toString();
	}
}
