/*
 * Declares counting and paging of removed-attachment records, adding one record, and reading or
 * setting a completion state.
 */
package com.solmeno.plugin.confluence.util;

import com.solmeno.plugin.confluence.api.v1.ao.StaticContentRemoved;

public interface StaticContentManager {
     int getAttachmentCount();
     StaticContentRemoved[] getStaticContentListings(int offset, int limit);
     void removeAttachment(String attId, String attName, String pageName, String spaceName);
     void setFinished();
     String getState();
}
