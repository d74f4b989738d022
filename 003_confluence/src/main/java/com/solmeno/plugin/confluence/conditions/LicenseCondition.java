/*
 * Condition driven by two module parameters that init stores and every shouldDisplay call reads; a
 * missing parameter stays null and never matches, since equalsIgnoreCase(null) is false.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches the current license against the solmenoLicenseType and solmenoLicenseStatus params read in
 * init.
 */
public class LicenseCondition implements Condition {

  private static final Logger logger = LoggerFactory.getLogger(LicenseCondition.class);

  private SolmenoLicenseManager licenseManager;

  private String licenseType;
  private String licenseStatus;

  public LicenseCondition(SolmenoLicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

  @Override
  public void init(Map<String, String> context) throws PluginParseException {
    this.licenseType = context.get("solmenoLicenseType");
    this.licenseStatus = context.get("solmenoLicenseStatus");
  }

  @Override
  public boolean shouldDisplay(Map<String, Object> context) {
      // An invalid license shows the item only when the type parameter is unlicensed in any letter
      // case, for example UNLICENSED.
      if (!licenseManager.isValid()) {
        return "unlicensed".equalsIgnoreCase(licenseType);
      }
      // With a valid license the item shows only for an evaluation license whose status parameter
      // is active; a valid full license always gives false.
      if (licenseManager.isEvaluation()) {
        if ("expired".equalsIgnoreCase(licenseStatus) && !licenseManager.isValid()) {
          return true;
        }
        if ("active".equalsIgnoreCase(licenseStatus) && licenseManager.isValid()) {
          return true;
        }
      }
    return false;
  }


}
