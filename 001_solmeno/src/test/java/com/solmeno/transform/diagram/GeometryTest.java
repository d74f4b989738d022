/*
 * Checks the diagram geometry: UnitValue conversion, comparison and arithmetic between units of
 * one kind; the order in which Transform applies its parts; composition with dot; and how
 * BoundingBox grows, fits and transforms. assertPoint reads both axes in a chosen unit and
 * compares them within DELTA.
 */
package com.solmeno.transform.diagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class GeometryTest {

	private static final double DELTA = 1e-9;

	private static void assertPoint(double x, double y, Unit unit, Point point) {
		assertEquals(x, point.getX().getValue(unit), DELTA);
		assertEquals(y, point.getY().getValue(unit), DELTA);
	}

	@Test
	public void unitsConvertWithinTheirKind() {
		assertEquals(96.0, new UnitValue(1, Unit.inch).getValue(Unit.pixel), DELTA);
		assertEquals(180.0, new UnitValue(Math.PI, Unit.radian).getValue(Unit.degree), DELTA);
		assertEquals(new UnitValue(48, Unit.pixel), new UnitValue(0.5, Unit.inch));
		// Comparison converts first: 1 inch is 96 pixels, which is above 95.
		assertTrue(new UnitValue(1, Unit.inch).compareTo(new UnitValue(95, Unit.pixel)) > 0);

		// Length over length gives a ratio: 48 pixels over 1 inch, which is 96 pixels, is 0.5.
		UnitValue fraction = new UnitValue(48, Unit.pixel).divide(new UnitValue(1, Unit.inch));
		assertEquals(Unit.ratio, fraction.getUnit());
		assertEquals(0.5, fraction.getValue(), DELTA);
		// A ratio times a length keeps the length's unit.
		UnitValue scaled = new UnitValue(2, Unit.ratio).multiply(new UnitValue(3, Unit.inch));
		assertEquals(Unit.inch, scaled.getUnit());
		assertEquals(6.0, scaled.getValue(), DELTA);
	}

	@Test
	public void transformAppliesOriginOffsetScaleRotationThenPosition() {
		Transform transform = new Transform();
		transform.setPosition(new Point(1, 2, Unit.inch));
		transform.setRotation(new UnitValue(90, Unit.degree));
		transform.setScale(new Point(2, 1, Unit.ratio));
		transform.setOriginOffset(new Point(-0.5, 0, Unit.inch));

		// (1, 1) + offset = (0.5, 1), scaled (1, 1), turned (-1, 1), moved (0, 3)
		assertPoint(0, 3, Unit.inch, transform.transform(new Point(1, 1, Unit.inch)));
		// The same point given as 96 pixels comes out at 288 pixels in y, which is 3 inches, so
		// units are converted before the maths.
		assertPoint(0, 288, Unit.pixel, transform.transform(new Point(96, 96, Unit.pixel)));
		// transform2x2 scales and turns but adds neither the origin offset nor the position: (0.5,
		// 1) becomes (1, 1), then (-1, 1).
		assertPoint(-1, 1, Unit.inch, transform.transform2x2(new Point(0.5, 1, Unit.inch)));
		assertPoint(1, 1, Unit.inch, transform.inverseTransform(transform.transform(new Point(1, 1, Unit.inch))));
	}

	@Test
	public void dotComposesOuterAfterInner() {
		Transform canvas = new Transform();
		canvas.setPosition(new Point(0, 11, Unit.inch));
		canvas.setScale(new Point(1, -1, Unit.ratio));
		Transform shape = new Transform();
		shape.setPosition(new Point(2, 3, Unit.inch));
		shape.setRotation(new UnitValue(0.5, Unit.radian));
		shape.setScale(new Point(-1, 2, Unit.ratio));
		shape.setOriginOffset(new Point(-1, -0.5, Unit.inch));

		// The composed transform must equal applying shape first and canvas after, checked on one
		// point.
		Transform composed = canvas.dot(shape);
		Point point = new Point(0.25, 0.75, Unit.inch);
		Point expected = canvas.transform(shape.transform(point));
		assertPoint(expected.getX().getValue(), expected.getY().getValue(), Unit.inch, composed.transform(point));

		// a mirror composed with a flip keeps a zero rotation and gives the product of the scales
		Transform flip = new Transform();
		flip.setScale(new Point(-1, 1, Unit.ratio));
		Transform mirrored = canvas.dot(flip);
		assertEquals(0, mirrored.getRotation().getValue(Unit.degree), DELTA);
		assertPoint(-1, -1, Unit.ratio, mirrored.getScale());

		// the out argument may be the inner transform itself
		canvas.dot(shape, shape);
		// Writing into shape must give the same result as the freshly composed transform.
		assertEquals(composed, shape);
	}

	@Test
	public void boundingBoxFitsGrowsAndTransforms() {
		BoundingBox box = new BoundingBox();
		// A new box starts at the origin, so growing it to (2, 1) moves only the max.
		box.grow(new Point(2, 1, Unit.inch));
		assertPoint(0, 0, Unit.inch, box.getMin());
		assertPoint(2, 1, Unit.inch, box.getMax());

		// fit replaces the extent with exactly these points, x -1..1 and y 2..5, hence a min of
		// (-1, 2) and a size of 2 by 3.
		box.fit(Arrays.asList(new Point(1, 5, Unit.inch), new Point(-1, 2, Unit.inch), new Point(0, 3, Unit.inch)));
		assertPoint(-1, 2, Unit.inch, box.getMin());
		assertPoint(2, 3, Unit.inch, box.getDimensions());

		Transform transform = new Transform();
		transform.setPosition(new Point(10, 0, Unit.inch));
		transform.setRotation(new UnitValue(90, Unit.degree));
		// turned is a copy, so box itself stays unturned for the 2x2 check below.
		BoundingBox turned = new BoundingBox(box);
		// A 90 degree turn maps (x, y) to (-y, x). So x -1..1, y 2..5 becomes x -5..-2, y -1..1,
		// and the move by 10 gives x 5..8.
		turned.applyTransform(transform);
		assertPoint(5, -1, Unit.inch, turned.getMin());
		assertPoint(8, 1, Unit.inch, turned.getMax());

		// Without the position, the same turn leaves x at -5..-2.
		box.applyTransform2x2(transform);
		assertPoint(-5, -1, Unit.inch, box.getMin());
		assertPoint(-2, 1, Unit.inch, box.getMax());
	}
}
