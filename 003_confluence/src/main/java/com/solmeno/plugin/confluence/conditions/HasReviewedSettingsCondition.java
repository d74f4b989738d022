/*
 * Condition that stays true until the settings are marked reviewed or analytics is turned off, and
 * that can set the reviewed mark itself. shouldDisplay first scans Confluence's ignored admin
 * tasks and, if the analytics task is among them, writes the reviewed flag through the property
 * DAO; the flag check that follows reads it back.
 */
package com.solmeno.plugin.confluence.conditions;

import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HasReviewedSettingsCondition implements Condition {

  private static final Logger logger = LoggerFactory.getLogger(HasReviewedSettingsCondition.class);

  private ConfluencePropertyDAO confluencePropertyDAO;
  private GlobalSettingsManager settingsManager;

  public HasReviewedSettingsCondition(ConfluencePropertyDAO confluencePropertyDAO,
                                      GlobalSettingsManager settingsManager) {
    this.confluencePropertyDAO = confluencePropertyDAO;
    this.settingsManager = settingsManager;
  }

  @Override
  public void init(Map<String, String> params) throws PluginParseException {

  }

  @Override
  public boolean shouldDisplay(Map<String, Object> context) {
    // an ignored analytics admin task counts as reviewed settings
    String ignoredTasks = settingsManager.getGlobalSettings().getIgnoredAdminTasks();
    if (ignoredTasks != null) {
      // Entries are split on commas only and compared exactly, so "a, b" gives " b" with a leading
      // space, which would not match.
      String[] ignoredTasksArray = ignoredTasks.split(",");
      for (String ignoredTask : ignoredTasksArray) {
        if ("com.solmeno.integration.confluence:solmeno-plugin-admin-task-analytics".equals(ignoredTask)) {
          confluencePropertyDAO.setValue(ConfluencePropertyDAO.KEY_REVIEWED_SETTINGS, true);
        }
      }
    }

    if (confluencePropertyDAO.getBoolean(ConfluencePropertyDAO.KEY_REVIEWED_SETTINGS)) {
      return false;
    }
    return !confluencePropertyDAO.getBoolean(ConfluencePropertyDAO.KEY_ANALYTICS_OFF);
  }

}
