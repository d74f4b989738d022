/*
 * Formats the batch conversion summary messages with java.text.MessageFormat, building a new
 * formatter from the constant's pattern on every call.
 */
package com.solmeno.transform.utils;

import java.text.MessageFormat;

/**
 * The batch conversion messages. Arguments: the error, the file name, "Page" or "BlogPost", its
 * title and the space, as each pattern shows.
 */
public enum BatchMessageSummaryFormat {

	ALL_DIAGRAM_CONVERTED("All diagrams on {0} \"{1}\" were converted."),
	DIAGRAM_NOT_FOUND("Skipped {0}: the diagram is not on a page or blog post."),
	JOB_EXCEPTION_CONVERSION_FAILED("Converting {1} on {2} \"{3}\" in space \"{4}\" failed: {0}"),
	SKIP_SOLMENO_MACRO_EXISTS("Skipped {0} on {1} \"{2}\" in space \"{3}\": a Solmeno macro already shows it."),
	SOLMENO_DIAGRAM_EXISTS("Skipped {0} on {1} \"{2}\" in space \"{3}\": it was converted before."),
	TRANSFORM_EXCEPTION_CONVERSION_FAILED("Transforming {1} on {2} \"{3}\" in space \"{4}\" failed: {0}");

	private final String pattern;

	BatchMessageSummaryFormat(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Each pattern reads arguments by index, so every value must sit where that constant reads it,
	 * and an index past the array end prints as "{n}". In MessageFormat a single quote starts
	 * quoted text, so an apostrophe must be written twice.
	 */
	public String format(Object[] arguments) {
		return new MessageFormat(pattern).format(arguments);
	}
}
