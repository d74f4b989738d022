/*
 * Produces wiki-macro markup that renders one diagram attachment at large size. execute looks up
 * the attachment and its page from the ceoid and name parameters through setDiagramDetails. It
 * then either records an action error, for a missing diagram or missing view permission, or fills
 * macro. The result is SUCCESS in every case, so the view has to tell the outcomes apart by the
 * action errors or a null macro.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.util.SolmenoPermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the solmeno macro markup for showing a diagram in large size.
 */
public class ViewLargeDiagramAction extends AbstractPageAction {

    private final static Logger log = LoggerFactory.getLogger(ViewLargeDiagramAction.class);
    private static final long serialVersionUID = 1L;

    private final SolmenoAttachmentManager solmenoAttachmentManager;

    private final SolmenoPermissionHelper solmenoPermissionHelper;

    @StrutsParameter
    public String name = null;

    @StrutsParameter
    public long ceoid = -1;

    @StrutsParameter
    public String macro;

    @StrutsParameter
    public AbstractPage diagramAttachPage;

    @StrutsParameter
    public Content diagramAttachment;

    protected ViewLargeDiagramAction(SolmenoAttachmentManager solmenoAttachmentManager, SolmenoPermissionHelper solmenoPermissionHelper)
    {
        this.solmenoAttachmentManager = solmenoAttachmentManager;
        this.solmenoPermissionHelper = solmenoPermissionHelper;
    }

    public String execute()
    {
        setDiagramDetails(ceoid, name);

        if (diagramAttachment == null)
        {
            addActionError(getText("solmeno.no.such.diagram"));
        }
        else if ( ! solmenoPermissionHelper.canViewAttachment(diagramAttachment.getId()))
        {
            addActionError(getText("solmeno.no.view.permission"));
        } else {
            // For example, diagram "flow" on page "Home" with id 42 in space "DOC" yields
            // name=flow|space=DOC|page=Home|pageid=42 followed by the fixed centred, large-size,
            // no-full-size-link options.
            macro = "{solmeno:name="+name+"|space="+diagramAttachPage.getSpace().getKey()+"|page="+diagramAttachPage.getTitle()+"|pageid="+diagramAttachPage.getId()+"|align=center|size=L|showFullSizeLink=false}";
        }
        return SUCCESS;
    }

    @Override
    public String getText(String key) {
        // The action-name text takes the diagram name as its single parameter; every other key
        // goes to the default lookup.
        if (key.equals("com.solmeno.plugin.confluence.action.ViewLargeDiagramAction.action.name")) {
            List<String> paramList = new ArrayList<String>();
            paramList.add(name);
            return getText(key, paramList);
        }
        else {
            return super.getText(key);
        }
    }

    /**
     * Both lookups use the same id as the page id. Whatever values were bound to diagramAttachment
     * and diagramAttachPage from the request are replaced by these lookups.
     */
    public void setDiagramDetails(long pageId, String name) {
        diagramAttachment = solmenoAttachmentManager.getAttachment(pageId,name);
        diagramAttachPage = pageManager.getAbstractPage(pageId);
    }
}
