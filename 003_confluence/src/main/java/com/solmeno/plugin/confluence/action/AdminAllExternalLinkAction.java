/*
 * Admin page action whose execute does no work and returns SUCCESS. The view reads the public
 * fields, which Struts fills from request parameters, along with the product object, the context
 * path and the REST root built from the injected holder.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContextPathHolder;
import com.solmeno.plugin.confluence.license.SolmenoProduct;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class AdminAllExternalLinkAction extends ConfluenceActionSupport {

    private ContextPathHolder contextPathHolder;
    public SolmenoProduct solmenoProduct;

    @StrutsParameter
    public String resourceHtml;

    @StrutsParameter
    public String action;

    @StrutsParameter
    public boolean debugMarketplace;

    @StrutsParameter
    public String debugMarketplaceVersion;

    public AdminAllExternalLinkAction(ContextPathHolder contextPathHolder, SolmenoProduct solmenoProduct) {
        this.contextPathHolder = contextPathHolder;
        this.solmenoProduct = solmenoProduct;
    }

    public String execute() throws Exception {
        return SUCCESS;
    }

    /**
     * REST root below the context path, e.g. "/confluence" gives "/confluence/rest/solmeno/1.0".
     */
    public String getRestServiceRoot() {
        return (getContextPath() + "/rest/solmeno/1.0");
    }

    /**
     * Read from the holder on each call, so the REST root follows whatever context path the holder
     * reports.
     */
    public String getContextPath() {
        return contextPathHolder.getContextPath();
    }
}
