// Stands in for the host's bandana.BandanaContext: only the members the plug-in calls.
package com.atlassian.bandana;

public interface BandanaContext {
}
