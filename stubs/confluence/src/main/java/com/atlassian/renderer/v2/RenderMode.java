// Stands in for the host's renderer.v2.RenderMode: only the members the plug-in calls.
package com.atlassian.renderer.v2;

public final class RenderMode {
    public static final RenderMode ALL = new RenderMode();

    private RenderMode() {
    }
}
