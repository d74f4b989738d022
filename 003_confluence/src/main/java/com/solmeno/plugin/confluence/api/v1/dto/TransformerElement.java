/*
 * Describes one import format taken from a MimeType: its content type and its file extensions as a
 * list.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.transform.util.mime.MimeType;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A format the plugin can import: its content type and file extensions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TransformerElement {
    @XmlElement private String contentType;
    @XmlElement private List<String> extensions;

    public TransformerElement() {
    }

    public TransformerElement(MimeType mimeType) {
        this.contentType = mimeType.getContentType();
        // Arrays.asList wraps the array from getExtensions() as a fixed-size list without copying
        // it.
        this.extensions = Arrays.asList(mimeType.getExtensions());
    }
}
