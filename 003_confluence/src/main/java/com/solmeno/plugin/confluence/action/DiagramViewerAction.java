/*
 * Viewer page action that gathers what the viewer page script needs into public fields when
 * execute runs. These are the license type and user count, the REST root, the editor and shape
 * versions, and a normalised language string. For administrators of a commercial license that is
 * about to expire, it also sets the days left and the license management URL. execute must run
 * before the view reads these fields, while other getters serve the view directly: error text,
 * servlet base URL, shape host and a page title without spaces.
 */
package com.solmeno.plugin.confluence.action;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.user.User;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.license.SolmenoProduct;

import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagramViewerAction extends ConfluenceActionSupport {

    private static final Logger log = LoggerFactory.getLogger(DiagramViewerAction.class);

    private final SolmenoLicenseManager licenseManager;
    private final ContextPathHolder contextPathHolder;
    private final LocaleManager localeManager;
    private final SolmenoPageManager solmenoPageManager;

    @StrutsParameter
    public String resourceHtml;

    /**
     * Set by execute from the license manager, or "N/A" when the manager returns null, as is
     * quantityUsers.
     */
    public String licenseType;
    public String quantityUsers;

    /**
     * Overwritten by execute with the result of showLicenseExpirationAdminNotificationMsg; the
     * days and URL fields below are filled only when it is true.
     */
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

    public DiagramViewerAction(SolmenoLicenseManager licenseManager, ContextPathHolder contextPathHolder, LocaleManager localeManager,
                               SolmenoPageManager solmenoPageManager, SolmenoProduct product) {
        this.licenseManager = licenseManager;
        this.localeManager = localeManager;
        this.contextPathHolder = contextPathHolder;
        this.solmenoPageManager = solmenoPageManager;
        this.product = product;
    }

    public String getViewerErrorMsg(){
        return getText("solmeno.viewer.error.general");
    }

    public String execute(){

        LicenseType licenseType = licenseManager.getLicenseType();
        // A null license type or user count is shown as "N/A" instead of causing a failure.
        this.licenseType = licenseType != null ? licenseType.name() : "N/A";
        Integer qtyUsers = licenseManager.getUserCount();
        this.quantityUsers = qtyUsers != null ? qtyUsers.toString() : "N/A";

        // E.g. context path "/confluence" gives "/confluence/rest/solmeno/1.0".
        rootSolmenoAPI = contextPathHolder.getContextPath() + "/rest/solmeno/1.0";
        solmenoEditorVersion = product.getEditorVersion();
        solmenoShapeVersion = product.getSolmenoShapeVersion();

        // save the language string for the javascript (<lang>[_<region>]) format
        final User user = AuthenticatedUserThreadLocal.get();
        language = localeManager.getLocale(user).toString();
        // The locale manager's choice for the user is the default; a locale set in the user's own
        // preferences replaces it.
        ConfluenceUserPreferences prefs = userAccessor.getConfluenceUserPreferences(user);
        if (prefs != null && prefs.getLocale() != null){ // allow user to overwrite
            language = prefs.getLocale().toString();
        }

        // Convert language to locale. Not sure why we need to convert then back to String...
        // but this is the safest way to handle an invalid language.
        try {
            // Round trip through Locale: a valid string such as "de_DE" comes back unchanged,
            // while one that LocaleUtils rejects falls back to "en".
            Locale l = LocaleUtils.toLocale(language);
            language = l.toString();
        } catch (IllegalArgumentException e) {
            log.warn("Invalid language preference: '" + language + "', reverting to English.");
            language = Locale.ENGLISH.toString();
        }

        // The check runs first, and the days and URL are fetched only when it passes; otherwise
        // they keep their current values (0 and "" initially).
        showLicenseExpirationAlertMsg = showLicenseExpirationAdminNotificationMsg();
        if (showLicenseExpirationAlertMsg) {
            numberOfDaysForLicenseToExpire = licenseManager.getDaysToExpiration();
            licenseManagementURL = licenseManager.getLicenseManagementURL();
        }
        return SUCCESS;
    }

    public String getBaseUrl() {
        // E.g. "/confluence" gives "/confluence/plugins/servlet/com.solmeno.plugin".
        return contextPathHolder.getContextPath()+"/plugins/servlet/com.solmeno.plugin";
    }

    public String getSolmenoShapeHost() {
        return product.getSolmenoShapeCDNHost();
    }

    public boolean getCdn() {
        return cdn;
    }

    /**
     * True only when all three hold: the current user belongs to the "confluence-administrators"
     * group, the license has between 1 and 30 days left inclusive (30 shows, 0 or 31 do not), and
     * the license is commercial. The days value is read before the membership check.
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

    // title of the page named by the pageId request parameter, with spaces removed
    public String getPageTitleWithoutSpaces(){
        // Returns null when the request has no pageId; a non-numeric value makes Long.parseLong
        // throw NumberFormatException.
        String pageId = getCurrentRequest().getParameter("pageId");
        if(pageId == null){
            return null;
        }

        Content page = solmenoPageManager.getPage(Long.parseLong(pageId));
        // A missing page gives "", distinct from the null for a missing parameter; e.g. "My Page"
        // becomes "MyPage".
        return page != null ? page.getTitle().replaceAll(" ","") : ""; //Return page title without spaces, otherwise return empty string
    }
}
