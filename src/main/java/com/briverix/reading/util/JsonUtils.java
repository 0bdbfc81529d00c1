package com.briverix.reading.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtils {
	/**
	 * json转bean
	 * 
	 * @param json
	 * @return
	 */
	public static <T> T jsonToJavaBean(String json, Class<T> type) {
		// A new Gson is built on each call; fromJson returns null when json is null.
		Gson gson = new Gson();
		T t = gson.fromJson(json, type);
		return t;
	}

	/**
	 * json转bean, or null when the body is empty or not JSON of that shape.
	 */
	public static <T> T jsonToJavaBeanOrNull(String json, Class<T> type) {
		try {
			return jsonToJavaBean(json, type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * bean转json
	 * 
	 * @param t
	 * @return
	 */
	public static String JavaBeanToJson(Object t) {
		Gson gson = new Gson();
		return gson.toJson(t);
	}
}
