package com.solmeno.plugin.confluence.util;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentRepresentation;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.solmeno.plugin.confluence.diagram.SolmenoAttachmentManager;
import com.solmeno.plugin.confluence.exception.SolmenoConfigurationException;
import com.solmeno.plugin.confluence.exception.SolmenoException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentUtils {

    private static final Logger log = LoggerFactory.getLogger(AttachmentUtils.class);
    private static final String UNKNOWN_MIME_TYPE = "application/octet-stream";


    /**
     * Builds "data:<media type>;base64,<payload>" for new-style content, and throws
     * SolmenoException if the content is not an attachment. For example, the bytes "abc" encode to
     * "YWJj", giving "data:image/png;base64,YWJj".
     */
    public static String getContentAsBase64Uri(SolmenoAttachmentManager am, com.atlassian.confluence.api.model.content.Content attachment){
        verifyContentIsAttachmentType(attachment);
        byte[] imageBytes = am.getAttachmentData(attachment.getId(), ContentRepresentation.RAW).getBytes();
        byte[] imageBase64 = Base64.encodeBase64(imageBytes);
        // Base64 output is ASCII only, so the default charset used by new String does not change
        // the result.
        return "data:" + am.getMediaType(attachment) + ";base64," + new String(imageBase64);
    }

    /**
     * Get the old-style Confluence attachment as a base64 data URI, the same way as
     * {@link AttachmentUtils#getContentAsBase64Uri(SolmenoAttachmentManager, Content)} does for the new-style content.
     *
     * @param am - The attachment manager used to retrieve attachment data.
     * @param attachment - The attachment whose image to get
     * @return The base64 data URI for the image
     */
    public static String getContentAsBase64Uri(SolmenoAttachmentManager am, Attachment attachment){
        byte[] imageBytes;
        InputStream is = null;
        try{
            // The inner finally closes the stream even if reading fails. The outer catches then
            // wrap any read failure as a configuration error.
            try {
                is = am.getAttachmentDataOld(attachment);
                imageBytes = IOUtils.toByteArray(is);
            } finally{
                Utils.closeQuietly(is);
            }
        } catch (MalformedURLException e) {
            throw new SolmenoConfigurationException(e);
        } catch (IOException e) {
            throw new SolmenoConfigurationException(e);
        }
        byte[] imageBase64 = Base64.encodeBase64(imageBytes);
        return "data:" + attachment.getMediaType() + ";base64," + new String(imageBase64);
    }


    /**
     * Return svg or PNG, whichever is present; if both are present, return the one with the higher version.
     * If neither is present, return null.
     *
     * @param am           -
     * @param solmenoObject the old-style solmenoObject -you might have
     *                     to convert these by using am.getAttachmentOldWay()
     * @return - attachment
     */
    public static Attachment getImageAttachment(SolmenoAttachmentManager am, Attachment solmenoObject) {
        // Image renditions are sibling attachments named after the diagram file with a suffix. For
        // example, "flow" becomes "flow.svg" and "flow.png".
        Attachment svgImage = am.getAttachmentOldWay(solmenoObject.getContainer(), solmenoObject.getFileName() + ".svg");
        Attachment pngImage = am.getAttachmentOldWay(solmenoObject.getContainer(), solmenoObject.getFileName() + ".png");
        if (svgImage == null) {
            return pngImage;
        }
        if (pngImage == null) {
            return svgImage;
        }
        // Only a strictly higher SVG version wins. When the versions are equal, the PNG is
        // returned.
        return svgImage.getVersion() > pngImage.getVersion() ? svgImage : pngImage;
    }

    /**
     * Return svg or PNG, whichever is present; if both are present, return the one with the higher version.
     * If neither is present, return null.
     *
     * @param am           -
     * @param solmenoObject the old-style solmenoObject -you might have
     *                     to convert these by using am.getAttachmentOldWay()
     * @param version      -
     * @return - attachment
     */
    public static Attachment getImageAttachment(SolmenoAttachmentManager am, Attachment solmenoObject, Integer version) {
        Attachment svgImage = am.getAttachmentOldWay(solmenoObject.getContainer(), solmenoObject.getFileName() + ".svg", version);
        Attachment pngImage = am.getAttachmentOldWay(solmenoObject.getContainer(), solmenoObject.getFileName() + ".png", version);
        if (svgImage == null) {
            return pngImage;
        }
        if (pngImage == null) {
            return svgImage;
        }
        return svgImage.getVersion() > pngImage.getVersion() ? svgImage : pngImage;
    }

    public static String getImageAttachmentMimeType(SolmenoAttachmentManager am, Attachment attachment, Integer version) {
        Attachment a = getImageAttachment(am, attachment, version);
        // Falls back to application/octet-stream when neither rendition exists for that version.
        return a != null ? a.getMediaType() : UNKNOWN_MIME_TYPE;
    }

    /**
     * @param am           -
     * @param attachmentId -
     * @param version      -
     * @return - string of mimetype
     */
    public static String getImageAttachmentMimeType(SolmenoAttachmentManager am, long attachmentId, Integer version) {
        Attachment attachment = am.getAttachmentOldWay(attachmentId);
        // An unknown attachment id also yields the fallback type, instead of failing.
        Attachment a = attachment != null ? getImageAttachment(am, attachment, version) : null;
        return a != null ? a.getMediaType() : UNKNOWN_MIME_TYPE;
    }

    public static String getImageAttachmentMimeType(SolmenoAttachmentManager am, Attachment attachment) {
        Attachment aImg = getImageAttachment(am, attachment);
        return aImg != null ? aImg.getMediaType() : UNKNOWN_MIME_TYPE;
    }

    /**
     * Group 1 captures the displayName text. The lazy match stops at the first closing parameter
     * tag.
     */
    private static final Pattern DISPLAYNAMEPATTERN = Pattern.compile("<ac:parameter ac:name=\"displayName\">(.+?)</ac:parameter>");

    /**
     * Retrieve the display name from a Solmeno macro
     * on a page.
     *
     * @param attachment - The ConfluenceAttachment
     * @return - String
     */
    public static String getDisplayName(Attachment attachment) {
        // A null attachment returns "", the same result as finding no matching macro.
        if (attachment == null) {
            return "";
        }

        ContentEntityObject ceo = attachment.getContainer();
        // For an attachment on a comment, the comment's container is used. toPageContext then
        // resolves the entity whose body is searched.
        if (ceo instanceof Comment) {
            ceo = ((Comment) ceo).getContainer();
        }
        ceo = (ContentEntityObject) ceo.toPageContext().getEntity();
        String name = attachment.getFileName();
        String body = ceo.getBodyAsString();
        // Each match ends at the first closing structured-macro tag after its opening tag. Without
        // DOTALL, "." does not cross line breaks, so a macro matches only if it sits on one line.
        Pattern solmenoMacroPattern = Pattern.compile("<ac:structured-macro.*?ac:name=\"solmeno\".*?>.*?</ac:structured-macro>");
        // Pattern.quote treats the file name literally, so dots or brackets in it are not read as
        // regex. String.valueOf turns a null name into "null".
        Pattern solmenoMacroByNamePattern = Pattern.compile("<ac:parameter[^>]*?ac:name=\"name\".*?>" + Pattern.quote(String.valueOf(name)) + "</ac:parameter>");
        Matcher matcher = solmenoMacroPattern.matcher(body);
        while (matcher.find()) {
            String macroXML = body.substring(matcher.start(), matcher.end());
            Matcher displayNameMatcher = DISPLAYNAMEPATTERN.matcher(macroXML);
            Matcher solmenoMacroByNameMatcher = solmenoMacroByNamePattern.matcher(macroXML);
            // Both the name and the displayName must be found in the same macro. The first such
            // macro wins.
            if (solmenoMacroByNameMatcher.find() && displayNameMatcher.find()) {
                String displayName = displayNameMatcher.group(1);
                return displayName;
            }
        }
        return "";
    }

    private static void verifyContentIsAttachmentType(com.atlassian.confluence.api.model.content.Content attachment) {
        if (!attachment.getType().equals(ContentType.ATTACHMENT)) {
            throw new SolmenoException("Provided Content is not attachment!");
        }
    }
}
