// Stands in for the host's confluence.security.Permission: only the members the plug-in calls.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT, REMOVE
}
