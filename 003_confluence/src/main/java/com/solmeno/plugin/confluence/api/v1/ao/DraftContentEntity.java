/*
 * Keeps a draft's full content in an unbounded text column, separate from the draft row itself.
 * setDraftEntity sets the link that DiagramDraftEntity.getDraftContent follows.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("DraftContent")
public interface DraftContentEntity extends Entity {

    @StringLength(StringLength.UNLIMITED)
    String getContent();

    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);

    void setDraftEntity(DiagramDraftEntity draftEntity);
    DiagramDraftEntity getDraftEntity();
}
