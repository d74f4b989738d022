/*
 * JAXB registry whose methods supply empty LegacyImageResponse and CategoryResponse instances for
 * this package's context.
 */
package com.solmeno.plugin.confluence.api.v1.dto;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
    public LegacyImageResponse createImageAttachmentResponse() {
        return new LegacyImageResponse();
    }
    public CategoryResponse createCategoryResponse() {
        return new CategoryResponse();
    }
}
