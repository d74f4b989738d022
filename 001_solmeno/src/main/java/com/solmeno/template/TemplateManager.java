package com.solmeno.template;

import java.io.InputStream;
import java.util.List;

/** Stores the diagram templates: their native JSON content and their preview and thumbnail PNGs. */
public interface TemplateManager {

	/** Adds a classpath folder whose sub-folders {@code <id>/} hold the templates. */
	void addLocation(String basePath);

	/** The ids of the templates in every location, sorted. */
	List<String> getTemplateIds();

	/** The template's native JSON; a TemplateException with status 404 when there is no such template. */
	String getTemplateContent(String id);

	/** The template's preview PNG, or null when absent. */
	InputStream getPreviewImage(String id);

	/** The template's thumbnail PNG, or null when absent. */
	InputStream getThumbnailImage(String id);
}
