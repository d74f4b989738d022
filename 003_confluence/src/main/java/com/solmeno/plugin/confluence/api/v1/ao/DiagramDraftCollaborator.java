/*
 * Records one collaborator user key, up to 128 characters, for a diagram draft.
 * setDiagramDraftEntity sets the link that DiagramDraftEntity.getDraftCollaborators reads back.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("DraftCollaborator")
public interface DiagramDraftCollaborator extends Entity{

    @StringLength(128)
    String getUserKey();

    @StringLength(128)
    void setUserKey(String userkey);

    void setDiagramDraftEntity(DiagramDraftEntity diagramDraftEntity);

}
