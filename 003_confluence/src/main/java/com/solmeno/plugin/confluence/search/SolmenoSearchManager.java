package com.solmeno.plugin.confluence.search;

import com.atlassian.confluence.pages.Attachment;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies Solmeno diagrams among attachments.
 * Indexing of Solmeno documents is done by our own content extractor.
 */
public class SolmenoSearchManager {
    private static final Logger logger = LoggerFactory.getLogger(SolmenoSearchManager.class);


    /**
     * Returns a boolean of whether the given Attachment has a Solmeno mime type
     */
    public boolean isSolmenoDoc(Attachment attachment) {
        if(ConfluenceDiagram.isSolmenoMimeType(attachment.getMediaType())) {
            logger.debug("isSolmenoDoc YES!");
            return true;
        }
        return false;
    }

}
