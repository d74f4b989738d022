/*
 * Stores a user's key and name. Libraries point back to it as their creator, and favorite
 * libraries are reached through UserToLibraryEntity join rows.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;

public interface UserEntity extends Entity {

    String getKey();

    String getName();
    void setName(String name);
    
    void setKey(String key);

    @OneToMany
    CustomLibraryEntity[] getCustomLibraryEntities();

    @ManyToMany(value = UserToLibraryEntity.class, through = "getCustomLibrary", reverse = "getUser")
    CustomLibraryEntity[] getFavoriteLibraries();

}
