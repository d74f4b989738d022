/*
 * Web interface condition that hides the items it guards only for an on-demand installation whose
 * license is not valid; every other installation always shows them.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnDemandLicenseCondition extends BaseConfluenceCondition {
    private static final Logger logger = LoggerFactory.getLogger(OnDemandLicenseCondition.class);

    private SolmenoLicenseManager solmenoLicenseManager;

    public OnDemandLicenseCondition(SolmenoLicenseManager solmenoLicenseManager) {
        this.solmenoLicenseManager = solmenoLicenseManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // only return false when isOnDemand==true and isValid==false. Otherwise true.
        if(solmenoLicenseManager.isOnDemand()) {
            // On demand, visibility follows the license check directly, so an invalid license
            // hides the item.
            return solmenoLicenseManager.isValid();
        } else {
            // Licenses that are not on demand are never checked here.
            return true;
        }
    }
}
