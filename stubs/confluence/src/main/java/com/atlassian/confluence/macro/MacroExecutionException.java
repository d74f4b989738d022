// Stands in for the host's confluence.macro.MacroExecutionException: only the members the plug-in calls.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
    public MacroExecutionException(Throwable cause) {
        super(cause);
    }
}
