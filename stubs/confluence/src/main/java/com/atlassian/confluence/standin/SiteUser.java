// Stand-in for the host's user objects: a plain user of the in-memory site.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;

import java.io.Serializable;
import java.util.Locale;

/** Public with public getters: the plug-in reads users by reflection. */
public class SiteUser implements ConfluenceUser, Serializable {
    private final UserKey key;
    private final String name;
    private final String fullName;
    private final String email;
    private Locale locale;

    public SiteUser(UserKey key, String name, String fullName, String email) {
        this.key = key;
        this.name = name;
        this.fullName = fullName;
        this.email = email;
    }

    @Override
    public UserKey getKey() {
        return key;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /** The locale the user chose, or null to follow the site's. */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SiteUser && key.equals(((SiteUser) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
