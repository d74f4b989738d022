/*
 * Holds the settings for one conversion: an untyped property map read with an optional typed
 * default, a warning handler created with the options, the list of allowed URL protocols, and the
 * batch context. The protocol array is copied both in and out, so no caller holds the stored
 * array. The two message getters read the process-wide BatchConverterLogHandler. They therefore
 * return everything logged since it was last cleared, not only this conversion's messages.
 */
package com.solmeno.transform;

import com.solmeno.transform.batchConverter.BatchConverterData;
import com.solmeno.transform.batchConverter.BatchConverterLogHandler;
import com.solmeno.transform.warnings.WarningHandler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one conversion: named properties (such as "classLoader", "geomConverter",
 * "map-name", "map-scale", "ceo"), the warning handler that logs what the conversion could not
 * carry over, the URL protocols links may use, and the batch conversion context.
 */
public class TransformerOptions {

	/**
	 * Each instance starts from a copy of this array, so the default itself is never handed out.
	 */
	private static final String[] DEFAULT_URL_PROTOCOLS = { "http", "https", "mailto", "file", "ftp", "notes" };

	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final WarningHandler warningHandler = new WarningHandler();
	/**
	 * A copy, so changes made through setAllowedUrlProtocols or to an array returned by the getter
	 * never reach the shared default.
	 */
	private String[] allowedUrlProtocols = DEFAULT_URL_PROTOCOLS.clone();
	private BatchConverterData batchConverterData;

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * The property, or null when it is not set.
	 */
	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * The property as the default's type, or the default when it is not set.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key, T defaultValue) {
		Object value = properties.get(key);
		// The cast is unchecked, so a value of another type fails with a ClassCastException at the
		// caller's assignment, not here. A key explicitly set to null also gives the default.
		return value == null ? defaultValue : (T) value;
	}

	public WarningHandler getWarningHandler() {
		return warningHandler;
	}

	/**
	 * The protocols links in a diagram may use; http, https, mailto, file, ftp and notes unless set.
	 */
	public String[] getAllowedUrlProtocols() {
		return allowedUrlProtocols.clone();
	}

	public void setAllowedUrlProtocols(String[] allowedUrlProtocols) {
		this.allowedUrlProtocols = allowedUrlProtocols.clone();
	}

	public BatchConverterData getBatchConverterData() {
		return batchConverterData;
	}

	public void setBatchConverterData(BatchConverterData batchConverterData) {
		this.batchConverterData = batchConverterData;
	}

	/**
	 * The batch conversion report collected so far, as UTF-8 text.
	 */
	public ByteArrayOutputStream getAllReportMessages() {
		// Report messages are concatenated with nothing between them, so any line breaks must
		// already be in the messages.
		return toStream(BatchConverterLogHandler.getInstance().getReportMessages(), "");
	}

	/**
	 * The batch conversion messages collected so far, one a line, as UTF-8 text.
	 */
	public ByteArrayOutputStream getAllConversionMessages() {
		// Every message, the last included, is followed by the platform line separator.
		return toStream(BatchConverterLogHandler.getInstance().getConversionMessages(), System.lineSeparator());
	}

	private static ByteArrayOutputStream toStream(List<String> messages, String separator) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (String message : messages) {
			// ByteArrayOutputStream.write(byte[], int, int) declares no IOException, so the loop
			// needs no exception handling.
			byte[] bytes = (message + separator).getBytes(StandardCharsets.UTF_8);
			stream.write(bytes, 0, bytes.length);
		}
		return stream;
	}
}
