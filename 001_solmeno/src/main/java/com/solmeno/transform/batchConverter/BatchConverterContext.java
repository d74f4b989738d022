/*
 * Keeps a per-thread flag, false until set, that tells code on the same thread whether a batch
 * conversion is running.
 */
package com.solmeno.transform.batchConverter;

/**
 * Marks, for the current thread, that a batch conversion is running.
 */
public class BatchConverterContext {

	private static final ThreadLocal<Boolean> BATCH_CONVERSION = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private BatchConverterContext() {
	}

	/**
	 * The value stays on the thread until it is set again, so a reused thread keeps the last
	 * value.
	 */
	public static void setBatchConverterData(boolean batchConversion) {
		BATCH_CONVERSION.set(batchConversion);
	}

	public static boolean isBatchConverterData() {
		return BATCH_CONVERSION.get();
	}
}
