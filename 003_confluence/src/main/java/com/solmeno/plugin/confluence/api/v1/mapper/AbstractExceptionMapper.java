/*
 * Base for exception mappers that logs the current request at debug level: user agent, method and
 * URI, every parameter, and the query string. The JAX-RS runtime injects the request, so
 * logRequest works only while a request is being handled. Password-like parameters are masked, and
 * card numbers keep only their last four characters.
 */
package com.solmeno.plugin.confluence.api.v1.mapper;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractExceptionMapper {

    private static final Logger logger = LoggerFactory.getLogger(AbstractExceptionMapper.class);

    @Context
    protected HttpServletRequest request;

    protected void logRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n  UserAgent: ").append(request.getHeader("User-Agent"));
        sb.append("\n  Method: ").append(request.getMethod()).append(" ").append(request.getRequestURI());
        sb.append("\n").append(getDebugStringForRequestParams(request));
        sb.append("\n  QueryString: ").append(request.getQueryString());
        // The builder is passed as a placeholder argument, so its text is rendered only when debug
        // logging is on, though the building above always runs.
        logger.debug("{}", sb);
    }
    private String getDebugStringForRequestParams(HttpServletRequest request) {
        String theString = "  Request params:";
        Enumeration e = request.getParameterNames();
        while ( e.hasMoreElements() ) {
            String name = (String) e.nextElement();
            String value=request.getParameter(name);
            // Names match without regard to case. Empty values are left as they are, so the log
            // still shows that the field was blank.
            if ( ("password".equalsIgnoreCase(name) || "passwordConfirm".equalsIgnoreCase(name) || "loginPassword".equalsIgnoreCase(name))
                    && StringUtils.isNotEmpty(value)){
                value="********";
            }
            else if ( "ccNum".equalsIgnoreCase(name) && StringUtils.isNotEmpty(value) && value.length()>4 ){
                // For example, "4111222233334444" becomes twelve X characters followed by "4444".
                // Values of four characters or fewer are left unchanged.
                value="XXXXXXXXXXXX"+value.substring(value.length()-4);
            }
            theString+="\n    '"+name+"' = '"+value+"'";
        }
        return theString;
    }
}
