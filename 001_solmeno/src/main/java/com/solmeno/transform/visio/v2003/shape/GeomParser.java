/*
 * Turns one Visio 2003 shape at a time into a Graphic. The caller starts each shape with
 * startNewShape, may nest children with balanced pushNewShape and popNewShape calls, and feeds
 * style cells through parseFillStyle and parseLineStyle and geometry through parseCommands. It
 * then calls generateGraphic. The handler collects the converted drawing across these calls. This
 * class tracks whether the shape can stay a simple polyline, plus the scale and corner radius the
 * line-only output needs. setCanvasTransform must come before generateGraphic for a line-only
 * shape.
 */
package com.solmeno.transform.visio.v2003.shape;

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
import com.solmeno.transform.visio.v2003.Cells;
import com.solmeno.transform.visio.v2003.VisioVDXUtil;
import com.solmeno.transform.visio.v2013.svg.DrawCommands;
import com.solmeno.transform.warnings.WarningHandler;
import com.microsoft.schemas.visio._2003.core.AngleType;
import com.microsoft.schemas.visio._2003.core.ArcToType;
import com.microsoft.schemas.visio._2003.core.CellType;
import com.microsoft.schemas.visio._2003.core.EllipseType;
import com.microsoft.schemas.visio._2003.core.EllipticalArcToType;
import com.microsoft.schemas.visio._2003.core.FillBkgndTransType;
import com.microsoft.schemas.visio._2003.core.FillBkgndType;
import com.microsoft.schemas.visio._2003.core.FillForegndTransType;
import com.microsoft.schemas.visio._2003.core.FillForegndType;
import com.microsoft.schemas.visio._2003.core.FillPatternType;
import com.microsoft.schemas.visio._2003.core.FlipXType;
import com.microsoft.schemas.visio._2003.core.FlipYType;
import com.microsoft.schemas.visio._2003.core.HeightType;
import com.microsoft.schemas.visio._2003.core.InfiniteLineType;
import com.microsoft.schemas.visio._2003.core.LineCapType;
import com.microsoft.schemas.visio._2003.core.LineColorTransType;
import com.microsoft.schemas.visio._2003.core.LineColorType;
import com.microsoft.schemas.visio._2003.core.LinePatternType;
import com.microsoft.schemas.visio._2003.core.LineToType;
import com.microsoft.schemas.visio._2003.core.LineWeightType;
import com.microsoft.schemas.visio._2003.core.LocPinXType;
import com.microsoft.schemas.visio._2003.core.LocPinYType;
import com.microsoft.schemas.visio._2003.core.MoveToType;
import com.microsoft.schemas.visio._2003.core.NURBSToType;
import com.microsoft.schemas.visio._2003.core.NoFillType;
import com.microsoft.schemas.visio._2003.core.NoLineType;
import com.microsoft.schemas.visio._2003.core.NoShowType;
import com.microsoft.schemas.visio._2003.core.PinXType;
import com.microsoft.schemas.visio._2003.core.PinYType;
import com.microsoft.schemas.visio._2003.core.PolylineToType;
import com.microsoft.schemas.visio._2003.core.RoundingType;
import com.microsoft.schemas.visio._2003.core.SplineKnotType;
import com.microsoft.schemas.visio._2003.core.SplineStartType;
import com.microsoft.schemas.visio._2003.core.WidthType;

import java.awt.Color;
import java.util.List;
import java.util.Stack;

/**
 * Drives a GeomConverter from a Visio 2003 shape's geometry rows and fill and line cells, as the
 * 2013 GeomParser does for 2013 shapes, and with the same DrawCommands. It keeps one bounding box
 * per nesting level, the base of the relative coordinates in polyline and NURBS formulas. A shape
 * becomes a LineGraphic only if it draws nothing but lines and no child shape was pushed.
 */
public class GeomParser {

	/**
	 * Floor for stroked line widths, applied in parseLineStyle.
	 */
	private static final UnitValue MIN_LINE_WIDTH = new UnitValue(1, Unit.pixel);

	/**
	 * pushNewShape replaces this box and popNewShape restores it. parseCommands builds its
	 * DrawCommands on whichever box is current at the call.
	 */
	private BoundingBox boundingBox = new BoundingBox();
	/**
	 * Holds the enclosing shapes' boxes while a child is active. startNewShape empties it.
	 */
	private Stack<BoundingBox> boundingBoxStack = new Stack<BoundingBox>();
	private GeomConverter handler;
	private WarningHandler warningHandler;
	private EmbeddedResources embeddedResources;
	private ColorHandler colorHandler;

	/**
	 * startNewShape sets this to true. pushNewShape clears it, and so does any parseCommands call
	 * that draws more than lines.
	 */
	private boolean lineOnlyCommands;
	/**
	 * Points of the last line-only section parsed, taken before corner rounding. generateGraphic
	 * reads it only while lineOnlyCommands holds.
	 */
	private List<Point> line;

	/**
	 * Set only by parseLineStyle and not cleared by startNewShape. A shape whose line style is not
	 * parsed keeps the previous shape's radius, or null if no line style was ever parsed.
	 */
	private UnitValue cornerRadius;
	/**
	 * The shape's flips multiplied by the parent scale; only the line-only output uses it.
	 */
	private Point baseScale;

	private Unit defaultPositionUnit = VisioVDXUtil.DEFAULT_POSITION_UNIT;
	private Unit defaultRotationUnit = VisioVDXUtil.DEFAULT_ROTATION_UNIT;
	private Unit defaultScaleUnit = Unit.ratio;

	/**
	 * Must be set before generateGraphic runs on a line-only shape.
	 */
	private Transform canvasTransform;

	/**
	 * Sets no shape state. startNewShape must run before any parse call, since it sets the box,
	 * the scale and the line-only flag.
	 */
	public GeomParser(
			GeomConverter handler,
			WarningHandler warningHandler,
			EmbeddedResources embeddedResources,
			ColorHandler colorHandler
	) {
		this.handler = handler;
		this.warningHandler = warningHandler;
		this.embeddedResources = embeddedResources;
		this.colorHandler = colorHandler;
	}

	public void setCanvasTransform(Transform canvasTransform) {
		this.canvasTransform = canvasTransform;
		// The handler gets the same transform, so shape output and line output share one canvas
		// mapping.
		handler.setCanvasTransform(canvasTransform);
	}

	public BoundingBox generateBoundingBox() {
		// Finalizes the handler. generateGraphic finalizes it again on the shape path, so calling
		// both runs finalize twice.
		handler.finalize();
		return handler.getBoundingBox();
	}

	/**
	 * A line-only shape becomes a LineGraphic path in canvas coordinates. Any other shape is
	 * serialized by the handler, stored as an embedded resource, and referenced by that resource's
	 * id as its type.
	 */
	public Graphic generateGraphic() {
		if (lineOnlyCommands) {
			LineGraphic lineGraphic = new LineGraphic();
			// The transform holds only baseScale, combined with canvasTransform by dot; this path
			// adds no pin, rotation or translation of the shape.
			Transform transform = new Transform();
			transform.setScale(baseScale);
			transform = canvasTransform.dot(transform);
			transform.transform2x2(line);
			lineGraphic.getPath().addAll(line);
			// The box is fitted to the transformed points, so it is in canvas coordinates.
			lineGraphic.getProperties().getBoundingBox().fit(line);
			if (cornerRadius != null) {
				lineGraphic.setCornerRadius(cornerRadius);
			}
			return lineGraphic;
		}
		handler.finalize();
		BoundingBox handlerBoundingBox = handler.getBoundingBox();
		ShapeGraphic shapeGraphic = new ShapeGraphic();
		String data = handler.convertToString();
		shapeGraphic.getProperties().setBoundingBox(handlerBoundingBox);
		// The content type comes from the handler as a string and is mapped by MimeType.get, which
		// ignores case and parameters.
		EmbeddedGraphic embeddedGraphic = embeddedResources.addResource(
				MimeType.get(handler.getConverterMimeType()),
				data,
				handlerBoundingBox);
		shapeGraphic.getProperties().setType(embeddedGraphic.getId());
		return shapeGraphic;
	}

	/**
	 * Pattern 0 means no fill, and 2..23 are pattern fills. 25..30 are linear gradients and 31..40
	 * are radial. Patterns 1 and 24, and any value below 0 or above 40, are a fill with the
	 * foreground colour only.
	 */
	public void parseFillStyle(Cells cells) {
		Color foregroundColor = colorHandler.getColor("foreground color", cells, FillForegndType.class, Color.white);
		Color backgroundColor = colorHandler.getColor("background color", cells, FillBkgndType.class, Color.white);
		UnitValue foregroundTransparency = cells.getUnitValue(FillForegndTransType.class, 0, defaultScaleUnit);
		UnitValue backgroundTransparency = cells.getUnitValue(FillBkgndTransType.class, 0, defaultScaleUnit);
		// A missing FillPattern gives 1, a plain foreground fill. Missing colours are white and
		// missing transparencies are 0.
		int fillPattern = cells.getInteger(FillPatternType.class, 1);
		if (fillPattern == 0) {
			handler.handleNoFillPattern();
		} else if (fillPattern < 24 && fillPattern > 1) {
			handler.handlePatternFill(fillPattern, foregroundColor, foregroundTransparency, backgroundColor, backgroundTransparency);
		} else if (fillPattern > 24 && fillPattern <= 40) {
			// Start, end and radius are in ratio units of the shape box.
			Point start = new Point(Unit.ratio);
			Point end = new Point(Unit.ratio);
			UnitValue radius = new UnitValue(Unit.ratio);
			// Only the coordinates set below change; the rest keep the values the Point and
			// UnitValue constructors gave. Pattern 27 sets start x to 1, mirroring 25 and 26,
			// which set end x to 1. Patterns 35 and 40 put start at (0.5, 0.5) with radius 0.5.
			switch (fillPattern) {
				case 25:
				case 26:
					end.getX().setValue(1);
					break;
				case 27:
					start.getX().setValue(1);
					break;
				case 28:
				case 29:
					start.getY().setValue(1);
					break;
				case 30:
					end.getY().setValue(1);
					break;
				case 31:
				case 36:
					start.getY().setValue(1);
					radius.setValue(1);
					break;
				case 32:
				case 37:
					start.getX().setValue(1);
					start.getY().setValue(1);
					radius.setValue(1);
					break;
				case 33:
				case 38:
					radius.setValue(1);
					break;
				case 34:
				case 39:
					start.getX().setValue(1);
					radius.setValue(1);
					break;
				case 35:
				case 40:
					start.getX().setValue(0.5);
					start.getY().setValue(0.5);
					radius.setValue(0.5);
					break;
			}
			// Patterns 25 to 30 pass start and end. Patterns 31 to 40 pass start and radius, so
			// end is unused there.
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

	/**
	 * Besides configuring the handler, this sets the corner radius (Rounding) that parseCommands
	 * and generateGraphic read later. A pattern of 0 or less means no line, 1 is solid, and
	 * anything higher is dashed.
	 */
	public void parseLineStyle(Cells cells) {
		Color lineColor = colorHandler.getColor("line color", cells, LineColorType.class, Color.black);
		UnitValue lineWidth = cells.getUnitValue(LineWeightType.class, 0, defaultPositionUnit);
		UnitValue lineTransparency = cells.getUnitValue(LineColorTransType.class, 0, defaultScaleUnit);
		// Rounding defaults to 0, so cornerRadius is never null once this method has run.
		cornerRadius = cells.getUnitValue(RoundingType.class, 0, defaultPositionUnit);
		int linePattern = cells.getInteger(LinePatternType.class, 1);
		if (linePattern > 0) {
			// Only drawn lines get the floor: a missing LineWeight reads as 0 and is raised to 1
			// px. A pattern of 0 skips the floor.
			if (lineWidth.compareTo(MIN_LINE_WIDTH) < 0) {
				lineWidth = MIN_LINE_WIDTH;
			}
			// Only a line cap value of 0 gives round caps.
			boolean roundCaps = cells.getInteger(LineCapType.class, 0) == 0;
			if (linePattern == 1) {
				handler.handleLine(linePattern, lineColor, lineTransparency, lineWidth, roundCaps);
			} else {
				handler.handleDashedLine(linePattern, lineColor, lineTransparency, lineWidth, roundCaps);
			}
		} else {
			handler.handleNoLinePattern();
		}
	}

	/**
	 * Takes VisioShape.getDrawCommands(): for each geometry section its NoLine, NoFill, NoShow and
	 * NoSnap cells (null when absent), then its rows, with null for deleted ones.
	 */
	public void parseCommands(List<Object> commands) {
		// A fresh DrawCommands is made for each call, built on the current level's box.
		// startDrawCommands and endDrawCommands on the handler bracket the call.
		DrawCommands drawCommands = new DrawCommands(boundingBox);
		handler.startDrawCommands();
		for (Object command : commands) {
			// Absent flag cells arrive as null and match no branch, so DrawCommands keeps its
			// default. A present cell is on when its value is nonzero; an unparseable value reads
			// as 0.
			if (command instanceof NoLineType) {
				drawCommands.noLine(getDouble((CellType) command) != 0);
			} else if (command instanceof NoFillType) {
				drawCommands.noFill(getDouble((CellType) command) != 0);
			} else if (command instanceof NoShowType) {
				drawCommands.noShow(getDouble((CellType) command) != 0);
			} else if (command instanceof MoveToType) {
				MoveToType row = (MoveToType) command;
				// A row with a missing X or Y cell uses 0 for that axis, through getDouble.
				drawCommands.moveTo(getPoint(row.getX(), row.getY()));
			} else if (command instanceof LineToType) {
				LineToType row = (LineToType) command;
				drawCommands.lineTo(getPoint(row.getX(), row.getY()));
			} else if (command instanceof ArcToType) {
				ArcToType row = (ArcToType) command;
				// A is the bow: the distance from the chord's midpoint to the arc's.
				drawCommands.arcTo(getPoint(row.getX(), row.getY()), new UnitValue(getDouble(row.getA()), defaultScaleUnit));
			} else if (command instanceof InfiniteLineType) {
				InfiniteLineType row = (InfiniteLineType) command;
				drawCommands.infiniteLineTo(getPoint(row.getX(), row.getY()), getPoint(row.getA(), row.getB()));
			} else if (command instanceof EllipseType) {
				EllipseType row = (EllipseType) command;
				// The center, then the ends of the two axes.
				drawCommands.ellipse(getPoint(row.getX(), row.getY()), getPoint(row.getA(), row.getB()), getPoint(row.getC(), row.getD()));
			} else if (command instanceof EllipticalArcToType) {
				EllipticalArcToType row = (EllipticalArcToType) command;
				// The end, a point on the arc, the major axis angle and the aspect ratio.
				drawCommands.ellipticalArcTo(getPoint(row.getX(), row.getY()), getPoint(row.getA(), row.getB()),
						new UnitValue(getDouble(row.getC()), defaultRotationUnit), new UnitValue(getDouble(row.getD()), defaultScaleUnit));
			} else if (command instanceof SplineStartType) {
				SplineStartType row = (SplineStartType) command;
				// A is the second knot, B the first, C the last and D the degree.
				drawCommands.splineStart(getPoint(row.getX(), row.getY()), new UnitValue(getDouble(row.getB()), defaultScaleUnit),
						new UnitValue(getDouble(row.getA()), defaultScaleUnit), new UnitValue(getDouble(row.getC()), defaultScaleUnit),
						(int) getDouble(row.getD()));
			} else if (command instanceof SplineKnotType) {
				SplineKnotType row = (SplineKnotType) command;
				drawCommands.splineKnot(getPoint(row.getX(), row.getY()), new UnitValue(getDouble(row.getA()), defaultScaleUnit));
			} else if (command instanceof PolylineToType) {
				PolylineToType row = (PolylineToType) command;
				drawCommands.polylineTo(getPoint(row.getX(), row.getY()), getFormula(row.getA()));
			} else if (command instanceof NURBSToType) {
				NURBSToType row = (NURBSToType) command;
				// C is the first knot, A the second to last, D the first weight and B the last.
				drawCommands.nurbsTo(getPoint(row.getX(), row.getY()), new UnitValue(getDouble(row.getC()), defaultScaleUnit),
						new UnitValue(getDouble(row.getA()), defaultScaleUnit), new UnitValue(getDouble(row.getD()), defaultScaleUnit),
						new UnitValue(getDouble(row.getB()), defaultScaleUnit), getFormula(row.getE()));
			}
			// NoSnap rows and the empty slots are skipped.
		}
		// Both must hold: this call drew only lines, and no earlier call or push cleared the flag.
		// Once cleared, the flag stays false until the next startNewShape. line keeps only the
		// points of the most recent line-only call.
		if (drawCommands.isLineOnlyCommands() && lineOnlyCommands) {
			line = drawCommands.toPointList();
		} else {
			lineOnlyCommands = false;
		}
		// Rounding runs after line is taken, so the line-only output carries the radius separately
		// through cornerRadius. parseLineStyle must run first for this shape's Rounding to apply.
		drawCommands.roundCorners(cornerRadius);
		drawCommands.convert(handler);
		handler.endDrawCommands();
	}

	/**
	 * A cell's number, 0 when the cell is missing or holds none.
	 */
	private static double getDouble(CellType cell) {
		if (cell == null || cell.getValue() == null) {
			return 0;
		}
		try {
			// The value is trimmed before parsing, so " 2.5 " gives 2.5, while "abc" or an empty
			// value falls to the catch and gives 0.
			return Double.parseDouble(cell.getValue().trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private Point getPoint(CellType x, CellType y) {
		return new Point(getDouble(x), getDouble(y), defaultPositionUnit);
	}

	/**
	 * The POLYLINE or NURBS formula, which a file holds as the cell's value or only as its formula.
	 */
	private static String getFormula(CellType cell) {
		// Reads cell without a null check, so the A or E cell must be present. A value containing
		// "(" holds the formula itself and is returned. A plain number value makes the F formula
		// be returned instead.
		if (cell.getValue() != null && cell.getValue().indexOf('(') >= 0) {
			return cell.getValue();
		}
		return cell.getF();
	}

	/**
	 * This resets the handler and all per-shape state. The handler receives only this shape's
	 * flips, while baseScale, used for line output, also multiplies in parentScale.
	 */
	public void startNewShape(Cells xform, Point parentScale) {
		// Resetting the handler first discards whatever the previous shape drew.
		handler.reset();

		Point scale = new Point(1, 1, defaultScaleUnit);
		if (xform.getBoolean(FlipXType.class, false)) {
			scale.getX().setValue(-1, Unit.ratio);
		}
		if (xform.getBoolean(FlipYType.class, false)) {
			scale.getY().setValue(-1, Unit.ratio);
		}
		// Example: a shape with FlipX inside a parent scale of (-1, 1) gets baseScale (1, 1),
		// while the handler still gets (-1, 1).
		baseScale = scale.multiply(parentScale);
		handler.setScale(scale);

		lineOnlyCommands = true;

		// The root box runs from (0, 0) to (Width, Height).
		boundingBox.setMin(new Point(0, 0, defaultPositionUnit));
		// A missing Width or Height reads as 0, so with both missing the box collapses to the
		// origin.
		boundingBox.setMax(xform.getPoint(WidthType.class, HeightType.class, 0, 0, defaultPositionUnit));
		// Clearing drops any boxes left by unbalanced pushes from an earlier shape.
		boundingBoxStack.clear();
	}

	/**
	 * The child transform places the child's local pin on its pin in the parent, applies its
	 * rotation and flips. The child's width and height give the box until popNewShape.
	 */
	public void pushNewShape(Cells xform) {
		// A shape with children is never output as a LineGraphic, even if every section draws only
		// lines.
		lineOnlyCommands = false;

		Transform transform = new Transform();
		transform.setPosition(xform.getPoint(PinXType.class, PinYType.class, 0, 0, defaultPositionUnit));
		transform.setRotation(xform.getUnitValue(AngleType.class, 0, defaultRotationUnit));
		if (xform.getBoolean(FlipXType.class, false)) {
			transform.getScale().setX(new UnitValue(-1, Unit.ratio));
		}
		if (xform.getBoolean(FlipYType.class, false)) {
			transform.getScale().setY(new UnitValue(-1, Unit.ratio));
		}
		// The origin offset is the local pin negated: LocPin (1, 0.5) gives (-1, -0.5), so the
		// child's pin point lands on PinX, PinY.
		transform.setOriginOffset(xform.getPoint(LocPinXType.class, LocPinYType.class, 0, 0, defaultPositionUnit)
				.scale(new UnitValue(-1, Unit.ratio)));

		handler.pushNewShape(transform);
		// The parent's box is saved so that popNewShape can restore it. The child's box starts at
		// the origin and runs to its Width and Height.
		boundingBoxStack.push(boundingBox);
		boundingBox = new BoundingBox(new Point(0, 0, defaultPositionUnit),
				xform.getPoint(WidthType.class, HeightType.class, 0, 0, defaultPositionUnit));
	}

	public void popNewShape() {
		handler.popNewShape();
		// Calls must balance pushNewShape, because popping with no saved box makes Stack.pop throw
		// EmptyStackException.
		boundingBox = boundingBoxStack.pop();
	}
}
