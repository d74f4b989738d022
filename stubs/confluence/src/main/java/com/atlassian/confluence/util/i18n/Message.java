// Stands in for the host's confluence.util.i18n.Message: only the members the plug-in calls.
package com.atlassian.confluence.util.i18n;

public class Message {
    private final String key;
    private final Object[] arguments;

    public Message(String key, Object[] arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
