/*
 * Admin page action that does no processing of its own; it reports success and gives its view the
 * Confluence context path, the REST base built on it, and the injected product object.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContextPathHolder;
import com.solmeno.plugin.confluence.license.SolmenoProduct;

public class AdminLucidchartBatchConverterAction extends ConfluenceActionSupport {

    public SolmenoProduct solmenoProduct;

    private ContextPathHolder contextPathHolder;

    public AdminLucidchartBatchConverterAction(ContextPathHolder contextPathHolder, SolmenoProduct solmenoProduct) {
        this.contextPathHolder = contextPathHolder;
        this.solmenoProduct = solmenoProduct;
    }

    /**
     * Always returns the success result without reading input or changing state.
     */
    public String execute() throws Exception {
        return "success";
    }

    public String getRestServiceRoot() {
        // Gives the same REST base as the other admin action. For example, "/wiki" gives
        // "/wiki/rest/solmeno/1.0".
        return getContextPath() + "/rest/solmeno/1.0";
    }
    /**
     * Read from the injected holder on every call, so the REST root above is built from it each
     * time.
     */
    public String getContextPath() {
        return contextPathHolder.getContextPath();
    }
}
