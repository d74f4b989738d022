/*
 * Describes an embedded diagram: its attachment and page ids, embed URL, view count, activation
 * flag and file extension. There is no @Table annotation, so ActiveObjects derives the table name
 * from the interface.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;

public interface EmbDiagramEntity extends Entity {

    Long getAttachmentId();
    void setAttachmentId(Long id);
    
    Long getPageId();
    void setPageId(Long id);
    
    String getUid();
    void setUid(String uid);
    
    String getEmbedUrl();
    void setEmbedUrl(String embedUrl);
    
    Long getViewCount();
    void setViewCount(Long newViewCount);
    
    boolean isActivated();
    void setActivated(Boolean activated);
    
    String getExtension();
    void setExtension(String extension);
    
}
