package com.garmenex.pr.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deserializer for Map<String, Object>. Plain Gson reads every JSON number of an untyped map as
 * Double, so 5 comes back as 5.0. Here a number written without a fraction or exponent stays an
 * Integer, or a Long when it does not fit an int; any other number is a Double. Nested objects
 * become maps and arrays become lists, with the same number rule.
 */
public class MapDeserializerDoubleAsIntFix implements JsonDeserializer<Map<String, Object>> {

	public static Gson newGson() {
		return new GsonBuilder()
				.registerTypeAdapter(new TypeToken<Map<String, Object>>() {
				}.getType(), new MapDeserializerDoubleAsIntFix())
				.create();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return (Map<String, Object>) read(json);
	}

	private Object read(JsonElement in) {
		if (in.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			JsonArray arr = in.getAsJsonArray();
			for (JsonElement anArr : arr) {
				list.add(read(anArr));
			}
			return list;
		} else if (in.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<>();
			JsonObject obj = in.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
				map.put(entry.getKey(), read(entry.getValue()));
			}
			return map;
		} else if (in.isJsonPrimitive()) {
			JsonPrimitive prim = in.getAsJsonPrimitive();
			if (prim.isBoolean()) {
				return prim.getAsBoolean();
			} else if (prim.isString()) {
				return prim.getAsString();
			} else if (prim.isNumber()) {
				// The text is the number as written in the JSON.
				String text = prim.getAsString();
				if (text.contains(".") || text.contains("e") || text.contains("E")) {
					return prim.getAsDouble();
				}
				long value = prim.getAsLong();
				if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
					return (int) value;
				}
				return value;
			}
		}
		return null;
	}
}
