// Stands in for the host's upm.api.license.entity.PluginLicense: only the members the plug-in calls.
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import java.time.ZonedDateTime;
import java.util.Optional;

public interface PluginLicense {
    boolean isValid();

    boolean isMaintenanceExpired();

    boolean isEvaluation();

    Option<LicenseError> getError();

    Option<String> getSupportEntitlementNumber();

    LicenseType getLicenseType();

    Optional<ZonedDateTime> getExpiryZonedDate();

    Option<Integer> getEdition();

    ZonedDateTime getCreationZonedDate();
}
