// Stands in for the host's xwork.SimpleXsrfTokenGenerator: only the members the plug-in calls.
package com.atlassian.xwork;

import java.util.UUID;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** One token per HTTP session, kept as a session attribute. */
public class SimpleXsrfTokenGenerator {
    private static final String ATTRIBUTE = "xsrf.token";

    /** create: whether to start a session when the request has none (without one there is no token). */
    public String getToken(HttpServletRequest request, boolean create) {
        HttpSession session = request.getSession(create);
        if (session == null) {
            return null;
        }
        synchronized (session) {
            String token = (String) session.getAttribute(ATTRIBUTE);
            if (token == null) {
                token = UUID.randomUUID().toString();
                session.setAttribute(ATTRIBUTE, token);
            }
            return token;
        }
    }

    public boolean validateToken(HttpServletRequest request, String token) {
        HttpSession session = request.getSession(false);
        return token != null && session != null && token.equals(session.getAttribute(ATTRIBUTE));
    }
}
