// Stand-in for the host's permission services: PermissionManager, SpacePermissionManager and OperationService over the site's table.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.OperationKey;
import com.atlassian.confluence.api.service.permissions.OperationService;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

class SitePermissions {
    private final Site site;

    SitePermissions(Site site) {
        this.site = site;
    }

    boolean canView(User user, Object target) {
        return site.hasContentPermission(user, Permission.VIEW, target);
    }

    PermissionManager permissionManager() {
        return new PermissionManager() {
            @Override
            public boolean hasPermission(User user, Permission permission, Object target) {
                return site.hasContentPermission(user, permission, target);
            }

            @Override
            public boolean hasCreatePermission(User user, Object container, Class<?> typeToCreate) {
                // Every type other than Attachment is checked against EDITSPACE here, whereas
                // Confluence checks a blog post against EDITBLOG and a comment against COMMENT.
                return site.hasSpacePermission(user, typeToCreate == Attachment.class ? "CREATEATTACHMENT" : "EDITSPACE", Site.spaceOf(container));
            }

            @Override
            public boolean isConfluenceAdministrator(User user) {
                return site.isAdministrator(user);
            }
        };
    }

    SpacePermissionManager spacePermissionManager() {
        return (permission, space, user) -> site.hasSpacePermission(user, permission, space);
    }

    /** What the current user may do with a piece of content (REST model or entity). */
    OperationService operationService() {
        PermissionManager permissions = permissionManager();
        return target -> {
            Object model = target.getModelObject();
            Object entity = model instanceof Content ? site.getById(((Content) model).getId().asLong()) : model;
            User user = AuthenticatedUserThreadLocal.get();
            List<OperationCheckResult> results = new ArrayList<>();
            if (entity == null) {
                return results;
            }
            if (permissions.hasPermission(user, Permission.VIEW, entity)) {
                results.add(new OperationCheckResult(OperationKey.READ));
            }
            if (permissions.hasPermission(user, Permission.EDIT, entity)) {
                results.add(new OperationCheckResult(OperationKey.UPDATE));
            }
            if (permissions.hasCreatePermission(user, entity, Attachment.class)) {
                results.add(new OperationCheckResult(OperationKey.CREATE));
            }
            if (permissions.hasPermission(user, Permission.REMOVE, entity)) {
                results.add(new OperationCheckResult(OperationKey.DELETE));
            }
            return results;
        };
    }
}
