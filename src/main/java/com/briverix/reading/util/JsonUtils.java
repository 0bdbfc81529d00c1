package com.briverix.reading.util;

import com.google.gson.Gson;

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
