/*
 * Confluence admin action that shows the Solmeno settings page and, when the submitted form asks
 * for it, saves those settings. Struts fills the annotated public fields from the request before
 * execute runs. For an "update-config" request that passes the XSRF check, updateConfiguration
 * writes those fields to the property store and reconfigures the static content removal job.
 * Execute then overwrites the same fields with stored values, so the page shows what was actually
 * saved. Fields without the annotation are set only by code.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContextPathHolder;
import com.solmeno.plugin.confluence.diagram.DiagramManager;
import com.solmeno.plugin.confluence.jobs.StaticContentRemoverJobManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;
import com.solmeno.plugin.confluence.util.ConfluencePropertyDAO;
import com.solmeno.plugin.confluence.util.SolmenoAnalyticsUtils;
import com.solmeno.plugin.confluence.util.PropertyManager;
import com.solmeno.plugin.confluence.util.XsrfUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowSolmenoAdminAction extends ConfluenceActionSupport {

    private static final Logger logger = LoggerFactory.getLogger(ShowSolmenoAdminAction.class);

    /**
     * Only the value "update-config" triggers a save; null or any other value just renders the
     * current settings.
     */
    @StrutsParameter
    public String action;

    /**
     * Checked by XsrfUtil against the current request before any setting is written.
     */
    @StrutsParameter
    public String atl_token;

    @StrutsParameter
    public String numberSolmenoDiagrams;

    /**
     * Filled from the plugin's build properties on every request by updateInformation.
     */
    public String buildHash;

    /**
     * When saved, a nonzero value at or below 30 is raised to 30; zero and values above 30 are
     * stored unchanged. On display it is 30 if nothing is stored.
     */
    @StrutsParameter
    public int autosaveInterval;
    @StrutsParameter
    public boolean html5ViewerOff;
    @StrutsParameter
    public boolean analyticsOff;
    @StrutsParameter
    public boolean updateSplashOff;
    @StrutsParameter
    public boolean reviewedSettings;
    @StrutsParameter
    public boolean viewerChrome;

    @StrutsParameter
    public boolean disableEmbedLink;
    @StrutsParameter
    public boolean disableCopyTo;
    @StrutsParameter
    public String allowedUrlProtocols;

    /**
     * When saved it is capped at 500; on display it is 0 if nothing is stored.
     */
    @StrutsParameter
    public int batchSizeStaticContentHTML = 0;

    @StrutsParameter
    public boolean staticContentRemoval = false;

    /**
     * Overwritten in execute by the stored completion flag, so a submitted value never reaches the
     * view.
     */
    @StrutsParameter
    public boolean allStaticContentRemoved = false;

    /**
     * Passed to the job manager's cron update and stored; reads back as -1 when nothing is stored,
     * as does jobScheduledMins.
     */
    @StrutsParameter
    public int jobScheduledHrs;

    @StrutsParameter
    public int jobScheduledMins;

    /**
     * Count reported by the job manager at render time, not stored as a property.
     */
    public int currentStaticContent = 0;

    /**
     * Taken from the product object on each request rather than from the property store.
     */
    public boolean isStaticContentRemovalEnabled = false;

    @StrutsParameter
    public boolean debugMarketplace;

    @StrutsParameter
    public String debugMarketplaceVersion;

    public SolmenoProduct solmenoProduct;

    @StrutsParameter
    public String resourceHtml;

    private DiagramManager diagramManager;
    private final ConfluencePropertyDAO propertyDAO;
    private final SolmenoAnalyticsUtils solmenoAnalyticsUtils;
    private final ContextPathHolder contextPathHolder;
    private final StaticContentRemoverJobManager staticContentRemoverJobManager;

    /**
     * Each action instance creates its own helper, so no validation state is shared between
     * requests.
     */
    private final XsrfUtil xsrfUtil = new XsrfUtil();

    /**
     * Banner written to the info log ahead of the version details each time settings are saved.
     */
    private static final String SOLMENO_ASCII_ART =
			"\n"+
			"\n"+
            "                        .:                                                                    \n" +
            "                .:;;;;;;;;,                                                                   \n" +
            "                 .;;;;;;;;;                                                                   \n" +
            "                :;;;;;;;;;;`                                                                  \n" +
            "               :;;;;;;;: `;:                          @@@'  :;,     +@@@    .#@@;             \n" +
            "           `@#,;;;;;;;@:                              @@@' ;;;;:  #@@@@@   @@@@@;             \n" +
            "        '@;   ;;;;;;;   `#@.                          @@@'  ,:,  :@@@:    #@@@                \n" +
            "    :@@`     `;;;;;;.....`  '@+         `@@@@@@;,@@@  @@@' .@@@, ;@@@@@@@@@@@@@@.:@@@`    ;@@@\n" +
            ".@@;         :;;;;;,,.....`    .@@'   `@@@@@@@@@@@@@  @@@' .@@@, ;@@@@@@@@@@@@@@.:@@@`    ;@@@\n" +
            " `@@#        ;;;;;;,,,.`  `   ,@@+    @@@@     :@@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
            "   .@@@      ;;;;;:,,.      ;@@+     ;@@@`      +@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    ;@@@\n" +
            "     .@@@`   ,;;;;::      #@@+       :@@@,      @@@@  @@@' .@@@, ;@@@`    @@@@   :@@@`    :@@@\n" +
            "       .@@@: `;;;;:`    @@@+          @@@@#   ,@@@@@  @@@' .@@@, ;@@@`    @@@@   `@@@@.  ;@@@@\n" +
            "         .@@@';;;;,  `@@@+             ;@@@@@@@@@@@@  @@@' .@@@, ;@@@`    @@@@    `@@@@@@@@@@@\n" +
            "           .@@';;; :@@@+                  .;':` +@@@  ````  ```  ````     ````       .;': :@@@\n" +
            "             .#;;;@@@+                @@@@     ,@@@#                             `@@@+    #@@@\n" +
            "               `;;#+                  `@@@@@@@@@@@#                               ,@@@@@@@@@@.\n" +
            "                 `                       +@@@@@@:                                   ,@@@@@@.  \n";

    /**
     * Stores the injected collaborators; solmenoProduct is kept in a public field so the view can
     * read it as well.
     */
    public ShowSolmenoAdminAction(DiagramManager diagramManager, ContextPathHolder contextPathHolder,
			ConfluencePropertyDAO propertyDAO, SolmenoProduct solmenoProduct,SolmenoAnalyticsUtils solmenoAnalyticsUtils,
			StaticContentRemoverJobManager staticContentRemoverJobManager) {
		super();
		this.diagramManager = diagramManager;
		this.propertyDAO = propertyDAO;
		this.solmenoProduct = solmenoProduct;
		this.solmenoAnalyticsUtils = solmenoAnalyticsUtils;
		this.contextPathHolder = contextPathHolder;
		this.staticContentRemoverJobManager = staticContentRemoverJobManager;
	}

	/**
	 * Always returns the same localized name; the className argument is not consulted.
	 */
	public String getActionName(String className) {
        return getText("com.solmeno.plugin.confluence.action.ShowSolmenoAdminAction.action.name");
    }

    /**
     * Runs in three steps: build info, an optional save, then a reload of every setting. If the
     * token check fails it returns "error" before the reload, so nothing is saved and the fields
     * still hold the submitted values.
     */
    public String execute() throws Exception {
		updateInformation();

		HttpServletRequest request = getCurrentRequest();
		if ("update-config".equals(action)) {
			if (!xsrfUtil.validateRequest(request, atl_token)) {
				addActionError(getText("com.solmeno.error.csrf"));
				return "error";
			}
			updateConfiguration();
		}

		// Stored as "enabled" but shown as "off", hence the negation here and again when saving.
		analyticsOff = !solmenoAnalyticsUtils.isEnabled();
		// 30 is the fallback when no interval has been stored yet.
		autosaveInterval = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_AUTOSAVE_INTERVAL, 30);
		html5ViewerOff = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_HTML5_OFF);
		viewerChrome = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_HIDE_VIEWER_CHROME);
		updateSplashOff = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_UPDATE_SPLASH_OFF);
		reviewedSettings = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_REVIEWED_SETTINGS);
		allowedUrlProtocols = propertyDAO.getValue(ConfluencePropertyDAO.KEY_ALLOWED_URL_PROTOCOLS, ConfluencePropertyDAO.DEFAULT_ALLOWED_URL_PROTOCOLS);
		debugMarketplace = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE);
		debugMarketplaceVersion = propertyDAO.getValue(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE_VERSION, "");
		disableEmbedLink = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK);
		disableCopyTo = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_DISABLE_COPY_TO);
		staticContentRemoval = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_STATIC_CONTENT_HTML_REMOVAL);
		batchSizeStaticContentHTML = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_BATCH_SIZE_STATIC_CONTENT_HTML, 0);
		// -1 marks an hour or minute that was never configured.
		jobScheduledHrs = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_JOB_SCHEDULED_HRS, -1);
		jobScheduledMins = propertyDAO.getInteger(ConfluencePropertyDAO.KEY_JOB_SCHEDULED_MINS, -1);
		currentStaticContent = staticContentRemoverJobManager.getStaticContentsCount();
		allStaticContentRemoved = propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_STATIC_CONTENT_HTML_REMOVAL_COMPLETE);
		isStaticContentRemovalEnabled = solmenoProduct.staticContentRemovalEnabled();
        return "success";
    }

    public String getRestServiceRoot() {
    	// A context path of "/confluence" gives "/confluence/rest/solmeno/1.0".
    	return getContextPath() + "/rest/solmeno/1.0";
    }

    public String getContextPath() {
    	return contextPathHolder.getContextPath();
    }

    /**
     * Re-reads the build hash on each call; the result only feeds the view through buildHash.
     */
    private void updateInformation() {
        logger.debug("Getting basic information");
        buildHash = PropertyManager.getInstance().getProperty("com.solmeno.plugin.build.hash");

    }

    /**
     * Logs the banner plus version, build date and build hash at info level; updateConfiguration
     * calls it at the start of every save.
     */
    public void logSolmenoInformation() {
		logger.info(SOLMENO_ASCII_ART);
		logger.info("SOLMENO VERSION: {}", solmenoProduct.getVersion());
		logger.info("SOLMENO BUILD_DATE: {}", solmenoProduct.getBuildDate());
		logger.info("SOLMENO BUILD_HASH: {}", PropertyManager.getInstance().getProperty("com.solmeno.plugin.build.hash"));
	}

    /**
     * Writes every submitted field to the property store and enables, disables or reschedules the
     * removal job to match.
     */
    private void updateConfiguration() {

        logSolmenoInformation();

        logger.debug("Updating configuration");

        solmenoAnalyticsUtils.setEnabled(!analyticsOff);

        // For example, 10 or -5 become 30, 45 stays 45, and 0 is stored as 0.
        if (autosaveInterval != 0 && autosaveInterval <= 30) {
            autosaveInterval = 30;
            propertyDAO.setValue(ConfluencePropertyDAO.KEY_AUTOSAVE_INTERVAL, autosaveInterval);
        } else
            propertyDAO.setValue(ConfluencePropertyDAO.KEY_AUTOSAVE_INTERVAL, autosaveInterval);

		// Compares against the flag stored before this save, so enabling or disabling happens only
		// when the setting changes. The new flag is written further down; writing it earlier would
		// make this comparison always equal.
		if (propertyDAO.getBoolean(ConfluencePropertyDAO.KEY_STATIC_CONTENT_HTML_REMOVAL) != staticContentRemoval) {
			if (staticContentRemoval) {
				// Sets the schedule before enabling, so the job starts with the submitted time.
				staticContentRemoverJobManager.updateCronExpression(jobScheduledHrs, jobScheduledMins);
				staticContentRemoverJobManager.enableContentRemovalJob();
				staticContentRemoverJobManager.enableInfoLevelLogging();
			} else {
				// Turning removal off stops the job and its info-level logging together.
				staticContentRemoverJobManager.disableContentRemovalJob();
				staticContentRemoverJobManager.disableInfoLevelLogging();
			}
		}
		// Runs on every save, so a changed time takes effect even when the on/off flag stays the
		// same.
		staticContentRemoverJobManager.updateCronExpression(jobScheduledHrs, jobScheduledMins);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_STATIC_CONTENT_HTML_REMOVAL, staticContentRemoval);
		// For example, 800 is stored as 500 and 200 as 200; there is no lower bound, so negative
		// values pass through.
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_BATCH_SIZE_STATIC_CONTENT_HTML,
				(batchSizeStaticContentHTML > 500) ? 500 : batchSizeStaticContentHTML);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_JOB_SCHEDULED_HRS, jobScheduledHrs);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_JOB_SCHEDULED_MINS, jobScheduledMins);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_HTML5_OFF, html5ViewerOff);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_HIDE_VIEWER_CHROME, viewerChrome);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_UPDATE_SPLASH_OFF, updateSplashOff);
		// Always stored as true after any save; the submitted reviewedSettings value is ignored.
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_REVIEWED_SETTINGS, true);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE, debugMarketplace);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_DEBUG_MARKETPLACE_VERSION, debugMarketplaceVersion);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_DISABLE_EMBED_LINK, disableEmbedLink);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_DISABLE_COPY_TO, disableCopyTo);
		propertyDAO.setValue(ConfluencePropertyDAO.KEY_ALLOWED_URL_PROTOCOLS, allowedUrlProtocols);

        // Shown only after a save that passed the token check, since this method runs only on that
        // path.
        addActionMessage(getText("solmeno.admin.config.update.success"));

        logger.debug("Getting configuration values");
    }
}
