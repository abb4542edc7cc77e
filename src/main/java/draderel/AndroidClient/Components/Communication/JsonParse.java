package draderel.AndroidClient.Components.Communication;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONArray;

import draderel.AndroidClient.AndroidClient.SplashScreen;

/**
 * Converts between the Object arrays used by callers and JSON: outgoing arrays become org.json
 * arrays, and replies are parsed by Gson into Object arrays.
 */
public class JsonParse {
	/**
	 * Object[]转Json
	 */
	public static JSONArray ObjectToJson(Object[] obj) {
		JSONArray j = new JSONArray();
		if (obj != null) {
			for (int i = 0; i < obj.length; i++) {
				j.put(obj[i]);
			}
			return j;
		}
		// A null input yields an empty array, so a null body is sent as [].
		return j;
	}

	/**
	 * 
	 * Json转Object[]
	 */
	public static Object[] jsonToObjects(String json) {
		SplashScreen.myLog(" ----- >>>>> json " + json);
		Type listType = new TypeToken<Object[]>() {
		}.getType();

		Gson gson = new Gson();
		// Gson maps each element to its default Java type. A null result is replaced by an empty
		// array, so callers never get null from this method.
		Object[] obj = (Object[]) (!(gson instanceof Gson) ? gson.fromJson(json.toString(), listType)
				: GsonInstrumentation.fromJson(gson, json.toString(), listType));

		if (obj == null) {
			obj = new Object[] {};
		}

		return obj;
	}

}
