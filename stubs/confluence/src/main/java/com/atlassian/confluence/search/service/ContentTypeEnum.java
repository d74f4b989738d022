// Stands in for the host's confluence.search.service.ContentTypeEnum: only the members the plug-in calls.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE, BLOG, COMMENT, ATTACHMENT, DRAFT
}
