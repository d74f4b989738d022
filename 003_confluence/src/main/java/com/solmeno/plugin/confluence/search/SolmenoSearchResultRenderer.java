/*
 * Decides which search hits are shown as Solmeno diagrams and renders each accepted hit to HTML
 * through a Velocity template. canRender accepts attachment hits that carry a Solmeno MIME type or
 * the indexed Solmeno flag; render then fills a default Velocity context with the hit and the id
 * of its containing content.
 */
package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.plugin.SearchResultRenderer;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.SearchResultRenderContext;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders search hits only for attachments recognised as Solmeno diagrams, using a Velocity
 * template.
 */
public class SolmenoSearchResultRenderer implements SearchResultRenderer {

  private static final Logger logger = LoggerFactory.getLogger(SolmenoSearchResultRenderer.class);

  private static final String TEMPLATE_4_X = "templates/html/solmeno-search-renderer-xhtml.html.vm";

  @Override
  public boolean canRender(SearchResult searchResult) {
    logger.debug("Can render?");

    String type = searchResult.getType();
    // Non-attachment hits are rejected before any field is read.
    if(!"attachment".equals(type)) return false;

    // The MIME type is checked first; the indexed Solmeno flag covers attachments whose MIME type
    // is not recognised.
    String mimeType = (String) searchResult.getExtraFields().get("attachmentMimeType");
    if (ConfluenceDiagram.isSolmenoMimeType(mimeType)) return true;

    // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing field
    // (null) or any other text falls through to false.
    String fieldValue = searchResult.getField("com.solmeno.core.integration.confluence.isSolmenoDoc");
    if (Boolean.parseBoolean(fieldValue)) return true;
    return false;
  }

  @Override
  public String render(SearchResult searchResult, SearchResultRenderContext searchResultRenderContext) {
    Map<String, Object> ctx = MacroUtils.defaultVelocityContext();
    ctx.put("searchResult", searchResult);
    // The template reads the id of the content that holds the attachment under the key ceoId.
    ctx.put("ceoId", searchResult.getExtraFields().get("containingContentId"));

    String html = VelocityUtils.getRenderedTemplate(TEMPLATE_4_X, ctx);
    logger.debug("search result html {}", html);

    return html;
  }
}
