/*
 * Chooses the editor result for a launch request. A blog post, as reported by the page-action
 * base, gives "blog-new" without looking at pageId. Otherwise pageId must be given and must
 * resolve to a page through SolmenoPageManager, after which the result is "rte-new".
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.actions.AbstractPageAction;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class LaunchAction extends AbstractPageAction {

    private final SolmenoPageManager solmenoPageManager;

    @StrutsParameter
    public Long pageId;

    public LaunchAction(SolmenoPageManager solmenoPageManager) {
        this.solmenoPageManager = solmenoPageManager;
    }

    public String execute() throws Exception {
        if (getPage() instanceof BlogPost) {
            return "blog-new";
        } else {
            // Both failures below throw IllegalArgumentException instead of returning an error
            // result.
            if (pageId == null) {
                throw new IllegalArgumentException("pageId is null or no pageId specified");
            }
            Content entity = solmenoPageManager.getPage(pageId);
            if (entity == null) {
                throw new IllegalArgumentException("page not found with given pageId");
            }

            return "rte-new";
        }
    }
}
