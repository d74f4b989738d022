/*
 * Answers questions about the app's license by reading the current PluginLicense from the plugin
 * license manager. Every query calls fetchLicense again, so results follow license changes at
 * once, and a missing license gives false, null or 0 depending on the return type. The composite
 * checks isCommercial and isFree build on the single-field getters. getLicenseManagementURL
 * combines the servlet context path with the app's management page.
 */
package com.solmeno.plugin.confluence.license;

import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoLicenseManager {

    private static final Logger logger = LoggerFactory.getLogger(SolmenoLicenseManager.class);

    private final PluginLicenseManager licenseManager;

    private final ContextPathHolder contextPathHolder;

    public SolmenoLicenseManager(PluginLicenseManager i_licenseManager, ContextPathHolder i_contextPathHolder) {
        licenseManager = i_licenseManager;
        contextPathHolder = i_contextPathHolder;
    }

    /**
     * Returns null when no license is installed. Each public method handles that case before
     * reading fields.
     */
    private PluginLicense fetchLicense() {
        PluginLicense license = null;
        final Option<PluginLicense> licenseOption = licenseManager.getLicense();
        if(licenseOption.isDefined()) {
            license = licenseOption.get();
        } else {
            logger.debug("no Solmeno license found");
        }
        return license;
    }

    public boolean isValid() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            return license.isValid();
        }
        return false;
    }

    public boolean isSupported() {
        final PluginLicense license = fetchLicense();
        if (license != null) {
            return !license.isMaintenanceExpired();
        }
        return false;
    }

    public boolean isEvaluation() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            return license.isEvaluation();
        }
        return false;
    }

    public String getLicenseError() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            final Option<LicenseError> errorOption = license.getError();
            if(errorOption.isDefined()) {
                return errorOption.get().toString();
            }
        }
        return null;
    }

    public String getSEN() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            final Option<String> customerIdOption = license.getSupportEntitlementNumber();
            if(customerIdOption.isDefined()) {
                return customerIdOption.get();
            }
        }
        return null;
    }

    public LicenseType getLicenseType() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            return license.getLicenseType();
        }
        return null;
    }

    /**
     * Counts whole days from now to the expiry date, with partial days truncated. An expiry 36
     * hours away gives 1, and a date already passed gives a negative number. With no license or no
     * expiry date, the result is 0.
     */
    public long getDaysToExpiration() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            final Optional<ZonedDateTime> expiryDateOption = license.getExpiryZonedDate();
            if(expiryDateOption.isPresent()) {
                return ZonedDateTime.now().until(expiryDateOption.get(), ChronoUnit.DAYS);
            }
        }
        return 0;
    }

    /**
     * The user count is taken from the license edition. The result is null when there is no
     * license or no edition.
     */
    public Integer getUserCount() {
        final PluginLicense license = fetchLicense();
        if(license != null) {
            final Option<Integer> qtyUsersOption = license.getEdition();
            if(qtyUsersOption.isDefined()) {
                return qtyUsersOption.get();
            }
        }
        return null;
    }

    /**
     * Fetches the license twice: once here and again inside getLicenseType. The license is free if
     * its type is community, non-profit or open source.
     */
    public boolean isFree() {
        if(fetchLicense() != null) {
            LicenseType type = getLicenseType();
            return type.equals(LicenseType.COMMUNITY) || type.equals(LicenseType.NON_PROFIT) || type.equals(LicenseType.OPEN_SOURCE);
        }
        return false;
    }

    /**
     * Each check fetches the license again. Evaluation and free licenses are not counted as
     * commercial even when valid and supported.
     */
    public boolean isCommercial() {
        return isValid() && isSupported() && !isEvaluation() && !isFree();
    }

    public long getLicenseInstallUnixTimestamp() {
        PluginLicense license = fetchLicense();
        if(license != null) {
            // Creation time in epoch seconds, or 0 without a license.
            return license.getCreationZonedDate().toEpochSecond();
        }
        return 0;
    }

    public String getLicenseManagementURL() {
        return contextPathHolder.getContextPath() + "/plugins/servlet/upm#manage/com.solmeno.integration.confluence";
    }

    /**
     * This is the server plug-in, so it never runs on OnDemand (the hosted service).
     */
    public boolean isOnDemand() {
        return false;
    }

    public boolean isNonAnalyticsLicenseType() {
        LicenseType licenseType = getLicenseType();
        // The constant is on the left of equals, so a missing license (null type) gives false
        // instead of an exception.
        return LicenseType.DEVELOPER.equals(licenseType) || LicenseType.TESTING.equals(licenseType) || LicenseType.DEMONSTRATION.equals(licenseType);
    }
}
