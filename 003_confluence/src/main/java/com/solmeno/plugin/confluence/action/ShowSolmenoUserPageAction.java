/*
 * Web action whose execute copies the application's context path from the injected holder into a
 * public field and returns SUCCESS, so the rendered page can read it.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ContextPathHolder;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

public class ShowSolmenoUserPageAction  extends AbstractEditDiagramAction {

    private final ContextPathHolder contextPathHolder;
    /**
     * Null until execute runs, because it is filled per request rather than in the constructor.
     */
    public String contextPath;

    SolmenoLicenseManager licenseManager;

	public ShowSolmenoUserPageAction(ContextPathHolder contextPathHolder, SolmenoLicenseManager licenseManager) {
        super(licenseManager);
        this.contextPathHolder = contextPathHolder;
	}

    @Override
    public String execute() {
        this.contextPath = contextPathHolder.getContextPath();
        return SUCCESS;
    }
	
}
