// Stands in for the host's util.profiling.Ticker: only the members ActiveObjects calls.
package com.atlassian.util.profiling;

public interface Ticker extends AutoCloseable {
    @Override
    void close();
}
