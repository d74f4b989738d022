/*
 * Parses a dotted number string into an int array with trailing zeros trimmed. That array drives
 * both ordering and hashing, while the label and the original text are kept for display.
 */
package com.solmeno.transform;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A dotted numeric version such as "10.0" or "14.2.1", ordered part by part; missing parts count
 * as zero, so "10" equals "10.0".
 */
public class NumericVersion extends Version {

	private static final Pattern FORMAT = Pattern.compile("\\d+(\\.\\d+)*");

	private final String version;
	private final int[] parts;

	protected NumericVersion(String label, String version) {
		super(label);
		String text = version == null ? "" : version.trim();
		// Blanks around the text are trimmed first; a null version becomes "" and fails this
		// match.
		if(!FORMAT.matcher(text).matches()) {
			throw new IllegalArgumentException("Not a numeric version: " + version);
		}
		String[] tokens = text.split("\\.");
		int length = tokens.length;
		int[] values = new int[length];
		for(int i = 0; i < length; i++) {
			// A part beyond the int range throws NumberFormatException, which is an
			// IllegalArgumentException like the format error.
			values[i] = Integer.parseInt(tokens[i]);
		}
		// trailing zeros do not change the order
		while(length > 1 && values[length - 1] == 0) {
			length--;
		}
		this.version = text;
		this.parts = Arrays.copyOf(values, length);
	}

	/** Parses a dotted numeric version; a bad string throws an IllegalArgumentException. */
	public static Version create(String version) {
		return new NumericVersion(version == null ? null : version.trim(), version);
	}

	/** A version with a display label, e.g. ("2002", "10.0"). */
	public static Version create(String label, String version) {
		return new NumericVersion(label, version);
	}

	@Override
	protected int compareVersion(Version other) {
		if(!(other instanceof NumericVersion)) {
			// A version of another class is ordered by class name, never by value.
			return getClass().getName().compareTo(other.getClass().getName());
		}
		int[] otherParts = ((NumericVersion) other).parts;
		for(int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// The shorter version is padded with zeros: "10" against "10.1" compares 0 with 1 at
			// index 1 and comes first.
			int a = i < parts.length ? parts[i] : 0;
			int b = i < otherParts.length ? otherParts[i] : 0;
			if(a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}

	@Override
	public int hashCode() {
		// Uses the trimmed parts, so "10" and "10.0" hash alike, matching the comparison.
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		// create(version) sets the label to the trimmed text, so such a version prints as "10.0";
		// a labelled one prints as "2002 (10.0)".
		return version.equals(getLabel()) ? version : getLabel() + " (" + version + ")";
	}
}
