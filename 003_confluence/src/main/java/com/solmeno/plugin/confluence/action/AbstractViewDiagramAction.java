/*
 * Lets page actions that show a diagram find the diagram's attachment and check the current user's
 * rights on it. A subclass calls setDiagramDetails with a page id and an attachment name, and that
 * call fills the two shared fields. The attachment permission checks read those fields, so they
 * only make sense after that lookup. The edit check uses the action's own page instead.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

public abstract class AbstractViewDiagramAction extends AbstractPageAction{

    protected AbstractPage diagramAttachPage;
    protected Attachment diagramAttachment;

    public AbstractPage getDiagramAttachPage(){
        return this.diagramAttachPage;
    }

    public void setDiagramAttachPage(AbstractPage diagramAttachPage){
        this.diagramAttachPage = diagramAttachPage;
    }

    public Attachment getDiagramAttachment() {
        return diagramAttachment;
    }

    public void setDiagramAttachment(Attachment diagramAttachment) {
        this.diagramAttachment = diagramAttachment;
    }

    /**
     * Finds the page by id, then its attachment by name. If no page matches, diagramAttachment is
     * left alone and keeps any earlier value.
     */
    protected void setDiagramDetails(long pageId, String name){
        diagramAttachPage = pageManager.getAbstractPage(pageId);
        if (diagramAttachPage!=null){
            diagramAttachment = diagramAttachPage.getAttachmentNamed(name);
        }
    }

    /**
     * Checks EDIT on getPage(), the page the action was called for, not on diagramAttachPage.
     */
    protected boolean hasPageEditPermission(){
        return permissionManager.hasPermission(
            AuthenticatedUserThreadLocal.getUser(),
            Permission.EDIT,
            this.getPage()
        );
    }

    protected boolean hasAttachmentRemovePermission(){
        return permissionManager.hasPermission(
            AuthenticatedUserThreadLocal.getUser(),
            Permission.REMOVE,
            this.getDiagramAttachment()
        );
    }

    protected boolean hasAttachmentViewPermission(){
        return permissionManager.hasPermission(
            AuthenticatedUserThreadLocal.getUser(),
            Permission.VIEW,
            this.getDiagramAttachment()
        );
    }
}
