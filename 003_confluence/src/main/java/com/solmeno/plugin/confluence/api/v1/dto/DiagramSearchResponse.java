/*
 * Serializes a list of diagram elements as an XML or JSON body under a "searchResponse" root.
 * Because access is by field, JAXB reads the list field directly and does not go through the
 * getters.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "searchResponse")
public class DiagramSearchResponse {

    /**
     * The wrapper nests the entries in one enclosing element named after the field. The list
     * starts empty, so the no-arg constructor produces an empty result rather than null.
     */
    @XmlElementWrapper
    private List<DiagramElement> diagrams = new ArrayList<DiagramElement>();

    public DiagramSearchResponse() {
    }

    public DiagramSearchResponse(List<DiagramElement> diagrams) {
        // The caller's list is stored as given, so passing null replaces the empty default with
        // null.
        this.diagrams = diagrams;
    }

    public List<DiagramElement> getDiagrams() {
        return diagrams;
    }

    public void setDiagrams(List<DiagramElement> diagrams) {
        this.diagrams = diagrams;
    }

}
