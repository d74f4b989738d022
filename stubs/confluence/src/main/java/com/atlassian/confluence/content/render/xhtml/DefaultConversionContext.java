// Stands in for the host's confluence.content.render.xhtml.DefaultConversionContext: only the members the plug-in calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

import java.util.HashMap;
import java.util.Map;

/** The context of one render; the host puts "macroDefinition" (and "output-device-type" for mobile) in its properties. */
public class DefaultConversionContext implements ConversionContext {
    private final PageContext pageContext;
    private final Map<String, Object> properties = new HashMap<>();

    public DefaultConversionContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    public String getPropertyAsString(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public PageContext getPageContext() {
        return pageContext;
    }
}
