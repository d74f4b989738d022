/*
 * Contract for diagrams kept as attachments on content. Each diagram is a gon attachment paired
 * with a preview image attachment; either create method makes both, and update stores a new
 * version of both. The two validate methods check names and throw SolmenoException. Reads go by
 * attachment id or by an already loaded Attachment, optionally for a given version. find searches
 * the diagrams the current user may see, importDiagram converts uploaded files, and
 * getDiagramImageMap builds link maps.
 */
package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchSort;
import com.solmeno.plugin.confluence.api.v1.dto.DiagramElement;
import com.solmeno.plugin.confluence.exception.SolmenoException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Diagrams stored as attachments: a diagram attachment (gon) with its preview image attachment.
 */
public interface DiagramManager {

    /**
     * @throws SolmenoException if the name is invalid or the content already holds a diagram or an
     *                          image of that name
     */
    void validate(ContentEntityObject ceo, String diagramName);

    /**
     * @throws SolmenoException if the name is blank or holds a forbidden character
     */
    void validate(String diagramName);

    /**
     * @param gon   the diagram's JSON
     * @param image the preview image as a data URL
     * @return the diagram attachment and the image attachment
     */
    Pair<Attachment, Attachment> create(ContentEntityObject ceo, String diagramName, String gon, String image);

    /**
     * Stream form of create: the diagram data and the image arrive as streams, with the image's
     * byte length and content type given separately. It returns the diagram and image attachments
     * as a pair.
     */
    Pair<Attachment, Attachment> create(ContentEntityObject ceo, String diagramName, InputStream solmenoData, InputStream pngImage,
                                        long pngLength, String contentType) throws SolmenoException;

    /** The diagram's content as gon, converted from the older XML format if need be. */
    String getContent(Attachment attachment);

    List<Attachment> getHistory(long attachmentId);

    /** Stores a new version of the diagram and of its preview image. */
    Attachment update(long attachmentId, InputStream solmenoData, InputStream pngImage, long pngBytes, String contentType)
            throws SolmenoException;

    Attachment get(long attachmentId);

    byte[] getThumbnail(long attachmentId, Integer version);

    byte[] getThumbnail(Attachment attachment, Integer version);

    byte[] getPreviewImage(long attachmentId, @Nullable Integer version);

    byte[] getPreviewImage(Attachment attachment, @Nullable Integer version);

    /** Diagrams the current user may see, by space, name and creator (each optional). */
    List<SearchResult> find(String spaceKey, String name, Integer index, Integer results, SearchSort sort, String creatorName);

    /** Converts an uploaded file (picked by its name's extension) to a diagram; null for an empty name. */
    DiagramElement importDiagram(File tempFile, String fileName) throws IOException;

    int getDiagramCount();

    /** The HTML image map of the diagram's links, or null. */
    String getDiagramImageMap(Attachment attachment, String mapName, float scale);
}
