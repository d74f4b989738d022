// Stands in for the host's upm.api.license.entity.LicenseError: only the members the plug-in calls.
package com.atlassian.upm.api.license.entity;

public enum LicenseError {
}
