/*
 * Decides whether analytics are enabled, storing the answer inverted as the ANALYTICS_OFF flag
 * through ConfluencePropertyDAO.
 */
package com.solmeno.plugin.confluence.util;

import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoAnalyticsUtils {

    private static final Logger log = LoggerFactory.getLogger(SolmenoAnalyticsUtils.class);

    private final ConfluencePropertyDAO confluencePropertyDAO;
    private final SolmenoLicenseManager solmenoLicenseManager;

    public boolean isEnabled() {
        Boolean isAnalyticsOffConfluenceProperty = (Boolean) confluencePropertyDAO.getValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF);
        boolean isEnabled;
        // A stored flag wins. Without one, the license decides and the result is saved, so later
        // calls read the flag instead. E.g. an unset flag with a non-analytics license type gives
        // false and stores ANALYTICS_OFF = true.
        if (isAnalyticsOffConfluenceProperty != null) {
            isEnabled = !isAnalyticsOffConfluenceProperty;
        } else {
            isEnabled = !solmenoLicenseManager.isNonAnalyticsLicenseType();
            setEnabled(isEnabled);
        }
        log.debug("Solmeno Analytics isEnabled: " + isEnabled);
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        log.debug("Setting Solmeno Analytics isEnabled: " + isEnabled);
        // Inverted on write, so enabling stores false.
        confluencePropertyDAO.setValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF, !isEnabled);
    }

    public SolmenoAnalyticsUtils(ConfluencePropertyDAO confluencePropertyDAO,
                                SolmenoLicenseManager solmenoLicenseManager) {
        this.confluencePropertyDAO = confluencePropertyDAO;
        this.solmenoLicenseManager = solmenoLicenseManager;
    }
}
