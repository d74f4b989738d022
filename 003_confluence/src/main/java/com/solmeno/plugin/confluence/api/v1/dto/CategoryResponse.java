/*
 * Marshals a category list as a <response> element that carries an integer success attribute and a
 * wrapped list of category entries. A caller starts from the empty object and calls add once per
 * Confluence space. Because access is by field, the private fields decide the XML shape and the
 * getters do not.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.confluence.spaces.Space;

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
public class CategoryResponse {
    @XmlAttribute
    private int success;

    /**
     * The wrapper takes the field's name, so entries appear as category children inside a
     * categoryList element.
     */
    @XmlElementWrapper
    @XmlElement(name = "category")
    private List<CategoryElement> categoryList;

    public CategoryResponse() {
        // success starts at 0, and within this class only setSuccess changes it.
        this.success = 0;
        this.categoryList = new ArrayList<CategoryElement>();
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<CategoryElement> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryElement> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Wraps the space in a new CategoryElement and appends it to whatever list setCategoryList
     * last installed.
     */
    public void add(Space space) {
        categoryList.add(new CategoryElement(space));    }
}
