/*
 * Holds a diagram draft in the DiagramDraft table: its page id, name, owning user key and last
 * change time. The content lives in a separate DraftContentEntity row, and the collaborators are
 * DiagramDraftCollaborator rows that point back at the draft.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("DiagramDraft")
public interface DiagramDraftEntity extends Entity{

    /**
     * The ID primary key is declared explicitly as a non-null, auto-increment column instead of
     * being left to the Entity default.
     */
    @Override
    @NotNull
    @AutoIncrement
    @PrimaryKey("ID")
    int getID();

    String getUuid();

    void setUuid(String uuid);

    @StringLength(32)
    String getPageId();

    @StringLength(32)
    void setPageId(String pageId);

    @StringLength(128)
    String getName();

    @StringLength(128)
    void setName(String name);

    @StringLength(128)
    String getUserKey();

    @StringLength(128)
    void setUserKey(String userkey);

    Date getLastModified();

    void setLastModified(Date lastModified);

    @OneToOne
    DraftContentEntity getDraftContent();

    @OneToMany
    DiagramDraftCollaborator[] getDraftCollaborators();




}
