// Stands in for the host's confluence.macro.Macro: only the members the plug-in calls.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface Macro {
    String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException;

    BodyType getBodyType();

    OutputType getOutputType();

    /**
     * The host also defines PLAIN_TEXT and RICH_TEXT.
     */
    enum BodyType {
        NONE
    }

    enum OutputType {
        INLINE
    }
}
