/*
 * Decides from the request's User-Agent header whether the HTML5 editor or viewer is offered, and
 * also reads global Bandana settings. display routes to the editor or viewer check, and the viewer
 * check simply reuses the editor check. The editor check rejects, in order: a null request or
 * header, a Trident token below 5, MSIE 7.0 on Trident/4.0, a string the library cannot version,
 * and then the engine rules in isSupportedBrowser. Any failing step returns false. Instances hold
 * no state of their own.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;

import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.RenderingEngine;
import eu.bitwalker.useragentutils.UserAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgentUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(UserAgentUtils.class);
	
	public enum Type {EDITOR, VIEWER}
	
	/**
	 * EDITOR goes to the editor check; VIEWER and a null type both take the viewer check.
	 */
	public boolean display(final Type type, HttpServletRequest request) {
		logger.debug("Request Type={}", type);
        if (type == Type.EDITOR) {
            return isHTML5EditorSupported(request);
        } else {
            return isHTML5ViewerSupported(request);
        }
	}
	
	/**
	 * Returns false for a null request and when the header holds both "Trident/4.0" and
	 * "MSIE 7.0", and true otherwise. The User-Agent header must be present.
	 */
	public boolean isNotIE8CompatibilityMode(HttpServletRequest req) {
		if (req == null)
			return false;
		
		String userAgent = req.getHeader("User-Agent");
		
		// Ignore any MSIE 8.0 on IE 7.0 emulation mode
		boolean ie8 = userAgent.contains("Trident/4.0") && userAgent.contains("MSIE 7.0");
		
		if (ie8) {
			return false;
		}
		
		return true;
		
	}
	
	protected boolean isHTML5EditorSupported(HttpServletRequest request) {
		if (request == null) {
			logger.warn("Request object is null: unable to determine editor support status.");
			return false;
		}

        //HTML5 browser can be determined with the User-Agent
		String userAgentString = request.getHeader("User-Agent");
		
		if (userAgentString == null) {
			logger.debug("Browser is not passing a user agent string: unable to determine editor support status.");
			return false;	
		}
		
		logger.debug("User-Agent={}", userAgentString);

        // Handle Trident 
		if (!isSupportedTridentBrowser(userAgentString)) {
			logger.debug("Found unsupported Trident browser.");
			return false;	
		}

        if (!isNotIE8CompatibilityMode(request)){
            logger.debug("Found unsupported IE8 browser in compatibility mode.");
            return false;
        }
        
        //This will turn null if we can't detect the UA
        UserAgent ua = getUserAgent(userAgentString);
        if(ua == null) {
        	logger.warn("Unable to determine user agent from string.");
        	return false;
        }

        if (!isSupportedBrowser(ua, userAgentString)){
        	logger.debug("Found unsupported browser.");
        	return false;
        }

        return true;
        
	}

	/**
	 * Returns false only when a Trident token is found and its version parses below 5.
	 * "Trident/4.0;" gives 4.0 and false, while "Trident/7.0;" or no Trident token gives true. The
	 * captured text runs up to a ';' with no whitespace before it, and must parse as a double or
	 * parseDouble throws NumberFormatException.
	 */
	private boolean isSupportedTridentBrowser(String userAgentString) {
		Pattern tridentBrowser = Pattern.compile(".*Trident/*(\\S+);");
		Matcher matched = tridentBrowser.matcher(userAgentString);
		if (!(matched.find() && (Double.parseDouble(matched.group(1)) < 5))) {
			return true;
		}
		return false;
	}

    /**
     * The viewer is supported whenever the editor is; otherwise falls back to the image viewer.
     */
    protected boolean isHTML5ViewerSupported(HttpServletRequest request) {
        if (isHTML5EditorSupported(request)) {
            return true;
        } else {
            // Logged on every request that fails the editor check, a null request included.
            logger.warn("Defaulting to image viewer.");
        }
        return false;
    }
    
    /**
     * Rejects only Presto and Blink engines, and Trident engines whose browser major version is
     * missing or at most 8 and whose Trident token is below 6 or absent. Every other engine
     * passes.
     */
    private boolean isSupportedBrowser(UserAgent userAgent, String userAgentString) {
    	Browser browser = userAgent.getBrowser();
        RenderingEngine re = browser.getRenderingEngine();
        // The major version may be missing; when present it must be a decimal integer string, or valueOf throws.
        String majorVersion = userAgent.getBrowserVersion().getMajorVersion();
        Integer version = (majorVersion == null) ? null : Integer.valueOf(majorVersion);

        logger.debug(String.format("browser=%s renderingEngine=%s version=%d", browser, re, version));
        
        // Browsers are detected based on their rendering engine
        if (RenderingEngine.TRIDENT.equals(re) && (version == null || version <= 8)) {
        	// Here the engine version decides. "Trident/6.0" gives 6 and passes, "Trident/4.0"
        	// gives 4 and false, and a missing Trident token also gives false.
        	Pattern tridentPattern = Pattern.compile("Trident/(\\d+)\\.\\d+");
        	Matcher m = tridentPattern.matcher(userAgentString);
        	if (m.find()) {
	        	try {
		        	String tridentVersion = m.group(1);
		        	if (Integer.parseInt(tridentVersion) < 6) {
		        		return false;
		        	}
	        	}
	        	catch (IndexOutOfBoundsException e) {
	        		return false;
	        	}
        	} else {
        		return false;
        	}
        } else if (RenderingEngine.PRESTO.equals(re) || RenderingEngine.BLINK.equals(re)) {
        	return false;
        }
    	
    	return true;
    }

	/**
	 * Returns null for a blank string, or when the library finds no browser version. A missing
	 * major version is only logged and the agent is still returned, which isSupportedBrowser
	 * allows for.
	 */
	public UserAgent getUserAgent(String userAgentString) {
		logger.debug("User-Agent: {}", userAgentString);

		if(StringUtils.isBlank(userAgentString)) {
    		logger.debug("User-Agent is null");
    		return null;
        }
		
		UserAgent userAgent = new UserAgent(userAgentString);
        
        Browser browser = userAgent.getBrowser();
        logger.debug("Browser: {}", browser);
        
        if(userAgent.getBrowserVersion() == null) {
    		logger.debug("Unable to detect the browser version");
    		return null;
        } else if(userAgent.getBrowserVersion().getMajorVersion() == null) {
        	logger.debug("Unable to detect the browser version, major version");
        }
        
        return userAgent;

	}
	
	/**
	 * Fetches the bandanaManager component from the container on each call and reads the property
	 * from the global context. An unset key yields defaultValue, and a stored value that is not a
	 * String makes the cast throw ClassCastException.
	 */
	public String getValue(String property, String defaultValue)
	{
	    BandanaManager bandanaManager = (BandanaManager)ContainerManager.getComponent("bandanaManager");
	    String object =  (String)bandanaManager.getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, property);
	    return (object == null)? defaultValue: object;
	}
}
