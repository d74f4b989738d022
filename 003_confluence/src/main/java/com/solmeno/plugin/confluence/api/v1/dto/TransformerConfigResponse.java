/*
 * Describes the available transformers, one per supported MIME type, together with the license
 * type and the days left until expiry. The license fields are filled only when the license manager
 * reports a valid license. Otherwise licenseType stays null and daysToExpiration stays 0.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import com.atlassian.upm.api.license.entity.LicenseType;
import com.solmeno.plugin.confluence.license.SolmenoLicenseManager;
import com.solmeno.transform.util.mime.MimeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.FIELD)
public class TransformerConfigResponse {

    @XmlElementWrapper
    @XmlElement
    private List<TransformerElement> transformers;

    @XmlElement
    private String licenseType;
    @XmlElement
    private long daysToExpiration;

    private SolmenoLicenseManager licenseManager;

    public TransformerConfigResponse(Set<MimeType> mimeTypes, SolmenoLicenseManager licenseManager) {
        this.licenseManager = licenseManager;
        transformers = new ArrayList<TransformerElement>();
        // Transformer order follows the iteration order of the given set; an empty set gives an
        // empty list, not null.
        for (MimeType mimeType : mimeTypes) {
            transformers.add(new TransformerElement(mimeType));
        }

        if (licenseManager.isValid()) {
            LicenseType type = licenseManager.getLicenseType();
            // A valid license can still report no type; the type is then left null instead of
            // failing on name().
            this.licenseType = type != null ? type.name() : null;
            this.daysToExpiration = licenseManager.getDaysToExpiration();
        }
    }

    public List<TransformerElement> getTransformers() {
        return transformers;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public long getDaysToExpiration() {
        return daysToExpiration;
    }
}
