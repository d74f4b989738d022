/*
 * Builds an SVG document from a stream of geometry callbacks. Each draw call appends path commands
 * to the current SvgShape and grows that shape's bounding box, while the fill and line calls set
 * its style. pushNewShape and popNewShape nest child shapes through a stack. reset creates a fresh
 * document with an svg root holding one top-level shape; finalize then derives a view transform
 * from the canvas transform and optional scale, and writes the size, viewBox and custom box
 * attributes onto the root. setScale must precede handlePatternFill, handleDashedLine and
 * finalize, which read the scale, and reset clears it again.
 */
package com.solmeno.transform.visio.v2003.shape;

import com.solmeno.transform.TransformUtils;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.tools.ShapeUtils;
import com.solmeno.transform.tools.Spline;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.xerces.dom.DocumentImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SvgGeomConverter implements GeomConverter {

	private enum Command {
		M, Z, L, H, V, C, S, Q, T, A
	}

	/**
	 * A fill tile: SVG path data drawn inside a tile whose width and height are given in pixels.
	 */
	private static class Pattern {

		String path;
		Point dimensions;

		Pattern(String path, int width, int height) {
			dimensions = new Point(width, height, Unit.pixel);
			this.path = path;
		}
	}

	/**
	 * Indexed by fill pattern number. handlePatternFill reads only indices 2 and above, so the
	 * null entries at 0 and 1 are never dereferenced there. Each path uses relative lowercase
	 * commands inside its tile size.
	 */
	private static final Pattern[] PATTERNS = {
			// pattern 0
			null,
			// pattern 1
			null,
			// pattern 2
			new Pattern("m 0,0 0,1.5 1.5,-1.5 -1.5,0 z m 8,0 -8,8 1.5,0 6.5,-6.5 0,-1.5 z", 8, 8),
			// pattern 3
			new Pattern("m 7,0 0,1 -7,0 0,1 7,0 0,6 1,0 0,-8 -1,0 z", 8, 8),
			// pattern 4
			new Pattern("m 0,0 0,1 1,-1 -1,0 z m 5,0 1.25,1.25 -3.25,3.25 -3,-3 0,1.5 2.25,2.25 -2.25,2.25 0,0.5 1,0 2,-2 2,2 1.5,0 -2.75,-2.75 3.25,-3.25 1,1 0,-1.5 -0.25,-0.25 0.25,-0.25 0,-1 -0.5,0 -0.5,0.5 -0.5,-0.5 -1.5,0 z m 3,7.5 -0.5,0.5 0.5,0 0,-0.5 z", 8, 8),
			// pattern 5
			new Pattern("m 4,0 4,4 0,-1.5 -2.5,-2.5 -1.5,0 z m -4,2.5 0,1.5 4,4 1.5,0 -5.5,-5.5 z", 8, 8),
			// pattern 6
			new Pattern("m 0,0 1,0 0,1 -1,0 z", 1, 8),
			// pattern 7
			new Pattern("m 7,0 1,0 0,1 -1,0 z", 8, 1),
			// pattern 8
			new Pattern("m 0,1 0,1 2,0 0,-1 1,0 0,1 1,0 0,-2 -3,0 0,1 z", 4, 2),
			// pattern 9
			new Pattern("m 1,0 0,1 1,0 0,-1 -1,0 z m 0,1 -1,0 0,1 1,0 0,-1 z", 2, 2),
			// pattern 10
			new Pattern("m 1,0 0,1 1,0 0,-1 -1,0 z m 2,1 0,1 1,0 0,-1 -1,0 z", 4, 2),
			// pattern 11
			new Pattern("m 3,0 0,1 1,0 0,-1 -1,0 z m -2,2 0,1 1,0 0,-1 -1,0 z", 4, 4),
			// pattern 12
			new Pattern("m 3,0 0,1 1,0 0,-1 -1,0 z m 4,2 0,1 1,0 0,-1 -1,0 z", 8, 4),
			// pattern 13
			new Pattern("m 0,0 1,0 0,2 -1,0 z", 1, 4),
			// pattern 14
			new Pattern("m 0,0 0,1 1,0 0,-1 -1,0 z m 3,0 0,1 1,0 0,-1 -1,0 z", 4, 1),
			// pattern 15
			new Pattern("m 1,0 3,3 0,-2 -1,-1 -2,0 z m -1,1 0,2 1,1 2,0 -3,-3 z", 4, 4),
			// pattern 16
			new Pattern("m 2,0 -2,2 0,2 4,-4 -2,0 z m 2,2 -2,2 2,0 0,-2 z", 4, 4),
			// pattern 17
			new Pattern("m 2,0 0,2 2,0 0,-2 -2,0 z m 0,2 -2,0 0,2 2,0 0,-2 z", 4, 4),
			// pattern 18
			new Pattern("m 0,0 4,0 0,1 -2,0 0,1 2,0 0,2 -2,0 0,-1 -2,0 z", 4, 4),
			// pattern 19
			new Pattern("m 0,0 1,0 0,1 -1,0 z", 1, 4),
			// pattern 20
			new Pattern("m 2,0 0,1 1,0 0,-1 z", 4, 1),
			// pattern 21
			new Pattern("m 1,0 3,3 0,-1.5 -1.5,-1.5 -1.5,0 z m -1,1.5 0,1.5 1,1 1.5,0 -2.5,-2.5 z", 4, 4),
			// pattern 22
			new Pattern("m 0,0 0,1.5 1.5,-1.5 -1.5,0 z m 4,0 -4,4 1.5,0 2.5,-2.5 0,-1.5 z", 4, 4),
			// pattern 23
			new Pattern("m 3,0 0,1 -3,0 0,1 3,0 0,2 1,0 0,-4 -1,0 z", 4, 4),
			// pattern 24
			new Pattern("m 0,0 0,1.5 0.75,0.75 -0.75,0.75 0,1 0.5,0 1,-1 1,1 1.5,0 -1.75,-1.75 1.25,-1.25 0.5,0.5 0,-1 0,-0.5 -1.5,0 0.25,0.25 -1.25,1.25 -1.5,-1.5 z", 4, 4) };

	/**
	 * Indexed by line pattern number, with each value multiplied by the base size in
	 * handleDashedLine. handleDashedLine forces round caps, so a zero-length dash such as in {0,
	 * 5} renders as a dot.
	 */
	private static final int[][] DASH_ARRAYS = new int[][] {
			// pattern 0
			null,
			// pattern 1
			null,
			// pattern 2
			{ 7, 5 },
			// pattern 3
			{ 0, 5 },
			// pattern 4
			{ 7, 5, 0, 5 },
			// pattern 5
			{ 7, 5, 0, 5, 0, 5 },
			// pattern 6
			{ 7, 5, 7, 5, 0, 5 },
			// pattern 7
			{ 18, 5, 7, 5 },
			// pattern 8
			{ 18, 5, 7, 5, 7, 5 },
			// pattern 9
			{ 3, 3 },
			// pattern 10
			{ 0, 3 },
			// pattern 11
			{ 3, 3, 0, 3 },
			// pattern 12
			{ 3, 3, 0, 3, 0, 3 },
			// pattern 13
			{ 3, 3, 3, 3, 0, 3 },
			// pattern 14
			{ 9, 3, 3, 3 },
			// pattern 15
			{ 9, 3, 3, 3, 3, 3 },
			// pattern 16
			{ 15, 9 },
			// pattern 17
			{ 0, 9 },
			// pattern 18
			{ 15, 9, 0, 9 },
			// pattern 19
			{ 15, 9, 0, 9, 0, 9 },
			// pattern 20
			{ 15, 9, 15, 9, 0, 9 },
			// pattern 21
			{ 38, 9, 9, 9 },
			// pattern 22
			{ 38, 9, 6, 9, 6, 9 },
			// pattern 23
			{ 1, 2 }
	};
	private static final UnitValue ZERO = new UnitValue(0, Unit.pixel);
	/**
	 * Number of unit-circle samples used to bound an elliptical arc in handleEllipticalArcTo.
	 */
	private static final int ELLIPSE_SAMPLE = 6;
	private static final Logger logger = LoggerFactory.getLogger(SvgGeomConverter.class);
	/**
	 * Two degrees expressed in radians; smaller arc sweeps are emitted as straight lines.
	 */
	private static final double THETA_THRESHOLD = (Math.PI / 180.0) * 2;
	private static final String ELEMENT_SVG = "svg";
	private static final String ATTRIBUTE_TRANSFORM = "transform";
	private static final String ATTRIBUTE_XMLNS = "xmlns";
	private static final String ATTRIBUTE_VERSION = "version";
	private static final String ATTRIBUTE_WIDTH = "width";
	private static final String ATTRIBUTE_HEIGHT = "height";
	private static final String ATTRIBUTE_VIEWBOX = "viewBox";
	private static final String ATTRIBUTE_VECTOR_EFFECT = "vector-effect";
	private static final String VALUE_NON_SCALING_STROKE = "non-scaling-stroke";
	private static final double MIN_DIMENSION = 15;	// minimum width and height in pixels of the custom bounding box
	/**
	 * Root attribute that carries the corners of the box enlarged to the minimum size.
	 */
	private static final String SOLMENO_BB = "custombb";
	private static final String XMLNS = "http://www.w3.org/2000/svg";
	private static final String VERSION = "1.1";
	/**
	 * Assigned only by finalize, and only when the top shape has a box; getBoundingBox substitutes
	 * an empty box while it is null.
	 */
	private BoundingBox boundingBox;
	private Document document;
	private Element root;
	private SvgShape shape;
	/**
	 * Holds the parents of the current shape while nested shapes are being drawn.
	 */
	private Stack<SvgShape> shapeStack = new Stack<SvgShape>();
	private Transform canvasTransform = null;
	/**
	 * Null means a 1:1 scale wherever it is read; reset sets it back to null.
	 */
	private Point scale = null;

	/**
	 * Calls reset so that the document, root and current shape exist before any handler runs.
	 */
	public SvgGeomConverter() {
		super();
		reset();
	}

	@Override
	public void setScale(Point scale) {
		this.scale = scale;
	}

	@Override
	public void setCanvasTransform(Transform canvasTransform) {
		this.canvasTransform = canvasTransform;
	}

	@Override
	public void finalize() {
		// When nothing grew the top shape's box, the root gets no size, viewBox or transform
		// attributes.
		BoundingBox shapeBoundingBox = shape.getBoundingBox();
		if (shapeBoundingBox != null) {
			// The canvas transform is copied with its translation zeroed, so placement comes from
			// the viewBox instead.
			Transform viewTransform = new Transform();
			viewTransform.set(canvasTransform);
			viewTransform.setPosition(new Point(0.0, 0.0, Unit.pixel));
			// A positive scale component gets no offset on that axis. A negative (mirroring) one
			// gets min+max, which maps the mirrored range back onto itself: with min 2 and max 10,
			// -2+12 = 10 and -10+12 = 2.
			if (scale != null) {
				Point offset = shapeBoundingBox.getMin().add(shapeBoundingBox.getMax());
				if (scale.getX().getValue() > 0) {
					offset.getX().setValue(0);
				}
				if (scale.getY().getValue() > 0) {
					offset.getY().setValue(0);
				}
				Transform local = new Transform();
				local.setScale(scale);
				local.setPosition(offset);
				viewTransform = viewTransform.dot(local);
			}
			// Pad the bounding box on every side by the maximum line width.
			Point padding = new Point(this.shape.getMaxWidth(), this.shape.getMaxWidth());
			this.boundingBox = new BoundingBox(shapeBoundingBox);
			// Padding is added in shape coordinates, before the view transform is applied.
			this.boundingBox.getMin().subtract(padding, this.boundingBox.getMin());
			this.boundingBox.getMax().add(padding, this.boundingBox.getMax());
			this.boundingBox.applyTransform(viewTransform);
			// Rounding outward to whole pixels keeps all content inside the box.
			this.boundingBox.setMin(this.boundingBox.getMin().floor(new Point(Unit.pixel)));
			this.boundingBox.setMax(this.boundingBox.getMax().ceil(new Point(Unit.pixel)));
			// bb is a second box used only for the minimum-size rule; this.boundingBox stays tight
			// and drives width, height and viewBox.
			BoundingBox bb = new BoundingBox(this.boundingBox.getMin(), this.boundingBox.getMax());

			Point dim = bb.getDimensions();
			// A box narrower than 15 pixels is widened equally on both sides. For example, a width
			// of 9 gives diff 3, so min-3 and max+3 span 15. The height is handled the same way
			// below.
			if (dim.getX().getValue(Unit.pixel) < MIN_DIMENSION) {
				UnitValue diff = new UnitValue((MIN_DIMENSION - dim.getX().getValue(Unit.pixel)) / 2, Unit.pixel);
				bb.getMin().subtract(new Point(diff, new UnitValue(Unit.pixel)), bb.getMin());
				bb.getMax().add(new Point(diff, new UnitValue(Unit.pixel)), bb.getMax());
			}
			if (dim.getY().getValue(Unit.pixel) < MIN_DIMENSION) {
				UnitValue diff = new UnitValue((MIN_DIMENSION - dim.getY().getValue(Unit.pixel)) / 2, Unit.pixel);
				bb.getMin().subtract(new Point(new UnitValue(Unit.pixel), diff), bb.getMin());
				bb.getMax().add(new Point(new UnitValue(Unit.pixel), diff), bb.getMax());
			}

			// The view transform is placed on the top shape's element, not on the svg root.
			String transform = SvgShape.convertToString(viewTransform);
			shape.getRoot().setAttribute(ATTRIBUTE_TRANSFORM, transform);

			//if scale is very small, use vector-effect: non-scaling-stroke
			if (Math.abs(Double.parseDouble(SvgShape.convertToString(viewTransform.getScale().getX()))) < 0.1 &&
					Math.abs(Double.parseDouble(SvgShape.convertToString(viewTransform.getScale().getY()))) < 0.1) {
				shape.getRoot().setAttribute(ATTRIBUTE_VECTOR_EFFECT, VALUE_NON_SCALING_STROKE);
			}

			// Width and height come from the padded, rounded box rather than from the minimum-size
			// box.
			Point dimensions = this.boundingBox.getDimensions();
			this.root.setAttribute(ATTRIBUTE_WIDTH, SvgShape.convertToString(dimensions.getX()));
			this.root.setAttribute(ATTRIBUTE_HEIGHT, SvgShape.convertToString(dimensions.getY()));

			// Unlike viewBox, this value lists two corners: minX minY maxX maxY.
			StringBuilder boundingBoxString = new StringBuilder();
			boundingBoxString.append(SvgShape.convertToString(bb.getMin().getX()));
			boundingBoxString.append(" ");
			boundingBoxString.append(SvgShape.convertToString(bb.getMin().getY()));
			boundingBoxString.append(" ");
			boundingBoxString.append(SvgShape.convertToString(bb.getMax().getX()));
			boundingBoxString.append(" ");
			boundingBoxString.append(SvgShape.convertToString(bb.getMax().getY()));
			this.root.setAttribute(SOLMENO_BB, boundingBoxString.toString());

			StringBuilder viewbox = new StringBuilder();
			viewbox.append(SvgShape.convertToString(this.boundingBox.getMin().getX())).append(" ").append(SvgShape.convertToString(this.boundingBox.getMin().getY())).append(" ").append(SvgShape.convertToString(dimensions.getX())).append(" ").append(SvgShape.convertToString(dimensions.getY()));
			this.root.setAttribute(ATTRIBUTE_VIEWBOX, viewbox.toString());
		}
	}

	@Override
	public String convertToString() {
		try {
			return TransformUtils.getXmlContentAsString(this.document);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getConverterMimeType() {
		return "image/svg+xml";
	}

	@Override
	public void handleNoFill(boolean noFill) {
		this.shape.setNoFill(noFill);
	}

	@Override
	public void handleNoLine(boolean noLine) {
		this.shape.setNoLine(noLine);
	}

	@Override
	public void handleNoShow(boolean noShow) {
		this.shape.setNoShow(noShow);
	}

	@Override
	public void handleMoveTo(Point point) {
		this.shape
				.appendPath(SvgShape.Command.M)
				.appendPath(point);
		this.shape.grow(point);
	}

	@Override
	public void handleLineTo(Point startPoint, Point endPoint) {
		this.shape.appendPath(SvgShape.Command.L)
				.appendPath(endPoint);
		this.shape.grow(endPoint);
	}

	@Override
	public void handleArcTo(
			Point startPoint,
			Point endPoint,
			Point center,
			UnitValue radius,
			boolean isAbove) {
		this.handleEllipticalArcTo(
				startPoint,
				endPoint,
				center,
				new Point(radius, radius),
				new UnitValue(0, Unit.degree),
				isAbove);
	}

	@Override
	public void handleInfiniteLine(Point point1, Point point2) {
		this.handleMoveTo(point1);
		this.handleLineTo(point1, point2);
		// both end points of the line are added to the bounding box
		this.shape.grow(point1);
		this.shape.grow(point2);
	}

	@Override
	public void handleEllipse(Point center, Point radius, boolean clockwise) {
		this.shape.drawEllipse(center, radius, clockwise);
	}

	@Override
	public void handleEllipticalArcTo(
			Point startPoint,
			Point endPoint,
			Point center,
			Point radius,
			UnitValue xAxisAngle,
			boolean isAbove) {
		// Angles of the start and end points on the ellipse; index 0 is the start.
		List<UnitValue> angles =
				ShapeUtils.getAnglesOnEllipse(
						Arrays.asList(new Point[] { startPoint, endPoint }),
						radius,
						center,
						xAxisAngle);
		UnitValue startTheta = angles.get(0);
		// isAbove chooses which way round the signed sweep is measured.
		UnitValue deltaTheta =
				ShapeUtils.getDeltaAngle(startTheta, angles.get(1), isAbove);
		// The sweep magnitude is reduced modulo a full turn before the threshold test; for
		// example, 1.5 degrees becomes a straight line.
		double theta = deltaTheta.absoluteValue().getValue(Unit.radian) % (2 * Math.PI);
		if (theta > THETA_THRESHOLD) {
			List<Point> points =
					ShapeUtils.generatePointsOnUnitCircle(
							startTheta,
							deltaTheta,
							ELLIPSE_SAMPLE);
			// approximation of ellipse
			Transform transform = new Transform();
			transform.setRotation(xAxisAngle);
			Point[] newPoints = new Point[points.size()];
			Point[] tangents = new Point[points.size()];
			for (int i = 0; i < points.size(); ++i) {
				Point point = points.get(i);
				// Adding the perpendicular gives a second point along the tangent at this sample.
				// Passing it through the same scale, rotation and translation keeps it on the
				// ellipse's tangent, since affine maps preserve tangency.
				Point tangent = point.add(point.perpendicular());
				point = point.multiply(radius);
				tangent = tangent.multiply(radius);
				transform.transform(point, point);
				transform.transform(tangent, tangent);
				point.add(center, point);
				tangent.add(center, tangent);
				tangents[i] = tangent;
				newPoints[i] = point;
			}
			// grow bounding box
			for (int i = 1; i < newPoints.length; ++i) {
				Point p1Start = newPoints[i - 1], p1End = tangents[i - 1], p2Start = newPoints[i], p2End = tangents[i];
				this.shape.grow(ShapeUtils.getRayIntersection(
						p1Start,
						p1End,
						p2Start,
						p2End));
			}
			// The large-arc flag is 1 when the centre lies on the side named by isAbove. The sweep
			// flag depends only on isAbove.
			boolean centerAbove =
					ShapeUtils.isAbove(startPoint, endPoint, center);
			String largeArcFlag = (centerAbove == isAbove) ? "1" : "0";
			String sweepFlag = (isAbove) ? "0" : "1";
			// Emits A rx,ry rotation large-arc sweep x,y, the argument order SVG expects for arc
			// commands.
			this.shape.appendPath(SvgShape.Command.A)
					.appendPath(radius)
					.appendPath(xAxisAngle)
					.appendPath(largeArcFlag)
					.appendPath(" ")
					.appendPath(sweepFlag)
					.appendPath(" ")
					.appendPath(endPoint);
			this.shape.grow(endPoint);
		} else {
			this.handleLineTo(startPoint, endPoint);
		}
	}

	@Override
	public void handleSpline(Spline spline) {
		spline.convertToBezier();
		List<Point> points = spline.getControlPoints();
		// Quadratic segments take pairs of points. For example, 5 points give i = 1 and 3,
		// producing Q p1 p2 and Q p3 p4. Growing the box by the control points bounds each curve,
		// because a Bezier curve stays inside the hull of its control points.
		if (spline.getOrder() == 2) {
			for (int i = 1; i < points.size() - 1; i += 2) {
				this.shape.appendPath(SvgShape.Command.Q)
						.appendPath(points.get(i))
						.appendPath(points.get(i + 1));
				this.shape.grow(points.get(i));
				this.shape.grow(points.get(i + 1));
			}
		} else if (spline.getOrder() == 3) {
			// Cubic segments take triples of points; 7 points give i = 1 and 4. Points left over
			// after the last full group are not emitted.
			for (int i = 1; i < points.size() - 2; i += 3) {
				this.shape
						.appendPath(SvgShape.Command.C)
						.appendPath(points.get(i))
						.appendPath(points.get(i + 1))
						.appendPath(points.get(i + 2));
				this.shape.grow(points.get(i));
				this.shape.grow(points.get(i + 1));
				this.shape.grow(points.get(i + 2));
			}
		} else {
			// other orders: control points are stored as line segments
			this.shape.appendPath(SvgShape.Command.L);
			for (int i = 1; i < points.size(); ++i) {
				this.shape.appendPath(points.get(i));
				this.shape.grow(points.get(i));
			}
		}
	}

	@Override
	public void handlePolylineTo(List<Point> points) {
		// One L followed by several coordinate pairs relies on SVG repeating the last command.
		// Point 0 is skipped because it is the current point.
		this.shape.appendPath(SvgShape.Command.L);
		for (int i = 1; i < points.size(); ++i) {
			this.shape.appendPath(points.get(i));
			this.shape.grow(points.get(i));
		}
	}

	@Override
	public void handleNURBSTo(Spline spline) {
		this.handleSpline(spline);
	}

	@Override
	public void reset() {
		this.shapeStack.clear();
		SvgShape.resetId();
		this.document = new DocumentImpl();
		this.root = document.createElement(ELEMENT_SVG);

		this.root.setAttribute(ATTRIBUTE_XMLNS, XMLNS);
		this.root.setAttribute(ATTRIBUTE_VERSION, VERSION);
		this.document.appendChild(root);
		this.shape = new SvgShape(document);
		this.root.appendChild(this.shape.getRoot());
		scale = null;
	}

	@Override
	public void startDrawCommands() {
	}

	@Override
	public void endDrawCommands() {
		this.shape.finalizeShape();
	}

	@Override
	public void pushNewShape(Transform transform) {
		this.shapeStack.push(this.shape);
		this.shape = new SvgShape(this.document, transform);
	}

	@Override
	public void popNewShape() {
		Element root = this.shape.getRoot();
		BoundingBox boundingBox = this.shape.getBoundingBox();
		this.shape = this.shapeStack.pop();
		if (boundingBox != null) {
			this.shape.getRoot().appendChild(root);
			this.shape.grow(boundingBox);
		}
	}

	@Override
	public void handleNoFillPattern() {
		this.shape.setNoFillPattern(true);
	}

	@Override
	public void handleFill(int fillPattern, Color color, UnitValue transparency) {
		this.shape.setNoFillPattern(false);
		this.shape.setFillColor(new SvgShape.Color32(color, transparency));
	}

	@Override
	public void handlePatternFill(
			int fillPattern,
			Color foreground,
			UnitValue foregroundTransparency,
			Color background,
			UnitValue backgroundTransparency) {
		if (fillPattern > 1 && fillPattern < PATTERNS.length) {
			Pattern p = PATTERNS[fillPattern];
			this.shape.setNoFillPattern(false);

			this.shape.setPattern(p.dimensions,
					scale != null ? scale : new Point(1.0, 1.0, Unit.ratio),
					p.path,
					new SvgShape.Color32(foreground, foregroundTransparency),
					new SvgShape.Color32(background, backgroundTransparency));
		} else {
			this.handleFill(fillPattern, foreground, foregroundTransparency);
		}
	}

	@Override
	public void handleLinearGradientFill(
			int fillPattern,
			Color foreground,
			UnitValue foregroundTransparency,
			Color background,
			UnitValue backgroundTransparency,
			Point start,
			Point end) {
		this.shape.setNoFillPattern(false);

		// Patterns 26 and 29 build a symmetric three-stop gradient, background to foreground to
		// background. All others run from foreground to background.
		if (fillPattern == 26 || fillPattern == 29) {
			this.shape.setLinearGradient(start, end,
					new SvgShape.GradientColor32(background, backgroundTransparency, new UnitValue(0.0, Unit.ratio)),
					new SvgShape.GradientColor32(foreground, foregroundTransparency, new UnitValue(0.5, Unit.ratio)),
					new SvgShape.GradientColor32(background, backgroundTransparency, new UnitValue(1.0, Unit.ratio)));
		} else {
			this.shape.setLinearGradient(start, end,
					new SvgShape.GradientColor32(foreground, foregroundTransparency, new UnitValue(0.0, Unit.ratio)),
					new SvgShape.GradientColor32(background, backgroundTransparency, new UnitValue(1.0, Unit.ratio)));
		}
	}

	@Override
	public void handleRadialGradientFill(
			int fillPattern,
			Color foreground,
			UnitValue foregroundTransparency,
			Color background,
			UnitValue backgroundTransparency,
			Point start,
			UnitValue radius) {
		this.shape.setNoFillPattern(false);

		this.shape.setRadialGradient(start, radius,
				new SvgShape.GradientColor32(foreground, foregroundTransparency, new UnitValue(0.0, Unit.ratio)),
				new SvgShape.GradientColor32(background, backgroundTransparency, new UnitValue(1.0, Unit.ratio)));
	}

	@Override
	public void handleLine(
			int linePattern,
			Color color,
			UnitValue transparency,
			UnitValue width,
			boolean roundCaps) {
		this.shape.setNoLinePattern(false);
		this.shape.setStrokeColor(new SvgShape.Color32(color, transparency));
		this.shape.setStrokeWidth(width);
		this.shape.setRoundCaps(roundCaps);
	}

	@Override
	public void handleNoLinePattern() {
		this.shape.setNoLinePattern(true);
	}

	@Override
	public void handleDashedLine(
			int linePattern,
			Color color,
			UnitValue transparency,
			UnitValue width,
			boolean roundCaps) {
		handleLine(linePattern, color, transparency, width, true);
		if (linePattern > 1 && linePattern < DASH_ARRAYS.length) {
			int[] dashArray = DASH_ARRAYS[linePattern];
			String[] scaledDashArray = new String[dashArray.length];
			// Dash lengths are scaled by the average of the x and y scale
			Point dashScale = this.scale != null ? this.scale : new Point(1.0, 1.0, Unit.ratio);
			UnitValue scaleAverage = dashScale.getX().add(dashScale.getY()).multiply(new UnitValue(0.5, Unit.ratio));
			UnitValue baseSize = width.multiply(scaleAverage);
			// The base size never drops below one pixel. A width of 0.5 at scale 1 becomes 1, so
			// pattern 9 yields "3,3".
			if (baseSize.compareTo(new UnitValue(1.0, Unit.pixel)) < 0) {
				baseSize.setValue(1.0, Unit.pixel);
			}
			for (int i = 0; i < dashArray.length; ++i) {
				int dashAmount = dashArray[i];
				dashAmount = (int) Math.round(baseSize.multiply(new UnitValue(dashAmount, Unit.ratio)).getValue(Unit.pixel));
				scaledDashArray[i] = String.valueOf(dashAmount);
			}
			String dashArrayString = StringUtils.join(scaledDashArray, ",");
			this.shape.setDashArray(dashArrayString);
		}
	}

	@Override
	public BoundingBox getBoundingBox() {
		if (this.boundingBox != null) {
			return this.boundingBox;
		}
		return new BoundingBox();
	}
}
