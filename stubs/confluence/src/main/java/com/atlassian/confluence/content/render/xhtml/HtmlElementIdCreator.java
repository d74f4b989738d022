// Stands in for the host's confluence.content.render.xhtml.HtmlElementIdCreator: only the members the plug-in calls.
package com.atlassian.confluence.content.render.xhtml;

public final class HtmlElementIdCreator {
    private HtmlElementIdCreator() {
    }

    /** An HTML5 id: whitespace removed, anything else kept. */
    public static String convertToIdHtml5(String text) {
        return text.replaceAll("\\s+", "");
    }
}
