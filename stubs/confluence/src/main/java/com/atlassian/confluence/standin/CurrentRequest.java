// Stand-in for the host's record of the HTTP request the current thread serves.
package com.atlassian.confluence.standin;

import javax.servlet.http.HttpServletRequest;

/** The host sets it around each request it serves (macros read it as "req"). */
public final class CurrentRequest {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    private CurrentRequest() {
    }

    public static HttpServletRequest get() {
        return REQUEST.get();
    }

    public static void set(HttpServletRequest request) {
        if (request == null) {
            REQUEST.remove();
        } else {
            REQUEST.set(request);
        }
    }
}
