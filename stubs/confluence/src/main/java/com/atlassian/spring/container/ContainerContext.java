// Stands in for the host's spring.container.ContainerContext: only the members the plug-in calls.
package com.atlassian.spring.container;

public interface ContainerContext {
    Object getComponent(Object key);
}
