/*
 * Web-resource condition that includes its resources only while analytics are enabled. It adds
 * nothing to the resource URL and ignores the query parameters it is given. Each call to
 * shouldDisplay therefore asks the analytics utility for the current setting.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;
import com.solmeno.plugin.confluence.util.SolmenoAnalyticsUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoAnalyticsEnabledCondition implements UrlReadingCondition {

    private static final Logger log = LoggerFactory.getLogger(SolmenoAnalyticsEnabledCondition.class);

    private final SolmenoAnalyticsUtils solmenoAnalyticsUtils;

    @Override
    public void init(Map<String, String> params) throws PluginParseException {

    }

    @Override
    public void addToUrl(UrlBuilder urlBuilder) {
    }

    @Override
    public boolean shouldDisplay(QueryParams queryParams) {
        return solmenoAnalyticsUtils.isEnabled();
    }

    /**
     * The analytics utility is the only dependency; a null one makes shouldDisplay throw on first
     * use.
     */
    public SolmenoAnalyticsEnabledCondition(SolmenoAnalyticsUtils solmenoAnalyticsUtils) {
        this.solmenoAnalyticsUtils = solmenoAnalyticsUtils;
    }
}
