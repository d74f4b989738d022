/*
 * Reads and writes plugin settings in Confluence's Bandana store, always in the global context, so
 * each key holds one site-wide value. The public key constants name the settings. The typed
 * getters fall back when a key has no value: false for booleans, and a value the caller gives for
 * integers and strings. A value written with setValue is read back by the getter matching its
 * type, and after removeValue later reads return the fallback again.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

public class ConfluencePropertyDAO {
	public static String KEY_EDITOR_OWN_WINDOW     = "com.solmeno.integration.confluence.KEY_EDITOR_OWN_WINDOW";
	public static String KEY_AUTOSAVE_INTERVAL     = "com.solmeno.integration.confluence.AUTOSAVE_INTERVAL";
	public static String KEY_AUTOSAVE_DEPTH        = "com.solmeno.integration.confluence.AUTOSAVE_DEPTH";
	public static String KEY_HTML5_OFF             = "com.solmeno.integration.confluence.HTML5_OFF";
	public static String KEY_HIDE_VIEWER_CHROME    = "com.solmeno.integration.confluence.viewer.HIDE_CHROME";
	public static String KEY_DISABLE_EMBED_LINK    = "com.solmeno.integration.comfluence.embedLink.DISABLE_LINKS";
	public static String KEY_DISABLE_COPY_TO       = "com.solmeno.integration.comfluence.DISABLE_COPYTO";
	public static String KEY_ANALYTICS_OFF         = "com.solmeno.integration.confluence.ANALYTICS_OFF";
	public static String KEY_FEEDBACK_OFF          = "com.solmeno.integration.confluence.FEEDBACK_OFF";
	public static String KEY_UPDATE_SPLASH_OFF     = "com.solmeno.integration.confluence.UPDATE_SPLASH_OFF";
	public static String KEY_REVIEWED_SETTINGS     = "com.solmeno.integration.confluence.REVIEWED_SETTINGS";
	public static String KEY_LAST_CONFLUENCE_VERSION = "com.solmeno.integration.confluence.LAST_CONFLUENCE_VERSION";
	public static String KEY_BATCH_SIZE_STATIC_CONTENT_HTML = "com.solmeno.integration.confluence.batch.size.static.content";
	public static String KEY_STATIC_CONTENT_HTML_REMOVAL = "com.solmeno.integration.confluence.static.content.removal";
	public static String KEY_JOB_SCHEDULED_HRS = "com.solmeno.integration.confluence.static.content.job.scheduled.hours";
	public static String KEY_JOB_SCHEDULED_MINS = "com.solmeno.integration.confluence.static.content.job.scheduled.mins";
	public static String KEY_STATIC_CONTENT_HTML_REMOVAL_COMPLETE = "com.solmeno.integration.confluence.static.content.removal.complete";
	public static String KEY_EDITOR_CONFIG          = "com.solmeno.integration.confluence.HTML5_EDITOR_CONFIG";
	public static String KEY_HTML5_EDITOR_SERVER		= "com.solmeno.integration.confluence.HTML5_EDITOR_SERVER";
	public static String KEY_DEBUG_MARKETPLACE		= "com.solmeno.integration.confluence.DEBUG_MARKETPLACE";
	public static String KEY_DEBUG_MARKETPLACE_VERSION		= "com.solmeno.integration.confluence.DEBUG_MARKETPLACE_VERSION";
	
	public static String KEY_ALLOWED_URL_PROTOCOLS = "com.solmeno.integration.confluence.ALLOWED_URL_PROTOCOLS";
	public static String KEY_QA_WOOTRIC = "com.solmeno.integration.confluence.qa.wootric";
	
	public static String DEFAULT_ALLOWED_URL_PROTOCOLS = "http,https,mailto,file,ftp,notes";

	/**
	 * getInteger(KEY_AUTOSAVE_INTERVAL, DEFAULT_AUTOSAVE_INTERVAL) returns 30 while that key is
	 * unset.
	 */
	public static final int DEFAULT_AUTOSAVE_INTERVAL = 30;

	private final BandanaManager bandanaManager;

	public ConfluencePropertyDAO(BandanaManager bandanaManager) {
		this.bandanaManager = bandanaManager;
	}

	/**
	 * Returns the raw stored object, or null when the key is unset; callers cast it themselves.
	 */
	public Object getValue(String property) {
		return bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
	}

	public boolean getBoolean(String property) {
		// The cast expects a Boolean; any other stored type throws ClassCastException instead of
		// falling back.
		Boolean value = (Boolean) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
		if (value == null) {
			value = Boolean.FALSE;
		}
		// Null was replaced with FALSE above, so unboxing cannot throw here.
		return value;
	}

	public int getInteger(String property, int defaultValue) {
		// As in getBoolean, a stored non-Integer throws ClassCastException; only an absent key
		// uses defaultValue.
		Integer value = (Integer) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Overwrites any earlier value under the key; store the type the matching getter casts to,
	 * e.g. a Boolean for a key read with getBoolean.
	 */
	public void setValue(String key, Object value) {
		bandanaManager.setValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, key, value);
	}

	public String getValue(String property, String defaultValue) {
		String object = (String) bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
		// An unset key yields defaultValue; a stored String is returned unchanged.
		return object == null ? defaultValue : object;
	}
	public void removeValue(String property) {
	    // After removal, each getter returns its fallback for this key.
	    bandanaManager.removeValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
	}
}
