// Stands in for the host's confluence.license.exception.LicenseException: only the members the plug-in calls.
package com.atlassian.confluence.license.exception;

public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
