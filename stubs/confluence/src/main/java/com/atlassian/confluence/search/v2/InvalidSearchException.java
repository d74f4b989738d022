// Stands in for the host's confluence.search.v2.InvalidSearchException: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {
    public InvalidSearchException(String message) {
        super(message);
    }
}
