// Stand-in for the host's AttachmentManager: attachments of the in-memory site, every version with its data.
package com.atlassian.confluence.standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.SavableAttachment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SiteAttachmentManager implements AttachmentManager {
    private final Site site;

    SiteAttachmentManager(Site site) {
        this.site = site;
    }

    @Override
    public Attachment getAttachment(ContentEntityObject content, String fileName) {
        return getLatestVersionsOfAttachments(content).stream()
                .filter(a -> a.getFileName().equals(fileName)).findFirst().orElse(null);
    }

    @Override
    public Attachment getAttachment(ContentEntityObject content, String fileName, int version) {
        Attachment latest = getAttachment(content, fileName);
        return latest == null ? null : getAllVersions(latest).stream()
                .filter(a -> a.getVersion() == version).findFirst().orElse(null);
    }

    @Override
    public Attachment getAttachment(long id) {
        ContentEntityObject content = site.getById(id);
        return content instanceof Attachment && !content.isDeleted() ? (Attachment) content : null;
    }

    @Override
    public InputStream getAttachmentData(Attachment attachment) {
        byte[] bytes = site.data.get(Site.dataKey(attachment.getId(), attachment.getVersion()));
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** Newest first. */
    @Override
    public List<Attachment> getAllVersions(Attachment attachment) {
        List<Attachment> versions = new ArrayList<>();
        Attachment latest = getAttachment(attachment.getId());
        if (latest != null) {
            versions.add(latest);
            site.history.getOrDefault(latest.getId(), List.of()).forEach(a -> versions.add((Attachment) a));
        }
        return versions;
    }

    @Override
    public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
        return site.currentContents().stream()
                .filter(c -> c instanceof Attachment && ((Attachment) c).getContainer() != null
                        && ((Attachment) c).getContainer().getId() == content.getId())
                .map(c -> (Attachment) c).collect(Collectors.toList());
    }

    /** A new attachment gets an id; one with a previous version becomes the next version. Each keeps its data. */
    @Override
    public void saveAttachments(List<SavableAttachment> attachments) throws IOException {
        for (SavableAttachment savable : attachments) {
            Attachment attachment = savable.getAttachment();
            byte[] bytes = savable.getData().readAllBytes();
            site.save(attachment, savable.getPreviousVersion());
            site.data.put(Site.dataKey(attachment.getId(), attachment.getVersion()), bytes);
            ContentEntityObject container = attachment.getContainer();
            if (container != null && !container.getAttachments().contains(attachment)) {
                container.addAttachment(attachment);
            }
        }
    }

    @Override
    public void removeAttachmentWithoutNotifications(Attachment attachment) {
        Attachment latest = getAttachment(attachment.getId());
        if (latest == null) {
            return;
        }
        site.contents.remove(latest.getId());
        site.history.remove(latest.getId());
        site.data.keySet().removeIf(key -> key.startsWith(latest.getId() + ":"));
        if (latest.getContainer() != null) {
            latest.getContainer().removeAttachment(latest);
        }
    }
}
