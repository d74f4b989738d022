/*
 * Footer condition that puts no limit on display: init ignores its module parameters and
 * shouldDisplay returns true for every context, so the footer item always appears where its
 * descriptor attaches it.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowFooterCondition implements Condition {

  private static final Logger logger = LoggerFactory.getLogger(ShowFooterCondition.class);

  private SolmenoLicenseManager licenseManager;

  public ShowFooterCondition(SolmenoLicenseManager licenseManager) {
    this.licenseManager = licenseManager;
  }

  @Override
  public void init(Map<String, String> context) throws PluginParseException {
  }

  @Override
  public boolean shouldDisplay(Map<String, Object> context) {
    return true;
  }

}
