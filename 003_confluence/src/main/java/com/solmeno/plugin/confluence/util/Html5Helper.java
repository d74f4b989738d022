/*
 * Decides from a request's User-Agent header whether the HTML5 editor or viewer is offered, and
 * reads global Bandana settings. display routes to isHTML5EditorSupported, which first tries a
 * Trident version check on the raw string, then IE9/IE10 compatibility-mode tokens, then a parse
 * by the user-agent-utils library against per-browser minimum versions; the first match wins, and
 * anything else, including a null request or header, yields false. The viewer check only delegates
 * to the editor check, so both always give the same answer.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import nl.bitwalker.useragentutils.Browser;
import nl.bitwalker.useragentutils.RenderingEngine;
import nl.bitwalker.useragentutils.UserAgent;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for HTML5 enablement logic. Here you will find all the logic around
 * which browsers can use HTML5 Editing and Viewing in Solmeno.
 */
public class Html5Helper {

    private static final Logger logger = LoggerFactory.getLogger(Html5Helper.class);

    /**
     * Selects which check display runs; any value other than EDITOR takes the viewer path.
     */
    public enum Type {
        EDITOR,
        VIEWER;
    }

    /**
     * Determine whether HTML5 can be displayed for this request, based on
     * browser/version support.
     */
    public boolean display(Type type, HttpServletRequest request) {
        logger.debug("Request Type={}", type);
        if (type == Type.EDITOR) {
            return isHTML5EditorSupported(request);
        } else {
            return isHTML5ViewerSupported(request);
        }
    }

    /**
     * True only for a Trident rendering engine with major version 9 or 10; false for a null
     * string, an unparsable agent, or when no major version is found.
     */
    public boolean isIE9orIE10(String userAgentString) {
        if (userAgentString != null) {
            UserAgent userAgent = getUserAgent(userAgentString);
            if (userAgent != null && userAgent.getBrowserVersion().getMajorVersion() != null) {
                int version = Integer.parseInt(userAgent.getBrowserVersion().getMajorVersion());
                return RenderingEngine.TRIDENT.equals(userAgent.getBrowser().getRenderingEngine()) &&
                        (version == 9 || version == 10);
            }
        }
        return false;
    }

    /**
     * IE9 and IE10 in compatibility mode send an MSIE 7.0 token next to Trident/5.0 or
     * Trident/6.0, so both tokens must appear; a null request counts as compatibility mode and
     * returns true.
     */
    public boolean isIE9PlusCompatibilityMode(HttpServletRequest request) {
        if (request != null) {
            String userAgent = request.getHeader("User-Agent");
            boolean ie9 = userAgent.contains("Trident/5.0") && userAgent.contains("MSIE 7.0");
            boolean ie10 = userAgent.contains("Trident/6.0") && userAgent.contains("MSIE 7.0");
            return ie9 || ie10;
        } else {
            return true;
        }
    }

    protected boolean isHTML5EditorSupported(HttpServletRequest request) {
        if (request == null) {
            logger.warn("Request object is null: unable to determine editor support status.");
            return false;
        }

        String userAgentString = request.getHeader("User-Agent");
        if (userAgentString == null) {
            logger.warn("Browser is not passing a user agent string: unable to determine editor support status.");
            return false;
        }

        logger.debug("User-Agent={}", userAgentString);

        // IE9+ compatibility mode support
        if(isSupportedTridentBrowser(userAgentString)) {
            logger.debug("Found supported Trident browser.");
            return true;
        }
        // Request and header are already known to be non-null here, so the contains calls have a
        // string to work on.
        if(isIE9PlusCompatibilityMode(request)) {
            logger.debug("Found supported IE9+ browser in compatibility mode.");
            return true;
        }

        UserAgent userAgent = getUserAgent(userAgentString);
        if (userAgent == null) {
            logger.warn("Unable to determine user agent from string.");
            return false;
        }

        // Checking what version of browser is running
        if (isSupportedBrowser(userAgent)) {
            logger.debug("Found supported browser.");
            return true;
        }

        logger.warn("Solmeno HTML5 editor and viewer are not supported by this browser.");
        return false;
    }

    /** detect version of Trident layout engine given in User Agent */
    private boolean isSupportedTridentBrowser(final String userAgentString) {
        // Captures the non-space text after "Trident" and any slashes, up to a semicolon:
        // "Trident/5.0;" gives 5.0, accepted, and "Trident/4.0;" gives 4.0, rejected; a
        // non-numeric capture makes parseDouble throw NumberFormatException.
        Pattern tridentBrowser = Pattern.compile(".*Trident/*(\\S+);");
        Matcher matcher = tridentBrowser.matcher(userAgentString);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group(1)) >= 5.0;
        } else {
            return false;
        }
    }

    protected boolean isHTML5ViewerSupported(HttpServletRequest request) {
        // Viewer support is exactly editor support; a false result only adds the PNG fallback log
        // line.
        if (isHTML5EditorSupported(request)) {
            return true;
        }

        logger.warn("Defaulting to PNG viewer.");
        return false;
    }

    private boolean isSupportedBrowser(UserAgent userAgent) {
        Browser browser = userAgent.getBrowser();
        RenderingEngine renderingEngine = browser.getRenderingEngine();
        // Without a major version no threshold can be compared, so the browser is refused.
        if (userAgent.getBrowserVersion().getMajorVersion() == null) {
            return false;
        }
        int version = Integer.parseInt(userAgent.getBrowserVersion().getMajorVersion());
        logger.debug(String.format("browser=%s renderingEngine=%s version=%d", browser, renderingEngine, version));

        // Minimum major versions are Trident 9, any listed Firefox 12, Chrome 14 and Safari 5,
        // while SAFARI5 passes at any version; for example Chrome 13 fails and Chrome 14 passes.
        return (RenderingEngine.TRIDENT.equals(renderingEngine) && version >= 9 ) ||
               (browser.equals(Browser.FIREFOX) || browser.equals(Browser.FIREFOX2) || browser.equals(Browser.FIREFOX3) || browser.equals(Browser.FIREFOX4)) && version >= 12 ||
               browser.equals(Browser.CHROME) && version >= 14 ||
               browser.equals(Browser.SAFARI5) ||
               (browser.equals(Browser.SAFARI) && version >= 5);
    }

    public UserAgent getUserAgent(String userAgentString) {
        logger.debug("User-Agent: {}", userAgentString);
        if (StringUtils.isBlank(userAgentString)) {
            logger.debug("User-Agent is null");
            return null;
        }
        UserAgent userAgent = new UserAgent(userAgentString);
        Browser browser = userAgent.getBrowser();
        logger.debug("Browser: {}", browser);

        // Returns null when the library finds no version at all, but keeps an agent lacking only a
        // major version, so callers check getMajorVersion themselves.
        if (userAgent.getBrowserVersion() == null) {
            logger.debug("Unable to detect the browser version");
            return null;
        }
        if (userAgent.getBrowserVersion().getMajorVersion() == null) {
            logger.debug("Unable to detect the browser version, major version");
        }
        return userAgent;
    }

    /**
     * Reads a global Bandana setting, treating an unset value as false.
     */
    private boolean getBoolean(String property) {
        BandanaManager bandanaManager = (BandanaManager) ContainerManager.getComponent("bandanaManager");
        Boolean value = (Boolean)bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }

    /**
     * Returns the global Bandana setting cast to String, or defaultValue when none is stored.
     */
    public String getValue(String property, String defaultValue) {
        BandanaManager bandanaManager = (BandanaManager) ContainerManager.getComponent("bandanaManager");
        String object = (String)bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
        return object == null ? defaultValue : object;
    }
}
