// Stands in for the host's confluence.core.ListBuilder: only the members the plug-in calls.
package com.atlassian.confluence.core;

import java.util.List;

public interface ListBuilder<T> {
    List<T> getRange(int startIndex, int endIndex);
}
