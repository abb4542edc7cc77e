/* Stand-in for com.blueware.agent.android.instrumentation.JSONObjectInstrumentation (OneAPM Android agent): toString only makes the JSONObject call it wraps. */
package com.blueware.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {

	public static String toString(JSONObject object) {
		return object.toString();
	}
}
