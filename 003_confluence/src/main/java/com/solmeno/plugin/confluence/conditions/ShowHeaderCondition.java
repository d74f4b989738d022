package com.solmeno.plugin.confluence.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.solmeno.plugin.confluence.util.SolmenoAnalyticsUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If a user is logged in and analytics are enabled,
 * the client should display the analytics header.
 */
public class ShowHeaderCondition implements Condition {

    private static final Logger logger = LoggerFactory.getLogger(ShowHeaderCondition.class);

    private SolmenoAnalyticsUtils solmenoAnalyticsUtils;

    /**
     * Constructor.
     *
     * @param solmenoAnalyticsUtils  Utility class for analytics
     */
    public ShowHeaderCondition(SolmenoAnalyticsUtils solmenoAnalyticsUtils) {
        this.solmenoAnalyticsUtils = solmenoAnalyticsUtils;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }

    /**
     * The analytics setting is consulted only once a user is known to be present.
     */
    @Override
    public boolean shouldDisplay(Map<String, Object> context) {

        // A non-null "remoteuser" entry marks a logged-in user; anonymous visitors never see the
        // header, even with analytics enabled.
        if(context.get("remoteuser") != null && solmenoAnalyticsUtils.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }
}
