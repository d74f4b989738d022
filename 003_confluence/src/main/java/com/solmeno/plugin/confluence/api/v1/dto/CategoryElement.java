/*
 * Holds a space's key and name as XML attributes, copied from the Space once at construction.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.spaces.Space;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A space in the legacy category list, written as key and name attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CategoryElement {
    @XmlAttribute private String key;
    @XmlAttribute private String name;

    /**
     * No-argument constructor for JAXB; key and name stay null.
     */
    public CategoryElement() {
    }

    public CategoryElement(Space space) {
        this.key = space.getKey();
        this.name = space.getName();
    }
}
