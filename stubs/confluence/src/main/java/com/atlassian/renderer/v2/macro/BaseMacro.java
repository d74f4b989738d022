// Stands in for the host's renderer.v2.macro.BaseMacro: only the members the plug-in calls.
package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

public abstract class BaseMacro {
    public abstract boolean hasBody();

    public abstract boolean isInline();

    public abstract RenderMode getBodyRenderMode();

    public abstract String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;
}
