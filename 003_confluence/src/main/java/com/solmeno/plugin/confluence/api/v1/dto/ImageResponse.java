/*
 * Converts a list of Confluence images into image elements for marshalling, one ImageElement per
 * input, in the same order.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.diagram.ConfluenceImage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ImageResponse {
    
    /**
     * There is no wrapper element, so each entry is marshalled as a repeated images element
     * directly under the root.
     */
    @XmlElement(name = "images")
    private List<ImageElement> imageElementList;

    /**
     * Builds a fresh list on each call, and a null input throws when it is iterated.
     */
    public ImageResponse(List<ConfluenceImage> confluenceImages) {
        imageElementList = new ArrayList<ImageElement>();
        for(ConfluenceImage confluenceImage : confluenceImages) { 
            this.imageElementList.add(new ImageElement(confluenceImage));
        }
    }
    
    public List<ImageElement> getImages() {
        return imageElementList;
    }
    
    /**
     * Replaces the list reference directly, so later changes to the passed list show up in the
     * output.
     */
    public void setImages(List<ImageElement> images) {
        this.imageElementList = images;
    }
}
