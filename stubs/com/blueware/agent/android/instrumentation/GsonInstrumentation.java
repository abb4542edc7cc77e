/* Stand-in for com.blueware.agent.android.instrumentation.GsonInstrumentation (OneAPM Android agent): fromJson only makes the Gson call it wraps. */
package com.blueware.agent.android.instrumentation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonInstrumentation {

	public static <T> T fromJson(Gson gson, String json, Type typeOfT) throws JsonSyntaxException {
		return gson.fromJson(json, typeOfT);
	}
}
