// Stands in for the host's confluence.util.ConfluenceMockServletRequest: only the members the plug-in calls.
package com.atlassian.confluence.util;

import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

/** A request the host makes up when it renders outside a real request. */
public class ConfluenceMockServletRequest extends HttpServletRequestWrapper {
    public ConfluenceMockServletRequest(HttpServletRequest request) {
        super(request);
    }
}
