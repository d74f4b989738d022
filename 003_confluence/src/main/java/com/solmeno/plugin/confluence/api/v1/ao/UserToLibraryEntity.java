/*
 * Join row that pairs one user with one library. Both ManyToMany favorite links, on the user side
 * and the library side, are built from these rows.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.Table;

@Table("UserToLibrary")
public interface UserToLibraryEntity extends Entity {

    void setCustomLibrary(CustomLibraryEntity entity);
    CustomLibraryEntity getCustomLibrary();

    void setUser(UserEntity entity);
    UserEntity getUser();

}
