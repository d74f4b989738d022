/*
 * Names the two permission levels, each paired with the lowercase string that getValue returns.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

public enum CustomLibraryPermissions {
    EVERYONE("everyone"),
    OWNER("owner");

    private String value;

    private CustomLibraryPermissions(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
