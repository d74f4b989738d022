package com.solmeno.plugin.confluence.diagram;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.util.HtmlUtil;
import com.solmeno.plugin.confluence.exception.SolmenoException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identifies a diagram by the id of the content entity holding it plus its attachment file name.
 * Both must be set for the key to be valid.
 */
public class ConfluenceKey implements Key {

  private static final Logger logger = LoggerFactory.getLogger(ConfluenceKey.class);

  private String filename;
  private Long contentEntityObjectId;

  public ConfluenceKey() {
  }

  /**
   * Expects the Confluence descriptor; any other SolmenoAccessDescriptor implementation fails the
   * cast with ClassCastException.
   */
  public ConfluenceKey(SolmenoAccessDescriptor gad) {
    ConfluenceSolmenoAccessDescriptor cgad = (ConfluenceSolmenoAccessDescriptor) gad;
    this.filename = cgad.getFilename();
    this.contentEntityObjectId = cgad.getContentEntityObjectId();
  }

  public ConfluenceKey(Attachment attachment) {
    this.contentEntityObjectId = attachment.getContainer().getId();
    this.filename = attachment.getFileName();
  }
  
  public ConfluenceKey(long ceoid, String filename) {
    this.contentEntityObjectId = ceoid;
    this.filename = filename;
  }

  /**
   * Joins id and name with a dot, e.g. id 123 and "a.solmeno" give "123.a.solmeno". Returns null
   * while either part is missing.
   */
  public String get() {
    if (isValid()) {
      return contentEntityObjectId + "." + filename;
    }
    return null;
  }

  public boolean parse(String key) {
    if (key == null) {
      return false;
    }
    // Null input, or a key without a dot separating the id from the file name, is rejected
    // before any field changes.
    String[] values = key.split("\\.", 2);
    if (values.length != 2) {
      return false;
    }
    try {
      this.filename = URLDecoder.decode(values[1], StandardCharsets.UTF_8);
      // Long.decode also accepts "0x" and "#" hex prefixes and a leading zero for octal, so "010"
      // reads as 8.
      this.contentEntityObjectId = Long.decode(values[0]);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  public boolean isValid() {
    return (filename != null && contentEntityObjectId != null);
  }


  public String toXml() {
    if (logger.isDebugEnabled()) {
      logger.debug("Filename: {}", getFilename());
      logger.debug("Filename URL encoded: {}", HtmlUtil.urlEncode(getFilename()));
      try {
        logger.debug("Filename BYTES: {}", getFilename().getBytes(StandardCharsets.UTF_8)[0]);
      } catch (Exception e) {
        logger.error("e", e);
      }
    }
    return " name=\"" + StringEscapeUtils.escapeXml10(getFilename()) + "\" ceoid=\"" + getContentEntityObjectId() + "\" ";
  }

  /**
   * A null descriptor leaves the key unchanged; other descriptor types fail the cast.
   */
  public void parse(SolmenoAccessDescriptor gad) {
    if (gad == null) {
      return;
    }
    ConfluenceSolmenoAccessDescriptor cgad = (ConfluenceSolmenoAccessDescriptor) gad;
    this.contentEntityObjectId = cgad.getContentEntityObjectId();
    this.filename = cgad.getFilename();
  }

  /**
   * A missing or non-numeric pageId surfaces as SolmenoException. A missing name leaves filename
   * null and the key invalid.
   */
  public void parse(HttpServletRequest request) {
    this.filename = request.getParameter("name");
    try {
      this.contentEntityObjectId = new Long(request.getParameter("pageId"));
    } catch (NumberFormatException e) {
      throw new SolmenoException("invalid pageId", e);
    }

  }

  public String getFilename() {
    return filename;
  }

  public Long getContentEntityObjectId() {
    return contentEntityObjectId;
  }

  @Override
  public String toString() {
    return "ConfluenceKey{" +
        "filename='" + filename + '\'' +
        ", contentEntityObjectId=" + contentEntityObjectId +
        '}';
  }
}
