/*
 * Builds the Velocity context for a footer panel from the license state. getContextMap checks the
 * license manager in a fixed order and, for the first case that matches, puts a localized message
 * under the key "message". If no case matches, such as a valid license that is neither an
 * evaluation nor free, the context comes back without that key.
 */
package com.solmeno.plugin.confluence.panel;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.velocity.htmlsafe.HtmlFragment;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.plugin.confluence.util.FormatHelper;

import java.util.Map;

public class FooterContextProvider implements ContextProvider {
    private SolmenoLicenseManager licenseManager;
    private FormatHelper formatHelper;

    public FooterContextProvider(SolmenoLicenseManager licenseManager, FormatHelper formatHelper) {
        this.licenseManager = licenseManager;
        this.formatHelper = formatHelper;
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException
    {
    }

    @Override
    public Map<String, Object> getContextMap(Map<String, Object> velocityContext) {
        String message = null;
        // The two evaluation checks come before isFree, so an evaluation license is always
        // reported by its trial state and never as free.
        if (licenseManager.isEvaluation() && !licenseManager.isValid()) {
            // evaluation expired
            message = formatHelper.getText("solmeno.license.trialExpired");
        }
        else if (licenseManager.isEvaluation() && licenseManager.isValid()) {
            // evaluation running
            message = formatHelper.getText("solmeno.license.trialCurrent",
                    new Object[]{licenseManager.getDaysToExpiration()});
        }
        else if (licenseManager.isFree()) {
            // free version
            message = formatHelper.getText("solmeno.license.freeIntegratedLicense");
        }
        else if (!licenseManager.isValid()) {
            // Only a license that is not an evaluation, not free and not valid reaches this
            // branch; its text is given the license management URL as its argument.
            message = formatHelper.getText("solmeno.license.conf.error.unlicensed.footer",
                    new Object[]{licenseManager.getLicenseManagementURL()});
        }

        // With no message set, the template gets no "message" entry, so it has to handle the key
        // being absent.
        if (null!=message) {
            // Wrapping the text in HtmlFragment has the template output it as markup rather than
            // escaping it, so the localized texts may hold HTML.
            velocityContext.put("message", new HtmlFragment(message));
        }

        // The map passed in is changed in place and returned, not copied.
        return velocityContext;
    }

}
