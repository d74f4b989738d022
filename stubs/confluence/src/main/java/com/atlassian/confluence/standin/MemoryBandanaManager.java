// Stand-in for the host's BandanaManager: settings objects in memory, one map per context key.
package com.atlassian.confluence.standin;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.KeyedBandanaContext;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Two contexts with the same key share their values; a null value removes the key. Objects are kept as they are. */
public class MemoryBandanaManager implements BandanaManager {
    private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

    private Map<String, Object> of(BandanaContext context) {
        String key = context instanceof KeyedBandanaContext ? ((KeyedBandanaContext) context).getContextKey() : null;
        return values.computeIfAbsent(key == null ? "" : key, k -> new ConcurrentHashMap<>());
    }

    @Override
    public Object getValue(BandanaContext context, String key) {
        // Only this context's own map is read; a key missing here gives null, whereas the host's
        // BandanaManager falls back to the parent, global context.
        return of(context).get(key);
    }

    @Override
    public void setValue(BandanaContext context, String key, Object value) {
        if (value == null) {
            of(context).remove(key);
        } else {
            of(context).put(key, value);
        }
    }

    @Override
    public void removeValue(BandanaContext context, String key) {
        of(context).remove(key);
    }

    /** A copy, so callers may remove keys while they walk it. */
    @Override
    public Iterable<String> getKeys(BandanaContext context) {
        return new ArrayList<>(of(context).keySet());
    }
}
