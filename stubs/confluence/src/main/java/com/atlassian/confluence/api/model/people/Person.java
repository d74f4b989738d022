// Stands in for the host's confluence.api.model.people.Person: only the members the plug-in calls.
package com.atlassian.confluence.api.model.people;

import com.atlassian.sal.api.user.UserKey;

import java.util.Optional;

public class Person {
    private final UserKey userKey;

    public Person(UserKey userKey) {
        this.userKey = userKey;
    }

    public Optional<UserKey> optionalUserKey() {
        return Optional.ofNullable(userKey);
    }
}
