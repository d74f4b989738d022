/*
 * Stores one shape of a custom library in the CustomShape table. Its data and thumbnail go in
 * unbounded text columns, with a hash of at most 64 characters, a position and the owning library.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("CustomShape")
public interface CustomShapeEntity extends Entity {

    String getUid();

    void setUid(String uid);

    @StringLength(StringLength.UNLIMITED) String getData();
    @StringLength(StringLength.UNLIMITED) void setData(String data);

    @StringLength(StringLength.UNLIMITED) String getThumbnail();
    @StringLength(StringLength.UNLIMITED) void setThumbnail(String thumbnail);

    @StringLength(64) String getHash();
    @StringLength(64) void setHash(String hash);

    /**
     * This is the shape's position within its library, and CustomShapeComparator sorts shapes by
     * it.
     */
    Integer getOrder();
    void setOrder(Integer order);

    String getName();
    void setName(String name);

    CustomLibraryEntity getCustomLibrary();
    void setCustomLibrary(CustomLibraryEntity customLibrary);
}
