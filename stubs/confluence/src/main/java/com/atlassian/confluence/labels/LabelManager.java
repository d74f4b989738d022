// Stands in for the host's confluence.labels.LabelManager: only the members the plug-in calls.
package com.atlassian.confluence.labels;

public interface LabelManager {
    int addLabel(Labelable object, Label label);
}
