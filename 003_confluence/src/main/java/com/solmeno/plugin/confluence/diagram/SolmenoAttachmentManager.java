/*
 * Wraps Confluence attachment storage for diagrams, using AttachmentManager for the entity-based
 * OldWay methods and AttachmentService for Content lookups. Creating or updating a diagram checks
 * each file size against the global limit, then builds or changes Attachment objects in memory.
 * The preview image is named after the diagram plus "." and the image type's first extension.
 * Diagram and preview are then stored together through one saveAttachments call. The in-memory
 * helpers save nothing themselves, so their results must reach saveAttachmentsInOneCall, and the
 * Content-based write and history methods throw UnsupportedOperationException.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentBody;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.AttachmentService;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.SavableAttachment;
import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.solmeno.plugin.confluence.exception.ObjectNotFoundException;
import com.solmeno.plugin.confluence.util.ExpansionsUtil;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.transform.util.mime.MimeType;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SolmenoAttachmentManager {

    private final static Logger log = LoggerFactory.getLogger(SolmenoAttachmentManager.class);

    /**
     * Message carried by every UnsupportedOperationException this class throws.
     */
    private final static String NOT_IMPLEMENTED_ERR_TEXT = "not implemented";

    private final AttachmentManager attachmentManager;
    private final AttachmentService attachmentService;
    private final FormatHelper formatHelper;
    private final GlobalSettingsManager settingsManager;

    public Attachment getAttachmentOldWay(ContentEntityObject contentEntityObject, String attachmentName) {
        return attachmentManager.getAttachment(contentEntityObject, attachmentName);
    }

    public Content getAttachment(long pageId, String attachmentName) {
        return getAttachment(ContentId.of(pageId), attachmentName);
    }

    public Content getAttachment(Content pageId, String attachmentName) {
        return getAttachment(pageId.getId(), attachmentName);
    }

    /**
     * The metadata expansion lets getMediaType read mediaType from the result, and container,
     * space and version come back for callers; fetchOrNull gives null when the container has no
     * attachment with that filename.
     */
    public Content getAttachment(ContentId pageId, String attachmentName) {
        return attachmentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                .withContainerId(pageId)
                .withFilename(attachmentName)
                .fetchOrNull();
    }

    /**
     * Looks up by attachment id instead of container and filename, with the same expansions.
     */
    public Content getAttachment(long attachmentId) {
        return attachmentService.find(ExpansionsUtil.parse("space", "version", "container", "metadata"))
                .withId(ContentId.of(attachmentId))
                .fetchOrNull();
    }

    public Attachment getAttachmentOldWay(ContentEntityObject contentEntityObject, String attachmentName, Integer version) {
        // A null or zero version falls back to the name-only lookup, the same call
        // getLatestAttachmentOldWay uses; for example, version 3 asks for that version, while 0
        // behaves like getAttachmentOldWay(ceo, name).
        return version != null && version != 0 ? attachmentManager.getAttachment(contentEntityObject, attachmentName, version) : getAttachmentOldWay(contentEntityObject, attachmentName);
    }

    public Attachment getAttachmentOldWay(long attachmentId) {
        return attachmentManager.getAttachment(attachmentId);
    }

    public InputStream getAttachmentDataOldWay(Attachment attachment) {
        return attachmentManager.getAttachmentData(attachment);
    }

    /**
     * Only the body expansion is requested, and both a missing attachment and a body without the
     * requested representation end in ObjectNotFoundException.
     */
    public String getAttachmentData(ContentId attachmentId, ContentRepresentation contentRepresentation) {
        final Content attachmentWithBody = attachmentService.find(ExpansionsUtil.parse("body"))
                .withId(attachmentId)
                .fetch()
                .orElseThrow(() -> new ObjectNotFoundException("Attachment not found"));

        final ContentBody body = attachmentWithBody.getBody().get(contentRepresentation);
        if (body == null) {
            throw new ObjectNotFoundException("Attachment has no body");
        }
        return body.getValue();
    }

    public InputStream getAttachmentDataOld(Attachment attachment) {
        return attachmentManager.getAttachmentData(attachment);
    }

    /**
     * When metadata exists but has no mediaType entry, the map lookup yields null rather than the
     * empty string.
     */
    public String getMediaType(Content attachment) {
        // missing or empty metadata yields an empty media type
        return  attachment.getMetadata() == null || attachment.getMetadata().isEmpty() ? "" : (String) attachment.getMetadata().get("mediaType");
    }

    public List<Attachment> getAllVersionsOldWay(Attachment attachment) {
        return attachmentManager.getAllVersions(attachment);
    }

    public List<Content> getAllVersions(Content attachment) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * Both sizes are checked before anything changes, so an oversized diagram or image throws
     * while both attachments are still untouched. The diagram is updated without a version
     * override, and its version is then passed to the preview step, which gives that number to a
     * newly created preview. Both go to a single save, each carrying its current version.
     */
    public Attachment updateDiagramOldWay(final Attachment attachment,
                                   final InputStream attachmentStream, final long attachmentSize,
                                   final InputStream imageStream, final long imageSize,
                                   final MimeType mimeType, final MimeType imageType) {
        validateAttachmentSize(attachmentSize, attachment.getFileName());
        validateAttachmentSize(imageSize, attachment.getFileName() + imageType.getExtensions()[0]);
        // Version 0 makes updateAttachment leave the diagram's version as it already is on the
        // object.
        final Pair<Attachment, Attachment> updatedAttachment = updateAttachment(attachment, attachmentStream, attachmentSize, 0, mimeType);
        final Pair<Attachment, Attachment> updatedPreview = updatePreviewImageOldWay(updatedAttachment.getLeft(), imageStream, imageSize,
                updatedAttachment.getLeft().getVersion(), imageType);
        saveAttachmentsInOneCall(List.of(
                Triple.of(updatedAttachment, attachmentStream, updatedAttachment.getLeft().getVersion()),
                Triple.of(updatedPreview, imageStream, updatedPreview.getLeft().getVersion())));
        return updatedAttachment.getLeft();
    }

    public Content updateDiagram(final Content attachment,
                                        final InputStream attachmentStream, final long attachmentSize,
                                        final InputStream imageStream, final long imageSize,
                                        final MimeType mimeType, final MimeType imageType) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * The name is trimmed before validation and naming, so " flow " becomes "flow", and with a
     * first image extension of png the preview becomes "flow.png". Both new attachments are saved
     * in one call with no previous version and version 0, so saving leaves their versions as they
     * are.
     */
    public Pair<Attachment, Attachment> createOldWay(ContentEntityObject ceo, // parent page
                                          String diagramName,
                                          MimeType mimeType, InputStream diagramStream, long diagramSize,
                                          InputStream imageStream, long imageSize, MimeType imageType) {
        diagramName = diagramName.trim();
        validateAttachmentSize(diagramSize, diagramName);
        Attachment diagramAttachment = createAttachment(ceo,
                diagramName,
                mimeType.getContentType(),
                diagramSize,
                formatHelper.getText("solmeno.attachment.diagram.description"),
                diagramStream, 0);

        String ext = imageType.getExtensions()[0];

        validateAttachmentSize(imageSize, diagramName + "." + ext);
        Attachment imageAttachment = createAttachment(ceo,
                diagramName + "." + ext,
                imageType.getContentType(),
                imageSize,
                formatHelper.getText("solmeno.attachment.image.description"),
                imageStream, 0);

        saveAttachmentsInOneCall(ImmutableList.of(
                Triple.of(Pair.of(diagramAttachment, null), diagramStream, 0),
                Triple.of(Pair.of(imageAttachment, null), imageStream, 0)));
        return Pair.of(diagramAttachment, imageAttachment);
    }

    public Pair<Content, Content> create(Content page, // parent page
                                          String diagramName,
                                          MimeType mimeType, InputStream diagramStream, long diagramSize,
                                          InputStream imageStream, long imageSize, MimeType imageType) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * Looks up the preview as diagram filename + "." + first extension in the diagram's container.
     * A missing preview is created with the given version and paired with null. An existing one is
     * updated in place with version 0, which keeps its own version number, and is paired with its
     * historical copy. Nothing is saved here: callers pass the pair to saveAttachmentsInOneCall.
     */
    public Pair<Attachment, Attachment> updatePreviewImageOldWay(Attachment diagramAttachment, InputStream imageStream, long imageSize, int version,
                                                          MimeType imageType) {
        String ext = imageType.getExtensions()[0];
        Attachment image = attachmentManager.getAttachment(diagramAttachment.getContainer(),
                diagramAttachment.getFileName() + "." + ext);

        Pair<Attachment, Attachment> retPair;
        if (image == null) {
            image = createAttachment(diagramAttachment.getContainer(),
                    diagramAttachment.getFileName() + "." + ext,
                    imageType.getContentType(),
                    imageSize,
                    formatHelper.getText("solmeno.attachment.image.description"),
                    imageStream,
                    version);
            retPair = Pair.of(image, null);
        }
        else{
            retPair = updateAttachment(image, imageStream, imageSize, 0, imageType);
        }
        return retPair;
    }

    public Pair<Content, Content> updatePreviewImage(Content diagramAttachment, InputStream imageStream, long imageSize, int version,
                                                 MimeType imageType) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * First resolves the attachment found by container and filename, so the history is listed from
     * that entry even when an older version is passed in.
     */
    public List<Attachment> getAttachmentHistoryOldWay(Attachment attachment) {
        Attachment mostRecentAttachment = getLatestAttachmentOldWay(attachment);
        return attachmentManager.getAllVersions(mostRecentAttachment);

    }

    public List<Content> getAttachmentHistory(Content attachment) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public void saveAttachmentsOldWay(List<SavableAttachment> attachments) throws IOException {
        attachmentManager.saveAttachments(attachments);
    }

    public void saveAttachments(List<Content> attachments) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public Attachment getLatestAttachmentOldWay(Attachment attachment) {
        return attachmentManager.getAttachment(attachment.getContainer(), attachment.getFileName());
    }

    public Content getLatestAttachment(Content attachment) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public void removeAttachmentWithoutNotificationsOldWay(Attachment attachment) {
        attachmentManager.removeAttachmentWithoutNotifications(attachment);
    }

    public void removeAttachmentWithoutNotifications(Content attachment) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    public List<Attachment> getLatestVersionsOfAttachmentsOldWay(ContentEntityObject ceo) {
        return attachmentManager.getLatestVersionsOfAttachments(ceo);
    }

    public List<Content> getLatestVersionsOfAttachments(Content page) {
        throw new UnsupportedOperationException(NOT_IMPLEMENTED_ERR_TEXT);
    }

    /**
     * A null stream or zero size logs an error and returns null without touching the container.
     * Otherwise the attachment is added to the container in memory only. The stream is not read
     * here; it is handed later to SavableAttachment. A version is applied only when it is
     * positive.
     */
    private Attachment createAttachment(ContentEntityObject ceo,
                                               String filename,
                                               String contentType,
                                               long size,
                                               String description,
                                               InputStream is,
                                               int version) {
        if (is == null || size == 0) {
            log.error("No inputstream={} or 0 is size={}", is, size);
            return null;
        }
        validateAttachmentSize(size, filename);
        Attachment attachment = new Attachment(filename, contentType, size, description);
        ceo.addAttachment(attachment);
        if (version > 0) {
            attachment.setVersion(version);
        }
        attachment.setMinorEdit(true);
        return attachment;
    }

    /**
     * The clone must be taken before setFileSize and setMediaType so the historical copy keeps the
     * previous size and media type. Converting the clone, not the original, leaves the live
     * attachment as the current version. Returns (current, historical), or null after a debug log
     * when the stream is null or the size is zero.
     */
    private Pair<Attachment, Attachment> updateAttachment(Attachment attachment,
                                                               InputStream is,
                                                               long size,
                                                               int version,
                                                               MimeType mimeType) {
        if (is == null || size == 0) {
            log.debug("No inputstream={} or 0 is size={}", is, size);
            return null;
        }
        validateAttachmentSize(size, attachment.getFileName());
        Attachment oldAttachment = (Attachment) attachment.clone();
        oldAttachment.convertToHistoricalVersion();
        log.debug("old attachment={}", oldAttachment);
        attachment.setFileSize(size);
        attachment.setMediaType(mimeType.getContentType());
        if (version > 0) {
            attachment.setVersion(version);
        }
        attachment.setMinorEdit(true);
        return Pair.of(attachment, oldAttachment);
    }

    /**
     * Each triple is ((new, previous or null), data stream, version). Positive versions are
     * applied, and each entry is marked as a minor edit, before all of them go to saveAttachments
     * together. An IOException is logged and rethrown as UncheckedIOException, since neither
     * public caller declares it.
     */
    private void saveAttachmentsInOneCall(List<Triple<Pair<Attachment, Attachment>, InputStream, Integer>> attachments) {
        List<SavableAttachment> saveables = attachments.stream().map(att -> {
            Attachment newAttachment = att.getLeft().getLeft();
            Attachment oldAttachment = att.getLeft().getRight();
            InputStream is = att.getMiddle();
            int version = att.getRight();
            if (version > 0) {
                newAttachment.setVersion(version);
            }
            newAttachment.setMinorEdit(true);
            return new SavableAttachment(newAttachment, oldAttachment, is);
        }).collect(Collectors.toList());

        try {
            attachmentManager.saveAttachments(saveables);
        } catch (IOException e) {
            log.error("Unable to save attachment", e);
            throw new UncheckedIOException("Unable to save attachment", e);
        }
    }

    /**
     * Reads the global limit on every call, and only a size strictly above it fails: with a limit
     * of 1000, size 1000 passes and 1001 throws a RuntimeException naming the file and both sizes.
     */
    private void validateAttachmentSize(long size, String filename) throws RuntimeException {
        long maxAttachmentSize = settingsManager.getGlobalSettings().getAttachmentMaxSize();
        if (size > maxAttachmentSize) {
            throw new RuntimeException("Solmeno file '" + filename + "' of size " + size +
                    " bytes exceeds Confluence max attachment size of " + maxAttachmentSize + " bytes." );
        }
    }

    /**
     * Stores the four collaborators as given, with no other setup.
     */
    public SolmenoAttachmentManager(AttachmentManager attachmentManager,
                                          AttachmentService attachmentService,
                                          FormatHelper formatHelper,
                                          GlobalSettingsManager settingsManager) {
        this.attachmentManager = attachmentManager;
        this.attachmentService = attachmentService;
        this.formatHelper = formatHelper;
        this.settingsManager = settingsManager;
    }
}
