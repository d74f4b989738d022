// Stands in for the host's confluence.search.v2.SiteSearchPermissionsQueryFactory: only the members the plug-in calls.
package com.atlassian.confluence.search.v2;

public interface SiteSearchPermissionsQueryFactory {
    SearchQuery create();
}
