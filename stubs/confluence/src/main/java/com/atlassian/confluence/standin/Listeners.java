// Stand-in for the host's event system: EventPublisher and PluginEventManager calling @EventListener methods.
package com.atlassian.confluence.standin;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.PluginEventManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Delivers an event, on the publishing thread, to every registered object's @EventListener methods whose one parameter takes it. */
class Listeners implements EventPublisher, PluginEventManager {
    private static final Logger log = LoggerFactory.getLogger(Listeners.class);

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void publish(Object event) {
        // Each listener is called here on the publishing thread, whereas the host's publisher can
        // pass events marked asynchronous-preferred to other threads.
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        log.error("Listener {} failed on {}", listener, event, e);
                    }
                }
            }
        }
    }

    @Override
    public void broadcast(Object event) {
        publish(event);
    }

    @Override
    public void register(Object listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(Object listener) {
        listeners.remove(listener);
    }
}
