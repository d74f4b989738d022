// Stands in for the host's scheduler.config.JobId: only the members the plug-in calls.
package com.atlassian.scheduler.config;

import java.util.Objects;

public final class JobId {
    private final String id;

    private JobId(String id) {
        this.id = id;
    }

    public static JobId of(String id) {
        return new JobId(id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JobId && Objects.equals(id, ((JobId) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return id;
    }
}
