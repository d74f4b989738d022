package com.solmeno.transform.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings a mapping gives an importer for one name, held as text and read as the type asked for:
 * Boolean, Integer, String, or List (comma separated, whole numbers as Integer).
 */
public class MetaData {

	private final Map<String, String> values;

	public MetaData(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * The value read as the default's type, or the default when the key is not set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(String key, T defaultValue) {
		String value = values.get(key);
		if (value == null) {
			return defaultValue;
		}
		return defaultValue == null ? (T) value : (T) convert(value, defaultValue.getClass());
	}

	/**
	 * The value read as the given type, or null when the key is not set.
	 */
	public <T> T getValueAs(String key, Class<T> type) {
		String value = values.get(key);
		return value == null ? null : type.cast(convert(value, type));
	}

	private static Object convert(String value, Class<?> type) {
		if (type == Boolean.class) {
			return Boolean.valueOf(value.trim());
		}
		if (type == Integer.class) {
			return Integer.valueOf(value.trim());
		}
		if (List.class.isAssignableFrom(type)) {
			List<Object> list = new ArrayList<Object>();
			for (String item : value.split(",")) {
				String trimmed = item.trim();
				list.add(trimmed.matches("-?\\d+") ? (Object) Integer.valueOf(trimmed) : trimmed);
			}
			return list;
		}
		return value;
	}
}
