// Stands in for the host's spring.container.ContainerManager: only the members the plug-in calls.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's static registry of its components by bean name; the launcher fills it before the plug-in starts. */
public final class ContainerManager {
    private static final ContainerManager INSTANCE = new ContainerManager();
    private static final Map<String, Object> COMPONENTS = new ConcurrentHashMap<>();

    private ContainerManager() {
    }

    public static void register(String name, Object component) {
        COMPONENTS.put(name, component);
    }

    public static Object getComponent(String name) {
        return COMPONENTS.get(name);
    }

    public static Object getComponent(String name, Class<?> type) {
        Object component = COMPONENTS.get(name);
        return type.isInstance(component) ? component : null;
    }

    public static ContainerManager getInstance() {
        return INSTANCE;
    }

    public ContainerContext getContainerContext() {
        return key -> COMPONENTS.get(String.valueOf(key));
    }
}
