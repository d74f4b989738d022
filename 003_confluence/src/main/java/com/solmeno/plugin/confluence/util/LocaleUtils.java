/*
 * Resolves a Confluence user's language to a short code from a fixed supported set, falling back
 * to English. The user's stored preference locale is used first, then the locale manager's locale
 * for that user. The language part is cut from that locale's string form and returned only if the
 * set contains it.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleUtils
{
	private final static Logger logger = LoggerFactory.getLogger(LocaleUtils.class);

	private UserAccessor userAccessor;
	private LocaleManager localeManager;

	/**
	 * Lookup is an exact string match against the text before the first separator of
	 * Locale.toString(), so only plain lowercase language codes can match.
	 */
	private static final Set<String> SUPPORTED_LANGUAGE_LOCALE_STRINGS = new HashSet<String>(Arrays.asList("en", "de", "es", "fi", "fr", "ja", "nl", "no", "ru", "sv", "ko"));

	public LocaleUtils(UserAccessor userAccessor, LocaleManager localeManager) {
		this.userAccessor = userAccessor;
		this.localeManager = localeManager;
	}

	public String getLanguageCodeForAtlassianUser(User user)
	{
		final ConfluenceUserPreferences prefs = userAccessor.getConfluenceUserPreferences(user);
		Locale locale = prefs.getLocale();
		// No locale stored in the user's preferences, so the locale manager supplies one for the
		// same user.
		if (locale == null)
		{
			locale = localeManager.getLocale(user);
		}
		try
		{
			final String localeLanguage = getISO639LanguageCode(locale);
			if (SUPPORTED_LANGUAGE_LOCALE_STRINGS.contains(localeLanguage))
			{
				return localeLanguage;
			}
			else
			{
				logger.warn("Unsupported language preference: '" + localeLanguage + "', reverting to English.");
				// Locale.ENGLISH has the string form "en", so this returns "en".
				return getISO639LanguageCode(Locale.ENGLISH);
			}
		}catch (IllegalArgumentException iae)
		{
			logger.warn("Invalid language preference: '" + locale.toString() + "', reverting to English.");
			return getISO639LanguageCode(Locale.ENGLISH);
		}

	}

	private String getISO639LanguageCode(Locale locale)
	{
		// Splits on runs of '-' or '_': "en_US" gives "en", kept; "pt_BR" gives "pt", which is not
		// in the set, so the caller returns "en".
		String localeStrings[] = locale.toString().split("[-_]+");
		return localeStrings[0];
	}

}
