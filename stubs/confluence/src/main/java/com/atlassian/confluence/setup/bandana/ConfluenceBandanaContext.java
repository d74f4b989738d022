// Stands in for the host's confluence.setup.bandana.ConfluenceBandanaContext: only the members the plug-in calls.
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext implements KeyedBandanaContext {
    public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext((String) null);

    private final String contextKey;

    public ConfluenceBandanaContext(String contextKey) {
        this.contextKey = contextKey;
    }

    @Override
    public String getContextKey() {
        return contextKey;
    }
}
