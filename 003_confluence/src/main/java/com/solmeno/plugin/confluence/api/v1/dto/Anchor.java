/*
 * A JAXB bean for one link target, written as an <anchor> element whose type, name, text and hash
 * child elements are read straight from the fields.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A link target on a page: an anchor macro ("{a}") or a heading ("h1." to "h6."), with its
 * localized kind name, its text and the hash that links to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "anchor")
public class Anchor {
    @XmlElement private String type;
    @XmlElement private String name;
    @XmlElement private String text;
    @XmlElement private String hash;

    /**
     * JAXB needs a no-argument constructor; all four fields then stay null.
     */
    public Anchor() {
    }

    public Anchor(String type, String name, String text, String hash) {
        this.type = type;
        this.name = name;
        this.text = text;
        this.hash = hash;
    }
}
