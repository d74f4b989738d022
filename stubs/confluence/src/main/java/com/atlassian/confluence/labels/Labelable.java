// Stands in for the host's confluence.labels.Labelable: only the members the plug-in calls.
package com.atlassian.confluence.labels;

import java.util.List;

public interface Labelable {
    List<Label> getLabels();
}
