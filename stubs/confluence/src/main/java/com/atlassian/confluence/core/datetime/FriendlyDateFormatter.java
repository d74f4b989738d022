// Stands in for the host's confluence.core.datetime.FriendlyDateFormatter: only the members the plug-in calls.
package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.util.Date;

/** Here every date reads as its full date and time; the message key is the pattern itself. */
public class FriendlyDateFormatter {
    private final DateFormatter dateFormatter;

    public FriendlyDateFormatter(Date now, DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public Message getFormatMessage(Date date) {
        return new Message("{0}", new Object[] {dateFormatter.formatDateTime(date)});
    }
}
