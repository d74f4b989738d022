/*
 * Pairs a content object's id with its Confluence short link built from that id.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.TinyUrl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class TinyUrlResponse {
    private long id;

    private String url;


    public TinyUrlResponse() {
    }

    public TinyUrlResponse(ContentEntityObject ceo, String urlPath) {
        id = ceo.getId();
        TinyUrl tiny = new TinyUrl(ceo.getId());

        // Joins the base path, /x/ and the TinyUrl identifier derived from the id. A urlPath that
        // ends in a slash produces a double slash.
        this.url = urlPath + "/x/" + tiny.getIdentifier();

    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
