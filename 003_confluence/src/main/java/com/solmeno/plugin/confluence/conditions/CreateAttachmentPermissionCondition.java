/*
 * Shows a web item only when the current user may add attachments in the space of the context's
 * page. The base condition builds the WebInterfaceContext; shouldDisplay takes page and user from
 * it, asks the space permission manager and logs the answer at debug level.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateAttachmentPermissionCondition extends BaseConfluenceCondition {

  private static final Logger logger = LoggerFactory.getLogger(CreateAttachmentPermissionCondition.class);
  private SpacePermissionManager spacePermissionManager;

  public CreateAttachmentPermissionCondition(SpacePermissionManager spacePermissionManager) {
    this.spacePermissionManager = spacePermissionManager;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext context) {
    AbstractPage page = context.getPage();
    ConfluenceUser user = context.getCurrentUser();
    // The check is per space, not per page: every page in one space gives the same answer for a
    // given user.
    boolean permission = spacePermissionManager.hasPermission("CREATEATTACHMENT",
        page.getSpace(), user);
    logger.debug("Create Attachment permission={}", permission);
    return permission;
  }
}
