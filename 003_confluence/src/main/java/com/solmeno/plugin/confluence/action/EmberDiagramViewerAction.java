/*
 * Viewer action that fills public fields for the view when execute runs. These are the license
 * type and user count, the REST root, the editor and shape versions, and a language string checked
 * through Locale. For administrators of a commercial license due to expire within 30 days, it adds
 * the days left and the license management URL. The view can only rely on these fields after
 * execute has run; the error message getter and the expiration check can be called on their own.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.user.User;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmberDiagramViewerAction extends ConfluenceActionSupport {

    private static final Logger log = LoggerFactory.getLogger(EmberDiagramViewerAction.class);

    private GlobalSettingsManager settingsManager;
    private SolmenoLicenseManager licenseManager;
    private ContextPathHolder contextPathHolder;
    private LocaleManager localeManager;

    @StrutsParameter
    public String resourceHtml;

    public String licenseType;
    public String quantityUsers;

    @StrutsParameter
    public boolean showLicenseExpirationAlertMsg = false;

    @StrutsParameter
    public long numberOfDaysForLicenseToExpire = 0;

    @StrutsParameter
    public String licenseManagementURL = "";

    public String rootSolmenoAPI;
    public String language;
    public String solmenoEditorVersion;
    public String solmenoShapeVersion;

    private boolean cdn = false;
    private SolmenoProduct product;

    public EmberDiagramViewerAction(SettingsManager settingsManager, SolmenoLicenseManager licenseManager,
            ContextPathHolder contextPathHolder, LocaleManager localeManager, SolmenoProduct product) {
        this.settingsManager = settingsManager;
        this.licenseManager = licenseManager;
        this.contextPathHolder = contextPathHolder;
        this.localeManager = localeManager;
        this.product = product;
    }

    public String getViewerErrorMsg(){
        return getText("solmeno.viewer.error.general");
    }

    public String execute(){

        LicenseType licenseType = licenseManager.getLicenseType();
        // Null results from the license manager become the text "N/A" for both the license type
        // and the user count.
        this.licenseType = licenseType != null ? licenseType.name() : "N/A";
        Integer qtyUsers = licenseManager.getUserCount();
        this.quantityUsers = qtyUsers != null ? qtyUsers.toString() : "N/A";

        // Context path plus the fixed REST suffix, e.g. "/wiki" gives "/wiki/rest/solmeno/1.0".
        rootSolmenoAPI = contextPathHolder.getContextPath() + "/rest/solmeno/1.0";
        solmenoEditorVersion = product.getEditorVersion();
        solmenoShapeVersion = product.getSolmenoShapeVersion();

        // save the language string for the javascript (<lang>[_<region>]) format
        final User user = AuthenticatedUserThreadLocal.get();
        language = localeManager.getLocale(user).toString();
        // A locale stored in the user's preferences takes precedence over the one the locale
        // manager reports.
        ConfluenceUserPreferences prefs = userAccessor.getConfluenceUserPreferences(user);
        if (prefs != null && prefs.getLocale() != null){ // allow user to overwrite
            language = prefs.getLocale().toString();
        }

        // Convert language to locale. Not sure why we need to convert then back to String...
        // but this is the safest way to handle an invalid language.
        try {
            // Parsing and printing again keeps a well-formed value like "fr_CA" as it is; a string
            // that LocaleUtils rejects is logged and replaced by "en".
            Locale l = LocaleUtils.toLocale(language);
            language = l.toString();
        } catch (IllegalArgumentException e) {
            log.warn("Invalid language preference: '" + language + "', reverting to English.");
            language = Locale.ENGLISH.toString();
        }

        // Days and URL are read only after the expiration check passes, so for other users they
        // stay at their current values.
        showLicenseExpirationAlertMsg = showLicenseExpirationAdminNotificationMsg();
        if (showLicenseExpirationAlertMsg) {
            numberOfDaysForLicenseToExpire = licenseManager.getDaysToExpiration();
            licenseManagementURL = licenseManager.getLicenseManagementURL();
        }
        return SUCCESS;
    }

    /**
     * All three conditions must hold: membership in "confluence-administrators", 1 to 30 days
     * remaining inclusive (e.g. 15 qualifies, 0 or 45 does not), and a commercial license.
     */
    public boolean showLicenseExpirationAdminNotificationMsg() {
        boolean showLicenseExpirationAlertMsg = false;
        long daysToExpiration = this.licenseManager.getDaysToExpiration();

        if(userAccessor.hasMembership(userAccessor.getGroup("confluence-administrators"), AuthenticatedUserThreadLocal.get())) {
            if(daysToExpiration > 0 && daysToExpiration <= 30) {
                if(this.licenseManager.isCommercial()) {
                    showLicenseExpirationAlertMsg = true;
                }
            }
        }
        log.debug("showLicenseExpirationAlertMsg:" + showLicenseExpirationAlertMsg);
        return showLicenseExpirationAlertMsg;
    }
}
