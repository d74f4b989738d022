/*
 * Wraps the cleanup state string in a <staticContentState> element.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The state of the static content cleanup; null while none was stored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "staticContentState")
public class StaticContentStateDTO {
    /**
     * Stays null from the no-argument constructor or when null is passed, and JAXB then writes no
     * state element.
     */
    @XmlElement private String state;

    public StaticContentStateDTO() {
    }

    public StaticContentStateDTO(String state) {
        this.state = state;
    }
}
