/*
 * Marshals an image reference in the older format as an <image> element with two attributes: the
 * id of the attachment's containing content object, and the attachment's file name.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.diagram.ConfluenceImage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "image")
public class LegacyImageElement {
    /**
     * Holds the container's id, not the attachment's own id.
     */
    @XmlAttribute
    private long ceoid;

    @XmlAttribute
    private String filename;
    
    public LegacyImageElement() {}

    /**
     * Both values are read through getAttachment(), so the image must have an attachment that has
     * a container.
     */
    public LegacyImageElement(ConfluenceImage confluenceImage) {
        this.ceoid = confluenceImage.getAttachment().getContainer().getId();
        this.filename = confluenceImage.getAttachment().getFileName();
    }


    public long getCeoid() {
        return ceoid;
    }


    public void setCeoid(long ceoid) {
        this.ceoid = ceoid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
