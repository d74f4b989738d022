/*
 * Converts one Visio shape's fill, line and geometry cells into calls on a GeomConverter, then
 * returns either a LineGraphic built from a point list or a ShapeGraphic whose converted data is
 * stored as an embedded resource. A shape starts with startNewShape, which resets the converter
 * and sets the flip scale and local bounding box. It goes on with parseFillStyle and
 * parseLineStyle, then parseCommands, and ends with generateGraphic or generateBoundingBox.
 * pushNewShape and popNewShape nest child transforms and bounding boxes around those calls. The
 * methods share state through fields: relative geometry rows scale by the current bounding box,
 * and the line-only flag decides which graphic type comes out.
 */
package com.solmeno.transform.visio.v2013.svg;

import com.solmeno.core.color.RgbaColor;
import com.solmeno.core.tree.TreeNode;
import com.solmeno.core.types.Variant;
import com.solmeno.transform.diagram.BoundingBox;
import com.solmeno.transform.diagram.EmbeddedGraphic;
import com.solmeno.transform.diagram.EmbeddedResources;
import com.solmeno.transform.diagram.Point;
import com.solmeno.transform.diagram.Transform;
import com.solmeno.transform.diagram.Unit;
import com.solmeno.transform.diagram.UnitValue;
import com.solmeno.transform.diagram.graphic.Graphic;
import com.solmeno.transform.diagram.graphic.LineGraphic;
import com.solmeno.transform.diagram.graphic.ShapeGraphic;
import com.solmeno.transform.util.mime.MimeType;
import com.solmeno.transform.visio.v2003.VisioVDXUtil;
import com.solmeno.transform.visio.v2013.importer.adapter.ColorAdapter;
import com.solmeno.transform.visio.v2013.importer.facade.ShapeFacade;
import com.solmeno.transform.visio.v2013.property.PropertyChain;
import com.solmeno.transform.visio.v2013.property.PropertyChainTreeUtils;
import com.solmeno.transform.visio.v2013.property.PropertyContext;
import com.solmeno.transform.visio.v2013.property.types.FillColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.FillStylePropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GeneralPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.GeometryPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineColorPropertyTypes;
import com.solmeno.transform.visio.v2013.property.types.LineStylePropertyTypes;
import com.solmeno.transform.warnings.WarningHandler;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeomParser {

	private static final Logger logger = LoggerFactory.getLogger(GeomParser.class);

	/**
	 * Local box of the shape being parsed, from (0,0) to (Width,Height); relative geometry rows
	 * are scaled by its dimensions, pushNewShape replaces it and popNewShape restores the previous
	 * one.
	 */
	private BoundingBox boundingBox = new BoundingBox();
	/**
	 * Holds the enclosing shapes' boxes while a child shape is active, so each popNewShape returns
	 * to the box that was current before the matching push.
	 */
	private Stack<BoundingBox> boundingBoxStack = new Stack<BoundingBox>();
	/**
	 * Receives every style and draw call and later produces the output string, its MIME type and
	 * the final bounding box.
	 */
	private GeomConverter handler = null;
	private WarningHandler warningHandler;
	private EmbeddedResources embeddedResources;

	/**
	 * True from startNewShape until pushNewShape runs or a parseCommands call finds a non-line
	 * command; once false it stays false until the next startNewShape, and while true
	 * generateGraphic emits a LineGraphic.
	 */
	private boolean lineOnlyCommands;
	/**
	 * Points from the most recent parseCommands call made while the shape was still line-only; a
	 * later such call overwrites it.
	 */
	private List<Point> line;

	/**
	 * Set on every parseLineStyle call and used both for corner rounding in parseCommands and on
	 * the emitted LineGraphic, so parseLineStyle has to run before parseCommands for the radius to
	 * apply.
	 */
	private UnitValue cornerRadius;
	/**
	 * Product of this shape's flip scale and the parent scale, used only when the shape is emitted
	 * as a line.
	 */
	private Point baseScale;

	/**
	 * Visible lines thinner than this are widened to it in parseLineStyle, so a weight of 0 with a
	 * non-zero pattern still draws at one pixel.
	 */
	private static final UnitValue MIN_LINE_WIDTH = new UnitValue(1, Unit.pixel);

	// TODO: ugly, but if we never use unitless values, we never need to worry about units...
	private Unit defaultPositionUnit = Unit.inch;
	/**
	 * Angle cells are read in radians here, and transparency, arc ratio, knot and weight cells are
	 * read as plain ratios.
	 */
	private Unit defaultRotationUnit = Unit.radian;
	private Unit defaultScaleUnit = Unit.ratio;

	/**
	 * Needed only by the line-only branch of generateGraphic, so setCanvasTransform must be called
	 * before a line shape is generated.
	 */
	private Transform canvasTransform;

	public GeomParser(
			GeomConverter handler,
			WarningHandler warningHandler,
			EmbeddedResources embeddedResources
	) {
		this.handler = handler;
		this.warningHandler = warningHandler;
		this.embeddedResources = embeddedResources;
	}

	/**
	 * Only forwards to the converter; baseScale, which the line-only output uses, is left
	 * unchanged.
	 */
	public void setScale(Point scale) {
		handler.setScale(scale);
	}

	public void setCanvasTransform(Transform canvasTransform) {
		this.canvasTransform = canvasTransform;
		handler.setCanvasTransform(canvasTransform);
	}

	/**
	 * Finalizes the converter before reading its box, because the box is read only after finalize.
	 */
	public BoundingBox generateBoundingBox() {
		handler.finalize();
		return handler.getBoundingBox();
	}

	/**
	 * Picks the output type from lineOnlyCommands: a path-only LineGraphic, or a ShapeGraphic that
	 * refers to converted data stored in embeddedResources.
	 */
	public Graphic generateGraphic() {
		if (lineOnlyCommands) {
			LineGraphic lineGraphic = new LineGraphic();
			// The transform starts from baseScale alone and is combined with the canvas transform;
			// only its 2x2 part is applied to the points before they fill the path and bounding
			// box.
			Transform transform = new Transform();
			transform.setScale(baseScale);
			transform = canvasTransform.dot(transform);
			transform.transform2x2(line);
			lineGraphic.getPath().addAll(line);
			lineGraphic.getProperties().getBoundingBox().fit(line);
			if (cornerRadius != null) {
				lineGraphic.setCornerRadius(cornerRadius);
			}
			return lineGraphic;
		}
		// Finalize must come before getBoundingBox and convertToString so both reflect every draw
		// call made for the shape.
		handler.finalize(); // TODO: maybe only finalize when asked?
		BoundingBox handlerBoundingBox = handler.getBoundingBox();
		ShapeGraphic shapeGraphic = new ShapeGraphic();
		String data = handler.convertToString();
		shapeGraphic.getProperties().setBoundingBox(handlerBoundingBox);
		// The converter's output is stored once as a resource keyed by its MIME type, and the
		// graphic keeps only the returned id as its type.
		EmbeddedGraphic embeddedGraphic = embeddedResources.addResource(
				MimeType.get(handler.getConverterMimeType()),
				data,
				handlerBoundingBox);
		shapeGraphic.getProperties().setType(embeddedGraphic.getId());
		return shapeGraphic;
	}

    public void parseFillStyle(ShapeFacade shapeFacade) {
		// A custom gradient value takes priority; pattern, colors and transparencies are read only
		// when FillGradient is not custom.
		Variant value = FillStylePropertyTypes.FILL_GRADIENT.evaluate(shapeFacade);
		if (value.isCustom()) {
			handler.handleGradient((Gradient) value.getCustomValue());
		} else {
			RgbaColor foregroundRgbaColor = (RgbaColor) FillColorPropertyTypes.FILL_FOREGROUND_COLOR.evaluate(shapeFacade).getCustomValue();
			RgbaColor backgroundRgbaColor = (RgbaColor) FillColorPropertyTypes.FILL_BACKGROUND_COLOR.evaluate(shapeFacade).getCustomValue();
			ColorAdapter colorAdapter = new ColorAdapter();
			Color foregroundColor = colorAdapter.adapt(foregroundRgbaColor);
			Color backgroundColor = colorAdapter.adapt(backgroundRgbaColor);
			UnitValue foregroundTransparency = new UnitValue(FillStylePropertyTypes.FILL_FOREGROUND_TRANSPARENCY.evaluate(shapeFacade).getDouble(), defaultScaleUnit);
			UnitValue backgroundTransparency = new UnitValue(FillStylePropertyTypes.FILL_BACKGROUND_TRANSPARENCY.evaluate(shapeFacade).getDouble(), defaultScaleUnit);
			int fillPattern = (int) FillStylePropertyTypes.FILL_PATTERN.evaluate(shapeFacade).getLong();
			// Pattern ranges: 0 means no fill, 2 to 23 are pattern fills, 25 to 40 are gradients,
			// and every other value (1, 24, above 40 or negative) falls to a solid fill in the
			// foreground color only.
			if (fillPattern == 0) {
				handler.handleNoFillPattern();
			} else if (fillPattern < 24 && fillPattern > 1) {
				handler.handlePatternFill(fillPattern, foregroundColor, foregroundTransparency, backgroundColor, backgroundTransparency);
			} else if (fillPattern > 24 && fillPattern <= 40) {
				// Start, end and radius are ratios of the fill area; coordinates not set by the
				// switch keep their initial values.
				Point start = new Point(Unit.ratio);
				Point end = new Point(Unit.ratio);
				UnitValue radius = new UnitValue(Unit.ratio);
				// Pairs such as 31 and 36 give the same geometry and differ only by the pattern
				// number passed on; for example 35 and 40 centre a radial fill at (0.5, 0.5) with
				// radius 0.5.
				switch (fillPattern) {
					case 25:
					case 26:
						end.getX().setValue(1); // K = 1
						break;
					case 27:
						start.getX().setValue(1); // H = 1
						break;
					case 28:
					case 29:
						start.getY().setValue(1); // C = 1
						break;
					case 30:
						end.getY().setValue(1); // M = 1
						break;
					case 31:
					case 36:
						start.getY().setValue(1); // O = 1
						radius.setValue(1); // Q = 1
						break;
					case 32:
					case 37:
						start.getX().setValue(1); // G = 1
						start.getY().setValue(1); // A = 1
						radius.setValue(1); // Q =1
						break;
					case 33:
					case 38:
						radius.setValue(1); // Q = 1
						break;
					case 34:
					case 39:
						start.getX().setValue(1); // G = 1
						radius.setValue(1); // Q = 1
						break;
					case 35:
					case 40:
						start.getX().setValue(0.5);
						start.getY().setValue(0.5);
						radius.setValue(0.5);
						break;
				}
				// Patterns 25 to 30 become linear gradients from start to end, and 31 to 40 become
				// radial gradients from start with the radius; for example 28 sets start y to 1
				// and is linear.
				if (fillPattern <= 30) {
					handler.handleLinearGradientFill(fillPattern, foregroundColor, foregroundTransparency, backgroundColor, backgroundTransparency,
							start, end);
				} else {
					handler.handleRadialGradientFill(fillPattern, foregroundColor, foregroundTransparency, backgroundColor, backgroundTransparency,
							start, radius);
				}
			} else {
				handler.handleFill(fillPattern, foregroundColor, foregroundTransparency);
			}
		}
    }

	public void parseLineStyle(ShapeFacade shapeFacade) {
		Color lineColor = new ColorAdapter().adapt((RgbaColor) LineColorPropertyTypes.LINE_COLOR.evaluate(shapeFacade).getCustomValue());
		// Weight and corner radius are read as lengths in inches and transparency as a ratio,
		// before the pattern decides whether any line is drawn.
		UnitValue lineWidth = new UnitValue(LineStylePropertyTypes.LINE_WEIGHT.evaluate(shapeFacade).getDouble(), defaultPositionUnit);
		UnitValue lineTransparency = new UnitValue(LineStylePropertyTypes.LINE_TRANSPARENCY.evaluate(shapeFacade).getDouble(), defaultScaleUnit);
        cornerRadius = new UnitValue(LineStylePropertyTypes.CORNER_RADIUS.evaluate(shapeFacade).getDouble(), defaultPositionUnit);
        int linePattern = (int) LineStylePropertyTypes.LINE_PATTERN.evaluate(shapeFacade).getLong();
		// Zero or negative patterns mean no stroke; widening and cap rules apply only to visible
		// lines.
		if(linePattern > 0) {
			// compareTo compares across units, so a weight under one pixel is replaced by the
			// shared MIN_LINE_WIDTH value itself.
			if(lineWidth.compareTo(MIN_LINE_WIDTH) < 0) {
				lineWidth = MIN_LINE_WIDTH;
			}
			// Only a line cap value of 0 gives round caps.
			boolean roundCaps = LineStylePropertyTypes.LINE_CAP.evaluate(shapeFacade).getLong() == 0;
			// Pattern 1 is sent as a solid line and every higher pattern as a dashed line, with
			// the pattern number passed on in both cases.
			if(linePattern == 1) {
				handler.handleLine(linePattern, lineColor, lineTransparency, lineWidth, roundCaps);
			} else {
				handler.handleDashedLine(linePattern, lineColor, lineTransparency, lineWidth, roundCaps);
			}
		} else {
			handler.handleNoLinePattern();
		}
	}

	/**
	 * Collects every geometry row of the shape into one DrawCommands bound to the current bounding
	 * box, sends them to the converter between startDrawCommands and endDrawCommands, and updates
	 * the line-only state.
	 */
	public void parseCommands(final PropertyContext context) {
		DrawCommands drawCommands = new DrawCommands(boundingBox);
		handler.startDrawCommands();
		// Geometry sections come from the shape's resolved property-chain tree, so inherited rows
		// are included alongside local ones.
		TreeNode<PropertyChain> shapePropertyChainTree = context.getProjectFacade().getPropertyChainTree(context);
		List<TreeNode<PropertyChain>> geometryChainTreeNodes = PropertyChainTreeUtils.getChildPropertyChainTreeNodes(shapePropertyChainTree, "Geometry");
		// Sections are drawn in ascending index order; the explicit comparison avoids the int
		// overflow that subtracting indices could cause.
		Collections.sort(geometryChainTreeNodes, new Comparator<TreeNode<PropertyChain>>() {
			@Override
			public int compare(TreeNode<PropertyChain> o1, TreeNode<PropertyChain> o2) {
				int x = o1.getIndex();
				int y = o2.getIndex();
				return (x < y) ? -1 : ((x == y) ? 0 : 1);
			}
		});
		for (TreeNode<PropertyChain> geometryChainTreeNode : geometryChainTreeNodes) {
			List<TreeNode<PropertyChain>> childNodes = new ArrayList<TreeNode<PropertyChain>>(geometryChainTreeNode.getChildren());
			// Rows are ordered by property index then name, so MoveTo/LineTo rows keep their
			// drawing order within a section.
			PropertyChainTreeUtils.sortTreeNodesByPropertyIndexThenPropertyName(childNodes);
			for (TreeNode<PropertyChain> childNode : childNodes) {
				PropertyChain propertyChain = childNode.getData();
				// A row is skipped when the first node of its chain is marked deleted.
				if (propertyChain.getNodes().get(0).getProperty().isDeleted()) {
					continue;
				}
				String propertyName = propertyChain.getPropertyName();
				if ("NoLine".equals(propertyName)) {
					drawCommands.noLine(GeometryPropertyTypes.NO_LINE.evaluate(context, childNode).getBoolean());
				} else if ("NoFill".equals(propertyName)) {
					drawCommands.noFill(GeometryPropertyTypes.NO_FILL.evaluate(context, childNode).getBoolean());
				} else if ("NoShow".equals(propertyName)) {
					drawCommands.noShow(GeometryPropertyTypes.NO_SHOW.evaluate(context, childNode).getBoolean());
				} else if ("MoveTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.MOVETO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.MOVETO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					drawCommands.moveTo(point);
				} else if ("RelMoveTo".equals(propertyName)) {
					Point relativePoint = new Point(GeometryPropertyTypes.REL_MOVETO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_MOVETO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					// Relative rows hold fractions of the shape size and are turned into absolute
					// inches against the current bounding box before drawing.
					drawCommands.moveTo(calculateAbsolutePoint(relativePoint));
				} else if ("LineTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.LINETO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.LINETO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					drawCommands.lineTo(point);
				} else if ("RelLineTo".equals(propertyName)) {
					Point relativePoint = new Point(GeometryPropertyTypes.REL_LINETO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_LINETO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					drawCommands.lineTo(calculateAbsolutePoint(relativePoint));
				} else if ("ArcTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.ARCTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ARCTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					// The A cell is the arc's bulge scale and is passed as a ratio next to the end
					// point.
					UnitValue perpendicularBisectorScale = new UnitValue(GeometryPropertyTypes.ARCTO_A.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					drawCommands.arcTo(point, perpendicularBisectorScale);
				} else if ("InfiniteLine".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.INFINITELINE_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.INFINITELINE_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					Point secondPoint = new Point(GeometryPropertyTypes.INFINITELINE_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.INFINITELINE_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					drawCommands.infiniteLineTo(point, secondPoint);
				} else if ("Ellipse".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.ELLIPSE_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ELLIPSE_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					Point secondPoint = new Point(GeometryPropertyTypes.ELLIPSE_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ELLIPSE_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					Point thirdPoint = new Point(GeometryPropertyTypes.ELLIPSE_C.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ELLIPSE_D.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					drawCommands.ellipse(point, secondPoint, thirdPoint);
				} else if ("EllipticalArcTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.ELLIPTICALARCTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ELLIPTICALARCTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					Point pointOnArc = new Point(GeometryPropertyTypes.ELLIPTICALARCTO_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.ELLIPTICALARCTO_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					UnitValue xAxisAngle = new UnitValue(GeometryPropertyTypes.ELLIPTICALARCTO_C.evaluate(context, childNode).getDouble(), defaultRotationUnit);
					UnitValue aspectRatio = new UnitValue(GeometryPropertyTypes.ELLIPTICALARCTO_D.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					drawCommands.ellipticalArcTo(point, pointOnArc, xAxisAngle, aspectRatio);
				} else if ("RelEllipticalArcTo".equals(propertyName)) {
					// The end point and the point on the arc are both relative and are scaled by
					// the bounding box, while the angle and aspect ratio stay unscaled.
					Point point = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_ELLIPTICALARCTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_ELLIPTICALARCTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					Point pointOnArc = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_ELLIPTICALARCTO_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_ELLIPTICALARCTO_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					UnitValue xAxisAngle = new UnitValue(GeometryPropertyTypes.REL_ELLIPTICALARCTO_C.evaluate(context, childNode).getDouble(), defaultRotationUnit);
					UnitValue aspectRatio = new UnitValue(GeometryPropertyTypes.REL_ELLIPTICALARCTO_D.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					drawCommands.ellipticalArcTo(point, pointOnArc, xAxisAngle, aspectRatio);
				} else if ("RelCubBezTo".equals(propertyName)) {
					Point endPoint = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_CUBBEZTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_CUBBEZTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					// Both control points are scaled the same way as the end point, so a
					// RelCubBezTo with all cells in 0..1 stays inside the shape box.
					Point controlPointA = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_CUBBEZTO_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_CUBBEZTO_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					Point controlPointB = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_CUBBEZTO_C.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_CUBBEZTO_D.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					drawCommands.cubicBezierTo(endPoint, controlPointA, controlPointB);
				} else if ("RelQuadBezTo".equals(propertyName)) {
					Point point = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_QUADBEZTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_QUADBEZTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					Point controlPoint = calculateAbsolutePoint(new Point(GeometryPropertyTypes.REL_QUADBEZTO_A.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.REL_QUADBEZTO_B.evaluate(context, childNode).getDouble(),
							defaultPositionUnit));
					drawCommands.quadraticBezierTo(point, controlPoint);
				} else if ("SplineStart".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.SPLINESTART_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.SPLINESTART_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					// Cell B feeds firstKnot and cell A feeds secondKnot; keep that order when
					// changing the call, because the arguments are positional.
					UnitValue firstKnot = new UnitValue(GeometryPropertyTypes.SPLINESTART_B.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					UnitValue secondKnot = new UnitValue(GeometryPropertyTypes.SPLINESTART_A.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					UnitValue lastKnot = new UnitValue(GeometryPropertyTypes.SPLINESTART_C.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					int order = (int) GeometryPropertyTypes.SPLINESTART_D.evaluate(context, childNode).getLong();
					drawCommands.splineStart(point, firstKnot, secondKnot, lastKnot, order);
				} else if ("SplineKnot".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.SPLINEKNOT_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.SPLINEKNOT_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					UnitValue knot = new UnitValue(GeometryPropertyTypes.SPLINEKNOT_A.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					drawCommands.splineKnot(point, knot);
				} else if ("PolylineTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.POLYLINETO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.POLYLINETO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					String equation = GeometryPropertyTypes.POLYLINETO_A.evaluate(context, childNode).getString();
					drawCommands.polylineTo(point, equation);
				} else if ("NURBSTo".equals(propertyName)) {
					Point point = new Point(GeometryPropertyTypes.NURBSTO_X.evaluate(context, childNode).getDouble(),
							GeometryPropertyTypes.NURBSTO_Y.evaluate(context, childNode).getDouble(),
							defaultPositionUnit);
					// Cell mapping here is C to firstKnot, A to secondToLastKnot, D to firstWeight
					// and B to lastWeight, matching the parameter order of nurbsTo.
					UnitValue firstKnot = new UnitValue(GeometryPropertyTypes.NURBSTO_C.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					UnitValue secondToLastKnot = new UnitValue(GeometryPropertyTypes.NURBSTO_A.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					UnitValue firstWeight = new UnitValue(GeometryPropertyTypes.NURBSTO_D.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					UnitValue lastWeight = new UnitValue(GeometryPropertyTypes.NURBSTO_B.evaluate(context, childNode).getDouble(), defaultScaleUnit);
					String equation = GeometryPropertyTypes.NURBSTO_E.evaluate(context, childNode).getString();
					drawCommands.nurbsTo(point, firstKnot, secondToLastKnot, firstWeight, lastWeight, equation);
				} else if ("NoSnap".equals(propertyName)) {
					// ignored
				} else if ("NoQuickDrag".equals(propertyName)) {
					// ignored
				} else {
					// Unknown row types are reported on standard output and skipped, so the rest
					// of the geometry is still drawn.
					System.out.println("WARNING! Unsupported draw command: " + propertyName);
				}
			}
		}
		// If this shape only draws lines, keep its point list so it can be emitted as a line graphic
		if (drawCommands.isLineOnlyCommands() && lineOnlyCommands) {
			line = drawCommands.toPointList(); // for now we'll ignore intermediate steps
		} else {
			lineOnlyCommands = false;
		}
		// Rounding happens after the line-only point list is taken, so the LineGraphic gets
		// unrounded points and carries the radius separately.
		drawCommands.roundCorners(cornerRadius);
		drawCommands.convert(handler);
		handler.endDrawCommands();
	}

	// Scales a relative point by the bounding box dimensions, working in the unit of the relative point's x value
	private Point calculateAbsolutePoint(Point relativePoint) {
		// Every coordinate is converted into the x value's unit before multiplying, so mixed units
		// cannot distort the product.
		Unit targetUnit = relativePoint.getX().getUnit();
		Point normalizedRelativePoint = new Point(relativePoint);
		normalizedRelativePoint.getX().changeUnit(targetUnit);
		normalizedRelativePoint.getY().changeUnit(targetUnit);
		Point dimensions = new Point(boundingBox.getDimensions());
		dimensions.getX().changeUnit(targetUnit);
		dimensions.getY().changeUnit(targetUnit);
		// Example: a box 2 in wide and 1 in high turns the relative point (0.5, 0.25) into (1.0,
		// 0.25) in.
		return new Point(
				normalizedRelativePoint.getX().getValue()*dimensions.getX().getValue(),
				normalizedRelativePoint.getY().getValue()*dimensions.getY().getValue(),
				targetUnit);

	}

	/**
	 * Begins a top-level shape: clears converter state, sets the flip scale, resets the line-only
	 * flag and rebuilds the local box from Width and Height.
	 */
	public void startNewShape(ShapeFacade shapeFacade, Point parentScale) {
		handler.reset();

		// Each axis becomes -1 when its flip cell is true and 1 otherwise; the converter gets only
		// this shape's own scale, while baseScale also includes the parent's.
		Point scale = new Point(defaultScaleUnit);
		if (GeneralPropertyTypes.FLIP_X.evaluate(shapeFacade).getBoolean()) {
			scale.getX().setValue(-1, Unit.ratio);
		} else {
			scale.getX().setValue(1, Unit.ratio);
		}
		if (GeneralPropertyTypes.FLIP_Y.evaluate(shapeFacade).getBoolean()) {
			scale.getY().setValue(-1, Unit.ratio);
		} else {
			scale.getY().setValue(1, Unit.ratio);
		}
		baseScale = scale.multiply(parentScale);
		handler.setScale(scale);

		lineOnlyCommands = true;

		// The existing box object is reset in place, so any child box left by an unmatched push is
		// dropped along with the stack.
		boundingBox.setMin(new Point(0, 0, defaultPositionUnit));
		boundingBox.setMax(new Point(
				GeneralPropertyTypes.WIDTH.evaluate(shapeFacade).getDouble(),
				GeneralPropertyTypes.HEIGHT.evaluate(shapeFacade).getDouble(),
				defaultPositionUnit));
		boundingBoxStack.clear();
	}

	/**
	 * Enters a child shape, so output is no longer a plain line; its transform places the child
	 * inside the parent before the child's geometry is parsed.
	 */
	public void pushNewShape(ShapeFacade shapeFacade) {
		lineOnlyCommands = false;

		// creating transform by application of parent transform on parent shape and child shape transform.
		Transform transform = new Transform();
		transform.setPosition(new Point(
				GeneralPropertyTypes.PIN_X.evaluate(shapeFacade).getDouble(),
				GeneralPropertyTypes.PIN_Y.evaluate(shapeFacade).getDouble(),
				defaultPositionUnit));
		transform.setRotation(new UnitValue(
				GeneralPropertyTypes.ANGLE.evaluate(shapeFacade).getDouble(),
				defaultRotationUnit));
		if (GeneralPropertyTypes.FLIP_X.evaluate(shapeFacade).getBoolean()) {
			transform.getScale().setX(new UnitValue(-1, Unit.ratio));
		}
		if (GeneralPropertyTypes.FLIP_Y.evaluate(shapeFacade).getBoolean()) {
			transform.getScale().setY(new UnitValue(-1, Unit.ratio));
		}
		// The origin offset is the negated local pin, for example LocPinX 0.5 and LocPinY 0.25
		// give an offset of (-0.5, -0.25), so the pin lands on the PinX/PinY position.
		transform.setOriginOffset(new Point(
				GeneralPropertyTypes.LOC_PIN_X.evaluate(shapeFacade).getDouble(),
				GeneralPropertyTypes.LOC_PIN_Y.evaluate(shapeFacade).getDouble(),
				defaultPositionUnit)
				.scale(new UnitValue(-1, Unit.ratio)));

		handler.pushNewShape(transform);
		// The parent box is saved before the child's Width and Height replace it, so relative rows
		// in the child scale by the child's size.
		boundingBoxStack.push(boundingBox);
		Point dimensions = new Point(
				GeneralPropertyTypes.WIDTH.evaluate(shapeFacade).getDouble(),
				GeneralPropertyTypes.HEIGHT.evaluate(shapeFacade).getDouble(),
				defaultPositionUnit);
		boundingBox = new BoundingBox(new Point(0, 0, VisioVDXUtil.DEFAULT_POSITION_UNIT), dimensions);
	}

	/**
	 * Must match an earlier pushNewShape; java.util.Stack throws EmptyStackException when pop is
	 * called on an empty stack.
	 */
	public void popNewShape() {
		handler.popNewShape();
		boundingBox = boundingBoxStack.pop();
	}
}
