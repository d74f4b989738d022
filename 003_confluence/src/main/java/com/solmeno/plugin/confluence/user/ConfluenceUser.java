/*
 * A mutable user bean whose four string properties are set one by one through setters and read
 * through the User interface; anonymity depends only on the key.
 */
package com.solmeno.plugin.confluence.user;

/**
 * The plugin's own user bean, filled from the host's user. The placeholder for "no user" has the
 * key "anonymous".
 */
public class ConfluenceUser implements User {

    /**
     * Serial version for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    private String key;
    private String name;
    private String email;
    private String fullName;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Compares with "anonymous".equals(key), so a null key gives false rather than an exception. A
     * user keyed "anonymous" counts as anonymous whatever its other fields hold.
     */
    @Override
    public boolean isAnonymous() {
        return "anonymous".equals(key);
    }
}
