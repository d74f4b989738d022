/*
 * Decides whether a web resource is served by asking AnalyticsUtils whether analytics is enabled,
 * and holds no state besides that injected helper. Nothing is written to the resource URL, so the
 * decision rests on the currently stored setting rather than on query parameters.
 */
package com.solmeno.plugin.confluence.conditions.confluence6Plus;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.webresource.QueryParams;
import com.atlassian.plugin.webresource.condition.UrlReadingCondition;
import com.atlassian.plugin.webresource.url.UrlBuilder;
import com.solmeno.plugin.confluence.util.AnalyticsUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web-resource condition that shows its resources only while Solmeno analytics is enabled.
 */
public class SolmenoAnalyticsEnabledCondition implements UrlReadingCondition {

    private static final Logger logger = LoggerFactory.getLogger(SolmenoAnalyticsEnabledCondition.class);

    private AnalyticsUtils analyticsUtils;
    
    public SolmenoAnalyticsEnabledCondition(AnalyticsUtils analyticsUtils) {
        this.analyticsUtils = analyticsUtils;
    }

    @Override
    public boolean shouldDisplay(QueryParams queryParams) {
        // Query parameters are ignored, and the first call may also persist a default derived from
        // the license type.
        return analyticsUtils.isEnabled();
    }

    @Override
    public void addToUrl(UrlBuilder urlBuilder) {

    }

    @Override
    public void init(Map<String, String> stringStringMap) throws PluginParseException {

    }
}
