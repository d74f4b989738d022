// Stands in for the host's confluence.plugin.services.VelocityHelperService: only the members the plug-in calls.
package com.atlassian.confluence.plugin.services;

import java.util.Map;

public interface VelocityHelperService {
    String getRenderedTemplate(String templateName, Map<String, Object> context);
}
