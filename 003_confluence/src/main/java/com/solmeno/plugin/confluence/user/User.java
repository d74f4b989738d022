/*
 * Serializable read-only view of a user: key, name, email, full name and an anonymous flag.
 */
package com.solmeno.plugin.confluence.user;

import java.io.Serializable;

public interface User extends Serializable {

    public String getKey();

    public String getName();

    public String getEmail();

    public String getFullName();

    public boolean isAnonymous();
}
