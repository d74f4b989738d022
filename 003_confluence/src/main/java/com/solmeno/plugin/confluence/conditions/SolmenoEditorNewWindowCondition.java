/*
 * Shows the item only while the editor-own-window setting is on. shouldDisplay reads that boolean
 * from the property DAO on each call, with no caching, so a change to the setting takes effect the
 * next time the condition is evaluated.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoEditorNewWindowCondition extends BaseConfluenceCondition {

  private static final Logger logger = LoggerFactory.getLogger(SolmenoEditorNewWindowCondition.class);

  private ConfluencePropertyDAO propertyDAO;

  public SolmenoEditorNewWindowCondition(ConfluencePropertyDAO propertyDAO) {
    this.propertyDAO = propertyDAO;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext context) {
    boolean editorNewWindow = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_EDITOR_OWN_WINDOW);
    logger.debug("editorNewWindow={}", editorNewWindow);
    return editorNewWindow;
  }
}
