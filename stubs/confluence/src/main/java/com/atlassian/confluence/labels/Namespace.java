// Stands in for the host's confluence.labels.Namespace: only the members the plug-in calls.
package com.atlassian.confluence.labels;

public final class Namespace {
    public static final Namespace GLOBAL = new Namespace();

    private Namespace() {
    }
}
