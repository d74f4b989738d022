/*
 * Maps a custom shape library to the CustomLibrary table through ActiveObjects. Each library links
 * to its shapes, the user who created it, and, through UserToLibrary join rows, the users who
 * marked it as a favorite.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("CustomLibrary")
public interface CustomLibraryEntity extends Entity {

    String getUid();
    void setUid(String uid);

    @OneToMany
    CustomShapeEntity[] getShapes();

    @StringLength(127)
    String getName();
    @StringLength(127)
    void setName(String name);

    UserEntity getCreator();
    void setCreator(UserEntity user);

    String getPermissions();
    void setPermissions(String permissions);

    Date getCreateDate();
    void setCreateDate(Date date);

    Date getModifyDate();
    void setModifyDate(Date date);

    /**
     * ActiveObjects builds this by reading the UserToLibraryEntity rows whose getCustomLibrary
     * points at this library and returning each row's getUser.
     */
    @ManyToMany(value = UserToLibraryEntity.class, through = "getUser", reverse = "getCustomLibrary")
    UserEntity[] getFavoriteUsers();
}
