/*
 * Wraps one Confluence item held either as a REST-model Content or as a persistent
 * ContentEntityObject, and answers id, draft, type, creator and space questions the same way for
 * both. Every accessor checks hasContent first and reads from content when it is set, otherwise
 * from contentEntityObject, so at least one of the two must be non-null before such an accessor is
 * called.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentStatus;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HybridContent {

  /**
   * Takes priority over contentEntityObject whenever it is non-null, even if both are set.
   */
  private Content content;
  private ContentEntityObject contentEntityObject;

  public boolean hasContent() {
    return content != null;
  }

  public Object getAvailableContent() {
    return hasContent() ? content : contentEntityObject;
  }

  public ContentId getId() {
    return hasContent() ? content.getId() : contentEntityObject.getContentId();
  }

  public boolean isDraft() {
    return hasContent()
        ? content.getStatus().equals(ContentStatus.DRAFT)
        : contentEntityObject.isDraft();
  }

  public boolean isPage() {
    return hasContent()
        ? content.getType().equals(ContentType.PAGE)
        : contentEntityObject instanceof Page;
  }

  public boolean isComment() {
    return hasContent()
        ? content.getType().equals(ContentType.COMMENT)
        : contentEntityObject instanceof Comment;
  }

  /**
   * On the Content side the key comes from the version's author and is null when that user has no
   * key; on the entity side it is the creator's key.
   */
  public UserKey getCreatorUserKey() {
    return hasContent()
        ? content.getVersion().getBy().optionalUserKey().orElse(null)
        : contentEntityObject.getCreator().getKey();
  }

  public String getSpaceKey() {
    return hasContent()
        ? content.getSpace().getKey()
        : contentEntityObject.toPageContext().getSpaceKey();
  }

  public String getSpaceName() {
    if (hasContent()) {
      return content.getSpace().getName();
    } else {
      // The entity side only yields a space key, so the name is looked up by that key through the
      // container's spaceManager bean.
      SpaceManager spaceManager = (SpaceManager) ContainerManager.getInstance().getContainerContext()
          .getComponent("spaceManager");
      return spaceManager.getSpace(getSpaceKey()).getName();
    }
  }
}
