// Stands in for the host's webresource.api.url.UrlBuilder: only the members the plug-in calls.
package com.atlassian.webresource.api.url;

public interface UrlBuilder {
}
