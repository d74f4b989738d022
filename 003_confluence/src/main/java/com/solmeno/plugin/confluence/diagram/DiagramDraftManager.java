/*
 * Contract for diagram drafts: created per user and page, fetched by uuid and MIME type, listed or
 * deleted by a page-and-file Key.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.user.ConfluenceUser;
import com.solmeno.transform.util.mime.MimeType;

import java.util.List;

public interface DiagramDraftManager {

  ConfluenceDiagram create(ConfluenceUser user, long pageId, String name, String content);

  List<ConfluenceDiagram> getIndex(Key key);

  ConfluenceDiagram get(String uuid, MimeType mimeType);

  void delete(Key key);

}
