// Stands in for the host's confluence.plugins.index.api.Extractor2: only the members the plug-in calls.
package com.atlassian.confluence.plugins.index.api;

import java.util.Collection;

public interface Extractor2 {
    StringBuilder extractText(Object searchable);

    Collection<FieldDescriptor> extractFields(Object searchable);
}
