/*
 * A <response> element with an HTTP status code and a message, both stored as given.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The body of an error answer: the HTTP status and a message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "response")
public class SolmenoResponse {
    /**
     * The numeric status, e.g. 404; it is not checked against the HTTP range.
     */
    @XmlElement private int status;
    @XmlElement private String message;

    public SolmenoResponse() {
    }

    public SolmenoResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
