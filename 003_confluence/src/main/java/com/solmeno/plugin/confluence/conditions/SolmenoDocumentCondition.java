/*
 * The base condition supplies a WebInterfaceContext; shouldDisplay takes its attachment, hands it
 * to the search manager's document check, and returns that answer unchanged after logging it at
 * debug level with the attachment's display title.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.solmeno.plugin.confluence.search.SolmenoSearchManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the item only for attachments that the search manager reports as Solmeno diagrams.
 */
public class SolmenoDocumentCondition extends BaseConfluenceCondition {

  private static final Logger logger = LoggerFactory.getLogger(SolmenoDocumentCondition.class);

  private SolmenoSearchManager solmenoSearchManager;

  public SolmenoDocumentCondition(SolmenoSearchManager solmenoSearchManager) {
    this.solmenoSearchManager = solmenoSearchManager;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext context) {
    Attachment attachment = context.getAttachment();
    boolean isSolmenoDiagram = solmenoSearchManager.isSolmenoDoc(attachment);
    // The title lookup dereferences the attachment, so the context has to carry one.
    logger.debug("Solmeno diagram? {}: {}", attachment.getDisplayTitle(), isSolmenoDiagram);
    return isSolmenoDiagram;
  }
}
