/*
 * Four states of a conversion: success, partial, failed or started.
 */
package com.solmeno.plugin.confluence.util;

public enum ConversionStatus {
    SUCCESS,
    PARTIAL,
    FAILED,
    STARTED
}
