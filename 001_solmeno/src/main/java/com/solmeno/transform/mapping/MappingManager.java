package com.solmeno.transform.mapping;

import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.ImageGraphic;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.library.PathNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Maps Visio master names, foreign data types and library ids to Solmeno graphics, and names to
 * importer metadata, as the mapping.properties resource beside this class lists them.
 */
public class MappingManager {

	private static final String RESOURCE = "mapping.properties";
	private static final String LIBRARY_SEPARATOR = "/";
	private static final String METADATA_SEPARATOR = "@";

	private final Map<String, String[]> graphics = new HashMap<String, String[]>();
	private final Map<String, Map<String, String>> metaData = new HashMap<String, Map<String, String>>();

	public MappingManager() {
		Properties mapping = new Properties();
		try (InputStream stream = MappingManager.class.getResourceAsStream(RESOURCE)) {
			if (stream == null) {
				throw new IllegalStateException("The mapping resource " + RESOURCE + " is missing");
			}
			mapping.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
		}
		catch (IOException e) {
			throw new IllegalStateException("The mapping resource " + RESOURCE + " could not be read", e);
		}
		for (String key : mapping.stringPropertyNames()) {
			String value = mapping.getProperty(key).trim();
			int separator = key.lastIndexOf(METADATA_SEPARATOR);
			if (separator > 0) {
				String name = key.substring(0, separator);
				if (!metaData.containsKey(name)) {
					metaData.put(name, new HashMap<String, String>());
				}
				metaData.get(name).put(key.substring(separator + 1), value);
			}
			else {
				graphics.put(key, value.split("\\s+", 2));
			}
		}
	}

	/**
	 * A new graphic for the name, of the mapped kind and with the mapped type.
	 */
	public Graphic createGraphic(String name) throws PathNotFoundException {
		String[] mapping = graphics.get(name);
		if (mapping == null) {
			throw new PathNotFoundException(name);
		}
		Graphic graphic;
		switch (mapping[0]) {
			case "text":
				graphic = new TextGraphic();
				break;
			case "line":
				graphic = new LineGraphic();
				break;
			case "image":
				graphic = new ImageGraphic();
				break;
			default:
				graphic = new ShapeGraphic();
				break;
		}
		graphic.getProperties().setType(mapping.length > 1 ? mapping[1] : null);
		return graphic;
	}

	/**
	 * A new graphic for the entry with the id in the library.
	 */
	public Graphic createGraphic(String library, String id) throws PathNotFoundException {
		return createGraphic(library + LIBRARY_SEPARATOR + id);
	}

	/**
	 * The metadata of the name; only names the mapping gives metadata have any.
	 */
	public MetaData getMetaData(String name) throws PathNotFoundException {
		Map<String, String> values = metaData.get(name);
		if (values == null) {
			throw new PathNotFoundException(name);
		}
		return new MetaData(values);
	}
}
