/*
 * Looks up plugin users: the current one, one by key, or one by name.
 */
package com.solmeno.plugin.confluence.user;

public interface UserManager {
    public User getCurrentUser();
    public User getUserByKey(String userKey);
    public User getUserByName(String userName);
}
