/*
 * One process-wide collector of two message lists, conversion messages and report messages, shared
 * by every thread. All methods synchronize on the single instance, and the getters return copies,
 * so callers can iterate while other threads keep adding. Messages build up across conversions
 * until clearMessages empties both lists together.
 */
package com.solmeno.transform.batchConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages of a batch conversion: the short conversion messages and the detailed
 * report, until they are cleared.
 */
public class BatchConverterLogHandler {

	private static final BatchConverterLogHandler INSTANCE = new BatchConverterLogHandler();

	private final List<String> conversionMessages = new ArrayList<String>();
	private final List<String> reportMessages = new ArrayList<String>();

	private BatchConverterLogHandler() {
	}

	public static BatchConverterLogHandler getInstance() {
		return INSTANCE;
	}

	public synchronized void addConversionMessage(String message) {
		conversionMessages.add(message);
	}

	public synchronized void addReportMessage(String message) {
		reportMessages.add(message);
	}

	public synchronized List<String> getConversionMessages() {
		// A snapshot; messages added later do not appear in the returned list.
		return new ArrayList<String>(conversionMessages);
	}

	public synchronized List<String> getReportMessages() {
		return new ArrayList<String>(reportMessages);
	}

	public synchronized void clearMessages() {
		conversionMessages.clear();
		reportMessages.clear();
	}
}
