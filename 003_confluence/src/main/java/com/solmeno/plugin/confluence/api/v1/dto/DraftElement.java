/*
 * Builds the REST view of a diagram draft from a ConfluenceDiagram. It copies the draft id and
 * creation time, formats that time for display, and derives a location path from the id. The
 * stored content is turned into a generic JSON map only on the XML-output branch; otherwise
 * content stays null.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.exception.SolmenoConfigurationException;
import com.solmeno.plugin.confluence.util.FormatHelper;
import com.solmeno.plugin.confluence.util.Utils;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A diagram draft as returned by the REST API; the content is included only when the diagram outputs it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "draft")
public class DraftElement {
    @XmlElement private String id;
    @XmlElement private long createDate;
    @XmlElement private String friendlyDate;
    @XmlElement private String location;
    @XmlElement private Map<String, Object> content;

    public DraftElement() {
    }

    public DraftElement(ConfluenceDiagram diagram, FormatHelper formatHelper) {
        this.id = diagram.getDraftId();
        // Stored as milliseconds since the epoch. A diagram with no creation date makes this line
        // throw before any other field is set.
        this.createDate = diagram.getCreateDate().getTime();
        this.friendlyDate = formatHelper.getDateFormatter().formatDateTime(diagram.getCreateDate());
        if (diagram.isOutputXml()) {
            try {
                // The anonymous TypeReference keeps the full Map<String, Object> type, so Jackson
                // builds nested maps, lists and scalars instead of a raw map.
                this.content = Utils.OBJECT_MAPPER.readValue(diagram.getContent(), new TypeReference<Map<String, Object>>() {});
            } catch (Exception e) {
                // Any parse failure, not only malformed JSON, aborts construction, so no partly
                // filled element is returned.
                throw new SolmenoConfigurationException("Unable to parse the draft as json", e);
            }
        }
        // Assigned after the content step but depends only on the id; a draft id "abc" yields
        // "/diagrams/drafts/abc".
        this.location = "/diagrams/drafts/"+this.id;
    }

    public String getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }

    public String getLocation() {
        return location;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
