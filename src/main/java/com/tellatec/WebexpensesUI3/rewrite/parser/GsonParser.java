/*
 * Wraps Gson to turn objects into JSON text and JSON streams into typed objects or lists. Each
 * method builds a new Gson. A null input yields null, except in the array method, which yields an
 * empty list.
 */
package com.tellatec.WebexpensesUI3.rewrite.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tellatec.WebexpensesUI3.rewrite.AsyncTask.IAsyncThreadCancelledProvider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonParser {

	public String gsonToJson(Object src) {
		String result = null;
		if (src != null) {
			Gson gson = new Gson();
			result = gson.toJson(src);
		}
		return result;
	}

	public <T> T gsonFromJson(InputStream result, Class<T> src) {
		T object = null;
		if (result != null) {
			Gson gson = new Gson();
			InputStreamReader isReader = new InputStreamReader(result);
			object = gson.fromJson(isReader, src);
		}
		return object;
	}
	
	/**
	 * Checks threadProvider for cancellation before and after src.newInstance() and returns null
	 * if cancelled. newInstance throws when src has no accessible no-arg constructor, before any
	 * JSON is read, and the created instance is discarded.
	 */
	public <T> T gsonFromJsonThreadCancellable(InputStream result, Class<T> src, IAsyncThreadCancelledProvider threadProvider)
			throws InstantiationException, IllegalAccessException {
		T object = null;
		if (result != null) {
			Gson gson = new Gson();
			InputStreamReader isReader = new InputStreamReader(result);
			if (threadProvider.isCancelled()) return null;
			src.newInstance();
			if (threadProvider.isCancelled()) return null;
			object = gson.fromJson(isReader, src);
		}
		return object;
	}

	/**
	 * Takes a reflective Type, so generic targets such as a parameterised List can be parsed.
	 */
	public <T> T gsonFromJson(InputStream result, Type src) {
		T object = null;
		if (result != null) {
			Gson gson = new Gson();
			InputStreamReader isReader = new InputStreamReader(result);
			object = gson.fromJson(isReader, src);
		}
		return object;
	}

	/**
	 * The root must be a JSON array, or getAsJsonArray throws. Each element is mapped into src on
	 * its own, so an empty array gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public <E> List<E> gsonFromJsonArray(InputStream result, Class<E> src) {
		List objectList = new ArrayList();
		if (result != null) {
			JsonParser parser = new JsonParser();
			// JSON array holding all the data from the JSON reply
			JsonArray jsonObject = parser.parse(new InputStreamReader(result))
					.getAsJsonArray();
			// Gson object to map each element of the reply to the given class
			Gson gson = new Gson();
			for (JsonElement jsonElement : jsonObject) {
				Object object = gson.fromJson(jsonElement, src);
				objectList.add(object);
			}

		}
		return objectList;
	}
}
