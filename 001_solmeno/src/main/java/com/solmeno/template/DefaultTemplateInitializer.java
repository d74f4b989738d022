/*
 * Registers the bundled template folder when constructed; building it twice adds the location
 * twice.
 */
package com.solmeno.template;

/** Gives a template manager, once at startup, the templates shipped with this library. */
public class DefaultTemplateInitializer {

	public DefaultTemplateInitializer(TemplateManager templateManager) {
		templateManager.addLocation(DefaultTemplateManager.DEFAULT_LOCATION);
	}
}
