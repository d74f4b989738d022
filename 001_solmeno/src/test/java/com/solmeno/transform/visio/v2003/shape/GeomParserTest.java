/*
 * Builds one shape from inline XML with an ellipse section and a closed arc section. It runs the
 * shape through the geometry parser in this order: canvas transform, shape start, fill and line
 * styles, commands, then graphic generation. It then checks the graphic's bounding box and that
 * one embedded resource was added.
 */
package com.solmeno.transform.visio.v2003.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.EmbeddedResources;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.jaxb.JaxbXmlMarshaller;
import com.solmeno.transform.visio.v2003.Cells;
import com.solmeno.transform.visio.v2003.VisioPageSheet;
import com.solmeno.transform.visio.v2003.VisioShape;
import com.solmeno.transform.warnings.WarningHandler;
import com.microsoft.schemas.visio._2003.core.PageType;
import com.microsoft.schemas.visio._2003.core.ShapeType;
import com.microsoft.schemas.visio._2003.core.ShapesType;
import com.microsoft.schemas.visio._2003.core.VisioDocumentType;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class GeomParserTest {

	/**
	 * A circle of radius 1 in a 2 x 2 inch shape, and a closed path whose arc bows 1 inch below
	 * the shape: the drawing spans y from -1 to 2 inches, or 288 by 192 pixels on the flipped canvas.
	 */
	@Test
	public void arcAndEllipseGiveTheirBoundingBox() throws Exception {
		// The Ellipse cells give centre (1, 1), a point (2, 1) on one axis and (1, 2) on the
		// other, making a circle of radius 1. The ArcTo runs from (2, 0) to (0, 0) with bow -1.
		String vdx = "<VisioDocument xmlns='http://schemas.microsoft.com/visio/2003/core'><Pages><Page ID='0'><Shapes>"
				+ "<Shape ID='1' Type='Shape'><XForm><Width>2</Width><Height>2</Height></XForm>"
				+ "<Geom IX='0'><Ellipse IX='1'><X>1</X><Y>1</Y><A>2</A><B>1</B><C>1</C><D>2</D></Ellipse></Geom>"
				+ "<Geom IX='1'><MoveTo IX='1'><X>2</X><Y>0</Y></MoveTo><ArcTo IX='2'><X>0</X><Y>0</Y><A>-1</A></ArcTo>"
				+ "<LineTo IX='3'><X>2</X><Y>0</Y></LineTo></Geom>"
				+ "</Shape></Shapes></Page></Pages></VisioDocument>";
		VisioDocumentType document = new JaxbXmlMarshaller<VisioDocumentType>(VisioDocumentType.class)
				.unmarshal(new ByteArrayInputStream(vdx.getBytes(StandardCharsets.UTF_8)));
		PageType page = document.getPages().getPage().get(0);
		// With no PageSheet in this page, the first child is its Shapes element.
		ShapeType shapeType = ((ShapesType) page.getPageSheetOrShapesOrConnects().get(0)).getShape().get(0);
		VisioShape shape = new VisioShape(shapeType);

		EmbeddedResources resources = new EmbeddedResources();
		GeomParser parser = new GeomParser(new SvgGeomConverter(), new WarningHandler(), resources,
				(name, cells, cell, defaultColor) -> defaultColor);
		Transform canvasTransform = new VisioPageSheet(null).getCanvasTransform();
		parser.setCanvasTransform(canvasTransform);
		parser.startNewShape(shape.getTransform(), new com.solmeno.transform.diagram.Point(1, 1, Unit.ratio));
		parser.parseFillStyle(new Cells());
		parser.parseLineStyle(new Cells());
		parser.parseCommands(shape.getDrawCommands());
		Graphic graphic = parser.generateGraphic();

		assertTrue(graphic instanceof ShapeGraphic);
		BoundingBox box = graphic.getProperties().getBoundingBox();
		// X spans the 2 inch, 192 pixel width, widened by 1 pixel on each side, giving -1 to 193.
		assertEquals(-1, box.getMin().getX().getValue(Unit.pixel), 0);
		assertEquals(193, box.getMax().getX().getValue(Unit.pixel), 0);
		// the top of the circle, 2 inches up
		assertEquals(-193, box.getMin().getY().getValue(Unit.pixel), 0);
		// the arc's lowest point, 1 inch down, bounded by its sampled tangents
		double bottom = box.getMax().getY().getValue(Unit.pixel);
		// The arc's low point is 96 pixels down plus 1, which is 97. The upper limit of 103 allows
		// for the overshoot of the sampled tangents.
		assertTrue("bottom " + bottom, bottom >= 97 && bottom <= 103);
		// The generated graphic adds exactly one entry to the embedded resources.
		assertEquals(1, resources.getResources().size());
	}
}
