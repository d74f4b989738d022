/*
 * Mutable bean naming one attachment by id, file name, parent page name and space name. With
 * @XmlType and no root element, it is marshalled only when nested inside another element.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class StaticContentEntry {

    @XmlElement
    private String attId;
    @XmlElement
    private String spaceName;
    @XmlElement
    private String pageName;
    @XmlElement
    private String attName;


    /**
     * The no-argument constructor is for JAXB unmarshalling, and all fields start null.
     */
    public StaticContentEntry() {
    }

    /**
     * The argument order differs from the field order: suffix becomes attId and parentName becomes
     * pageName. Callers therefore pass the suffix, the attachment name, the page name and then the
     * space name.
     */
    public StaticContentEntry(String suffix, String attName, String parentName, String spaceName) {
        this.pageName = parentName;
        this.spaceName = spaceName;
        this.attName = attName;
        this.attId = suffix;
    }

    public String getAttId() {
        return attId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getAttName() {
        return attName;
    }

    public void setAttName(String attName) {
        this.attName = attName;
    }

}
