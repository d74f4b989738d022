/*
 * Marshals a legacy image listing as a <response> element with an integer success attribute and a
 * wrapped list of <image> entries. The root name and the success attribute have the same layout as
 * in CategoryResponse. Callers either start empty and set the list, or pass the images to the
 * converting constructor.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.solmeno.plugin.confluence.diagram.ConfluenceImage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "response")
public class LegacyImageResponse {
    /**
     * Both constructors set this to 0, and only setSuccess changes it.
     */
    @XmlAttribute
    private int success;

    /**
     * The wrapper takes the field's name, giving an imageList element that holds one image child
     * per entry.
     */
    @XmlElementWrapper
    @XmlElement(name = "image")
    private List<LegacyImageElement> imageList;

    public LegacyImageResponse() {
        this.success = 0;
        this.imageList = new ArrayList<LegacyImageElement>();
    }

    /**
     * Converts each image in order into a LegacyImageElement, so three images yield three image
     * children.
     */
    public LegacyImageResponse(List<ConfluenceImage> confluenceImageList) {
    	this.success = 0;
    	this.imageList = new ArrayList<LegacyImageElement>();
    	for (ConfluenceImage image : confluenceImageList) {
    		this.imageList.add(new LegacyImageElement(image));
    	}
    }
    

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<LegacyImageElement> getImageList() {
        return imageList;
    }


    public void setImageList(List<LegacyImageElement> imageList) {
        this.imageList = imageList;
    }


}
