package com.solmeno.plugin.confluence.listener;

import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.solmeno.plugin.confluence.conditions.PluginStateListener;
import com.solmeno.plugin.confluence.jobs.StaticContentRemoverJobManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 *
 * Listens to any events that occur with Solmeno related plugins.
 *
 */
public class SolmenoPluginListener implements DisposableBean {
    private static final Logger log = LoggerFactory.getLogger(SolmenoPluginListener.class);

    private final StaticContentRemoverJobManager staticContentRemoverJobManager;
    protected EventPublisher eventPublisher;

    public SolmenoPluginListener(EventPublisher eventPublisher, StaticContentRemoverJobManager staticContentRemoverJobManager) {
        this.eventPublisher = eventPublisher;
        this.staticContentRemoverJobManager = staticContentRemoverJobManager;
        // Registering here means events can arrive as soon as the constructor returns. The
        // registration is undone in destroy.
        eventPublisher.register(this);
    }

    /**
     * Disables the content removal job when the plugin is installed.
     */
    @EventListener
    public void pluginInstalledEvent(PluginInstallEvent event)
    {
        log.debug("pluginInstalledEvent: " + event);
        // Install events arrive for every plugin; only this one's disables the removal job.
        if (PluginStateListener.PLUGIN_KEY.equals(event.getPluginKey())) {
            staticContentRemoverJobManager.disableContentRemovalJob();
        }
    }

    @Override
    public void destroy()
            throws Exception {
        log.debug("unregistering the plugin listener.");
        // Pairs with the register call in the constructor, so the publisher stops calling this
        // bean once Spring disposes of it.
        eventPublisher.unregister(this);

    }
}
