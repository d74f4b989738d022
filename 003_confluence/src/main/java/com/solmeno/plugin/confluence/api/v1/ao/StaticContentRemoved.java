/*
 * Maps rows of the StaticContent table. Each row names an attachment by id (up to 50 characters)
 * and by name, along with its page and space names (up to 256 characters each).
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import net.java.ao.Entity;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("StaticContent")
public interface StaticContentRemoved extends Entity {

    @StringLength(50)
    String getAttachmentId();
    @StringLength(50)
    void setAttachmentId(String attachmentId);

    @StringLength(256)
    String getAttachmentName();
    @StringLength(256)
    void setAttachmentName(String attachmentName);

    @StringLength(256)
    String getPageName();
    @StringLength(256)
    void setPageName(String pageName);

    @StringLength(256)
    String getSpaceName();
    @StringLength(256)
    void setSpaceName(String spaceName);
}
