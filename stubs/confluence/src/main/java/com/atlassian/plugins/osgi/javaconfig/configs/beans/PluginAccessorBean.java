// Stands in for the host's plugins.osgi.javaconfig.configs.beans.PluginAccessorBean: only the members the plug-in calls.
package com.atlassian.plugins.osgi.javaconfig.configs.beans;

import org.springframework.context.annotation.Configuration;

@Configuration
public class PluginAccessorBean {
}
