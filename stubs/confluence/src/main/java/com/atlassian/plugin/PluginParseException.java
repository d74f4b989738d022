// Stands in for the host's plugin.PluginParseException: only the members the plug-in calls.
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException {
}
