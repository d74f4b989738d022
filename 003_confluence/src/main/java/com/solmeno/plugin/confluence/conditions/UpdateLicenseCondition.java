package com.solmeno.plugin.confluence.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the Solmeno license needs to be updated. This is determined by looking at the
 * status of the license, as well as the time till the license will expire.
 */
public class UpdateLicenseCondition implements Condition {

    private static final Logger logger = LoggerFactory.getLogger(HasReviewedSettingsCondition.class);

    private SolmenoLicenseManager solmenoLicenseManager;

    public UpdateLicenseCondition(SolmenoLicenseManager solmenoLicenseManager) {
        this.solmenoLicenseManager = solmenoLicenseManager;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }

    /**
     * Checks run in order and the first failing one hides the notice.
     */
    @Override
    public boolean shouldDisplay(Map<String, Object> context) {

        // An invalid license never triggers the notice; only valid, non-community licenses nearing
        // expiry do.
        if ( ! solmenoLicenseManager.isValid() ) {
            return false;
        }

        // Don't display this notice if it's a "community" (free) version
        if (LicenseType.COMMUNITY.equals(solmenoLicenseManager.getLicenseType())) {
            return false;
        }

        // display the notice when the license expires within 90 days
        long daysToExpiration = solmenoLicenseManager.getDaysToExpiration();
        // The bound is strict: 89 days shows the notice, 90 does not, and any negative count also
        // shows it.
        if ( daysToExpiration < 90 ) {
            return true;
        } else {
            return false;
        }
    }

}
