package com.solmeno.plugin.confluence.util;

import com.atlassian.xwork.SimpleXsrfTokenGenerator;

import javax.servlet.http.HttpServletRequest;

/**
 * This utility class is used to validate Confluence requests for XSRF protection.
 */
public class XsrfUtil
{
    private SimpleXsrfTokenGenerator xsrfTokenGenerator = new SimpleXsrfTokenGenerator();

    /**
     * Validates a request based on the X-Atlassian-Token header or the given xsrf token.
     *
     * @param request servlet request
     * @param xsrfToken token received from the client
     * @return returns {@code true} if this is a valid xsrf token
     */
    public boolean validateRequest(final HttpServletRequest request, final String xsrfToken)
    {
        final String xAtlassianToken = request.getHeader("X-Atlassian-Token");
        // Passes on a valid token, or on an exact, case-sensitive "no-check" header even without
        // any token. The request must not be null.
        return xsrfTokenGenerator.validateToken(request, xsrfToken)
                || (xAtlassianToken != null && xAtlassianToken.equals("no-check"));
    }
}
