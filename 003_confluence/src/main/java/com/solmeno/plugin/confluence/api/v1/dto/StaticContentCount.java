/*
 * Wraps a single count in a <staticContentCount> element.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * How many static HTML attachments have been removed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "staticContentCount")
public class StaticContentCount {
    /**
     * Primitive, so the no-argument constructor yields 0.
     */
    @XmlElement private int count;

    public StaticContentCount() {
    }

    public StaticContentCount(int count) {
        this.count = count;
    }
}
