// Stands in for the host's bandana.BandanaManager: only the members the plug-in calls.
package com.atlassian.bandana;

public interface BandanaManager {
    Object getValue(BandanaContext context, String key);

    void setValue(BandanaContext context, String key, Object value);

    void removeValue(BandanaContext context, String key);

    Iterable<String> getKeys(BandanaContext context);
}
