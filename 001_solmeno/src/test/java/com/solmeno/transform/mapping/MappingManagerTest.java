/*
 * Checks graphic creation through the mapping manager, by master name and by library id plus item.
 * It also checks the not-found exception for an unknown name and for metadata.
 */
package com.solmeno.transform.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.diagram.graphic.TextGraphic;
import com.solmeno.transform.diagram.library.PathNotFoundException;

import org.junit.Test;

public class MappingManagerTest {

	private final MappingManager mappingManager = new MappingManager();

	@Test
	public void createsMappedGraphicsByNameAndLibraryId() throws PathNotFoundException {
		Graphic text = mappingManager.createGraphic("Text Only");
		assertTrue(text instanceof TextGraphic);
		// Each call returns a fresh object, not a shared one.
		assertNotSame(text, mappingManager.createGraphic("Text Only"));
		assertTrue(mappingManager.createGraphic("Dynamic connector") instanceof LineGraphic);

		// The item is appended to the library id with a dot to form the shape type.
		Graphic arrow = mappingManager.createGraphic("com.solmeno.shape.arrow_styles", "4");
		assertTrue(arrow instanceof ShapeGraphic);
		assertEquals("com.solmeno.shape.arrow_styles.4", arrow.getProperties().getType());
	}

	@Test(expected = PathNotFoundException.class)
	public void unknownNameIsNotFound() throws PathNotFoundException {
		mappingManager.createGraphic("No such master");
	}

	@Test(expected = PathNotFoundException.class)
	public void nameWithoutMetadataHasNone() throws PathNotFoundException {
		// Metadata lookup for Rectangle throws the same not-found exception.
		mappingManager.getMetaData("Rectangle");
	}
}
