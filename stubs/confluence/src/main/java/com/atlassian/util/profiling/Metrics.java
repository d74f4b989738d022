// Stands in for the host's util.profiling.Metrics: only the members ActiveObjects calls.
package com.atlassian.util.profiling;

public final class Metrics {
    private Metrics() {
    }

    public static Builder metric(String name) {
        return new Builder();
    }

    /** Metrics are not collected here: every timer closes without a record. */
    public static class Builder {
        public Builder tag(String key, String value) {
            return this;
        }

        public Builder withAnalytics() {
            return this;
        }

        public Builder invokerPluginKey(String pluginKey) {
            return this;
        }

        public Ticker startTimer() {
            return () -> { };
        }
    }
}
