// Stands in for the host's renderer.v2.macro.MacroException: only the members the plug-in calls.
package com.atlassian.renderer.v2.macro;

public class MacroException extends Exception {
}
