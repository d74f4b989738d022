/*
 * A base class that takes a TemplateManager when constructed and declares no endpoints of its own.
 */
package com.solmeno.template.jaxrs;

import com.solmeno.template.TemplateManager;

/**
 * The base of the template resources. The subclass supplies the {@code @Path} and the endpoints
 * (the template's native JSON, its preview and thumbnail PNGs).
 */
public class TemplateResource {

	public TemplateResource(TemplateManager templateManager) {
	}
}
