/*
 * Static JSON helpers built on a single shared Gson instance, which reads and writes dates as
 * "yyyy-MM-dd HH:mm:ss". A separate helper uses org.json to read one top-level field.
 */
package net.quanotec.app.leshan.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonDecoder {

	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
			.create();

	public static <T> T jsonToObject(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Gives the named top-level value as a string. It returns null when the text is not a JSON
	 * object or the key is absent, printing the error instead of throwing.
	 */
	public static String jsonGetValue(String result, String resultName) {
		try {
			JSONObject jObject = new JSONObject(result);
			return jObject.getString(resultName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
