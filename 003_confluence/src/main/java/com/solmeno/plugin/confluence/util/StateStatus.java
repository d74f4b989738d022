/*
 * States carried by ScanCancelResponse and by StatusResponse's two fields.
 */
package com.solmeno.plugin.confluence.util;

public enum StateStatus { NOT_STARTED, INIT, IN_PROGRESS, CANCELLED, DONE }
