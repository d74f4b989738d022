/*
 * Formats message text and dates for the user bound to the current request thread, reading that
 * user from AuthenticatedUserThreadLocal on each lookup. The user's locale selects the I18N bean
 * for text, and their preferences give the date format. formatFriendlyDate joins the two: a
 * friendly formatter measured against request time turns the date into a message key with
 * arguments, which are then localised. formatFriendlyDate needs all four collaborators set, from
 * the constructor or the setters.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.i18n.Message;
import com.atlassian.user.User;

import java.util.Date;

public class FormatHelper {

    private UserAccessor userAccessor;
    private FormatSettingsManager formatSettingsManager;
    private LocaleManager localeManager;
    private I18NBeanFactory i18NBeanFactory;

    public FormatHelper(
            UserAccessor userAccessor,
            FormatSettingsManager formatSettingsManager,
            LocaleManager localeManager,
            I18NBeanFactory i18NBeanFactory
    ) {
        this.userAccessor = userAccessor;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
        this.i18NBeanFactory = i18NBeanFactory;
    }

    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public void setFormatSettingsManager(FormatSettingsManager formatSettingsManager) {
        this.formatSettingsManager = formatSettingsManager;
    }

    public void setLocaleManager(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public void setI18NBeanFactory(I18NBeanFactory i18NBeanFactory) {
        this.i18NBeanFactory = i18NBeanFactory;
    }

    public String getText(String key) {
        return getI18NBean().getText(key);
    }

    public String getText(String key, Object[] params) {
        return getI18NBean().getText(key, params);
    }

    /**
     * The formatter returns only a key and arguments; wording is resolved afterwards through
     * getText, so the text follows the user's locale.
     */
    public String formatFriendlyDate(Date date) {
        Message message = getFriendlyDateFormatter().getFormatMessage(date);
        return getText(message.getKey(), message.getArguments());
    }

    /**
     * Combines the current user's stored preferences with the site format settings and locale to
     * pick the formatter.
     */
    public DateFormatter getDateFormatter() {
        return userAccessor.getConfluenceUserPreferences(getUser()).getDateFormatter(
                formatSettingsManager,
                localeManager
        );
    }

    /**
     * Built fresh on each call because the reference time and the user's formatter can differ
     * between requests.
     */
    private FriendlyDateFormatter getFriendlyDateFormatter() {
        return new FriendlyDateFormatter(
                RequestTimeThreadLocal.getTimeOrNow(),
                getDateFormatter()
        );
    }

    private I18NBean getI18NBean() {
        return i18NBeanFactory.getI18NBean(localeManager.getLocale(getUser()));
    }

    /**
     * Read on every call rather than stored, so one instance can serve requests on different
     * threads.
     */
    private User getUser() {
        return AuthenticatedUserThreadLocal.get();
    }

}
