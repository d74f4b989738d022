// Stands in for the host's confluence.setup.bandana.KeyedBandanaContext: only the members the plug-in calls.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;

public interface KeyedBandanaContext extends BandanaContext {
    String getContextKey();
}
