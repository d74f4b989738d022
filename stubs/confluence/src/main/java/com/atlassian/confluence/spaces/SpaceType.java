// Stands in for the host's confluence.spaces.SpaceType: only the members the plug-in calls.
package com.atlassian.confluence.spaces;

public enum SpaceType {
    GLOBAL, PERSONAL
}
