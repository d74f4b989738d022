// Stands in for the host's confluence.content.render.xhtml.ConversionContext: only the members the plug-in calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {
    Object getProperty(String name);

    PageContext getPageContext();
}
