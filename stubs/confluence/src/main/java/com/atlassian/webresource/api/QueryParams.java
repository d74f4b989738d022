// Stands in for the host's webresource.api.QueryParams: only the members the plug-in calls.
package com.atlassian.webresource.api;

public interface QueryParams {
}
