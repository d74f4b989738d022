/*
 * Base for diagram-editing actions: it holds the license manager given by a subclass and offers a
 * check that, when the license is invalid, records the manager's license error as an action error
 * and returns false.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEditDiagramAction extends ConfluenceActionSupport {

    private static final Logger log = LoggerFactory.getLogger(AbstractEditDiagramAction.class);

    SolmenoLicenseManager licenseManager;

    AbstractEditDiagramAction(SolmenoLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    boolean validateLicenseForEditing() {
        if (!licenseManager.isValid()) {
            addActionError(licenseManager.getLicenseError());
            return false;
        }
        return true;
    }

    public abstract String execute() throws Exception;
}
