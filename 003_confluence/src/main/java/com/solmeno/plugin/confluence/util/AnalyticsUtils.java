/*
 * Reports and stores whether Solmeno analytics is enabled, keeping the inverse flag under
 * KEY_ANALYTICS_OFF. When no flag is stored yet, isEnabled falls back to the license type and
 * writes that result through setEnabled.
 */
package com.solmeno.plugin.confluence.util;

import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsUtils {

    private static final Logger logger = LoggerFactory.getLogger(AnalyticsUtils.class);

    private ConfluencePropertyDAO confluencePropertyDAO;
    private SolmenoLicenseManager solmenoLicenseManager;

    public AnalyticsUtils(ConfluencePropertyDAO confluencePropertyDAO, SolmenoLicenseManager solmenoLicenseManager){
        this.confluencePropertyDAO = confluencePropertyDAO;
        this.solmenoLicenseManager = solmenoLicenseManager;
    }

    public boolean isEnabled(){
        // The cast expects a Boolean or null, and any other stored type throws ClassCastException.
        Boolean isAnalyticsOffConfluenceProperty = (Boolean)confluencePropertyDAO.getValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF);
        boolean isEnabled;
        if (isAnalyticsOffConfluenceProperty != null) {
            isEnabled = !isAnalyticsOffConfluenceProperty;
        } else {
            // No stored setting yet: derive it from the license type and persist it
            isEnabled = !solmenoLicenseManager.isNonAnalyticsLicenseType();
            // Once this is written, later calls read the stored flag, so a later license change no
            // longer affects the result.
            setEnabled(isEnabled);
        }
       logger.debug("Solmeno Analytics isEnabled: " + isEnabled);
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        logger.debug("Setting Solmeno Analytics isEnabled: " + isEnabled);
        // The flag is stored inverted, so setEnabled(true) writes false.
        confluencePropertyDAO.setValue(ConfluencePropertyDAO.KEY_ANALYTICS_OFF,!isEnabled);
    }

}
