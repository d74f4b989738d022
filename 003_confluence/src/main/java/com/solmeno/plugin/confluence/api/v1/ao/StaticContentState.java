/*
 * Stores one state string of at most 16 characters in the StaticContentState table.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("StaticContentState")
public interface StaticContentState extends Entity {

    @StringLength(16)
    String getState();
    @StringLength(16)
    void setState(String state);
}
