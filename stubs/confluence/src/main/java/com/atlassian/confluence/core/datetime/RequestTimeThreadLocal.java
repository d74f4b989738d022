// Stands in for the host's confluence.core.datetime.RequestTimeThreadLocal: only the members the plug-in calls.
package com.atlassian.confluence.core.datetime;

import java.util.Date;

public final class RequestTimeThreadLocal {
    private RequestTimeThreadLocal() {
    }

    public static Date getTimeOrNow() {
        // Always now here, not the time recorded for the request.
        return new Date();
    }
}
