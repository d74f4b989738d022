// Stands in for the host's confluence.api.model.content.Version: only the members the plug-in calls.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.people.Person;

public class Version {
    private final int number;
    private final Person by;

    public Version(int number, Person by) {
        this.number = number;
        this.by = by;
    }

    public int getNumber() {
        return number;
    }

    public Person getBy() {
        return by;
    }
}
