// Stands in for the host's confluence.user.AuthenticatedUserThreadLocal: only the members the plug-in calls.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/** The user the current thread works for; the host sets it per request (and the scanner per job run). */
public final class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

    private AuthenticatedUserThreadLocal() {
    }

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static User getUser() {
        return USER.get();
    }

    public static void set(ConfluenceUser user) {
        if (user == null) {
            USER.remove();
        } else {
            USER.set(user);
        }
    }
}
