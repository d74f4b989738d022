/*
 * Web-interface condition built on Confluence's base condition, which turns the raw context map
 * into a WebInterfaceContext before calling shouldDisplay; here that method returns true for every
 * context, so the item is always displayed.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudLicenseCondition extends BaseConfluenceCondition {

  private static final Logger logger = LoggerFactory.getLogger(CloudLicenseCondition.class);

  private SolmenoLicenseManager solmenoLicenseManager;

  public CloudLicenseCondition(SolmenoLicenseManager solmenoLicenseManager) {
    this.solmenoLicenseManager = solmenoLicenseManager;
  }

  @Override
  protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
    return true;
  }
}
