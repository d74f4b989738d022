// Stands in for the host's upm.api.license.entity.LicenseType: only the members the plug-in calls.
package com.atlassian.upm.api.license.entity;

public enum LicenseType {
    COMMUNITY, DEMONSTRATION, DEVELOPER, NON_PROFIT, OPEN_SOURCE, TESTING
}
