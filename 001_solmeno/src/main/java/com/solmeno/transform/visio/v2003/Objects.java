/*
 * Filters a JAXB mixed-content list by class, returning either the first match or all matches.
 */
package com.solmeno.transform.visio.v2003;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the mixed element lists of the Visio 2003 schema classes.
 */
public class Objects {

	private final List<Object> objects;

	public Objects(List<Object> objects) {
		// The list is held, not copied, so later changes to it show in every lookup.
		this.objects = objects;
	}

	/**
	 * The first element of the type, or null.
	 */
	public <T> T getObject(Class<T> type) {
		for (Object object : objects) {
			// isInstance is false for null, so null elements are skipped; subclasses of type also
			// match.
			if (type.isInstance(object)) {
				return type.cast(object);
			}
		}
		return null;
	}

	/**
	 * Every element of the type, in document order.
	 */
	public <T> List<T> getList(Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Object object : objects) {
			if (type.isInstance(object)) {
				result.add(type.cast(object));
			}
		}
		return result;
	}
}
