// Stands in for the host's event.api.EventPublisher: only the members the plug-in calls.
package com.atlassian.event.api;

public interface EventPublisher {
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
