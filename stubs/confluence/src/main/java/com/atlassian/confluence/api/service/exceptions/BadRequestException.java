// Stands in for the host's confluence.api.service.exceptions.BadRequestException: only the members the plug-in calls.
package com.atlassian.confluence.api.service.exceptions;

public class BadRequestException extends RuntimeException {
    public BadRequestException(String message) {
        super(message);
    }
}
