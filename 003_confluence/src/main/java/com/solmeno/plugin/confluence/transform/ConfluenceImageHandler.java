/*
 * Turns diagram image references into image URLs, resolving Confluence attachments itself when an
 * image carries a "ceoid" and a "filename" but no embedded data, and handing every other case to
 * DefaultImageHandler. The lookup first tries the content found by id through SolmenoPageManager
 * and then the "ceo" page stored in the TransformerOptions, which TransformerServiceManager sets
 * to the attachment's container before it transforms. The found attachment is returned as content
 * encoded by AttachmentUtils. getAttribute and parseLong turn missing or malformed attribute
 * values into ImageHandlerException so that callers see one exception type.
 */
package com.solmeno.plugin.confluence.transform;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Page;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.diagram.SolmenoPageManager;
import com.solmeno.plugin.confluence.util.AttachmentUtils;
import com.solmeno.transform.TransformerOptions;
import com.solmeno.transform.image.DefaultImageHandler;
import com.solmeno.transform.image.ImageHandlerException;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ImageHandler for Confluence.
 */
public class ConfluenceImageHandler extends DefaultImageHandler {

    private static final Logger log = LoggerFactory.getLogger(ConfluenceImageHandler.class);

    private final SolmenoPageManager solmenoPageManager;

    private final SolmenoAttachmentManager solmenoAttachmentManager;

    public ConfluenceImageHandler(SolmenoPageManager solmenoPageManager,
                                  SolmenoAttachmentManager solmenoAttachmentManager) {
        this.solmenoPageManager = solmenoPageManager;
        this.solmenoAttachmentManager = solmenoAttachmentManager;
    }

    @Override
    public String createImageUrl(Map<String, String> attributes, TransformerOptions transformerOptions)
        throws ImageHandlerException {
        // All three key conditions must hold; an image that already has "embeddedResourceData", or
        // lacks either key, goes to the superclass at the end.
        if (attributes.containsKey("ceoid") && attributes.containsKey("filename")
                && !attributes.containsKey("embeddedResourceData")) {
            // We handle this here by looking up the Confluence entity by id
            String ceoidValue = getAttribute(attributes, "ceoid");
            // A value such as "12a" fails here with ImageHandlerException rather than
            // NumberFormatException.
            long ceoid = parseLong(ceoidValue);
            String filename = getAttribute(attributes, "filename");
            log.debug("Getting attachment by ceoid={} filename={}", ceoid, filename);
            // first, try the page or blog post, whichever one this is
            Page page = solmenoPageManager.getPageOldWay(ceoid);
            // A null page from the id lookup is not an error while the options still hold a "ceo"
            // page; the cast requires that stored value to be a Page.
            if (page == null) {
                // second, try the container if it is an attachment
                page = (Page)transformerOptions.getProperty("ceo");
                if (page == null) {
                    // no container
                    throw new ImageHandlerException("ceo not found ceoid=" + ceoid);
                }
            }

            // From here the attachment is looked up by file name on whichever page was found; if
            // it is missing, the "ceo" page is searched as a last resort.
            Attachment attachment = solmenoAttachmentManager.getAttachmentOldWay(page, filename);
            if (attachment == null) {
                // third, try the page if there was no attachment on the page or blog post
                page = (Page)transformerOptions.getProperty("ceo");
                if (page == null) {
                    // no page, can't do anything further here
                    throw new ImageHandlerException("ceo not found ceoid=" + ceoid);
                }

                attachment = solmenoAttachmentManager.getAttachmentOldWay(page, filename);
                if (attachment == null) {
                    // none of the three cases worked
                    throw new ImageHandlerException("Attachment could not be found filename=" + filename);
                }
            }
            // The attachment's content is returned through AttachmentUtils rather than as a link,
            // so the result needs no further Confluence access.
            return AttachmentUtils.getContentAsBase64Uri(solmenoAttachmentManager, attachment);
        }
        // Images that are not resolved here get the default handling, including those with
        // embedded data.
        return super.createImageUrl(attributes, transformerOptions);
    }

    /**
     * Besides a missing key, the literal strings "undefined" and "null" are rejected, so a value
     * such as "null" never reaches parseLong.
     */
    public String getAttribute(Map<String, String> attributes, String key) throws ImageHandlerException {
        String value = attributes.get(key);
        if (value == null || "undefined".equals(value) || "null".equals(value)) {
            throw new ImageHandlerException("Attribute=" + key + " contains null value=" + value);
        }
        return value;
    }

    /**
     * Any parse failure, including null or an empty string, becomes ImageHandlerException with the
     * offending value in its message.
     */
    public long parseLong(String value) throws ImageHandlerException {
        try {
            return Long.parseLong(value);
        }
        catch (Exception e) {
            throw new ImageHandlerException("Could not parse long value=" + value);
        }
    }
}
