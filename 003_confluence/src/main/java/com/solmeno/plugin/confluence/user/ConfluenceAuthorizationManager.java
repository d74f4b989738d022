/*
 * Answers permission questions for the user bound to the current thread by asking Confluence's
 * PermissionManager, fetched from the container on each call. Viewing a diagram needs view rights
 * on either the attachment or its page, while creating one needs both attachment-create and edit
 * rights on the page.
 */
package com.solmeno.plugin.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfluenceAuthorizationManager {

    private static final Logger logger = LoggerFactory.getLogger(ConfluenceAuthorizationManager.class);

    public static boolean mayView(Attachment diagram, ContentEntityObject page) {
        logger.debug("ConfluenceAuthorizationManager mayView");
        PermissionManager permissionManager = (PermissionManager)ContainerManager.getComponent("permissionManager");
        User user = AuthenticatedUserThreadLocal.getUser();
        logger.debug("user:"+user);
        // The || short-circuits, so the page is checked only when the attachment itself is not
        // viewable.
        return permissionManager.hasPermission(user, Permission.VIEW, diagram) ||
                permissionManager.hasPermission(user, Permission.VIEW, page);
    }

    public static boolean mayCreateDiagram(ContentEntityObject page) {
        logger.debug("ConfluenceAuthorizationManager mayCreateDiagram");
        PermissionManager permissionManager = (PermissionManager)ContainerManager.getComponent("permissionManager");
        User user = AuthenticatedUserThreadLocal.getUser();
        // The && runs the edit check only after the create-attachment check has passed.
        return permissionManager.hasCreatePermission(user, page, Attachment.class) &&
            permissionManager.hasPermission(user, Permission.EDIT, page);
    }
}
