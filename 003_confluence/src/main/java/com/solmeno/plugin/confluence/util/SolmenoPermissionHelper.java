/*
 * Checks whether attachments and pages, blog posts or comments may be viewed, edited or deleted,
 * returning the looked-up item on success. Each OrThrow method checks the licence first, then
 * fetches the item through the Confluence API services, and for edit or delete asks
 * ContentPermissionUtils through a HybridContent; a view check passes when the fetch itself
 * succeeds. The boolean methods run the matching OrThrow method through getBool and turn its
 * failures into false.
 */
package com.solmeno.plugin.confluence.util;

import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_DIAGRAM_FOUND_ERROR;
import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_EDIT_PERMISSION_ERROR;
import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_PAGE_OR_BLOG_FOUND_ERROR;
import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_REMOVE_PERMISSION_ERROR;
import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_SPACE_FOUND_ERROR;
import static com.solmeno.plugin.confluence.util.SolmenoErrorCodes.NO_VIEW_PERMISSION_ERROR;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.Space;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.content.SpaceService;
import com.atlassian.confluence.license.exception.LicenseException;
import com.atlassian.confluence.pages.Draft;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.exception.SolmenoAuthorizationException;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Builder
@AllArgsConstructor
public class SolmenoPermissionHelper {

  private final AttachmentService attachmentService;
  private final ContentService contentService;
  private final SpaceService spaceService;
  private final ContentPermissionUtils permissionUtils;
  private final SolmenoLicenseManager solmenoLicenseManager;
  private final FormatHelper formatHelper;
  private final SolmenoPageManager solmenoPageManager;

  public Content canViewAttachmentOrThrow(long attachmentId) {
    return canViewAttachmentOrThrow(ContentId.of(attachmentId));
  }

  public HybridContent canViewPageOrBlogpostOrThrow(long pageId) {
    return canViewPageOrBlogpostOrThrow(ContentId.of(pageId));
  }

  public HybridContent canEditPageOrBlogpostOrThrow(long pageId) {
    return canEditPageOrBlogpostOrThrow(ContentId.of(pageId));
  }

  public Content canDeleteAttachmentOrThrow(long attachmentId) {
    return canDeleteAttachmentOrThrow(ContentId.of(attachmentId));
  }

  public Content canEditAttachmentOrThrow(long attachmentId) {
    return canEditAttachmentOrThrow(ContentId.of(attachmentId));
  }

  public Content canEditAttachmentOrThrow(long pageId, String attachmentName) {
    return canEditAttachmentOrThrow(ContentId.of(pageId), attachmentName);
  }

  public Content canViewAttachmentOrThrow(ContentId attachmentId) {
    // The licence check runs outside throwableWrapper, so an invalid licence surfaces as
    // LicenseException rather than as the view-permission error.
    checkLicence();
    // A not-found or authorization failure from the lookup is replaced by a view-permission error;
    // that error is built before the lookup runs and does not carry the original cause.
    return throwableWrapper(this::getAttachmentOrThrow, attachmentId,
        new SolmenoAuthorizationException(formatHelper.getText(NO_VIEW_PERMISSION_ERROR.getValue())));
  }

  public HybridContent canViewPageOrBlogpostOrThrow(ContentId pageId) {
    checkLicence();
    return throwableWrapper(this::getPageOrBlogpostOrCommentOrThrow, pageId,
        new SolmenoAuthorizationException(formatHelper.getText(NO_VIEW_PERMISSION_ERROR.getValue())));
  }

  public Content canDeleteAttachmentOrThrow(ContentId attachmentId) {
    checkLicence();
    // Lookup comes before the permission check, so a missing attachment yields the not-found error
    // rather than a permission error.
    Content attachment = getAttachmentOrThrow(attachmentId);
    return validateDelete(attachment);
  }

  public Content canEditAttachmentOrThrow(ContentId attachmentId) {
    checkLicence();
    Content attachment = getAttachmentOrThrow(attachmentId);
    return validateEdit(attachment);
  }

  public Content canEditAttachmentOrThrow(ContentId pageId, String attachmentName) {
    checkLicence();
    Content attachment = getAttachmentOrThrow(pageId, attachmentName);
    return validateEdit(attachment);
  }

  public HybridContent canEditPageOrBlogpostOrThrow(ContentId pageId) {
    checkLicence();
    HybridContent page = getPageOrBlogpostOrCommentOrThrow(pageId);
    return validateEdit(page);
  }

  public Content canEditPageOrBlogpostOrThrow(String spaceKey, String pageName) {
    checkLicence();
    // The space is resolved while the query is being built, so an unknown space key throws the
    // space error before any page query runs.
    Content page = getPageOrBlogpostOrThrow(spaceKey, pageName);
    return validateEdit(page);
  }

  /**
   * Takes an already built HybridContent, so no lookup happens; only the licence and edit
   * permission are checked.
   */
  public HybridContent canEditContentOrThrow(HybridContent content) {
    checkLicence();
    return validateEdit(content);
  }

  public boolean canViewAttachment(long attachmentId) {
    return canViewAttachment(ContentId.of(attachmentId));
  }

  public boolean canEditAttachment(long attachmentId) {
    return canEditAttachment(ContentId.of(attachmentId));
  }

  public boolean canDeleteAttachment(long attachmentId) {
    return canDeleteAttachment(ContentId.of(attachmentId));
  }

  public boolean canEditPageOrBlogpost(long pageId) {
    return canEditPageOrBlogpost(ContentId.of(pageId));
  }

  /**
   * A false result covers an invalid licence, a missing attachment and a denied permission alike.
   */
  public boolean canViewAttachment(ContentId attachmentId) {
    return getBool(this::canViewAttachmentOrThrow, attachmentId);
  }

  public boolean canEditAttachment(ContentId attachmentId) {
    return getBool(this::canEditAttachmentOrThrow, attachmentId);
  }

  public boolean canDeleteAttachment(ContentId attachmentId) {
    return getBool(this::canDeleteAttachmentOrThrow, attachmentId);
  }

  public boolean canEditPageOrBlogpost(ContentId pageId) {
    return getBool(this::canEditPageOrBlogpostOrThrow, pageId);
  }

  /**
   * Throws LicenseException with the manager's error text when the licence is not valid; every
   * public can method reaches this first, directly or through its OrThrow variant.
   */
  private void checkLicence() {
    if (!solmenoLicenseManager.isValid()) {
      throw new LicenseException(solmenoLicenseManager.getLicenseError());
    }
  }

  /**
   * Expands space, version, container and metadata so the space key and version author can be read
   * from the returned Content; a miss reports the diagram not-found message.
   */
  private Content getAttachmentOrThrow(ContentId attachmentId) {
    return attachmentService
        .find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
        .withId(attachmentId)
        .fetch()
        .orElseThrow(() -> new ObjectNotFoundException(
            formatHelper.getText(NO_DIAGRAM_FOUND_ERROR.getValue())));
  }

  /**
   * Finds the attachment by file name inside the given page container instead of by its own id.
   */
  private Content getAttachmentOrThrow(ContentId pageId, String attachmentName) {
    return attachmentService
        .find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
        .withContainerId(pageId)
        .withFilename(attachmentName)
        .fetch()
        .orElseThrow(() -> new ObjectNotFoundException(
            formatHelper.getText(NO_DIAGRAM_FOUND_ERROR.getValue())));
  }

  /**
   * Queries pages, blog posts and comments of any status by id; when nothing matches it falls back
   * to the personal draft from solmenoPageManager, so the result holds either an API Content or a
   * Draft entity but not both.
   */
  private HybridContent getPageOrBlogpostOrCommentOrThrow(ContentId pageId) {
    HybridContent hybridContent = new HybridContent();
    Optional<Content> page = contentService
        .find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
        .withAnyStatus()
        .withType(ContentType.PAGE, ContentType.BLOG_POST, ContentType.COMMENT)
        .withId(pageId)
        .fetch();
    if (page.isEmpty()) {
      Draft draft = getPageOrBlogpostPersonalDraftOrThrow(pageId);
      hybridContent.setContentEntityObject(draft);
    } else {
      hybridContent.setContent(page.get());
    }
    return hybridContent;

  }

  /**
   * A null draft means neither stored content nor a personal draft exists for the id, so the
   * page-or-blog not-found error is thrown.
   */
  private Draft getPageOrBlogpostPersonalDraftOrThrow(ContentId pageId) {
    Draft draft = solmenoPageManager.getPersonalDraft(pageId.asLong());
    if (draft == null) {
      throw new ObjectNotFoundException(
          formatHelper.getText(NO_PAGE_OR_BLOG_FOUND_ERROR.getValue()));
    } else {
      return draft;
    }
  }

  private Content getPageOrBlogpostOrThrow(String spaceKey, String pageName) {
    return contentService
        .find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
        .withAnyStatus()
        .withType(ContentType.PAGE, ContentType.BLOG_POST)
        .withSpace(getSpaceOThrow(spaceKey))
        .withTitle(pageName)
        .fetch()
        .orElseThrow(() -> new ObjectNotFoundException(
            formatHelper.getText(NO_PAGE_OR_BLOG_FOUND_ERROR.getValue())));
  }

  /**
   * Matches a space by its key; an unknown key raises the space not-found error.
   */
  private Space getSpaceOThrow(String spaceKey) {
    return spaceService
        .find()
        .withKeys(spaceKey)
        .fetch()
        .orElseThrow(() -> new ObjectNotFoundException(
            formatHelper.getText(NO_SPACE_FOUND_ERROR.getValue())));
  }

  /**
   * Wraps the Content with a null entity so ContentPermissionUtils sees the API side, then unwraps
   * the same Content on success.
   */
  private Content validateEdit(Content content) {
    return validateEdit(new HybridContent(content, null)).getContent();
  }

  private Content validateDelete(Content content) {
    return validateDelete(new HybridContent(content, null)).getContent();
  }

  /**
   * Returns its argument unchanged when editing is allowed, so callers can return the checked item
   * directly; otherwise throws the edit-permission error.
   */
  private HybridContent validateEdit(HybridContent hybridContent) {
    if (!permissionUtils.canEdit(hybridContent)) {
      throw new SolmenoAuthorizationException(
          formatHelper.getText(NO_EDIT_PERMISSION_ERROR.getValue()));
    }
    return hybridContent;
  }

  /**
   * Same pattern as the edit check, but asks canDelete and throws the remove-permission error.
   */
  private HybridContent validateDelete(HybridContent hybridContent) {
    if (!permissionUtils.canDelete(hybridContent)) {
      throw new SolmenoAuthorizationException(
          formatHelper.getText(NO_REMOVE_PERMISSION_ERROR.getValue()));
    }
    return hybridContent;
  }

  /**
   * Calls the function only to see whether it throws: a normal return maps to true and the three
   * handled exception types map to false, while any other exception still propagates.
   */
  public <T, R> boolean getBool(Function<T, R> function, T input) {
    try {
      function.apply(input);
      return true;
    } catch (LicenseException | ObjectNotFoundException | SolmenoAuthorizationException e) {
      return false;
    }
  }

  public <T, E, R> boolean getBool(BiFunction<T, E, R> function, T input1, E input2) {
    try {
      function.apply(input1, input2);
      return true;
    } catch (LicenseException | ObjectNotFoundException | SolmenoAuthorizationException e) {
      return false;
    }
  }

  /**
   * SneakyThrows lets the given Throwable be rethrown without a throws clause even if it is
   * checked; only the three handled exception types are replaced, others pass through unchanged.
   */
  @SneakyThrows
  public <T, R> R throwableWrapper(Function<T, R> function, T input, Throwable newThrowable) {
    try {
      return function.apply(input);
    } catch (LicenseException | ObjectNotFoundException | SolmenoAuthorizationException e) {
      throw newThrowable;
    }
  }

  /**
   * Two-argument form of the same replacement.
   */
  @SneakyThrows
  public <T, E, R> R throwableWrapper(
      BiFunction<T, E, R> function, T input1, E input2, Throwable newThrowable) {
    try {
      return function.apply(input1, input2);
    } catch (LicenseException | ObjectNotFoundException | SolmenoAuthorizationException e) {
      throw newThrowable;
    }
  }

}
