/*
 * Answers whether the current user may view, edit, create or delete content, through two paths.
 * Entity objects are checked with PermissionManager for the user in AuthenticatedUserThreadLocal.
 * API Content objects are checked by asking OperationService for every operation the user may
 * perform on the target and looking for the wanted keys. The HybridContent overloads pick the
 * Content path when the wrapper holds Content and the entity path otherwise.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.permissions.OperationCheckResult;
import com.atlassian.confluence.api.model.permissions.OperationKey;
import com.atlassian.confluence.api.model.permissions.Target;
import com.atlassian.confluence.api.service.permissions.OperationService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentPermissionUtils {

    private final OperationService operationService;
    private final PermissionManager permissionManager;

    private static final Logger logger = LoggerFactory.getLogger(ContentPermissionUtils.class);

    public boolean canEdit(HybridContent content) {
        // Logs the wrapper's state at info level on every edit check.
        logger.info("hybridContent has content: {}", content.hasContent());
        logger.info("content: {}", content);
        logger.info("hybridContent: page,draft,id:{},{},{}", content.isPage(), content.isDraft(), content.getId());
        // Content takes precedence when present; the entity object is checked only when there is
        // no Content.
        return content.hasContent() ? canEdit(content.getContent())
                : canEdit(content.getContentEntityObject());
    }

    public boolean canDelete(HybridContent content) {
        return content.hasContent() ? canDelete(content.getContent())
                : canDelete(content.getContentEntityObject());
    }

    public boolean canView(ContentEntityObject content) {
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, content);
    }

    public boolean canEdit(ContentEntityObject content) {
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, content);
    }

    public boolean canDelete(ContentEntityObject content) {
        return permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.REMOVE, content);
    }

    public boolean canView(Content content) {

        return hasPermission(OperationKey.READ, content);
    }

    public boolean canEdit(Content content) {
        return hasPermission(OperationKey.UPDATE, content);
    }
    public boolean canCreate(Content content) {
        return hasPermission(OperationKey.CREATE, content);
    }

    public boolean canDelete(Content content) {
        return hasPermission(OperationKey.DELETE, content);
    }


    public boolean canCreateAndEdit(Content content) {
        // Passes only when both operations are available; having just one of them is not enough.
        return hasMultiplePermissions(Set.of(OperationKey.CREATE, OperationKey.UPDATE), content);
    }

    public boolean hasPermission(OperationKey permission, Object content) {
        // One call fetches all available operations and tests one key; checking several keys this
        // way repeats the fetch, which hasMultiplePermissions avoids.
        return getUserAvailableOperations(Target.forModelObject(content)).contains(permission);
    }

    public boolean hasMultiplePermissions(Set<OperationKey> permissions, Object content) {
        // containsAll on an empty set is true, so an empty permissions set always passes.
        return getUserAvailableOperations(Target.forModelObject(content)).containsAll(permissions);
    }

    private Set<OperationKey> getUserAvailableOperations(Target content) {
        // Reduces each check result to its operation key; collecting into a Set drops duplicate
        // keys.
        return operationService.getAvailableOperations(content).stream().map(OperationCheckResult::getOperationKey)
                .collect(Collectors.toSet());
    }

    public ContentPermissionUtils(OperationService operationService, PermissionManager permissionManager) {
        this.operationService = operationService;
        this.permissionManager = permissionManager;
    }
}
